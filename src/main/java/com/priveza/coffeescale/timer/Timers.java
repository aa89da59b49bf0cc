/*
 * Seeds and restores the step timers of each brewing method in the METHODS table of the
 * priveza_timer_db database. toJson flattens each defaults row into the JSON text stored in the
 * TIMER column, and the row's key goes into METHOD. addMissing inserts a row only for a key that
 * has no row yet, so init and addNewTimers4Version2_1_0 can run repeatedly without creating
 * duplicates. backToDefault overwrites the stored timer of one method. Each database pass opens
 * its own DevOpenHelper and closes it at the end.
 */
package com.priveza.coffeescale.timer;

import android.content.Context;

import com.priveza.coffeescale.utils.BrewingToolConstants;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Default step timers of each brewing method, stored in the timer database as
 * {"method":{"Timer":[{"pos":1,"title":"..","time":"30"},...]}} (times in seconds).
 */
public class Timers {
    /**
     * The same file name is passed to DevOpenHelper by every pass here.
     */
    public static final String DB_NAME = "priveza_timer_db";

    /** Each row: the method key, then title and seconds of each step. */
    private static final String[][] DEFAULTS = {
            {BrewingToolConstants.V60, "Bloom", "30", "1st Pour", "45", "2nd Pour", "45", "Drawdown", "60"},
            {BrewingToolConstants.BEE_HOUSE, "Bloom", "30", "1st Pour", "60", "2nd Pour", "60", "Drawdown", "60"},
            {BrewingToolConstants.CHEMEX, "Bloom", "45", "1st Pour", "60", "2nd Pour", "60", "Drawdown", "90"},
            {BrewingToolConstants.CLEVER, "Pour", "30", "Steep", "120", "Drain", "60"},
            {BrewingToolConstants.KALITA_WAVE, "Bloom", "30", "1st Pour", "40", "2nd Pour", "40", "3rd Pour", "40", "Drawdown", "60"},
            {BrewingToolConstants.WALKURE, "Bloom", "30", "1st Pour", "60", "2nd Pour", "60", "Drawdown", "60"},
            {BrewingToolConstants.WOODNECK, "Bloom", "30", "1st Pour", "60", "2nd Pour", "60", "Drawdown", "60"},
            {BrewingToolConstants.CUSTOM_1, "Brew", "60"},
            {BrewingToolConstants.CUSTOM_2, "Brew", "60"},
            {BrewingToolConstants.CUSTOM_3, "Brew", "60"},
    };

    /** Methods added in 2.1.0. */
    private static final String[][] DEFAULTS_2_1_0 = {
            {BrewingToolConstants.AEROPRESS, "Pour", "20", "Stir", "10", "Steep", "60", "Press", "30"},
            {BrewingToolConstants.MOKA_POT, "Heat", "240", "Brew", "60"},
            {BrewingToolConstants.BONMAC, "Bloom", "30", "1st Pour", "60", "2nd Pour", "60", "Drawdown", "60"},
            {BrewingToolConstants.FRENCH_PRESS, "Pour", "30", "Steep", "210", "Press", "30"},
            {BrewingToolConstants.SIPHON, "Heat", "120", "Stir", "30", "Steep", "60", "Drawdown", "45"},
            {BrewingToolConstants.EVA_SOLO, "Pour", "30", "Steep", "210", "Serve", "10"},
    };

    /** Stores the default timers of every method that has none yet. */
    public static void init(Context context) {
        // Two passes, each opening and closing the database; an existing row keeps its stored
        // timer.
        addMissing(context, DEFAULTS);
        addMissing(context, DEFAULTS_2_1_0);
    }

    /**
     * Runs only the second pass of init; methods that are already stored are skipped.
     */
    public static void addNewTimers4Version2_1_0(Context context) {
        addMissing(context, DEFAULTS_2_1_0);
    }

    /** Puts the method's default timers back; a method without defaults is left alone. */
    public static void backToDefault(String target, Context context) {
        // The earlier array is searched first, so a key present in both arrays would take its
        // DEFAULTS steps; an unknown or null key reaches the return below.
        String[] steps = find(target, DEFAULTS);
        if (steps == null) {
            steps = find(target, DEFAULTS_2_1_0);
        }
        if (steps == null) {
            return;
        }
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, DB_NAME, null);
        MethodsDao dao = new DaoMaster(helper.getWritableDatabase()).newSession().getMethodsDao();
        List<Methods> rows = dao.queryBuilder().where(MethodsDao.Properties.Method.eq(target)).list();
        // With no stored row, one is inserted; otherwise only the first matching row is rewritten,
        // and any further rows with the same key keep their old timer.
        if (rows.isEmpty()) {
            dao.insert(new Methods(null, target, toJson(steps)));
        } else {
            rows.get(0).setTimer(toJson(steps));
            dao.update(rows.get(0));
        }
        helper.close();
    }

    /**
     * Linear scan that compares each row's key with equals and returns the whole row, key
     * included, which is the form toJson expects.
     */
    private static String[] find(String method, String[][] defaults) {
        for (String[] steps : defaults) {
            if (steps[0].equals(method)) {
                return steps;
            }
        }
        return null;
    }

    private static void addMissing(Context context, String[][] defaults) {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, DB_NAME, null);
        MethodsDao dao = new DaoMaster(helper.getWritableDatabase()).newSession().getMethodsDao();
        for (String[] steps : defaults) {
            // Counting rows by METHOD keeps the pass idempotent: with V60 already stored, only
            // missing keys such as Aeropress are inserted.
            if (dao.queryBuilder().where(MethodsDao.Properties.Method.eq(steps[0])).count() == 0) {
                dao.insert(new Methods(null, steps[0], toJson(steps)));
            }
        }
        helper.close();
    }

    private static String toJson(String[] steps) {
        try {
            JSONArray timer = new JSONArray();
            // Pairs start at index 1. For the nine-string V60 row, i runs 1, 3, 5, 7, giving pos
            // (i+1)/2 = 1 to 4, and i = 9 stops the loop because steps[10] does not exist. A
            // trailing unpaired string is ignored, and a key-only row gives an empty array.
            for (int i = 1; i + 1 < steps.length; i += 2) {
                timer.put(new JSONObject().put("pos", (i + 1) / 2).put("title", steps[i]).put("time", steps[i + 1]));
            }
            // For example, the Custom 1 row yields one step, pos 1, title Brew, time "60", nested
            // under Custom 1 and then Timer; the time stays a string.
            return new JSONObject().put(steps[0], new JSONObject().put("Timer", timer)).toString();
        } catch (JSONException e) {
            // Turns the checked JSONException into an unchecked one, so callers need no try block.
            throw new IllegalStateException(e);
        }
    }
}
