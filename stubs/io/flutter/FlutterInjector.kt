// Stand-in for the Flutter embedding, which no registry here serves: only what the plug-in calls.
package io.flutter

import io.flutter.embedding.engine.loader.FlutterLoader

object FlutterInjector {
    fun instance(): FlutterInjector = this

    fun flutterLoader(): FlutterLoader = FlutterLoader
}
