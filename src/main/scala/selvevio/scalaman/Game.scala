/*
 * Application object holding the shared sprite batch, font, shape renderer, screen size and
 * per-cell size, and switching between the menu and a game screen. create must run before anything
 * draws, since these resources stay null until then.
 */
package selvevio.scalaman

import com.badlogic.gdx.ApplicationListener
import com.badlogic.gdx.Game
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.glutils.ShapeRenderer

object Game extends Game with ApplicationListener {
  def instance = this
  var width = 888
  var height = 540
  var blockWidth = width / Maze.columns
  var blockHeight = height / Maze.rows

  var spriteBatch: SpriteBatch = null
  var shapeRenderer: ShapeRenderer = null
  var font: BitmapFont = null
  var menu: MainMenuScreen = null
  var game: GameScreen = null
  var highscore = 0

  override def create() {
    width = Gdx.graphics.getWidth()
    height = Gdx.graphics.getHeight()
    // Recomputed from the real window, because the defaults above assume 888x540; integer division
    // drops any remainder pixels.
    blockWidth = width / Maze.columns
    blockHeight = height / Maze.rows
    menu = new MainMenuScreen()
    spriteBatch = new SpriteBatch()
    font = new BitmapFont()
    shapeRenderer = new ShapeRenderer()
    menu.init()
    setScreen(menu)
  }

  def start = {
    // Each call builds a new GameScreen, so the earlier game's state is discarded.
    game = new GameScreen()
    game.init(0)
    setScreen(game);
  }

}
