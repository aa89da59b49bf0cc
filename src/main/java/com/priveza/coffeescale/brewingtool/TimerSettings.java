/*
 * Shows and edits the list of timed steps stored for one brewing method, where the method is the
 * row whose Method column equals the target extra. The steps are read from that row as JSON,
 * parsed into timerElements, shown through a CustomAdapter with a footer row, and every edit
 * rewrites the whole list back into the same row as JSON. Two modes share the list: a done mode
 * where tapping a row picks a new time and the footer restores defaults, and a swipe mode where
 * tapping renames, swiping deletes and the footer appends a step. The if_editing flag picks which
 * mode the menu and RefreshList events rebuild, but the first screen is chosen from the stored
 * data alone.
 */
package com.priveza.coffeescale.brewingtool;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.priveza.coffeescale.R;
import com.priveza.coffeescale.events.RefreshList;
import com.priveza.coffeescale.object.JsonHandler;
import com.priveza.coffeescale.timer.DaoMaster;
import com.priveza.coffeescale.timer.DaoSession;
import com.priveza.coffeescale.timer.Methods;
import com.priveza.coffeescale.timer.MethodsDao;
import com.priveza.coffeescale.timer.TimerElement;
import com.priveza.coffeescale.timer.Timers;
import com.priveza.coffeescale.uiutil.swipedeletelist.CustomAdapter;
import com.priveza.coffeescale.uiutil.swipedeletelist.SwipeListViewTouchListener;
import com.priveza.coffeescale.utils.ApplicationUtils;
import com.priveza.coffeescale.utils.BrewingToolConstants;

import de.greenrobot.dao.query.Query;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that reads the brewing tool name and target method from intent extras and keeps a
 * database session open from onCreate to onDestroy for all timer writes.
 */
public class TimerSettings extends Activity {
    public final static String TAG = "TimerSettings";
    /**
     * Intent extra key for the text shown as the action bar title.
     */
    public static String BREWING_TOOL = "brewing_tool";
    /**
     * Intent extra key for the method name, used as both the database lookup key and the top-level
     * key of the saved JSON.
     */
    public static String TARGET = "target";

    EventBus bus = EventBus.getDefault();
    ListView swipeListView;
    List<String> list = new ArrayList<>();
    CustomAdapter customAdapter;
    /**
     * Working copy of the steps, shared by the adapter, the click and swipe listeners, and the
     * save methods; it is replaced whenever steps are reloaded from the database.
     */
    private List<TimerElement> timerElements = new ArrayList<>();

    /**
     * Opened in onCreate and closed in onDestroy, so methodDAO stays usable by the save methods
     * for the activity's whole life.
     */
    private DaoMaster.DevOpenHelper helper;
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private SQLiteDatabase db;
    private MethodsDao methodDAO;
    private Query<Methods> query;
    private List<Methods> storedMethods;

    TextView bottomText;

    /**
     * True only after the Edit menu item is chosen; controls which menu item shows and which mode
     * a RefreshList event rebuilds.
     */
    private boolean if_editing = false;

    /**
     * Index of the row last tapped in done mode; timeSetListener writes the picked time into this
     * element.
     */
    private int currentTimerElement = 0;

