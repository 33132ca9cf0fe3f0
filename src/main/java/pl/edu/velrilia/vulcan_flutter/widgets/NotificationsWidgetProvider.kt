/*
 * Renders a widget that lists push notifications for one account. onReceive gathers target widget
 * ids from the single and array extras, makes a copy of the intent for each id, and dispatches on
 * the action: update and options-changed go to handleUpdate, deletion goes to handleDeleted, and a
 * custom native update goes to updateFromIntent. Both update paths finish in updateWidgetContent.
 * It passes the list as JSON to NotificationsRemoteViewsService and pushes RemoteViews through
 * AppWidgetManager. The helpers read the context field, which onReceive stores before it
 * dispatches anything.
 */
package pl.edu.velrilia.vulcan_flutter.widgets

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.RemoteViews
import com.google.gson.Gson
import java.util.Random
import pl.edu.velrilia.model.WidgetAccount
import pl.edu.velrilia.widgets.NotificationsRemoteViewsService
import pl.edu.velrilia.hebe.R
import pl.edu.velrilia.vulcan_flutter.background.WidgetSubplugin
import pl.edu.velrilia.vulcan_flutter.widgets.data.PushEntry

class NotificationsWidgetProvider : AppWidgetProvider() {

    /**
     * Set on every onReceive call. Helpers either return early or throw NullPointerException when
     * it is null.
     */
    private var context: Context? = null

    private fun updateWidgetContent(widgetId: Int, list: List<PushEntry>, account: WidgetAccount) {
        val ctx = context ?: return
        val views = this.createRemoteViews()
        // The color is stored without a leading hash, so "FF0000" becomes "#FF0000". parseColor
        // throws IllegalArgumentException on a malformed value.
        val color = Color.parseColor("#" + account.color)
        val remoteViewsIntent = Intent(ctx, NotificationsRemoteViewsService::class.java).apply {
            this.putExtra("appWidgetId", widgetId)
            this.putExtra("notifications", Gson().toJson(list))
            this.putExtra("user", account.id)
            // A random data URI makes each intent unequal under Intent.filterEquals, so the
            // launcher binds a fresh adapter instead of one cached for an earlier list.
            data = Uri.fromParts("content", Random().nextInt().toString(), null)
        }
        views.setRemoteAdapter(R.id.widgetNotificationList, remoteViewsIntent)
        val launchIntent = ctx.packageManager.getLaunchIntentForPackage(ctx.packageName)
            ?: throw NullPointerException()
        val openIntent = launchIntent.setPackage(null).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
        views.setPendingIntentTemplate(
            R.id.widgetNotificationList,
            PendingIntent.getActivity(ctx, widgetId, openIntent, PendingIntent.FLAG_CANCEL_CURRENT)
        )
        views.setInt(R.id.widgetNotificationsToolbar, "setBackgroundColor", color)
        // An empty list hides the list view and shows the error text in its place.
        views.setViewVisibility(R.id.widgetNotificationList, if (list.isEmpty()) View.GONE else View.VISIBLE)
        views.setViewVisibility(R.id.widgetNotificationErrorText, if (list.isEmpty()) View.VISIBLE else View.GONE)
        views.setTextViewText(R.id.widgetNotificationsUserText, account.name)
        val appWidgetManager = getAppWidgetManager()
        appWidgetManager?.updateAppWidget(widgetId, views)
    }

    private fun updateFromIntent(intent: Intent) {
        val widgetId = intent.getIntExtra("appWidgetId", 0)
        // 0 is the fallback when the extra is absent, and it is treated as no widget.
        if (widgetId == 0) return
        context ?: return
        // These casts are non-nullable, so a missing extra throws here, whereas handleUpdate
        // tolerates one.
        val list = intent.getSerializableExtra("notifications") as List<PushEntry>
        val account = intent.getSerializableExtra("account") as WidgetAccount
        updateWidgetContent(widgetId, list, account)
    }

    private fun createRemoteViews(): RemoteViews {
        return RemoteViews(context?.packageName, R.layout.widget_notifications)
    }

    private fun handleUpdate(intent: Intent) {
        val widgetId = intent.getIntExtra("appWidgetId", 0)
        val list = intent.getSerializableExtra("notifications") as? List<PushEntry>
        val account = intent.getSerializableExtra("account") as? WidgetAccount
        if (widgetId == 0) return
        // Without both extras, the widget is reset to the bare layout and WidgetSubplugin is asked
        // to refresh it with the "notifications" type.
        if (account != null && list != null) {
            updateWidgetContent(widgetId, list, account)
        } else {
            val views = this.createRemoteViews()
            val appWidgetManager = getAppWidgetManager()
            appWidgetManager?.updateAppWidget(widgetId, views)
            val ctx = context ?: throw NullPointerException()
            WidgetSubplugin.refreshWidget(ctx, widgetId, "notifications")
        }
    }

    private fun getAppWidgetManager(): AppWidgetManager? = AppWidgetManager.getInstance(context)

    private fun handleDeleted(intent: Intent) {
        val widgetId = intent.getIntExtra("appWidgetId", 0)
        val ctx = context ?: throw NullPointerException()
        // WidgetSubplugin is told the widget is gone. With no id extra, widgetId arrives as 0.
        WidgetSubplugin.widgetDeleted(ctx, widgetId)
    }

    override fun onReceive(context: Context?, intent: Intent) {
        super.onReceive(context, intent)
        this.context = context
        // The set removes duplicates: appWidgetId 5 together with appWidgetIds [5, 7] handles
        // widget 5 once and widget 7 once.
        val widgetSet = mutableSetOf<Int>()
        val appWidgetId = intent.getIntExtra("appWidgetId", -1)
        val appWidgetIds = intent.getIntArrayExtra("appWidgetIds") ?: intArrayOf()
        if (appWidgetId != -1) {
            widgetSet.add(appWidgetId)
        }
        for (id in appWidgetIds) {
            widgetSet.add(id)
        }
        for (i in widgetSet) {
            // Copying keeps each id's extra from leaking into the intent shared across loop
            // iterations.
            val intentCopy = Intent(intent)
            intentCopy.putExtra("appWidgetId", i)
            // An intent with no action skips every id, and unlisted actions fall through without
            // effect.
            when (intentCopy.action ?: continue) {
                AppWidgetManager.ACTION_APPWIDGET_UPDATE -> handleUpdate(intentCopy)
                AppWidgetManager.ACTION_APPWIDGET_DELETED -> handleDeleted(intentCopy)
                AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED -> handleUpdate(intentCopy)
                "android.appwidget.action.APPWIDGET_NATIVE_UPDATE" -> updateFromIntent(intentCopy)
            }
        }
    }
}
