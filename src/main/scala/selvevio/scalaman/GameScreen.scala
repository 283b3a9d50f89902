/*
 * Runs one round of the maze game as a libGDX screen. Each render call draws the maze, score,
 * sound icon, cherry, ghosts and the player. It then advances play through normalGameLogic, or
 * handles a cleared level, a dying player or game over. normalGameLogic polls the arrow keys,
 * moves the player, resolves walls, food and pills, times pill mode, then moves the ghosts and
 * checks for collisions. init installs a GestureDetector so that touchDown can toggle sound and
 * pan can turn a swipe into an arrow key; render calls init again to start the next level or a new
 * game.
 */
package selvevio.scalaman

import com.badlogic.gdx.Screen
import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.InputAdapter
import com.badlogic.gdx.Input.Keys
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.math.Rectangle
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.input.GestureDetector.GestureListener
import com.badlogic.gdx.input.GestureDetector
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.graphics.Color

class GameScreen extends  InputAdapter with Screen  with GestureListener {

  val NO_MORE_FOOD = 0
  /**
   * Milliseconds; it is added to System.currentTimeMillis when a pill is eaten.
   */
  val PILL_MODE_TIME = 10000
  val SOUND_WIDTH = 32
  val SOUND_HEIGHT = 32
  val START_LIVES = 3
  var key = 0
  /**
   * Holds the Maze object itself, so maze and Maze name the same thing below.
   */
  var maze = Maze
  var score = 0
  var lives = START_LIVES
  var screenEnd = false
  var pillMode = false
  var pillModeTimer:Long = 0
  var pillModeStartWarning:Long = 0

  var soundoff = new Texture(Gdx.files.internal("data/soundoff.gif"))
  var soundon = new Texture(Gdx.files.internal("data/soundon.gif"))

  /**
   * Zero means the game-over countdown has not started; otherwise it holds the millisecond
   * deadline for restarting.
   */
  var gameOverTimer=0l

  /**
   * A startScore of 0 starts a new game, resetting lives and calling Cherry.init. Any other score
   * continues into the next level with the current lives, for example init(1230) after a cleared
   * maze.
   */
  def init(startScore:Int) = {
    SoundEffects._siren.stop()
    SoundEffects.startgame
    Gdx.input.setInputProcessor(new GestureDetector(this));
    maze.setMaze
    score = startScore
    screenEnd = false
    ScaMan.init
    gameOverTimer = 0
    if ( startScore == 0 ) {
      lives = START_LIVES
      Cherry.init
    }
  }
  
  var camera = new OrthographicCamera()
  // With false the y axis points up, so text drawn near Game.height sits at the top of the screen.
  camera.setToOrtho(false, Game.width, Game.height);
  
  def dispose() = {
    
  }
  
  def hide() = {
    
  }
  
  def pause()  = {
    
  }
  
  /**
   * Lets pan act only once per game tick: normalGameLogic sets it true and pan clears it after
   * sending a direction.
   */
  var touch=false
  def render(delta:Float): Unit = {
    Gdx.gl.glClearColor(0f, 0f, 0.2f, 1f);
    Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)

    camera.update();
    Game.spriteBatch.setProjectionMatrix(camera.combined)
    Game.shapeRenderer.setProjectionMatrix(camera.combined)

    Game.spriteBatch.begin()
    maze.drawIt

    Game.font.setColor(Color.YELLOW)
    Game.font.draw(Game.spriteBatch,"FPS "+Gdx.graphics.getFramesPerSecond() + " Score "+score, 10, Game.height-2)
    if ( SoundEffects.volume ) {
      Game.spriteBatch.draw(soundon, Game.width -SOUND_WIDTH, Game.height - SOUND_HEIGHT )
    } else {
      Game.spriteBatch.draw(soundoff, Game.width-SOUND_WIDTH , Game.height - SOUND_HEIGHT )
    }
    
    Cherry.drawAndCheckIfEaten
    
    for( (k,ghost) <- Maze.theGhosts ) {
       ghost.render
    }
    
    if ( lives >= 0 ) {
      ScaMan.render
    } else {
      // The width of "GAME OVER" is estimated as twelve space advances so the text can be roughly
      // centred.
      val gameOverX = Game.font.getSpaceXadvance*12
      Game.font.draw(Game.spriteBatch,"GAME OVER",(Game.width-gameOverX)/2,(Game.height/1.55).toInt)
    }
    Game.spriteBatch.end()
    
