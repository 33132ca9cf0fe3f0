/*
 * Gson reads a name and a link from the JSON keys Name and Link.
 */
package pl.edu.velrilia.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Attachment(

    @SerializedName("Name")
    val name: String,

    @SerializedName("Link")
    val link: String

): Serializable
