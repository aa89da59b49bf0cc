/*
 * Checks that asking the factory for the weight-only brewprint of a bare "brewprint" Parse object,
 * which has no fields set, still reports back through the completion callback exactly once.
 */
package com.priveza.brewprint;

import static org.junit.Assert.assertEquals;

import com.parse.ParseObject;
import com.priveza.coffeescale.network.ParseHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrewprintParseFactoryTest {

    @Test
    public void brewprintWithoutWeightFileStillCompletes() {
        ParseHelper.init(RuntimeEnvironment.getApplication());
        final List<BrewprintObject> got = new ArrayList<BrewprintObject>();
        new BrewprintParseFactory().getBrewprintWeightOnlyByParseObject(new OnGetBrewprintFilesCompleted() {
            @Override
            public void onGetBrewprintFilesCompleted(BrewprintObject brewprintObject) {
                got.add(brewprintObject);
            }
        }, new ParseObject("brewprint"));
        // There is no wait before this check, so it passes only if the factory calls back before
        // returning, even with no weight file to read.
        assertEquals(1, got.size());
    }
}
