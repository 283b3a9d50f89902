/*
 * Loads six sound clips when the object is first used and offers one method per clip that plays it
 * only while the shared volume flag is on. The siren loops instead of playing once, and switching
 * the flag off through toggle stops every clip at once.
 */
package selvevio.scalaman

/**
 * Helper class to keep sound effects in one place in game
 */

import com.badlogic.gdx._
import audio._

object SoundEffects {
  var _chomping: Sound = Gdx.audio.newSound(Gdx.files.internal("sound/Chomping.mp3"));
  var _insertcoin: Sound = Gdx.audio.newSound(Gdx.files.internal("sound/insertcoin.mp3"));
  var _pacmandies: Sound = Gdx.audio.newSound(Gdx.files.internal("sound/pacmandies.mp3"));
  var _startgame: Sound = Gdx.audio.newSound(Gdx.files.internal("sound/startgame.mp3"));
  var _siren: Sound = Gdx.audio.newSound(Gdx.files.internal("sound/Siren.mp3"));
  var _eatingghosts = Gdx.audio.newSound(Gdx.files.internal("sound/eatingghosts.mp3"))
  var volume = true

  def chomping = if (volume) _chomping.play
  def insertcoin = if (volume) _insertcoin.play
  def pacmandies = if (volume) _pacmandies.play
  def startgame = if (volume) _startgame.play
  /**
   * Either argument value stops the siren while volume is off, so a true call can never start it
   * when muted.
   */
  def siren(play: Boolean) = if (play) { if (volume) _siren.loop else _siren.stop } else _siren.stop // play looping siren
  def eatingghosts = if (volume) _eatingghosts.play

  def toggle = {
    volume = !volume
    if (!volume) {
      _chomping.stop
      _insertcoin.stop
      _pacmandies.stop
      _startgame.stop
      _siren.stop
      _eatingghosts.stop
    }
  }

}
