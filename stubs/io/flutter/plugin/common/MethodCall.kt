// Stand-in for the Flutter embedding, which no registry here serves: only what the plug-in calls.
package io.flutter.plugin.common

/** A call from Dart: the method's name and its arguments, a map of them by key. */
class MethodCall(val method: String, val arguments: Map<String, Any>?) {
    /**
     * Arguments must be a map here; Flutter's may be any value.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = arguments?.get(key) as T?
}
