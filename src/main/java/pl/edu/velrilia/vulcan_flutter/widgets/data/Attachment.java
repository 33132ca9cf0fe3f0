/*
 * Holds an attachment's name and link, mapped to the JSON keys "Name" and "Link" through Gson
 * annotations. Equality, hashing and the text form all use both fields, so two attachments match
 * only when name and link both match, with nulls matching nulls.
 */
package pl.edu.velrilia.vulcan_flutter.widgets.data;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public final class Attachment implements Serializable {
    @SerializedName("Link")
    private String link;
    @SerializedName("Name")
    private String name;

    public boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof Attachment) && Intrinsics.areEqual(this.name, ((Attachment) obj).name) && Intrinsics.areEqual(this.link, ((Attachment) obj).link);
        }
        return true;
    }

    public int hashCode() {
        String name = this.name;
        int i = 0;
        // The name's hash is multiplied by 31 and the link's hash is added, with a null field
        // counting as 0; for example, both fields null gives 0.
        int hashCode = (name != null ? name.hashCode() : 0) * 31;
        String link = this.link;
        if (link != null) {
            i = link.hashCode();
        }
        return hashCode + i;
    }

    public String toString() {
        return "Attachment(name=" + this.name + ", link=" + this.link + ")";
    }
}
