/*
 * Represents a push notification with a title, a message and a Details block, mapped to the JSON
 * keys "title", "message" and "details". The category colour and image both come from the details
 * table value, looked up in PushCategory. Equality and hash cover title, message and details, and
 * details compares through its own field-by-field equals.
 */
package pl.edu.velrilia.vulcan_flutter.widgets.data;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public final class Push implements Serializable {
    @SerializedName("details")
    private Details details;
    @SerializedName("message")
    private String message;
    @SerializedName("title")
    private String title;

    public boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof Push) && Intrinsics.areEqual(this.title, ((Push) obj).title) && Intrinsics.areEqual(this.message, ((Push) obj).message) && Intrinsics.areEqual(this.details, ((Push) obj).details);
        }
        return true;
    }

    public int hashCode() {
        String title = this.title;
        int i = 0;
        int hashCode = (title != null ? title.hashCode() : 0) * 31;
        String message = this.message;
        // For example, a null title and the message "a" give 0*31 = 0, then (0 + 97)*31 = 3007,
        // and the details hash is added to that.
        int hashCode2 = (hashCode + (message != null ? message.hashCode() : 0)) * 31;
        Details details = this.details;
        if (details != null) {
            i = details.hashCode();
        }
        return hashCode2 + i;
    }

    public String toString() {
        return "Push(title=" + this.title + ", message=" + this.message + ", details=" + this.details + ")";
    }

    public final int getCategoryColor() {
        // Throws if details is null, since the table is read without a check.
        // Unknown or null table gives -1, which is also opaque white as a colour int.
        return PushCategory.Companion.getColorById(this.details.getTable());
    }

    /**
     * Also throws when details is null. An unknown or null table yields 0 instead of a drawable
     * id.
     */
    public final int getCategoryImage() {
        return PushCategory.Companion.getImageById(this.details.getTable());
    }

    public final String getMessage() {
        return this.message;
    }

    public final String getTitle() {
        return this.title;
    }
}
