/*
 * Refreshes one home-screen widget by asking the Dart side for its data and forwarding the answer
 * to the matching widget provider. refreshWidget picks a path by type string. Each path sends a
 * request through BackgroundPlugin.invoke on the "widgets" channel, using the type as the method
 * name and the widget id (plus the stored day offset for lesson plans) as arguments. The reply
 * arrives asynchronously in a MethodChannel.Result. On success, a JSON string is decoded with
 * JSONObject and Gson and sent as an explicit broadcast to the provider class; errors and missing
 * handlers are only logged and leave the widget as it was.
 */
package pl.edu.velrilia.component

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.flutter.plugin.common.MethodChannel
import org.json.JSONObject
import pl.edu.velrilia.background.BackgroundPlugin
import pl.edu.velrilia.background.WidgetSubplugin
import pl.edu.velrilia.background.WidgetSubplugin.ACCOUNT_KEY
import pl.edu.velrilia.background.WidgetSubplugin.DAY_OFFSET_KEY
import pl.edu.velrilia.background.WidgetSubplugin.LESSONS_KEY
import pl.edu.velrilia.background.WidgetSubplugin.TAG
import pl.edu.velrilia.background.WidgetSubplugin.WIDGET_ID_KEY
import pl.edu.velrilia.model.AugeasNotification
import pl.edu.velrilia.model.Lesson
import pl.edu.velrilia.model.Message
import pl.edu.velrilia.model.WidgetAccount
import pl.edu.velrilia.widgets.LessonPlanWidgetProvider
import pl.edu.velrilia.widgets.MessagesWidgetProvider
import pl.edu.velrilia.widgets.NotificationsWidgetProvider

class WidgetsComponent {
    fun refreshWidget(context: Context, widgetId: Int, type: String) {
        // A type matching none of the three constants does nothing and reports no error.
        when (type) {
            WidgetSubplugin.TYPE_MESSAGES -> {
                getMessages(context, widgetId)
            }
            WidgetSubplugin.TYPE_LESSON_PLAN -> {
                getLessonPlan(context, widgetId)
            }
            WidgetSubplugin.TYPE_NOTIFICATIONS -> {
                getNotifications(context, widgetId)
            }
        }
    }

