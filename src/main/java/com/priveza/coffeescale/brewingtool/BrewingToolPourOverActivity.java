/*
 * Collects the settings for a pour-over brew (brewing tool, bean, bean weight, bean-to-water
 * ratio, grind, water temperature), computes the water weight and total timer duration, and hands
 * them to the brewing screen. Scale readings arrive as broadcasts while the screen is in the
 * foreground, and battery levels also arrive through EventBus; they update the live weight,
 * battery and unit displays, and a unit change converts the entered bean weight. Edits to bean
 * weight, ratio, grind and temperature are chained through text watchers, so writing one field can
 * rewrite others. Timer steps are read from a local greenDAO database and summed per brewing
 * method, and the chosen method, ratio, grind and bean are kept in SettingPreference.
 */
package com.priveza.coffeescale.brewingtool;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.priveza.communications.scalecommand.ScaleCommandEvent;
import co.priveza.communications.scalecommand.ScaleCommandType;

import com.priveza.acaiacoffee.brewingpage.BrewingToolPourOverMainActivity;
import com.priveza.acaiacoffee.datasync.CreateBeanstashEvent;
import com.priveza.acaiacoffee.entities.BeanStashEntity;
import com.priveza.acaiacoffee.misc.CurrentUnitHelper;
import com.priveza.coffeescale.R;
import com.priveza.coffeescale.events.DisconnectedEvent;
import com.priveza.coffeescale.events.UpdateBattery;
import com.priveza.coffeescale.object.JsonHandler;
import com.priveza.coffeescale.object.SettingPreference;
import com.priveza.coffeescale.timer.DaoMaster;
import com.priveza.coffeescale.timer.DaoSession;
import com.priveza.coffeescale.timer.Methods;
import com.priveza.coffeescale.timer.MethodsDao;
import com.priveza.coffeescale.timer.TimerElement;
import com.priveza.coffeescale.timer.Timers;
import com.priveza.coffeescale.utils.ApplicationUtils;
import com.priveza.coffeescale.utils.BrewingToolConstants;
import com.priveza.coffeescale.utils.InputUtils;
import com.priveza.datasync.StartDownloadUserDataEvent;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * A single screen whose state lives in its views and in the unit fields nowUnit and preUnit; most
 * handlers read the current text of the bean weight and ratio fields rather than cached numbers.
 */
public class BrewingToolPourOverActivity extends Activity {
    /**
     * These values must stay as they are, because the scale's UNIT extra is compared with GRAM.
     */
    private static final int OUNCE = 1;
    private static final int GRAM = 0;
    /**
     * Request code for the bean settings screen; onActivityResult reads bean_name and bean_uuid
     * from its result.
     */
    private static final int REQUEST_CODE = 2;
    private static final String TAG = BrewingToolPourOverActivity.class.getSimpleName();
    public static final String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
    public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";
    /**
     * Multiplier for ounce to gram conversion in setWeight; 1.5 oz becomes 42.524 g, shown as
     * "42.5".
     */
    private static final float oz2g = 28.349524F; // (ounce to gram)
    /**
     * Multiplier for gram to ounce conversion in setWeight; 20 g becomes 0.70548 oz, shown as
     * "0.705".
     */
    private static final float g2oz = 0.035274F; // ( gram to ounce)
    private MethodsDao methodDAO;
    /**
     * Rows of saved brewing methods, loaded in onCreate; only its size is checked, to decide
     * whether the default timers must be created.
     */
    private List<Methods> timer;
    private SQLiteDatabase db;
    private DaoMaster.DevOpenHelper helper;
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private TextView brewingTool;
    private TextView beanTitle;
    private ImageView brewingIcon;
    RelativeLayout next;
    private EditText mGrind, mRatio, temp;
    private TextView water_weight, total_time;
    /**
     * Total duration of the current method's timer steps, split into minutes and seconds by
     * getTime or updateTime; the next button sends minutes * 60 + seconds as total_time.
     */
    private int minutes = 0, seconds = 0;
    private RelativeLayout rlBrewingTool, rlBeanName;
    /**
     * Key of the current brewing method; V60 stays only if no tool has been saved in the settings.
     */
    private String method = "V60";
    private String[] arryBrewingTool;
    private TextView scale_unit, bean_unit, water_unit, temp_unit;
    private SharedPreferences settings;
    private SettingPreference setting;
    private EditText bean_weight;
    /**
     * Unit of the values now shown, GRAM or OUNCE; set from the saved unit in initViews and from
     * the scale's UNIT extra in dispUnit.
     */
    private int nowUnit;
    private String tempString;
    /**
     * Last bean weight parsed from the bean field by its listeners.
     */
    private float beanWeight;
    private String bean_uuid;
    /**
     * Request code for the brewing tool chooser; its result carries the method key under
     * keymethod.
     */
    protected static final int BREWING_TOOL = 111;
    TextView batt, weight;
    private RelativeLayout battery_panel;
    /**
     * The unit the bean and water fields were last written in. It starts at the shown unit and is
     * then updated only by setWeight when it converts between units.
     */
    private int preUnit = 0;
    /**
     * Becomes true on the first weight broadcast and is checked before a tare command is sent.
     */
    private boolean isConnected = false;
    EventBus bus = EventBus.getDefault();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views.
        setContentView(R.layout.pour_over);
        setting = new SettingPreference(this);
        setupActionBar();
        // Opens the timer database and keeps the helper so onDestroy can close it; methodDAO is
        // reused by getTime.
        helper = new DaoMaster.DevOpenHelper(this, Timers.DB_NAME, null);
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        methodDAO = daoSession.getMethodsDao();
        timer = methodDAO.queryBuilder().where(MethodsDao.Properties.Method.isNotNull())
                .orderAsc(MethodsDao.Properties.Id).list();
        // No stored method rows means the default timers have not been created yet, so Timers.init
        // is called before any lookup.
        if(timer.size() == 0){
            Timers.init(this);
        }

