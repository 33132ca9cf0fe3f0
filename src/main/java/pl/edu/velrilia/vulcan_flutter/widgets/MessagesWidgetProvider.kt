/*
 * Draws a home-screen messages widget for one account. onReceive copies each broadcast once per
 * target widget id and dispatches by action. Update and options-changed broadcasts draw at once
 * when message and account extras are present, otherwise they paint a bare layout and ask
 * WidgetSubplugin to refresh. Native-update broadcasts must carry both extras. updateMessages
 * wires the list adapter, a new-message button that opens the app with a WidgetAction, and a
 * row-click template. The context field is set in onReceive before any handler uses it.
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
import pl.edu.velrilia.hebe.R
import pl.edu.velrilia.vulcan_flutter.background.WidgetSubplugin
import pl.edu.velrilia.model.Message
import pl.edu.velrilia.model.WidgetAccount
import pl.edu.velrilia.model.WidgetAction
import pl.edu.velrilia.widgets.MessagesRemoteViewsService
import java.util.Random

class MessagesWidgetProvider : AppWidgetProvider() {
    private var context: Context? = null

    private val appWidgetManager: AppWidgetManager?
        get() = AppWidgetManager.getInstance(context)

    /**
     * Builds and pushes the full view. It returns quietly when no context was stored.
     */
    private fun updateMessages(
            widgetId: Int, messages: List<Message>, account: WidgetAccount
    ) {
        val context = context ?: return
        val updateViews = createRemoteViews()
        // account.color is a hex string without '#'; a malformed value makes parseColor throw.
        val color = Color.parseColor("#${account.color}")
        //Set the adapter
        val serviceIntent = Intent(this.context, MessagesRemoteViewsService::class.java)
        serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
        serviceIntent.putExtra(
                "messages", Gson().toJson(messages)
        )
        serviceIntent.putExtra("user", account.id)
        // One Random supplies both the adapter's data URI and the button's request code.
        val rnd = Random()
        // A fresh data URI keeps this adapter intent unequal to earlier ones, so a cached adapter
        // is not reused.
        serviceIntent.data = Uri.fromParts("content", rnd.nextInt().toString(), null)
        updateViews.setRemoteAdapter(R.id.widgetMessageList, serviceIntent)

        val newIntent = this.context?.packageManager?.getLaunchIntentForPackage(
                this.context?.packageName!!
        )!!.setPackage(null).setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
        )
        newIntent.putExtra(
                "action", WidgetAction(widgetId, account.id, "new_message")
        )
        // The request code is random, not the widget id. Both activity intents share the same
        // launch action and data, and extras are ignored when matching. Reusing widgetId would
        // make the list template's FLAG_CANCEL_CURRENT cancel this button.
        val newPendingIntent = PendingIntent.getActivity(
                this.context, rnd.nextInt(), newIntent, PendingIntent.FLAG_CANCEL_CURRENT
        )
        updateViews.setOnClickPendingIntent(
                R.id.widgetMessageNewButton, newPendingIntent
        )

        //Set the intent click handler for future list elements
        val openIntent = this.context?.packageManager?.getLaunchIntentForPackage(
                this.context?.packageName!!
        )!!.setPackage(null).setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
        )
        // The row-click template uses the widget id as request code. Rows fill in their own
        // details.
        val openPendingIntent = PendingIntent.getActivity(
                this.context, widgetId, openIntent, PendingIntent.FLAG_CANCEL_CURRENT
        )

        updateViews.setPendingIntentTemplate(R.id.widgetMessageList, openPendingIntent)
        //Set toolbar color
        updateViews.setInt(R.id.widgetMessagesToolbar, "setBackgroundColor", color)
        // The two visibilities mirror each other: an empty list shows the error text instead of
        // the list.
        updateViews.setViewVisibility(
                R.id.widgetMessageList, if (messages.isEmpty()) View.GONE else View.VISIBLE
        )
        updateViews.setViewVisibility(
                R.id.widgetMessageErrorText, if (messages.isEmpty()) View.VISIBLE else View.GONE
        )
        //Set the user text
        updateViews.setTextViewText(R.id.widgetMessagesUserText, account.name)
        appWidgetManager?.updateAppWidget(widgetId, updateViews)
    }

    /**
     * Strict casts: a native update without both the message list and the account throws.
     */
    private fun handleNativeUpdate(intent: Intent) {
        val widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0)
        if (widgetId == 0) return
        if (context == null) return
        @Suppress("Unchecked_cast") val data = intent.getSerializableExtra("messages") as List<Message>
        val account = intent.getSerializableExtra("account") as WidgetAccount
        updateMessages(widgetId, data, account)
    }

    private fun createRemoteViews(): RemoteViews {
        return RemoteViews(this.context?.packageName, R.layout.widget_messages)
    }

    /**
     * The safe casts turn missing or mistyped extras into null. That selects the fallback of a
     * blank layout plus a refresh request, instead of failing.
     */
    private fun handleUpdate(intent: Intent) {
        val widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0)
        val messages = intent.getSerializableExtra("messages") as? List<Message>
        val account = intent.getSerializableExtra("account") as? WidgetAccount
        if (widgetId == 0) return
        if (account == null || messages == null) {
            val views = createRemoteViews()
            appWidgetManager?.updateAppWidget(widgetId, views)
            val context = context!!
            WidgetSubplugin.refreshWidget(context, widgetId, "messages")
        } else {
            updateMessages(widgetId, messages, account)
        }
    }

    /**
     * A missing id extra reaches WidgetSubplugin as 0.
     */
    private fun handleDeleted(intent: Intent) {
        val widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0)
        val context = context!!
        WidgetSubplugin.widgetDeleted(context, widgetId)
    }

    /**
     * Same fan-out as the lesson plan widget: the context is stored first, then each id is handled
     * once with its own intent copy.
     */
    override fun onReceive(context: Context?, intent: Intent) {
        super.onReceive(context, intent)
        this.context = context
        val widgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)
                ?: IntArray(0)

        val singleId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1)

        // Each targeted widget id is handled once
        val list = LinkedHashSet<Int>()
        if (singleId != -1) list.add(singleId)
        for (id in widgetIds) list.add(id)

        for (i in list) {
            val modifiedIntent = Intent(intent)
            modifiedIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, i)

            // An intent without an action is skipped. Other actions, including clicks, are ignored
            // here.
            when (modifiedIntent.action ?: continue) {
                AppWidgetManager.ACTION_APPWIDGET_DELETED -> handleDeleted(modifiedIntent)
                AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED -> handleUpdate(modifiedIntent)
                AppWidgetManager.ACTION_APPWIDGET_UPDATE -> handleUpdate(modifiedIntent)
                "android.appwidget.action.APPWIDGET_NATIVE_UPDATE" -> handleNativeUpdate(modifiedIntent)
            }
        }
    }
}
