package pl.edu.velrilia.start

import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Plays the app's Dart code "main" that the launcher activity's engine runs (see the DartExecutor
 * stand-in): on "main_channel" it answers "ping" while [foreground], answers other calls with
 * [replies] (null: notImplemented) and keeps every call it got.
 */
class DartMain(private val foreground: Boolean = true, private val replies: (MethodCall) -> Any? = { null }) {
    val calls = mutableListOf<MethodCall>()
    // This is set only when the engine runs "main", so call() before launch() throws.
    lateinit var isolate: DartExecutor

    init {
        // "main" is registered here, so a DartMain must be built before launch(); a later DartMain
        // replaces the earlier one.
        DartExecutor.DART_FUNCTIONS["main"] = DartExecutor.DartFunction { isolate ->
            this.isolate = isolate
            isolate.setDartHandler("main_channel") { call, result ->
                calls += call
                // takeIf makes a DartMain that is not in the foreground answer ping with
                // notImplemented.
                val reply = if (call.method == "ping") foreground.takeIf { it } else replies(call)
                // A null reply means notImplemented, so Dart cannot answer success(null) through
                // replies.
                if (reply == null) result.notImplemented() else result.success(reply)
            }
        }
    }

    /** Dart calls the native handler of [channel] and gets its answer. */
    fun call(channel: String, method: String, arguments: Any? = null): Answer =
        Answer().also { isolate.invokeNative(channel, method, arguments, it) }

    fun callsOf(method: String) = calls.filter { it.method == method }
}

/** What native code answered a call from Dart. */
class Answer : MethodChannel.Result {
    var answered = false
    var value: Any? = null
    var errorCode: String? = null
    var notImplemented = false

    override fun success(result: Any?) {
        answered = true
        value = result
    }

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        answered = true
        this.errorCode = errorCode
    }

    override fun notImplemented() {
        answered = true
        notImplemented = true
    }
}
