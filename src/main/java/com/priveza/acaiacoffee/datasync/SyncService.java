/*
 * A bound service that listens on the EventBus for create, manual-sync and download events and
 * turns each into a job on its single worker. Creating a record first writes a change log row on
 * the posting thread, then queues a push of that record; a manual sync queues pushes of every uuid
 * that still has logs. Pulling down fetches the account's brewprints page by page, saves each new
 * one with remote photo markers and hands its photos to PhotoDownloadHelper, then lets
 * BeanStashSyncHelper pull bean stashes.
 */
package com.priveza.acaiacoffee.datasync;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.priveza.acaiacoffee.dataadapter.ImageAdapter;
import com.priveza.acaiacoffee.entities.BeanStashEntity;
import com.priveza.acaiacoffee.entities.BeanStashEntityDBHelper;
import com.priveza.acaiacoffee.entities.BeanStashEntityDBLog;
import com.priveza.acaiacoffee.entities.BrewprintEntity;
import com.priveza.acaiacoffee.entities.BrewprintEntityDBHelper;
import com.priveza.acaiacoffee.entities.BrewprintEntityDBLog;
import com.priveza.acaiacoffee.entities.DeleteRecordHelper;
import com.priveza.acaiacoffee.misc.DateDatHelper;
import com.priveza.acaiacoffee.misc.DirtyBrewprintHandler;
import com.priveza.datasync.StartDownloadUserDataEvent;
import com.priveza.utility.GlobalSettings;

import org.json.JSONArray;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import de.greenrobot.event.EventBus;

/**
 * Pushes the brewprint and bean stash logs to Parse and pulls the account's rows down. Every job
 * runs in turn on one worker thread and is skipped while the db lock is held or nobody is logged in.
 */
public class SyncService extends Service {
    private static final String tag = "SyncService";
    /**
     * Lets a bound client reach this instance through getService.
     */
    private final IBinder binder = new SyncServiceBinder();
    /**
     * All sync work goes through this one thread, so a push and a pull never run at once and jobs
     * keep their posting order.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    public class SyncServiceBinder extends Binder {
        public SyncService getService() {
            return SyncService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered only while the service lives; events posted before onCreate or after
        // onDestroy reach no handler here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Unregistering first keeps events from submitting to a shut-down executor; shutdown lets
        // queued jobs finish but refuses new ones.
        worker.shutdown();
        super.onDestroy();
    }

    /**
     * Like Runnable but allowed to throw, so submit can log any failure in one place.
     */
    private interface Job {
        void run() throws Exception;
    }

