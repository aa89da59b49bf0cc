/*
 * Runs the whole export in onCreate, with no layout. It writes one CSV row for each brewprint not
 * flagged deleted. It then either shows a failure toast or hands a FileProvider URI to a share
 * chooser, and finishes in both cases.
 */
package com.priveza.coffeescale.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import com.priveza.acaiacoffee.entities.BrewprintEntity;
import com.priveza.coffeescale.R;
import com.priveza.coffeescale.brewingtool.PictureHelper;
import com.priveza.coffeescale.utils.ApplicationUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/** Writes the saved brewprints to a CSV file in the picture folder and offers it through a share intent. */
public class ExportDataActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The timestamp in the name makes each export a separate file.
        File file = new File(PictureHelper.getOutputMediaFile(), "brewdata_" + ApplicationUtils.getTimeStamp() + ".csv");
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            w.write("start,method,bean,bean_weight_g,water_weight_g,ratio,grind,temp_c,total_time_s,rating,note\n");
            for (BrewprintEntity b : BrewprintEntity.listAll(BrewprintEntity.class)) {
                // Brewprints with the delete flag set are still stored, so they are skipped here.
                if (b.ifdelete) continue;
                // Text fields go through csv() for quoting; numeric fields are written bare.
                w.write(csv(b.starttime) + "," + csv(b.method) + "," + csv(b.beanmame) + "," + b.beanweight + ","
                        + b.waterweight + "," + b.ratio + "," + b.grind + "," + b.temp + "," + b.totaltime + ","
                        + b.rating + "," + csv(b.note) + "\n");
            }
        } catch (Exception e) {
            // Any exception while opening or writing the file ends the activity without offering
            // the file for sharing.
            ApplicationUtils.toaster(this, R.string.scale_export_failed);
            finish();
            return;
        }
        // The authority must equal the package name plus ".fileprovider" as declared for the
        // FileProvider, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        // FLAG_GRANT_READ_URI_PERMISSION lets the chosen app read the file through the content
        // URI.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/csv")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.scale_export_subject))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(send, getString(R.string.settings_export)));
        finish();
    }

    private static String csv(Object value) {
        // Wraps the value in quotes and doubles any inner quote, so say "x" becomes "say ""x""".
        // Null becomes an empty field.
        return value == null ? "" : "\"" + value.toString().replace("\"", "\"\"") + "\"";
    }
}
