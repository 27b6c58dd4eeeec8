/*
 * Connects a Flutter method channel named "jc_audio_player" to two AudioPlayer instances, one for
 * sound effects and one for music. onAttachedToEngine must run first: it creates the channel,
 * registers this handler and builds both players. onMethodCall reads the id, path, loop and volume
 * arguments from each call. When a required argument is absent it answers false; otherwise it
 * forwards the call to the player named by the method's Sound or Music suffix and answers with
 * that player's result, or with true. onDetachedFromEngine releases both players and unregisters
 * the handler.
 */
package app.audio

import android.content.Context
import android.os.Build
import android.util.Log
import androidx.annotation.NonNull
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/** JcAudioPlayerPlugin */
class JcAudioPlayerPlugin : FlutterPlugin, MethodCallHandler {
  /**
   * These lateinit fields are set only in onAttachedToEngine, so reading any of them before that
   * throws.
   */
  private lateinit var channel: MethodChannel
  private lateinit var context: Context
  private lateinit var soundPlayer: AudioPlayer
  private lateinit var musicPlayer: AudioPlayer
  private var logTag: String = "JcAudioPlayerPlugin"

  override fun onAttachedToEngine(@NonNull flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    // The Dart side must open a channel with this same name, or its calls never reach this
    // handler.
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "jc_audio_player")
    channel.setMethodCallHandler(this)
    // The application context is what SoundPoolPlayer later uses to open asset files.
    context = flutterPluginBinding.applicationContext
    soundPlayer = SoundPoolPlayer(context = context)
    musicPlayer = MusicPlayer(context = context)
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // The players are released before the handler is removed, so no further channel call can reach
    // a released player.
    soundPlayer.release()
    musicPlayer.release()
    channel.setMethodCallHandler(null)
  }

  override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: Result) {
    // Each branch answers the Dart caller exactly once; names not listed fall through to
    // notImplemented.
    when (call.method) {
      "getPlatformVersion" -> result.success("Android ${Build.VERSION.RELEASE}")
      "addSound" -> {
        val id = call.argument<Int>("id");
        val path = call.argument<String>("path");
        // A missing argument comes back as null, and the call then answers false instead of an
        // error, so the Dart side always gets a boolean.
        if (id == null || path == null) {
          Log.e(logTag, "[addSound] $id: $path failed.")
          result.success(false);
        } else {
          // For the sound player, true only means the asset was opened and handed to
          // SoundPool.load, which finishes loading in the background.
          val addResult = soundPlayer.addSound(id, path);
          Log.e(logTag, "[addSound] $id: $path result: $addResult.")
          result.success(addResult)
        }
      }
      "addMusic" -> {
        val id = call.argument<Int>("id");
        val path = call.argument<String>("path");
        if (id == null || path == null) {
          Log.e(logTag, "[addMusic] $id: $path failed.")
          result.success(false);
        } else {
          // Mirrors addSound but stores the clip in the music player under its own id space.
          val addResult = musicPlayer.addSound(id, path);
          Log.e(logTag, "[addMusic] $id: $path result: $addResult.")
          result.success(addResult)
        }
      }
      "playSound" -> {
        val id = call.argument<Int>("id");
        if (id == null) {
          Log.e(logTag, "[playSound] failed. id is null")
          result.success(false);
        } else {
          // A volume left out is passed as null, so the player uses the volume stored for this id.
          val volume = call.argument<Double>("volume")
          // Dart doubles arrive as Double and are narrowed to Float, so 0.5 becomes 0.5f;
          // SoundPoolPlayer also stores it for later plays of this id.
          val playResult = soundPlayer.playSound(id = id, volume = volume?.toFloat())
          Log.e(logTag, "[playSound] $id result: $playResult.")
          result.success(playResult)
        }
      }
      "playMusic" -> {
        val id = call.argument<Int>("id");
        if (id == null) {
          Log.e(logTag, "[playMusic] failed. id is null")
          result.success(false);
        } else {
          val volume = call.argument<Double>("volume")
          // Same conversion as playSound, routed to the music player.
          val playResult = musicPlayer.playSound(id = id, volume = volume?.toFloat())
          Log.e(logTag, "[playMusic] $id result: $playResult.")
          result.success(playResult)
        }
      }

      "setSoundLoop" -> {
        val id = call.argument<Int>("id");
        val loop = call.argument<Boolean>("loop");
        if (id == null || loop == null) {
          Log.e(logTag, "[setSoundLoop] failed. id or loop is null")
          result.success(false);
        } else {
          // setLoop returns nothing, so the call answers true whenever both arguments are present;
          // in SoundPoolPlayer the flag only affects later plays.
          soundPlayer.setLoop(id = id, loop = loop)
          result.success(true)
        }
      }

      "setMusicLoop" -> {
        val id = call.argument<Int>("id");
        val loop = call.argument<Boolean>("loop");
        if (id == null || loop == null) {
          Log.e(logTag, "[setMusicLoop] failed. id or loop is null")
          result.success(false);
        } else {
          // Routed to the music player with the same true-when-arguments-present answer.
          musicPlayer.setLoop(id = id, loop = loop)
          result.success(true)
        }
      }

      "setSoundVolume" -> {
        val id = call.argument<Int>("id");
        val volume = call.argument<Double>("volume")
        if (id == null || volume == null) {
          Log.e(logTag, "[setSoundVolume] failed. id or volume is null")
          result.success(false);
        } else {
          // The Boolean returned by setVolume is ignored and true is sent back; SoundPoolPlayer
          // only stores the value for the next play.
          soundPlayer.setVolume(id = id, volume = volume.toFloat())
          result.success(true)
        }
      }

      "setMusicVolume" -> {
        val id = call.argument<Int>("id");
        val volume = call.argument<Double>("volume")
        if (id == null || volume == null) {
          Log.e(logTag, "[setMusicVolume] failed. id or volume is null")
          result.success(false);
        } else {
          // Same as setSoundVolume but for the music player.
          musicPlayer.setVolume(id = id, volume = volume.toFloat())
          result.success(true)
        }
      }
      "stopSound" -> {
        // The stop, pause and resume calls take no arguments, act on whatever stream the player is
        // tracking and always answer true.
        soundPlayer.stop()
        result.success(true)
      }
      "stopMusic" -> {
        musicPlayer.stop()
        result.success(true)
      }
      "pauseSound" -> {
        soundPlayer.pause()
        result.success(true)
      }
      "pauseMusic" -> {
        musicPlayer.pause()
        result.success(true)
      }
      "resumeSound" -> {
        soundPlayer.resume()
        result.success(true)
      }
      "resumeMusic" -> {
        musicPlayer.resume()
        result.success(true)
      }
      else -> {
        // On the Dart side this surfaces as a MissingPluginException.
        result.notImplemented()
      }
    }
  }
}
