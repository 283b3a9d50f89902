package selvevio.scalaman

/**
 * ScaMan is the character our hero Scala man.
 */

import com.badlogic.gdx._
import com.badlogic.gdx.Input.Keys
import graphics._
import math._
import scala.collection.mutable.Queue
import com.badlogic.gdx.math.Vector2

object ScaMan {

  def init = {

    me.x = Game.blockWidth + 1
    me.y = Game.blockHeight * 2 + 1

  }

  /**
   * Move by this much, change this to make ScaMan move faster. Note down/left
   * will be negative of this
   */
  val BY: Int = 2
  var me: Rectangle = new Rectangle
  // Two pixels smaller than a tile so, with the +1 offset from init, he sits inside one tile, e.g.
  // blockWidth 32 gives x 33 to 63.
  me.width = Game.blockWidth - 2
  me.height = Game.blockHeight - 2
  // Runs during object setup, after the size is set and before originalPosition copies me, so the
  // respawn point is the start position.
  ScaMan.init

  /**
   * inertia saves the last cursor key movement so if it is valid ScaMan will
   * keep moving in that direction, a little like the original game
   */
  var inertiax = 0
  var inertiay = 0
  var old: Rectangle = new Rectangle

  /**
   * various images for our hero
   */
  var scamanleft: Texture = new Texture(Gdx.files.internal("data/scamanleft.png"))
  var scamanright: Texture = new Texture(Gdx.files.internal("data/scamanright.png"))
  var scamanup: Texture = new Texture(Gdx.files.internal("data/scamanup.png"))
  var scamandown: Texture = new Texture(Gdx.files.internal("data/scamandown.png"))
  var scaman: Texture = new Texture(Gdx.files.internal("data/scaman.png"))
  var scamaneat: Texture = new Texture(Gdx.files.internal("data/scamaneat.png"))

  /**
   * When ScaMan dies or loses a life he goes through a little dance
   * then resets back to position ready for another go
   */
  var dying: Boolean = false
  var dyingCountdown: Long = 0
  val originalPosition = new Rectangle(me)

  def scamandead =
    {
      if (!dying) {
        dying = true
        // The countdown starts only on the first call, so repeated hits while dying never extend
        // the 3000 ms dance.
        dyingCountdown = System.currentTimeMillis() + 3000
      }
    }

  def finishedDying: Boolean =
    {
      if (dyingCountdown < System.currentTimeMillis()) {
        dying = false
        me = new Rectangle(originalPosition)
        true
      } else false
    }

  /**
   * Rotation and lastScamanImage are state of ScaMan so we know what to draw,
   * moving keeps track of how long he has been doing it for
   */
  var rotation: Float = 0
  var lastScamanImage = scaman
  var moving = 0

  def render() = {
    if (!dying) {
      if (inertiax < 0) lastScamanImage = scamanleft
      if (inertiax > 0) lastScamanImage = scamanright
      if (inertiay > 0) lastScamanImage = scamanup
      if (inertiay < 0) lastScamanImage = scamandown
      Game.spriteBatch.draw(lastScamanImage, me.x, me.y, me.width, me.height)
      // The eat overlay shows on steps 1, 4, 6, 9 and so on, giving a chomp flicker while moving.
      if (moving % 5 == 1 || moving % 5 == 4) {
        Game.spriteBatch.draw(scamaneat, me.x, me.y, me.width, me.height)
      }
    } else {
      Game.spriteBatch.draw(lastScamanImage, me.x, me.y,
        me.width / 2, me.height / 2,
        me.width, me.height, 1, 1, rotation,
        0, 0, me.width.asInstanceOf[Int],
        me.height.asInstanceOf[Int], false, false)
      rotation = rotation + 1
    }

    // One icon per life, stacked down from 64 pixels below the top, two tiles apart.
    for (y <- 0 until Game.game.lives) {
      Game.spriteBatch.draw(scamanright,
        Game.width - Game.blockWidth,
        Game.height - 64 - (y * Game.blockHeight * 2),
        Game.blockWidth,
        Game.blockHeight)
    }
  }
  val queue: Queue[Vector2] = new Queue[Vector2]()

  var nextkeyx = 0
  var nextkeyy = 0

  def domove(diff: Float) = {
    old = new Rectangle(me)

    // The fractional part is dropped, so with BY 2 any diff below 0.5 moves nothing this frame.
    me.x = me.x + (diff * inertiax).asInstanceOf[Int]
    me.y = me.y + (diff * inertiay).asInstanceOf[Int]
    if (old.x == me.x && old.y == me.y) {
      moving = 0
    } else {
      moving = moving + 1
    }
    // Keeps moving within 0 to 50 so the modulo-5 mouth animation keeps cycling.
    if (moving > 50) {
      moving = 0
    }
  }

  def rollbackmove(hitThis: Rectangle, diff: Float) = {
    if (me.x != old.x) {
      inertiax = 0
    }
    // Only an axis that actually changed loses its inertia, so he can still move along the other
    // axis.
    if (me.y != old.y) {
      inertiay = 0
    }
    me = old
    true
  }

  def recordTileIfItIsDifferent: Unit = {
    val now = getMyTile()
    val was = getMyTile(old.x, old.y)
    if (now.x == was.x && now.y == was.y) {

    } else {
      // Holds at most 8 past positions; the oldest is dropped first.
      if (queue.length > 7) {
        queue.dequeue
      }
      queue += new Vector2(old.x, old.y)
    }
  }

  def keyDown(c: Int) =
    {
      if (c == Keys.DPAD_UP) {
        nextkeyy = BY
        nextkeyx = 0
      }
      if (c == Keys.DPAD_DOWN) {
        nextkeyy = -BY
        nextkeyx = 0
      }
      if (c == Keys.DPAD_RIGHT) {
        nextkeyx = BY
        nextkeyy = 0
      }
      if (c == Keys.DPAD_LEFT) {
        nextkeyx = -BY
        nextkeyy = 0
      }
      // A new direction applies at once only when stopped; otherwise it waits in nextkeyx and
      // nextkeyy.
      if (inertiax == 0 && inertiay == 0) {
        inertiax = nextkeyx
        inertiay = nextkeyy
      }
    }

  def keyUp(c: Int) =
    {

    }

  /**
   * Convert pixel cordinates to tile cordinates
   */
  def getMyTile(): Vector2 =
    {
      val v: Vector2 = new Vector2
      v.x = (me.x / Game.blockWidth).intValue
      v.y = (me.y / Game.blockHeight).intValue
      v
    }

  /**
   * Convert pixel cordinates to tile cordinates
   */
  def getMyTile(x: Float, y: Float): Vector2 =
    {
      val v: Vector2 = new Vector2(x, y)
      v.x = (v.x / Game.blockWidth).intValue
      v.y = (v.y / Game.blockHeight).intValue
      v
    }
}