        // init method
        if (setting.getBrewingTool().equals(BrewingToolConstants.WOODNECT)) {
            this.method = BrewingToolConstants.WOODNECK;
            setting.setBrewingTool(this.method);
        } else if (setting.getBrewingTool() != "")
            this.method = setting.getBrewingTool();

        // initViews must run before getTime and setBrewingTool, because both write into views it
        // finds.
        initViews();
        getTime(method);
        bus.register(this);
        // The display names are loaded before setBrewingTool, which indexes into this array.
        arryBrewingTool = getResources().getStringArray(R.array.brewing_tool_method);
        setBrewingTool(method);
        // -------- Bean ----------
        StartDownloadUserDataEvent sticky = EventBus.getDefault().getStickyEvent(
                StartDownloadUserDataEvent.class);

        bean_uuid = setting.getBeanUUID();
        // With no saved bean, a default bean stash is created under a fresh random UUID and saved,
        // its UUID and name are stored in the settings, and a CreateBeanstashEvent with the new
        // entity id is posted for other listeners.
        if (bean_uuid.equals("")) {
            bean_uuid = UUID.randomUUID().toString();
            // Create a new BeanStashEntity
            BeanStashEntity newStash =
                    BeanStashEntity.getEmptyReady4SaveBeanStash(getApplicationContext());
            newStash.uuid = bean_uuid;
            newStash.beanname = getResources().getString(R.string._MyCoffeeBean);
            newStash.rate = 1;
            newStash.save();
            SettingPreference sp = new SettingPreference(this);
            sp.set("bean_uuid", bean_uuid);
            sp.set("bean", getResources().getString(R.string._MyCoffeeBean));
            EventBus.getDefault().post(new CreateBeanstashEvent(newStash.getId()));
        } else {
            Log.i(TAG, "Saved bean uuid " + bean_uuid);
        }
        String bean_name = setting.getBeanName();
        beanTitle.setText(bean_name);
        settings = getSharedPreferences("TIMER_INIT", 0);
        // Marks the bean setup as done in the TIMER_INIT preferences the first time this runs; a
        // value of 1 is left as is.
        if (settings.getInt("BEAN_INIT", 0) == 0) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("BEAN_INIT", 1);
            editor.commit();
        }
        // -------- Bean ----------

    }


    /**
     * Finds bt among the method keys and uses that index to pick the icon, the shown tool name and
     * the action bar title. The key array, the name array and BrewingToolIconArry must therefore
     * be in the same order; if bt matches no key, nothing changes.
     */
    private void setBrewingTool(String bt) {
        for (int i = 0; i < getResources().getStringArray(R.array.brewing_tool_method).length; i++) {
            if (bt.equals(getResources().getStringArray(R.array._brewing_tool_method)[i])) {
                brewingIcon.setImageResource(BrewingToolConstants.BrewingToolIconArry[i]);
                brewingTool.setText(arryBrewingTool[i]);
                getActionBar().setTitle(arryBrewingTool[i]);
                break;
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the method because another screen may have saved a different tool while this one
        // was paused.
        if (setting.getBrewingTool() != "") {
            this.method = setting.getBrewingTool();
            ApplicationUtils.logcat(TAG, "onResume() getBrewingTool " + this.method);

            setBrewingTool(method);
        }
        // Recomputes the total time, since the timer steps may have been edited in TimerSettings.
        updateTime(method);
        // Converts the shown temperature if the temperature unit setting changed while away.
        refreshTemperature();
        // Scale broadcasts are received only between onResume and onPause; onPause unregisters
        // this same receiver.
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
    }

    public IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("co.priveza.scale.service.ACTION_DATA_AVAAILABLE");
        return intentFilter;
    }

    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // DATA_TYPE 0 carries a weight string and the scale's unit, 1 carries the battery
            // level as a float; other types are ignored, and any failure while reading the extras
            // is swallowed.
            if ("co.priveza.scale.service.ACTION_DATA_AVAAILABLE".equals(intent.getAction())) {
                try {
                    int dataType = intent.getExtras().getInt("co.priveza.scale.service.DATA_TYPE");
                    switch (dataType) {
                        case 0: // weight data
                            // A weight reading is what marks the scale as connected, which enables
                            // the tare button.
                            isConnected = true;

                            String data = intent.getExtras().getString("co.priveza.scale.service.EXTRA_DATA");
                            dispWeight(data);
                            dispUnit(intent.getExtras().getInt("co.priveza.scale.service.UNIT"));
                            break;
                        case 1: // battery data
                            float dataB = intent.getExtras().getFloat("co.priveza.scale.service.EXTRA_DATA");
                            dispBatt(String.valueOf(dataB));
                            break;
                    }
                } catch (Exception e) {
                }
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume.
        unregisterReceiver(mGattUpdateReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops EventBus delivery to this activity and closes the database opened in onCreate.
        bus.unregister(this);
        helper.close();
    }


    @SuppressWarnings("unused")
    public void onEvent(DisconnectedEvent event) {
    }


    @SuppressWarnings("unused")
    public void onEvent(UpdateBattery data) {
        // Battery levels from EventBus go through the same display path as battery broadcasts.
        dispBatt(data.batteryPower);
    }

    /**
     * Shows the battery panel only when the level is below 20; the text drops ".0" and adds a
     * percent sign, so "15.0" shows as "15%". A value that does not parse as a number leaves the
     * panel unchanged.
     */
    private void dispBatt(String batt_data) {
        try {
            if (Double.valueOf(batt_data) < 20) {
                battery_panel.setVisibility(RelativeLayout.VISIBLE);
                final String batt = batt_data;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The text is set on the UI thread, as a UI view may only be updated
                        // there.
                        BrewingToolPourOverActivity.this.batt.setText(batt.replace(".0", "") + "%");
                    }
                });

            } else {
                battery_panel.setVisibility(RelativeLayout.INVISIBLE);
            }
        } catch (Exception e) {

        }

    }

    private void dispWeight(String weight_data) {
        try {
            final String w = weight_data;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The reading is shown with commas turned into dots, so the OK button can
                    // parse it back with Float.parseFloat.
                    weight.setText(w.replace(",", "."));
                }
            });
        } catch (Exception e) {
            ApplicationUtils.logError(TAG, e.getMessage());
        }
    }

    private void dispUnit(int unit) {
        try {
            final int u = unit;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // When the scale's unit differs from the one the fields were last written in,
                    // the bean weight is converted and rewritten through setWeight, which also
                    // updates preUnit; for example 20 g becomes 0.705 oz after the scale switches
                    // to ounces.
                    if (preUnit != u) {

                        setWeight(Float.parseFloat(bean_weight.getText().toString()), preUnit, u,
                                getRatio());
                    }
                    // Any unit other than GRAM is treated as ounces.
                    if (u == GRAM) {
                        nowUnit = GRAM;
                        bean_unit.setText("g");
                        water_unit.setText("g");
                        scale_unit.setText("g");
                    } else {
                        nowUnit = OUNCE;
                        bean_unit.setText("oz");
                        water_unit.setText("oz");
                        scale_unit.setText("oz");
                    }
                }
            });
        } catch (Exception e) {
            ApplicationUtils.logcat(TAG, e.getMessage());
        }
    }


    private void initViews() {
        rlBrewingTool = (RelativeLayout) findViewById(R.id.activity_pour_over_rl_method);
        rlBrewingTool.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent it = new Intent();
                it.setClass(BrewingToolPourOverActivity.this, BrewingToolChooseActivity.class);
                // The chosen tool comes back through onActivityResult under BREWING_TOOL.
                startActivityForResult(it, BREWING_TOOL);
            }
        });

        rlBeanName = (RelativeLayout) findViewById(R.id.activity_pour_over_rl_bean);
        rlBeanName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent it = new Intent();
                it.setClass(BrewingToolPourOverActivity.this, BeanSetting.class);
                // The bean row and the bean title both open the bean settings, and both results
                // are handled under REQUEST_CODE.
                startActivityForResult(it, REQUEST_CODE);
            }
        });

        brewingTool = (TextView) findViewById(R.id.activity_pour_over_tv_method);
        brewingIcon = (ImageView) findViewById(R.id.activity_pour_over_method_icon);
        beanTitle = (TextView) findViewById(R.id.p2_5_bean_name);
        beanTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                it.setClass(BrewingToolPourOverActivity.this, BeanSetting.class);
                startActivityForResult(it, REQUEST_CODE);

            }
        });
        battery_panel = (RelativeLayout) findViewById(R.id.mini_panel);
        battery_panel.setVisibility(RelativeLayout.INVISIBLE);

        bean_weight = (EditText) findViewById(R.id.p2_5_bean_weight);
        bean_weight.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // On Done, a parsable weight is clamped and rewritten through checkWeight;
                // unparsable text is reset to zero in the current unit's format and then rewritten
                // by checkWeight(0). An empty field is only reset to zero.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (!bean_weight.getText().toString().equals("")) {
                        try {
                            beanWeight =
                                    Float.parseFloat(bean_weight.getText().toString()
                                            .replace(",", "."));
                            checkWeight(beanWeight);

                        } catch (Exception e1) {
                            if (nowUnit == GRAM) {
                                bean_weight.setText("0.0");
                            } else if (nowUnit == OUNCE) {
                                bean_weight.setText("0.000");
                            }
                            checkWeight(0);

                        }

                    } else {
                        if (nowUnit == GRAM) {
                            bean_weight.setText("0.0");
                        } else if (nowUnit == OUNCE) {
                            bean_weight.setText("0.000");
                        }
                    }

                }
                return false;
            }
        });

        water_weight = (TextView) findViewById(R.id.p2_5_water_weight);

        // Recomputes the water weight whenever the bean weight text changes, including the
        // rewrites made by setWeight and by the clamping below.
        bean_weight.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

                if (s.length() > 0) {
                    try {
                        ApplicationUtils.logcat(
                                TAG,
                                "before parseFloat onTextChanged : "
                                        + bean_weight.getText().toString());
                        beanWeight =
                                Float.parseFloat(bean_weight.getText().toString()
                                        .replace(",", "."));
                        ApplicationUtils.logcat(TAG,
                                "onTextChanged : " + String.valueOf(beanWeight));
                        Float total = 0f;
                        // Above 100 g the field is reset to "100.0", which calls this listener
                        // again with 100, so the recursion ends after one round; the limit for
                        // ounces, 3.527, is 100 g converted.
                        if ((beanWeight > 100) && (nowUnit == GRAM)) {
                            ApplicationUtils.toaster(getApplicationContext(),
                                    ApplicationUtils.getResStr(getApplicationContext(),
                                            R.string.over_bean_weight_gram));
                            total = 100 * getRatio();
                            bean_weight.setText("100.0");

                        } else if ((beanWeight > 3.527f) && (nowUnit == OUNCE)) {

                            ApplicationUtils.toaster(getApplicationContext(),
                                    ApplicationUtils.getResStr(getApplicationContext(),
                                            R.string.over_bean_weight_oz));
                            total = 3.527f * getRatio();
                            bean_weight.setText("3.527");

                        } else {
                            // With 20 g and ratio 15, total is 300.
                            total =
                                    beanWeight
                                            * getRatio();

                        }
                        Log.i(TAG, "total " + total);
                        // The water weight is formatted by CurrentUnitHelper for the saved unit.
                        water_weight.setText(CurrentUnitHelper.get_current_value_to_display(
                                total, getApplicationContext()));

                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {}

            @Override
            public void afterTextChanged(Editable arg0) {}
        });
        mRatio = (EditText) findViewById(R.id.p2_5_beanwater_ratio);
        // The ratio starts at the saved value; it is saved again only when the next button is
        // pressed.
        mRatio.setText(setting.getRatio());
        mRatio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mRatio.setSelectAllOnFocus(true);
            }
        });
        mRatio.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On Done, the ratio is shown with one decimal; a zero or unparsable value becomes
                // 15.0.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    float ratio = 15;
                    try {
                        ratio =
                                Float.parseFloat(mRatio.getText().toString()
                                        .replace(",", "."));
                        if (ratio == 0) {
                            ratio = 15;
                        }
                    } catch (Exception e) {
                        ratio = 15;
                    }

                    // Rewriting the text calls the ratio text watcher, which recomputes the water
                    // weight.
                    mRatio.setText(String.format(Locale.US, "%.1f", ratio));
                }
                return false;
            }
        });
        mRatio.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                try {
                    if (s.length() > 0) {
                        // Any ratio change rewrites the bean and water fields through setWeight;
                        // the bean field's own watcher then runs as well.
                        setWeight(
                                Float.parseFloat(bean_weight.getText().toString()
                                        .replace(",", ".")), preUnit, nowUnit, getRatio());
                    } else {
                        // An emptied ratio field is reset to 15.0, which calls this listener again
                        // with non-empty text.
                        mRatio.setText("15.0");
                        setWeight(
                                Float.parseFloat(bean_weight.getText().toString()
                                        .replace(",", ".")), preUnit, nowUnit, getRatio());
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });

        mGrind = (EditText) findViewById(R.id.p2_5_grind);
        mGrind.setText(setting.getGrind());
        mGrind.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

                // An emptied grind field is reset to 5.0, and that call saves "5.0"; any other
                // text is saved with commas turned into dots.
                if (s.length() == 0) {
                    mGrind.setText("5.0");
                } else
                    setting.set("grind", mGrind.getText().toString()
                            .replace(",", "."));

            }

            @Override
            public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {}

            @Override
            public void afterTextChanged(Editable arg0) {}
        });
        total_time = (TextView) findViewById(R.id.p2_5_total_time);
        total_time.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // TimerSettings gets the method key and shown tool name, so it edits the steps
                // that updateTime sums on return.
                bundle.putString(TimerSettings.TARGET, method);
                bundle.putString(TimerSettings.BREWING_TOOL, brewingTool.getText().toString());
                intent.putExtras(bundle);
                intent.setClass(BrewingToolPourOverActivity.this, TimerSettings.class);
                startActivity(intent);
            }
        });
        batt = (TextView) findViewById(R.id.p2_5_battery_power);
        weight = (TextView) findViewById(R.id.pour_over_weight);
        next = (RelativeLayout) findViewById(R.id.nextContainer);
        next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The water weight stays "0.0" only if formatting fails; the bean weight is then
                // set to "0.0" as well.
                String total_bean_weight = "";
                String total_water_weight = "0.0";
                float bWeight;
                float ratio;
                // An unparsable bean weight ends in the outer catch, and nothing else happens.
                try {
                    bWeight =
                            Float.parseFloat(bean_weight.getText().toString()
                                    .replace(",", "."));
                    try {

                        ratio =
                                Float.parseFloat(mRatio.getText().toString()
                                        .replace(",", "."));

                    } catch (Exception e) {
                        ApplicationUtils.logError(TAG, e.getMessage());
                        ratio = 0;

                    }
                    // A zero or unparsable ratio, then a zero bean weight, stops the click with a
                    // message; the zero weight also resets both fields through checkWeight(0).
                    if (ratio == 0) {

                        ApplicationUtils.toaster(getApplicationContext(),
                                getResources().getString(R.string.ratio_zero));
                        return;
                    }
                    if (bWeight == 0) {

                        ApplicationUtils.toaster(getApplicationContext(),
                                getResources().getString(R.string.weight_zero));
                        checkWeight(0);
                        return;
                    }

                    try {
                        // Grams are sent with one decimal and ounces with three; 20 g at ratio 15
                        // gives "20.0" and "300.0".
                        if (nowUnit == GRAM) {
                            total_bean_weight =
                                    String.format(Locale.US, "%.1f", bWeight);
                            total_water_weight =
                                    String.format(Locale.US, "%.1f", bWeight
                                            * getRatio());

                        } else {
                            total_bean_weight =
                                    String.format(Locale.US, "%.3f", bWeight);
                            total_water_weight =
                                    String.format(Locale.US, "%.3f", bWeight
                                            * getRatio());
                        }
                    } catch (Exception e) {
                        total_bean_weight = "0.0";
                    }

                    try {
                        BrewingToolObject brewingtoolobject =
                                new BrewingToolObject(method, beanTitle.getText()
                                        .toString(), "", mGrind.getText().toString()
                                        .replace(",", "."), mRatio.getText().toString()
                                        .replace(",", "."), minutes * 60 + seconds,
                                        total_bean_weight, total_water_weight, nowUnit, temp
                                                .getText().toString().replace(",", "."),
                                        temp_unit.getText().toString(), bean_uuid);
                        // The ratio is saved before the timer check, so it is kept even when no
                        // timer exists.
                        setting.setRatio(mRatio.getText().toString().replace(",", "."));

                        Intent bt = null;
                        // Moves on only when the method has a timer; a total shown as 00:00 gives
                        // a message instead, and this screen stays open.
                        if (!total_time.getText().toString().equals("00:00")) {
                            bt =
                                    new Intent(BrewingToolPourOverActivity.this,
                                            BrewingToolPourOverMainActivity.class);

                        } else {
                            ApplicationUtils.toaster(getApplicationContext(),
                                    getResources().getString(R.string.string_no_timer));
                        }
                        if (bt != null) {
                            bt.putExtras(passBundle(brewingtoolobject));

                            startActivity(bt);
                            // This screen closes once the brewing screen has been started.
                            finish();
                        }

                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                } catch (Exception e1) {

                    e1.printStackTrace();
                }

            }
        });
        Button btnTare = (Button) findViewById(R.id.p2_5_button_tare);
        btnTare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {


                // The tare command is posted on EventBus as the ordinal of SEND_TARE, so the
                // handler must decode it with the same enum.
                if(isConnected) {
                    bus.post(new ScaleCommandEvent(ScaleCommandType.command_id.SEND_TARE.ordinal()));
                }else{
                    ApplicationUtils.toaster(getApplicationContext(),getResources().getString(R.string.no_connection));
                }

            }
        });
        Button btnOK = (Button) findViewById(R.id.p2_5_button_OK);
        btnOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Takes the scale's shown reading as the bean weight; negative readings are
                    // refused and other values are clamped by checkWeight.
                    float reading =
                            Float.parseFloat(weight.getText().toString().replace(",", "."));
                    if (reading < 0) {
                        ApplicationUtils.toaster(getApplicationContext(),
                                getResources().getString(R.string.invalid_weight));
                    } else {
                        checkWeight(reading);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        bean_unit = (TextView) findViewById(R.id.textView10);
        water_unit = (TextView) findViewById(R.id.textView101);

        String unit = CurrentUnitHelper.get_current_metric_string(this);

        bean_unit.setText(unit);
        water_unit.setText(unit);
        // For grams preUnit stays GRAM, its starting value; for ounces both are set to OUNCE, so
        // setWeight does not convert on its first call.
        if (unit.equals("g")) {
            nowUnit = GRAM;
        } else {
            nowUnit = preUnit = OUNCE;
        }

        scale_unit = (TextView) findViewById(R.id.p_2_5_scale_weight_unit);
        scale_unit.setText(unit);

        temp = (EditText) findViewById(R.id.p2_5_temp);
        tempString = setting.getTemperature();
        temp_unit = (TextView) findViewById(R.id.p2_5_temp_unit);

        // 197.6 °F and 92.0 °C are the same default temperature.
        if (tempString.equals("F")) {
            temp.setText("197.6");
        } else {
            temp.setText("92.0");
        }
        temp_unit.setText(tempString);
        temp.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On Done, the temperature is shown with one decimal; text that does not parse
                // becomes 0.0.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    float temperature = 0f;
                    try {
                        temperature =
                                Float.parseFloat(temp.getText().toString()
                                        .replace(",", "."));
                    } catch (Exception e1) {

                    }
                    temp.setText(String.format(Locale.US, "%.1f", temperature));
                }
                return false;
            }
        });
        temp.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {


                // An emptied field is set to 0.0 and then passed to checkTemperature, which either
                // replaces it with the unit's default or keeps 0.0.
                if (temp.getText().toString().equals("")) {
                    temp.setText("0.0");
                    checkTemperature(0);

                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {}

            @Override
            public void afterTextChanged(Editable arg0) {}
        });

    }


    /**
     * Returns 0 when the ratio text does not parse, so the water weights computed from it become
     * 0.
     */
    private float getRatio() {
        float ratio = 0.0f;
        try {
            ratio =
                    Float.valueOf(mRatio.getText().toString()
                            .replace(",", "."));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ratio;
    }


    /**
     * These keys are what the brewing screen reads, so they must match there, weight_uint spelling
     * included.
     */
    private Bundle passBundle(BrewingToolObject o) {
        Bundle bundle = new Bundle();
        bundle.putString("type", o.type);
        bundle.putString("bean_name", o.bean_name);
        bundle.putString("brew_print", o.brew_print_file_name);
        bundle.putString("grind", o.grind_val);
        bundle.putString("beanweight", o.bean_weight);
        bundle.putString("waterweight", o.water_weight);
        bundle.putInt("weight_uint", o.weight_unit);
        bundle.putString("temp", o.temp);
        bundle.putString("ratio", o.ratio);
        bundle.putInt("total_time", o.total_time);
        bundle.putString("temp_unit", o.temp_unit);
        bundle.putString("bean_uuid", o.bean_uuid);
        return bundle;
    }


    private void setupActionBar() {

        getActionBar().setIcon(R.drawable.iconempty);

        getActionBar().setDisplayHomeAsUpEnabled(true);

    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Bean names starting with an underscore are shown with every underscore removed, so
        // "_MyCoffeeBean" shows as "MyCoffeeBean".
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                String bean_name = data.getExtras().getString("bean_name");
                String bean_uuid = data.getExtras().getString("bean_uuid");
                if (bean_name.startsWith("_")) {
                    beanTitle.setText(bean_name.replace("_", ""));
                } else {
                    beanTitle.setText(bean_name);
                }
                // Only the field changes here; the UUID saved in the settings is left as it was.
                this.bean_uuid = bean_uuid;
            }

        } else if (requestCode == BREWING_TOOL) {

            if (resultCode == RESULT_OK) {

                // Only the display is updated here; onResume, which runs after this, reloads
                // method from the saved setting.
                setBrewingTool(data.getExtras().getString("keymethod"));
            }

        }
    }


    /**
     * Writes the bean and water fields in nowUnit's format: one decimal for grams and three for
     * ounces. If beforeUnit differs, weightValue is first converted and preUnit is updated. For
     * example 1.5 oz at ratio 15 in grams shows 42.5 and 637.9.
     */
    public void setWeight(float weightValue, int beforeUnit, int nowUnit, float ratio) {

        if (beforeUnit != nowUnit) {

            if (nowUnit == GRAM) {
                // ounces to grams
                bean_weight.setText(String.format(Locale.US, "%.1f", weightValue
                        * oz2g));
                water_weight.setText(String.format(Locale.US, "%.1f", (weightValue * oz2g)
                        * ratio));

            } else if (nowUnit == OUNCE) {
                // grams to ounces
                bean_weight.setText(String.format(Locale.US, "%.3f", weightValue * g2oz));
                water_weight.setText(String.format(Locale.US, "%.3f", (weightValue * g2oz)
                        * ratio));
            }
            // Recording the unit here stops the next call from converting the same value again.
            preUnit = nowUnit;
        } else {

            if (nowUnit == GRAM) {
                bean_weight.setText(String.format(Locale.US, "%.1f", weightValue));
                water_weight.setText(String.format(Locale.US, "%.1f", weightValue * ratio));
            } else if (nowUnit == OUNCE) {
                bean_weight.setText(String.format(Locale.US, "%.3f",
                        (weightValue)));
                water_weight.setText(String.format(Locale.US, "%.3f", (weightValue) * ratio));
            }
        }
    }

    /**
     * Sums the step times of the first saved row for this method and splits the total into minutes
     * and seconds. For example 210 seconds gives 3 and 30, joined as the two timeFormat results
     * around a colon. A method with no row gives 0 and 0.
     */
    private void getTime(String method) {

        QueryBuilder<Methods> qb = methodDAO.queryBuilder();
        List<Methods> rows =
                qb.where(MethodsDao.Properties.Method.eq(method)).build().list();
        List<TimerElement> steps;
        long allSecond = 0;
        if (rows.size() > 0) {
            JsonHandler jsonHandler = new JsonHandler();
            steps =
                    jsonHandler.getTimerList(rows.get(0).getTimer(), rows.get(0)
                            .getMethod());
            for (int i = 0; i != steps.size(); i++) {
                allSecond += Long.valueOf(steps.get(i).time);
            }
        }
        minutes = (int) (allSecond / 60);
        seconds = (int) (allSecond % 60);
        total_time.setText(InputUtils.timeFormat(minutes) + ":"
                + InputUtils.timeFormat(seconds));

    }

    /**
     * Works like getTime, but opens and closes its own database connection for the query.
     */
    private void updateTime(String method) {
        DaoMaster.DevOpenHelper helper;
        SQLiteDatabase db;
        DaoMaster daoMaster;
        DaoSession daoSession;
        MethodsDao methodDAO;
        helper = new DaoMaster.DevOpenHelper(this, Timers.DB_NAME, null);// 建立資料庫
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        methodDAO = daoSession.getMethodsDao();

        QueryBuilder<Methods> qb = methodDAO.queryBuilder();
        List<Methods> rows =
                qb.where(MethodsDao.Properties.Method.eq(method)).build().list();
        helper.close();
        List<TimerElement> steps;
        long allSecond = 0;
        if (rows.size() > 0) {
            JsonHandler jsonHandler = new JsonHandler();
            steps =
                    jsonHandler.getTimerList(rows.get(0).getTimer(), rows.get(0)
                            .getMethod());
            for (int i = 0; i != steps.size(); i++) {
                allSecond += Long.valueOf(steps.get(i).time);
            }
        }
        minutes = (int) (allSecond / 60);
        seconds = (int) (allSecond % 60);
        total_time.setText(InputUtils.timeFormat(minutes) + ":"
                + InputUtils.timeFormat(seconds));

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.brewing_tool_pour_over, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // After opening the brewing settings, control falls through to the default handling.
            case R.id.brew_setting:
                Intent intent = new Intent(BrewingToolPourOverActivity.this, BrewingToolSettingsActivity.class);
                startActivity(intent);
                break;
            case android.R.id.home:
                super.onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void refreshTemperature() {

        // Converts the shown temperature only when the saved unit differs from the shown one. 92.0
        // °C becomes 92 * 1.8 + 32 = 197.6 °F, and 197.6 °F becomes (197.6 - 32) * .5555, shown as
        // 92.0.
        if (!setting.getTemperature().equals(temp_unit.getText().toString())) {
            float shownTemp = Float.parseFloat(temp.getText().toString());

            float currentTemp = 0.0f;

            if (setting.getTemperature().equals("F")) {
                // C to F
                currentTemp = (float) (shownTemp * 1.8 + 32);
            } else if (setting.getTemperature().equals("C")) {

                // F to C
                currentTemp = (float) ((shownTemp - 32) * .5555);
            }

            temp.setText(String.format(Locale.US, "%.1f", currentTemp));
        }
        tempString = setting.getTemperature();
        temp_unit.setText(tempString);
    }

    /**
     * Validates a temperature for the shown unit with InputUtils. An invalid value is replaced
     * with that unit's default and a message is shown; a valid one is written as its float text,
     * so 0 shows as "0.0".
     */
    public void checkTemperature(float val) {

        boolean isValid = InputUtils.isTempValid(val, temp_unit.getText().toString());
        if (!isValid) {
            ApplicationUtils.toaster(getApplicationContext(),
                    ApplicationUtils.getResStr(getApplicationContext(), R.string.invalid_temprature));
            if (temp_unit.getText().toString().equals("F")) {
                temp.setText("211.97");
            } else if (temp_unit.getText().toString().equals("C")) {
                temp.setText("92.0");
            }
        } else {
            temp.setText(String.valueOf(val));
        }

    }

    /**
     * Limits a bean weight to 100 g or 3.527 oz, showing a message when over, and writes the
     * result through setWeight. A value of 150 in grams is therefore written as 100.0 with the
     * water weight for the current ratio.
     */
    private void checkWeight (float val) {
        ApplicationUtils.logcat(TAG, "checkWeight " + val);
        if ((nowUnit == GRAM) && (val > 100)) {
            ApplicationUtils
                    .toaster(
                            getApplicationContext(),
                            ApplicationUtils.getResStr(
                                    getApplicationContext(),
                                    R.string.over_bean_weight_gram
                            )
                    );
            setWeight(100, preUnit, nowUnit, getRatio());
        } else if ((nowUnit == OUNCE) && (val > 3.527)) {
            ApplicationUtils
                    .toaster(
                            getApplicationContext(),
                            ApplicationUtils.getResStr(
                                    getApplicationContext(),
                                    R.string.over_bean_weight_oz
                            )
                    );
            setWeight(3.527f, preUnit, nowUnit, getRatio());
        } else {
            setWeight(val, preUnit, nowUnit, getRatio());
        }
    }


}
