// Stand-in for the Flutter embedding, which no registry here serves: only what the plug-in calls.
package io.flutter.embedding.engine.loader

/**
 * The folder is fixed in this stub; Flutter's loader reads it from app metadata.
 */
object FlutterLoader {
    /** A Flutter app's assets sit under flutter_assets/ inside the Android assets. */
    fun getLookupKeyForAsset(path: String): String = "flutter_assets/$path"
}
