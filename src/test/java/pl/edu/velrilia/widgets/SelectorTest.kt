/*
 * Covers the widget account selector and the widget action that the app is opened with.
 */
package pl.edu.velrilia.widgets

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import pl.edu.velrilia.AppTest
import pl.edu.velrilia.model.WidgetAction
import pl.edu.velrilia.start.DartMain

class SelectorTest : AppTest() {
    @Test
    fun theSelectorGivesDartItsWidgetAndEndsWithTheChosenAccount() {
        val dart = DartMain()
        // The configure intent names widget 9, which Dart reads back through
        // widgets#selector_widget_id.
        val selector = Robolectric.buildActivity(WidgetSelectorActivity::class.java,
            Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 9)).setup().get()
        idle()

        assertEquals(9, dart.call("main_channel", "widgets#selector_widget_id").value)
        // Choosing account 7 finishes the selector with RESULT_OK and a result intent holding
        // widget id 9.
        dart.call("main_channel", "widgets#account_selected", "7")
        assertTrue(selector.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(selector).resultCode)
        assertEquals(9, shadowOf(selector).resultIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))
    }

    @Test
    fun theSelectorWithoutAWidgetFinishes() {
        // With no widget id in its intent, the selector finishes at once.
        assertTrue(Robolectric.buildActivity(WidgetSelectorActivity::class.java, Intent()).setup().get().isFinishing)
    }

    @Test
    fun theAppOpenedFromAWidgetGivesDartItsActionOnce() {
        val dart = DartMain()
        launch { putExtra("action", WidgetAction(3, "7", "new_message")) }

        // The pending action comes back once as its Gson JSON, and then null.
        assertEquals(Gson().toJson(WidgetAction(3, "7", "new_message")), dart.call("main_channel", "widgets#pending_action").value)
        assertNull(dart.call("main_channel", "widgets#pending_action").value)
    }
}
