/*
 * Carries one widget account as a Serializable data class with lowercase JSON keys mapped by
 * @SerializedName; only avatarPath and photoPath may be null, and no property has a default.
 */
package pl.edu.velrilia.model

import java.io.Serializable
import com.google.gson.annotations.SerializedName

data class WidgetAccount(
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("avatarPath")
    val avatarPath: String?,
    @SerializedName("photoPath")
    val photoPath: String?,
    @SerializedName("color")
    val color: String,
    @SerializedName("unit")
    val unit: String,
    @SerializedName("parent")
    val parent: Boolean
) : Serializable
