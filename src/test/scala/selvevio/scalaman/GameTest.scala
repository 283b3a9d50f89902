/*
 * Exercises the game in a headless libGDX setup. The companion object starts a headless
 * application once per class and replaces GL, graphics and input with stubs, so that Game.create
 * and Game.render run without a window. Before each test, fresh resets the shared singletons.
 * Tests then advance frames by calling Game.render, send taps and swipes to whatever input
 * processor the game installed, and press arrow keys through the shared held field, which the mock
 * input reads. Assertions read game, maze, ScaMan, ghost and cherry state directly, so each test
 * relies on that reset.
 */
package selvevio.scalaman

import java.io.ByteArrayOutputStream
import java.lang.reflect.{ InvocationHandler, Method, Proxy }
import java.nio.IntBuffer

import com.badlogic.gdx.{ ApplicationAdapter, Gdx, InputProcessor }
import com.badlogic.gdx.Input.Keys
import com.badlogic.gdx.backends.headless.{ HeadlessApplication, HeadlessApplicationConfiguration }
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics
import com.badlogic.gdx.backends.headless.mock.input.MockInput
import com.badlogic.gdx.graphics.{ Color, GL20, Texture }
import com.badlogic.gdx.input.GestureDetector
import com.badlogic.gdx.math.Vector2
import org.junit.Assert._
import org.junit.{ Before, BeforeClass, Test }

/**
 * Drives the game as LwjglApplication does: Game.create(), then Game.render() frame by frame, with
 * touches through the input processor that the game installs and arrow keys held in the input.
 */
object GameTest {
  /**
   * Key code that the mock input reports as pressed, compared by isKeyPressed; fresh sets it back
   * to -1.
   */
  var held = -1

  @BeforeClass def boot(): Unit = {
    val config = new HeadlessApplicationConfiguration()
    // A negative rate keeps the headless loop from rendering on its own, so frames happen only
    // when a test calls Game.render.
    config.updatesPerSecond = -1
    // The empty listener only gets the Gdx globals such as app and files set up; the game itself
    // is driven directly, not through this application.
    new HeadlessApplication(new ApplicationAdapter {}, config)
    // A GL that does nothing, but reports every shader compiled and linked.
    val gl = Proxy.newProxyInstance(getClass.getClassLoader, Array(classOf[GL20]), new InvocationHandler {
      def invoke(proxy: AnyRef, m: Method, args: Array[AnyRef]): AnyRef = {
        // Shader and program status queries get 1 written at index 0 of their result buffer, so
        // compiling and linking appear to succeed.
        if (m.getName.matches("glGet(Shader|Program)iv") &&
          (args(1) == GL20.GL_COMPILE_STATUS || args(1) == GL20.GL_LINK_STATUS)) {
          args(2).asInstanceOf[IntBuffer].put(0, 1)
        }
        // Every other call gets a default chosen by its return type: ints return 1 (so generated
        // handles are nonzero), booleans false, floats 0, and objects or void null.
        m.getReturnType match {
          case java.lang.Integer.TYPE => Int.box(1)
          case java.lang.Boolean.TYPE => java.lang.Boolean.FALSE
          case java.lang.Float.TYPE => Float.box(0)
          case _ => null
        }
      }
    }).asInstanceOf[GL20]
    // Both GL globals point at the same stub, since libGDX code may read either one.
    Gdx.gl = gl
    Gdx.gl20 = gl
    // Touch coordinates in the tests use this 800x444 space with y growing downward, so (790, 10)
    // is the top right corner.
    Gdx.graphics = new MockGraphics {
      override def getWidth = 800
      override def getHeight = 444
    }
    // Unlike the stock mock, this one keeps the processor it is given, so tests can reach the one
    // the game installs.
    Gdx.input = new MockInput {
      var processor: InputProcessor = null
      override def setInputProcessor(p: InputProcessor) = processor = p
      override def getInputProcessor = processor
      override def isKeyPressed(key: Int) = key == held
    }
  }
}

class GameTest {
  import GameTest.held

