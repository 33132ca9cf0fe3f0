/*
 * Lets Dart code and Android home-screen widgets talk to each other, as the subplugin registered
 * under "widgets". Calls from Dart can ask for a widget refresh, read the widget id held by the
 * selector activity, take the stored pending widget action, or report a chosen account.
 * refreshWidget routes by widget type to one of three fetchers. Each fetcher calls Dart through
 * BackgroundPlugin.invoke with the widget id, parses the JSON reply with Gson into a list and an
 * account, and broadcasts them as extras to the matching widget provider. Pending actions are kept
 * in shared preferences: setPendingWidgetAction stores one, and the "pending_action" call reads it
 * and clears it.
 */
package pl.edu.velrilia.vulcan_flutter.background

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONObject
import pl.edu.velrilia.background.BackgroundPlugin
import pl.edu.velrilia.background.Subplugin
import pl.edu.velrilia.model.Message
import pl.edu.velrilia.model.WidgetAccount
import pl.edu.velrilia.vulcan_flutter.widgets.LessonPlanWidgetProvider
import pl.edu.velrilia.vulcan_flutter.widgets.MessagesWidgetProvider
import pl.edu.velrilia.vulcan_flutter.widgets.NotificationsWidgetProvider
import pl.edu.velrilia.vulcan_flutter.widgets.data.Lesson
import pl.edu.velrilia.vulcan_flutter.widgets.data.PushEntry
import pl.edu.velrilia.vulcan_flutter.widgets.data.WidgetAction
import pl.edu.velrilia.widgets.SelectorActivity.Companion as SelectorActivityCompanion
import java.io.Serializable

/**
 * As a singleton, the listener and the constants are shared by every caller in the process.
 */
object WidgetSubplugin : Subplugin {

    const val TAG = "WIDGET_SUBPLUGIN"
    /**
     * The preferences file and key hold a single pending action as Gson JSON, so storing a new one
     * replaces any that was not yet taken.
     */
    const val PREFERENCES = "widget_preferences"
    const val WIDGET_ACTION_ID = "widget_action_id"

    /**
     * These strings are the widget types matched in refreshWidget, and they are also the method
     * names sent to Dart by the fetchers.
     */
    const val TYPE_LESSON_PLAN = "lesson_plan"
    const val TYPE_MESSAGES = "messages"
    const val TYPE_NOTIFICATIONS = "notifications"

    /**
     * These keys name entries in the arguments sent to Dart, fields in the JSON replies and intent
     * extras, so both sides must use the same spelling.
     */
    const val WIDGET_ID_KEY = "widgetId"
    const val LESSONS_KEY = "lessons"
    const val MESSAGES_KEY = "messages"
    const val NOTIFICATIONS_KEY = "notifications"
    const val ACCOUNT_KEY = "account"
    const val DAY_OFFSET_KEY = "dayOffset"
    const val USER_KEY = "user"

    /**
     * This id is also passed as the target of every BackgroundPlugin.invoke made here.
     */
    override fun id(): String {
        return "widgets"
    }

    override fun onMethodCall(method: String, call: MethodCall, result: MethodChannel.Result) {
        Log.e(TAG, "Received method: ${call.method}")
        // Dispatch uses the method parameter, and any name not listed is answered with
        // notImplemented.
        when (method) {
            "update_widget" -> {
                val context = BackgroundPlugin.context()
                if (context == null) {
                    Log.e("WidgetSubplugin", "Context is null, can't update widget.")
                    // Without a context the call is answered with an error.
                    return result.error("update_widget", "Context is null, can't update widget.", null)
                }
                // The casts throw if the arguments are not a map holding an Int "id" and a String
                // "type".
                val data = call.arguments as Map<String, Any>
                val id = data["id"] as Int
                val type = data["type"] as String
                refreshWidget(context, id, type)
                // Success is sent whether or not the fetch later succeeds, and an unknown type
                // still gets success; fetch errors are only logged.
                result.success(null)
            }
            "selector_widget_id" -> result.success(SelectorActivityCompanion.widgetId)
            "pending_action" -> result.success(getPendingWidgetAction(BackgroundPlugin.context()))
            "account_selected" -> {
                // The argument must be a String, or the cast throws before the call is answered.
                accountSelectionListener?.invoke(call.arguments as String)
                result.success(null)
            }
            else -> result.notImplemented()
        }
    }

