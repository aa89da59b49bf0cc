/*
 * Integration tests run SyncService against a live Parse backend. Before each test, Parse is
 * initialized and the service is created and bound. Each test saves local rows the way the screens
 * save them and announces them with the EventBus events the service handles. It then polls the
 * server or the local database through await until the expected state appears. Every row is tied
 * to a random per-instance user id, so server rows from other runs never match this test's
 * queries.
 */
package com.priveza.acaiacoffee.datasync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.priveza.acaiacoffee.entities.BeanStashEntity;
import com.priveza.acaiacoffee.entities.BrewprintEntity;
import com.priveza.acaiacoffee.entities.DeleteRecordHelper;
import com.priveza.acaiacoffee.misc.DataDeleter;
import com.priveza.acaiacoffee.misc.DateDatHelper;
import com.priveza.acaiacoffee.misc.DirtyBrewprintHandler;
import com.priveza.acaiacoffee.newbrewprint.DetailHelper;
import com.priveza.coffeescale.network.ParseHelper;
import com.priveza.coffeescale.object.AccountPreference;
import com.priveza.datasync.StartDownloadUserDataEvent;
import com.priveza.utility.GlobalSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import de.greenrobot.event.EventBus;

/** Needs the Parse backend of tools/services.sh running. */
@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * remote() filters by this id, and logIn stores it as the account's user.
     */
    private final String userId = "sync-" + UUID.randomUUID();
    private ServiceController<SyncService> service;

    @Before
    public void bindService() {
        // Parse must be set up before the service is created. The service is only created and
        // bound, not started, so its work is driven by the events the tests post.
        ParseHelper.init(context);
        service = Robolectric.buildService(SyncService.class).create();
        ((SyncService.SyncServiceBinder) service.get().onBind(new Intent(context, SyncService.class))).getService();
    }

    @After
    public void unbindService() {
        // Destroying the service after each test leaves the next test a fresh one.
        service.destroy();
    }

    /**
     * Login is written only to local preferences: the login type, the id and a token derived from
     * it. Nothing is sent to the server here.
     */
    private void logIn() {
        AccountPreference account = new AccountPreference(context);
        account.setLoginType("email");
        account.setUserId(userId);
        account.setToken("token-" + userId);
    }

    /** A brew as the share screen saves it, announced with CreateBrewprintEvent. */
    private BrewprintEntity saveBrew(String note) throws Exception {
        // nanoTime gives each saved brew its own weight file in the app's private files directory.
        String file = "brew_" + System.nanoTime();
        FileOutputStream out = context.openFileOutput(file, Context.MODE_PRIVATE);
        // This writes 20 rows of "tick:weight:1". After tick 9 comes one marker row with x 10,
        // weight 5.0 and the text "2st Pour". The upload test expects 10 weights and a skip whose
        // text is "2nd Pour".
        for (int i = 0; i < 20; i++) {
            out.write((i + ":" + i + ":1\n" + (i == 9 ? "x:10:5.0:2st Pour\n" : "")).getBytes());
        }
        out.close();
        BrewprintEntity b = new BrewprintEntity();
        b.uuid = UUID.randomUUID().toString();
        // The owner is whatever account is stored at save time. In brewSavedAndEditedLoggedOut
        // that is before logIn has run.
        b.userid = GlobalSettings.getAccount(context).first;
        b.fileweightcsv = file;
        b.beanmame = "Kenya AA";
        // The chained assignment sets all six string fields to "". skip starts as an empty JSON
        // array.
        b.beanstashuuid = b.method = b.location = b.photo = b.smallphoto = b.graphphoto = "";
        b.skip = "[]";
        b.note = note;
        b.waterweight = 300;
        b.operation = "CREATE";
        b.lastlocalupdated = b.starttime = new Date();
        // The upload tests assert that the server row has no shareTime, so this dummy date is not
        // sent.
        b.sharetime = DateDatHelper.getDummyDate();
        b.save();
        // The event carries only the row id, so it is posted after save(), once the id exists.
        EventBus.getDefault().post(new CreateBrewprintEvent(b.getId()));
        return b;
    }

    /** An edit as RecipeContentActivityNew saves it. */
    private void edit(BrewprintEntity b, String note) throws Exception {
        // The 50 ms pause makes the edit's lastlocalupdated strictly later than the time the brew
        // was created.
        Thread.sleep(50);
        // The edit is saved under the database lock, as the edit screen does, and then announced
        // with the same event as a create, with operation UPDATE.
        GlobalSettings.lock_db(context);
        b.note = note;
        b.lastlocalupdated = new Date();
        b.operation = "UPDATE";
        b.save();
        GlobalSettings.release_lock_db(context);
        EventBus.getDefault().post(new CreateBrewprintEvent(b.getId()));
    }

    /**
     * A null uuid returns every row of this user in the class. find() blocks until the server
     * answers.
     */
    private List<ParseObject> remote(String className, String uuid) throws Exception {
        ParseQuery<ParseObject> query = ParseQuery.getQuery(className);
        query.whereEqualTo("userId", userId);
        if (uuid != null) {
            query.whereEqualTo("uuid", uuid);
        }
        return query.find();
    }

    /**
     * await polls up to 300 times, 100 ms apart, which is about 30 s. Null and Boolean.FALSE mean
     * "not yet". Any other value is returned, so a Boolean condition yields TRUE and an object
     * condition yields the object. On timeout it throws an AssertionError.
     */
    private static <T> T await(Callable<T> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

    /**
     * This matches only when exactly one row has the uuid and that row carries the note. A
     * duplicate upload therefore never satisfies it, and the wait times out.
     */
    private ParseObject awaitRemote(String uuid, String note) throws Exception {
        return await(() -> {
            List<ParseObject> rows = remote("brewprint", uuid);
            return rows.size() == 1 && note.equals(rows.get(0).getString("note")) ? rows.get(0) : null;
        });
    }

    @Test
    public void savedBrewIsUploadedWithWeightsAndSkipMarkersAndAnEditFollows() throws Exception {
        logIn();
        BrewprintEntity b = saveBrew("bright");
        ParseObject row = awaitRemote(b.uuid, "bright");
        // 20 rows recorded at 10 a second become 10 weights on the server, as
        // DirtyBrewprintHandlerTest also checks.
        assertEquals(10, DirtyBrewprintHandler.convert_weight_csv_to_weight_list(row.getParseFile("fileWeightCSV").getData()).size());
        assertEquals("2nd Pour", row.getJSONArray("skip").getJSONObject(0).getString("text"));
        assertEquals(300, row.getDouble("waterWeight"), 0);
        assertFalse(row.has("shareTime"));
        // The edit must change the same server row, because awaitRemote still requires a single
        // row for the uuid.
        edit(b, "sweeter");
        awaitRemote(b.uuid, "sweeter");
    }

    @Test
    public void brewSavedAndEditedLoggedOutReachesTheServerWithTheEdit() throws Exception {
        // The brew is saved and edited while no one is logged in, so it stays pending locally.
        BrewprintEntity b = saveBrew("first");
        edit(b, "edited");
        assertTrue(DataSyncChecker.if_got_data_to_sync());
        logIn();
        // After login, a manual sync uploads the edited note. A second manual sync then has to
        // clear the pending list.
        EventBus.getDefault().post(new ManualSyncEvent());
        awaitRemote(b.uuid, "edited");
        EventBus.getDefault().post(new ManualSyncEvent());
        await(() -> !DataSyncChecker.if_got_data_to_sync());
    }

    @Test
    public void deleteLeavesATombstoneAndSyncDownDoesNotBringItBack() throws Exception {
        logIn();
        BrewprintEntity b = saveBrew("gone");
        awaitRemote(b.uuid, "gone");
        await(() -> !DataSyncChecker.if_got_data_to_sync());
        // the server cannot be reached while the brew is deleted, so the delete waits in its log
        Field server = Class.forName("com.parse.ParseRESTCommand").getDeclaredField("server");
        server.setAccessible(true);
        URL parse = (URL) server.get(null);
        server.set(null, new URL(parse, "/offline/"));
        DataDeleter.deleteBrewprintInBackground(b);
        // The delete must now wait in the local log as pending data.
        await(() -> DataSyncChecker.if_got_data_to_sync());
        // Two seconds give the background delete time to try and fail before the server is
        // restored.
        Thread.sleep(2000);
        server.set(null, parse);
        // Syncing down first, while the row still exists on the server, tests that the local
        // tombstone stops it coming back. The manual sync then sends the delete.
        EventBus.getDefault().post(new SyncDownBrewprintEvent());
        EventBus.getDefault().post(new ManualSyncEvent());
        // The wait ends once a delete record for the uuid exists locally, meaning
        // getDeleteEntityByUUID returns a non-null value.
        await(() -> DeleteRecordHelper.getDeleteEntityByUUID(b.uuid));
        assertTrue(remote("brewprint", b.uuid).isEmpty());
        assertTrue(BrewprintEntity.find(BrewprintEntity.class, "uuid=?", b.uuid).isEmpty());
    }

    @Test
    public void newBeanStashIsUploaded() throws Exception {
        logIn();
        // This helper returns a bean stash that already has a uuid, which remote() then searches
        // by.
        BeanStashEntity bean = BeanStashEntity.getEmptyReady4SaveBeanStash(context);
        bean.beanname = "Yirgacheffe";
        bean.status = "Roasted";
        bean.weight = 250;
        bean.save();
        EventBus.getDefault().post(new CreateBeanstashEvent(bean.getId()));
        // The condition returns the first matching row, or null to keep polling.
        ParseObject row = await(() -> remote("beanStash", bean.uuid).stream().findFirst().orElse(null));
        assertEquals("Yirgacheffe", row.getString("beanName"));
        assertEquals(250, row.getDouble("weight"), 0);
        assertFalse(row.has("shareTime"));
    }

    @Test
    public void accountRowsOnTheServerComeDownOnce() throws Exception {
        logIn();
        // The brewprint row is created straight on the server for this user. Its weight file is a
        // plist holding one real value, 1.5, and its photo is three bytes.
        ParseObject brew = new ParseObject("brewprint");
        brew.put("uuid", UUID.randomUUID().toString());
        brew.put("userId", userId);
        brew.put("note", "from the server");
        brew.put("skip", new JSONArray("[{\"text\":\"Bloom\",\"x\":3,\"y\":40}]"));
        brew.put("fileWeightCSV", new com.parse.ParseFile("file", "<plist><array><real>1.5</real></array></plist>".getBytes()));
        brew.put("photo", new com.parse.ParseFile("photo.jpg", new byte[]{1, 2, 3}));
        brew.save();
        ParseObject bean = new ParseObject("beanStash");
        bean.put("uuid", UUID.randomUUID().toString());
        bean.put("userId", userId);
        bean.put("beanName", "Sidamo");
        bean.put("status", "Roasted");
        bean.put("rate", 4);
        bean.save();

        // Two sync-downs and one user-data download are posted. The test checks that each server
        // row still arrives exactly once.
        EventBus.getDefault().post(new SyncDownBrewprintEvent());
        EventBus.getDefault().post(new SyncDownBrewprintEvent());
        EventBus.getDefault().post(new StartDownloadUserDataEvent());
        // The wait holds until exactly one local row exists and its photo file is on disk, which
        // means the download has finished.
        BrewprintEntity b = await(() -> {
            List<BrewprintEntity> l = BrewprintEntity.find(BrewprintEntity.class, "uuid=?", brew.getString("uuid"));
            return l.size() == 1 && new File(l.get(0).photo).exists() ? l.get(0) : null;
        });
        // Two more seconds give any later sync pass time to add a duplicate before the counts are
        // checked.
        Thread.sleep(2000);
        assertEquals(1, BrewprintEntity.find(BrewprintEntity.class, "uuid=?", b.uuid).size());
        assertEquals(1, BeanStashEntity.find(BeanStashEntity.class, "uuid=?", bean.getString("uuid")).size());
        assertEquals("from the server", b.note);
        assertEquals("Bloom", new JSONArray(b.skip).getJSONObject(0).getString("text"));
        // The stored weight-file name is in the remote form, and the downloaded file in filesDir
        // holds the 1.5 from the plist.
        assertTrue(DetailHelper.if_remote_weightcsv(b.fileweightcsv));
        assertTrue(FileUtils.readFileToString(new File(context.getFilesDir(), b.fileweightcsv)).contains("1.5"));
        assertNotNull(BeanStashEntity.find(BeanStashEntity.class, "beanname=?", "Sidamo").get(0).uuid);
    }
}
