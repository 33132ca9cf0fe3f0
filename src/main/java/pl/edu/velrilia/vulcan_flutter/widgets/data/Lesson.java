/*
 * Describes one lesson entry with six fields and no serialized-name annotations. equals and
 * hashCode combine all six fields in the order lessonId, completedId, timeSlotPosition,
 * planSubjectWithChange, timeWithRoom, current. Getters expose every field except lessonId.
 */
package pl.edu.velrilia.vulcan_flutter.widgets.data;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public final class Lesson implements Serializable {
    /**
     * Boxed, so unlike the primitive lessonId it can be null.
     */
    private Long completedId;
    private boolean current;
    private long lessonId;
    private String planSubjectWithChange;
    private String timeSlotPosition;
    private String timeWithRoom;

    public boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof Lesson) && this.lessonId == ((Lesson) obj).lessonId && Intrinsics.areEqual(this.completedId, ((Lesson) obj).completedId) && Intrinsics.areEqual(this.timeSlotPosition, ((Lesson) obj).timeSlotPosition) && Intrinsics.areEqual(this.planSubjectWithChange, ((Lesson) obj).planSubjectWithChange) && Intrinsics.areEqual(this.timeWithRoom, ((Lesson) obj).timeWithRoom) && this.current == ((Lesson) obj).current;
        }
        return true;
    }

    public int hashCode() {
        long lessonId = this.lessonId;
        // Folds the 64-bit id into 32 bits by XOR-ing its high and low halves. For example,
        // lessonId 5 gives 5, and multiplying by 31 gives 155 before completedId's hash is added.
        int i = ((int) (lessonId ^ (lessonId >>> 32))) * 31;
        Long completedId = this.completedId;
        int i2 = 0;
        int hashCode = (((((i + (completedId != null ? completedId.hashCode() : 0)) * 31) + (this.timeSlotPosition != null ? this.timeSlotPosition.hashCode() : 0)) * 31) + (this.planSubjectWithChange != null ? this.planSubjectWithChange.hashCode() : 0)) * 31;
        String timeWithRoom = this.timeWithRoom;
        if (timeWithRoom != null) {
            i2 = timeWithRoom.hashCode();
        }
        int i3 = (hashCode + i2) * 31;
        // The flag adds 1 or 0 after the final multiply by 31, so two lessons that differ only in
        // current have hashes one apart.
        int current = this.current ? 1 : 0;
        return i3 + current;
    }

    public String toString() {
        return "Lesson(lessonId=" + this.lessonId + ", completedId=" + this.completedId + ", timeSlotPosition=" + this.timeSlotPosition + ", planSubjectWithChange=" + this.planSubjectWithChange + ", timeWithRoom=" + this.timeWithRoom + ", current=" + this.current + ")";
    }

    /**
     * Returns null when the lesson has no completedId, so callers must check before unboxing.
     */
    public final Long getCompletedId() {
        return this.completedId;
    }

    public final boolean isCurrent() {
        return this.current;
    }

    public final String getPlanSubjectWithChange() {
        return this.planSubjectWithChange;
    }

    public final String getTimeSlotPosition() {
        return this.timeSlotPosition;
    }

    public final String getTimeWithRoom() {
        return this.timeWithRoom;
    }
}
