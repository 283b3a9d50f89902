/*
 * Turns a character layout into a grid of wall, food and pill blocks keyed by their pixel
 * position, and places ghosts, ghost target spots and the cherry along the way. setMaze builds the
 * grid, works out which edges each wall shows, and then calls prepare. prepare paints every block
 * onto one shared offscreen pixmap and wraps it in a texture. eaten repaints a single block onto
 * that pixmap and raises updatePixmap, so drawIt re-uploads the pixmap before drawing. setMaze
 * must run before drawIt or eaten, because the pixmap and texture start out null.
 */
package selvevio.scalaman

import com.badlogic.gdx.graphics.{ Color, Pixmap, Texture }
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.graphics.glutils.ShapeRenderer
import com.badlogic.gdx.math.{ Rectangle, Vector2 }

/**
 * Kinds of block; each block's kind picks its hit-rectangle size and how drawPixels paints it.
 */
object WhatAmI extends Enumeration {
  type WhatAmI = Value
  val Wall, Food, Pill = Value
}
import WhatAmI._

/**
 * The hit rectangle starts one pixel smaller than a block; food and pill shrink it and nudge it
 * inward.
 */
class Maze(var x: Float, var y: Float, val iam: WhatAmI) {
  import Maze._
  var wallImage = wallTexture
  var foodImage = foodTexture
  val me = new Rectangle()
  me.width = Game.blockWidth - 1
  me.height = Game.blockHeight - 1
  me.x = x
  me.y = y
  /**
   * Edge bits for walls, as labelled in drawPixels: 8 left, 1 bottom, 2 right, 4 top; 15 draws all
   * four.
   */
  var clue = 15
  var alive: Boolean = _

  if (iam == Food) {
    me.width = (Game.blockWidth / 14)
    me.height = (Game.blockHeight / 14)
    me.x += me.width;
    me.y += me.height;

  }
  if (iam == Pill) {
    me.width = (Game.blockWidth / 8)
    me.height = (Game.blockHeight / 8)
    me.x += me.width;
    me.y += me.height;
  }
  alive = true

  /**
   * Repaints this block in black on the shared pixmap, so prepare must already have created it.
   */
  def eaten() {
    alive = false;
    drawPixels(pixmap)
    updatePixmap = true

  }

  def drawPixels(pixmap: Pixmap) {

    if (iam == Wall) {
      pixmap.setColor(wallColour)
      // Pixmap rows grow downward while game y grows upward, so y is flipped against the pixmap
      // height.
      val y = PIXMAP_HEIGHT - (me.y + me.height).toInt
      if ((clue & 8) == 8) pixmap.drawLine(me.x.toInt, y, me.x.toInt, (y + me.height).toInt) //left
      if ((clue & 1) == 1) pixmap.drawLine(me.x.toInt, (y + me.height).toInt, (me.x + me.width).toInt, (y + me.height).toInt) // bot
      if ((clue & 2) == 2) pixmap.drawLine((me.x + me.width).toInt, (y + me.height).toInt, (me.x + me.width).toInt, y) // right
      if ((clue & 4) == 4) pixmap.drawLine(me.x.toInt, y, (me.x + me.width).toInt, y) //top
    } else if (iam == Food) {

      if (alive)
        pixmap.setColor(Color.YELLOW)
      else
        pixmap.setColor(Color.BLACK)

      pixmap.fillCircle((me.x + (me.width * 5)).toInt, PIXMAP_HEIGHT - (me.y + (me.height * 6)).toInt, me.width.toInt)

    } else if (iam == Pill) {
      if (alive)
        pixmap.setColor(Color.RED)
      else
        pixmap.setColor(Color.BLACK)

      pixmap.fillCircle((me.x + (me.width * 2)).toInt, PIXMAP_HEIGHT - (me.y + (me.height * 2)).toInt, me.width.toInt)
    }

  }

}

object Maze {
  val rows = 22
  val columns = 24
  val PIXMAP_WIDTH = 1024
  val PIXMAP_HEIGHT = 512
  var wallColour: Color = Color.BLUE

  val layout = Array[String](
    "xxxxxxxxxxxxxxxxxxxxxxxx",
    "xp    t         t     tx",
    "x xxx  xxxxx  xx  xxxx x",
    "x x       p    t     x x",
    "x x  xx  xx  xx  xxxxx x",
    "x x       t     t    x x",
    "xtxxxxxxx  xxxx  xxxxx x",
    "x x                  x x",
    "x x        p        tx x",
    "x x  xxxxxxxxxxxxxx  xtx",
    "x x  xxx g     g xx  x x",
    "x x  x     g     xx  x x",
    "x x      xxxxxxxxxx  x x",
    "x x       x          x x",
    "x x  xxxxxxxxxxxxxxx x x",
    "x x  x             x x x",
    "x x  xxxxxx  xxxx  x x x",
    "x x       c        x xpx",
    "xtxxxxxxxxxxxx  xxxxxx x",
    "x xxx   x   x   x   xx x",
    "x                      x",
    "xxxxxxxxxxxxxxxxxxxxxxxx")

  var theMaze = scala.collection.mutable.Map[Vector2, Maze]()
  var theGhosts = scala.collection.mutable.Map[Vector2, GhostMan]()

  /**
   * Indexed [column][row]; only wall cells are set, the rest keep the default char.
   */
  var tile = Array.ofDim[Char](columns, rows) // [COLUMNS][ROWS]
  var foods = 0
  var ghostTargets = scala.collection.mutable.Map[Int, Vector2]()
  var maxGhostTargets = 0

