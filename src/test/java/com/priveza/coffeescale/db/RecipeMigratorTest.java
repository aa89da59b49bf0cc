/*
 * Seeds data in the old format: a brew sample file and one row in the legacy recipe table. The
 * migrator must then report pending work. Running MainActivity up to and again through resume must
 * migrate it, after which the migrator reports nothing left. The assertions require exactly one
 * brewprint, one bean stash and one log row of each kind, with values converted to grams and °C.
 * They also require a halved weight list written to "<uuid>_weightCSV".
 */
package com.priveza.coffeescale.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import com.priveza.acaiacoffee.entities.BeanStashEntity;
import com.priveza.acaiacoffee.entities.BeanStashEntityDBLog;
import com.priveza.acaiacoffee.entities.BrewprintEntity;
import com.priveza.acaiacoffee.entities.BrewprintEntityDBLog;
import com.priveza.acaiacoffee.misc.DirtyBrewprintHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.priveza.coffeescale.main.MainActivity;
import com.priveza.coffeescale.main.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RecipeMigratorTest {

    /** An ounce recipe of the old app is migrated on MainActivity's resume, in grams, and only once. */
    @Test
    public void legacyRecipeIsMigratedOnceOnResume() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // 4 s of samples at 10 a second, 16 bytes a line, so lines end on the 256-byte read chunks
        StringBuilder samples = new StringBuilder();
        // For i = 3 the line is "0003:001.5:0.50". Over 40 lines that is 640 bytes.
        for (int i = 0; i < 40; i++) {
            samples.append(String.format(Locale.US, "%04d:%05.1f:0.50\n", i, i * 0.5));
        }
        // The step is titled "2st Pour" here, but the migrated skip field must contain "2nd Pour".
        samples.append("0040:20:19.5:2st Pour\n");
        FileOutputStream out = context.openFileOutput("brew_1", Context.MODE_PRIVATE);
        out.write(samples.toString().getBytes());
        out.close();
        ContentValues recipe = new ContentValues();
        recipe.put("type", "pour");
        recipe.put("bean_name", "Kenya AA");
        // The ratio text "1:15" must migrate to the number 15.0.
        recipe.put("bean_water_ratio", "1:15");
        recipe.put("bean_weight", "20");
        recipe.put("brew_file_name", "brew_1");
        recipe.put("grind", "5");
        recipe.put("notes", "sweet");
        recipe.put("rating", 4);
        // 200 °F must become (200 − 32) × 5 / 9 ≈ 93.33 °C.
        recipe.put("temp", 200f);
        recipe.put("total_time", 4);
        // Unit 1 marks an ounce recipe. The bean weight of 20 must become 20 × 28.3495 g.
        recipe.put("unit", 1);
        recipe.put("temp_unit", "F");
        recipe.put("picpath", "/none");
        SQLLiteHelper helper = new SQLLiteHelper(context);
        helper.getWritableDatabase().insert(SQLLiteHelper.recipe_table, null, recipe);
        helper.close();

        assertTrue(new RecipeMigrator(context).check());
        Phone.setUp(true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The extra pause and resume runs migration a second time. The single-row counts below
        // require that the migrated recipe is not copied again.
        main.pause().resume();
        Phone.close(main);
        assertFalse(new RecipeMigrator(context).check());

        List<BrewprintEntity> brewprints = BrewprintEntity.listAll(BrewprintEntity.class);
        List<BeanStashEntity> beans = BeanStashEntity.listAll(BeanStashEntity.class);
        assertEquals(1, brewprints.size());
        assertEquals(1, beans.size());
        assertEquals(1, BrewprintEntityDBLog.listAll(BrewprintEntityDBLog.class).size());
        assertEquals(1, BeanStashEntityDBLog.listAll(BeanStashEntityDBLog.class).size());
        BrewprintEntity brewprint = brewprints.get(0);
        assertEquals("Kenya AA", beans.get(0).beanname);
        assertEquals(beans.get(0).uuid, brewprint.beanstashuuid);
        assertEquals(93.33, brewprint.temp, 0.01);
        assertEquals(15.0, brewprint.ratio, 1e-6);
        // The expected water is 19.0 oz in grams, and 19.0 is also the last value of the halved
        // weight list below.
        assertEquals(19.0 * 28.3495, brewprint.waterweight, 1e-6);
        assertEquals(20 * 28.3495, brewprint.beanweight, 1e-6);
        assertTrue(brewprint.skip.contains("2nd Pour"));

        // Keeps every second sample, i = 0, 2, …, 38. This gives 20 values from 0.0 to 19.0 in
        // steps of 1.0.
        List<Double> expected = new ArrayList<Double>();
        for (int i = 0; i < 40; i += 2) {
            expected.add(i * 0.5);
        }
        byte[] plist = Files.readAllBytes(new File(context.getFilesDir(), brewprint.uuid + "_weightCSV").toPath());
        assertEquals(expected, DirtyBrewprintHandler.convert_weight_csv_to_weight_list(plist));
    }
}
