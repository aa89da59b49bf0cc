/*
 * Opens the greenDAO timer database through one DevOpenHelper per instance. Each public method
 * builds a fresh session through dao(), runs its query or updates, then closes the helper, so the
 * next call reopens the database. The method name passed to the constructor is what checkTarget()
 * and updateWoodneckTimer() look for.
 */
package com.priveza.coffeescale.object;

import android.content.Context;

import com.priveza.coffeescale.timer.DaoMaster;
import com.priveza.coffeescale.timer.Methods;
import com.priveza.coffeescale.timer.MethodsDao;
import com.priveza.coffeescale.timer.Timers;
import com.priveza.coffeescale.utils.ApplicationUtils;
import com.priveza.coffeescale.utils.BrewingToolConstants;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** Looks up a method's stored timers and renames the legacy woodneck timers. */
public class TimerHelper {
    private static final String TAG = "TimerHelper";
    private final String target;
    private final DaoMaster.DevOpenHelper helper;

    public TimerHelper(String target, Context context) {
        this.target = target;
        this.helper = new DaoMaster.DevOpenHelper(context, Timers.DB_NAME, null);
    }

    private MethodsDao dao() {
        // On first open, getWritableDatabase() creates the METHODS table through
        // DevOpenHelper.onCreate.
        return new DaoMaster(helper.getWritableDatabase()).newSession().getMethodsDao();
    }

    /** True when the timer database holds a row of the target method. */
    public boolean checkTarget() {
        return checkTarget(target);
    }

    public boolean checkTarget(String method) {
        // Counts matching rows without loading them; any count above zero, such as 2, gives true.
        boolean found = dao().queryBuilder().where(MethodsDao.Properties.Method.eq(method)).count() > 0;
        helper.close();
        ApplicationUtils.logcat(TAG, method + " timer stored: " + found);
        return found;
    }

    /** Renames the target's rows to WOODNECK, the key inside their timer JSON too. */
    public void updateWoodneckTimer() {
        MethodsDao dao = dao();
        List<Methods> rows = dao.queryBuilder().where(MethodsDao.Properties.Method.eq(target)).list();
        for (Methods row : rows) {
            try {
                JSONObject json = new JSONObject(row.getTimer());
                // Moves the value stored under the old method key to the WOODNECK key of the same
                // JSON object.
                json.put(BrewingToolConstants.WOODNECK, json.remove(target));
                row.setTimer(json.toString());
            } catch (JSONException e) {
                ApplicationUtils.logError(TAG, "timer of " + target + ": " + e.getMessage());
            }
            // The row is renamed even when its timer JSON failed to parse, so every matched row
            // loses the target name.
            row.setMethod(BrewingToolConstants.WOODNECK);
            dao.update(row);
        }
        helper.close();
    }
}
