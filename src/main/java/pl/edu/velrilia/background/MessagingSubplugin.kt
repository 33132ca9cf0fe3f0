/*
 * Connects Firebase Cloud Messaging to the plugin layer in both directions. Incoming messages and
 * refreshed tokens are turned into maps and passed on through BackgroundPlugin.invoke. Method
 * calls from Dart fetch the token, change topic subscriptions, post local notifications or collect
 * a pending message. Every notification uses one channel, created when needed, and a companion
 * counter gives each notification its own id and PendingIntent request code. Tapping a
 * notification relaunches the app's launch activity with the whole message, serialised as JSON, in
 * the "message" extra.
 */
package pl.edu.velrilia.background

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.android.gms.tasks.OnCompleteListener
import com.google.gson.Gson
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import pl.edu.velrilia.hebe.R

class MessagingSubplugin : FirebaseMessagingService(), Subplugin {
    override fun id() = "messaging"

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        val map = parseRemoteMessage(message)
        BackgroundPlugin.invoke(application, id(), "new_message", map.toMutableMap())
    }

    /**
     * Builds {"data": message data plus the sender under "from", "notification": {"title",
     * "body"}}; title and body are null when the message has no notification payload.
     */
    private fun parseRemoteMessage(message: RemoteMessage): Map<String, Any> {
        val map = HashMap<String, Any>()

        val data = message.data
        // Writes the sender into the message's own data map, so a data key named "from" is
        // replaced by the sender.
        data["from"] = message.from
        map["data"] = data

        val notification = message.notification
        map["notification"] = hashMapOf(
            "title" to notification?.title,
            "body" to notification?.body
        )
        return map
    }

    /**
     * Each branch answers result once; the Firebase branches answer later from their completion
     * listeners, so the Dart caller waits until the task finishes.
     */
    override fun onMethodCall(method: String, call: MethodCall, result: MethodChannel.Result) {
        Log.e("[FirebaseMessaging]", "Received method call: $method")

        when (method) {
            "token" -> {
                FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener(OnCompleteListener<InstanceIdResult> {
                    if (!it.isSuccessful) {
                        result.error("token", it.exception?.message, null)
                    } else {
                        Log.e("[FirebaseMessaging]", "Token received")
                        result.success(it.result?.token)
                    }
                })
            }
            "subscribe_topic" -> {
                // The argument must be a plain String topic name; any other type throws
                // ClassCastException before a result is sent.
                val topic = call.arguments as String
                Log.e("[FirebaseMessaging]", "Subscribe to topic: $topic")
                FirebaseMessaging.getInstance().subscribeToTopic(topic).addOnCompleteListener(OnCompleteListener<Void> {
                    if (!it.isSuccessful) {
                        result.error("subscribe_topic", it.exception?.message, null)
                    } else {
                        result.success(null)
                    }
                })
            }
            "unsubscribe_topic" -> {
                val topic = call.arguments as String
                FirebaseMessaging.getInstance().unsubscribeFromTopic(topic).addOnCompleteListener(OnCompleteListener<Void> {
                    if (!it.isSuccessful) {
                        result.error("unsubscribe_topic", it.exception?.message, null)
                    } else {
                        result.success(null)
                    }
                })
            }
            "display_notification" -> {
                // Answered once the notification is handed on; a failure to show it is only logged.
                displayNotification(call.arguments as MutableMap<String, Any>)
                result.success(null)
            }
            "pending_notification" -> {
                // Hands over the stored message at most once: it is cleared right after, so a
                // second call returns null.
                result.success(pendingMessage)
                pendingMessage = null
            }
            else -> result.notImplemented()
        }
    }

    private fun createNotificationChannelIfNeeded(
            context: Context
    ) {
        // Notification channels exist only from API 26; creating a channel whose id already exists
        // leaves it in place, so this can run before every notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val notificationChannel = NotificationChannel(
                    NOTIFICATION_CHANNEL,
                    NOTIFICATION_CHANNEL,
                    NotificationManager.IMPORTANCE_DEFAULT
            )
            manager.createNotificationChannel(notificationChannel)
        }
    }

    private fun displayNotification(
            message: MutableMap<String, Any>
    ) {
        // Without a context the request is dropped silently.
        val context = BackgroundPlugin.context() ?: return

        createNotificationChannelIfNeeded(context)

        // Takes the current counter and then advances it, so ids run 0, 1, 2 and so on; the
        // counter advances even if showing the notification later fails.
        val notificationId = NOTIFICATION_ID
        NOTIFICATION_ID++

        try {
            val intent = context.packageManager
                    .getLaunchIntentForPackage(context.packageName)
                    ?.setPackage(null)
                    ?.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                    ?: throw NullPointerException()
            intent.putExtra("message", Gson().toJson(message))

            // The notification id doubles as the request code, so each notification gets a
            // distinct PendingIntent and FLAG_CANCEL_CURRENT replaces only one with the same id.
            val contentIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)

            // Expects the shape that parseRemoteMessage builds; any other map type makes this cast
            // throw, and the catch below only prints the error.
            val data = message["data"] as HashMap<String, String?>
            var title = data["title"]
            var body = data["message"]

            // Fall back to the notification payload when the data payload is incomplete
            if (title == null || body == null) {
                val notification = message["notification"] as HashMap<String, String?>
                title = title ?: notification["title"]
                body = body ?: notification["body"]
            }

            val builder = NotificationCompat.Builder(context, NOTIFICATION_CHANNEL)
            builder.setDefaults(Notification.DEFAULT_ALL)
            builder.setContentTitle(title)
            builder.setContentText(body)
            builder.setContentIntent(contentIntent)
            // BigTextStyle shows the whole body when the notification is expanded, not only its
            // first line.
            builder.setStyle(NotificationCompat.BigTextStyle().also {
                it.bigText(body)
            })
            builder.setSmallIcon(R.drawable.ic_notification)
            builder.setAutoCancel(true)

            val notification = builder.build()
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.notify(notificationId, notification)
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * Forwards each refreshed token as {"data": token} under the "token" method.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        BackgroundPlugin.invoke(application, id(), "token", mutableMapOf("data" to token))
    }

    companion object {
        var NOTIFICATION_ID = 0

        const val NOTIFICATION_CHANNEL = "Powiadomienia"

        var pendingMessage: String? = null
    }
}
