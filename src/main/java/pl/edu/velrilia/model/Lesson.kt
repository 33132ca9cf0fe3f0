/*
 * Gson-mapped lesson with string fields for time slot, subject and time with room, plus a current
 * flag; only lessonId (default 0) and completedId (default null) may be omitted by Kotlin callers.
 */
package pl.edu.velrilia.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Lesson(

    @SerializedName("lessonId")
    val lessonId: Long = 0L,

    @SerializedName("completedId")
    val completedId: Long? = null,

    @SerializedName("timeSlotPosition")
    val timeSlotPosition: String,

    @SerializedName("planSubjectWithChange")
    val planSubjectWithChange: String,

    @SerializedName("timeWithRoom")
    val timeWithRoom: String,

    @SerializedName("current")
    val current: Boolean

): Serializable
