/*
 * Builds the rows of the messages widget list from a JSON array of messages and a user id, both
 * passed in the creating intent. The list is parsed once in init, and malformed or null JSON
 * becomes an empty list. onDataSetChanged does nothing, so the rows only change when a new factory
 * is created. Each row shows initials, sender name, subject, date and time, and carries a fill-in
 * intent to preview that message.
 */
package pl.edu.velrilia.widgets

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.text.SpannableString
import android.text.style.StyleSpan
import android.util.Log
import android.widget.AdapterView
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import pl.edu.velrilia.R
import pl.edu.velrilia.model.Message
import pl.edu.velrilia.model.WidgetAction

class MessagesRemoteViewsFactory(
        val context: Context,
        val intent: Intent
) : RemoteViewsService.RemoteViewsFactory {
    private var items: List<Message> = listOf()
    private var user: String = ""

    init {
        val list = intent.getStringExtra("messages")
        // The "user" extra must be present; a missing value fails the cast.
        this.user = intent.getStringExtra("user") as String

        if (list != null)
            loadItems(list)
     }

    private fun loadItems(list: String) {
        val token = object : TypeToken<ArrayList<Message?>?>() {}.type

        // The !! turns a null parse result into an exception, so both null and malformed input end
        // in the catch and yield an empty list.
        items = try { Gson().fromJson<List<Message>>(list, token)!! } catch (e: Exception) { listOf() }
        Log.d("WIDGET_MODULE_LIST", "items loaded: ${items.size}")
    }

    override fun onCreate() {
    }

    override fun onDestroy() {
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getLoadingView(): Nothing? {
        return null
    }

    override fun getViewAt(position: Int): RemoteViews? {
        Log.d("WIDGET_MODULE_LIST", "getViewAt called: $position items: ${items.size}")
        if (position == AdapterView.INVALID_POSITION)
            return null

        val item = items[position]

        // For messages the user sent, the row shows the first receiver's initials, which requires
        // at least one receiver; other messages show the sender's initials.
        val sendName = if (item.self) item.receivers.first().initials else item.sender?.initials

        val view = RemoteViews(context.packageName, R.layout.item_message_widget)
        view.setTextViewText(R.id.messagePersonLetterText, sendName)

        val title = SpannableString(item.sender?.name ?: "")
        // The bold or normal style spans the whole sender name; with no sender, the span covers
        // nothing.
        title.setSpan(StyleSpan(if (item.isUnread()) Typeface.BOLD else Typeface.NORMAL), 0, item.sender?.name?.length ?: 0, 0)

        view.setTextViewText(R.id.messageItemTitle, title)
        view.setTextViewText(R.id.messageItemContent, item.subject)
        view.setTextViewText(R.id.messageItemDate, item.dateSent?.dateDisplay)
        // A missing timestamp falls back to 0, the epoch, which is shown as HH:mm in the device's
        // time zone.
        val date = Date(item.dateSent?.timestamp ?: 0)
        val format = SimpleDateFormat("HH:mm", Locale.getDefault())
        view.setTextViewText(R.id.messageItemTime, format.format(date))

        val rowEvent = Intent()
        rowEvent.putExtra("action", WidgetAction(
                intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0),
                user,
                "preview_message",
                Gson().toJson(item)
        ))
        view.setOnClickFillInIntent(R.id.messageLayout, rowEvent)

        return view
    }

    override fun getViewTypeCount(): Int {
        return 1
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    override fun onDataSetChanged() {
    }
}
