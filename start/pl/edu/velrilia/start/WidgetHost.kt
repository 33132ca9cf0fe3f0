package pl.edu.velrilia.start

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/**
 * The home screen's part, with Robolectric's AppWidgetManager as the widget host: adds widgets of
 * the app's providers, sends them updates, and reads what they show, the list rows as the
 * widget's RemoteViewsService makes them.
 */
object WidgetHost {
    fun add(context: Context, provider: Class<out AppWidgetProvider>, widgetId: Int) {
        shadowOf(AppWidgetManager.getInstance(context)).bindAppWidgetId(widgetId, ComponentName(context, provider))
        send(context, provider, AppWidgetManager.ACTION_APPWIDGET_UPDATE, widgetId)
    }

    /**
     * Delivers the broadcast to the provider alone, as the system does (Robolectric would hand it
     * to every receiver whose filter takes the action).
     */
    fun send(context: Context, provider: Class<out AppWidgetProvider>, action: String, widgetId: Int) {
        // A fresh provider gets the broadcast, as the system makes one per broadcast.
        provider.getDeclaredConstructor().newInstance().onReceive(context, Intent(action)
            .setComponent(ComponentName(context, provider)).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(widgetId)))
        // Work the provider posts, such as asking Dart, runs before this returns.
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun view(context: Context, widgetId: Int): View = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widgetId)

    fun text(view: View, id: Int) = view.findViewById<TextView>(id)!!.text.toString()

    /** The RemoteViews of each row of the widget's list [listId]. */
    @Suppress("UNCHECKED_CAST")
    fun rows(context: Context, widgetId: Int, listId: Int): List<RemoteViews> {
        // These are private fields of Robolectric's shadow and RemoteViews, so a library change
        // that renames them breaks these helpers.
        val info = ReflectionHelpers.getField<Map<Int, Any>>(shadowOf(AppWidgetManager.getInstance(context)), "widgetInfos")[widgetId]
        val actions = ReflectionHelpers.getField<List<Any>>(ReflectionHelpers.getField<RemoteViews>(info, "lastRemoteViews"), "mActions")
        // The last matching action is taken, because each update appends another adapter intent.
        val adapter = actions.last { it.javaClass.simpleName == "SetRemoteViewsAdapterIntent" && ReflectionHelpers.getField<Int>(it, "mViewId") == listId }
        val intent = ReflectionHelpers.getField<Intent>(adapter, "mIntent")
        // The service named in the adapter intent is built the way the host would bind it.
        val serviceClass = Class.forName(intent.component!!.className) as Class<RemoteViewsService>
        val factory = Robolectric.buildService(serviceClass, intent).create().get().onGetViewFactory(intent)
        // getViewAt must give a row for each index below count.
        return (0 until factory.count).map { factory.getViewAt(it)!! }
    }

    /**
     * The row is inflated into a throwaway parent so that layout params apply.
     */
    fun inflate(context: Context, row: RemoteViews): View = row.apply(context, FrameLayout(context))

    /** The intent a row adds to the list's click template (the host fills it in on a click). */
    fun fillInIntent(row: RemoteViews): Intent = ReflectionHelpers.getField<List<Any>>(row, "mActions")
        .first { it.javaClass.simpleName == "SetOnClickResponse" }
        .let { ReflectionHelpers.getField<Intent>(ReflectionHelpers.getField<Any>(it, "mResponse"), "mFillIntent") }

    /** The texts a view shows, in layout order. */
    fun texts(view: View): List<String> = when (view) {
        is TextView -> if (view.visibility == View.VISIBLE) listOf(view.text.toString()) else listOf()
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> listOf()
    }
}
