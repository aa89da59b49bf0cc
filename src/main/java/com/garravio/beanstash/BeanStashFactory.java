/*
 * Builds new BeanStash records with default values and maps them onto Parse objects of class
 * "beanStash" kept in the local datastore. A new object is pinned locally with the cache flag set
 * and, if it has a photo, the photo's absolute file path under local_photo. saveToParseRemote
 * later turns that path into an uploaded ParseFile, saves the object to the server, then re-pins
 * it with the cache flag cleared and the path restored. Updates copy the fields onto an existing
 * object and attach any photo file directly. Each write reads the current account through the
 * stored context for the userId field.
 */
package com.garravio.beanstash;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.priveza.acaiaobjects.BeanStash;
import com.priveza.utility.GlobalSettings;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class BeanStashFactory {

    public static final String tag = "BeanStashFactory";

    /**
     * Used only to read the signed-in account when filling userId.
     */
    private Context context;

    /**
     * Holds the photo's absolute path while the object lives only in the local datastore; before
     * upload it is swapped for a "photo" ParseFile.
     */
    public static final String local_photo = "local_photo";
    /**
     * Key of the flag that is true while a pinned object has not yet been saved to the server.
     */
    public static final String if_cache = "cache";

    public BeanStashFactory(Context context) {
        super();
        this.context = context;
    }

    /**
     * Each record gets a fresh random UUID before the defaults from initBeanStash are applied.
     */
    public BeanStash initBeanStashObject() {

        BeanStash beanStash = new BeanStash();
        beanStash.setUuid(UUID.randomUUID().toString());
        initBeanStash(beanStash);

        return beanStash;
    }

    public void saveNewBeanStashParseObject(BeanStash beanStash) {
        saveNewToLocalParse(beanStash);
    }


    private void addBeanStashLocalPhoto(ParseObject obj, String photo) {
        obj.put(local_photo, photo);
    }

    /**
     * Turns the local photo path into a "photo" ParseFile and drops both local-only keys so they
     * are not sent to the server. Any exception is printed and swallowed, so the caller still goes
     * on to save.
     */
    private void prepareBeanStashParseObjectUpload(ParseObject obj) {
        try {
            if (obj.containsKey(local_photo)) {
                ParseFile parseFile = new ParseFile(getByteFromFile(obj.getString(local_photo)));
                obj.put("photo", parseFile);
                obj.remove(local_photo);
            }

            if (obj.containsKey(if_cache)) {
                obj.remove(if_cache);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Copies the bean fields into a new "beanStash" object and pins it locally without saving it
     * to the server.
     */
    public void saveNewToLocalParse(BeanStash beanStash) {
        final ParseObject parseObject = new ParseObject("beanStash");
        parseObject.put("beanName", beanStash.getBeanName());
        parseObject.put("country", beanStash.getCountry());
        parseObject.put("farmName", beanStash.getFarmName());
        parseObject.put("flavor", beanStash.getFlavor());
        parseObject.put("greenNote", beanStash.getGreenNote());
        parseObject.put("greenPrice", beanStash.getGreenPrice());
        parseObject.put("greenWeight", beanStash.getGreenWeight());
        parseObject.put("note", beanStash.getNote());
        parseObject.put("price", beanStash.getPrice());
        parseObject.put("rate", beanStash.getRate());
        parseObject.put("region", beanStash.getRegion());
        // Roast date text is parsed as year/month/day with slashes. Any failure, such as the empty
        // default from initBeanStash or a null, falls back to the current time.
        Date roastDate;
        try {
            roastDate = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH).parse(beanStash.getRoastDate());
        } catch (Exception e) {
            roastDate = new Date();
        }
        parseObject.put("roastDate", roastDate);
        // A non-null Date from the bean overrides the parsed text date.
        if (beanStash.getDate() != null) {
            parseObject.put("roastDate", beanStash.getDate());
        }
        parseObject.put("roastery", beanStash.getRoastery());
        parseObject.put("roasting", beanStash.getRoasting());
        parseObject.put("roastName", beanStash.getRoastName());
        parseObject.put("roastOrigin", beanStash.getRoastOrigin());
        parseObject.put("status", beanStash.getStatus());

        parseObject.put("userId", GlobalSettings.getAccount(context).first);

        parseObject.put("note", beanStash.getNote());
        parseObject.put("shareTime", new Date());

        // The photo path is appended to the storage root with no separator, so getPhoto must start
        // with "/". An empty photo sets no local photo, so none is uploaded.
        String localPhoto = Environment.getExternalStorageDirectory() + beanStash.getPhoto();
        if (!beanStash.getPhoto().equals("")) {
            addBeanStashLocalPhoto(parseObject, localPhoto);
        }
        // Marks the object as pending upload until saveToParseRemote clears the flag.
        parseObject.put(if_cache, true);

        parseObject.pinInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e != null) {
                    e.printStackTrace();
                } else {
                    Log.i(tag, "Added beanstash" + parseObject.getObjectId());

                }
            }
        });

    }

    /**
     * The order matters: the path is captured first because prepareBeanStashParseObjectUpload
     * removes it, and the object is saved before the flag is cleared.
     */
    public void saveToParseRemote(final ParseObject obj) {
        try {
            String localPhoto = obj.containsKey(local_photo) ? obj.getString(local_photo) : null;
            prepareBeanStashParseObjectUpload(obj);
            // save() blocks until the server answers, so this method has to run off the main
            // thread. If it throws, the catch below skips the re-pin.
            obj.save();
            // After a successful upload the object is re-pinned as no longer cached, with its
            // local path put back.
            obj.put(BeanStashFactory.if_cache, false);
            if (localPhoto != null) {
                addBeanStashLocalPhoto(obj, localPhoto);
            }
            obj.pinInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        Log.i(tag, "Saved back local");
                        Log.i(tag, obj.getString(local_photo));
                    } else {
                        e.printStackTrace();
                    }
                }
            });
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public void updateParseObject(BeanStash beanStash, ParseObject beanStashObject) {
        updateToLocalParse(beanStash, beanStashObject);
    }

    /**
     * Overwrites every field on the existing object. roastDate comes only from getDate, with no
     * text parsing as done for new objects. The cache flag is left unchanged.
     */
    private void updateToLocalParse(final BeanStash beanStash, final ParseObject beanStashObject) {
        beanStashObject.put("beanName", beanStash.getBeanName());
        beanStashObject.put("country", beanStash.getCountry());
        beanStashObject.put("farmName", beanStash.getFarmName());
        beanStashObject.put("flavor", beanStash.getFlavor());
        beanStashObject.put("greenNote", beanStash.getGreenNote());
        beanStashObject.put("greenPrice", beanStash.getGreenPrice());
        beanStashObject.put("greenWeight", beanStash.getGreenWeight());
        beanStashObject.put("note", beanStash.getNote());
        beanStashObject.put("price", beanStash.getPrice());
        beanStashObject.put("rate", beanStash.getRate());
        beanStashObject.put("region", beanStash.getRegion());
        beanStashObject.put("roastDate", beanStash.getDate());
        beanStashObject.put("roastery", beanStash.getRoastery());
        beanStashObject.put("roasting", beanStash.getRoasting());
        beanStashObject.put("roastName", beanStash.getRoastName());
        beanStashObject.put("roastOrigin", beanStash.getRoastOrigin());
        beanStashObject.put("status", beanStash.getStatus());
        beanStashObject.put("userId", GlobalSettings.getAccount(context).first);
        beanStashObject.put("shareTime", new Date());
        try {
            // The photo file is read and attached directly. Any failure is silently ignored and
            // leaves the previous "photo" in place.
            if (!beanStash.getPhoto().equals("")) {
                ParseFile parseFile = new ParseFile(getByteFromFile(Environment.getExternalStorageDirectory() + beanStash
                        .getPhoto()));
                beanStashObject.put("photo", parseFile);
            }
        } catch (Exception e) {
        }
        beanStashObject.pinInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    Log.i(tag, "Updated");
                } else {
                    e.printStackTrace();
                    Log.i(tag, "failed");
                }
            }
        });
    }

    /**
     * Reads the whole file into an array sized from the file's length.
     */
    private byte[] getByteFromFile(String path) {
        File file = new File(path);
        // A missing file has length 0, so the result is an empty array once the
        // FileNotFoundException has been printed.
        int size = (int) file.length();
        byte[] bytes = new byte[size];
        try {
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
            buf.read(bytes, 0, bytes.length);
            buf.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bytes;
    }


    /**
     * An empty photo means no photo is attached when saving, and an empty roast date falls back to
     * the current time in saveNewToLocalParse.
     */
    private void initBeanStash(BeanStash beanStash) {
        beanStash.setFarmName("");
        beanStash.setSmallPhoto("");
        beanStash.setPhoto("");
        beanStash.setRate(0);
        beanStash.setStatus("RoastBean");
        beanStash.setFlavor("Flavor");
        beanStash.setVariety("");
        beanStash.setCountry("");
        beanStash.setRegion("");
        beanStash.setGreenNote("");
        beanStash.setBeanName("");
        beanStash.setRoastery("");
        beanStash.setRoastName("");
        beanStash.setRoastDate("");
        beanStash.setRoaster("");
        beanStash.setRoastOrigin("");
        beanStash.setRoasting("");
        beanStash.setNote("");
        beanStash.setIf_init_uploaded(false);


        // One boxed zero is shared by all four numeric fields.
        Double num = (double) 0;
        beanStash.setGreenPrice(num);
        beanStash.setGreenWeight(num);
        beanStash.setPrice(num);
        beanStash.setWeight(num);
    }


}
