package pl.edu.velrilia.start

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import java.io.File
import java.io.OutputStream
import java.io.PrintStream
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pl.edu.velrilia.hebe.R
import pl.edu.velrilia.widgets.LessonPlanWidgetProvider
import pl.edu.velrilia.widgets.MessagesWidgetProvider
import pl.edu.velrilia.widgets.NotificationsWidgetProvider

/**
 * Starts the app in Robolectric (MainApplication and the launcher activity from the manifest),
 * plays the Dart side from a JSON file of replies (-Dreplies=FILE, start/replies.json when not
 * given), adds the three widgets, updates them and prints what each shows.
 * Run: mvn -q test -Dtest=WidgetsStart [-Dreplies=FILE]
 */
@RunWith(RobolectricTestRunner::class)
class WidgetsStart {
    @Test
    fun start() {
        // Robolectric 4.18.1 writes a line to System.err for each broadcast; the start shows only what the widgets show.
        System.setErr(PrintStream(OutputStream.nullOutputStream()))
        // The whole file is read up front, so a missing file or invalid JSON ends the start here.
        val replies = JSONObject(File(System.getProperty("replies") ?: "start/replies.json").readText())
        // Each widgets# call is answered with the reply stored under its method name without that
        // prefix, or null when the file has none.
        DartMain { call ->
            val type = call.method.removePrefix("widgets#")
            if (!replies.has(type)) null else {
                val args = call.arguments as Map<*, *>
                // put changes the object kept in replies, so a later call without dayOffset sets
                // it back to 0; e.g. widgets#x with dayOffset 1 gets replies.x with "dayOffset":1.
                replies.getJSONObject(type).put("dayOffset", args["dayOffset"] ?: 0).toString()
            }
        }
        val context: Context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST") val launcher = Class.forName(launch.component!!.className) as Class<android.app.Activity>
        Robolectric.buildActivity(launcher, launch).setup()
        // Dart entrypoints are posted to the main looper, so they run here, before the widgets are
        // added.
        shadowOf(android.os.Looper.getMainLooper()).idle()

        WidgetHost.add(context, LessonPlanWidgetProvider::class.java, 1)
        WidgetHost.add(context, MessagesWidgetProvider::class.java, 2)
        WidgetHost.add(context, NotificationsWidgetProvider::class.java, 3)

        show(context, "Lesson plan", 1, R.id.widgetLessonPlanList)
        show(context, "Messages", 2, R.id.widgetMessageList)
        show(context, "Notifications", 3, R.id.widgetNotificationList)
    }

    private fun show(context: Context, title: String, widgetId: Int, listId: Int) {
        val view = WidgetHost.view(context, widgetId)
        println("== $title widget $widgetId: " + WidgetHost.texts(view).filter { it.isNotEmpty() }.joinToString(" | "))
        // A hidden list prints only the header line.
        if (view.findViewById<View>(listId)!!.visibility != View.VISIBLE) return
        for (row in WidgetHost.rows(context, widgetId, listId)) {
            val rowView = WidgetHost.inflate(context, row)
            println("   - " + (WidgetHost.texts(rowView) + marks(context, rowView)).joinToString(" | "))
        }
    }

    /** Colours, images and bold texts a row shows; colours by value, images by drawable name. */
    private fun marks(context: Context, view: View): List<String> {
        val marks = mutableListOf<String>()
        fun visit(v: View) {
            (v.background as? ColorDrawable)?.let { marks += "#%08x".format(it.color) }
            if (v is ImageView && v.drawable != null) marks += context.resources.getResourceEntryName(shadowOf(v.drawable).createdFromResId)
            // Only plain BOLD counts: a bold italic span has style BOLD_ITALIC.
            if (v is TextView && (v.text as? Spanned)?.getSpans(0, v.text.length, StyleSpan::class.java)?.any { it.style == Typeface.BOLD } == true) marks += "bold: ${v.text}"
            // Depth-first, so marks come in view-tree order.
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) visit(v.getChildAt(i))
        }
        visit(view)
        return marks
    }
}
