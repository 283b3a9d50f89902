/*
 * Spawns a bonus cherry on a timer, draws it while it is live, adds 1000 to the score and counts
 * it when the player's rectangle overlaps it, and draws one icon per eaten cherry.
 * drawAndCheckIfEaten drives all of this from the clock on each call, and init resets the count
 * and the first delay.
 */
package selvevio.scalaman

import Game.{ blockHeight, blockWidth }
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.math.Rectangle

object Cherry {
  var cherry: Texture = new Texture(Gdx.files.internal("data/cherry.png"))
  var cherryCount = 0

  var active = false
  var last = System.currentTimeMillis() + 5000
  var cherryLocation = new Rectangle(0, 0, blockWidth - 2, blockHeight - 2)
  var expire: Long = 0

  def init = {
    cherryCount = 0
    last = System.currentTimeMillis() + 5000
  }

  def drawAndCheckIfEaten = {
    val now = System.currentTimeMillis()

    if (now > last && active == false) {
      active = true
      expire = now + 10000
    }
    if (active == true && expire < now) {
      active = false
      // The next appearance waits from 10 to just under 110 seconds: for example, random 0.2345
      // gives 234.5 % 10 = 4.5, so 10000 * 5.5 = 55000 ms.
      last = now + (10000 * (1 + (Math.random() * 1000) % 10)).toLong
    }
    if ((expire > now) && active) {
      Game.spriteBatch.draw(cherry, cherryLocation.x, cherryLocation.y, cherryLocation.width, cherryLocation.height)
      if (ScaMan.me.overlaps(cherryLocation)) {
        // Zeroing expire hides the cherry at once; on the next call the expiry check deactivates
        // it and schedules the next one.
        expire = 0
        Game.game.score = Game.game.score + 1000
        cherryCount = cherryCount + 1
        println("Cherry count " + cherryCount)
      }
    }
    // one cherry per eaten cherry, stacked down the right-hand edge
    for (y <- 0 until cherryCount) {
      Game.spriteBatch.draw(cherry, Game.width - blockWidth, Game.height - 200 - y * blockHeight * 2, blockWidth, blockHeight)
    }
  }
}
