/*
 * Drives the notifications widget, whose rows show the arrival time in local time with the title,
 * the message, and a category icon and colour picked from the table field, and checks that
 * deleting each of the three widget kinds is reported to Dart.
 */
package pl.edu.velrilia.widgets

import android.appwidget.AppWidgetManager
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import pl.edu.velrilia.AppTest
import pl.edu.velrilia.hebe.R
import pl.edu.velrilia.model.WidgetAction
import pl.edu.velrilia.start.DartMain
import pl.edu.velrilia.start.WidgetHost

class NotificationsWidgetTest : AppTest() {
    /**
     * "Ocena" is a table with a category and "Nieznana" is not; the two times carry a +01:00
     * offset and Z.
     */
    private val notifications = """[
        {"id": 1, "arrived_at": "2025-12-12T08:15:00+01:00", "title": "Nowa ocena", "message": "Matematyka: 5", "table": "Ocena", "data": "{}"},
        {"id": 2, "arrived_at": "2025-12-11T16:40:00Z", "title": "Inne", "message": "Coś nowego", "table": "Nieznana", "data": "{}"}]"""

    @Test
    fun showsTheNotificationsInLocalTimeWithTheirCategory() {
        // In Warsaw winter time, UTC+1, 08:15+01:00 stays 08:15 and 16:40Z becomes 17:40.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Warsaw"))
        DartMain { """{"account": $ACCOUNT, "notifications": $notifications}""" }
        launch()
        WidgetHost.add(app, NotificationsWidgetProvider::class.java, 3)

        assertEquals("Anna Nowak", WidgetHost.text(WidgetHost.view(app, 3), R.id.widgetNotificationsUserText))
        val rows = WidgetHost.rows(app, 3, R.id.widgetNotificationList)
        val grade = WidgetHost.inflate(app, rows[0])
        val unknown = WidgetHost.inflate(app, rows[1])
        assertEquals(listOf("12.12.2025 08:15 Nowa ocena", "Matematyka: 5"), WidgetHost.texts(grade))
        assertEquals(listOf("11.12.2025 17:40 Inne", "Coś nowego"), WidgetHost.texts(unknown))
        // The known table gets the grades icon on its category colour; the unknown one gets no
        // icon and a background of -1, opaque white.
        assertEquals(R.drawable.ic_grades, shadowOf(grade.findViewById<ImageView>(R.id.notificationImage)!!.drawable).createdFromResId)
        assertEquals(0xff648dae.toInt(), (grade.findViewById<View>(R.id.notificationImageBackground)!!.background as ColorDrawable).color)
        assertNull(unknown.findViewById<ImageView>(R.id.notificationImage)!!.drawable)
        assertEquals(-1, (unknown.findViewById<View>(R.id.notificationImageBackground)!!.background as ColorDrawable).color)
        // Tapping a row carries a preview_notification action.
        assertEquals("preview_notification", (WidgetHost.fillInIntent(rows[0]).getSerializableExtra("action") as WidgetAction).type)
    }

    @Test
    fun eachDeletedWidgetIsReportedToDart() {
        val dart = DartMain()
        launch()

        // Each provider answers its delete broadcast with widgets#widget_deleted carrying the
        // deleted id, giving 1, 2, 3 in order.
        WidgetHost.send(app, LessonPlanWidgetProvider::class.java, AppWidgetManager.ACTION_APPWIDGET_DELETED, 1)
        WidgetHost.send(app, MessagesWidgetProvider::class.java, AppWidgetManager.ACTION_APPWIDGET_DELETED, 2)
        WidgetHost.send(app, NotificationsWidgetProvider::class.java, AppWidgetManager.ACTION_APPWIDGET_DELETED, 3)

        assertEquals(listOf(1, 2, 3), dart.callsOf("widgets#widget_deleted").map { it.argument<Int>("id") })
    }
}
