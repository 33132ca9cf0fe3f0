/*
 * Maps each push category id string to a drawable resource and a colour int. The colours are
 * parsed from hex strings once, when the enum constants are built. The companion's linear search
 * matches Push's table value against these ids and returns -1 for the colour and 0 for the image
 * when nothing matches. ATTENDANCE and JUSTIFICATION share one drawable, so the image alone does
 * not identify a category.
 */
package pl.edu.velrilia.vulcan_flutter.widgets.data;

import android.graphics.Color;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import pl.edu.velrilia.hebe.R;

public enum PushCategory {
    /**
     * Each constant takes, in order, the id matched against a push's table value, a drawable
     * resource id and an ARGB colour int. The id match is exact and case-sensitive.
     */
    NOTE("Uwaga", R.drawable.ic_notes, Color.parseColor("#f57c00")),
    MESSAGE("Wiadomosc", R.drawable.ic_messages, Color.parseColor("#388e3c")),
    GRADE("Ocena", R.drawable.ic_grades, Color.parseColor("#648dae")),
    ATTENDANCE("Frekwencja", R.drawable.ic_attendances, Color.parseColor("#651fff")),
    JUSTIFICATION("Usprawiedliwienie", R.drawable.ic_attendances, Color.parseColor("#14a37f")),
    SCHEDULE_CHANGES("PlanLekcjiZmiany", R.drawable.ic_plan, Color.parseColor("#9c27b0")),
    HOMEWORK("ZadaniaDomowe", R.drawable.ic_homework, Color.parseColor("#ff9800")),
    EXAM("Sprawdzian", R.drawable.ic_exam, Color.parseColor("#ffc107")),
    LUCKY_NUMBER("Numerek", R.drawable.ic_lucky_number, Color.parseColor("#ff5722")),
    PAYMENT("Rozliczenie", R.drawable.ic_payments, Color.parseColor("#3f51b5")),
    SCHOOL_ANNOUNCEMENT("Info", R.drawable.ic_school_announcements, Color.parseColor("#03a9f4")),
    MEETINGS("Zebranie", R.drawable.ic_meetings, Color.parseColor("#637bfe"));
    
    /**
     * Static holder for the lookup methods, which callers reach as
     * PushCategory.Companion.getColorById and getImageById.
     */
    public static final Companion Companion = new Companion(null);
    private final int color;

    private final String id;
    private final int image;

    PushCategory(String id, int image, int color) {
        this.id = id;
        this.image = image;
        this.color = color;
    }

    public final int getColor() {
        return this.color;
    }

    public final String getId() {
        return this.id;
    }

    public final int getImage() {
        return this.image;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        // Returns -1 when no category has the given id
        public final int getColorById(String id) {
            PushCategory pushCategory;
            // values() returns a new copy of the constant array on each call, so every lookup
            // allocates that array and then scans it.
            PushCategory[] values = PushCategory.values();
            int length = values.length;
            int i = 0;
            // Scans in declaration order and stops at the first constant whose id equals the
            // argument. For example, "Ocena" stops at index 2 and returns GRADE's colour. A null
            // argument never matches, because every id here is non-null.
            while (true) {
                if (i >= length) {
                    pushCategory = null;
                    break;
                }
                pushCategory = values[i];
                if (Intrinsics.areEqual(pushCategory.getId(), id)) {
                    break;
                }
                i++;
            }
            if (pushCategory == null) {
                return -1;
            }
            return pushCategory.getColor();
        }

        // Returns 0 when no category has the given id
        public final int getImageById(String id) {
            PushCategory pushCategory;
            PushCategory[] values = PushCategory.values();
            int length = values.length;
            int i = 0;
            // Uses the same scan as getColorById. For example, "Frekwencja" and
            // "Usprawiedliwienie" both return ic_attendances.
            while (true) {
                if (i >= length) {
                    pushCategory = null;
                    break;
                }
                pushCategory = values[i];
                if (Intrinsics.areEqual(pushCategory.getId(), id)) {
                    break;
                }
                i++;
            }
            if (pushCategory == null) {
                return 0;
            }
            return pushCategory.getImage();
        }
    }
}
