// Stand-in for the Flutter embedding, which no registry here serves: only what the plug-in calls.
package io.flutter.plugin.common

/** Carries the host's method calls to the handler that a channel of that name set. */
class BinaryMessenger {
    internal val handlers = HashMap<String, MethodChannel.MethodCallHandler>()

    /** A channel with no handler is answered notImplemented, as Flutter answers an unhandled call. */
    fun send(channel: String, call: MethodCall, result: MethodChannel.Result) {
        // The handler gets the call unencoded here, where Flutter sends bytes.
        handlers[channel]?.onMethodCall(call, result) ?: result.notImplemented()
    }
}