  def frames(n: Int) = for (_ <- 1 to n) Game.render()
  /**
   * Renders at most 200 frames and evaluates the by-name condition again before each one; once it
   * turns false, the remaining iterations render nothing.
   */
  def framesWhile(going: => Boolean) = for (_ <- 1 to 200 if going) Game.render()
  def input = Gdx.input.getInputProcessor
  /**
   * A down and an up at the same point on pointer 0 make a tap.
   */
  def touch(x: Int, y: Int) = { input.touchDown(x, y, 0, 0); input.touchUp(x, y, 0, 0) }
  def start() = touch(400, 200)
  /**
   * Starts at the same point as start() and drags straight up or down to toY; swipe(200) moves
   * zero distance and swipe(260) moves downward on screen.
   */
  def swipe(toY: Int) = { input.touchDown(400, 200, 0, 0); input.touchDragged(400, toY, 0); input.touchUp(400, toY, 0, 0) }
  def screen = Game.game
  /** Puts ScaMan in the maze cell at column col, row row (row 0 at the bottom), as init does. */
  def scamanAt(col: Int, row: Int) = ScaMan.me.setPosition(col * Game.blockWidth + 1, row * Game.blockHeight + 1)
  /**
   * Looks up a ghost by the pixel corner of its start cell, using Vector2's value equality; a cell
   * where no ghost starts throws.
   */
  def ghostAt(col: Int, row: Int) = Maze.theGhosts(new Vector2(col * Game.blockWidth, row * Game.blockHeight))
  /**
   * Counts every layout cell that is neither 'x' nor 'p', the number the tests expect Maze.foods
   * to hold after a start or a level reset.
   */
  def foodCount = Maze.layout.mkString.count(c => c != 'x' && c != 'p')

  @Before def fresh(): Unit = {
    Game.create() // first, so that ScaMan and Cherry take their sizes from the 800x444 window
    held = -1
    ScaMan.dying = false
    ScaMan.inertiax = 0
    ScaMan.inertiay = 0
    ScaMan.nextkeyx = 0
    ScaMan.nextkeyy = 0
    Cherry.active = false
    SoundEffects.volume = true
  }

  @Test def splashSlidesItsTextBothWays(): Unit = {
    assertSame(Game.menu, Game.getScreen)
    assertSame(Game.menu, input)
    frames(1)
    assertEquals(1, Game.menu.startx)
    Game.menu.startx = Game.width - 200
    frames(2)
    assertEquals(Game.width - 200, Game.menu.startx)
  }

  @Test def touchOnSplashStartsAGame(): Unit = {
    start()
    assertSame(screen, Game.getScreen)
    assertTrue(input.isInstanceOf[GestureDetector])
    assertEquals(0, screen.score)
    assertEquals(3, screen.lives)
    assertEquals(foodCount, Maze.foods)
    assertEquals(3, Maze.theGhosts.size)
    assertEquals(new Vector2(34, 41), ScaMan.me.getPosition(new Vector2))
  }

  @Test def heldArrowMovesScaManUntilAWall(): Unit = {
    start()
    held = Keys.RIGHT // a wall stands right of the start
    frames(5)
    assertEquals(34f, ScaMan.me.x, 0)
    held = Keys.DOWN
    frames(3)
    assertTrue(ScaMan.me.y < 41)
    frames(30)
    assertEquals(19f, ScaMan.me.y, 0)
  }

  @Test def turnIntoAWallWaitsUntilItOpens(): Unit = {
    start()
    held = Keys.DOWN
    frames(1)
    held = Keys.RIGHT
    frames(3)
    assertEquals(34f, ScaMan.me.x, 0)
    frames(20)
    assertTrue(ScaMan.me.x > 34)
    assertTrue(ScaMan.me.y < Game.blockHeight * 2)
  }

  @Test def swipeTurnsScaMan(): Unit = {
    start()
    swipe(200)
    frames(3)
    assertEquals(new Vector2(34, 41), ScaMan.me.getPosition(new Vector2))
    swipe(260)
    frames(3)
    assertTrue(ScaMan.me.y < 41)
  }

  @Test def foodAndPillsScoreAndPillModeEnds(): Unit = {
    start()
    frames(1)
    // The first frame eats the food under the start cell, which gives 10 points.
    assertEquals(10, screen.score)
    assertEquals(foodCount - 1, Maze.foods)
    assertFalse(Maze.theMaze.contains(new Vector2(Game.blockWidth, Game.blockHeight * 2)))
    scamanAt(1, 20)
    frames(1)
    // Cell (1, 20) holds a pill worth 100 points, and Maze.foods does not go down for it.
    assertEquals(110, screen.score)
    assertEquals(foodCount - 1, Maze.foods)
    assertTrue(screen.pillMode)
    assertTrue(screen.pillModeStartWarning > 0)
    screen.pillModeStartWarning = 1
    frames(1)
    assertEquals(0, screen.pillModeStartWarning)
    screen.pillModeTimer = 1
    frames(1)
    assertFalse(screen.pillMode)
  }

