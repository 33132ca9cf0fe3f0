/*
 * Draws the notifications home-screen widget in response to broadcasts, using the same flow as the
 * messages widget but without the extra button. onReceive stores the Context for the helpers,
 * collects the target ids, and passes each id its own copy of the intent, with a handler picked by
 * action. An update or options-changed broadcast draws the widget at once when both a notification
 * list and an account are attached; otherwise it shows the bare layout and requests a refresh.
 * Drawing passes the list as JSON to NotificationsRemoteViewsService, and the click template set
 * here completes its rows.
 */
package pl.edu.velrilia.widgets

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.RemoteViews

import java.util.Random

import pl.edu.velrilia.R
import pl.edu.velrilia.background.WidgetSubplugin
import pl.edu.velrilia.component.WidgetsComponent
import pl.edu.velrilia.model.AugeasNotification
import pl.edu.velrilia.model.WidgetAccount

import com.google.gson.Gson

class NotificationsWidgetProvider : AppWidgetProvider() {

    /**
     * Set first in each onReceive, and every helper reads it.
     */
    private var context: Context? = null

    private fun appWidgetManager(): AppWidgetManager? {
        return AppWidgetManager.getInstance(context)
    }

    private fun handleAppWidgetExternalUpdate(intent: Intent) {
        val widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0)
        if (widgetId == 0 || context == null) return
        // The list falls back to empty, but the account is cast without a check, so this broadcast
        // must carry one.
        val notifications = intent.getSerializableExtra("notifications") as? List<AugeasNotification> ?: listOf()
        val account = intent.getSerializableExtra("account") as WidgetAccount
        updateWidgetState(widgetId, notifications, account)
    }

    private fun handleAppWidgetUpdate(intent: Intent) {
        val widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0)
        val notifications = intent.getSerializableExtra("notifications") as? List<AugeasNotification>
        val account = intent.getSerializableExtra("account") as? WidgetAccount
        // Id 0 counts as no widget, and the extras already read are then unused.
        if (widgetId == 0) return

        if (account != null && notifications != null) {
            updateWidgetState(widgetId, notifications, account)
            return
        }

        val rv = remoteView()
        appWidgetManager()?.updateAppWidget(widgetId, rv)

        // The bare layout goes out before the refresh is requested under the "notifications" kind.
        WidgetsComponent().refreshWidget(context!!, widgetId, "notifications")
    }

    private fun handleWidgetDeleted(intent: Intent) {
        val widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0)
        WidgetSubplugin.widgetDeleted(context!!, widgetId)
    }

    private fun remoteView(): RemoteViews {
        return RemoteViews(context?.packageName, R.layout.widget_notifications)
    }

    private fun updateWidgetState(widgetId: Int, notifications: List<AugeasNotification> = listOf(), account: WidgetAccount) {
        if (context != null) {
            val rv = remoteView()
            // The color arrives as hex without the hash; a value Color.parseColor rejects throws.
            val accountColor = Color.parseColor("#${account.color}")
            val serviceIntent = Intent(context, NotificationsRemoteViewsService::class.java)
            serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
            // NotificationsRemoteViewsFactory parses this JSON, reads the widget id and casts
            // "user" to String, so the "user" extra must be present.
            serviceIntent.putExtra("notifications", Gson().toJson(notifications))
            serviceIntent.putExtra("user", account.id)
            // Unique data so the intent is not matched with an earlier one
            serviceIntent.data = Uri.fromParts("content", Random().nextInt().toString(), null)
            rv.setRemoteAdapter(R.id.widgetNotificationList, serviceIntent)

            val clickIntent = context?.packageManager?.getLaunchIntentForPackage(context?.packageName!!)!!
                    .setPackage(null)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
            // Mutable so each row's fill-in intent, carrying a preview_notification WidgetAction,
            // can be merged in; the request code widgetId keeps one template per widget.
            val pendingClickIntent = PendingIntent.getActivity(context, widgetId, clickIntent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_MUTABLE)
            rv.setPendingIntentTemplate(R.id.widgetNotificationList, pendingClickIntent)

            rv.setInt(R.id.widgetNotificationsToolbar, "setBackgroundColor", accountColor)
            // With no notifications the list is hidden and the error text is shown.
            rv.setViewVisibility(R.id.widgetNotificationList, if (notifications.isEmpty()) View.GONE else View.VISIBLE)
            rv.setViewVisibility(R.id.widgetNotificationErrorText, if (notifications.isEmpty()) View.VISIBLE else View.GONE)
            rv.setTextViewText(R.id.widgetNotificationsUserText, account.name)

            appWidgetManager()?.updateAppWidget(widgetId, rv)
        }
    }

    override fun onReceive(context: Context?, intent: Intent) {
        super.onReceive(context, intent)
        this.context = context
        val widgets = mutableSetOf<Int>()
        // -1 means no single id. Merging both extras into a set means an id found in both is
        // handled once, and an intent with neither does nothing.
        val targetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1)
        val targetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS) ?: intArrayOf()
        if (targetId != -1) {
            widgets.add(targetId)
        }
        for (widget in targetIds) {
            widgets.add(widget)
        }
        for (widget in widgets) {
            // A copy per id, so the received intent is left unchanged.
            val intent = Intent(intent)
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget)
            when (intent.action) {
                AppWidgetManager.ACTION_APPWIDGET_UPDATE -> {
                    handleAppWidgetUpdate(intent)
                }
                AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED -> {
                    handleAppWidgetUpdate(intent)
                }
                "android.appwidget.action.APPWIDGET_NATIVE_UPDATE" -> {
                    handleAppWidgetExternalUpdate(intent)
                }
                AppWidgetManager.ACTION_APPWIDGET_DELETED -> {
                    handleWidgetDeleted(intent)
                }
            }
        }
    }

}
