/*
 * Immutable record of an action on a widget, holding the widget id, user, type and optional data.
 * The four-argument constructor rejects a null user or type, so only data can hold null. Equality,
 * hash and text form use all four fields.
 */
package pl.edu.velrilia.vulcan_flutter.widgets.data;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public final class WidgetAction implements Serializable {
    private final String data;
    private final String type;
    private final String user;
    private final int widgetId;

    public WidgetAction(int widgetId, String user, String type, String data) {
        // Throws immediately, naming the parameter, when user or type is null, so no instance is
        // built with either one missing.
        Intrinsics.checkParameterIsNotNull(user, "user");
        Intrinsics.checkParameterIsNotNull(type, "type");
        this.widgetId = widgetId;
        this.user = user;
        this.type = type;
        this.data = data;
    }

    // Bit 8 of the mask marks data as omitted, defaulting it to null
    public WidgetAction(int widgetId, String user, String type, String data, int mask, DefaultConstructorMarker marker) {
        // For example, mask 8 gives null data even when a data argument is passed, while mask 0
        // keeps the argument. Other bits of mask and the marker are ignored.
        this(widgetId, user, type, (mask & 8) != 0 ? null : data);
    }

    public boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof WidgetAction) && this.widgetId == ((WidgetAction) obj).widgetId && Intrinsics.areEqual(this.user, ((WidgetAction) obj).user) && Intrinsics.areEqual(this.type, ((WidgetAction) obj).type) && Intrinsics.areEqual(this.data, ((WidgetAction) obj).data);
        }
        return true;
    }

    public int hashCode() {
        int i = this.widgetId * 31;
        String user = this.user;
        int i2 = 0;
        // For example, widgetId 1, user "a" (hash 97), type "b" (98) and null data give (31 +
        // 97)*31 = 3968, then (3968 + 98)*31 = 126046, plus 0.
        int hashCode = (i + (user != null ? user.hashCode() : 0)) * 31;
        String type = this.type;
        int hashCode2 = (hashCode + (type != null ? type.hashCode() : 0)) * 31;
        String data = this.data;
        if (data != null) {
            i2 = data.hashCode();
        }
        return hashCode2 + i2;
    }

    public String toString() {
        return "WidgetAction(widgetId=" + this.widgetId + ", user=" + this.user + ", type=" + this.type + ", data=" + this.data + ")";
    }
}
