/*
 * Moves one maze ghost pixel by pixel, chooses its heading by probing straight corridors from its
 * tile, and draws either the ghost or, once eaten, a score label that drifts back to its start.
 * Each domove call runs bestMove, which may pick a chase or a wander target (through bestTarget)
 * and turns it into a one-axis step in keyx and keyy via setNewTarget. The step is undone if it
 * lands on a wall tile. Corridor probes return single-entry maps keyed by a rank, with HIT_SCAMAN
 * below and DONT_DO_THIS above any real distance. Pill mode, score and the maze grid are read from
 * the shared Game, Maze and ScaMan objects.
 */
package selvevio.scalaman

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.math.{Rectangle, Vector2}

import scala.collection.immutable.SortedMap

class GhostMan(x: Float, y: Float,number:Int) {
  /**
   * Index into Maze.ghostTargets for this ghost's wander goal; it starts as the constructor number
   * and is re-rolled in bestMove whenever the ghost has stopped.
   */
  var randomTarget = number
  /**
   * Negative, so when probe results are sorted by key in bestTarget, a corridor that reaches the
   * chased tile outranks every real distance.
   */
  val HIT_SCAMAN = -99f
  val DEAD = 200
  val width = 16
  val height = 16
  /**
   * Key for a blocked or useless direction, large enough to sort after any real distance.
   */
  val DONT_DO_THIS: Float = 999999f
  var me: Rectangle = new Rectangle()
  me.width = width
  me.height = height
  me.x = x
  me.y = y
  /**
   * Step direction per axis, each -1, 0 or 1; setNewTarget sets at most one of them non-zero, so
   * the ghost moves along one axis at a time.
   */
  var keyx = 0
  var keyy = 0
  var directiongoingx = 0
  var directiongoingy = 0
  /**
   * Position before the last step, restored when the step hits a wall or when rollback is called.
   */
  var old: Rectangle = new Rectangle()

  var ghost = GhostMan.ghostTexture
  var ghosteatme = GhostMan.ghostEatMeTexture
  val originalPosition = new Rectangle(me)
  var gobacktostart = false
  var ghostdead = false
  /**
   * While dead, this is where the score label is drawn; domove moves it towards the start
   * position.
   */
  var ghostdeadstart: Vector2 = null
  var blink = 0

  /**
   * Does nothing if the ghost is already dead. With goodDead true the ghost dies, scores DEAD
   * points and its label starts where it was eaten; with false it never dies and only jumps back
   * to its start. The sound plays in both cases, and clearing the keys makes the next bestMove
   * pick a fresh target.
   */
  def ghostdeadnow(goodDead: Boolean) {
    if (!ghostdead) {
      ghostdead = goodDead
      if ( goodDead ) Game.game.score += DEAD
      SoundEffects.eatingghosts
      if (goodDead)
        ghostdeadstart = new Vector2(me.x, me.y)
      else
        ghostdeadstart = new Vector2(originalPosition.x, originalPosition.y)
      me = new Rectangle(originalPosition)
      directiongoingy = 0
      directiongoingx = 0
      keyx = 0
      keyy = 0
    }
  }

  def render() {
    if (!ghostdead) {
      if (Game.game.pillMode) {
        if (Game.game.pillModeStartWarning == 0) {
          // blink falls by one each frame: the normal texture shows for 20 down to 0, the eat-me
          // texture for -1 down to -20, then it wraps back to 20.
          if (blink < 0) {
            Game.spriteBatch.draw(ghosteatme, me.x, me.y, me.width, me.height)
          } else {
            Game.spriteBatch.draw(ghost, me.x, me.y, me.width, me.height)
          }
          blink -= 1
          if (blink < -20) {
            blink = 20
          }
        } else {
          Game.spriteBatch.draw(ghosteatme, me.x, me.y, me.width, me.height)
        }
      } else {
        Game.spriteBatch.draw(ghost, me.x, me.y, me.width, me.height)
      }
    } else {
      Game.font.draw(Game.spriteBatch, DEAD + "", ghostdeadstart.x, ghostdeadstart.y)
    }
  }

  var targetPosition: Vector2 = new Vector2(-1, -1)