    private void submit(final Job job) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // Checked when the job runs, not when it is queued: a job queued while logged in
                // is dropped if the lock is taken or the user logs out before its turn.
                if (GlobalSettings.check_if_db_locked(SyncService.this) || !GlobalSettings.check_if_logged_in(SyncService.this)) {
                    return;
                }
                try {
                    job.run();
                } catch (Exception e) {
                    // The exception is logged and the job ends; nothing retries it.
                    Log.e(tag, "Sync failed", e);
                }
            }
        });
    }

    /** The log is written at once, so a brewprint saved while logged out is pushed by a later manual sync. */
    public void onEvent(CreateBrewprintEvent event) {
        // Runs on the posting thread; an id with no row, such as one deleted before the event
        // arrived, is ignored.
        final BrewprintEntity entity = BrewprintEntity.findById(BrewprintEntity.class, event.id);
        if (entity == null) {
            return;
        }
        BrewprintEntityDBHelper.generateLog(entity);
        submit(new Job() {
            public void run() throws Exception {
                BrewprintEntityDBHelper.process_brewprint_log_entity(entity.uuid, SyncService.this);
            }
        });
    }

    public void onEvent(CreateBeanstashEvent event) {
        final BeanStashEntity entity = BeanStashEntity.findById(BeanStashEntity.class, event.id);
        if (entity == null) {
            return;
        }
        // Here the helper builds the log row and this line saves it; it is written before queuing,
        // so a dropped job still leaves it for a manual sync.
        BeanStashEntityDBHelper.generateBeanstashLog(entity).save();
        submit(new Job() {
            public void run() throws Exception {
                pushBeanstash(entity.uuid);
            }
        });
    }

    public void onEvent(ManualSyncEvent event) {
        submit(new Job() {
            public void run() {
                // Each uuid is pushed in its own try, so one failed record does not stop the rest.
                for (String uuid : BrewprintEntityDBHelper.getUniqueBrewprintUUIDs()) {
                    try {
                        BrewprintEntityDBHelper.process_brewprint_log_entity(uuid, SyncService.this);
                    } catch (Exception e) {
                        Log.e(tag, "Brewprint push failed " + uuid, e);
                    }
                }
                // Bean stash logs are reduced to distinct uuids in first-seen order, since
                // pushBeanstash handles every log of a uuid at once. Example: logs for A, B, A
                // give the pushes A then B.
                List<String> uuids = new ArrayList<>();
                for (BeanStashEntityDBLog log : BeanStashEntityDBLog.listAll(BeanStashEntityDBLog.class)) {
                    if (!uuids.contains(log.uuid)) {
                        uuids.add(log.uuid);
                    }
                }
                for (String uuid : uuids) {
                    try {
                        pushBeanstash(uuid);
                    } catch (Exception e) {
                        Log.e(tag, "Bean stash push failed " + uuid, e);
                    }
                }
            }
        });
    }

    /**
     * Both download events run the same pull.
     */
    public void onEvent(SyncDownBrewprintEvent event) {
        syncDown();
    }

    public void onEvent(StartDownloadUserDataEvent event) {
        syncDown();
    }

    /**
     * Brewprints come down before bean stashes in one job, so an exception in the brewprint pull
     * skips the bean stash pull too.
     */
    private void syncDown() {
        submit(new Job() {
            public void run() throws Exception {
                syncDownBrewprints();
                BeanStashSyncHelper.syncDownBeanStash(SyncService.this);
            }
        });
    }

    /** Pushes the newest log of a bean stash, then drops all its logs; a delete leaves a tombstone. */
    private void pushBeanstash(String uuid) throws Exception {
        // Ordered by lastlocalupdated descending; an empty result means the uuid was already
        // pushed, as when a create event and a manual sync both queue it.
        List<BeanStashEntityDBLog> logs = BeanStashEntityDBLog.find(BeanStashEntityDBLog.class, "uuid=?",
                new String[]{uuid}, null, "lastlocalupdated desc", null);
        if (logs.isEmpty()) {
            return;
        }
        BeanStashEntityDBLog log = logs.get(0);
        // A null or empty user id is filled from the current account before the delete, the query
        // and the conversion use it.
        if (log.userid == null || log.userid.equals("")) {
            log.userid = GlobalSettings.getAccount(this).first;
        }
        if ("DELETE".equals(log.operation)) {
            BeanStashEntityDBHelper.deleteBeanstashParse(uuid, log.userid);
            // The same delete record table is checked by syncDownBrewprints before it downloads a
            // uuid.
            DeleteRecordHelper.addDeleteRecord(uuid);
        } else {
            // Looks up the account's existing object by uuid and userId so an edit updates it;
            // with none found a new beanStash object is filled instead.
            ParseQuery<ParseObject> query = ParseQuery.getQuery("beanStash");
            query.whereEqualTo("uuid", uuid);
            query.whereEqualTo("userId", log.userid);
            List<ParseObject> found = query.find();
            ParseObject beanStash = privezaDataEntityConverter.convertBeanStashSugarToParse(log,
                    found.isEmpty() ? new ParseObject("beanStash") : found.get(0));
            // A photo key is set only when a local file exists; otherwise the object keeps the
            // value it already had.
            putPhoto(beanStash, "photo", log.photo);
            putPhoto(beanStash, "smallPhoto", log.smallPhoto);
            // A synchronous save: an exception here skips the log deletion below, so the logs stay
            // for a later push.
            beanStash.save();
        }
        // Every log of the uuid is removed, not just the pushed one, since the newest already
        // carries the latest state.
        for (BeanStashEntityDBLog l : logs) {
            l.delete();
        }
    }

    private static void putPhoto(ParseObject object, String key, String path) throws Exception {
        // Skips empty paths, any path containing http (such as a remote-prefixed URL) and files no
        // longer on disk, so only local photos are uploaded; the ParseFile is saved before it is
        // attached.
        if (path != null && !path.equals("") && !path.contains("http") && new File(path).exists()) {
            ParseFile file = new ParseFile(BrewprintEntityDBHelper.read(new File(path)));
            file.save();
            object.put(key, file);
        }
    }

    /** Brings down the account's brewprints that are not local, not deleted and have no pending log. */
    private void syncDownBrewprints() throws Exception {
        // Parse returns at most this many rows per query, so results are paged with skip.
        final int limit = 1000;
        List<ParseObject> page;
        int skip = 0;
        do {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("brewprint");
            query.whereEqualTo("userId", GlobalSettings.getAccount(this).first);
            query.setLimit(limit);
            query.setSkip(skip);
            page = query.find();
            for (ParseObject o : page) {
                String uuid = o.getString("uuid");
                // A local copy or a pending edit wins over the server: the row is skipped if any
                // of those exist or it carries a delete flag.
                if (!o.getBoolean("delete") && DeleteRecordHelper.getDeleteEntityByUUID(uuid) == null
                        && BrewprintEntity.find(BrewprintEntity.class, "uuid=?", uuid).isEmpty()
                        && BrewprintEntityDBLog.find(BrewprintEntityDBLog.class, "uuid=?", uuid).isEmpty()) {
                    downloadBrewprint(o);
                }
            }
            // Example: 2500 rows give pages of 1000, 1000 and 500, and the short page ends the
            // loop; with exactly 1000 rows one more, empty query runs.
            skip += limit;
        } while (page.size() == limit);
    }

    private void downloadBrewprint(ParseObject o) throws Exception {
        BrewprintEntity b = new BrewprintEntity();
        b.uuid = o.getString("uuid");
        b.userid = o.getString("userId");
        b.operation = "DOWNLOAD";
        b.beanmame = text(o, "beanName");
        b.beanstashuuid = text(o, "beanStashUUID");
        b.method = text(o, "method");
        b.note = text(o, "note");
        b.location = text(o, "location");
        b.beanweight = o.getDouble("beanWeight");
        b.waterweight = o.getDouble("waterWeight");
        b.ratio = o.getDouble("ratio");
        b.grind = o.getDouble("grind");
        b.temp = o.getDouble("temp");
        b.avgflowrate = o.getDouble("avgFlowRate");
        b.rating = o.getInt("rating");
        b.totaltime = o.getInt("totalTime");
        b.starttime = o.getDate("startTime");
        // A row without shareTime gets the dummy date from DateDatHelper instead of null.
        b.sharetime = o.has("shareTime") ? o.getDate("shareTime") : DateDatHelper.getDummyDate();
        b.lastlocalupdated = o.getUpdatedAt();
        JSONArray skipMarkers = o.getJSONArray("skip");
        // Missing skip markers are stored as an empty JSON array.
        b.skip = skipMarkers != null ? skipMarkers.toString() : "[]";
        // The weight file name comes from the uuid, so uuid abc gives abc_weightCSV; it is set
        // even when the server has no file.
        b.fileweightcsv = b.uuid + "_weightCSV";
        ParseFile weights = o.getParseFile("fileWeightCSV");
        if (weights != null) {
            new DirtyBrewprintHandler().writeWeightFileCSVRaw(b.fileweightcsv, this, weights.getData());
        }
        // Photos are first stored as remote-prefixed URLs, so ImageAdapter can show them from the
        // server until the download job swaps in local paths.
        b.photo = remote(o, "photo");
        b.smallphoto = remote(o, "smallPhoto");
        b.graphphoto = remote(o, "graphPhoto");
        // Saved before the photo job so getId is set; the job looks the record up by that id.
        b.save();
        // The job gets the plain URLs, without the remote prefix.
        PhotoDownloadHelper.addPhotoJob(privezaDatatype.brewprint, b.getId(), b.uuid, url(o, "photo"), url(o, "smallPhoto"));
    }

    private static String text(ParseObject o, String key) {
        // A missing key becomes an empty string rather than null.
        return o.has(key) ? o.getString(key) : "";
    }

    private static String url(ParseObject o, String key) {
        ParseFile file = o.getParseFile(key);
        // No file gives an empty string, which PhotoDownloadHelper treats as no photo and remote
        // turns into an empty field.
        return file != null ? file.getUrl() : "";
    }

    private static String remote(ParseObject o, String key) {
        String url = url(o, key);
        return url.equals("") ? "" : ImageAdapter.add_remote_header() + url;
    }
}