    if ( ! ScaMan.dying ) {
      if (!screenEnd ) {
        normalGameLogic
	  } else {
	    SoundEffects.siren(false)
	    // With the level cleared, play waits until Maze.flashMaze returns true, then init(score)
	    // restarts the maze and keeps the score.
	    if (Maze.flashMaze ) {
	      init(score)
	    }
	  }
    } else {
      if ( lives >= 0 ) {
        ScaMan.finishedDying
      } else {
	      // The first game-over frame sets a deadline 5000 ms ahead; once it passes, init(0)
	      // starts a new game.
	      if ( gameOverTimer == 0 ) {
	        gameOverTimer = System.currentTimeMillis()+5000;
	      }
	      if ( gameOverTimer < System.currentTimeMillis() ) {
	        init(0)
	      }
      }
    }

  }

  /**
   * Each death lowers lives by one. Starting from 3, the fourth death leaves -1, and render then
   * shows GAME OVER instead of the player.
   */
  def killscaman = {
       SoundEffects.pacmandies
       lives = lives - 1
       for( (k,ghost) <- Maze.theGhosts ) {
          ghost.ghostdeadnow(false)
       }
       ScaMan.scamandead
  }
  
  override def keyDown(c:Int) = {
    ScaMan.keyDown(c)
    false
  }
  
  def resize(width:Int,height:Int) = {
    
  }
  
  def resume() = {
    
  }
  
  def show() = {
    
  }
  
  /**
   * The larger of |dx| and |dy| picks the axis and its sign picks the direction. Screen y grows
   * downward, so dy < 0 means UP; for example dx=-5 and dy=2 gives LEFT. If both are 0, c stays
   * -9999 and is still passed on.
   */
  override def pan (x:Float,y:Float,dx:Float,dy:Float):Boolean = {
    if ( ! touch ) return false
    var c = -9999 
    Gdx.app.debug( getClass.getSimpleName,"x="+x + " y="+y+ " dx="+dx+ " dy="+dy)
    if ( dx.abs > dy.abs ) {
        if (dx < 0 ) {
          c = Keys.LEFT
        } else if ( dx > 0 ){
          c = Keys.RIGHT
        } 
    } else {
      if (dy < 0 ) {
         c= Keys.UP
      } else if ( dy > 0 ){
        c = Keys.DOWN
      } 
    }

    ScaMan.keyDown(c)
    touch=false
    false
  }

  override def fling (x:Float,y:Float, count:Int) = false
  override def zoom (originalDistance:Float,currentDistance:Float) = false
  override def longPress (x:Float,y:Float) = false
  override def pinch (initialPointer1:Vector2, initialPointer2:Vector2, pointer1:Vector2, pointer2:Vector2) = false
  override def panStop (x:Float,y:Float, pointer:Int,button:Int) = true
  override def pinchStop() = {}
  override def tap (x:Float,y:Float, count:Int,button:Int) = false
  
  /**
   * The hit area is twice the icon size, and y is measured from the top in touch coordinates.
   */
  override def touchDown(x:Float,y:Float, pointer:Int,button:Int) = {
    // touching the top right corner toggles the sound
    if ( x > Game.width-SOUND_WIDTH*2 && y < SOUND_HEIGHT*2 ) {
      SoundEffects.toggle
    }
    false
  }
  
  private def normalGameLogic = {
    
    if (Gdx.input.isKeyPressed(Keys.LEFT))  ScaMan.keyDown(Keys.LEFT)
    else if (Gdx.input.isKeyPressed(Keys.RIGHT)) ScaMan.keyDown(Keys.RIGHT)
    else if (Gdx.input.isKeyPressed(Keys.UP)) ScaMan.keyDown(Keys.UP)
    else if (Gdx.input.isKeyPressed(Keys.DOWN)) ScaMan.keyDown(Keys.DOWN)
     
    val diff = 1
    // A copy of the player's rectangle before the move, shifted by the queued direction, probes
    // whether that turn would hit a wall.
    var nextMove = new Rectangle(ScaMan.me)
    
    ScaMan.domove(diff)
    nextMove.x = nextMove.x + ( ScaMan.nextkeyx * diff)
    nextMove.y = nextMove.y + ( ScaMan.nextkeyy * diff)
    var rollbackScaMan = false
    
    for( (k,v) <- Maze.theMaze ) {
      if ( (v.iam == WhatAmI.Wall) && ScaMan.me.overlaps(v.me)  ) {
        rollbackScaMan = ScaMan.rollbackmove(v.me,diff) 
      } else if (ScaMan.me.overlaps(v.me) && ( v.iam == WhatAmI.Food)&& v.alive) {
        v.eaten
        Maze.foods -= 1
        score += 10
        v.alive = false
        Maze.theMaze -= k
        SoundEffects.chomping
        // Reaching NO_MORE_FOOD makes render stop normal play and wait for the maze flash.
        if ( Maze.foods == NO_MORE_FOOD ) {
             screenEnd = true;
        }
      } else if (ScaMan.me.overlaps(v.me) && ( v.iam == WhatAmI.Pill) && v.alive) {
        v.eaten
        score += 100
        v.alive = false
        Maze.theMaze -= k
        pillMode = true
        // A pill eaten at time t ends pill mode at t+10000 and sets the warning point at t+8000.
        pillModeTimer = System.currentTimeMillis() + PILL_MODE_TIME 
        pillModeStartWarning = pillModeTimer - 2000
        SoundEffects.siren(true)
      }
      // Any wall overlapping the probe clears it, meaning the queued turn is blocked.
      if ( ( v.iam == WhatAmI.Wall) && nextMove != null && nextMove.overlaps(v.me)  ) {
        nextMove = null
      } 
    }

    if (pillMode) {
       val now = System.currentTimeMillis()
       if (pillModeStartWarning < now ) {
         pillModeStartWarning = 0
       }
       if (pillModeTimer < now ) {
         pillMode = false
         SoundEffects.siren(false)
       }
    }
    
    // When the move was rolled back or the queued turn is open, the queued direction becomes the
    // new inertia and the queue is emptied.
    if ( rollbackScaMan || nextMove != null ) {
      if ( ScaMan.nextkeyx != 0 || ScaMan.nextkeyy != 0 ) {
        ScaMan.inertiax = ScaMan.nextkeyx
        ScaMan.inertiay = ScaMan.nextkeyy
        ScaMan.nextkeyx = 0
        ScaMan.nextkeyy = 0
      }
    }
    
    var scamandead = false
    // Death is only flagged here and applied after the loop, so every ghost still moves this
    // frame. In pill mode a touched ghost dies instead.
    for( (k,ghost) <- Maze.theGhosts ) {
       ghost.domove(diff)
       if ( ScaMan.me.overlaps(ghost.me)) {
          if ( ! pillMode ) {
            scamandead = true;
          } else {
            ghost.ghostdeadnow(true)
          }
       }
    }

    ScaMan.recordTileIfItIsDifferent

    if (scamandead) {
       killscaman
    }

    touch=true
  }
}