    private fun getLessonPlan(context: Context, widgetId: Int) {
        val args: HashMap<String, Any> = hashMapOf()
        // The offset is read from preferences when the request is made, so it reflects the latest
        // setDayOffsetForWidget. A widget that never had one sends 0.
        args[DAY_OFFSET_KEY] = WidgetSubplugin.getDayOffsetForWidget(context, widgetId)
        args[WIDGET_ID_KEY] = widgetId

        BackgroundPlugin.invoke(context, WidgetSubplugin.id(), WidgetSubplugin.TYPE_LESSON_PLAN, args, object : MethodChannel.Result {
            override fun notImplemented() {
                Log.e(TAG, "getLessonPlan() NOT IMPLEMENTED!")
            }

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                Log.d(TAG, "getLessonPlan() error. $errorCode")
            }

            override fun success(result: Any?) {
                Log.d(TAG, "getLessonPlan success.\n $result")
                // Non-string replies, null included, are ignored and the widget is not redrawn.
                if(result !is String) return

                val obj = JSONObject(result)

                // The anonymous TypeToken subclass keeps the generic element type at runtime;
                // without it, Gson would not know to build Lesson objects for the list entries.
                val lessonListType = object : TypeToken<ArrayList<Lesson>>() {}.type

                // JSONObject.get throws JSONException when a key is absent, so the reply must
                // carry lessons, account and dayOffset. The nested values are turned back into
                // JSON text with toString before Gson reads them.
                val lessonsJson = obj[LESSONS_KEY]
                val accountJson = obj[ACCOUNT_KEY]
                // The cast holds only when the number was parsed as an integer: 1 works, while 1.0
                // arrives as a Double and throws ClassCastException.
                val dayOffset = obj[DAY_OFFSET_KEY] as Int

                val lessons: ArrayList<Lesson> = Gson().fromJson(lessonsJson.toString(), lessonListType)
                val account = Gson().fromJson(accountJson.toString(), WidgetAccount::class.java)

                // The provider handles this app-specific action to redraw with the supplied data.
                val widgetUpdateIntent = Intent(context, LessonPlanWidgetProvider::class.java)
                widgetUpdateIntent.action = "android.appwidget.action.APPWIDGET_NATIVE_UPDATE"
                // Naming the provider class makes the broadcast reach only
                // LessonPlanWidgetProvider, and the id extra tells it which widget instance to
                // redraw.
                widgetUpdateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
                widgetUpdateIntent.putExtra("lessons", lessons)
                widgetUpdateIntent.putExtra("account", account)
                widgetUpdateIntent.putExtra("dayOffset", dayOffset)

                context.sendBroadcast(widgetUpdateIntent)
            }
        })
    }

    private fun getMessages(context: Context, widgetId: Int) {
        val args: HashMap<String, Any> = hashMapOf()
        args[WIDGET_ID_KEY] = widgetId

        BackgroundPlugin.invoke(context, WidgetSubplugin.id(), WidgetSubplugin.TYPE_MESSAGES, args, object : MethodChannel.Result {
            override fun notImplemented() {
                Log.e(TAG, "getMessages NOT IMPLEMENTED!")
            }

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                Log.d(TAG, "getMessages error. $errorCode")
            }

            override fun success(result: Any?) {
                Log.d(TAG, "getMessages success.\n $result")
                // Same reply contract as the lesson plan minus the day offset: the JSON must hold
                // "messages" and "account" or get throws.
                if(result !is String) return

                val obj = JSONObject(result)

                val messageListType = object : TypeToken<ArrayList<Message>>() {}.type

                val messagesJson = obj["messages"]
                val accountJson = obj["account"]

                val messages: ArrayList<Message> = Gson().fromJson(messagesJson.toString(), messageListType)
                val account = Gson().fromJson(accountJson.toString(), WidgetAccount::class.java)

                val widgetUpdateIntent = Intent(context, MessagesWidgetProvider::class.java)
                widgetUpdateIntent.action = "android.appwidget.action.APPWIDGET_NATIVE_UPDATE"
                widgetUpdateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
                widgetUpdateIntent.putExtra("messages", messages)
                widgetUpdateIntent.putExtra("account", account)

                context.sendBroadcast(widgetUpdateIntent)
            }
        })
    }

    private fun getNotifications(context: Context, widgetId: Int) {
        val args: HashMap<String, Any> = hashMapOf()
        args[WIDGET_ID_KEY] = widgetId

        BackgroundPlugin.invoke(context, WidgetSubplugin.id(), WidgetSubplugin.TYPE_NOTIFICATIONS, args, object : MethodChannel.Result {
            override fun notImplemented() {
                Log.e(TAG, "getNotifications NOT IMPLEMENTED!")
            }

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                Log.d(TAG, "getNotifications error. $errorCode")
            }

            override fun success(result: Any?) {
                Log.d(TAG, "getNotifications success.\n $result")
                if(result !is String) return

                val obj = JSONObject(result)

                val notificationListType = object : TypeToken<ArrayList<AugeasNotification>>() {}.type

                val notificationsJson = obj["notifications"]
                val accountJson = obj["account"]

                Log.d(TAG, "getNotifications pre deser")
                // A malformed list makes fromJson throw, so the log lines on either side show
                // whether decoding finished.
                val notifications: ArrayList<AugeasNotification> = Gson().fromJson(notificationsJson.toString(), notificationListType)

                Log.d(TAG, "getNotifications post deser")
                val account = Gson().fromJson(accountJson.toString(), WidgetAccount::class.java)

                val widgetUpdateIntent = Intent(context, NotificationsWidgetProvider::class.java)
                widgetUpdateIntent.action = "android.appwidget.action.APPWIDGET_NATIVE_UPDATE"
                widgetUpdateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
                widgetUpdateIntent.putExtra("notifications", notifications)
                widgetUpdateIntent.putExtra("account", account)

                // Sent only after both values are decoded, so a failure anywhere above leaves the
                // notifications widget unchanged.
                context.sendBroadcast(widgetUpdateIntent)
            }
        })
    }
}
