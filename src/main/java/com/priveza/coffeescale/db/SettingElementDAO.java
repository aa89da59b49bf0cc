/*
 * Empties the settings table of SQLLiteHelper; the owner calls close when done.
 */
package com.priveza.coffeescale.db;

import android.content.Context;

/** The "settings" table of SQLLiteHelper. */
public class SettingElementDAO {
    private final SQLLiteHelper helper;

    public SettingElementDAO(Context context) {
        helper = new SQLLiteHelper(context);
    }

    /** Deletes every row. */
    public void truncateTable() {
        // A null where-clause and null arguments delete every row.
        helper.getWritableDatabase().delete(SQLLiteHelper.setting_table, null, null);
    }

    public void close() {
        helper.close();
    }
}
