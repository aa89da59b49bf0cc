/*
 * Runs the app's settings screen. It inflates the settings layout and wires each row to a dialog,
 * an activity or a scale command. It also keeps the scale section in step with what the connected
 * scale reports. Scale state arrives as EventBus events (connection, disconnection, setting
 * updates, battery data) and leaves as ScaleCommandEvent posts, and UI changes go through
 * runOnUiThread because the handlers can run on whichever thread posted the event. A repeating
 * timer running AutoGetSettingTask runs while a scale is shown as connected and stops when the
 * section is hidden or the fragment is destroyed. Touch locks, a sound state machine and by-auto
 * flags stop values that came from the scale from being sent back to it as user commands.
 */
package com.priveza.coffeescale.settings;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import co.priveza.communications.AutoGetSettingTask;
import co.priveza.communications.events.ScaleDataEvent;
import co.priveza.communications.scaleService.gatt.Log;
import co.priveza.communications.scalecommand.ScaleCommandEvent;
import co.priveza.communications.scalecommand.ScaleCommandType;
import co.priveza.communications.scaleevent.ScaleConnectionEvent;
import co.priveza.communications.scaleevent.ScaleSettingUpdateEvent;
import co.priveza.communications.scaleevent.ScaleSettingUpdateEventType;

import com.priveza.acaiacoffee.misc.CurrentUnitHelper;
import com.priveza.coffeescale.R;
import com.priveza.coffeescale.db.ScaleInfo;
import com.priveza.coffeescale.db.ScaleInfoDAO;
import com.priveza.coffeescale.db.SettingElementDAO;
import com.priveza.coffeescale.events.DisconnectedEvent;
import com.priveza.coffeescale.events.FoundCurrentConnectedScale;
import com.priveza.coffeescale.events.GetCurrentConnectedScaleEvent;
import com.priveza.coffeescale.events.ShowScanForScaleFragmentEvent;
import com.priveza.coffeescale.events.UpdateSleepTimeEvent;
import com.priveza.coffeescale.events.UpdateSoundEvent;
import com.priveza.coffeescale.main.MainActivity;
import com.priveza.coffeescale.object.AccountPreference;
import com.priveza.coffeescale.object.CustomAlertListDialog;
import com.priveza.coffeescale.object.SettingPreference;
import com.priveza.coffeescale.utils.ApplicationUtils;
import com.priveza.coffeescale.utils.BluetoothHelper;
import com.priveza.coffeescale.utils.Constants;
import com.priveza.utility.GlobalSettings;
import com.priveza.utils.DialogHelper;
import com.priveza.utils.PermissionUtil;

import de.greenrobot.event.EventBus;

import java.util.Timer;

/**
 * The fragment is subscribed to the default EventBus only between onResume and onDestroy, and that
 * library finds the public onEvent methods by name and parameter type.
 */
public class MainSettingsFragmentNew extends Fragment {

    /**
     * This static flag changes how the larger capacity is labelled. When it is true, a reported
     * capacity of 2000 and the second capacity dialog option both read 3000g. Nothing in this
     * class assigns it.
     */
    public static boolean                   isPEARLS;

    private String                          TAG                 = "MainSettingsFragmentNew";
    SharedPreferences                       settings;

    EventBus                                bus                 = EventBus.getDefault();
    /**
     * Only start_get_setting_timer and stop_get_setting_timer touch this field, and both are
     * synchronized on the fragment. A null value means no task is scheduled.
     */
    private Timer 						            getSettingTimer;
    /**
     * The DAO is opened in onCreateView and closed in onDestroy.
     */
    SettingElementDAO                       settingElementDAO;

    private LinearLayout                    titleAccount;
    private LinearLayout                    scaleSettings;

    private View                            _view01, _view02;
    private Space                           _space01;

    private RelativeLayout                  selectEditProfile;

    private RelativeLayout                  privezaWebLink;

    /**
     * This is the divider under the capacity row, and the capacity handler shows and hides it
     * together with that row.
     */
    private View                            _viewCapacity;

    private RelativeLayout                  selectChangePassword, selectScale, selectCapacity, selectTimer,
            selectTemp;

    private TextView                        scaleBatteryTextView;

    private TextView                        deactivateTextView;

    private Switch toggleSoundSwitch;
    private TextView                        unitTextView;
    private Switch toggleDisableKey;
    private Switch toggleAutoConnect;
    private TextView autoOffText;
    private TextView capacityTextView;
    private TextView scaleNameTextView;
    private TextView versionTextView;

    private RelativeLayout sendFeedBack;

    private RelativeLayout autoOff;
    private TextView tempTextView;

    /**
     * Account preferences are created in init_views. The "type" entry decides which account rows
     * show: an empty type means no account, and "email" also shows change password.
     */
    private AccountPreference               account;

    /**
     * These request codes go to startActivityForResult. onActivityResult uses them to drop
     * cancelled results and to continue to the scale scan once Bluetooth is enabled.
     */
    private static final int                REQUEST_ENABLE_BT   = 1;
    private static final int                ABOUT               = 2;
    private static final int                CHANGE_PW           = 3;
    private static final int                PROFILE             = 4;

    /**
     * This many seconds is sent with SEND_SET_DISABLE_KEY when the disable-key switch turns on,
     * and 0 is sent when it turns off.
     */
    private static final int                disable_key_secs    = 60;

