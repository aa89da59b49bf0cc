/*
 * Checks the start-up migration that renames a stored timer method from the WOODNECT key to
 * WOODNECK and adds the timers of later methods, run through startUp in the same way as
 * MainActivity's onCreate. The FIXED_WOODNECK flag in ProfilePreference gates the migration, so
 * running startUp twice must leave one renamed row and exactly one row for each added method.
 * Timers live in greenDAO Methods rows whose timer column holds JSON keyed by the method name.
 */
package com.priveza.coffeescale.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.priveza.coffeescale.timer.DaoMaster;
import com.priveza.coffeescale.timer.Methods;
import com.priveza.coffeescale.timer.MethodsDao;
import com.priveza.coffeescale.timer.TimerElement;
import com.priveza.coffeescale.timer.Timers;
import com.priveza.coffeescale.utils.BrewingToolConstants;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimerHelperTest {

    /** The start-up step of MainActivity.onCreate. */
    private static void startUp(Context context, ProfilePreference profileSetting) {
        // checkTarget() with no argument decides whether a legacy row exists. The flag is tested
        // first, so once it is set the migration branch never runs again.
        TimerHelper timerHelper = new TimerHelper(BrewingToolConstants.WOODNECT, context);
        if (!profileSetting.getBoolean(ProfilePreference.FIXED_WOODNECK) && timerHelper.checkTarget()) {
            timerHelper.updateWoodneckTimer();
            profileSetting.setBoolean(ProfilePreference.FIXED_WOODNECK, true);
            // On the second startUp the flag is already true, so only the else branch's
            // checkTarget(WOODNECK) runs.
            Timers.addNewTimers4Version2_1_0(context);
        } else {
            timerHelper.checkTarget(BrewingToolConstants.WOODNECK);
        }
    }

    private static List<Methods> rows(MethodsDao dao, String method) {
        // Returns every row whose method column equals the key, or an empty list when there is
        // none.
        return dao.queryBuilder().where(MethodsDao.Properties.Method.eq(method)).build().list();
    }

    @Test
    public void legacyWoodnectTimerIsRenamedOnceAndNewTimersAdded() {
        Context context = RuntimeEnvironment.getApplication();
        // The asserts rely on this being the same database file that TimerHelper and Timers write
        // to.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "priveza_timer_db", null);
        MethodsDao dao = new DaoMaster(helper.getWritableDatabase()).newSession().getMethodsDao();
        // A V60 row that the migration must leave untouched; it is checked at the end.
        dao.insert(new Methods(null, "V60", "{\"V60\":{\"Timer\":[{\"pos\":1,\"title\":\"Bloom\",\"time\":\"30\"}]}}"));
        dao.insert(new Methods(null, "Woodnect", "{\"Woodnect\":{\"Timer\":[{\"pos\":1,\"title\":\"Bloom\",\"time\":\"40\"},"
                + "{\"pos\":2,\"title\":\"Pour\",\"time\":\"100\"}]}}"));
        ProfilePreference profile = new ProfilePreference(context);

        // Called twice to show that the work happens once: the second run must add no rows.
        startUp(context, profile);
        startUp(context, profile);

        // A new session, so the checks read what startUp wrote rather than entities this session
        // already holds.
        dao = new DaoMaster(helper.getWritableDatabase()).newSession().getMethodsDao();
        assertTrue(profile.getBoolean(ProfilePreference.FIXED_WOODNECK));
        assertTrue(rows(dao, BrewingToolConstants.WOODNECT).isEmpty());
        List<Methods> woodneck = rows(dao, BrewingToolConstants.WOODNECK);
        assertEquals(1, woodneck.size());
        // Parsing under the new key shows that the JSON root key was renamed too. The two steps
        // and the time of 100 come from the legacy row.
        List<TimerElement> steps = new JsonHandler().getTimerList(woodneck.get(0).getTimer(), BrewingToolConstants.WOODNECK);
        assertEquals(2, steps.size());
        assertEquals("100", steps.get(1).time);
        for (String method : new String[]{BrewingToolConstants.AEROPRESS, BrewingToolConstants.MOKA_POT,
                BrewingToolConstants.BONMAC, BrewingToolConstants.FRENCH_PRESS, BrewingToolConstants.SIPHON,
                BrewingToolConstants.EVA_SOLO}) {
            List<Methods> added = rows(dao, method);
            // The method name is the failure message, so a failure names which added method is
            // missing or duplicated.
            assertEquals(method, 1, added.size());
            assertFalse(new JsonHandler().getTimerList(added.get(0).getTimer(), method).isEmpty());
        }
        // V60's first step still has the time 30 it was inserted with.
        assertEquals("30", new JsonHandler().getTimerList(rows(dao, "V60").get(0).getTimer(), "V60").get(0).time);
        helper.close();
    }
}
