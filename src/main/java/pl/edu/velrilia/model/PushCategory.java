/*
 * Maps push notification category ids to a drawable resource and a color int. Each constant stores
 * its id string, an icon resource and a color that Color.parseColor computes once at class
 * initialization. Companion looks categories up by id with a linear scan over values(), and
 * reports a miss as false, -1 or 0.
 */
package pl.edu.velrilia.model;

import android.graphics.Color;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import pl.edu.velrilia.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public enum PushCategory {
    /**
     * Ids are compared with equals, so matching is exact and case-sensitive. Some icons are
     * shared, and MESSAGE and MESSAGEBOX share both icon and color.
     */
    NOTE("Uwaga", R.drawable.ic_notes, Color.parseColor("#f57c00")),
    MESSAGE("Wiadomosc", R.drawable.ic_messages, Color.parseColor("#388e3c")),
    MESSAGEBOX("Messagebox", R.drawable.ic_messages, Color.parseColor("#388e3c")),
    GRADE("Ocena", R.drawable.ic_grades, Color.parseColor("#648dae")),
    ATTENDANCE("Frekwencja", R.drawable.ic_attendances, Color.parseColor("#651fff")),
    JUSTIFICATION("Usprawiedliwienie", R.drawable.ic_attendances, Color.parseColor("#14a37f")),
    SCHEDULE_CHANGES("PlanLekcjiZmiany", R.drawable.ic_plan, Color.parseColor("#9c27b0")),
    EXTRA_SCHEDULE_CHANGES("DodatkoweZajeciaZmiany", R.drawable.ic_plan, Color.parseColor("#9c2780")),
    HOMEWORK("ZadaniaDomowe", R.drawable.ic_homework, Color.parseColor("#ff9800")),
    EXAM("Sprawdzian", R.drawable.ic_exam, Color.parseColor("#ffc107")),
    LUCKY_NUMBER("Numerek", R.drawable.ic_lucky_number, Color.parseColor("#ff5722")),
    PAYMENT("Rozliczenie", R.drawable.ic_payments, Color.parseColor("#3f51b5")),
    SCHOOL_ANNOUNCEMENT("Info", R.drawable.ic_school_announcements, Color.parseColor("#03a9f4")),
    ANNOUNCEMENT("Ogloszenie", R.drawable.ic_school_announcements, Color.parseColor("#de37d0")),
    MEETINGS("Zebranie", R.drawable.ic_meetings, Color.parseColor("#637bfe"));

    private final int image;
    private final String id;
    private final int color;

    // inicjalizator obiektu dla jego właściwości
    private PushCategory(String id, int image, int color) {
        this.id = id;
        this.image = image;
        this.color = color;
    }

    public final String getId() {
        return this.id;
    }

    public final int getColor() {
        return this.color;
    }

    public final int getImage() {
        return this.image;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * A null or unknown id returns false, since every constant has a non-null literal id.
         */
        public final boolean isSupported(String id) {
            for (PushCategory category : PushCategory.values()) {
                if (Intrinsics.areEqual(category.getId(), id)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Returns the first matching category's packed ARGB color, or -1 when none matches. For
         * example, "Ocena" gives the int for #648dae with full alpha.
         */
        public final int getColor(String id) {
            PushCategory returnValue = null;
            for (PushCategory category : PushCategory.values()) {
                if (Intrinsics.areEqual(category.getId(), id)) {
                    returnValue = category;
                    break;
                }
            }

            if (returnValue != null) {
                return returnValue.getColor();
            }
            return -1;
        }

        /**
         * Returns the matching drawable resource id, or 0 on a miss; Android never assigns 0 as a
         * valid resource id.
         */
        public final int getImage(String id) {
            PushCategory returnValue = null;
            for (PushCategory category : PushCategory.values()) {
                if (Intrinsics.areEqual(category.getId(), id)) {
                    returnValue = category;
                    break;
                }
            }

            if (returnValue != null) {
                return returnValue.getImage();
            }
            return 0;
        }
    }

    private static final EnumEntries $ENTRIES;
    public static final Companion Companion;

    static {
        // Runs after all constants exist, so $ENTRIES and Companion's lookups see every category.
        $ENTRIES = EnumEntriesKt.enumEntries(values());
        Companion = new Companion(null);
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
