/*
 * Bridges home-screen widgets and the Dart side under the channel id "widgets": onMethodCall
 * answers requests coming from Dart, while widgetDeleted pushes an event the other way through
 * BackgroundPlugin.invoke. Per-widget state lives in the private SharedPreferences file
 * "widget_preferences", which holds a day offset for each widget id and a single pending-action
 * slot stored as JSON. setPendingWidgetAction fills that slot and the "pending_action" call drains
 * it, so a stored action reaches Dart at most once. A second set before a read overwrites the
 * first.
 */
package pl.edu.velrilia.background

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import pl.edu.velrilia.component.WidgetsComponent
import pl.edu.velrilia.model.WidgetAction
import pl.edu.velrilia.widgets.SelectorActivity.Companion as SelectorActivityCompanion

object WidgetSubplugin : Subplugin {
    const val PREFERENCES = "widget_preferences"
    const val WIDGET_ACTION_ID = "widget_action_id"
    const val WIDGET_DAY_OFFSET = "widget_day_offset"
    const val ACCOUNT_KEY = "account"
    const val WIDGET_ID_KEY = "widgetId"
    const val LESSONS_KEY = "lessons"
    const val MESSAGES_KEY = "messages"
    const val NOTIFICATIONS_KEY = "notifications"
    const val DAY_OFFSET_DELTA_KEY = "dayOffsetDelta"
    const val DAY_OFFSET_KEY = "dayOffset"
    const val USER_KEY = "user"
    const val TYPE_NOTIFICATIONS = "notifications"
    const val TYPE_MESSAGES = "messages"
    const val TYPE_LESSON_PLAN = "lesson_plan"
    const val TAG = "WIDGET_SUBPLUGIN"

    override fun id(): String {
        return "widgets"
    }

    override fun onMethodCall(method: String, call: MethodCall, result: MethodChannel.Result) {
        Log.e(TAG, "Received method: " + call.method)
        // Unknown method names are answered with notImplemented.
        when (method) {
            "pending_action" -> result.success(getPendingWidgetAction(BackgroundPlugin.context()))
            "selector_widget_id" -> result.success(SelectorActivityCompanion.widgetId)
            "account_selected" -> {
                // The argument is cast straight to String, so a non-String argument throws before
                // success is sent. With no listener registered, the selection is dropped but the
                // call still succeeds.
                accountSelectionListener?.invoke(call.arguments as String)
                result.success(null)
            }
            "update_widget" -> {
                // Without a context the call is answered with an error.
                val context = BackgroundPlugin.context() ?: run {
                    Log.e("WidgetSubplugin", "Context is null, can't update widget.")
                    return result.error("update_widget", "Context is null, can't update widget.", null)
                }

                // id must arrive as Int and type as String or the casts throw. success is answered
                // at once, before the refreshed widget data has come back from Dart.
                val args: Map<String, Any?> = call.arguments()
                val widgetId = args["id"] as Int
                val widgetType = args["type"] as String

                WidgetsComponent().refreshWidget(context, widgetId, widgetType)
                result.success(null)
            }
            else -> result.notImplemented()
        }
    }

    /**
     * Holds at most one callback; assigning a new one replaces any earlier one, and nothing here
     * clears it.
     */
    var accountSelectionListener: ((String) -> Unit)? = null

    fun widgetDeleted(context: Context, widgetId: Int) {
        BackgroundPlugin.invoke(context, WidgetSubplugin.id(), "widget_deleted", hashMapOf<String, Any>("id" to widgetId), null)
    }

    fun getDayOffsetForWidget(context: Context?, widgetId: Int): Int {
        // The key is per widget: widget id 7 reads "widget_day_offset-7". A null context and a
        // never-set key both give 0.
        val prefs = context?.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE) ?: return 0
        return prefs.getInt("$WIDGET_DAY_OFFSET-$widgetId", 0)
    }

    // Returns the stored action once and clears it.
    private fun getPendingWidgetAction(context: Context?): String? {
        val prefs = context?.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE) ?: return null
        val pending = prefs.getString(WIDGET_ACTION_ID, null)
        // Writing null removes the key, so the next read returns null. apply() updates the
        // in-memory values at once and writes to disk later.
        prefs.edit()
            .putString(WIDGET_ACTION_ID, null)
            .apply()
        return pending
    }

    fun setPendingWidgetAction(context: Context, action: WidgetAction) {
        val prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        prefs.edit()
            .putString(WIDGET_ACTION_ID, Gson().toJson(action))
            .apply()
    }

    fun setDayOffsetForWidget(context: Context, widgetId: Int, dayOffset: Int) {
        val prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        prefs.edit()
            .putInt("$WIDGET_DAY_OFFSET-$widgetId", dayOffset)
            .apply()
    }
}
