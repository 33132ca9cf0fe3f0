/*
 * Builds the rows of the lesson-plan widget list from a JSON array of lessons, a highlight color
 * and a user id, all passed in the creating intent. The list is parsed once in init and never
 * reloaded, since onDataSetChanged does nothing, so new data needs a new factory. Each row shows
 * one lesson, paints the current one in the account color, and carries a fill-in intent describing
 * that lesson.
 */
package pl.edu.velrilia.widgets

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.widget.AdapterView
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import pl.edu.velrilia.R
import pl.edu.velrilia.model.Lesson
import pl.edu.velrilia.model.WidgetAction

class LessonPlanRemoteViewsFactory(
        val context: Context,
        val intent: Intent
) : RemoteViewsService.RemoteViewsFactory {
    private var items: List<Lesson> = listOf()
    private var color = 0
    private var user: String = ""
    private val gson = Gson()

    init {
        val list = intent.getStringExtra("list")
        this.color = intent.getIntExtra("color", 0)
        // The "user" extra must be present; a missing value fails the cast and the factory is not
        // created.
        this.user = intent.getStringExtra("user") as String

        if (list != null)
            loadItems(list)
     }

    private fun loadItems(list: String) {
        // The TypeToken keeps the generic list type, so Gson builds Lesson objects instead of
        // generic maps.
        val token = object : TypeToken<ArrayList<Lesson?>?>() {}.type
        items = Gson().fromJson(list, token)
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
        if (position == AdapterView.INVALID_POSITION)
            return null

        val item = items[position]

        val view = RemoteViews(context.packageName, R.layout.item_lesson_widget)
        view.setTextViewText(R.id.lessonPositionText, item.timeSlotPosition)
        view.setTextViewText(R.id.lessonNameText, item.planSubjectWithChange)
        view.setTextViewText(R.id.lessonTimeSlotText, item.timeWithRoom)

        val colorBackground = ContextCompat.getColor(context, R.color.background)
        val colorText = ContextCompat.getColor(context, R.color.textColor)
        val colorSecondary = ContextCompat.getColor(context, R.color.textSecondaryColor)

        // A current lesson gets the account color as its background and white text in all three
        // fields; other lessons use the background and text colors from resources.
        view.setInt(R.id.lessonLayout, "setBackgroundColor", if (item.current) color else colorBackground)
        view.setTextColor(R.id.lessonPositionText, if (item.current) Color.WHITE else colorSecondary)
        view.setTextColor(R.id.lessonNameText, if (item.current) Color.WHITE else colorText)
        view.setTextColor(R.id.lessonTimeSlotText, if (item.current) Color.WHITE else colorSecondary)
        if(item.completedId != null){
            view.setImageViewResource(R.id.lessonImage, R.drawable.lesson_completed)
        } else {
            // Resource 0 clears the image, so a lesson with no completedId shows no icon.
            view.setImageViewResource(R.id.lessonImage, 0)
        }

        val rowEvent = Intent()
        rowEvent.putExtra("action", WidgetAction(
            intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0),
            user,
            "lesson_details",
            gson.toJson(item)
        ))
        // This fill-in intent is merged into the template that LessonPlanWidgetProvider sets on
        // the list. A tap therefore sends the widget id, the user, "lesson_details" and the lesson
        // serialized as JSON.
        view.setOnClickFillInIntent(R.id.lessonLayout, rowEvent)

        return view
    }

    override fun getViewTypeCount(): Int {
        return 1
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun hasStableIds(): Boolean {
        // Item ids are only positions, so they are not stable when the list changes.
        return false
    }

    override fun onDataSetChanged() {
    }
}