  /**
   * requestedDiff is ignored, so the ghost moves exactly one pixel per call along keyx and keyy.
   */
  def domove (requestedDiff : Float) {
    val diff = 1
    if (!ghostdead) {

      bestMove

      old = new Rectangle(me)
      me.x += diff * keyx
      me.y += diff * keyy

      var tile = getMyTile()
      // Only the tile under the bottom-left corner is tested, and a step into a wall is undone by
      // restoring old.
      if (Maze.tile(tile.x.toInt)(tile.y.toInt) == 'x') {
        me = old
      }
    } else {
      // The label closes in on me, which ghostdeadnow reset to the start, by 3 pixels per axis per
      // frame while the gap is 10 or more; a gap of 40 shrinks 40, 37, ..., 10, 7, taking 11
      // frames.
      if ( Math.abs(me.x - ghostdeadstart.x) >= 10) {
        if (me.x > ghostdeadstart.x) {
          ghostdeadstart.x += diff * 3
        } else {
          ghostdeadstart.x -= diff * 3
        }
      }
      if ( Math.abs(me.y - ghostdeadstart.y ) >= 10 ) {
        if (me.y > ghostdeadstart.y) {
          ghostdeadstart.y += diff * 3
        } else {
          ghostdeadstart.y -= diff * 3
        }
      }
      if ( Math.abs(me.x - ghostdeadstart.x) < 10 && Math.abs(me.y - ghostdeadstart.y ) < 10 ) {
        // The ghost stays frozen at its start until the label arrives, and only then moves again.
        ghostdead = false
      }
    }
  }

  /**
   * Undoes the last step by restoring the rectangle domove saved before moving; rollbackmove does
   * the same.
   */
  def rollback = me = old;

  /**
   * Candidates are ScaMan's position, the current wander target and whatever ScaMan.queue holds,
   * in that order. Returns true once setNewTarget has been called, and false when the current
   * heading is kept.
   */
  def bestMove: Boolean = {
    var possible = List(new Vector2(ScaMan.me.x, ScaMan.me.y))
    possible = possible ++ List(Maze.ghostTargets(randomTarget))
    possible = possible ++ ScaMan.queue.result()

    // Reaching the target's row or column stops movement on that axis; once both keys are zero, a
    // new target is chosen below.
    if (targetPosition.y == me.y) {
      keyy = 0
    }
    if (targetPosition.x == me.x) {
      keyx = 0
    }

    possible.foreach { targetTile => {
        var tile = getMyTile(targetTile)
        tile.x *= Game.blockWidth
        tile.y *= Game.blockHeight

        val myTile = getMyTile()
        // ScaMan is probed for only when the ghost sits exactly on a tile origin, so chase turns
        // start on tile boundaries.
        if ( (myTile.x * Game.blockWidth).toInt == (me.x.toInt) &&
          (myTile.y * Game.blockHeight).toInt == (me.y.toInt)) {
          val a = moveUntilWallOrHitScaMan(true,tile, new Vector2(-1, 0))
          val b = moveUntilWallOrHitScaMan(true,tile, new Vector2(1, 0))
          val c = moveUntilWallOrHitScaMan(true,tile, new Vector2(0, 1))
          val d = moveUntilWallOrHitScaMan(true,tile, new Vector2(0, -1))
          // give preference to SCAMAN if close otherwise random move which may not work
          if (a.contains(HIT_SCAMAN)) {
            return setNewTarget(a.head._2)
          }
          if (b.contains(HIT_SCAMAN)) {
            return setNewTarget(b.head._2)
          }
          if (c.contains(HIT_SCAMAN)) {
            return setNewTarget(c.head._2)
          }
          if (d.contains(HIT_SCAMAN)) {
            return setNewTarget(d.head._2)
          }
        }
        // now ok to change direction

        if (keyx == 0 && keyy == 0) {
          // Math.random() * 2000, truncated and taken modulo maxGhostTargets, gives an index from
          // 0 to maxGhostTargets - 1, which the next call uses as its wander candidate.
          randomTarget = (Math.random() * 2000).toInt % Maze.maxGhostTargets
          val here = bestTarget(targetTile)
          return setNewTarget(here)
        }
      }
    }
    return false
  }

  /**
   * The horizontal difference wins: with the target at (64, 32) and the ghost at (48, 80), keyx
   * becomes 1 and keyy stays 0. The y difference sets keyy only when x already matches.
   */
  private def setNewTarget(here: Vector2): Boolean = {
    targetPosition.x = here.x
    targetPosition.y = here.y

    keyx = 0
    keyy = 0
    if (targetPosition.x < me.x) {
      keyx = -1
    } else if (targetPosition.x > me.x) {
      keyx = 1
    } else if (keyx == 0 && targetPosition.y < me.y) {
      keyy = -1
    } else if (keyx == 0 && targetPosition.y > me.y) {
      keyy = 1
    }
    directiongoingx = keyx
    directiongoingy = keyy

    return true
  }

