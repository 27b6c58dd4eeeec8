// Stand-in for the Flutter embedding, which no registry here serves: only what the plug-in calls.
package io.flutter.embedding.engine.plugins

import android.content.Context
import io.flutter.plugin.common.BinaryMessenger

/** The host attaches a plug-in to its engine, and detaches it when the engine goes. */
interface FlutterPlugin {
    fun onAttachedToEngine(binding: FlutterPluginBinding)

    fun onDetachedFromEngine(binding: FlutterPluginBinding)

    /**
     * Flutter's binding also carries the engine and its registries.
     */
    class FlutterPluginBinding(val applicationContext: Context, val binaryMessenger: BinaryMessenger)
}
