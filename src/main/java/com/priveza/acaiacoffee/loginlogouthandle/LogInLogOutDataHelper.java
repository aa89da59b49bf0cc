/*
 * Clears local database tables on sign-out with one Sugar deleteAll call per entity class, in a
 * fixed sequence.
 */
package com.priveza.acaiacoffee.loginlogouthandle;

import com.orm.SugarRecord;
import com.priveza.acaiacoffee.entities.BeanStashEntity;
import com.priveza.acaiacoffee.entities.BeanStashEntityDBLog;
import com.priveza.acaiacoffee.entities.BrewprintEntity;
import com.priveza.acaiacoffee.entities.BrewprintEntityDBLog;
import com.priveza.acaiacoffee.entities.DeleteRecordEntity;
import com.priveza.acaiacoffee.entities.FeedCache;
import com.priveza.acaiacoffee.entities.UserCache;
import com.priveza.acaiacoffee.entities.UserFollowCache;

public class LogInLogOutDataHelper {

    /** Deletes the signed-in user's local records: brewprints, bean stashes, their logs, delete records and caches. */
    public static void LogOutAndWipe() {
        // deleteAll removes every row of the table, with no filter on user.
        SugarRecord.deleteAll(BrewprintEntity.class);
        SugarRecord.deleteAll(BrewprintEntityDBLog.class);
        SugarRecord.deleteAll(BeanStashEntity.class);
        SugarRecord.deleteAll(BeanStashEntityDBLog.class);
        SugarRecord.deleteAll(DeleteRecordEntity.class);
        // Each table is cleared by its own call; if one throws, the tables after it keep their
        // rows.
        SugarRecord.deleteAll(FeedCache.class);
        SugarRecord.deleteAll(UserCache.class);
        // DBMigrateEntity is not in this list, so migration history survives sign-out.
        SugarRecord.deleteAll(UserFollowCache.class);
    }
}
