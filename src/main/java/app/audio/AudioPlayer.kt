/*
 * Declares the operations shared by the plugin's sound and music players, each keyed by a
 * caller-chosen integer id.
 */
package app.audio

interface AudioPlayer {
    fun playSound(id: Int, volume: Float? = null): Boolean
    fun setLoop(id: Int, loop: Boolean)
    fun addSound(id: Int, path: String): Boolean
    fun setVolume(id: Int, volume: Float): Boolean
    fun pause()
    fun release()
    fun resume()
    fun stop()
}