  @Test def ghostsChaseAndTouchCostsALife(): Unit = {
    start()
    scamanAt(12, 11)
    frames(10)
    // After ten frames, the ghost to the left of ScaMan has moved right and the ghost to the right
    // has moved left, toward him.
    assertTrue(ghostAt(9, 11).me.x > ghostAt(9, 11).originalPosition.x)
    assertTrue(ghostAt(15, 11).me.x < ghostAt(15, 11).originalPosition.x)
    framesWhile(!ScaMan.dying)
    assertEquals(2, screen.lives)
    for (g <- Maze.theGhosts.values) assertEquals(g.originalPosition, g.me)
    // a second hit while dying does not extend the dying time
    ScaMan.dyingCountdown -= 1000
    val end = ScaMan.dyingCountdown
    ScaMan.scamandead
    assertEquals(end, ScaMan.dyingCountdown)
    frames(1)
    assertTrue(ScaMan.dying)
    ScaMan.dyingCountdown = 0
    frames(1)
    assertFalse(ScaMan.dying)
    assertEquals(ScaMan.originalPosition, ScaMan.me)
    assertTrue(ScaMan.finishedDying)
  }

  @Test def ghostIsEatenOnceInPillModeAndRevives(): Unit = {
    start()
    scamanAt(1, 20)
    frames(1)
    val ghost = ghostAt(9, 11)
    ghost.me.setPosition(ScaMan.me.x, ScaMan.me.y)
    frames(1)
    assertTrue(ghost.ghostdead)
    assertEquals(300, screen.score)
    assertEquals(3, screen.lives)
    // ScaMan on the eaten ghost's start scores only the food there
    scamanAt(9, 11)
    frames(1)
    // 300 plus the 10 points of food in that cell.
    assertEquals(310, screen.score)
    scamanAt(1, 20)
    framesWhile(ghost.ghostdead)
    assertFalse(ghost.ghostdead)
  }

  @Test def cherryShowsOnTimeAndScores(): Unit = {
    start()
    scamanAt(10, 4)
    frames(1)
    assertFalse(Cherry.active)
    assertEquals(10, screen.score)
    Cherry.last = 0
    frames(1)
    assertEquals(1010, screen.score)
    assertEquals(1, Cherry.cherryCount)
    frames(1)
    assertFalse(Cherry.active)
    // Cherry.last holds the next time the cherry shows, in epoch milliseconds.
    val wait = Cherry.last - System.currentTimeMillis()
    assertTrue(wait > 9000 && wait <= 110000)
  }

  @Test def lastFoodFlashesThenNextLevelKeepsScoreAndLives(): Unit = {
    start()
    val textures = Texture.getNumManagedTextures
    val firstMaze = Maze.mazeTexture
    screen.lives = 1
    Maze.foods = 1
    // With one food left and the start cell's food eaten, the level ends.
    frames(2)
    assertTrue(screen.screenEnd)
    assertNotEquals(Color.BLUE, Maze.wallColour)
    Maze.startTimer = 0
    frames(1)
    assertFalse(screen.screenEnd)
    assertEquals(Color.BLUE, Maze.wallColour)
    assertEquals(foodCount, Maze.foods)
    assertEquals(10, screen.score)
    assertEquals(1, screen.lives)
    // each redraw frees the maze texture before it, and a level loads no new block or ghost images
    assertEquals(0, firstMaze.getTextureObjectHandle)
    assertEquals(textures, Texture.getNumManagedTextures)
  }

  @Test def losingTheLastLifeIsGameOverThenAFreshGame(): Unit = {
    start()
    screen.lives = 0
    ghostAt(9, 11).me.setPosition(ScaMan.me.x, ScaMan.me.y)
    frames(2)
    // A lives value of -1 marks game over.
    assertEquals(-1, screen.lives)
    assertTrue(screen.gameOverTimer > System.currentTimeMillis())
    // A timer already in the past lets the next frame start a fresh game.
    screen.gameOverTimer = 1
    frames(1)
    assertEquals(0, screen.score)
    assertEquals(3, screen.lives)
    assertEquals(foodCount, Maze.foods)
  }

  @Test def touchInTopRightCornerTogglesSound(): Unit = {
    start()
    touch(790, 10)
    assertFalse(SoundEffects.volume)
    // Taps on the top edge away from the corner, and on the right edge away from the top, leave
    // the sound setting unchanged.
    touch(400, 10)
    touch(790, 300)
    assertFalse(SoundEffects.volume)
    touch(790, 10)
    assertTrue(SoundEffects.volume)
  }

  @Test def scalaManPrintsHello(): Unit = {
    val out = new ByteArrayOutputStream()
    Console.withOut(out) { ScalaMan.main(Array()) }
    // trim drops the line separator that println adds.
    assertEquals("Hello, world!", out.toString.trim)
  }
}