    /**
     * This is set by whoever waits for an account choice and receives the argument of
     * "account_selected". While it is null, that call is answered and has no effect.
     */
    var accountSelectionListener: ((String) -> Unit)? = null

    /**
     * This reports the removal to Dart under the key "id" with no callback, so any reply is
     * ignored.
     */
    fun widgetDeleted(context: Context, widgetId: Int) {
        val arguments = HashMap<String, Any>()
        arguments.put("id", widgetId)
        BackgroundPlugin.invoke(context, id(), "widget_deleted", arguments, null)
    }

    /**
     * Types other than the three constants do nothing, and dayOffset only reaches the lesson plan
     * fetch; for example, refreshWidget(ctx, 7, "messages", 2) drops the 2.
     */
    fun refreshWidget(context: Context, id: Int, type: String, dayOffset: Int = 0) {
        when (type) {
            TYPE_LESSON_PLAN -> getLessonPlan(context, id, dayOffset)
            TYPE_MESSAGES -> {
                getMessages(context, id)
            }
            TYPE_NOTIFICATIONS -> {
                getNotifications(context, id)
            }
        }
    }

    /**
     * apply writes in the background, so a read that follows immediately still sees the new value
     * in memory.
     */
    fun setPendingWidgetAction(context: Context, widgetAction: WidgetAction) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(WIDGET_ACTION_ID, Gson().toJson(widgetAction))
                .apply()
    }

    // Returns the stored pending action and clears it.
    private fun getPendingWidgetAction(context: Context?): String? {
        context ?: return null
        val preferences = context
                .getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE) ?: return null
        val actionId = preferences.getString(WIDGET_ACTION_ID, null)
        // Putting null removes the key, so each stored action is returned at most once and later
        // calls get null.
        preferences.edit().putString(WIDGET_ACTION_ID, null).apply()
        return actionId
    }

    /**
     * The Dart side receives dayOffset and widgetId, and must reply with a JSON string holding
     * "lessons" and "account".
     */
    private fun getLessonPlan(context: Context, id: Int, dayOffset: Int) {
        val arguments = HashMap<String, Any>()
        arguments[DAY_OFFSET_KEY] = dayOffset
        arguments[WIDGET_ID_KEY] = id
        BackgroundPlugin.invoke(
                context, id(), TYPE_LESSON_PLAN, arguments,
                object : MethodChannel.Result {
                    override fun success(result: Any?) {
                        Log.d(TAG, "getLessonPlan success.\n $result")
                        // A reply that is not a String is dropped and nothing is broadcast;
                        // malformed JSON or a missing key throws from JSONObject or get.
                        if (result is String) {
                            val data = JSONObject(result)
                            // The TypeToken keeps the element type that erasure would otherwise
                            // lose, so Gson builds Lesson objects instead of maps.
                            val listType = object : TypeToken<ArrayList<Lesson>>() {}.type
                            val lessonsJson = data.get(LESSONS_KEY)
                            val accountJson = data.get(ACCOUNT_KEY)
                            // The JSONArray is turned back into text because Gson parses strings,
                            // not org.json objects.
                            val lessons: ArrayList<Lesson> = Gson().fromJson(lessonsJson.toString(), listType)
                            val account = Gson().fromJson(accountJson.toString(), WidgetAccount::class.java)
                            // The intent names the provider class directly and uses a custom
                            // action that is not the system's APPWIDGET_UPDATE.
                            val intent = Intent(context, LessonPlanWidgetProvider::class.java).apply {
                                action = "android.appwidget.action.APPWIDGET_NATIVE_UPDATE"
                                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                                // An ArrayList goes in through the Serializable overload of
                                // putExtra.
                                putExtra(LESSONS_KEY, lessons)
                                // The cast throws ClassCastException if the parsed account is not
                                // Serializable.
                                putExtra(ACCOUNT_KEY, account as Serializable)
                                // The requested offset travels with the data, so the provider gets
                                // the same day offset that Dart was asked for.
                                putExtra(DAY_OFFSET_KEY, dayOffset)
                            }
                            context.sendBroadcast(intent)
                        }
                    }

                    // On an error nothing is broadcast, so the widget gets no new data from this
                    // refresh.
                    override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {
                        Log.d(TAG, "getLessonPlan() error. $errorCode")
                    }

                    override fun notImplemented() {
                        Log.e(TAG, "getLessonPlan() NOT IMPLEMENTED!")
                    }
                })
    }

    /**
     * This follows the same steps as getLessonPlan with no day offset, expecting "messages" and
     * "account" in the reply.
     */
    private fun getMessages(context: Context, id: Int) {
        val arguments = hashMapOf<String, Any>()
        arguments[WIDGET_ID_KEY] = id
        BackgroundPlugin.invoke(
                context, id(), TYPE_MESSAGES, arguments,
                object : MethodChannel.Result {
                    override fun success(result: Any?) {
                        Log.d(TAG, "getMessages success.\n $result")
                        if (result is String) {
                            val data = JSONObject(result)
                            val listType = object : TypeToken<ArrayList<Message>>() {}.type
                            val messagesJson = data.get(MESSAGES_KEY)
                            val accountJson = data.get(ACCOUNT_KEY)
                            val messages: ArrayList<Message> = Gson().fromJson(messagesJson.toString(), listType)
                            val account = Gson().fromJson(accountJson.toString(), WidgetAccount::class.java)
                            val intent = Intent(context, MessagesWidgetProvider::class.java).apply {
                                action = "android.appwidget.action.APPWIDGET_NATIVE_UPDATE"
                                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                                putExtra(MESSAGES_KEY, messages)
                                putExtra(ACCOUNT_KEY, account as Serializable)
                            }
                            // The broadcast goes only to MessagesWidgetProvider, carrying the
                            // widget id so that a single instance is updated.
                            context.sendBroadcast(intent)
                        }
                    }

                    override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {
                        Log.d(TAG, "getMessages error. $errorCode")
                    }

                    override fun notImplemented() {
                        Log.e(TAG, "getMessages NOT IMPLEMENTED!")
                    }
                })
    }

    /**
     * This follows the same steps again, with PushEntry items read from the "notifications" field.
     */
    private fun getNotifications(context: Context, id: Int) {
        val arguments = hashMapOf<String, Any>()
        arguments[WIDGET_ID_KEY] = id
        BackgroundPlugin.invoke(
                context, id(), TYPE_NOTIFICATIONS, arguments,
                object : MethodChannel.Result {
                    override fun success(result: Any?) {
                        Log.d(TAG, "getNotifications success.\n $result")
                        if (result is String) {
                            val data = JSONObject(result)
                            val listType = object : TypeToken<ArrayList<PushEntry>>() {}.type
                            val notificationsJson = data.get(NOTIFICATIONS_KEY)
                            val accountJson = data.get(ACCOUNT_KEY)
                            // The field must hold a JSON array; a different shape makes Gson throw
                            // and no broadcast is sent.
                            val notifications: ArrayList<PushEntry> = Gson().fromJson(notificationsJson.toString(), listType)
                            val account = Gson().fromJson(accountJson.toString(), WidgetAccount::class.java)
                            val intent = Intent(context, NotificationsWidgetProvider::class.java).apply {
                                action = "android.appwidget.action.APPWIDGET_NATIVE_UPDATE"
                                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                                putExtra(NOTIFICATIONS_KEY, notifications)
                                putExtra(ACCOUNT_KEY, account as Serializable)
                            }
                            context.sendBroadcast(intent)
                        }
                    }

                    override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {
                        Log.d(TAG, "getNotifications error. $errorCode")
                    }

                    override fun notImplemented() {
                        Log.e(TAG, "getNotifications NOT IMPLEMENTED!")
                    }
                })
    }
}