  var mazeTexture: Texture = null
  // Loaded once and shared by every block, so a new level loads no more textures.
  lazy val wallTexture = new Texture(Gdx.files.internal("data/maze.png"))
  lazy val foodTexture = new Texture(Gdx.files.internal("data/pill.png"))
  var pixmap: Pixmap = null
  var updatePixmap = true
  var region: TextureRegion = null

  var startTimer = 0L
  var flashTimer = 0L
  var blink = true
  
  def setMaze {
    theMaze = scala.collection.mutable.Map[Vector2, Maze]()
    theGhosts = scala.collection.mutable.Map[Vector2, GhostMan]()

    tile = Array.ofDim[Char](columns, rows)
    foods = 0

    /* convert character array into something playable using maze spot and wall instances */
    var ghostCounter = 0
    var y = 0.0f

    // The first string is the top row, so reversing puts it last and makes row 0 the bottom at y =
    // 0.
    layout.reverse.map(r => {
      var x = 0f
      r.map(c => {
        if (c == 'x') {
          theMaze += (new Vector2(x, y) -> new Maze(x, y, Wall))
          val tilex = (x / Game.blockWidth).toInt
          val tiley = (y / Game.blockHeight).toInt
          tile(tilex)(tiley) = 'x'
        } else if (c == 'p') {
          theMaze += (new Vector2(x, y) -> new Maze(x, y, Pill))

        } else if (c == 't') {
          ghostTargets += (maxGhostTargets -> new Vector2(x, y))
          maxGhostTargets += 1
          theMaze += (new Vector2(x, y) -> new Maze(x, y, Food))
          foods += 1
        } else if (c == 'c') {
          theMaze += (new Vector2(x, y) -> new Maze(x, y, Food))
          foods += 1
          Cherry.cherryLocation.x = x
          Cherry.cherryLocation.y = y
        } else {
          theMaze += (new Vector2(x, y) -> new Maze(x, y, Food))
          foods += 1
        }

        if (c == 'g') {

          val g = new GhostMan(x, y, ghostCounter)
          ghostCounter += 1
          theGhosts += (new Vector2(x, y) -> g)

        }
        x += Game.blockWidth
      })

      y += Game.blockHeight
    })
    /* work out which edges of each block to draw, dropping those shared with neighbouring walls */
    for (row <- 0 until rows) {
      for (col <- 0 until columns) {
        var clue = 15
        if (tile(col)(row) == 'x' && col - 1 >= 0 && col + 1 < columns) {
          if (tile(col - 1)(row) == 'x') clue &= 7
          if (tile(col + 1)(row) == 'x') clue &= 0xd
        }
        if (tile(col)(row) == 'x' && row - 1 >= 0 && row + 1 < rows) {
          if (tile(col)(row - 1) == 'x') clue &= 0xe
          if (tile(col)(row + 1) == 'x') clue &= 0xb
        }
        // Border rows show only their inward edge, and border columns keep only their inward side
        // bit; the corner (0,0) gets 4 & 2 = 0 and draws nothing.
        if (row == rows - 1) clue = 1
        if (row == 0) clue = 4
        if (col == 0) clue &= 2
        if (col == columns - 1) clue &= 8
        // This lookup finds an entry for every cell, because each layout character adds a block at
        // its position.
        theMaze(new Vector2(col * Game.blockWidth, row * Game.blockHeight)).clue = clue
      }
    }
    prepare(Color.BLUE)
  }
  def drawGrid {
    Game.shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
    for (y <- 0f to Game.height by Game.blockHeight) {
      Game.shapeRenderer.line(0, y, Game.width, y);
    }
    for (x <- 0f to Game.width by Game.blockWidth) {
      Game.shapeRenderer.line(x, 0, x, Game.height);
    }
    Game.shapeRenderer.end();
  }

  /**
   * Frees the old pixmap and texture before making new ones, and sets wallColour before painting
   * so the walls use the new colour.
   */
  def prepare(brickColour: Color) {
    if (pixmap != null) {
      pixmap.dispose();
    }
    Gdx.app.debug(getClass.getSimpleName, "prepare pixmap maze");
    pixmap = new Pixmap(PIXMAP_WIDTH, PIXMAP_HEIGHT, Pixmap.Format.RGB565);

    wallColour = brickColour
    for ((k, v) <- theMaze) {
      v.drawPixels(pixmap)
    }

    if (mazeTexture != null) mazeTexture.dispose()
    mazeTexture = new Texture(pixmap)
    // The region covers the bottom Game.height pixmap rows, where the flipped drawing puts game y
    // = 0.
    region = new TextureRegion(mazeTexture, 0, PIXMAP_HEIGHT - Game.height, Game.width, Game.height);
    updatePixmap = true
  }

  def drawIt {
    if (updatePixmap) {

      // Uploads the whole pixmap, but only after eaten or prepare have changed it.
      mazeTexture.draw(pixmap, 0, 0)
      updatePixmap = false

    }
    Game.spriteBatch.draw(region, 0, 0)

  }

  /**
   * On the first call flashTimer is 0, so the walls swap between yellow and red every 500 ms for 3
   * s. After that the method returns true and resets flashTimer, so the next call starts a new
   * flash.
   */
  def flashMaze: Boolean = {
    val now = System.currentTimeMillis()
    if (now > flashTimer) {
      if (flashTimer == 0) {
        startTimer = now + 3000
      }
      if (blink) {
        prepare(Color.YELLOW)
        blink = false
      } else {
        blink = true
        prepare(Color.RED)
      }

      flashTimer = now + 500

    }
    if (now > startTimer) {
      flashTimer = 0
      return true
    }
    false
  }
}
