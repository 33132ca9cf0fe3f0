/*
 * Describes one message participant as a Gson-mapped, Serializable data class; every property has
 * a default, so it can be built with no arguments.
 */
package pl.edu.velrilia.model

import java.io.Serializable
import com.google.gson.annotations.SerializedName

data class SenderEntry
(
        @SerializedName("Id")         var id: String =    "",
        @SerializedName("Partition")    var partition: String =  "",
        @SerializedName("Owner")   var owner: String =  "",
        @SerializedName("GlobalKey")    var globalKey: String =  "",
        @SerializedName("Name")  var name: String =     "",
        @SerializedName("Group")    var group: String? =        "",
        @SerializedName("Initials")     var initials: String? =       "",
        @SerializedName("HasRead")     var hasRead: Int? =       1
) : Serializable
