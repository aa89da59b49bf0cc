/*
 * Queues photo downloads for records created by the sync and, once both files of a record are
 * fetched, stores their local paths in that record. All jobs share one single-thread executor, so
 * they run one at a time in submission order. Brewprint files go where ImagePathFactory names
 * them; bean stash files go to PictureHelper's folder as uuid_bean.jpg and uuid_bean_thumb.jpg. A
 * failed download is logged and the record keeps its old values.
 */
package com.priveza.acaiacoffee.datasync;

import android.util.Log;

import com.priveza.acaiacoffee.entities.BeanStashEntity;
import com.priveza.acaiacoffee.entities.BrewprintEntity;
import com.priveza.coffeescale.brewingtool.PictureHelper;
import com.priveza.utils.ImagePathFactory;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Downloads the server photos of a synced-down record and points the record at the local files. */
public class PhotoDownloadHelper {
    private static final String tag = "PhotoDownloadHelper";
    /**
     * One worker for all jobs, so downloads never run in parallel and each record is updated by
     * one job at a time.
     */
    private static final ExecutorService jobs = Executors.newSingleThreadExecutor();

    /** A null id (the record was not saved by the sync) is skipped; an empty URL keeps its field. */
    public static void addPhotoJob(final privezaDatatype type, final Long id, final String uuid,
                                   final String photoUrl, final String smallPhotoUrl) {
        if (id == null) {
            return;
        }
        jobs.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (type == privezaDatatype.brewprint) {
                        String photo = download(photoUrl, ImagePathFactory.getBrewprintOutputMediaFile(uuid));
                        String small = download(smallPhotoUrl, ImagePathFactory.getBrewprintOutputSmallMediaFile(uuid));
                        // The record is read again after the downloads rather than captured
                        // earlier, so edits made meanwhile are kept; a record deleted by then is
                        // skipped.
                        BrewprintEntity b = BrewprintEntity.findById(BrewprintEntity.class, id);
                        if (b != null) {
                            // A null from download keeps the stored value, which for a synced
                            // brewprint is the remote-prefixed URL.
                            b.photo = photo != null ? photo : b.photo;
                            b.smallphoto = small != null ? small : b.smallphoto;
                            b.save();
                        }
                    } else {
                        String photo = download(photoUrl, new File(PictureHelper.getOutputMediaFile(), uuid + "_bean.jpg"));
                        String small = download(smallPhotoUrl, new File(PictureHelper.getOutputMediaFile(), uuid + "_bean_thumb.jpg"));
                        BeanStashEntity bs = BeanStashEntity.findById(BeanStashEntity.class, id);
                        if (bs != null) {
                            bs.photo = photo != null ? photo : bs.photo;
                            bs.smallPhoto = small != null ? small : bs.smallPhoto;
                            bs.save();
                        }
                    }
                } catch (IOException e) {
                    Log.e(tag, "Photo download failed " + uuid, e);
                }
            }
        });
    }

    private static String download(String url, File file) throws IOException {
        // A null or empty URL means there is no photo; null is returned without touching the file.
        if (url == null || url.equals("")) {
            return null;
        }
        // Overwrites any file at that path and creates missing parent folders, as commons-io does;
        // the absolute path is what the record stores.
        FileUtils.copyURLToFile(new URL(url), file);
        return file.getAbsolutePath();
    }
}
