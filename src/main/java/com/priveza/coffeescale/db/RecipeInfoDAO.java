/*
 * Runs one query over the recipes table, ordered by _id, and copies each row's twelve columns by
 * position into a RecipeInfo. An empty table gives an empty list.
 */
package com.priveza.coffeescale.db;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/** Reads the legacy "recipes" table of SQLLiteHelper. */
public class RecipeInfoDAO {
    private final SQLLiteHelper helper;

    public RecipeInfoDAO(Context context) {
        helper = new SQLLiteHelper(context);
    }

    /** Every recipe in insertion order; a missing brew_file_name reads as "". */
    public List<RecipeInfo> get_all_recipes() {
        List<RecipeInfo> recipes = new ArrayList<RecipeInfo>();
        // The indexes read below follow this projection order. Adding or reordering a column name
        // here means shifting every index after it.
        Cursor c = helper.getReadableDatabase().query(SQLLiteHelper.recipe_table, new String[]{"brew_file_name",
                "total_time", "temp", "temp_unit", "unit", "bean_name", "bean_weight", "grind", "notes", "picpath",
                "rating", "bean_water_ratio"}, null, null, null, null, "_id");
        while (c.moveToNext()) {
            RecipeInfo r = new RecipeInfo();
            // Only brew_file_name is null-checked. The other text columns can come back null.
            r.brewprint_data = c.isNull(0) ? "" : c.getString(0);
            r.total_time = c.getInt(1);
            r.temperature = c.getFloat(2);
            r.temperature_unit = c.getString(3);
            r.unit = c.getInt(4);
            r.coffeeBeanName = c.getString(5);
            r.bean_weight = c.getString(6);
            r.grind = c.getString(7);
            r.notes = c.getString(8);
            r.pic_path = c.getString(9);
            r.rating = c.getInt(10);
            r.bean_water_ratio = c.getString(11);
            recipes.add(r);
        }
        c.close();
        // The helper is closed after every call, so each call opens the database again.
        helper.close();
        return recipes;
    }
}
