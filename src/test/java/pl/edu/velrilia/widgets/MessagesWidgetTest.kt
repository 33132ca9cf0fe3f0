/*
 * Drives the messages widget from a scripted Dart reply and reads the drawn rows, with sender
 * initials, name, subject, date and time, the title set in bold for unread messages, plus the
 * action behind a row tap and the new-message button.
 */
package pl.edu.velrilia.widgets

import android.app.Application
import android.graphics.Typeface
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import pl.edu.velrilia.AppTest
import pl.edu.velrilia.MainActivity
import pl.edu.velrilia.hebe.R
import pl.edu.velrilia.model.WidgetAction
import pl.edu.velrilia.start.DartMain
import pl.edu.velrilia.start.WidgetHost

class MessagesWidgetTest : AppTest() {
    /**
     * m1 has no DateRead and so counts as unread, m2 was sent by the account itself and has been
     * read, and m3 has no Sender.
     */
    private val messages = """[
        {"Id": "m1", "Subject": "Wycieczka", "Content": "c", "Sender": {"Name": "Jan Kowalski", "Initials": "JK"}, "Receiver": [],
         "DateSent": {"Timestamp": 1765526400000, "DateDisplay": "12.12.2025"}},
        {"Id": "m2", "Subject": "Odpowiedź", "Content": "c", "Sender": {"Name": "Anna Nowak", "Initials": "AN"},
         "Receiver": [{"Name": "Ewa Zielińska", "Initials": "EZ"}], "Self": true,
         "DateSent": {"Timestamp": 1765443600000, "DateDisplay": "11.12.2025"}, "DateRead": {"Timestamp": 1765443600000}},
        {"Id": "m3", "Subject": "Ogłoszenie", "Content": "c", "Receiver": [], "DateSent": {"Timestamp": 1765443600000, "DateDisplay": "11.12.2025"}}]"""

    /**
     * True when the first character of the title carries a bold style span.
     */
    private fun bold(row: View) = (row.findViewById<TextView>(R.id.messageItemTitle)!!.text as Spanned)
        .getSpans(0, 1, StyleSpan::class.java).single().style == Typeface.BOLD

    @Test
    fun showsTheMessagesWithTheUnreadSenderInBoldAndNoSenderAsBlank() {
        // Fixing UTC pins the shown times: 1765526400000 ms falls at 08:00 of its day and
        // 1765443600000 ms at 09:00.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        DartMain { """{"account": $ACCOUNT, "messages": $messages}""" }
        launch()
        WidgetHost.add(app, MessagesWidgetProvider::class.java, 2)

        assertEquals("Anna Nowak", WidgetHost.text(WidgetHost.view(app, 2), R.id.widgetMessagesUserText))
        val rows = WidgetHost.rows(app, 2, R.id.widgetMessageList)
        val unread = WidgetHost.inflate(app, rows[0])
        val sent = WidgetHost.inflate(app, rows[1])
        assertEquals(listOf("JK", "Jan Kowalski", "Wycieczka", "12.12.2025", "08:00"), WidgetHost.texts(unread))
        // For the account's own message the initials come from the first receiver, while the name
        // stays the sender's.
        assertEquals(listOf("EZ", "Anna Nowak", "Odpowiedź", "11.12.2025", "09:00"), WidgetHost.texts(sent))
        assertEquals(listOf(true, false), listOf(bold(unread), bold(sent)))
        // Without a Sender, both the initials and the name are blank.
        assertEquals(listOf("", "", "Ogłoszenie", "11.12.2025", "09:00"), WidgetHost.texts(WidgetHost.inflate(app, rows[2])))
        // Tapping a row carries a preview_message action.
        assertEquals("preview_message", (WidgetHost.fillInIntent(rows[0]).getSerializableExtra("action") as WidgetAction).type)
    }

    @Test
    fun theNewMessageButtonOpensTheAppWithItsAction() {
        DartMain { """{"account": $ACCOUNT, "messages": []}""" }
        launch()
        WidgetHost.add(app, MessagesWidgetProvider::class.java, 2)
        val view = WidgetHost.view(app, 2)

        // An empty message list shows the error text.
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.widgetMessageErrorText)!!.visibility)
        view.findViewById<View>(R.id.widgetMessageNewButton)!!.performClick()
        val opened = shadowOf(app as Application).nextStartedActivity
        assertEquals(MainActivity::class.java.name, opened.component!!.className)
        // The button opens MainActivity with a new_message action for widget 2 and account 7.
        assertEquals(WidgetAction(2, "7", "new_message"), opened.getSerializableExtra("action"))
    }
}