    /**
     * updateKeyDisableByTime replaces this with the localized closed text or a minutes-and-seconds
     * string before it is copied into deactivateTextView.
     */
    String disableKeyText                                       = "Default:2 mins";
    private View m_vw_export_brew_data;
    /**
     * This view is shown and hidden together with the account section in isShowingProfile.
     */
    private View m_vw_advanced;

    // for lock all sync actions to prevent from re_post
    Handler  lock_handler             = new Handler();
    /**
     * This flag is true while a finger is on the disable-key switch and for 1200 ms after release.
     * While it is set, updateKeyDisableByTime does not flip the switch, so a scale report cannot
     * override the user's touch.
     */
    private boolean         lock_disableKey_switch          = false;
    /**
     * This is the same kind of lock for the sound switch. While it is set, beep reports from the
     * scale are dropped entirely.
     */
    private boolean         lock_sound_switch               = false;
    /**
     * setUnit sets this just before it changes unitTextView, so the text watcher treats that
     * change as coming from the scale and does not post SEND_CHANGE_UNIT back. The watcher clears
     * it after every change.
     */
    private boolean         last_set_unit_by_auto           = false;

    private static final int UNIT_INIT             = 0xf;
    /**
     * These are the sound switch states. STABLE means switch and scale agree, ISSETTING means the
     * user asked for that value and confirmation is pending, and INIT means nothing is known yet.
     * A touch release moves ON states to OFF_ISSETTING and OFF states to ON_ISSETTING, and
     * matching reports move ISSETTING or INIT to STABLE.
     */
    private static final int SOUND_ON_STABLE       = 0x1;
    private static final int SOUND_OFF_STABLE      = 0x2;
    private static final int SOUND_ON_ISSETTING    = 0x3;
    private static final int SOUND_OFF_ISSETTING   = 0x4;
    private static final int SOUND_INIT            = 0x5;

    private int current_sound_setting_state = SOUND_INIT;
    /**
     * toggleSoundKey sets this when an automatic change will flip the switch. The checked-change
     * listener then skips posting SEND_SOUND_ONOFF for that single change.
     */
    private boolean last_set_by_auto = false;

    /**
     * Returns true only when the stored account type is exactly "email"; isShowingProfile uses it
     * to decide whether the change-password row shows.
     */
    private boolean isLogInWithEmail(){
        if(account.get("type").equals("email"))
            return true;
        return false;
    }

    /**
     * This method is idempotent: a call while a timer exists returns without scheduling a second
     * task. The task first runs 20 ms after the call and then every 1000 ms on the Timer's own
     * background thread.
     */
    private synchronized void start_get_setting_timer()
    {
    	if (getSettingTimer != null) {
    		return;
    	}else{
    		getSettingTimer = new Timer();
    		getSettingTimer.schedule(new AutoGetSettingTask(), 20, 1000);
    	}
    }

    /**
     * Cancelling discards the scheduled task. Clearing the field lets a later start create a fresh
     * Timer, because a cancelled Timer cannot be scheduled again.
     */
    private synchronized void stop_get_setting_timer()
    {
    	if (getSettingTimer != null) {
    		getSettingTimer.cancel();
    		getSettingTimer = null;
    	}
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings_new, container, false);

        settingElementDAO = new SettingElementDAO(getActivity());

        // init_views must run before any event handler, since the handlers use the views and the
        // account it assigns.
        init_views(rootView);
        // Asks for the currently connected scale. When a FoundCurrentConnectedScale event is
        // received, its handler names the scale and shows the scale section.
        bus.post(new GetCurrentConnectedScaleEvent());
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ApplicationUtils.logcat(TAG, "Main setting fragment destroy");
        // Exceptions from closing or unregistering are swallowed, and the timer is stopped after
        // this block in every case.
        try {
            if (settingElementDAO != null) {
                settingElementDAO.close();
            }

            bus.unregister(this);

        } catch (Exception e) {
        }
        stop_get_setting_timer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration runs on every resume. Any exception it throws, such as for an already
        // registered subscriber, is ignored, so repeated resumes carry on.
        try {
            bus.register(this);
        } catch (Exception e) {
        }

