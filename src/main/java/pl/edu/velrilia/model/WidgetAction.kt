/*
 * Describes one widget action for Gson and Java serialization; data is the only optional property,
 * defaulting to null.
 */
package pl.edu.velrilia.model

import java.io.Serializable
import com.google.gson.annotations.SerializedName

data class WidgetAction(
    @SerializedName("WidgetId")
    val widgetId: Int,
    @SerializedName("User")
    val user: String,
    @SerializedName("Type")
    val type: String,
    @SerializedName("Data")
    val data: String? = null
) : Serializable
