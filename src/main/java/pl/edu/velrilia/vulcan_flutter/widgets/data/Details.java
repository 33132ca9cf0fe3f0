/*
 * Carries the details block of a push as nine nullable fields mapped to JSON keys such as
 * "pupilid" and "senderhash". equals, hashCode and toString each cover all nine fields in one
 * fixed order: pupilId, unitId, loginId, id, lessonId, event, table, senderHash, day. Only table
 * is exposed, through getTable, and Push uses it to choose its category colour and image.
 */
package pl.edu.velrilia.vulcan_flutter.widgets.data;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public final class Details implements Serializable {
    @SerializedName("day")
    private String day;
    @SerializedName("event")
    private String event;
    @SerializedName("id")
    private Integer id;
    @SerializedName("lessonId")
    private Long lessonId;
    @SerializedName("loginid")
    private Integer loginId;
    @SerializedName("pupilid")
    private Integer pupilId;
    @SerializedName("senderhash")
    private String senderHash;
    @SerializedName("table")
    private String table;
    @SerializedName("unitid")
    private Integer unitId;

    public boolean equals(Object obj) {
        if (this != obj) {
            // Each field is compared with a null-safe equality, so two instances that both have a
            // field null still match. The boxed Integer and Long fields compare by value, not by
            // reference.
            return (obj instanceof Details) && Intrinsics.areEqual(this.pupilId, ((Details) obj).pupilId) && Intrinsics.areEqual(this.unitId, ((Details) obj).unitId) && Intrinsics.areEqual(this.loginId, ((Details) obj).loginId) && Intrinsics.areEqual(this.id, ((Details) obj).id) && Intrinsics.areEqual(this.lessonId, ((Details) obj).lessonId) && Intrinsics.areEqual(this.event, ((Details) obj).event) && Intrinsics.areEqual(this.table, ((Details) obj).table) && Intrinsics.areEqual(this.senderHash, ((Details) obj).senderHash) && Intrinsics.areEqual(this.day, ((Details) obj).day);
        }
        return true;
    }

    public int hashCode() {
        Integer pupilId = this.pupilId;
        int i = 0;
        // Each field's hash is added and the running total is multiplied by 31, with null fields
        // counting as 0. Int overflow simply wraps around, so large totals still give a usable
        // hash.
        int hashCode = (((((((((((((((pupilId != null ? pupilId.hashCode() : 0) * 31) + (this.unitId != null ? this.unitId.hashCode() : 0)) * 31) + (this.loginId != null ? this.loginId.hashCode() : 0)) * 31) + (this.id != null ? this.id.hashCode() : 0)) * 31) + (this.lessonId != null ? this.lessonId.hashCode() : 0)) * 31) + (this.event != null ? this.event.hashCode() : 0)) * 31) + (this.table != null ? this.table.hashCode() : 0)) * 31) + (this.senderHash != null ? this.senderHash.hashCode() : 0)) * 31;
        String day = this.day;
        if (day != null) {
            i = day.hashCode();
        }
        return hashCode + i;
    }

    public String toString() {
        return "Details(pupilId=" + this.pupilId + ", unitId=" + this.unitId + ", loginId=" + this.loginId + ", id=" + this.id + ", lessonId=" + this.lessonId + ", event=" + this.event + ", table=" + this.table + ", senderHash=" + this.senderHash + ", day=" + this.day + ")";
    }

    /**
     * Returns the raw "table" value, which is null when the JSON lacked it. Every category id is
     * non-null, so the PushCategory lookups treat a null table as no match.
     */
    public final String getTable() {
        return this.table;
    }
}
