/*
 * Exercises how BackgroundPlugin.invoke reaches Dart when the foreground main_channel gives no
 * reply: after a wait, on the background_channel of the isolate already running, or in isolates
 * started from the setup callback that initialize stored. Each test scripts the Dart side as
 * entrypoint functions that register channel handlers and call native methods, and collects every
 * call to the "background" method in delivered.
 */
package pl.edu.velrilia

import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.MethodCall
import io.flutter.view.FlutterCallbackInformation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import pl.edu.velrilia.background.BackgroundPlugin

class BackgroundIsolateTest : AppTest() {
    private val delivered = mutableListOf<MethodCall>()
    private val isolates = mutableListOf<DartExecutor>()

    @Test
    fun aSilentForegroundTimesOutAndTheRunningIsolateGetsTheCall() {
        // The main isolate's main_channel handler never replies, so the call has to wait it out;
        // its background_channel handler records the call and answers true.
        DartExecutor.DART_FUNCTIONS["main"] = DartExecutor.DartFunction { isolate ->
            isolate.setDartHandler("main_channel") { _, _ -> }
            isolate.setDartHandler("background_channel") { call, result ->
                if (call.method == "background") delivered += call
                result.success(true)
            }
            isolate.invokeNative("main_channel", "initialize", mapOf("handle" to 11, "setup" to 12), null)
        }
        launch()

        val start = System.currentTimeMillis()
        // The caller's arguments come back merged with the method joined as subplugin#method and
        // with the handle sent at initialize.
        BackgroundPlugin.invoke(app, "widgets", "messages", mutableMapOf("widgetId" to 3))
        idleUntil { delivered.isNotEmpty() }

        // At least 500 ms must pass, showing that the call waited on the silent foreground before
        // going to the background channel.
        assertTrue(System.currentTimeMillis() - start >= 500)
        // The Int handle 11 given at initialize arrives as the Long 11L.
        assertEquals(mapOf("widgetId" to 3, "method" to "widgets#messages", "handle" to 11L), delivered.single().arguments)
    }

    /** Dart's "main" stores a setup callback that starts an isolate answering "background". */
    private fun launchWithBackgroundSetup() {
        // Every isolate started from this setup entrypoint is recorded, answers "background" with
        // null and anything else as not implemented, and reports that it is ready through
        // background_initialized.
        DartExecutor.DART_FUNCTIONS["backgroundSetup"] = DartExecutor.DartFunction { isolate ->
            isolates += isolate
            isolate.setDartHandler("background_channel") { call, result ->
                if (call.method == "background") delivered += call.also { result.success(null) } else result.notImplemented()
            }
            isolate.invokeNative("background_channel", "background_initialized", null, null)
        }
        // This handle is what main passes as "setup", so native can later start isolates from the
        // setup entrypoint.
        val setup = FlutterCallbackInformation.getCallbackHandle("backgroundSetup")
        // This main registers no channel handlers, so nothing in the foreground answers the
        // invoked calls.
        DartExecutor.DART_FUNCTIONS["main"] = DartExecutor.DartFunction { isolate ->
            isolate.invokeNative("main_channel", "initialize", mapOf("handle" to 21, "setup" to setup), null)
        }
        launch()
    }

    @Test
    fun withNoEngineAnsweringAnIsolateStartsFromTheSetupCallbackAndThreeAreKept() {
        launchWithBackgroundSetup()

        // Each call waits for its own delivery before the next goes out, so every invoke finds the
        // earlier isolates already running.
        for (n in 1..4) {
            BackgroundPlugin.invoke(app, "job", "invoke", mutableMapOf())
            idleUntil { delivered.size == n }
        }

        // Four calls started four isolates; once the fourth runs, the first has stopped and the
        // last three are still executing.
        assertEquals(4, isolates.size)
        assertEquals(mapOf("method" to "job#invoke", "handle" to 21L), delivered.first().arguments)
        assertFalse(isolates[0].isExecutingDart)
        assertTrue(isolates.drop(1).all { it.isExecutingDart })
    }

    @Test
    fun twoCallsWhileNoIsolateAnswersStartOneIsolateAndBothReachIt() {
        launchWithBackgroundSetup()

        // Both calls go out before the first isolate reports background_initialized, so the second
        // must not start an isolate of its own.
        BackgroundPlugin.invoke(app, "job", "invoke", mutableMapOf())
        BackgroundPlugin.invoke(app, "widgets", "widget_deleted", mutableMapOf("id" to 2))
        idleUntil { delivered.size == 2 }

        // One isolate got both calls, in the order they were invoked.
        assertEquals(1, isolates.size)
        assertEquals(listOf("job#invoke", "widgets#widget_deleted"), delivered.map { it.argument<String>("method") })
    }
}
