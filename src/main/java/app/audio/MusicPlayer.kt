/*
 * Plays one asset track at a time, building a new MediaPlayer for each play from the id's stored
 * asset key, loop flag and volume. addSound checks and records the key; setLoop and setVolume only
 * store settings that the next play reads. Because playSound stops the current player first,
 * pause, resume and stop act on the latest successful play, and after stop or release no player is
 * held.
 */
package app.audio

import android.content.Context
import android.media.MediaPlayer
import android.util.Log
import io.flutter.FlutterInjector

class MusicPlayer(private var context: Context) : AudioPlayer {
    private var tag: String = "JcMusicPlayer"
    /**
     * The asset key of each id's track. The asset is opened again at each play.
     */
    private val musicKeys: HashMap<Int, String> = HashMap()

    private val loops = HashMap<Int, Boolean>()
    private val volumes = HashMap<Int, Float>()

    /**
     * null means nothing has played since creation or the last stop.
     */
    private var mediaPlayer: MediaPlayer? = null

    override fun playSound(id: Int, volume: Float?): Boolean {
        Log.d(tag, "playMusic: $id")
        val key = musicKeys[id]
        if (key == null) {
            Log.d(tag, "playMusic: music not found.")
            return false
        }
        // One track plays at a time: the one playing ends and its MediaPlayer is freed.
        stop()
        // Made before the try so a failure in opening, preparing or starting can release it.
        val player = MediaPlayer()
        try {
            // The volume rule is SoundPoolPlayer's: a volume passed is remembered for this id.
            val volume = if (volume != null) {
                volumes[id] = volume
                volume
            } else {
                // E.g. setVolume(1, 0.3) then playSound(1, null) plays at 0.3; an id never given a
                // volume plays at 1.
                volumes[id] ?: 1f
            }
            context.assets.openFd(key).use {
                player.setDataSource(it.fileDescriptor, it.startOffset, it.length)
            }
            player.isLooping = loops[id] == true
            player.setVolume(volume, volume)
            player.prepare()
            player.start()
            // Set only after start succeeds: a failed play leaves no player, though the previous
            // track was already stopped.
            mediaPlayer = player
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            player.release()
            return false
        }
    }

    override fun setLoop(id: Int, loop: Boolean) {
        // This takes effect at the next play.
        loops[id] = loop
    }

    override fun addSound(id: Int, path: String): Boolean {
        try {
            val key = FlutterInjector.instance().flutterLoader().getLookupKeyForAsset(path)
            // Opened once here so that a missing asset is refused now, not at play.
            context.assets.openFd(key).close()
            // Adding an id again replaces its key; its loop and volume stay.
            musicKeys[id] = key
            Log.d(tag, "addMusic: [$id]:[$path] success.")
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    override fun setVolume(id: Int, volume: Float): Boolean {
        // The volume is only stored, and the track already playing keeps its volume.
        volumes[id] = volume
        return true
    }

    override fun pause() {
        mediaPlayer?.let {
            it.pause()
            Log.d(tag, "music paused.")
        }
    }

    /**
     * Frees without stopping first; keys, loops and volumes stay, so a later play still works.
     */
    override fun release() {
        mediaPlayer?.release()
        mediaPlayer = null
    }

    override fun resume() {
        mediaPlayer?.let {
            it.start()
            Log.d(tag, "music resume.")
        }
    }

    override fun stop() {
        mediaPlayer?.let {
            it.stop()
            it.release()
            Log.d(tag, "music stop.")
            mediaPlayer = null
        }
    }
}
