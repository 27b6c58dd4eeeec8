/*
 * Plays short clips from Flutter assets through a single SoundPool limited to one stream. addSound
 * loads an asset and appends the pool's sample id to a list under the caller's id, so one id can
 * hold several variants. playSound picks one of those variants and applies the per-id loop flag
 * and volume, which are kept in separate maps. The id of the last started stream is kept so pause,
 * resume and stop act on it, and stop resets it to -1.
 */
package app.audio

import android.content.Context
import android.media.SoundPool
import android.util.Log
import io.flutter.FlutterInjector
import kotlin.math.floor

class SoundPoolPlayer(private var context: Context) : AudioPlayer {
    private var tag: String = "JcSoundPlayer"
    /**
     * With a single stream allowed, starting a new play can stop the one already running.
     */
    private val maxStreams = 1
    private val soundPool: SoundPool
    /**
     * Maps a caller id to SoundPool sample ids; adding the same id again appends another variant
     * rather than replacing it.
     */
    private val soundIds: HashMap<Int, MutableList<Int>> = HashMap()

    private val loops = HashMap<Int, Boolean>()
    private val volumes = HashMap<Int, Float>()

    /**
     * Holds -1 when no stream is tracked; only a successful play sets it.
     */
    private var streamId = -1

    init {
        soundPool = SoundPool.Builder().setMaxStreams(maxStreams).build()
    }

    override fun playSound(id: Int, volume: Float?): Boolean {
        Log.d(tag, "playSound: $id")
        val sids = soundIds[id];
        if (sids == null || sids.isEmpty()) {
            Log.d(tag, "playSound: sound not found.")
            return false
        }
        // For three variants, Math.random() in [0,1) times 3, floored, gives index 0, 1 or 2.
        val soundId = if (sids.size == 1) {
            sids[0]
        } else {
            // 随机取
            sids[floor(Math.random() * sids.size).toInt()];
        }
        try {
            // 是否循环播放
            val loop = if (loops[id] == true) {
                -1
            } else {
                0
            }

            // An explicit volume is remembered for the id; without one, the stored value is used,
            // or full volume 1f, on both channels.
            var volume = if (volume != null) {
                volumes[id] = volume
                volume
            } else {
                volumes[id] ?: 1f
            }

            // 播放
            // play answers 0 when it fails, e.g. while the sample is still loading.
            val played = soundPool.play(soundId, volume, volume, 1, loop, 1.0f);
            if (played == 0) {
                return false
            }
            streamId = played
            return true
        } catch (e: Exception) {
            e.printStackTrace();
            return false;
        }

    }

    override fun setLoop(id: Int, loop: Boolean) {
        loops[id] = loop
    }

    override fun addSound(id: Int, path: String): Boolean {
        try {
            // The asset path is turned into Flutter's lookup key; a missing asset throws here and
            // the method returns false.
            val afd = context.assets.openFd(
                FlutterInjector.instance().flutterLoader().getLookupKeyForAsset(
                    path
                )
            )
            // 加载音效文件
            val soundId = soundPool.load(afd, 1)
            afd.close()

            val sids = soundIds[id] ?: ArrayList()
            sids.add(soundId)

            soundIds[id] = sids;
            Log.d(tag, "addSound: [$id]:[$path] success.")
            return true;
        } catch (e: Exception) {
            e.printStackTrace();
        }
        return false;
    }

    override fun setVolume(id: Int, volume: Float): Boolean {
        // Only stored; it takes effect on the next playSound without a volume and leaves a playing
        // stream unchanged.
        volumes[id] = volume
        return true
    }

    override fun pause() {
        if (streamId != -1) {
            soundPool.pause(streamId)
            Log.d(tag, "sound paused[${streamId}].")
        }
    }

    override fun release() {
        soundPool.release()
    }

    override fun resume() {
        if (streamId != -1) {
            soundPool.resume(streamId)
            Log.d(tag, "sound resume[${streamId}].")
        }
    }

    override fun stop() {
        if (streamId != -1) {
            soundPool.stop(streamId)
            Log.d(tag, "sound stop[${streamId}].")
            // The reset makes later pause or resume calls do nothing until a new play succeeds.
            streamId = -1
        }
    }
}
