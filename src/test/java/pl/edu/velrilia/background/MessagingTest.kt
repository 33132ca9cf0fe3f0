/*
 * Covers the messaging subplugin in both directions: push messages and new tokens received by
 * MessagingSubplugin running as a service are passed to Dart, and Dart asks for the token, manages
 * topics, shows notifications and reads the message the app was opened with.
 */
package pl.edu.velrilia.background

import android.app.Notification
import android.app.NotificationManager
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.RemoteMessage
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import pl.edu.velrilia.AppTest
import pl.edu.velrilia.hebe.R
import pl.edu.velrilia.start.DartMain

class MessagingTest : AppTest() {
    @Test
    fun aPushMessageAndANewTokenReachDart() {
        val dart = DartMain()
        launch()
        val service = Robolectric.setupService(MessagingSubplugin::class.java)

        // Sender "school" with one data entry and a notification part.
        service.onMessageReceived(RemoteMessage("school", mapOf("title" to "Ocena"), RemoteMessage.Notification("Nowa ocena", "5")))
        service.onNewToken("token-1")
        idle()

        // The sender is added to the data map under "from", and the notification part reaches Dart
        // as its title and body.
        assertEquals(mapOf("data" to mapOf("title" to "Ocena", "from" to "school"), "notification" to mapOf("title" to "Nowa ocena", "body" to "5")),
            dart.callsOf("messaging#new_message").single().arguments)
        assertEquals(mapOf("data" to "token-1"), dart.callsOf("messaging#token").single().arguments)
    }

    @Test
    fun dartGetsTheTokenOrTheServicesErrorAndManagesTopics() {
        val dart = DartMain()
        launch()

        // messaging#token answers the instance token; topic subscribe and unsubscribe answer
        // success with a null value and no error code.
        assertEquals(FirebaseInstanceId.getInstance().token, dart.call("main_channel", "messaging#token").value)
        for (method in listOf("messaging#subscribe_topic", "messaging#unsubscribe_topic")) {
            val answer = dart.call("main_channel", method, "klasa-3a")
            assertEquals(listOf(true, null, null), listOf(answer.answered, answer.value, answer.errorCode))
        }
        // Once the instance service fails, the token request answers an error with code "token".
        FirebaseInstanceId.getInstance().serviceError = IOException("SERVICE_NOT_AVAILABLE")
        assertEquals("token", dart.call("main_channel", "messaging#token").errorCode)
    }

    @Test
    fun displayNotificationShowsDataTextsElseTheNotificationsAndOpensTheAppWithTheMessage() {
        val dart = DartMain()
        launch()

        // The first message has a data title and message, so they take precedence over the
        // notification texts; the second has empty data and falls back to the notification's title
        // and body.
        dart.call("main_channel", "messaging#display_notification", hashMapOf(
            "data" to hashMapOf("title" to "Ocena", "message" to "Matematyka: 5"), "notification" to hashMapOf("title" to "x", "body" to "y")))
        dart.call("main_channel", "messaging#display_notification", hashMapOf(
            "data" to hashMapOf<String, String>(), "notification" to hashMapOf("title" to "Zebranie", "body" to "Czwartek 17:00")))

        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        // Both notifications are posted on the channel with id "Powiadomienia".
        assertEquals(listOf("Powiadomienia", "Powiadomienia"), shown.map { it.channelId })
        assertEquals(listOf("Ocena", "Zebranie"), shown.map { it.extras.getString(Notification.EXTRA_TITLE) })
        assertEquals(listOf("Matematyka: 5", "Czwartek 17:00"), shown.map { it.extras.getString(Notification.EXTRA_TEXT) })
        assertEquals(R.drawable.ic_notification, shown[0].smallIcon.resId)
        // The tap intent must be immutable and carry the whole message as JSON in its "message"
        // extra, which MainActivity keeps as the pending message.
        assertTrue(shadowOf(shown[0].contentIntent).isImmutable)
        val message = shadowOf(shown[0].contentIntent).savedIntent.getStringExtra("message")!!
        assertEquals("Matematyka: 5", org.json.JSONObject(message).getJSONObject("data").getString("message"))
    }

    @Test
    fun theAppOpenedFromANotificationGivesDartItsMessageOnce() {
        val dart = DartMain()
        launch { putExtra("message", """{"data": {"title": "Ocena"}}""") }

        // The first read returns the launching intent's JSON unchanged, and the second returns
        // null because the pending message is consumed.
        assertEquals("""{"data": {"title": "Ocena"}}""", dart.call("main_channel", "messaging#pending_notification").value)
        assertNull(dart.call("main_channel", "messaging#pending_notification").value)
    }
}
