/*
 * Turns stored integer ordinals back into the RecentFile.Type and SharedType enums for Room, and
 * null stays null; an ordinal at or beyond an enum's length throws ArrayIndexOutOfBoundsException.
 */
package app.cloud.cache;

import androidx.room.TypeConverter;

import com.fenlerel.connect.common.files.RecentFile;
import com.fenlerel.libfilemng.SharedType;

public final class CacheTypeConverters {
    @TypeConverter
    public static final RecentFile.Type toRecentFileType(Integer ordinal) {
        return ordinal != null ? RecentFile.Type.values()[ordinal] : null;
    }

    @TypeConverter
    public static final SharedType toSharedType(Integer ordinal) {
        return ordinal != null ? SharedType.values()[ordinal] : null;
    }
}
