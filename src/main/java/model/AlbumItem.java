package model;

import android.content.Context;
import android.database.Cursor;

/**
 * One media album (a MediaStore bucket) as a row of the album cursor: bucket id, display name and
 * the number of items in it.
 */
public class AlbumItem {
    public static final String COLUMN_ID = "bucket_id";
    public static final String COLUMN_NAME = "bucket_display_name";
    public static final String COLUMN_COUNT = "count";

    public final String id;
    public final String displayName;
    public final long count;

    public AlbumItem(String id, String displayName, long count) {
        this.id = id;
        this.displayName = displayName;
        this.count = count;
    }

    /** Reads the album at the cursor's current position. */
    public static AlbumItem valueOf(Cursor cursor) {
        int countIndex = cursor.getColumnIndex(COLUMN_COUNT);
        return new AlbumItem(
                cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_ID)),
                cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME)),
                countIndex < 0 ? 0 : cursor.getLong(countIndex));
    }

    public String getDisplayName(Context context) {
        return displayName;
    }
}
