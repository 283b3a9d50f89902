/*
 * Standalone entry point whose main only prints a greeting line.
 */
package selvevio.scalaman

object ScalaMan extends App {

  override def main(args: Array[String]) = {
    println("Hello, world!")
  }
}
