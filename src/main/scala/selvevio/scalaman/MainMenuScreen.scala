/*
 * Shows the splash image with a bouncing "TAP TO START" label and hands over to the game on the
 * first touch. The camera is fitted to the window once, at construction. render draws the splash
 * image and moves the label each frame, and touchDown calls Game.start. init must run first so
 * that touches reach this screen.
 */
package selvevio.scalaman

import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.{Application, Gdx, Screen}
import com.badlogic.gdx.InputAdapter
import com.badlogic.gdx.graphics.{GL20, OrthographicCamera}

class MainMenuScreen extends InputAdapter with Screen {
    var splashScreen = new Texture(Gdx.files.internal("data/splash.gif"))
    Gdx.app.setLogLevel(Application.LOG_DEBUG);
    var camera: OrthographicCamera = new OrthographicCamera()
    val width = Gdx.graphics.getWidth()
    val height =  Gdx.graphics.getHeight()
    camera.setToOrtho(false,width, height)
    var startx = 0
    var addx = 1

    /**
     * Registers this screen as the input processor so touchDown fires, then plays the coin sound.
     */
    def init(): Unit = {
        Gdx.input.setInputProcessor(this)
        SoundEffects.insertcoin
    }

    def render(delta: Float): Unit = {
        Gdx.gl.glClearColor(0, 0, 0.2f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // tell the camera to update its matrices.
        camera.update();

        // tell the SpriteBatch to render in the
        // coordinate system specified by the camera.
        Game.spriteBatch.setProjectionMatrix(camera.combined);
        Game.spriteBatch.begin();
        Game.spriteBatch.draw(splashScreen, 0, 0, Gdx.graphics.getWidth(),  Gdx.graphics.getHeight());
        Game.font.draw(Game.spriteBatch, "TAP TO START", startx , Game.height / 3);
        Game.spriteBatch.end()

        // The label moves one pixel per frame and reverses direction past Game.width - 200 and
        // below 0.
        startx = startx + addx
        if ( startx > Game.width - 200) {
            addx = -1
        }
        if ( startx < 0) {
            addx = 1
        }
    }

    override def touchDown (screenX: Int, screenY: Int, pointer: Int, button: Int):Boolean = {
        Game.start
        return true; // Return true to say we handled the touch.
    }
    /**
     * Frees only the splash texture; the shared Game.spriteBatch and Game.font are left alone.
     */
    def dispose(): Unit = {
        splashScreen.dispose()
    }

    def hide(): Unit = {

    }

    def pause(): Unit = {

    }

    def resize(width: Int, height: Int): Unit = {

    }

    def resume(): Unit = {

    }

    def show(): Unit = {

    }
}
