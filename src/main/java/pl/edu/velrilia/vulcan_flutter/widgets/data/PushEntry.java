/*
 * Holds a stored push together with an integer id and a time value, mapped to the JSON keys "id",
 * "push" and "time". equals and hashCode combine id, time and push, so two entries with equal
 * pushes but different times stay distinct. Only push and time have getters.
 */
package pl.edu.velrilia.vulcan_flutter.widgets.data;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public final class PushEntry implements Serializable {
    @SerializedName("id")
    private int id;
    @SerializedName("push")
    private Push push;
    @SerializedName("time")
    private long time;

    public boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof PushEntry) && this.id == ((PushEntry) obj).id && this.time == ((PushEntry) obj).time && Intrinsics.areEqual(this.push, ((PushEntry) obj).push);
        }
        return true;
    }

    public int hashCode() {
        int i = this.id * 31;
        long time = this.time;
        // Folds time to 32 bits by XOR-ing its halves, adds it to id*31 and multiplies the sum by
        // 31 before push's hash is added. A null push adds 0.
        int i2 = (i + ((int) (time ^ (time >>> 32)))) * 31;
        Push push = this.push;
        return i2 + (push != null ? push.hashCode() : 0);
    }

    public String toString() {
        return "PushEntry(id=" + this.id + ", time=" + this.time + ", push=" + this.push + ")";
    }

    public final Push getPush() {
        return this.push;
    }

    public final long getTime() {
        return this.time;
    }
}
