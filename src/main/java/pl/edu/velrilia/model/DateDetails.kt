/*
 * Gson-mapped date and time record; Kotlin callers that omit arguments get timestamp 0, a null
 * date, and empty display and time strings.
 */
package pl.edu.velrilia.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class DateDetails(

    @SerializedName("Timestamp")
    val timestamp: Long = 0L,

    @SerializedName("Date")
    val date: String? = null,

    @SerializedName("DateDisplay")
    val dateDisplay: String = "",

    @SerializedName("Time")
    val time: String = ""

): Serializable
