// Stand-in for the Flutter embedding, which no registry here serves: only what the plug-in calls.
package io.flutter.plugin.common

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
    /** null removes the handler, and calls on this channel are no longer handled. */
    fun setMethodCallHandler(handler: MethodCallHandler?) {
        if (handler == null) messenger.handlers.remove(name) else messenger.handlers[name] = handler
    }

    interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    /**
     * No error() here; Flutter's Result also has error(code, message, details).
     */
    interface Result {
        fun success(result: Any?)

        fun notImplemented()
    }
}
