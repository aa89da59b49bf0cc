/*
 * Covers the brew-tool pickers and settings screens: choosing a tool, saving the set-up defaults,
 * picking a bean from the stash list, and adding a new bean. Each choice is checked both in the
 * result intent and in SettingPreference. Only newBeanIsSavedAndReturned registers the test on the
 * EventBus, to catch the id sent with CreateBeanstashEvent. tearDown unregisters after every test.
 */
package com.priveza.coffeescale.brewingtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.priveza.acaiacoffee.datasync.CreateBeanstashEvent;
import com.priveza.acaiacoffee.entities.BeanStashEntity;
import com.priveza.coffeescale.R;
import com.priveza.coffeescale.object.SettingPreference;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BrewingToolScreensTest {
    /**
     * This is filled by onEvent and is null until a bean stash is created while the test is
     * registered.
     */
    private Long created;

    public void onEvent(CreateBeanstashEvent e) {
        created = e.id;
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /** The picked tool is stored and returned as keymethod. */
    @Test
    public void chooseToolStoresAndReturnsTheKey() {
        Activity a = Robolectric.setupActivity(BrewingToolChooseActivity.class);
        ListView list = a.findViewById(android.R.id.list);
        // The list offers 16 tools, and position 7 must be Aeropress.
        assertEquals(16, list.getCount());
        shadowOf(list).performItemClick(7);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("Aeropress", shadowOf(a).getResultIntent().getStringExtra("keymethod"));
        assertEquals("Aeropress", new SettingPreference(a).getBrewingTool());
    }

    /** Ratio, grind and temperature unit are saved as the set-up's defaults. */
    @Test
    public void brewingSettingsAreSaved() {
        ActivityController<BrewingToolSettingsActivity> c = Robolectric.buildActivity(BrewingToolSettingsActivity.class).setup();
        Activity a = c.get();
        ((EditText) a.findViewById(R.id.brewing_settings_ratio)).setText("16.0");
        ((EditText) a.findViewById(R.id.brewing_settings_grind)).setText("7.0");
        a.findViewById(R.id.brewing_settings_f).performClick();
        // The values are checked only after pause, because the screen is expected to write them
        // when it pauses, not as each field changes.
        c.pause();
        SettingPreference s = new SettingPreference(a);
        assertEquals("16.0", s.getRatio());
        assertEquals("7.0", s.getGrind());
        assertEquals("F", s.getTemperature());
    }

    /** Stashes are listed newest first, filtered, and a tap returns that bean; the closed screen leaves the bus. */
    @Test
    public void beansAreFilteredAndPicked() throws Exception {
        BeanStashEntity kenya = bean("Kenya");
        // The sleeps give the three stashes distinct creation times. Newest first, the order is
        // Ethiopia, Kenya AA, Kenya. The filter "Ken" leaves Kenya AA, Kenya, so position 1 is the
        // first bean, Kenya.
        Thread.sleep(5);
        bean("Kenya AA");
        Thread.sleep(5);
        bean("Ethiopia");
        ActivityController<BeanSetting> c = Robolectric.buildActivity(BeanSetting.class).setup();
        BeanSetting a = c.get();
        ListView list = a.findViewById(R.id.bean_setting_listview);
        assertEquals(3, list.getCount());
        a.onQueryTextChange("Ken");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getCount());
        shadowOf(list).performItemClick(1);
        assertEquals("Kenya", shadowOf(a).getResultIntent().getStringExtra("bean_name"));
        assertEquals(kenya.uuid, shadowOf(a).getResultIntent().getStringExtra("bean_uuid"));
        assertEquals(kenya.uuid, new SettingPreference(a).getBeanUUID());
        // After destroy, the screen must no longer be registered on the EventBus.
        c.destroy();
        assertFalse(EventBus.getDefault().isRegistered(a));
    }

    /** A typed bean is saved, announced for sync and returned. */
    @Test
    public void newBeanIsSavedAndReturned() {
        // Registers before the screen exists, so the event sent when Add is pressed reaches
        // onEvent and sets created.
        EventBus.getDefault().register(this);
        BeanSetting a = Robolectric.setupActivity(BeanSetting.class);
        ((EditText) a.findViewById(R.id.bean_settings_addbeanname)).setText("Geisha");
        a.findViewById(R.id.bean_setting_button_add_bean).performClick();
        BeanStashEntity saved = BeanStashEntity.findById(BeanStashEntity.class, created);
        assertEquals("Geisha", saved.beanname);
        assertEquals(saved.uuid, shadowOf(a).getResultIntent().getStringExtra("bean_uuid"));
        assertEquals("Geisha", new SettingPreference(a).getBeanName());
    }

    /**
     * Saves a stash built with getEmptyReady4SaveBeanStash under the given name and returns it, so
     * its uuid can be compared later.
     */
    private static BeanStashEntity bean(String name) {
        BeanStashEntity b = BeanStashEntity.getEmptyReady4SaveBeanStash(org.robolectric.RuntimeEnvironment.getApplication());
        b.beanname = name;
        b.save();
        return b;
    }
}
