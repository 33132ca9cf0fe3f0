/*
 * Drives the lesson plan widget end to end: a scripted Dart side answers each widgets#lesson_plan
 * request with the account, a lesson list and a day offset, and the tests read the drawn header,
 * the list rows and the action behind a row tap.
 */
package pl.edu.velrilia.widgets

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import pl.edu.velrilia.AppTest
import pl.edu.velrilia.background.WidgetSubplugin
import pl.edu.velrilia.hebe.R
import pl.edu.velrilia.model.WidgetAction
import pl.edu.velrilia.start.DartMain
import pl.edu.velrilia.start.WidgetHost

class LessonPlanWidgetTest : AppTest() {
    /**
     * Lesson 1 has a completedId and lesson 2 is current, giving one row of each kind.
     */
    private val lessons = """[
        {"lessonId": 1, "completedId": 1, "timeSlotPosition": "1", "planSubjectWithChange": "Matematyka", "timeWithRoom": "08:00 - 08:45, sala 12", "current": false},
        {"lessonId": 2, "timeSlotPosition": "2", "planSubjectWithChange": "Fizyka", "timeWithRoom": "08:55 - 09:40, sala 3", "current": true}]"""

    /** Dart answers with [list] for the day asked, or for [dayOffset] when given. */
    private fun dart(list: String = lessons, dayOffset: Int? = null) = DartMain { call ->
        """{"account": $ACCOUNT, "lessons": $list, "dayOffset": ${dayOffset ?: call.argument<Int>("dayOffset")}}"""
    }

    /**
     * Launches the app first, then adds widget 1 and returns its drawn view.
     */
    private fun addWidget(): View {
        launch()
        WidgetHost.add(app, LessonPlanWidgetProvider::class.java, 1)
        return WidgetHost.view(app, 1)
    }

    @Test
    fun showsTheDaysLessonsInTheAccountColour() {
        dart()
        val view = addWidget()

        // Day offset 0 shows DZISIAJ, and the toolbar takes the account colour 1e88e5 with full
        // alpha, 0xff1e88e5.
        assertEquals("DZISIAJ", WidgetHost.text(view, R.id.widgetLessonPlanDateText))
        assertEquals("Anna Nowak", WidgetHost.text(view, R.id.widgetLessonPlanUserText))
        assertEquals(0xff1e88e5.toInt(), (view.findViewById<View>(R.id.widgetLessonPlanToolbar)!!.background as ColorDrawable).color)
        val rows = WidgetHost.rows(app, 1, R.id.widgetLessonPlanList)
        val completed = WidgetHost.inflate(app, rows[0])
        val current = WidgetHost.inflate(app, rows[1])
        assertEquals(listOf("1", "Matematyka", "08:00 - 08:45, sala 12"), WidgetHost.texts(completed))
        // A completed lesson shows the completed icon; the current one has no icon, the account
        // colour as background and text colour -1, which is opaque white.
        assertEquals(R.drawable.lesson_completed, shadowOf(completed.findViewById<ImageView>(R.id.lessonImage)!!.drawable).createdFromResId)
        assertNull(current.findViewById<ImageView>(R.id.lessonImage)!!.drawable)
        assertEquals(0xff1e88e5.toInt(), (current.findViewById<View>(R.id.lessonLayout)!!.background as ColorDrawable).color)
        assertEquals(-1, current.findViewById<TextView>(R.id.lessonNameText)!!.currentTextColor)
        // Tapping the current row carries a lesson_details action for widget 1 and account 7, with
        // the lesson's JSON as data.
        val action = WidgetHost.fillInIntent(rows[1]).getSerializableExtra("action") as WidgetAction
        assertEquals(listOf(1, "7", "lesson_details"), listOf(action.widgetId, action.user, action.type))
        assertTrue(action.data!!.contains("Fizyka"))
    }

    @Test
    fun dayButtonsMoveTheShownDay() {
        val dart = dart()
        val view = addWidget()

        // Plus moves the offset from 0 to 1: it is stored for widget 1, Dart is asked for offset 1
        // and the header reads JUTRO.
        view.findViewById<View>(R.id.widgetPlusDayButton)!!.performClick()
        idle()
        assertEquals(1, WidgetSubplugin.getDayOffsetForWidget(app, 1))
        assertEquals(1, dart.callsOf("widgets#lesson_plan").last().argument<Int>("dayOffset"))
        assertEquals("JUTRO", WidgetHost.text(WidgetHost.view(app, 1), R.id.widgetLessonPlanDateText))

        // Two minus clicks go 1, 0, -1; an offset that is neither today nor tomorrow shows the
        // date as dd.MM.yyyy, here yesterday's, computed as now minus 86 400 000 ms.
        repeat(2) {
            view.findViewById<View>(R.id.widgetMinusDayButton)!!.performClick()
            idle()
        }
        val yesterday = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(Date(System.currentTimeMillis() - 86400000L))
        assertEquals(yesterday, WidgetHost.text(WidgetHost.view(app, 1), R.id.widgetLessonPlanDateText))
    }

    @Test
    fun aReplyForAnotherDayIsIgnored() {
        // Dart answers with offset 1 to a request for offset 0, so the reply is dropped and the
        // header stays empty.
        dart(dayOffset = 1)
        val view = addWidget()

        assertEquals("", WidgetHost.text(view, R.id.widgetLessonPlanDateText))
    }

    @Test
    fun aDayWithoutLessonsShowsTheErrorText() {
        // An empty lesson list hides the list and shows the error text instead.
        dart(list = "[]")
        val view = addWidget()

        assertEquals(View.GONE, view.findViewById<View>(R.id.widgetLessonPlanList)!!.visibility)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.widgetLessonPlanErrorText)!!.visibility)
    }
}
