/*
 * Checks the plug-in end to end over its channel under Robolectric, inspecting shadow players
 * rather than sound. attach runs before each test, giving media a 500 ms duration with no
 * preparation delay, collecting every MediaPlayer created into mediaPlayers in order, and
 * attaching the plug-in. SoundPool plays are read back by reflection on private fields, so
 * renaming them breaks soundPlaybacks. The named wav assets must exist under flutter_assets for
 * the adds that expect true.
 */
package app.audio

import android.media.MediaPlayer
import android.media.SoundPool
import android.os.Build
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.State
import org.robolectric.shadows.ShadowSoundPool
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class JcAudioPlayerPluginTest {
    private val context = RuntimeEnvironment.getApplication()
    private val messenger = BinaryMessenger()
    private val binding = FlutterPlugin.FlutterPluginBinding(context, messenger)
    /**
     * JUnit builds a new test object per test, so each test has its own plug-in, messenger and
     * player list.
     */
    private val plugin = JcAudioPlayerPlugin()
    private val mediaPlayers = ArrayList<MediaPlayer>()

    @Before
    fun attach() {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(500, 0) }
        ShadowMediaPlayer.setCreateListener { player, _ -> mediaPlayers.add(player) }
        // A track's data source is told by its offset in the resource APK, one per asset.
        DataSource.setFileDescriptorTransform { _, offset -> "$offset" }
        plugin.onAttachedToEngine(binding)
    }

    /**
     * With no pairs the call gets an empty map, not null.
     */
    private fun call(method: String, vararg arguments: Pair<String, Any>) = messenger.call(method, mapOf(*arguments))

    /**
     * Gives the DataSource that the transform in attach yields for this asset, its start offset,
     * for comparing with a player's dataSource.
     */
    private fun track(path: String) = DataSource.toDataSource("${context.assets.openFd("flutter_assets/$path").use { it.startOffset }}")

    private fun soundPlaybacks(): List<ShadowSoundPool.Playback> {
        val soundPool: SoundPool = ReflectionHelpers.getField(ReflectionHelpers.getField(plugin, "soundPlayer"), "soundPool")
        return ReflectionHelpers.getField(Shadow.extract<ShadowSoundPool>(soundPool), "playedSounds")
    }

    @Test
    fun detachReleasesPlayersAndChannel() {
        call("addMusic", "id" to 1, "path" to "music/theme.wav")
        assertEquals(true, call("playMusic", "id" to 1))
        plugin.onDetachedFromEngine(binding)
        // END shows the player was released on detach.
        assertEquals(State.END, shadowOf(mediaPlayers.single()).state)
        // Detaching removed the handler, so the messenger answers notImplemented.
        assertEquals("notImplemented", call("stopMusic"))
    }

    @Test
    fun platformVersion() {
        assertEquals("Android ${Build.VERSION.RELEASE}", call("getPlatformVersion"))
    }

    @Test
    fun soundEffects() {
        assertEquals(true, call("addSound", "id" to 1, "path" to "sounds/click.wav"))
        assertEquals(true, call("setSoundLoop", "id" to 1, "loop" to true))
        assertEquals(true, call("playSound", "id" to 1, "volume" to 0.5))
        // The loop flag arrives as -1, SoundPool's loop forever, and the Double 0.5 as 0.5f on
        // both sides.
        assertEquals(listOf(ShadowSoundPool.Playback(0, 0.5f, 0.5f, 1, -1, 1f)), soundPlaybacks())
        for (method in listOf("pauseSound", "resumeSound", "stopSound", "pauseSound")) assertEquals(true, call(method))
        // The second pause, after stop, logs no such line, so three are expected.
        val streamLog = ShadowLog.getLogsForTag("JcSoundPlayer").map { it.msg }.filter { it.startsWith("sound ") }
        assertEquals(listOf("sound paused[1].", "sound resume[1].", "sound stop[1]."), streamLog)
    }

    @Test
    fun music() {
        assertEquals(true, call("addMusic", "id" to 1, "path" to "music/theme.wav"))
        assertEquals(true, call("setMusicLoop", "id" to 1, "loop" to true))
        assertEquals(true, call("playMusic", "id" to 1, "volume" to 0.6))
        // single() also checks that one play made exactly one player.
        val player = shadowOf(mediaPlayers.single())
        assertEquals(track("music/theme.wav"), player.dataSource)
        assertEquals(true, mediaPlayers.single().isLooping)
        assertEquals(0.6f, player.leftVolume)
        assertEquals(State.STARTED, player.state)
        call("pauseMusic")
        assertEquals(State.PAUSED, player.state)
        call("resumeMusic")
        assertEquals(State.STARTED, player.state)
        call("stopMusic")
        assertEquals(State.END, player.state)
    }

    @Test
    fun badCalls() {
        // With no id the call answers false instead of failing.
        assertEquals(false, call("playSound"))
        // The openFd check at add time refuses assets that don't exist.
        assertEquals(false, call("addSound", "id" to 1, "path" to "sounds/missing.wav"))
        assertEquals(false, call("addMusic", "id" to 1, "path" to "music/missing.wav"))
        assertEquals("notImplemented", call("seekMusic"))
    }

    @Test
    fun volumeRules() {
        call("addSound", "id" to 1, "path" to "sounds/click.wav")
        call("setSoundVolume", "id" to 1, "volume" to 0.3)
        call("playSound", "id" to 1)
        assertEquals(0.3f, soundPlaybacks().single().leftVolume)
        // A play without a volume uses the one passed last.
        call("addMusic", "id" to 1, "path" to "music/theme.wav")
        call("playMusic", "id" to 1, "volume" to 0.4)
        // This play builds a second player and, with no volume, reuses 0.4.
        call("playMusic", "id" to 1)
        assertEquals(0.4f, shadowOf(mediaPlayers.last()).leftVolume)
    }

    @Test
    fun newMusicEndsTrackPlaying() {
        call("addMusic", "id" to 1, "path" to "music/theme.wav")
        call("addMusic", "id" to 2, "path" to "sounds/beep.wav")
        call("playMusic", "id" to 1)
        call("playMusic", "id" to 2)
        // Playing id 2 stopped and released the first player before starting its own.
        assertEquals(listOf(State.END, State.STARTED), mediaPlayers.map { shadowOf(it).state })
        assertEquals(track("sounds/beep.wav"), shadowOf(mediaPlayers[1]).dataSource)
    }

    @Test
    fun soundAndMusicIdsAreSeparate() {
        call("addSound", "id" to 1, "path" to "sounds/click.wav")
        call("addMusic", "id" to 2, "path" to "music/theme.wav")
        // Id 1 was added only as a sound and id 2 only as music, so each play finds nothing.
        assertEquals(false, call("playMusic", "id" to 1))
        assertEquals(false, call("playSound", "id" to 2))
    }
}