    private String brewing_tool = "";
    private String target = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer_settings);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Either extra may be absent, in which case the empty default stays in place.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey(BREWING_TOOL)) {
                brewing_tool = getIntent().getExtras().getString(BREWING_TOOL);
            }

            if (getIntent().getExtras().containsKey(TARGET)) {
                target = getIntent().getExtras().getString(TARGET);
            }
        }

        ApplicationUtils.logcat(TAG, "brewing_tool " + brewing_tool);
        ApplicationUtils.logcat(TAG, "target " + target);

        // Must run before the mode setup below, which writes to bottomText and sets the adapter on
        // swipeListView.
        initListView();

        setupActionBar();

        // Registered so that onEvent receives the RefreshList this activity posts itself after a
        // rename.
        bus.register(this);

        helper = new DaoMaster.DevOpenHelper(this, Timers.DB_NAME, null);
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        methodDAO = daoSession.getMethodsDao();
        query = methodDAO.queryBuilder().where(MethodsDao.Properties.Method.eq(target)).build();
        // Only the first matching row is used here and in every save; if none matches, no adapter
        // or click listener is installed and the list shows only its footer.
        storedMethods = query.list();

        if (storedMethods.size() != 0) {
            ApplicationUtils.logcat(TAG, "Method : " + storedMethods.get(0).getMethod());
            ApplicationUtils.logcat(TAG, "Timer String : " + storedMethods.get(0).getTimer());
            JsonHandler jsonHandler = new JsonHandler();
            timerElements = jsonHandler.getTimerList(storedMethods.get(0).getTimer(), storedMethods.get(0).getMethod());
            // An empty step list or a target containing "Custom" opens straight into swipe mode,
            // while if_editing stays false so the menu still offers Edit.
            if (timerElements.size() == 0 || target.contains("Custom")) {
                initViewsSwipe();
            } else {
                initViewsDone();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters before closing the helper so no late event can rebuild views against a
        // closed database.
        bus.unregister(this);
        helper.close();
        super.onDestroy();
    }

    /**
     * Adds the footer row once; being added before any setAdapter call keeps it working on older
     * Android versions, and its position equals the step count, which the click handlers use to
     * tell it apart from steps.
     */
    private void initListView() {
        swipeListView = (ListView) findViewById(R.id.timer_setting_listview);

        View footer = View.inflate(this, R.layout.back_to_default, null);

        bottomText = (TextView) footer.findViewById(R.id.back_to_detault_text);

        swipeListView.addFooterView(footer);
    }

    /**
     * Done mode: a fresh adapter over timerElements, time editing on tap, and the footer offering
     * a return to the default timers.
     */
    private void initViewsDone() {
        bottomText.setText(ApplicationUtils.getResStr(this, R.string._BackToDefault));

        customAdapter = new CustomAdapter(getApplicationContext(), timerElements);
        swipeListView.setAdapter(customAdapter);
        swipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Positions below the step count are steps; the only other position is the footer.
                if (position < timerElements.size()) {
                    currentTimerElement = position;
                    TextView timeText = (TextView) v.findViewById(R.id.item_time);
                    String str = timeText.getText().toString();
                    // The row text is read as hour and minute around a colon, so it needs at least
                    // one colon and numeric parts or Integer.valueOf throws.
                    int hr = Integer.valueOf(str.split(":")[0]);
                    int min = Integer.valueOf(str.split(":")[1]);

                    TimePickerDialog dpd = new TimePickerDialog(TimerSettings.this, timeSetListener, hr, min, true);
                    dpd.show();
                } else {
                    showConfirmDialog(BACK_DEFAULT_TIMER, null, null);
                }
            }

        });

        //add touch listener
        SwipeListViewTouchListener touchListener = new SwipeListViewTouchListener(swipeListView,
                new SwipeListViewTouchListener.OnSwipeCallback() {
                    @Override
                    public void onSwipeLeft(ListView listView, int[] reverseSortedPositions) {
                    }

                    @Override
                    public void onSwipeRight(ListView listView, int[] reverseSortedPositions) {
                    }
                },
                true,
                true);
        // Removing the touch listener turns swipe gestures off in this mode; the callbacks above
        // are empty for the same reason.
        swipeListView.setOnTouchListener(null);
        swipeListView.setOnScrollListener(touchListener.makeScrollListener());
    }

    /**
     * Stores the picked value as one number, hour field times 60 plus minute field, so picking 2
     * and 15 stores "135".
     */
    private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Writes into the element chosen by the last done-mode tap, then saves the whole list
            // before refreshing the view.
            timerElements.get(currentTimerElement).time = String.valueOf(hourOfDay * 60 + minute);
            updateTimer(target, timerElements);
            customAdapter.notifyDataSetChanged();
            swipeListView.invalidateViews();
            // Rebuilds the adapter and listeners from the updated list after the save.
            initViewsDone();
        }
    };

    /**
     * Renumbers pos from 1 in adapter order, so after deleting the second of three steps the
     * remaining two become 1 and 2, and saves that list.
     */
    private void refreshDB() {
        ApplicationUtils.logcat(TAG, "refreshDB");
        List<TimerElement> timerElementList = new ArrayList<TimerElement>();
        for (int i = 0; i != customAdapter.getCount(); i++) {
            timerElementList.add(new TimerElement(i + 1, customAdapter.getItem(i).title, customAdapter.getItem(i).time));
        }

        updateTimer(target, timerElementList);
    }

    /**
     * Asks for confirmation before one of two actions picked by the REMOVE_TIMER or
     * BACK_DEFAULT_TIMER code; Cancel does nothing.
     */
    private void showConfirmDialog(final int action, final int[] positions, final String content) {
        final AlertDialog.Builder alertwindow = new AlertDialog.Builder(this);

        if (action == BACK_DEFAULT_TIMER) {
            alertwindow.setMessage(ApplicationUtils.getResStr(this, R.string._BackToDefaultTimer));
        } else if (action == REMOVE_TIMER) {
            alertwindow.setMessage(ApplicationUtils.getResStr(this, R.string._DeleteTimer));
        }

        alertwindow.setPositiveButton(ApplicationUtils.getResStr(this, R.string.string_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (action == BACK_DEFAULT_TIMER) {
                            ApplicationUtils.logcat(TAG, "ready to back default timer : " + target);
                            // Restores the stored default steps for this target, after which
                            // updateTimer() reloads them into timerElements and a new adapter.
                            Timers.backToDefault(target, TimerSettings.this);
                            updateTimer();
                            // For the three custom targets the view is rebuilt in swipe mode so
                            // the footer again appends steps.
                            if (target.equals(BrewingToolConstants.CUSTOM_1)
                                    || target.equals(BrewingToolConstants.CUSTOM_2)
                                    || target.equals(BrewingToolConstants.CUSTOM_3)) {
                                initViewsSwipe();
                            }
                        } else if (action == REMOVE_TIMER) {
                            if (positions != null) {
                                // Each position is removed in the order given; this relies on them
                                // being in descending order so earlier removals do not shift the
                                // later indices.
                                for (int position : positions) {
                                    customAdapter.remove(position);
                                }
                                customAdapter.notifyDataSetChanged();
                                
                                // Saves the adapter's remaining items with fresh positions rather
                                // than timerElements.
                                refreshDB();
                            }
                        }
                    }
                });

        alertwindow.setNegativeButton(ApplicationUtils.getResStr(this, R.string.string_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        alertwindow.show();
    }

    /**
     * Rename dialog for one step; _pos is 1-based, as swipe mode passes position + 1, hence the -
     * 1 when indexing.
     */
    private void showTitleDialog(String title, final int _pos) {
        final Dialog dialog = new Dialog(this);
        dialog.setTitle(getResources().getString(R.string._EditTimer));
        dialog.setContentView(R.layout.dialog_rename_device);

        final EditText editTimer = (EditText) dialog.findViewById(R.id.dialog_rename_device_edittext);
        editTimer.setText(title);

        Button btnOK = (Button) dialog.findViewById(R.id.dialog_rename_device_btn_ok);
        Button btnCancel = (Button) dialog.findViewById(R.id.dialog_rename_device_btn_cancel);

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changes only the title in timerElements and saves the whole list under the
                // target.
                timerElements.get(_pos - 1).title = editTimer.getText().toString();
                updateTimerTitle(target, timerElements);
                EventBus.getDefault().post(new RefreshList()); //not regenerate the timerElements
                dialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Swipe mode: a fresh adapter, rename on tap, append on footer tap, and delete on swipe in
     * either direction after confirmation.
     */
    private void initViewsSwipe() {
        bottomText.setText(ApplicationUtils.getResStr(this, R.string._AddNewTimer));

        customAdapter = new CustomAdapter(getApplicationContext(), timerElements);
        swipeListView.setAdapter(customAdapter);

        swipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (position < timerElements.size()) {
                    TextView title = (TextView) v.findViewById(R.id.txtTitle);
                    showTitleDialog(title.getText().toString(), position + 1);
                } else {
                    // A new step gets pos one past the current count, the Pour title and a time of
                    // "30"; the list is saved and the view rebuilt so the new row shows.
                    TimerElement new_timer_element = new TimerElement(
                            timerElements.size() + 1,
                            ApplicationUtils.getResStr(getApplicationContext(), R.string._Pour),
                            "30");
                    timerElements.add(new_timer_element);
                    updateTimer(target, timerElements);
                    initViewsSwipe();
                }
            }
        });

        //add touch listener
        SwipeListViewTouchListener touchListener = new SwipeListViewTouchListener(swipeListView,
                new SwipeListViewTouchListener.OnSwipeCallback() {
                    @Override
                    public void onSwipeLeft(ListView listView, int[] reverseSortedPositions) {
                        // Swipes that land on the footer row are ignored.
                        if (reverseSortedPositions[0] < timerElements.size()) {
                            if (reverseSortedPositions != null && reverseSortedPositions.length > 0) {
                                showConfirmDialog(REMOVE_TIMER, reverseSortedPositions, customAdapter.getItem(reverseSortedPositions[0]).title);
                            }
                        }
                    }

                    @Override
                    public void onSwipeRight(ListView listView, int[] reverseSortedPositions) {
                        if (reverseSortedPositions[0] < timerElements.size()) {
                            if (reverseSortedPositions != null && reverseSortedPositions.length >= 0) {
                                showConfirmDialog(REMOVE_TIMER, reverseSortedPositions, customAdapter.getItem(reverseSortedPositions[0]).title);
                            }
                        }
                    }
                },
                true,
                true);
        // Unlike done mode, the touch listener is attached, which turns swipe deletion on.
        swipeListView.setOnTouchListener(touchListener);
        swipeListView.setOnScrollListener(touchListener.makeScrollListener());
    }

    private void setupActionBar() {

        // Shows the brewing tool extra as the title; Up navigation is handled in
        // onOptionsItemSelected.
        getActionBar().setTitle(brewing_tool);

        // Set up the action bar.
        getActionBar().setIcon(R.drawable.iconempty);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
    }

    /**
     * Rebuilds the list in the mode set by if_editing, so after a rename on the first custom
     * screen, where if_editing is still false, the list switches to done mode.
     */
    public void onEvent(RefreshList event) {
        if (if_editing) {
            initViewsSwipe();
        } else {
            initViewsDone();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.timer_settings, menu);

        // Exactly one of Done and Edit is visible; invalidateOptionsMenu in onOptionsItemSelected
        // reruns this after each toggle.
        if (if_editing) {
            menu.findItem(R.id.menu_timer_setting_action_done).setVisible(true);
            menu.findItem(R.id.menu_timer_setting_action_edit).setVisible(false);
        } else {
            menu.findItem(R.id.menu_timer_setting_action_done).setVisible(false);
            menu.findItem(R.id.menu_timer_setting_action_edit).setVisible(true);
        }

        return true;
    }

    /**
     * Action codes passed to showConfirmDialog to pick its message and its OK behaviour.
     */
    private static final int REMOVE_TIMER = 0;
    private static final int BACK_DEFAULT_TIMER = 1;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_timer_setting_action_edit:
                if_editing = true;
                invalidateOptionsMenu();
                initViewsSwipe();
                break;
            case R.id.menu_timer_setting_action_done:
                if_editing = false;
                invalidateOptionsMenu();
                initViewsDone();
                break;
            case android.R.id.home:
                // Up behaves like Back and the event is consumed here.
                super.onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Serializes the list as {target: {"Timer": [{pos, title, time}, ...]}} and overwrites the
     * timer column of the first row whose Method equals target. If no row matches, nothing is
     * saved. A JSONException is only printed, so a partly built object may still be written.
     */
    private void updateTimer(String target, List<TimerElement> timerElements) {
        //Create the overall Json Object
        JSONObject overall = new JSONObject();
        JSONObject timerList = new JSONObject();
        JSONArray arrTimer = new JSONArray();
        try {
            for (int i = 0; i < timerElements.size(); i++) {
                JSONObject timerTime = new JSONObject();
                timerTime.put("pos", timerElements.get(i).pos);
                timerTime.put("title", timerElements.get(i).title);
                timerTime.put("time", timerElements.get(i).time);

                arrTimer.put(timerTime);
            }
            timerList.put("Timer", arrTimer);

            overall.put(target, timerList);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        //Update to database
        List<Methods> storedMethods = methodDAO.queryBuilder().where(MethodsDao.Properties.Method.eq(target)).build().list();
        if (storedMethods.size() > 0) {
            Methods method = storedMethods.get(0);
            // The row is updated in place by its id, so the save replaces the stored list instead
            // of adding a row.
            method.setId(storedMethods.get(0).getId());
            method.setMethod(target);
            method.setTimer(overall.toString());

            ApplicationUtils.logcat(TAG, "updateTimer() DAO Json String : " + overall.toString());
            methodDAO.update(method);
        }
    }

    /**
     * Reloads the steps after a reset to defaults using its own short-lived helper, which is
     * closed right after the query. timerElements is replaced only when a row exists, and a new
     * adapter is set either way.
     */
    private void updateTimer() {
        DaoMaster.DevOpenHelper openHelper = new DaoMaster.DevOpenHelper(this, Timers.DB_NAME, null);
        SQLiteDatabase database = openHelper.getWritableDatabase();
        MethodsDao methodsDao = new DaoMaster(database).newSession().getMethodsDao();

        List<Methods> rows = methodsDao.queryBuilder().where(MethodsDao.Properties.Method.eq(target)).build().list();
        openHelper.close();

        if (rows.size() > 0) {
            JsonHandler jsonHandler = new JsonHandler();
            timerElements = jsonHandler.getTimerList(rows.get(0).getTimer(), rows.get(0).getMethod());
        }

        customAdapter = new CustomAdapter(getApplicationContext(), timerElements);
        swipeListView.setAdapter(customAdapter);
    }

    /**
     * Same JSON shape and row update as updateTimer, used after a rename; it differs only in not
     * logging the saved string.
     */
    private void updateTimerTitle(String target, List<TimerElement> timerElements) {
        //Create the overall Json Object
        JSONObject overall = new JSONObject();
        JSONObject timerList = new JSONObject();
        JSONArray arrTimer = new JSONArray();
        try {
            for (int i = 0; i < timerElements.size(); i++) {
                JSONObject timerTime = new JSONObject();
                timerTime.put("pos", timerElements.get(i).pos);
                timerTime.put("title", timerElements.get(i).title);
                timerTime.put("time", timerElements.get(i).time);

                arrTimer.put(timerTime);
            }
            timerList.put("Timer", arrTimer);

            overall.put(target, timerList);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        //Update to database
        List<Methods> storedMethods = methodDAO.queryBuilder().where(MethodsDao.Properties.Method.eq(target)).build().list();
        if (storedMethods.size() > 0) {
            Methods method = storedMethods.get(0);
            method.setId(storedMethods.get(0).getId());
            method.setMethod(target);
            method.setTimer(overall.toString());

            methodDAO.update(method);
        }
    }

}
