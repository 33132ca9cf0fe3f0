/*
 * Supplies the rows of the notifications widget list from a JSON array passed in the service
 * intent. The constructor parses the list once, getCount and getViewAt read it, and each row gets
 * a fill-in intent that the provider's click template completes.
 */
package pl.edu.velrilia.widgets

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.widget.AdapterView
import android.widget.RemoteViews
import android.widget.RemoteViewsService

import com.google.gson.reflect.TypeToken

import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Collections

import pl.edu.velrilia.R
import pl.edu.velrilia.model.AugeasNotification
import pl.edu.velrilia.model.WidgetAction

import com.google.gson.Gson

class NotificationsRemoteViewsFactory(val context: Context, val intent: Intent) : RemoteViewsService.RemoteViewsFactory {
    private var items: List<AugeasNotification> = Collections.emptyList()
    private val outputFormatter = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm")
    private var user = ""

    init {
        val data = intent.getStringExtra("notifications")
        // A missing "user" extra makes this cast throw, so the intent must always carry it.
        user = intent.getStringExtra("user") as String
        if (data != null) loadItems(data)
    }

    override fun onCreate() {
    }

    /**
     * Items are not reloaded here, so the list stays as it was parsed at construction.
     */
    override fun onDataSetChanged() {
    }

    override fun onDestroy() {
    }

    private fun loadItems(data: String) {
        val type = object : TypeToken<ArrayList<AugeasNotification>>() {}.type
        // Malformed JSON, or JSON null rejected by the !!, leaves an empty list instead of
        // failing.
        items = try {
            Gson().fromJson<List<AugeasNotification>>(data, type)!!
        } catch (ex: Exception) {
            emptyList()
        }
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getViewAt(position: Int): RemoteViews? {
        if (position == AdapterView.INVALID_POSITION)
            return null

        val notification = items[position]
        val rv = RemoteViews(context.packageName, R.layout.item_notification_widget)

        // arrivedAt must be ISO-8601 with an offset, or parsing throws. For example, 10:30 at
        // +00:00 shows as 12:30 on a device in a +02:00 zone.
        val createdAt = OffsetDateTime.parse(notification.arrivedAt).atZoneSameInstant(ZoneId.systemDefault()).truncatedTo(ChronoUnit.SECONDS)

        rv.setTextViewText(R.id.notificationInfo, outputFormatter.format(createdAt) + " " + notification.title)
        rv.setTextViewText(R.id.notificationDescription, notification.message)
        rv.setImageViewResource(R.id.notificationImage, notification.image)
        rv.setInt(R.id.notificationImageBackground, "setBackgroundColor", notification.color)

        val clickIntent = Intent()
        // The widget id comes from the service intent, or INVALID_APPWIDGET_ID if it is absent;
        // the whole notification travels as JSON for the preview action.
        clickIntent.putExtra("action", WidgetAction(intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID), user, "preview_notification", Gson().toJson(notification)))
        rv.setOnClickFillInIntent(R.id.notificationLayout, clickIntent)
        return rv
    }

    override fun getLoadingView(): Nothing? {
        return null
    }

    override fun getViewTypeCount(): Int {
        return 1
    }

    /**
     * Ids are just positions, so they change when the data changes, which is why hasStableIds
     * returns false.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun hasStableIds(): Boolean {
        return false
    }
}
