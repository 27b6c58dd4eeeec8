/*
 * Each non-blank line of the calls file names a method and then key=value words, which become a
 * typed argument map. The messenger hands each call straight to the plug-in's handler, so its
 * answer is ready to print as soon as send returns.
 */
package app.audio

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer

/**
 * Does the Flutter engine's part: attaches the plug-in, sends it the calls of a calls file (system
 * property `calls`) on the channel "jc_audio_player" and prints each answer, then detaches it.
 * Run it by name: mvn -q -B test -Dtest=ExampleHost
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHost {
    @Test
    fun run() {
        ShadowLog.stream = System.out
        // A device finds this on decoding a track.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(500, 0) }
        val messenger = BinaryMessenger()
        val binding = FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger)
        val plugin = JcAudioPlayerPlugin()
        plugin.onAttachedToEngine(binding)
        // A missing calls file throws before any call is sent.
        File(System.getProperty("calls", "example/calls.txt")).forEachLine { line ->
            val words = line.trim().split(Regex("\\s+"))
            // A blank line splits into one empty word and is skipped.
            if (words[0].isNotEmpty()) {
                val arguments = words.drop(1).associate {
                    // A word without '=' cannot be split in two and throws; limit 2 keeps any
                    // further '=' in the value.
                    val (key, value) = it.split("=", limit = 2)
                    // E.g. id=3 gives Int 3, volume=0.5 Double 0.5, loop=true Boolean true, while
                    // 1e3 and True stay strings.
                    key to (value.toIntOrNull() ?: value.toDoubleOrNull()?.takeIf { '.' in value }
                        ?: value.toBooleanStrictOrNull() ?: value)
                }
                println("${line.trim()} -> ${messenger.call(words[0], arguments)}")
            }
        }
        plugin.onDetachedFromEngine(binding)
    }
}

/** Sends one call on the plug-in's channel, as Dart does, and gives back its answer. */
fun BinaryMessenger.call(method: String, arguments: Map<String, Any> = emptyMap()): Any? {
    var answer: Any? = null
    send("jc_audio_player", MethodCall(method, arguments), object : MethodChannel.Result {
        override fun success(result: Any?) {
            answer = result
        }

        override fun notImplemented() {
            // A string, so an unhandled call shows apart from a null answer.
            answer = "notImplemented"
        }
    })
    return answer
}
