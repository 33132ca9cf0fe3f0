/*
 * Holds one message as a Gson-mapped, Serializable data class: @SerializedName ties each
 * capitalised JSON key to a Kotlin property, and the companion object defines integer codes for
 * statuses and folders.
 */
package pl.edu.velrilia.model

import java.io.Serializable
import com.google.gson.annotations.SerializedName

data class Message(
        @SerializedName("Id")        var id: String   =    "",
        @SerializedName("GlobalKey")   var globalKey: String = "",
        @SerializedName("Partition")       var partition: String  =  "",
        @SerializedName("ThreadKey")    var threadKey: String       = "",
        @SerializedName("Owner")    var owner: String       = "",
        @SerializedName("Subject")    val subject: String,
        @SerializedName("DateSent")     val dateSent: DateDetails? = null,
        @SerializedName("DateRead")     var dateRead: DateDetails? = null,
        @SerializedName("Status")    var status: Int?          =  null,
        @SerializedName("Folder")       var folder: Int?        = null,
        @SerializedName("Content")      val content: String,
        @SerializedName("Sender")       val sender: SenderEntry? = null,
        @SerializedName("Receiver")     val receivers: List<SenderEntry>,
        @SerializedName("Attachments")    val attachments: List<Attachment>? = listOf(),
        @SerializedName("Self")         val self: Boolean = false
) : Serializable {
    /**
     * Read state comes only from dateRead, so a message counts as unread while it is null, which
     * is the constructor default.
     */
    fun isUnread() = this.dateRead == null
    companion object {
        /**
         * Status codes run 0 to 3; status is a nullable Int, so null stays distinct from
         * STATUS_ERROR.
         */
        const val STATUS_ERROR = 0
        const val STATUS_VISIBLE = 1
        const val STATUS_DELETED = 2
        const val STATUS_HIDDEN  = 3

        /**
         * Folder codes start at 1, so 0 matches none of them.
         */
        const val FOLDER_RECEIVED = 1
        const val FOLDER_SENT = 2
        const val FOLDER_DELETED = 3
    }
}
