/*
 * Creates the local SQLite schema of seven tables: beans, three timer-element tables, scale,
 * settings and recipes. On upgrade it rebuilds the schema empty, so stored rows are lost. The
 * public string constants give table and flag names; of the table names, only beans, scale,
 * settings and recipes match tables created here.
 */
package com.priveza.coffeescale.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Owns the local "priveza_db" SQLite database. onCreate runs only when the database file does not
 * exist yet.
 */
public class SQLLiteHelper extends SQLiteOpenHelper {
    //init flag
    public static final String POUR_IF_INIT = "POUR_INIT";
    public static final String CUSTOM_IF_INIT = "CUSTOM_INIT";
    public static final String BEAN_IF_INIT = "BEAN_INIT";
    public static final String TIMER_DB_STATE = "TIMER_INIT";
    public static final String FRENCHPRESS_IF_INIT = "FRENCHPRESS_INIT";
    //table
    public static final String bean_table = "beans";
    /**
     * None of these timer table names is created by onCreate.
     */
    public static final String timer_table_V60 = "timer_table_V60";
    public static final String timer_table_Bee_House = "timer_table_Bee_House";
    public static final String timer_table_Chemex = "timer_table_Chemex";
    public static final String timer_table_Clever = "timer_table_Clever";
    public static final String timer_table_Kalita_Wave = "timer_table_Kalita_wave";
    public static final String timer_table_Walkure = "timer_table_Walure";
    public static final String timer_table_Custom_1 = "timer_table_Custom_1";
    public static final String timer_table_Custom_2 = "timer_table_Custom_2";
    public static final String timer_table_Custom_3 = "timer_table_Custom_3";
    public static final String timer_table_Woodnect = "timer_table_Woodnect";
    public static final String timer_table_Aeropress = "timer_table_Aeropress";
    public static final String timer_table_Moka_pot = "timer_table_Moka_Pot";
    public static final String timer_table_Bonmac = "timer_table_Bonmac";
    public static final String timer_table_French_Press = "timer_table_French_Press";
    public static final String timer_table_Siphon = "timer_table_Siphon";
    public static final String timer_table_Eva_Solo = "timer_table_Eva_Solo";
    public static final String scale_table = "scale";
    public static final String setting_table = "settings";
    public static final String recipe_table = "recipes";


    //DB type
    private final String type_text = " TEXT";
    private final String type_integer = " INTEGER";
    /**
     * Column separator placed between the column definitions of the recipes table.
     */
    private final String new_data = " , ";



    public SQLLiteHelper(Context context) {
        // Database file "priveza_db" with the default cursor factory and schema version 4; opening
        // a file stored with a lower version runs onUpgrade.
        super(context, "priveza_db", null, 4);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("DB","Creating tables");
        // created_at defaults to the insert time, so an insert needs only bean_name.
        db.execSQL("CREATE TABLE beans (_id INTEGER PRIMARY KEY AUTOINCREMENT, bean_name TEXT NOT NULL, created_at DATETIME DEFAULT CURRENT_TIMESTAMP);");

        // The three timer-element tables share one shape: a title, a time stored as text and an
        // integer position.
        db.execSQL("CREATE TABLE timer_element_pour (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT NOT NULL,time TEXT NOT NULL,pos INTEGER NOT NULL);");

        db.execSQL("CREATE TABLE timer_element_french (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT NOT NULL,time TEXT NOT NULL,pos INTEGER NOT NULL);");
        db.execSQL("CREATE TABLE timer_element_custom (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT NOT NULL,time TEXT NOT NULL,pos INTEGER NOT NULL);");
        // Scale rows are keyed by MAC id text and settings by name, so a plain INSERT with an
        // existing key fails.
        db.execSQL("CREATE TABLE scale (scale_mac_id TEXT PRIMARY KEY, scale_name TEXT NOT NULL);");
        db.execSQL("CREATE TABLE settings (setting_name TEXT PRIMARY KEY, setting_value TEXT NOT NULL);");

        // In recipes, bean weight, ratio, water weights and grind are TEXT, temp is FLOAT, and
        // rating, total_time and unit are INTEGER; created_at is filled on insert.
        db.execSQL("CREATE TABLE recipes (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT" +
                this.new_data + "bean_name TEXT" + this.new_data + "bean_water_ratio TEXT" +
                this.new_data + "bean_weight TEXT" + this.new_data + "brew_file_name TEXT" +
                this.new_data + "grind TEXT" + this.new_data + "notes TEXT" + this.new_data +
                "rating INTEGER" + this.new_data + "temp FLOAT " + this.new_data + "total_time INTEGER" + this.new_data +
                "unit INTEGER" + this.new_data + "water_weight TEXT" + this.new_data + "picpath TEXT" + this.new_data +
                "actual_water_weight TEXT" + this.new_data + "temp_unit TEXT " +
                ",created_at DATETIME DEFAULT CURRENT_TIMESTAMP);");


        Log.i("dbhelper","dbhelper on create");

    }

    /**
     * Ignores both version numbers: drops every table that onCreate makes, then recreates them
     * empty, so all beans, scales, settings and recipes are lost on each upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL("DROP TABLE IF EXISTS timer_element_pour");
        db.execSQL("DROP TABLE IF EXISTS timer_element_french");
        db.execSQL("DROP TABLE IF EXISTS timer_element_custom");
        db.execSQL("DROP TABLE IF EXISTS scale");
        db.execSQL("DROP TABLE IF EXISTS settings");
        db.execSQL("DROP TABLE IF EXISTS beans");
        db.execSQL("DROP TABLE IF EXISTS recipes");
        // Recreation must come after the drops, because onCreate uses plain CREATE TABLE and would
        // fail on a table that still exists.
        onCreate(db);

    }
}
