/*
 * Drives the method channels between the launched app and a scripted Dart side: the native
 * channel's widget update and settings calls, and main_channel's initialize, lifecycle calls and
 * routing by subplugin prefix. The lambda given to DartMain supplies the JSON that widget data
 * requests receive.
 */
package pl.edu.velrilia

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import pl.edu.velrilia.hebe.R
import pl.edu.velrilia.start.DartMain
import pl.edu.velrilia.start.WidgetHost
import pl.edu.velrilia.widgets.MessagesWidgetProvider

class ChannelsTest : AppTest() {
    @Test
    fun updateWidgetFromDartRefreshesTheWidgetThroughTheRefreshBroadcast() {
        // Dart answers the widget's data request with the account and an empty message list.
        val dart = DartMain { """{"account": $ACCOUNT, "messages": []}""" }
        launch()
        // Widget 4 is bound to the messages provider so the refresh has a widget to redraw.
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(4, ComponentName(app, MessagesWidgetProvider::class.java))

        // update_widget answers the string "true"; once the looper idles, the refresh broadcast
        // asks Dart for widgets#messages for widget 4 and redraws it with the account's name.
        assertEquals("true", dart.call("native", "update_widget", mapOf("id" to 4, "type" to "messages")).value)
        idle()

        assertEquals(4, dart.callsOf("widgets#messages").single().argument<Int>("widgetId"))
        assertEquals("Anna Nowak", WidgetHost.text(WidgetHost.view(app, 4), R.id.widgetMessagesUserText))
    }

    @Test
    fun updateWidgetOnTheWidgetsChannelAsksForTheWidgetsData() {
        val dart = DartMain()
        launch()

        // The prefix before # picks the widgets subplugin, and a lesson_plan update asks Dart for
        // day offset 0.
        dart.call("main_channel", "widgets#update_widget", mapOf("id" to 5, "type" to "lesson_plan"))
        idle()

        assertEquals(mapOf("dayOffset" to 0, "widgetId" to 5), dart.callsOf("widgets#lesson_plan").single().arguments)
    }

    @Test
    fun openAppSettingsOpensTheAppDetailsScreenAndOtherMethodsAreNotImplemented() {
        val dart = DartMain()
        launch()

        // openAppSettings starts the system app details screen with a "package:" URI built from
        // the given package name.
        dart.call("native", "openAppSettings", mapOf("package" to "pl.example"))
        val started = shadowOf(app as android.app.Application).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.action)
        assertEquals("package:pl.example", started.dataString)
        assertTrue(dart.call("native", "unknown").notImplemented)
    }

    @Test
    fun initializeStoresTheCallbackHandlesFromIntOrLongAndMinusOneWhenMissing() {
        val dart = DartMain()
        launch()
        val prefs = app.getSharedPreferences("preferences", 0)

        // 12 arrives as an Int and is stored as the Long 12, while 5 000 000 000 exceeds the Int
        // range and must be kept intact as a Long.
        assertEquals(true, dart.call("main_channel", "initialize", mapOf("handle" to 12, "setup" to 5_000_000_000L)).value)
        assertEquals(12L, prefs.getLong("handle_callback_id", 0))
        assertEquals(5_000_000_000L, prefs.getLong("setup_callback_id", 0))

        // With both keys missing, each stored handle becomes -1.
        dart.call("main_channel", "initialize", mapOf<String, Any>())
        assertEquals(-1L, prefs.getLong("handle_callback_id", 0))
        assertEquals(-1L, prefs.getLong("setup_callback_id", 0))
    }

    @Test
    fun lifecycleCallsAreAnsweredAndUnknownSubpluginsAreNotImplemented() {
        val dart = DartMain()
        launch()

        // on_start and on_stop answer null, background_initialized answers true, and a prefix that
        // names no subplugin gets not implemented.
        assertEquals(null, dart.call("main_channel", "on_start").value)
        assertEquals(null, dart.call("main_channel", "on_stop").value)
        assertEquals(true, dart.call("main_channel", "background_initialized").value)
        assertTrue(dart.call("main_channel", "nobody#method").notImplemented)
    }
}
