/*
 * Gson fills each field from its snake_case JSON key; color, image and isSupported are worked out
 * again on every read by passing table, which may be null, to the PushCategory companion. They
 * have no backing field, so they track table and are never stored in the object.
 */
package pl.edu.velrilia.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import pl.edu.velrilia.model.PushCategory.Companion as PushCategoryCompanion

data class AugeasNotification(

    @SerializedName("id")
    val id: Int? = null,

    @SerializedName("arrived_at")
    val arrivedAt: String,

    @SerializedName("message_id")
    val messageId: String?,

    @SerializedName("title")
    val title: String,

    @SerializedName("message")
    val message: String,

    @SerializedName("table")
    val table: String?,

    @SerializedName("data")
    val data: String

): Serializable {
    val color get() = PushCategoryCompanion.getColor(table)
    val image get() = PushCategoryCompanion.getImage(table)
    val isSupported get() = PushCategoryCompanion.isSupported(table)
}
