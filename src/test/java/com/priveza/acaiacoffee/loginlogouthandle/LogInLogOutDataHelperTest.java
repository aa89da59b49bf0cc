/*
 * Saves one row in each local table: brewprint and its log, bean stash and its log, the delete
 * record, and the feed, user and follow caches. It also adds one migration history entry. After
 * LogOutAndWipe, each of those tables must be empty, while the migration history keeps its single
 * row.
 */
package com.priveza.acaiacoffee.loginlogouthandle;

import static org.junit.Assert.assertEquals;

import com.orm.SugarRecord;
import com.priveza.acaiacoffee.entities.BeanStashEntity;
import com.priveza.acaiacoffee.entities.BeanStashEntityDBHelper;
import com.priveza.acaiacoffee.entities.BeanStashEntityDBLog;
import com.priveza.acaiacoffee.entities.BrewprintEntity;
import com.priveza.acaiacoffee.entities.BrewprintEntityDBHelper;
import com.priveza.acaiacoffee.entities.BrewprintEntityDBLog;
import com.priveza.acaiacoffee.entities.DBMigrateEntity;
import com.priveza.acaiacoffee.entities.DBMigrateEntityDBHelper;
import com.priveza.acaiacoffee.entities.DeleteRecordEntity;
import com.priveza.acaiacoffee.entities.DeleteRecordHelper;
import com.priveza.acaiacoffee.entities.FeedCache;
import com.priveza.acaiacoffee.entities.UserCache;
import com.priveza.acaiacoffee.entities.UserFollowCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogInLogOutDataHelperTest {

    @Test
    public void logOutWipesTheUsersRecordsOnly() {
        BrewprintEntity brewprint = new BrewprintEntity();
        brewprint.uuid = "b1";
        brewprint.save();
        BrewprintEntityDBHelper.generateLog(brewprint);
        BeanStashEntity bean = new BeanStashEntity();
        bean.uuid = "s1";
        bean.save();
        BeanStashEntityDBHelper.generateBeanstashLog(bean).save();
        DeleteRecordHelper.addDeleteRecord("d1");
        new FeedCache().save();
        new UserCache().save();
        new UserFollowCache().save();
        // This is the one record that must survive logout. The final assertion counts exactly this
        // row.
        DBMigrateEntityDBHelper.addDBMigrationHistory("brew_1");

        LogInLogOutDataHelper.LogOutAndWipe();

        // Each table's simple name is the assertion message, so a failure names the table that was
        // not wiped.
        for (Class<?> type : new Class<?>[]{BrewprintEntity.class, BrewprintEntityDBLog.class, BeanStashEntity.class,
                BeanStashEntityDBLog.class, DeleteRecordEntity.class, FeedCache.class, UserCache.class, UserFollowCache.class}) {
            assertEquals(type.getSimpleName(), 0, SugarRecord.count(type));
        }
        // Migration history is outside the wipe. Exactly one row, the one added above, must
        // remain.
        assertEquals(1, SugarRecord.count(DBMigrateEntity.class));
    }
}
