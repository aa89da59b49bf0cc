/*
 * Pushes locally recorded brewprint changes to the Parse "brewprint" class. Each edit is saved as
 * a BrewprintEntityDBLog snapshot through generateLog, and getUniqueBrewprintUUIDs lists the uuids
 * that still have pending snapshots. For one uuid, process_brewprint_log_entity takes the newest
 * snapshot and acts on its operation field. CREATE uploads a new object, UPDATE merges into the
 * remote object, and DELETE removes it. Remote lookups match on both uuid and userId. Most paths
 * delete the processed log row once it has been handled, so it is not sent again.
 */
package com.priveza.acaiacoffee.entities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.priveza.acaiacoffee.datasync.privezaDataEntityConverter;
import com.priveza.acaiacoffee.misc.ConvertedBrewprintData;
import com.priveza.acaiacoffee.misc.DirtyBrewprintHandler;
import com.priveza.coffeescale.brewingtool.BrewingToolFileHelper;
import com.priveza.utility.GlobalSettings;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BrewprintEntityDBHelper {

    /**
     * Tag passed to every android.util.Log call in this class.
     */
    public static final String tag="BrewprintEntityDBHelper";

    /**
     * Returns the entity only when exactly one row has this uuid. No match and duplicate rows both
     * give null, so callers cannot tell the two cases apart.
     */
    public static BrewprintEntity getBrewprintEntityByUUID(String uuid) {
        List<BrewprintEntity> brewprintEntityList = BrewprintEntity.find(BrewprintEntity.class, "uuid=?", uuid);
        if (brewprintEntityList.size() == 1) {
            return brewprintEntityList.get(0);
        } else {
            return null;
        }
    }

    /**
     * Counts by loading every row through listAll, so the cost grows with the size of the table
     * rather than using a SQL count.
     */
    public static int getBrewprintEntityDBCount() {
        return BrewprintEntity.listAll(BrewprintEntity.class).size();
    }

    /**
     * Copies each listed field of the live entity into a new log row and saves it, so later edits
     * to the entity do not change this snapshot. Every call adds another row, so one uuid can have
     * several logs. The sync step uses only the newest of them, ordered by lastlocalupdated.
     */
    public static BrewprintEntityDBLog generateLog(BrewprintEntity brewprintEntity) {
        BrewprintEntityDBLog brewprintEntityDBLog = new BrewprintEntityDBLog();

        brewprintEntityDBLog.avgflowrate = brewprintEntity.avgflowrate;
        brewprintEntityDBLog.beanmame = brewprintEntity.beanmame;
        brewprintEntityDBLog.beanstashuuid = brewprintEntity.beanstashuuid;
        brewprintEntityDBLog.beanweight = brewprintEntity.beanweight;
        brewprintEntityDBLog.fileweightcsv = brewprintEntity.fileweightcsv;
        brewprintEntityDBLog.graphphoto = brewprintEntity.graphphoto;
        brewprintEntityDBLog.grind = brewprintEntity.grind;
        brewprintEntityDBLog.ifdelete = brewprintEntity.ifdelete;
        brewprintEntityDBLog.lastlocalupdated = brewprintEntity.lastlocalupdated;
        brewprintEntityDBLog.location = brewprintEntity.location;
        brewprintEntityDBLog.method = brewprintEntity.method;
        brewprintEntityDBLog.note = brewprintEntity.note;
        brewprintEntityDBLog.operation = brewprintEntity.operation;
        brewprintEntityDBLog.photo = brewprintEntity.photo;
        brewprintEntityDBLog.rating = brewprintEntity.rating;
        brewprintEntityDBLog.ratio = brewprintEntity.ratio;
        brewprintEntityDBLog.sharetime = brewprintEntity.sharetime;
        brewprintEntityDBLog.skip = brewprintEntity.skip;
        brewprintEntityDBLog.smallphoto = brewprintEntity.smallphoto;
        brewprintEntityDBLog.starttime = brewprintEntity.starttime;
        brewprintEntityDBLog.temp = brewprintEntity.temp;
        brewprintEntityDBLog.totaltime = brewprintEntity.totaltime;
        brewprintEntityDBLog.userid = brewprintEntity.userid;
        brewprintEntityDBLog.uuid = brewprintEntity.uuid;
        brewprintEntityDBLog.waterweight = brewprintEntity.waterweight;

        brewprintEntityDBLog.save();

        Log.i(tag, "Saved brewprint entity log!");

        return brewprintEntityDBLog;
    }

    /**
     * Removes every log for the uuid, not just the newest, so older pending snapshots for that
     * brewprint are dropped as well.
     */
    public static void delete_finished_logs(String uuid) {
        List<BrewprintEntityDBLog> brewprintEntityDBLogList = BrewprintEntityDBLog.find(BrewprintEntityDBLog.class, "uuid=?", uuid);
        Log.i(tag, "Delete logs" + String.valueOf(brewprintEntityDBLogList.size()));
        for (int i = 0; i != brewprintEntityDBLogList.size(); i++)
            brewprintEntityDBLogList.get(i).delete();
    }

    /**
     * Collects distinct uuids in the order they are first seen among all log rows. The contains
     * check is a linear scan, so the work grows with the square of the log count. An empty log
     * table returns an empty list.
     */
    public static ArrayList<String> getUniqueBrewprintUUIDs() {
        ArrayList<String> uniqueUUIDList = new ArrayList<>();

        List<BrewprintEntityDBLog> brewprintEntityDBLogList = BrewprintEntityDBLog.listAll(BrewprintEntityDBLog.class);

        if (brewprintEntityDBLogList.size() == 0) {
            return uniqueUUIDList;
        } else {
            for (int i = 0; i != brewprintEntityDBLogList.size(); i++) {
                String uuid = brewprintEntityDBLogList.get(i).uuid;
                if (!uniqueUUIDList.contains(uuid)) {
                    uniqueUUIDList.add(uuid);
                }
            }
        }

        return uniqueUUIDList;
    }

    /**
     * Sorting by lastlocalupdated descending puts the latest snapshot at index 0. Returns null
     * when the uuid has no logs.
     */
    private static BrewprintEntityDBLog getNewestLogByUUID(String uuid) {

        List<BrewprintEntityDBLog> brewprintEntityDBLogList = BrewprintEntityDBLog.findWithQuery(BrewprintEntityDBLog.class,
                "select * from " + BrewprintEntity.getTableName(BrewprintEntityDBLog.class)
                        + " where uuid=? order by lastlocalupdated desc",
                uuid);

        if (brewprintEntityDBLogList.size() > 0)
            return brewprintEntityDBLogList.get(0);
        else
            return null;
    }


    /**
     * The Parse calls used here are the blocking find, save and delete variants, so the whole pass
     * runs synchronously on the calling thread.
     */
    static public void process_brewprint_log_entity(String uuid, Context context) throws ParseException, IOException {
        Log.i(tag, "Processing brewprint..." + uuid);

        BrewprintEntityDBLog newestBrewprintEntityDBLOG = BrewprintEntityDBHelper.getNewestLogByUUID(uuid);
        if (newestBrewprintEntityDBLOG != null) {
            Log.i(tag, "Got newest log " + uuid + " " + String.valueOf(newestBrewprintEntityDBLOG.lastlocalupdated + " operation=" + newestBrewprintEntityDBLOG.operation));

            // An empty userid means the snapshot was recorded while no account was set. If an
            // account now exists, it is stamped onto the log and saved. Otherwise the method
            // returns and leaves the log in place for a later pass.
            if (newestBrewprintEntityDBLOG.userid.equals("")) {
                if (GlobalSettings.getAccount(context).first.equals("")) {
                    Log.i(tag, "Data created but not logged in");
                    return;
                } else {
                    Log.i(tag, "Data created ,logged in:" + GlobalSettings.getAccount(context).first);
                    newestBrewprintEntityDBLOG.userid = GlobalSettings.getAccount(context).first;
                    newestBrewprintEntityDBLOG.save();
                }
            }

            Log.i(tag, "brewprint user id=" + newestBrewprintEntityDBLOG.userid);

            // The newest log is read again so the branch below sees any userid that was just
            // saved.
            BrewprintEntityDBLog newestBrewprintLOG = BrewprintEntityDBHelper.getNewestLogByUUID(uuid);
            if (newestBrewprintLOG.operation.equals("CREATE")) {
                // Two cases:
                // 1. create data offline ,
                // 2. create data online
                Log.i(tag, "upload new brewprint");
                BrewprintEntityDBHelper.uploadNewBrewprintToParse(newestBrewprintLOG, context);
            } else if (newestBrewprintLOG.operation.equals("UPDATE")) {
                // If an unprocessed CREATE log still exists for this uuid, the brewprint is
                // treated as possibly never uploaded, so the UPDATE snapshot goes through the
                // new-object path instead.
                if (if_brewprintentity_need_to_be_created(uuid)) {
                    BrewprintEntityDBHelper.uploadNewBrewprintToParse(newestBrewprintLOG, context);
                } else {
                    Log.i(tag, "Updating to parse...");
                    BrewprintEntityDBHelper.uploadUpdatedBrewprintToParse(newestBrewprintLOG, context);
                }

            } else if (newestBrewprintLOG.operation.equals("DELETE")) {
                // The remote delete runs first. If it throws, the catch swallows the exception
                // before the log is deleted or the delete record is added, so the DELETE log stays
                // and is processed again on the next pass.
                try {
                    deleteBrewprintParse(newestBrewprintLOG.uuid, newestBrewprintLOG.userid);
                    newestBrewprintLOG.delete();
                    DeleteRecordHelper.addDeleteRecord(newestBrewprintLOG.uuid);
                } catch (Exception e) {

                }

            }

        }
    }

    /**
     * Deletes only the first object that matches both uuid and userid. When nothing matches, it
     * just logs and returns.
     */
    public static void deleteBrewprintParse(String uuid, String userid) throws Exception {
        Log.i(tag, "Deleting...");
        ParseQuery<ParseObject> parseQuery = ParseQuery.getQuery("brewprint");
        parseQuery.whereEqualTo("uuid", uuid);
        parseQuery.whereEqualTo("userId", userid);
        List<ParseObject> parseObjectList = parseQuery.find();
        if (parseObjectList.size() != 0) {
            parseObjectList.get(0).delete();
            Log.i(tag, "Delete success:" + uuid);
        } else {
            Log.i(tag, "No beanstash to delete!");
        }

    }

    /**
     * Each of the three image fields is uploaded only when its path is non-empty, does not contain
     * "http" and exists on disk. Paths that are URLs are treated as already remote and left as
     * they are on the object. Each ParseFile is saved before being put, so the object refers to a
     * stored file.
     */
    private static void savePhotosToParse(BrewprintEntityDBLog newBrewprintLOG, ParseObject newbrewprint) throws ParseException {
        Log.i(tag, "Saving photos...");

        File p = new File(newBrewprintLOG.photo);
        if (!newBrewprintLOG.photo.equals("") && !newBrewprintLOG.photo.contains("http") && p.exists()) {
            byte[] data = BrewprintEntityDBHelper.read(p);
            ParseFile file = new ParseFile(data);
            file.save();
            newbrewprint.put("photo", file);
        }

        p = new File(newBrewprintLOG.smallphoto);
        if (!newBrewprintLOG.smallphoto.equals("") && !newBrewprintLOG.smallphoto.contains("http") && p.exists()) {
            byte[] data = BrewprintEntityDBHelper.read(p);
            ParseFile file = new ParseFile(data);
            file.save();
            newbrewprint.put("smallPhoto", file);
        }

        p = new File(newBrewprintLOG.graphphoto);
        if (!newBrewprintLOG.graphphoto.equals("") && !newBrewprintLOG.graphphoto.contains("http") && p.exists()) {
            byte[] data = BrewprintEntityDBHelper.read(p);
            ParseFile file = new ParseFile(data);
            file.save();
            newbrewprint.put("graphPhoto", file);
        }
        Log.i(tag, "Done Saving photos...");
    }

    /**
     * True when at least one log for this uuid still has operation CREATE. A null result from the
     * query counts as false.
     */
    private static Boolean if_brewprintentity_need_to_be_created(String uuid) {
        List<BrewprintEntityDBLog> create_log = BrewprintEntityDBLog.findWithQuery(BrewprintEntityDBLog.class, "select * from " + BrewprintEntity.getTableName(BrewprintEntityDBLog.class) + " where uuid=? and operation=?", uuid, "CREATE");
        if (create_log != null) {
            if (create_log.size() > 0)
                return true;
            else
                return false;
        } else {
            return false;
        }
    }

    /**
     * Loads the logs of all uuids, newest first, and compares the given log with the second entry.
     * Example: with logs stamped 10:05 and 10:00, the 10:05 log is after 10:00, so the result is
     * true, while passing the 10:00 log gives false. With zero or one log the result is true.
     */
    public static Boolean if_newest_brewprint_record(BrewprintEntityDBLog newBrewprintLOG) {
        List<BrewprintEntityDBLog> brewprintEntityDBLogList = BrewprintEntityDBLog.findWithQuery(BrewprintEntityDBLog.class, "select * from " + BrewprintEntity.getTableName(BrewprintEntityDBLog.class) + " order by lastlocalupdated desc");
        if (brewprintEntityDBLogList.size() > 1) { //There are more than one brewprint log need to be uploaded
            if (brewprintEntityDBLogList.size() > 1) {
                BrewprintEntityDBLog brewprintEntityDBLog = brewprintEntityDBLogList.get(1);
                if (newBrewprintLOG.lastlocalupdated.after(brewprintEntityDBLog.lastlocalupdated))
                    return true;
                else
                    return false;
            } else
                return true;
        } else { // there is only one, and must be the most early one
            return true;
        }

    }


    /**
     * Decodes the file as a bitmap and re-encodes it as JPEG at quality 100, so the uploaded bytes
     * are JPEG whatever the file's original image format.
     */
    public static byte[] read(File file) {
        Bitmap b = BitmapFactory.decodeFile(file.getPath());
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }


    /**
     * Checks whether a brewprint with this uuid already exists remotely for the currently stored
     * account.
     */
    private static Boolean check_if_parse_object_already_exist(Context context, String uuid) throws ParseException {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("brewprint");
        query.whereEqualTo("uuid", uuid);
        query.whereEqualTo("userId", GlobalSettings.getAccount(context).first);

        List<ParseObject> parseObjectList = query.find();

        if (parseObjectList.size() == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * True only when a remote object exists and the local lastlocalupdated is strictly after its
     * updatedAt. For example, local 12:00:05 against remote 12:00:00 gives true, and equal times
     * give false. With no remote object it returns false, and the caller then treats the log as
     * stale.
     */
    private static Boolean check_if_newer_than_existing_parse_object(BrewprintEntityDBLog brewprintEntityDBLOG, Context context) throws ParseException {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("brewprint");
        query.whereEqualTo("uuid", brewprintEntityDBLOG.uuid);
        query.whereEqualTo("userId", GlobalSettings.getAccount(context).first);

        List<ParseObject> parseObjectList = query.find();

        if (parseObjectList.size() == 0) {
            return false;
        } else {
            ParseObject parseObject = parseObjectList.get(0);
            Log.i(tag, "Local last updated=" + brewprintEntityDBLOG.lastlocalupdated);
            Log.i(tag, "Remote last updated=" + parseObject.getUpdatedAt());

            if (brewprintEntityDBLOG.lastlocalupdated.after(parseObject.getUpdatedAt())) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Converts the log to a new ParseObject. It then reads the weight CSV through
     * BrewingToolFileHelper, and init_file_read must run before readText. The text is converted by
     * DirtyBrewprintHandler and uploaded as a file named "file", which fileWeightCSV points to
     * along with the derived skip data.
     */
    private static void uploadNewBrewprintToParse(BrewprintEntityDBLog newBrewprintLOG, Context context) throws ParseException, IOException {

        Log.i(tag, "Uploading new brewprint to parse..." + newBrewprintLOG.getId());
        ParseObject parseNewBrewprint = privezaDataEntityConverter.convertBrewprintSugarToParse(newBrewprintLOG);
        // Read file
        BrewingToolFileHelper brewingToolFileHelper = new BrewingToolFileHelper(context);
        brewingToolFileHelper.init_file_read(newBrewprintLOG.fileweightcsv);

        ConvertedBrewprintData convertedBrewprintData = DirtyBrewprintHandler.convertToWeightXml(brewingToolFileHelper.readText());
        byte[] byte_array = convertedBrewprintData.rawFileWeight.getBytes();

        ParseFile parseWeightFile = new ParseFile("file", byte_array);
        parseWeightFile.save();
        parseNewBrewprint.put("skip", convertedBrewprintData.skipData);

        parseNewBrewprint.put("fileWeightCSV", parseWeightFile);
        Log.i(tag, "Saved brewprint file ok");

        // Photos are uploaded only while no remote object exists yet. Existence is checked again
        // right before saving, so an object that appeared remotely in the meantime is not
        // duplicated. The weight file, however, is uploaded in either case.
        if (!BrewprintEntityDBHelper.check_if_parse_object_already_exist(context, newBrewprintLOG.uuid)) {
            BrewprintEntityDBHelper.savePhotosToParse(newBrewprintLOG, parseNewBrewprint);
        }

        //Save the brewprint

        if (!BrewprintEntityDBHelper.check_if_parse_object_already_exist(context, newBrewprintLOG.uuid)) {
            parseNewBrewprint.save();

            Log.i(tag, "Saved photo file ok");

            Log.i(tag, "Done Saving " + newBrewprintLOG.getId() + " to parse");
        } else {
            Log.i(tag, "Already exise" + newBrewprintLOG.uuid);
        }

        // The log is deleted whether the object was saved or already existed, so a duplicate
        // CREATE does not keep retrying.
        newBrewprintLOG.delete();
    }

    private static void uploadUpdatedBrewprintToParse(BrewprintEntityDBLog brewprintEntityDBLOG, Context context) throws
            ParseException, IOException {


        // Only a snapshot newer than the remote copy is merged. A missing or newer remote object
        // sends control to the else branch, which discards the log.
        if (check_if_newer_than_existing_parse_object(brewprintEntityDBLOG, context)) {
            // upload json
            // upload photo if need to
            Log.i(tag, "Is newest record!");
            ParseObject parseObjectInParse = getExistingParseObject(brewprintEntityDBLOG.uuid, context);
            if (parseObjectInParse != null) {
                ParseObject updatedParseObject = privezaDataEntityConverter.convertBrewprintSugarToExistingParse(brewprintEntityDBLOG, parseObjectInParse);

                if (updatedParseObject != null) {
                    // When the remote object has a photo key, photos are re-sent if the local
                    // photo path differs from its string value. Without that key, they are sent
                    // when a local photo path is set, or when graphPhoto is also absent.
                    // savePhotosToParse still skips URLs and files that are missing on disk.
                    if (updatedParseObject.containsKey("photo")) {
                        if (!brewprintEntityDBLOG.photo.equals(updatedParseObject.getString("photo"))) {
                            savePhotosToParse(brewprintEntityDBLOG, updatedParseObject);
                        }
                    } else {
                        if (!brewprintEntityDBLOG.photo.equals("")) {
                            savePhotosToParse(brewprintEntityDBLOG, updatedParseObject);
                        } else {
                            if (!updatedParseObject.containsKey("graphPhoto")) {
                                savePhotosToParse(brewprintEntityDBLOG, updatedParseObject);
                            }
                        }
                    }

                    // The log is deleted only after a successful save. If the converter returns
                    // null or no remote object is found, the log stays for a later pass.
                    updatedParseObject.save();
                    Log.i(tag, "Updated an brewprint to parse!" + brewprintEntityDBLOG.uuid);

                    brewprintEntityDBLOG.delete();
                }

            } else {
                Log.i(tag, "parse object null!");
            }
        } else { // dont update a old log   , the log will be deleted
            Log.i(tag, "Remote object is newer!");
            // A snapshot older than the remote copy would overwrite newer data, so it is deleted
            // without uploading.
            brewprintEntityDBLOG.delete();
            Log.i(tag, "Delete unneed log!" + brewprintEntityDBLOG.uuid);
        }
    }

    /**
     * Returns the first remote brewprint that matches the uuid and the current account's userId,
     * or null when there is none.
     */
    private static ParseObject getExistingParseObject(String uuid, Context context) throws ParseException {

        Log.i(tag, "Getting existing parse object" + uuid + "," + GlobalSettings.getAccount(context).first);
        ParseQuery<ParseObject> query = ParseQuery.getQuery("brewprint");
        query.whereEqualTo("uuid", uuid);
        query.whereEqualTo("userId", GlobalSettings.getAccount(context).first);

        List<ParseObject> parseObjectList = query.find();

        if (parseObjectList.size() == 0) {
            return null;
        } else {
            return parseObjectList.get(0);
        }

    }
}