  /**
   * Probes all four corridors but keeps only the axis the ghost is not already moving on, so it
   * turns instead of continuing or reversing. At most one of directiongoingx and directiongoingy
   * is non-zero, so at least one pair is always kept. Equal distances share one Map key, so only
   * one of them survives.
   */
  def bestTarget(targetTile: Vector2) = {
    val here = new Vector2()
    var options: Map[Float, Vector2] = Map()
    val a = moveUntilWallOrHitScaMan(false,targetTile, new Vector2(-1, 0))
    val b = moveUntilWallOrHitScaMan(false,targetTile, new Vector2(1, 0))
    val c = moveUntilWallOrHitScaMan(false,targetTile, new Vector2(0, 1))
    val d = moveUntilWallOrHitScaMan(false,targetTile, new Vector2(0, -1))
    if (directiongoingx == 0) {
      options = options ++ a ++ b
    }
    if (directiongoingy == 0) {
      options = options ++ c ++ d
    }
    // sort by distance
    val t = SortedMap(options.toSeq: _*)
    // The smallest key wins: HIT_SCAMAN first, then the nearest corridor end, and DONT_DO_THIS
    // only when nothing better is left. The winner is snapped to its tile origin.
    val smallest = t.head
    var tile = getMyTile(smallest._2)
    here.x = tile.x * Game.blockWidth
    here.y = tile.y * Game.blockHeight
    here
  }

  /**
   * Walks from the ghost one tile per step in direction. For example, walking right from column 5
   * with columns 6 and 7 open and column 8 a wall, the walk stops with v on column 7. If the tile
   * above or below column 7 is open, the key is the distance from v to targetTile; otherwise it is
   * DONT_DO_THIS.
   */
  def moveUntilWallOrHitScaMan(force : Boolean,targetTile: Vector2, direction: Vector2): Map[Float, Vector2] = {
    val here = getMyTile()
    var tilex = here.x.toInt
    var tiley = here.y.toInt
    var moveCounter = 0
    if (Maze.tile(tilex)(tiley) == 'x') {
      System.exit(0)
    }
    // targetTile is in pixels, so it is divided back into tile indices for the comparison below.
    val scamantile = new Vector2((targetTile.x / Game.blockWidth).toInt, (targetTile.y / Game.blockHeight).toInt)
    if (Maze.tile(scamantile.x.toInt)(scamantile.y.toInt) == 'x') {
    }
    val nextv: Vector2 = new Vector2(me.x,me.y)
    while (tilex > 0 && tilex < Maze.columns &&
      tiley > 0 && tiley < Maze.rows) {
      val v = new Vector2(nextv)
      nextv.x = nextv.x + direction.x * Game.blockWidth
      nextv.y = nextv.y + direction.y * Game.blockHeight
      val oldtilex = (v.x / Game.blockWidth).toInt
      val oldtiley = (v.y / Game.blockHeight).toInt
      tilex = (nextv.x / Game.blockWidth).toInt
      tiley = (nextv.y / Game.blockHeight).toInt
      if (tilex < 0 || tilex >= Maze.columns || tiley < 0 || tiley >= Maze.rows) {
        // really shouldnt happen
        return Map(DONT_DO_THIS -> v)
      }
      if (Maze.tile(tilex)(tiley) == 'x') {
        // hit a wall
        // if at start direction is myself then need to change direction to something not
        // hitting a wall
        if (moveCounter == 0 ) {
          return Map(DONT_DO_THIS -> v )
        }
        // A corridor end counts only if it has a side opening across the walk direction, that is,
        // a place to turn.
        if ( direction.y != -1 && direction.y != 1 ) {
          if ( Maze.tile(oldtilex)(oldtiley-1) != 'x'
            || Maze.tile(oldtilex)(oldtiley+1) != 'x' ) {
            return Map(v.dst(targetTile.x, targetTile.y) -> v )
          }
        } else {
          if ( Maze.tile(oldtilex-1)(oldtiley) != 'x'
            || Maze.tile(oldtilex+1)(oldtiley) != 'x' ) {
            return Map(v.dst(targetTile.x, targetTile.y) -> v )
          }
        }

        return Map(DONT_DO_THIS -> v)
      }
      // In pill mode this chase result is suppressed, so ghosts do not home in on ScaMan.
      if (scamantile.x == tilex && scamantile.y == tiley && !Game.game.pillMode) {
        return Map(HIT_SCAMAN -> new Vector2(tilex * Game.blockWidth, tiley * Game.blockHeight))
      }
      moveCounter += 1
    }
    // Reached when the walk comes to row or column 0 on open ground.
    return Map(DONT_DO_THIS -> nextv)
  }

  /**
   * Returns the tile indices under the bottom-left corner, truncated: with a block width of 16, x
   * = 37 gives column 2.
   */
  def getMyTile(): Vector2 = {
    var v = new Vector2()
    v.x = (me.x / Game.blockWidth).toInt
    v.y = (me.y / Game.blockHeight).toInt
    v
  }

  def getMyTile(m: Vector2): Vector2 = {
    var v = new Vector2()
    v.x = (m.x / Game.blockWidth).toInt
    v.y = (m.y / Game.blockHeight).toInt
    v
  }

  def rollbackmove = {
    me = old
  }

}

object GhostMan {
  // Loaded once and shared by every ghost, so a new level loads no more textures.
  lazy val ghostTexture = new Texture(Gdx.files.internal("data/ghostman.png"))
  lazy val ghostEatMeTexture = new Texture(Gdx.files.internal("data/ghostmaneatme.png"))
}
