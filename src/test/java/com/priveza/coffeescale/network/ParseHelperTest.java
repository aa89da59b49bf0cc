/*
 * Checks a round trip through the Parse backend. After ParseHelper.init sets up the client, an
 * object is saved in the background and a query on a random key finds it again with the same
 * object id and note field.
 */
package com.priveza.coffeescale.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.parse.ParseObject;
import com.parse.ParseQuery;

import bolts.Task;

import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Needs the Parse backend of tools/services.sh running. */
@RunWith(RobolectricTestRunner.class)
public class ParseHelperTest {

    @Test
    public void savedObjectIsQueriedBack() throws Exception {
        ParseHelper.init(RuntimeEnvironment.getApplication());
        // A fresh random uuid per run means the query matches only this run's object, so rows left
        // by earlier runs cannot break the size check.
        String uuid = UUID.randomUUID().toString();
        ParseObject brewprint = new ParseObject("brewprint");
        brewprint.put("uuid", uuid);
        brewprint.put("note", "Kenya, 15 g");
        Task<Void> save = brewprint.saveInBackground();
        save.waitForCompletion();
        assertNull(save.getError());
        // Runs any callbacks that the save queued on Robolectric's paused main looper before the
        // query starts.
        shadowOf(Looper.getMainLooper()).idle();

        ParseQuery<ParseObject> query = ParseQuery.getQuery("brewprint");
        query.whereEqualTo("uuid", uuid);
        // find() blocks until the reply arrives, so no looper stepping is needed after it.
        List<ParseObject> found = query.find();
        assertEquals(1, found.size());
        assertEquals(brewprint.getObjectId(), found.get(0).getObjectId());
        assertEquals("Kenya, 15 g", found.get(0).getString("note"));
    }
}
