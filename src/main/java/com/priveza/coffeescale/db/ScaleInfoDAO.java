/*
 * Looks up, inserts and renames scale rows keyed by MAC id through SQLLiteHelper. The owner calls
 * close when it is done.
 */
package com.priveza.coffeescale.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/** The named scales, in the "scale" table of SQLLiteHelper. */
public class ScaleInfoDAO {
    private final SQLLiteHelper helper;

    public ScaleInfoDAO(Context context) {
        helper = new SQLLiteHelper(context);
    }

    /** Null when the scale has no row. */
    public ScaleInfo getScaleInfoWithMacID(String mac) {
        Cursor cursor = helper.getReadableDatabase().query(SQLLiteHelper.scale_table,
                new String[]{"scale_mac_id", "scale_name"}, "scale_mac_id=?", new String[]{mac}, null, null, null);
        try {
            // Only the first matching row is used if several rows share a MAC id.
            return cursor.moveToFirst() ? new ScaleInfo(cursor.getString(0), cursor.getString(1)) : null;
        } finally {
            cursor.close();
        }
    }

    public void createScaleInfo(String mac, String name) {
        ContentValues values = new ContentValues();
        values.put("scale_mac_id", mac);
        values.put("scale_name", name);
        // insert does not look for an existing row, so a second call with the same MAC id adds
        // another row unless the table forbids it.
        helper.getWritableDatabase().insert(SQLLiteHelper.scale_table, null, values);
    }

    /**
     * The name parameter comes before the MAC id, the reverse of createScaleInfo.
     */
    public void updateName(String name, String mac) {
        ContentValues values = new ContentValues();
        values.put("scale_name", name);
        // Nothing changes when no row has that MAC id.
        helper.getWritableDatabase().update(SQLLiteHelper.scale_table, values, "scale_mac_id=?", new String[]{mac});
    }

    public void close() {
        helper.close();
    }
}
