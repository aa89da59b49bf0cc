/*
 * Checks that Timers.init seeds one timer row for every method key in the _brewing_tool_method
 * array, even when called twice, with steps numbered from 1 and times above zero. It then checks
 * that backToDefault restores V60's seeded JSON after the row has been overwritten.
 */
package com.priveza.coffeescale.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.priveza.coffeescale.R;
import com.priveza.coffeescale.object.JsonHandler;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimersTest {

    @Test
    public void defaultTimersAreSeededOnceForEveryMethodAndRestored() {
        Context context = RuntimeEnvironment.getApplication();
        Timers.init(context);
        // The second init must add no duplicate rows.
        Timers.init(context);
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "priveza_timer_db", null);
        MethodsDao dao = new DaoMaster(helper.getWritableDatabase()).newSession().getMethodsDao();
        String[] keys = context.getResources().getStringArray(R.array._brewing_tool_method);
        // The count of rows with any method equals the number of keys, so no extra rows exist.
        assertEquals(keys.length, dao.queryBuilder().where(MethodsDao.Properties.Method.isNotNull()).list().size());
        for (String key : keys) {
            List<Methods> rows = dao.queryBuilder().where(MethodsDao.Properties.Method.eq(key)).build().list();
            assertEquals(key, 1, rows.size());
            List<TimerElement> steps = new JsonHandler().getTimerList(rows.get(0).getTimer(), key);
            assertFalse(key, steps.isEmpty());
            for (int i = 0; i < steps.size(); i++) {
                // Positions run 1, 2, 3 and so on, in list order.
                assertEquals(i + 1, steps.get(i).pos);
                // time is a string; Long.valueOf throws on a non-number, which also fails the
                // test.
                assertFalse(Long.valueOf(steps.get(i).time) <= 0);
            }
        }

        Methods v60 = dao.queryBuilder().where(MethodsDao.Properties.Method.eq("V60")).list().get(0);
        String defaults = v60.getTimer();
        // An empty Timer array replaces the defaults before the restore.
        v60.setTimer("{\"V60\":{\"Timer\":[]}}");
        dao.update(v60);
        Timers.backToDefault("V60", context);
        // A new session, so the check reads what backToDefault wrote rather than the v60 object
        // this session already holds.
        dao = new DaoMaster(helper.getWritableDatabase()).newSession().getMethodsDao();
        assertEquals(defaults, dao.queryBuilder().where(MethodsDao.Properties.Method.eq("V60")).list().get(0).getTimer());
        helper.close();
    }
}
