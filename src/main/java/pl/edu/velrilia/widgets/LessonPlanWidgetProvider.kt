/*
 * Drives the lesson-plan home-screen widget. onReceive stores the context, collects every widget
 * id from the broadcast and dispatches a per-widget copy of the intent by action. Update and
 * options-changed broadcasts push a bare layout and ask WidgetsComponent to refresh, and the click
 * action shifts the stored day offset before refreshing. The native update carries lessons and an
 * account, and updateWidgetState draws them only when their day offset still matches the widget's.
 * The private helpers read the context field, so they depend on onReceive having set it.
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
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random
import pl.edu.velrilia.R
import pl.edu.velrilia.background.WidgetSubplugin
import pl.edu.velrilia.component.WidgetsComponent
import pl.edu.velrilia.model.Lesson
import pl.edu.velrilia.model.WidgetAccount

class LessonPlanWidgetProvider : AppWidgetProvider() {

    /**
     * Set at the start of each onReceive, and null before that.
     */
    private var context: Context? = null

    private fun appWidgetManager(): AppWidgetManager? {
        return AppWidgetManager.getInstance(context)
    }

    private fun remoteView(): RemoteViews {
        return RemoteViews(context?.packageName, R.layout.widget_lesson_plan)
    }

    private fun handleWidgetDeleted(intent: Intent) {
        val appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        WidgetSubplugin.widgetDeleted(context!!, appWidgetId)
    }

    private fun createSelfIntent(appWidgetId: Int): Intent {
        return Intent(context, LessonPlanWidgetProvider::class.java).apply {
            action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            // The random data URI makes each intent differ under Intent equality. The next and
            // previous pending intents share the widget id as request code, so without it one
            // would overwrite the other's extras.
            data = Uri.fromParts("content", Random().nextInt().toString(), null)
        }
    }

    private fun createSelfPendingIntent(appWidgetId: Int, intent: Intent): PendingIntent {
        return PendingIntent.getBroadcast(
            context,
            appWidgetId,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    private fun getDisplayedDay(appWidgetId: Int): String {
        val date = WidgetSubplugin.getDayOffsetForWidget(context, appWidgetId)

        // Offsets 0 and 1 use localized labels, with fixed fallbacks when the context is null. Any
        // other offset adds that many days to now: offset 3 adds 3 × 86400000 ms and is shown as
        // dd.MM.yyyy, and negative offsets give past dates.
        return if (date == 0) context?.getString(R.string.today) ?: "DZISIAJ" else if(date == 1) context?.getString(R.string.tomorrow) ?: "JUTRO" else
            SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(Date(Date().time + (date * 86400000L)))
    }

    private fun handleActionClick(intent: Intent) {
        val appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        val dateChange = intent.getIntExtra("dayOffsetDelta", 0)

        // A zero delta skips the write but still refreshes. For example, a stored offset of 0 plus
        // a next click stores 1, which getDisplayedDay renders with the tomorrow label.
        if (dateChange != 0) {
            WidgetSubplugin.setDayOffsetForWidget(
                context!!,
                appWidgetId,
                WidgetSubplugin.getDayOffsetForWidget(context, appWidgetId) + dateChange
            )
        }

        //refresh widget
        WidgetsComponent().refreshWidget(context!!, appWidgetId, "lesson_plan")
    }

    private fun updateWidgetState(appWidgetId: Int, account: WidgetAccount, lessons: List<Lesson>) {
        context?.let { context ->
            val views = remoteView()

            //configure previous and next button events
            val nextDay = createSelfIntent(appWidgetId)
            val previousDay = createSelfIntent(appWidgetId)
            nextDay.putExtra("dayOffsetDelta", 1)
            nextDay.action = ACTION_CLICK
            previousDay.action = ACTION_CLICK
            previousDay.putExtra("dayOffsetDelta", -1)
            val nextDayPending = createSelfPendingIntent(appWidgetId, nextDay)
            val previousDayPending = createSelfPendingIntent(appWidgetId, previousDay)
            views.setOnClickPendingIntent(R.id.widgetPlusDayButton, nextDayPending)
            views.setOnClickPendingIntent(R.id.widgetMinusDayButton, previousDayPending)

            // account.color is a hex string without the leading hash; Color.parseColor throws if
            // it is not a valid color.
            val parsedColor = Color.parseColor("#" + account.color)

            //configure remoteviews adapter
            val intent = Intent(this.context, LessonPlanRemoteViewsService::class.java)
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            intent.putExtra(LIST_KEY, Gson().toJson(lessons))
            intent.putExtra(COLOR_KEY, parsedColor)
            intent.putExtra("user", account.id)

            // Adapter intents that compare equal can be served by an existing adapter. A random
            // data URI makes each update's intent distinct, so the new lesson JSON reaches the
            // list.
            intent.data = Uri.fromParts("content", Random().nextInt().toString(), null)
            views.setRemoteAdapter(R.id.widgetLessonPlanList, intent)

            val appOpenIntent = context.packageManager?.getLaunchIntentForPackage(this.context?.packageName!!)!!.setPackage(null).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
            // This launch intent is the template that list rows fill in. It is mutable so each
            // row's extras can be merged in, and FLAG_CANCEL_CURRENT replaces any earlier one that
            // uses the same widget id as its request code.
            val appOpenPendingIntent = PendingIntent.getActivity(context, appWidgetId, appOpenIntent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_MUTABLE)

            views.setTextViewText(R.id.widgetLessonPlanDateText, getDisplayedDay(appWidgetId))
            views.setInt(R.id.widgetLessonPlanToolbar, "setBackgroundColor", parsedColor)
            views.setPendingIntentTemplate(R.id.widgetLessonPlanList, appOpenPendingIntent)
            // With no lessons, the list is hidden and the error text is shown in its place.
            views.setViewVisibility(R.id.widgetLessonPlanList, if (lessons.isEmpty()) View.GONE else View.VISIBLE)
            views.setViewVisibility(R.id.widgetLessonPlanErrorText, if (lessons.isEmpty()) View.VISIBLE else View.GONE)

            views.setTextViewText(R.id.widgetLessonPlanUserText, account.name)

            appWidgetManager()?.updateAppWidget(appWidgetId, views)
        }
    }

    private fun handleAppWidgetUpdate(intent: Intent) {
        var appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0)
        // Widget id 0 is treated as absent and ignored.
        if (appWidgetId == 0)
            return

        // A bare layout is pushed first, so the widget has its views before the refresh supplies
        // data.
        appWidgetManager()?.updateAppWidget(appWidgetId, remoteView())

        WidgetsComponent().refreshWidget(context!!, appWidgetId, "lesson_plan")
    }

    private fun handleAppWidgetExternalUpdate(intent: Intent) {
        val appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0)
        if (appWidgetId == 0 || context == null)
            return

        @Suppress("UNCHECKED_CAST") val list = intent.getSerializableExtra("lessons") as List<Lesson>
        val user = intent.getSerializableExtra("account") as WidgetAccount
        val dayOffset = intent.getIntExtra("dayOffset", 0)

        // Data for a different offset is dropped as stale, for example lessons for offset 0
        // arriving after the user moved to offset 1.
        if (WidgetSubplugin.getDayOffsetForWidget(context, appWidgetId) == dayOffset)
            updateWidgetState(appWidgetId, user, list)
    }

    override fun onReceive(context: Context?, intent: Intent) {
        super.onReceive(context, intent)
        this.context = context

        // A set merges the single id with the id array, so an intent with id 5 and ids [5, 7] is
        // handled once for 5 and once for 7.
        val widgetIds = mutableSetOf<Int>()
        val primary = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        if (primary != AppWidgetManager.INVALID_APPWIDGET_ID)
            widgetIds.add(primary)

        intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)?.let { widgetIds.addAll(it.toList()) }

        for (id in widgetIds) {
            // Each copy carries only its own id in EXTRA_APPWIDGET_ID, which every handler reads.
            val widgetIntent = Intent(intent).apply {
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
            }

            when (widgetIntent.action) {
                AppWidgetManager.ACTION_APPWIDGET_UPDATE -> handleAppWidgetUpdate(widgetIntent)
                AppWidgetManager.ACTION_APPWIDGET_DELETED -> handleWidgetDeleted(widgetIntent)
                AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED -> handleAppWidgetUpdate(widgetIntent)
                ACTION_CLICK -> handleActionClick(widgetIntent)
                "android.appwidget.action.APPWIDGET_NATIVE_UPDATE" -> handleAppWidgetExternalUpdate(widgetIntent)
            }
        }
    }

    companion object {
        const val LIST_KEY = "list"
        const val DATE_FORMAT = "dd.MM.yyyy"
        const val ACTION_CLICK = "click"
        const val COLOR_KEY = "color"
    }
}