        // Refreshes the account rows on each resume. account stays null only until init_views has
        // run.
        if (account != null) {
            isShowingProfile();
        }
    }

    /**
     * Dispatches on the event type ordinal, and each branch turns get_val() into the matching
     * setting. Unknown types are ignored. Any exception is printed rather than thrown back to the
     * posting thread.
     */
    public void onEvent(final ScaleSettingUpdateEvent scaleSettingUpdateEvent){
        try {
            int type = scaleSettingUpdateEvent.get_type();
            if(type == ScaleSettingUpdateEventType.event_type.EVENT_AUTO_OFF_TIME.ordinal())
            {
                ApplicationUtils.logcat(TAG, "auto off time=" + String.valueOf(scaleSettingUpdateEvent.get_val()));
                // The value is an index into the auto-off string array; setAutoOffFromOption
                // decides which indexes are accepted.
                setAutoOffFromOption((int)scaleSettingUpdateEvent.get_val());
            }
            else if(type == ScaleSettingUpdateEventType.event_type.EVENT_BATTERY.ordinal())
            {
                setBatteryPower(String.valueOf(scaleSettingUpdateEvent.get_val()));
            }
            else if(type == ScaleSettingUpdateEventType.event_type.EVENT_BEEP.ordinal())
            {
                ApplicationUtils.logcat(TAG, "got update beep" + String.valueOf(scaleSettingUpdateEvent.get_val()));
                // While the user is touching the sound switch or has just released it, scale
                // reports are dropped so they cannot undo the pending change.
                if(lock_sound_switch)
                {

                }
                else
                {
                    int new_setting = (int)scaleSettingUpdateEvent.get_val();
                    // An ON report confirms a pending ON request, or, from INIT, sets the switch
                    // as an automatic change. In any other state, such as OFF_ISSETTING, it
                    // changes nothing here. For example, after the user turns sound on
                    // (ON_ISSETTING), an ON report moves the state to ON_STABLE without touching
                    // the switch.
                    if(new_setting == ScaleSettingUpdateEventType.event_sound_on_off.ON.ordinal())
                    {
                        if(current_sound_setting_state == SOUND_ON_ISSETTING)
                            current_sound_setting_state = SOUND_ON_STABLE;
                        else if(current_sound_setting_state == SOUND_INIT)
                        {
                            current_sound_setting_state = SOUND_ON_STABLE;
                            // Passing true as the second argument marks the change as automatic,
                            // so the listener does not echo the scale's own value back as a
                            // command.
                            toggleSoundKey(true, true);
                        }
                    }
                    else if(new_setting == ScaleSettingUpdateEventType.event_sound_on_off.OFF.ordinal())
                    {
                        if(current_sound_setting_state == SOUND_OFF_ISSETTING)
                            current_sound_setting_state = SOUND_OFF_STABLE;
                        else if(current_sound_setting_state == SOUND_INIT)
                        {
                            current_sound_setting_state = SOUND_OFF_STABLE;
                            toggleSoundKey(false, true);
                        }
                    }
                }
            }
            else if(type == ScaleSettingUpdateEventType.event_type.EVENT_CAPACITY.ordinal())
            {
                final int cap = (int)scaleSettingUpdateEvent.get_val();
                Log.v("Cinco debug", "is cinco: " + String.valueOf(scaleSettingUpdateEvent.isCinco));
                // For events flagged isCinco, the capacity row and its divider are hidden.
                // Otherwise both are shown and the label is set. A value other than 1000 or 2000
                // shows the row but keeps the previous label. For example, cap 2000 with isPEARLS
                // true displays 3000g.
                if(!scaleSettingUpdateEvent.isCinco)
                {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            selectCapacity.setVisibility(View.VISIBLE);
                            _viewCapacity.setVisibility(View.VISIBLE);
                            if(cap == 1000)
                                capacityTextView.setText("1000g");
                            else if(cap == 2000)
                            {
                                if(isPEARLS)
                                    capacityTextView.setText("3000g");
                                else
                                    capacityTextView.setText("2000g");
                            }
                        }
                    });
                }
                else
                {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            selectCapacity.setVisibility(View.GONE);
                            _viewCapacity.setVisibility(View.GONE);
                        }
                    });
                }
            }
            else if(type == ScaleSettingUpdateEventType.event_type.EVENT_KEY_DISABLED_ELAPSED_TIME.ordinal())
            {
                // This is the remaining key-disable time, which updateKeyDisableByTime splits into
                // minutes and seconds.
                updateKeyDisableByTime((int)scaleSettingUpdateEvent.get_val());
            }
            else if(type == ScaleSettingUpdateEventType.event_type.EVENT_UNIT.ordinal())
            {
                // Maps the scale's unit ordinal to the index setUnit receives: 0 for gram and 1
                // for ounce. Any other value changes nothing.
                int val = (int)scaleSettingUpdateEvent.get_val();
                if(val == ScaleSettingUpdateEventType.event_unit.GRAM.ordinal())
                {
                    setUnit(0);
                }
                else if(val == ScaleSettingUpdateEventType.event_unit.OZ.ordinal())
                {
                    setUnit(1);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Looks up the saved name by the device's MAC address and shows the scale section. Without a
     * saved record, the default scale name is shown and no record is created, unlike in the
     * ScaleConnectionEvent handler.
     */
    public void onEvent(FoundCurrentConnectedScale event){
        try {
            MainActivity.orangeDebug("MainSettings FoundCurrentConnectedScale");
            ScaleInfoDAO scaleInfoDAO = new ScaleInfoDAO(getActivity());
            ScaleInfo scaleInfo = scaleInfoDAO.getScaleInfoWithMacID(event.device.getAddress());
            enableFunctions();
            if (scaleInfo != null) {
                setDefaultScaleName(scaleInfo.scale_name);
            } else {
                setDefaultScaleName(ApplicationUtils.getResStr(getActivity(), R.string._privezaCoffeeScale));
            }
            scaleInfoDAO.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each battery reading also calls start_get_setting_timer, which returns at once when a timer
     * already runs. The label is joined to the value without a space, so a value of 80 gives the
     * battery label followed directly by "80%".
     */
    public void onEvent(final ScaleDataEvent scaleDataEvent){
        // data type 1 carries the battery level
        if(scaleDataEvent.get_data_type() == 1)
        {
            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String batteryText = ApplicationUtils.getResStr(getActivity(), R.string._BatteryLevel) +
                                                        String.valueOf(scaleDataEvent.get_Battery_life_val()) + "%";
                        scaleBatteryTextView.setText(batteryText);
                    }
                });
                start_get_setting_timer();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds every view and listener once per created view. Listeners read fields such as account
     * and the lock flags when an event occurs, not when they are bound.
     */
    private void init_views(View rootView){
        _view01 = rootView.findViewById(R.id.view1);
        _view02 = rootView.findViewById(R.id.view02);
        account = new AccountPreference(getActivity());
        _space01 = (Space)rootView.findViewById(R.id.space01);
        titleAccount = (LinearLayout)rootView.findViewById(R.id.setting_title_accountSetting);
        selectEditProfile = (RelativeLayout) rootView.findViewById(R.id.settings_rl_edit_profile);
        selectEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile screen opens only when some account type is stored.
                if(!account.get("type").equals("")) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ProfileActivity.class);
                    startActivityForResult(intent, PROFILE);
                }
            }
        });
        selectChangePassword = (RelativeLayout) rootView.findViewById(R.id.settings_rl_change_password);
        selectChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ChangePasswordActivity.class);
                startActivityForResult(intent, CHANGE_PW);
            }
        });
        scaleSettings = (LinearLayout) rootView.findViewById(R.id.setting_ll_scale_setting);
        autoOffText = (TextView) rootView.findViewById(R.id.settings_autoOffTime);
        autoOff = (RelativeLayout) rootView.findViewById(R.id.settings_rl_autoOffTime);
        autoOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplicationUtils.logcat(TAG, "show auto off...");
                showAutoOffTimeDialog(autoOffText);
            }
        });
        scaleBatteryTextView = (TextView) rootView.findViewById(R.id.p4_battery_view);
        scaleNameTextView = (TextView) rootView.findViewById(R.id.p4_scale_name_textview);
        // This battery text stays until the scale reports a level.
        scaleBatteryTextView.setText(ApplicationUtils.getResStr(getActivity(), R.string._BatteryLevel) + " "
                                + ApplicationUtils.getResStr(getActivity(), R.string._None));

        deactivateTextView = (TextView) rootView.findViewById(R.id.p4_deactivate_button_view);
        tempTextView = (TextView) rootView.findViewById(R.id.settings_temp);
        SettingPreference setting = new SettingPreference(getActivity());
        // The stored temperature unit is shown after a degree sign; both showTemperatureDialog and
        // the watcher below depend on that prefix.
        final String temp = setting.getTemperature();
        tempTextView.setText("°"+temp);
        selectTemp = (RelativeLayout) rootView.findViewById(R.id.setting_temp_container);
        selectTemp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTemperatureDialog();
            }
        });
        tempTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stores whatever follows the degree sign under the key "temprature". For example,
                // the text "°F" stores "F".
                setting.set("temprature", tempTextView.getText().toString().split("°")[1]);
            }
        });

        toggleDisableKey = (Switch) rootView.findViewById(R.id.p4_switch_disablekey);
        // This listener only tracks the lock. It returns false, so the switch still handles the
        // touch and toggles. ACTION_DOWN and ACTION_MOVE hold the lock, and ACTION_UP schedules
        // its release 1200 ms later on lock_handler.
        toggleDisableKey.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        lock_disableKey_switch = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        Runnable unlock_event = new Runnable() {
                            @Override
                            public void run() {
                                lock_disableKey_switch = false;
                            }
                        };
                        lock_handler.postDelayed(unlock_event, 1200);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        lock_disableKey_switch = true;
                        break;
                }
                return false;
            }
        });
        // This fires both for user toggles and for setChecked calls in updateKeyDisableByTime, so
        // both paths post SEND_SET_DISABLE_KEY with either 60 seconds or 0.
        toggleDisableKey.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                {
                    bus.post(new ScaleCommandEvent(ScaleCommandType.command_id.SEND_SET_DISABLE_KEY.ordinal(),
                                                                                                disable_key_secs));
                }
                else
                {
                    bus.post(new ScaleCommandEvent(ScaleCommandType.command_id.SEND_SET_DISABLE_KEY.ordinal(),
                                                                                                0));
                }
            }
        });

        toggleAutoConnect = (Switch) rootView.findViewById(R.id.switch_autoconnect);
        // The saved value is applied before the listener is attached, so this first setChecked
        // does not write the preference back.
        if(setting.getAutoConnect()) {
            toggleAutoConnect.setChecked(true);
        } else {
            toggleAutoConnect.setChecked(false);
        }

        toggleAutoConnect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setting.setAutoConnect(isChecked);
            }
        });

        rootView.findViewById(R.id.background_image_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectBackgroundActivity.goSelectBackgroundImage(getActivity());
            }
        });


        toggleSoundSwitch = (Switch) rootView.findViewById(R.id.p4_toggle_sound);

        // Touch listeners run before the switch handles the event, and this one returns false. So
        // the state change made at ACTION_UP is already in place when the checked-change listener
        // posts the command.
        toggleSoundSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch(event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        lock_sound_switch = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        // Moves the sound state to the opposite pending value, so the next
                        // matching scale report reads as a confirmation. For example, ON_STABLE
                        // becomes OFF_ISSETTING. From INIT the state stays INIT.
                        switch (current_sound_setting_state)
                        {
                            case SOUND_ON_STABLE:
                                current_sound_setting_state = SOUND_OFF_ISSETTING;
                                break;
                            case SOUND_ON_ISSETTING:
                                current_sound_setting_state = SOUND_OFF_ISSETTING;
                                break;
                            case SOUND_OFF_STABLE:
                                current_sound_setting_state = SOUND_ON_ISSETTING;
                                break;
                            case SOUND_OFF_ISSETTING:
                                current_sound_setting_state = SOUND_ON_ISSETTING;
                                break;
                            default:
                                break;
                        }
                        ApplicationUtils.logcat(TAG, "Current Sound Setting" + String.valueOf(current_sound_setting_state));
                        // The lock is set again at release, so it stays held until the delayed
                        // unlock runs 1200 ms later.
                        lock_sound_switch = true;
                        Runnable unlock_event = new Runnable() {
                            @Override
                            public void run() {
                                lock_sound_switch = false;
                            }
                        };
                        lock_handler.postDelayed(unlock_event, 1200);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        lock_sound_switch = true;
                        break;
                }

                return false;
            }
        });

        // User changes post SEND_SOUND_ONOFF. A change that toggleSoundKey marked as automatic is
        // skipped once, and the flag is cleared either way. The toggleSoundKey call here only
        // re-asserts the checked value, and setSound does nothing when the switch already matches,
        // so this does not recurse.
        toggleSoundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(!last_set_by_auto) {
                    toggleSoundKey(isChecked, false);
                    if (isChecked)
                        bus.post(new ScaleCommandEvent(ScaleCommandType.command_id.SEND_SOUND_ONOFF.ordinal(),
                                ScaleCommandType.set_sound_on_off.ON.ordinal()));
                    else
                        bus.post(new ScaleCommandEvent(ScaleCommandType.command_id.SEND_SOUND_ONOFF.ordinal(),
                                ScaleCommandType.set_sound_on_off.OFF.ordinal()));
                }
                last_set_by_auto = false;
            }
        });

        unitTextView = (TextView)rootView.findViewById(R.id.p4_switch_unit);
        RelativeLayout unit_item = (RelativeLayout) rootView.findViewById(R.id.p4_unit_change);
        // The first label follows the stored unit string: "g" shows gram and anything else shows
        // ounce. The watcher is added afterwards, so this first setText sends nothing to the
        // scale.
        if(CurrentUnitHelper.get_current_metric_string(getActivity()).equals("g"))
            unitTextView.setText(ApplicationUtils.getResStr(getActivity(), R.string.unit_item_gram));
        else
            unitTextView.setText(ApplicationUtils.getResStr(getActivity(), R.string.unit_item_ounce));
        unit_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUnitDialog();
            }
        });
        unitTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text equal to the gram label sends GRAM and stores Constants.GRAM, and any other
                // text sends OZ and stores Constants.OUNCE. Changes made by setUnit are skipped
                // once through last_set_unit_by_auto.
                if(!last_set_unit_by_auto) {
                    ApplicationUtils.logcat(TAG, "unit string " + s);
                    if (s.toString().equals(ApplicationUtils.getResStr(getActivity(), R.string.unit_item_gram))) {
                        bus.post(new ScaleCommandEvent(ScaleCommandType.command_id.SEND_CHANGE_UNIT.ordinal(),
                                ScaleCommandType.set_unit.GRAM.ordinal()));
                        GlobalSettings.setCurrentUnit(getActivity(), Constants.GRAM);
                    } else {
                        bus.post(new ScaleCommandEvent(ScaleCommandType.command_id.SEND_CHANGE_UNIT.ordinal(),
                                ScaleCommandType.set_unit.OZ.ordinal()));
                        GlobalSettings.setCurrentUnit(getActivity(), Constants.OUNCE);
                    }
                }
                last_set_unit_by_auto = false;
            }
        });

        selectTimer = (RelativeLayout) rootView.findViewById(R.id.p4_timer_setting);
        selectTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(getActivity(), SelectTimers.class);
                startActivity(i);
            }
        });

        selectScale = (RelativeLayout) rootView.findViewById(R.id.p4_select_scale);
        selectScale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With Bluetooth off, the system prompt to enable it is shown first, and
                // onActivityResult routes its RESULT_OK to goSelectScale.
                if (!BluetoothHelper.isEnabled(getActivity())) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                } else {
                    goSelectScale();
                }
            }
        });


        capacityTextView = (TextView) rootView.findViewById(R.id.setting_capacity);
        _viewCapacity = rootView.findViewById(R.id.select_capacity_view_line);
        selectCapacity = (RelativeLayout) rootView.findViewById(R.id.settings_rl_capacity);
        selectCapacity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMaxWeightDialog();
            }
        });

        privezaWebLink = (RelativeLayout) rootView.findViewById(R.id.p4_priveza_web);
        privezaWebLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(ApplicationUtils.getResStr(getActivity(), R.string._URL)));
                startActivity(intent);
            }
        });

        sendFeedBack = (RelativeLayout) rootView.findViewById(R.id.send_feed_back);
        // The feedback row is always hidden and gets no click listener here.
        sendFeedBack.setVisibility(View.GONE);

        RelativeLayout aboutBox = (RelativeLayout) rootView.findViewById(R.id.settings_rl_about);
        aboutBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), AboutActivity.class);
                startActivityForResult(intent, ABOUT);
            }
        });

        versionTextView = (TextView)rootView.findViewById(R.id.setting_tv_version);
        versionTextView.setText(ApplicationUtils.getResStr(getActivity(), R.string._version) + " " + ApplicationUtils.getVersionNumber(getActivity()));

        m_vw_export_brew_data = rootView.findViewById(R.id.export_brew_data);
        m_vw_advanced = rootView.findViewById(R.id.advancedView);
        // This activity is started with the activity's startActivity, without a request code, so
        // no result comes back here.
        m_vw_export_brew_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ExportDataActivity.class);
                getActivity().startActivity(intent);
            }
        });



        // The view ends with the scale section hidden and the timer stopped. enableFunctions
        // reverses both once a connected scale is reported.
        isShowingProfile();
        disableFunctions();
    }

    /**
     * This is the request code for the location permission. onRequestPermissionsResult does not
     * compare it.
     */
    private final int PERMISSIONS_FINE_LOCATION = 10;

    /**
     * The scan list opens only when fine location is granted. Otherwise the permission is
     * requested, and onRequestPermissionsResult calls this method again once it is granted.
     */
    private void goSelectScale() {
        if(ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)
        {
            requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSIONS_FINE_LOCATION);
        }
        else
        {
            bus.post(new ShowScanForScaleFragmentEvent());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(grantResults.length > 0)
        {
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                goSelectScale();
            }
            else
            {
                /* Check "never ask again" */
                if (PermissionUtil.isPermissionForeverDenied(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION))
                {
                    /* Show a dialog pointing user to settings */
                    DialogHelper.showRequestBluetoothPermissionDialog(getActivity());
                }
                else
                {
                    /* Normal denial */
                    Toast.makeText(getActivity(), "You denied the permission", Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled results for the four request codes return without calling super. Bluetooth
        // RESULT_OK also returns, after opening the scan. Everything else reaches super.
        if(requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        if (requestCode == ABOUT && resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        if (requestCode == CHANGE_PW && resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        if (requestCode == PROFILE && resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        // After Bluetooth is switched on, the scan list opens through the location permission check.
        if(requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK) {
            goSelectScale();
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * The account section shows when an account type is stored, and change password with its
     * divider shows only for email accounts. With no account, the whole section, including the
     * advanced view, is hidden.
     */
    private void isShowingProfile()
    {
        if(!account.get("type").equals(""))
        {
            _space01.setVisibility(View.VISIBLE);
            titleAccount.setVisibility(View.VISIBLE);
            selectEditProfile.setVisibility(View.VISIBLE);
            _view01.setVisibility(View.VISIBLE);
            if(!isLogInWithEmail()) {
                hideChangePwLayout();
            }else {
                showChangePwLayout();
            }
            m_vw_advanced.setVisibility(View.VISIBLE);
        }else{
            _space01.setVisibility(View.GONE);
            titleAccount.setVisibility(View.GONE);
            selectEditProfile.setVisibility(View.GONE);
            _view01.setVisibility(View.GONE);
            selectChangePassword.setVisibility(View.GONE);
            _view02.setVisibility(View.GONE);
            m_vw_advanced.setVisibility(View.GONE);
        }
    }

    private void hideChangePwLayout()
    {
        selectChangePassword.setVisibility(View.GONE);
        _view02.setVisibility(View.GONE);
    }

    private void showChangePwLayout()
    {
        selectChangePassword.setVisibility(View.VISIBLE);
        _view02.setVisibility(View.VISIBLE);
    }

    /**
     * The scale section is shown on the UI thread. The timer starts on the calling thread without
     * waiting for that post.
     */
    private void enableFunctions() {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    scaleSettings.setVisibility(View.VISIBLE);
                }
            });
            start_get_setting_timer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This is the counterpart of enableFunctions. The timer is stopped even when posting to the UI
     * thread throws, as with a null activity after detach.
     */
    private void disableFunctions() {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    scaleSettings.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        stop_get_setting_timer();
    }

    private void setAutoOff(final String val) {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    autoOffText.setText(val);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * event.val indexes the auto-off array directly, with no range check, unlike
     * setAutoOffFromOption.
     */
    public void onEvent(UpdateSleepTimeEvent event) {
        String[] items = getResources().getStringArray(R.array._autotimer_array);
        setAutoOff(items[event.val]);
    }

    /**
     * time is a count of seconds. A value of 0 means the keys are enabled and unchecks the switch;
     * any other value checks it and builds the remaining-time text. For example, 125 gives min 2
     * and sec 5, shown as 2, the localized minutes word, 5 and the seconds word. The switch
     * changes only when it differs and the user is not holding the lock.
     */
    public void updateKeyDisableByTime(int time) {
        ApplicationUtils.logcat(TAG, "UpdateDisableKeyVal time="+ String.valueOf(time));
        try {
            if(time == 0){
                disableKeyText = ApplicationUtils.getResStr(getActivity(), R.string._DisableClose);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(toggleDisableKey.isChecked())
                        {
                            if(!lock_disableKey_switch)
                                toggleDisableKey.setChecked(false);
                        }
                    }
                });
            }
            else
            {
                int min = time / 60;
                int sec = time % 60;
                disableKeyText = String.valueOf(min) + " "
                        + ApplicationUtils.getResStr(getActivity(), R.string._DisableMins)
                        + " " + String.valueOf(sec) + " "
                        + ApplicationUtils.getResStr(getActivity(), R.string._DisableSecs);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if(!toggleDisableKey.isChecked()) {
                                if(!lock_disableKey_switch)
                                    toggleDisableKey.setChecked(true);
                            }
                        } catch (Exception e) { }
                    }
                });
            }

            // disableKeyText is a field read later, on the UI thread, so this runnable shows whatever
            // disableKeyText holds when it runs. The text is set only when it changed, to avoid redundant
            // redraws.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!deactivateTextView.getText().toString().equals(disableKeyText)) {
                            deactivateTextView.setText(disableKeyText);
                        }
                    } catch (Exception e) {
                        ApplicationUtils.logError(TAG, e.getMessage());
                    }
                }
            });

        } catch (Exception e) {
            ApplicationUtils.logError(TAG, e.getMessage());
        }
    }

    public void setBatteryPower(String batteryPower) {
        // Drops the ".0" of a float rendering: "85.0" becomes "85", giving the battery label, a
        // space and "85%".
        String battery_text = ApplicationUtils.getResStr(getActivity(), R.string._BatteryLevel)
                + " " + batteryPower.replace(".0", "");
        final String batteryText = battery_text + "%";

        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    scaleBatteryTextView.setText(batteryText);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the scale name and hides the scale section, which also stops the timer. Failures,
     * such as a null activity after detach, go to orangeDebug.
     */
    public void onEvent(final DisconnectedEvent event){
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    scaleNameTextView.setText(ApplicationUtils.getResStr(getActivity(), R.string._None));
                    disableFunctions();
                }
            });
        } catch (Exception e) {
            MainActivity.orangeDebug("MainSettings DisconnectedEvent, error=" + e);
        }
    }

    /**
     * On connect, the capacity row is hidden for devices whose name starts with CINCO or PYXIS.
     * The scale name comes from the saved record for the address, and when there is none, a record
     * with the default name is created and read back. On disconnect, the section is hidden and the
     * name and battery fields show the none text.
     */
    public void onEvent(final ScaleConnectionEvent event) {
        try {
            if (event.isConnected()) {
                String deviceAddr = event.getAddr();
                ApplicationUtils.logcat(TAG, "Update scale conneciton event " + deviceAddr);
                if (event.getBluetoothDevice() != null) {
                    if (event.getBluetoothDevice().getName().startsWith("CINCO") ||
                        event.getBluetoothDevice().getName().startsWith("PYXIS")) {
                        selectCapacity.setVisibility(View.GONE);
                    } else {
                        selectCapacity.setVisibility(View.VISIBLE);
                    }
                }
                if (deviceAddr != null) {
                    ScaleInfoDAO scaleInfoDAO = new ScaleInfoDAO(getActivity());
                    ScaleInfo scaleInfo = scaleInfoDAO.getScaleInfoWithMacID(deviceAddr);
                    enableFunctions();
                    if (scaleInfo != null) {
                        setDefaultScaleName(scaleInfo.scale_name);
                        scaleInfoDAO.close();
                    } else {
                        ApplicationUtils.logcat(TAG, "info == null ");
                        String defaultName = ApplicationUtils.getResStr(getActivity(), R.string._privezaCoffeeScale);
                        // Creating the record and then reading it back keeps the shown name equal
                        // to what is stored for this address.
                        scaleInfoDAO.createScaleInfo(deviceAddr, defaultName);
                        ScaleInfo defaultScale = scaleInfoDAO.getScaleInfoWithMacID(deviceAddr);
                        setDefaultScaleName(defaultScale.scale_name);
                        scaleInfoDAO.close();
                    }
                } else {
                    ApplicationUtils.logcat(TAG, "deviceAddr == null ");
                }
            } else {
                getActivity().runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                disableFunctions();
                                scaleNameTextView.setText(ApplicationUtils.getResStr(getActivity(), R.string._None));
                                scaleBatteryTextView.setText(ApplicationUtils.getResStr(getActivity(), R.string._BatteryLevel) +
                                        ApplicationUtils.getResStr(getActivity(), R.string._None));
                            }
                        }
                );
            }
        } catch (Exception e) {
            ApplicationUtils.logError(TAG, e.getMessage());
        }
    }

    /**
     * A null name falls back to the default scale name string.
     */
    private void setDefaultScaleName(final String scaleName) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (scaleName != null) {
                    scaleNameTextView.setText(scaleName);
                } else {
                    scaleNameTextView.setText(ApplicationUtils.getResStr(getActivity(),
                            R.string._privezaCoffeeScale));
                }
            }
        });
    }

    /**
     * The switch changes only when it differs from if_on, so no checked-change event fires for a
     * value the switch already shows.
     */
    private void setSound(final boolean if_on) {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (if_on) {
                        if (!toggleSoundSwitch.isChecked()) {
                            toggleSoundSwitch.setChecked(true);
                        }
                    } else {
                        if (toggleSoundSwitch.isChecked()) {
                            toggleSoundSwitch.setChecked(false);
                        }
                    }
                }
            });
        } catch (Exception e) {
            ApplicationUtils.logError(TAG, e.getMessage());
        }
    }

    /**
     * by_auto sets last_set_by_auto only when the switch will change, since only the
     * checked-change listener, which fires on a change, clears it.
     */
    private void toggleSoundKey(boolean isChecked, boolean by_auto) {
        if(by_auto)
            last_set_by_auto = toggleSoundSwitch.isChecked() != isChecked;
        setSound(isChecked);
    }

    /**
     * A report matching the pending request confirms it. A report that differs holds the switch at
     * the requested value through setSound, which changes nothing when the switch already shows
     * that value. For example, in SOUND_ON_ISSETTING an off report calls toggleSoundKey(true,
     * false). From INIT the switch takes the reported value, and since by_auto is false, a flip
     * there goes through the listener and posts that value as a command. STABLE states ignore the
     * event.
     */
    public void onEvent(UpdateSoundEvent event){
        boolean ifOn = event.if_on;
        switch (current_sound_setting_state)
        {
            case SOUND_ON_ISSETTING:
                if(ifOn)
                    current_sound_setting_state = SOUND_ON_STABLE;
                else
                    toggleSoundKey(true, false);
                break;
            case SOUND_OFF_ISSETTING:
                if(!ifOn)
                    current_sound_setting_state = SOUND_OFF_STABLE;
                else
                    toggleSoundKey(false, false);
                break;
            case SOUND_INIT:
                if(ifOn)
                    current_sound_setting_state = SOUND_ON_STABLE;
                else
                    current_sound_setting_state = SOUND_OFF_STABLE;
                toggleSoundKey(ifOn, false);
                break;
        }
    }

    /**
     * Option 0 is preselected only when the label is exactly "°C", and any other text preselects
     * option 1. tempTextView is passed to the dialog as its target view.
     */
    private void showTemperatureDialog() {
        String[] items = {"°C", "°F"};
        int defaultOption = 0;
        if(!tempTextView.getText().toString().equals(items[0]))
            defaultOption = 1;
        CustomAlertListDialog customAlertListDialog = new CustomAlertListDialog(getActivity(), items,
                ApplicationUtils.getResStr(getActivity(), R.string._TemperatureUnit), tempTextView, CustomAlertListDialog.TEMPERATURE);
        customAlertListDialog.init();
        customAlertListDialog.setDefaultOption(defaultOption);
        customAlertListDialog.show();
    }

    /**
     * Option 0 is preselected only when the label equals the gram string, and any other text,
     * including ounce, preselects option 1.
     */
    private void showUnitDialog() {
        String[] items = {ApplicationUtils.getResStr(getActivity(), R.string.unit_item_gram),
                        ApplicationUtils.getResStr(getActivity(), R.string.unit_item_ounce)};
        int defaultOption = 0;
        if(!unitTextView.getText().toString().equals(items[0]))
            defaultOption = 1;
        CustomAlertListDialog customAlertListDialog = new CustomAlertListDialog(getActivity(), items,
                ApplicationUtils.getResStr(getActivity(), R.string._WeightUnit), unitTextView, CustomAlertListDialog.UNIT);
        customAlertListDialog.init();
        customAlertListDialog.setDefaultOption(defaultOption);
        customAlertListDialog.show();
    }

    /**
     * Only indexes from 1 up to length minus 1 update the label; option 0 and out-of-range values
     * leave it unchanged. For example, with six entries, option 3 shows the fourth entry.
     */
    private void setAutoOffFromOption(final int option) {
        final String[] offTimes = getResources().getStringArray(R.array._autotimer_array);
        if(option > 0 && option < offTimes.length) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    autoOffText.setText(offTimes[option]);
                }
            });
        }
    }

    /**
     * Finds the index of the current label among the first six entries by successive comparisons,
     * and a label matching none of them gives 0. For example, a label equal to items[3] passes
     * three mismatches and stops at 3. The array must hold at least six entries for a label that
     * matches none of the first five.
     */
    private void showAutoOffTimeDialog(TextView targetView) {
        int defaultOption = 0;
        String[] items = getResources().getStringArray(R.array._autotimer_array);
        if(!autoOffText.getText().toString().equals(items[0])) {
            defaultOption++;
            if(!autoOffText.getText().toString().equals(items[1])) {
                defaultOption++;
                if(!autoOffText.getText().toString().equals(items[2])) {
                    defaultOption++;
                    if(!autoOffText.getText().toString().equals(items[3])) {
                        defaultOption++;
                        if(!autoOffText.getText().toString().equals(items[4])) {
                            defaultOption++;
                            if (!autoOffText.getText().toString().equals(items[5])) {
                                defaultOption = 0;
                            }
                        }
                    }
                }
            }
        }
        CustomAlertListDialog customAlertListDialog = new CustomAlertListDialog(getActivity(), items,
                ApplicationUtils.getResStr(getActivity(), R.string._AutoOffTime), targetView, CustomAlertListDialog.AUTOOFFTIME);
        customAlertListDialog.init();
        customAlertListDialog.setDefaultOption(defaultOption);
        customAlertListDialog.show();
    }

    /**
     * The flag is set before the UI post, so by the time the text changes, the unitTextView
     * watcher sees it and does not send the unit back to the scale.
     */
    private void setUnit(final int unit) {
        try {
            last_set_unit_by_auto = true;
            final String[] unitNames = {ApplicationUtils.getResStr(getActivity(), R.string.unit_item_gram),
                                ApplicationUtils.getResStr(getActivity(), R.string.unit_item_ounce)};
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(unit == ScaleSettingUpdateEventType.event_unit.GRAM.ordinal())
                        unitTextView.setText(unitNames[0]);
                    else if(unit == ScaleSettingUpdateEventType.event_unit.OZ.ordinal())
                        unitTextView.setText(unitNames[1]);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Option 1 is chosen for any label other than 1000g, including an empty label before the scale
     * reports a capacity. The second item matches the text the capacity handler shows: 3000g when
     * isPEARLS is set, and 2000g otherwise.
     */
    private void showMaxWeightDialog() {
        int defaultOption = 0;
        String[] items = {"1000g", isPEARLS?"3000g":"2000g"};
        if(!capacityTextView.getText().toString().equals(items[0])) {
            defaultOption = 1;
        }
        CustomAlertListDialog customAlertListDialog = new CustomAlertListDialog(getActivity(), items,
                ApplicationUtils.getResStr(getActivity(), R.string._MaximumWeight), capacityTextView, CustomAlertListDialog.CAPACITY);
        customAlertListDialog.init();
        customAlertListDialog.setDefaultOption(defaultOption);
        customAlertListDialog.show();
    }
}
