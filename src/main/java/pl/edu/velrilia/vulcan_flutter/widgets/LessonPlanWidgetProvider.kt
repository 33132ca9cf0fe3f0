/*
 * Draws a home-screen lesson plan widget for one day, picked as an offset from today. onReceive
 * copies each broadcast once per target widget id and dispatches by action. Update and
 * options-changed broadcasts paint a bare layout and ask WidgetSubplugin to refresh. A
 * native-update broadcast carrying lessons and an account builds the full view through
 * updateLessonPlan. The day buttons send ACTION_CLICK broadcasts whose new offset goes back to
 * WidgetSubplugin. The context and dayOffset fields are shared across these handlers, so onReceive
 * stores context before any handler runs.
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
import pl.edu.velrilia.vulcan_flutter.widgets.data.Lesson
import pl.edu.velrilia.model.WidgetAccount
import pl.edu.velrilia.widgets.LessonPlanRemoteViewsService
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedHashSet
import java.util.Locale
import java.util.Random

class LessonPlanWidgetProvider : AppWidgetProvider() {
    private var context: Context? = null
    /**
     * Days from today for the shown plan: 0 is today, 1 tomorrow, negatives are past days.
     * handleUpdate forwards it as is, so there it holds 0 unless a handler earlier on this
     * instance set it.
     */
    private var dayOffset = 0

    companion object {
        const val DATE_FORMAT = "dd.MM.yyyy"
        const val ACTION_CLICK = "click"
        const val LIST_KEY = "list"
        const val COLOR_KEY = "color"
    }

    /**
     * The request code is the widget id. FLAG_UPDATE_CURRENT reuses a matching PendingIntent but
     * swaps in the new extras. Matching compares action and data but not extras, so intents need
     * distinct data to stay separate.
     */
    private fun pendingBroadcast(widgetId: Int, intent: Intent): PendingIntent? {
        return PendingIntent.getBroadcast(
                context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    private val appWidgetManager: AppWidgetManager?
        get() = AppWidgetManager.getInstance(context)

    /**
     * The random data URI keeps two intents for the same widget unequal, so the next and previous
     * PendingIntents are separate rather than one overwriting the other's dayOffset.
     */
    private fun createUpdateIntent(widgetId: Int): Intent {
        val intent = Intent(context, LessonPlanWidgetProvider::class.java)
        intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
        intent.data = Uri.fromParts("content", Random().nextInt().toString(), null)
        return intent
    }

    /**
     * Builds the whole widget view from already-loaded lessons and pushes it. It stores dayOffset
     * first because dateLabel reads that field.
     */
    private fun updateLessonPlan(widgetId: Int, account: WidgetAccount, lessons: List<Lesson>, dayOffset: Int) {
        val context = context ?: return
        this.dayOffset = dayOffset
        val updateViews = createRemoteViews()
        //Setup next and previous day buttons
        val nextDayIntent = createUpdateIntent(widgetId)
        val previousDayIntent = createUpdateIntent(widgetId)
        // The buttons carry absolute offsets. For example, at offset 2 the plus button sends 3 and
        // the minus button sends 1.
        nextDayIntent.putExtra("dayOffset", dayOffset + 1)
        // The action is replaced so onReceive routes these clicks to handleDayClick instead of
        // handleUpdate.
        nextDayIntent.action = ACTION_CLICK
        previousDayIntent.action = ACTION_CLICK
        previousDayIntent.putExtra("dayOffset", dayOffset - 1)
        val nextDayPendingIntent = pendingBroadcast(widgetId, nextDayIntent)
        val prevDayPendingIntent = pendingBroadcast(widgetId, previousDayIntent)
        updateViews.setOnClickPendingIntent(R.id.widgetPlusDayButton, nextDayPendingIntent)
        updateViews.setOnClickPendingIntent(R.id.widgetMinusDayButton, prevDayPendingIntent)
        //Parse color
        val color = Color.parseColor("#${account.color}")
        //Set the adapter
        val serviceIntent = Intent(this.context, LessonPlanRemoteViewsService::class.java)
        serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
        serviceIntent.putExtra(
                LIST_KEY, Gson().toJson(lessons)
        )
        // The toolbar colour is passed as a parsed int. It comes from account.color, a hex string
        // without '#'; a malformed value makes parseColor throw.
        serviceIntent.putExtra(COLOR_KEY, color)
        serviceIntent.putExtra("user", account.id)
        // A fresh data URI makes this adapter intent unequal to earlier ones, so the list is not
        // bound to a previously cached adapter.
        serviceIntent.data = Uri.fromParts("content", Random().nextInt().toString(), null)
        updateViews.setRemoteAdapter(R.id.widgetLessonPlanList, serviceIntent)
        //Set the intent click handler for future list elements
        val openIntent = this.context?.packageManager?.getLaunchIntentForPackage(
                this.context?.packageName!!
        )!!.setPackage(null).setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
        )
        // FLAG_CANCEL_CURRENT replaces any earlier activity PendingIntent with this widget id as
        // request code.
        val openPendingIntent = PendingIntent.getActivity(
                this.context, widgetId, openIntent, PendingIntent.FLAG_CANCEL_CURRENT
        )
        //Set the date text
        val dateText = dateLabel
        updateViews.setTextViewText(R.id.widgetLessonPlanDateText, dateText)
        //Set toolbar color
        updateViews.setInt(R.id.widgetLessonPlanToolbar, "setBackgroundColor", color)
        updateViews.setPendingIntentTemplate(R.id.widgetLessonPlanList, openPendingIntent)
        // The two visibilities mirror each other: no lessons hides the list and shows the error
        // text.
        updateViews.setViewVisibility(
                R.id.widgetLessonPlanList, if (lessons.isEmpty()) View.GONE else View.VISIBLE
        )
        updateViews.setViewVisibility(
                R.id.widgetLessonPlanErrorText, if (lessons.isEmpty()) View.VISIBLE else View.GONE
        )
        //Set the user text
        updateViews.setTextViewText(R.id.widgetLessonPlanUserText, account.name)
        appWidgetManager?.updateAppWidget(widgetId, updateViews)
    }

    /**
     * Nothing is redrawn here. The requested offset only goes to WidgetSubplugin.refreshWidget,
     * and a missing extra means 0, today.
     */
    private fun handleDayClick(intent: Intent) {
        val dayOffset = intent.getIntExtra("dayOffset", 0)
        val appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0)
        this.dayOffset = dayOffset
        val context = context!!
        WidgetSubplugin.refreshWidget(
                context, appWidgetId, "lesson_plan", this.dayOffset
        )
    }

    /**
     * Offsets 0 and 1 become localized labels, with fixed fallbacks when there is no context. Any
     * other offset adds whole days in milliseconds to now: offset -1 gives yesterday's date as
     * dd.MM.yyyy. The 24L makes the product a Long so it cannot overflow Int.
     */
    private val dateLabel: String
        get() {
            when (dayOffset) {
                0 -> return context?.getString(R.string.today) ?: "DZISIAJ"
                1 -> return context?.getString(R.string.tomorrow) ?: "JUTRO"
                else -> {
                    val formatter = SimpleDateFormat(DATE_FORMAT, Locale.getDefault())
                    val now = Date()
                    return formatter.format(Date(now.time + (dayOffset * 24L * 60 * 60 * 1000)))
                }
            }
        }

    /**
     * Needs a nonzero widget id and a context. The lessons and account extras are cast strictly,
     * so a missing or mistyped extra throws.
     */
    private fun handleNativeUpdate(intent: Intent) {
        val widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0)
        if (widgetId == 0) return
        if (context == null) return
        @Suppress("Unchecked_cast") val data = intent.getSerializableExtra("lessons") as List<Lesson>
        val account = intent.getSerializableExtra("account") as WidgetAccount
        val dayOffset = intent.getIntExtra("dayOffset", 0)
        updateLessonPlan(widgetId, account, data, dayOffset)
    }

    private fun createRemoteViews(): RemoteViews {
        return RemoteViews(this.context?.packageName, R.layout.widget_lesson_plan)
    }

    /**
     * Pushes an empty layout right away, then asks WidgetSubplugin to reload the data for the
     * current dayOffset.
     */
    private fun handleUpdate(intent: Intent) {
        val widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0)
        if (widgetId == 0) return
        val views = createRemoteViews()
        appWidgetManager?.updateAppWidget(widgetId, views)
        val context = context!!
        WidgetSubplugin.refreshWidget(
                context, widgetId, "lesson_plan", dayOffset
        )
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
     * Called once per broadcast. Every handler dereferences the stored context, so it must be
     * saved before the loop.
     */
    override fun onReceive(context: Context?, intent: Intent) {
        super.onReceive(context, intent)
        this.context = context
        val widgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)
                ?: IntArray(0)

        // -1 marks the extra as absent, so a valid id is never mistaken for absence.
        val singleId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1)

        // Each targeted widget id is handled once
        val list = LinkedHashSet<Int>()
        // The set drops repeats and keeps order: a single id 5 plus an array [5, 7] yields 5, then
        // 7.
        if (singleId != -1) list.add(singleId)
        for (id in widgetIds) list.add(id)

        for (i in list) {
            // Each copy carries exactly one id, so handlers read a single EXTRA_APPWIDGET_ID. The
            // incoming intent stays untouched.
            val modifiedIntent = Intent(intent)
            modifiedIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, i)


            // An intent without an action is skipped, and unlisted actions fall through without
            // effect.
            when (modifiedIntent.action ?: continue) {
                ACTION_CLICK -> handleDayClick(modifiedIntent)
                AppWidgetManager.ACTION_APPWIDGET_DELETED -> handleDeleted(modifiedIntent)
                AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED -> handleUpdate(modifiedIntent)
                AppWidgetManager.ACTION_APPWIDGET_UPDATE -> handleUpdate(modifiedIntent)
                "android.appwidget.action.APPWIDGET_NATIVE_UPDATE" -> handleNativeUpdate(modifiedIntent)
            }
        }
    }
}
