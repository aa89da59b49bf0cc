/*
 * Hosts the app's main screens as fragments in content_frame behind a navigation drawer, and links
 * them to a Bluetooth scale and a data-sync service. onCreate checks Bluetooth support and
 * permissions, builds the drawer, picks the first screen from the login state and binds
 * SyncService. onResume creates the scale service when the adapter is on, starts sync and recipe
 * migration, refreshes the drawer, restores the screen named by mCurrentFragment and registers the
 * weight receiver. Weight broadcasts go to whichever handler mCurrentFragmentHandler holds, so
 * each screen change sets that handler together with mCurrentFragment. Connection results arrive
 * as EventBus onEvent calls, and the if_show_connecting and if_show_disconnected flags limit the
 * prompts they raise.
 */
package com.priveza.coffeescale.main;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.legacy.app.ActionBarDrawerToggle;

import co.priveza.communications.scaleService.PrivezaScaleService;
import co.priveza.communications.scalecommand.ScaleCommandEvent;
import co.priveza.communications.scalecommand.ScaleCommandType;
import co.priveza.communications.scalecommand.ScaleConnectionCommandEvent;
import co.priveza.communications.scalecommand.ScaleConnectionCommandEventType;
import co.priveza.communications.scaleevent.NewScaleConnectionStateEvent;
import co.priveza.communications.scaleevent.ScaleConnectionEvent;
import co.priveza.communications.scaleevent.ScaleSettingUpdateEvent;

import com.priveza.acaiacoffee.datasync.DataSyncChecker;
import com.priveza.acaiacoffee.datasync.ManualSyncEvent;
import com.priveza.acaiacoffee.datasync.SyncDownBrewprintEvent;
import com.priveza.acaiacoffee.datasync.SyncService;
import com.priveza.acaiacoffee.loginlogouthandle.LogInLogOutDataHelper;
import com.priveza.coffeescale.R;
import com.priveza.coffeescale.brewingtool.BrewingToolPourOverActivity;
import com.priveza.coffeescale.brewingtool.PictureHelper;
import com.priveza.coffeescale.converter.ConverterFragment;
import com.priveza.coffeescale.db.RecipeMigrator;
import com.priveza.coffeescale.db.ScaleInfoDAO;
import com.priveza.coffeescale.db.SettingElementDAO;
import com.priveza.coffeescale.events.BackToMainSettingsEvent;
import com.priveza.coffeescale.events.ChangeLayoutEvent;
import com.priveza.coffeescale.events.ConnectionFailedEvent;
import com.priveza.coffeescale.events.DisconnectedEvent;
import com.priveza.coffeescale.events.DismissConnectingEvent;
import com.priveza.coffeescale.events.DismissRetryEvent;
import com.priveza.coffeescale.events.ManualCheckConnectionEvent;
import com.priveza.coffeescale.events.ManualScanEvent;
import com.priveza.coffeescale.events.RetryAutoConnectEvent;
import com.priveza.coffeescale.events.ShowScanForScaleFragmentEvent;
import com.priveza.coffeescale.events.StopAutoScanEvent;
import com.priveza.coffeescale.events.StopScanningScaleEvent;
import com.priveza.coffeescale.login.MainLogInActivity;
import com.priveza.coffeescale.network.ParseHelper;
import com.priveza.coffeescale.object.AccountPreference;
import com.priveza.coffeescale.object.ProfilePreference;
import com.priveza.coffeescale.object.SettingPreference;
import com.priveza.coffeescale.object.TimerHelper;
import com.priveza.coffeescale.remotescale.ScaleMainFragment;
import com.priveza.coffeescale.remotescale.StartAutoScanEvent;
import com.priveza.coffeescale.settings.MainSettingsFragmentNew;
import com.priveza.coffeescale.settings.SettingScanScaleFragment;
import com.priveza.coffeescale.timer.Timers;
import com.priveza.coffeescale.utils.ApplicationUtils;
import com.priveza.coffeescale.utils.BrewingToolConstants;
import com.priveza.coffeescale.utils.SocialNetworkUtils;
import com.priveza.datasync.StartDownloadUserDataEvent;
import com.priveza.utility.GlobalSettings;
import com.priveza.utils.CrashlyticsUtil;
import com.priveza.utils.DialogHelper;
import com.priveza.utils.PermissionUtil;
import com.garravio.home.AddFragment;
import com.garravio.home.HomeFragment;
import com.garravio.profile.MainProfileFragment;
import com.facebook.login.LoginManager;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registered on the default EventBus in onCreate. Each public onEvent method below is a
 * subscriber, chosen by the type of the posted event and called on the posting thread.
 */
public class MainActivity extends FragmentActivity{

    /**
     * Fragment tag given to ScaleMainFragment when changetomainfragment puts it in content_frame.
     */
    private final String MAIN_TAG = "main";

    /**
     * Request code passed to requestPermissions in isPermissionGrantedBLE.
     */
    protected static final int PERMISSION_REQUEST_BLUETOOTH = 102;

    public static final String ORANGE_TAG = "OrangeDebug";

	/** Drawer Layout declaration **/
	private DrawerLayout mDrawerLayout;
	/**
	 * mDrawerList is the whole drawer container that closeDrawer acts on; mDrawerListChild is the
	 * ListView inside it that shows the labels.
	 */
	private LinearLayout mDrawerList;
    private RelativeLayout rlCreateNote;
    private TextView btnLogInOut;
    private ImageView btnSetting;
	private ListView mDrawerListChild;

	private ActionBarDrawerToggle mDrawerToggle;
	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
	/**
	 * Drawer labels backing the list adapter. Element 0 is rewritten to the profile or feed label
	 * from the login state, and the adapter is set again afterwards so the list shows the new
	 * text.
	 */
	private String[] priveza_fragments;

    ConverterFragment currConverterFragment;
    MainSettingsFragmentNew currFragmentNew;
    HomeFragment currHomeFragment;

	/**
	 * Static id of the screen in content_frame. onBackPressed, onResume, the weight receiver,
	 * nameYourPrivezaHandler and show_connect_scale_failed_fragment all branch on it. Being
	 * static, it keeps its value across instances of this activity within the process, which
	 * onResume relies on to restore the screen.
	 */
	public static int mCurrentFragment;

    DateFormat eDateFormat;

    /**
     * Read and written only through the synchronized methods below, because EventBus subscribers
     * such as onEvent(NewScaleConnectionStateEvent) run on the posting thread, which can be a
     * background thread.
     */
    private boolean if_paused = false;
	
	/**
	 * Handler of the fragment that should receive weight messages. It is set together with
	 * mCurrentFragment whenever the scale, converter or naming screen is shown. Screens that do
	 * not set it leave the previous handler in place, but the receiver checks mCurrentFragment
	 * before using it.
	 */
	public static Handler mCurrentFragmentHandler;

	/**
	 * Screen ids stored in mCurrentFragment. Only their distinct values matter: each switch and
	 * comparison matches on the exact number.
	 */
	public static final int SCALE_MAIN_FRAGMENT = 0;

	public static final int MAIN_SETTINGS_FRAGMENT = 1;

	public static final int MAIN_SETTINGS_FRAGMENT_SCANSCALE = 2;

	public static final int CONVERTER_FRAGMENT = 3;
	
	public static final int BREWINGMENU_FRAGMENT = 4;

	public static final int SETTING_FRAGMENT = 5;

    public static final int LOGIN_FRAGMENT = 7;

    public static final int NAMING_FRAGMENT = 100;

    public static final int PROFILE_FRAGMENT = 99;

    public static final int FEED_FRAGMENT = 101;

    public static final int PROFILE_BREWPRINT_FRAGMENT = 105;

    public static final int PROFILE_BEANSTASH_FRAGMENT = 106;

    /**
     * Static copy of the isCinco extra, updated only while the converter screen receives weight
     * broadcasts, and reset to false in onCreate.
     */
    public static boolean isCinco;

	public static final int fragment_action_button_tare = 1;
    
    public final static String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
    public final static String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";

	private AccountPreference accountSetting;
    private ProfilePreference profileSetting;
	
	private static final String TAG = "MainActivity";

    /**
     * Set in onServiceConnected. onResume rebinds only while this is null.
     */
    private SyncService privezaCoffeeDataSyncService;

    /**
     * Set true on connect and false on disconnect.
     */
    private boolean isPrivezaDataSyncServiceBound = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // Both flags are reset before anything else, so a recreated activity does not inherit
        // isCinco from an earlier instance.
        if_show_disconnected = false;
        isCinco = false;
		super.onCreate(savedInstanceState);
        ParseHelper.init(this);
        this.handler = new Handler();
        PictureHelper.getOutputMediaFile();
		setContentView(R.layout.activity_main);

        // finish() only schedules the activity to close. onCreate still runs to the end, so the
        // remaining setup also executes on devices without BLE.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            ApplicationUtils.toaster(getApplicationContext(), R.string._BluetoothNotSupported);
            this.finish();
        }

        // isPermissionGrantedBLE itself starts the system permission request when any permission
        // is missing. The rationale dialog then appears as well, and its Agree button runs the
        // same check again.
        if(!this.isPermissionGrantedBLE()){
            showBluetoothPermissionDialog();
        }
        
        SocialNetworkUtils.printHashKey(getApplicationContext());

        // keep screen on during app runtime
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // prepare for navigation drawer
		mTitle = mDrawerTitle = "priveza";
		priveza_fragments = getResources().getStringArray(R.array.priveza_fragments_array);

		accountSetting = new AccountPreference(this);
        profileSetting = new ProfilePreference(this);

        accountSetting.printData();
        profileSetting.printData();

        btnSetting = (ImageView)findViewById(R.id.drawer_settings);
        btnLogInOut = (TextView)findViewById(R.id.drawer_loginout);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (LinearLayout) findViewById(R.id.left_drawer_container);
		mDrawerListChild = (ListView) findViewById(R.id.left_drawer);

		// set a custom shadow that overlays the main content when the drawer
		// opens
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);

		mDrawerListChild
				.setAdapter(new ArrayAdapter<String>(this,
						R.layout.drawer_list_item, priveza_fragments));

		mDrawerListChild.setOnItemClickListener(new DrawerItemClickListener());

		// enable ActionBar app icon to behave as action to toggle nav drawer
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        // The drawer is first built with the empty icon. onResume and the screen-change methods
        // rebuild it with ic_drawer.
        initDrawerWithIcon(R.drawable.iconempty);
        mDrawerToggle.syncState();

        init_action_bar();
        // getAdapter can return null on hardware without Bluetooth. The code that reads
        // mBluetoothAdapter later checks for null, and isBtAndGPSEnable retries with
        // getDefaultAdapter.
        this.bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        this.mBluetoothAdapter = bluetoothManager.getAdapter();

        // One-time timer adjustment. If the stored "fixed_woodneck" flag is false and checkTarget
        // reports true, the timer is updated, the flag is saved and the version timers are added.
        // After the flag is true, only the check with the other constant runs on each launch.
        TimerHelper timerHelper = new TimerHelper(BrewingToolConstants.WOODNECT, this);
        ApplicationUtils.logcat(TAG, "wrong timer : " + timerHelper.checkTarget());
        if(!this.profileSetting.getBoolean("fixed_woodneck") && timerHelper.checkTarget()){
            timerHelper.updateWoodneckTimer();
            this.profileSetting.setBoolean("fixed_woodneck", true);
            Timers.addNewTimers4Version2_1_0(this);
        }
        else {
            timerHelper.checkTarget(BrewingToolConstants.WOODNECK);
        }

        // Closes the drawer before replacing the content so the new settings screen is not left
        // behind an open drawer.
        this.btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDrawerLayout != null) {
                    mDrawerLayout.closeDrawer(mDrawerList);
                }
                changetosettingfragment();
            }
        });

        this.btnLogInOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /**
                 * Log out when logged in, otherwise open the login screen
                 */
                if(!accountSetting.getLoginType().equals("")){
                    showLogOutDialog();
                }
                else{
                    Intent loginIntent = new Intent(getApplicationContext(), MainLogInActivity.class);
                    startActivity(loginIntent);
                }
            }
        });

        // The create-note row opens the brewing tool activity when logged out and the note screen
        // when logged in; see changetobrewingmenufragment.
        this.rlCreateNote = (RelativeLayout)findViewById(R.id.drawer_rl_create_note);
        rlCreateNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDrawerLayout != null) {
                    mDrawerLayout.closeDrawer(mDrawerList);
                }
                changetobrewingmenufragment();
            }
        });

        // An empty login type means logged out, which leads to the scale screen. Otherwise the
        // feed is shown. The adapter was already set earlier with the old label 0, so the
        // rewritten label appears once onResume sets the adapter again.
        if(this.accountSetting.getLoginType().equals("")){
            priveza_fragments[0] = getResources().getString(R.string._Profile);
            changetomainfragment();
        }
        else{
            priveza_fragments[0] = getResources().getString(R.string._privezaFeed);
            changetofeedfragment();
        }

        // Binding is asynchronous. The service reference arrives later in
        // mDataSyncConnection.onServiceConnected.
        Intent syncServiceIntent = new Intent(this, SyncService.class);
        bindService(syncServiceIntent, mDataSyncConnection, BIND_AUTO_CREATE);

        // Registration happens last so that no event reaches a subscriber before the drawer,
        // adapter and handler exist. EventBus throws if this object is already registered; the
        // exception is only printed.
        try{
            bus.register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start. The return value is ignored; the method's only effect is a settings
        // dialog when Bluetooth or GPS is off.
        isBtAndGPSEnable();
    }

    /**
     * API 31 and above use the runtime BLUETOOTH_SCAN and BLUETOOTH_CONNECT permissions, while
     * older versions use the legacy BLUETOOTH permission. Fine location is requested in both
     * cases.
     */
    public String[] getBluetoothPermissions(){
        String[] permissions = null;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissions = new String[]{
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
        }
        else{
            permissions = new String[]{
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
        }
        return permissions;
    }

    /**
     * Returns false as soon as it has to ask, and the answer arrives later through the platform
     * callback. So false means "request in flight", not "denied". A true result needs every
     * permission from getBluetoothPermissions to be granted already.
     */
    public Boolean isPermissionGrantedBLE(){
        // Request the Bluetooth permissions if any of them is missing
        String[] permissions = this.getBluetoothPermissions();
        boolean allGranted = PermissionUtil.allPermissionsGranted(this, permissions);
        if(!allGranted) {
            requestPermissions(permissions, PERMISSION_REQUEST_BLUETOOTH);
            return false;
        }

        return true;
    }

    /**
     * Show Bluetooth and location permission dialog
     */
    protected void showBluetoothPermissionDialog(){
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this, R.style.myDialog);
        alertBuilder.setMessage(getString(R.string.dialog_msg_access_location_permission_rationale));

        alertBuilder.setPositiveButton("Agree", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                isPermissionGrantedBLE();
            }
        });

        alertBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        alertBuilder.show();
    }

    /**
     * Checks in order: BLE feature, adapter enabled, GPS provider enabled. The first failing check
     * shows its own message and returns false, so one call shows at most one dialog. A null
     * adapter skips the enabled check and goes on to GPS.
     */
    protected boolean isBtAndGPSEnable() {
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, "Ble not supported !!", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (this.mBluetoothAdapter == null)
            this.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (this.mBluetoothAdapter != null && !this.mBluetoothAdapter.isEnabled()) {
            DialogHelper.showGoSettingDialog(DialogHelper.Action.BLUETOOTH, this,"Request permission",
                    "The app needs bluetooth permissions to find and connect to Priveza device. Please go to setting page to turn on " +
                            "location and bluetooth");
            return false;
        }

        if(!isGPSEnable()) {
            DialogHelper.showGoSettingDialog(DialogHelper.Action.GPS, this,"The app needs Location permissions to find and connect to " +
                    "Priveza device.", "Please go to setting page to turn on location and bluetooth");
            return false;
        }
        return true;
    }

    private boolean isGPSEnable() {
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked, so a device with only network location on counts as
        // disabled.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Creates the scale service at most once per activity instance. onResume calls this on every
     * resume while the adapter is on, and onActivityResult calls it after the user enables
     * Bluetooth. With auto-connect on, AUTO_CONNECT is posted after 400 ms and
     * GET_CONNECTION_STATE after 3000 ms. The delays keep that order, and both are sent as enum
     * ordinals.
     */
    private void init_new_bt(){
        if(this.privezaScaleCommunicationService == null){
            this.privezaScaleCommunicationService = new PrivezaScaleService();
            this.privezaScaleCommunicationService.initialize(MainActivity.this);
            SettingPreference settingPreference = new SettingPreference(this.getApplicationContext());
            if(settingPreference.getAutoConnect()){
                /// Send command here
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new ScaleConnectionCommandEvent(ScaleConnectionCommandEventType.connection_command.AUTO_CONNECT.ordinal()));
                    }
                }, 400);
                // Get current connection state
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new ScaleCommandEvent(ScaleCommandType.command_id.GET_CONNECTION_STATE.ordinal()));
                    }
                }, 3000);
            }
        }
    }

    /**
     * Built at field initialisation, which happens on the main thread, so messages from
     * onEvent(NewScaleConnectionStateEvent) are handled on the main thread. The naming screen
     * replaces the content only while the scale or settings screen is showing; otherwise the
     * message is dropped. Setting mCurrentFragmentHandler makes the weight receiver feed the
     * naming fragment.
     */
    Handler nameYourPrivezaHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundleData = new Bundle();
            bundleData.putString("macid", msg.getData().getString("macid"));
            currNamingFragment = new NamingPrivezaFragment();

            if(currNamingFragment != null) {
                if(mCurrentFragment == SCALE_MAIN_FRAGMENT || mCurrentFragment == MAIN_SETTINGS_FRAGMENT){
                    mCurrentFragmentHandler = currNamingFragment.getScaleHandler();
                    mCurrentFragment = NAMING_FRAGMENT;
                    currNamingFragment.setArguments(bundleData);
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, currNamingFragment).commit();
                }
            }
        }
    };

    /**
     * Latest naming fragment, replaced on each naming message.
     */
    NamingPrivezaFragment currNamingFragment;

    /**
     * syncState touches views, so it is posted to the UI thread. Any scan stops on either outcome.
     * A failure goes through show_connect_scale_failed_fragment and its gates. A success closes
     * the retry and connecting dialogs and clears if_show_disconnected so a later failure can
     * prompt again.
     */
    public void onEvent(ScaleConnectionEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
        stopScan();
        if (!event.isConnected()) {
            show_connect_scale_failed_fragment();
        } else {
            EventBus.getDefault().post(new DismissRetryEvent());
            EventBus.getDefault().post(new DismissConnectingEvent());
            if_show_disconnected = false;
        }
    }

	/**
	 * A transparent icon hides the launcher icon while keeping the home button active for the
	 * drawer toggle.
	 */
	private void init_action_bar() {
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
	}

    /**
     * Creates a new toggle on each call and installs it as the drawer listener in place of the
     * previous one. Callers call syncState afterwards so the indicator matches the drawer's state.
     * Opening or closing the drawer invalidates the options menu so it is prepared again.
     */
    private void initDrawerWithIcon(int id) {
        /** Create navigation drawer toggle **/
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, id, R.string.drawer_open, R.string.drawer_close) {
            
            @Override
            public void onDrawerClosed(View view) {
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {

                invalidateOptionsMenu();
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
    }


	@Override
	public void onBackPressed() {
        // Case order does not affect matching. The scan screen returns to settings, the login
        // screen ignores back, and every other screen asks before exiting.
        switch (mCurrentFragment) {
            default:
                showExitAppDialog();
                break;
            case MAIN_SETTINGS_FRAGMENT_SCANSCALE:
                changetosettingfragment();
                break;
            case LOGIN_FRAGMENT:
                break;
        }
	}

    /**
     * The message depends on whether DataSyncChecker reports unsynced data. On OK, nothing happens
     * unless the stored "type" is non-empty. Otherwise a Facebook session is logged out, label 0
     * goes back to the profile label, crash info and account settings are cleared, the button
     * reads login, local data is wiped and the scale screen is shown.
     */
    public void showLogOutDialog(){
        android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(MainActivity.this);
        if(DataSyncChecker.if_got_data_to_sync() == false) {
            dialog.setMessage(ApplicationUtils.getResStr(this, R.string.msg_log_out));
        }
        else{
            dialog.setMessage(ApplicationUtils.getResStr(this, R.string.msg_log_out_datasync));
        }
        dialog.setPositiveButton(ApplicationUtils.getResStr(this, R.string.string_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if(!accountSetting.get("type").equals("")){
                            if("facebook".equals(accountSetting.getLoginType())){
                                LoginManager.getInstance().logOut();
                            }

                            setMenuItemTitle();
                            CrashlyticsUtil.clearCrashlytics();
                            accountSetting.clear();
                            btnLogInOut.setText(getResources().getString(R.string.string_login));
                            LogInLogOutDataHelper.LogOutAndWipe();
                            changetomainfragment();
                        }
                    }
                });
        dialog.setNegativeButton(ApplicationUtils.getResStr(this, R.string.string_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        dialog.show();
    }

    /**
     * The adapter is set again because changing the array alone does not redraw the list.
     */
    public void setMenuItemTitle() {
        priveza_fragments[0] = getResources().getString(R.string._Profile);
        mDrawerListChild.setAdapter(new ArrayAdapter<String>(this,
                R.layout.drawer_list_item, priveza_fragments));
    }

	/**
	 * OK finishes the activity; Cancel leaves the current screen as it is.
	 */
	public void showExitAppDialog() {
		android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(MainActivity.this);
		dialog.setMessage(ApplicationUtils.getResStr(this, R.string.title_exit_app));
		dialog.setPositiveButton(ApplicationUtils.getResStr(this, R.string.string_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// finish the current activity
						MainActivity.this.finish();
                        changetomainfragment();
					}
				});
		dialog.setNegativeButton(ApplicationUtils.getResStr(this, R.string.string_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		dialog.show();
	}

    @Override
    protected void onActivityResult(final int requestCode,
                                    int resultCode, final Intent data) {
        // A cancelled enable-Bluetooth or brew-print request returns without calling super.
        // Enabling Bluetooth, started from onEvent(RetryAutoConnectEvent), creates the scale
        // service. All other results go to super, which passes them on to fragments.
        if (requestCode == REQUEST_ENABLE_BT
                && resultCode == Activity.RESULT_CANCELED) {
            return;
        } else if (requestCode == REQUEST_BREW_PRINT
                && resultCode == Activity.RESULT_CANCELED) {
            return;
        } else if (requestCode == REQUEST_ENABLE_BT
                && resultCode == Activity.RESULT_OK) {
            init_new_bt();
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    public void onEvent(StartAutoScanEvent e) {
        orangeDebug("onEvent:StartAutoScanEvent");
    }

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Each release step has its own try, so a failure in one does not skip the rest. The scale
	 * service is null if Bluetooth was never enabled, and the receiver may not be registered.
	 */
	@Override
	public void onDestroy() {
        try {
			privezaScaleCommunicationService.release();
		} catch (Exception e) {
            ApplicationUtils.logError(TAG, "Error on destroy");
		}
        try {
            unbindService(mDataSyncConnection);
        } catch (Exception e) {
            ApplicationUtils.logError(TAG, "Error on destroy");
        }
        try{
            unregisterReceiver(mGattUpdateReceiver);
        } catch (Exception e) {
        }
        try{
            bus.unregister(this);
        } catch (Exception e) {
        }
		super.onDestroy();
	}

    /**
     * These three methods share the instance lock, so the flag read in
     * onEvent(NewScaleConnectionStateEvent) sees the latest onPause or onResume write.
     */
    private synchronized boolean if_activity_paused(){
        return this.if_paused;
    }

    private synchronized void activityPaused(){
        this.if_paused = true;
    }

    private synchronized void activityResumed(){
        this.if_paused = false;
    }

	@Override
	protected void onResume() {
		super.onResume();
        // Each step of onResume has its own try, so one failing step does not stop the steps after
        // it.
        try{
            activityResumed();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try{
            // The scale service starts only with an enabled adapter. Otherwise it waits for the
            // enable result in onActivityResult.
            if (mBluetoothAdapter != null) {
                if (mBluetoothAdapter.isEnabled()) {
                    init_new_bt();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try{
            String currAccountId;
            if(GlobalSettings.check_if_logged_in(this)){
                /**
                 * Handle current logged in status here
                 */
                ApplicationUtils.logcat(TAG, "Logged in");
                try{
                    currAccountId = GlobalSettings.getAccountId(this);
                    // Tags the push installation with the account id. saveEventually queues the
                    // save until it can be sent.
                    ParseInstallation.getCurrentInstallation().put("userId", currAccountId);
                    ParseInstallation.getCurrentInstallation().saveEventually();
                } catch (Exception e) {

                }

                try{
                    Log.i(TAG, "Manual Sync");
                    // Brewprints sync down at once, and the manual sync is posted 500 ms later
                    // from a java.util.Timer thread. Its subscribers are therefore called on that
                    // timer thread, not the UI thread.
                    EventBus.getDefault().post(new SyncDownBrewprintEvent());
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new ManualSyncEvent());
                        }
                    }, 500);
                }
                catch(Exception e){
                    e.printStackTrace();
                }

            }


            // The migration check runs on every resume. migrator.migrate is called only when check
            // reports pending data.
            RecipeMigrator migrator = new RecipeMigrator(this);
            if(migrator.check()){
                ApplicationUtils.logcat(TAG, "Got some data to migrate!");
                migrator.migrate();
            }
            else{
                ApplicationUtils.logcat(TAG, "NO data to migrate!");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try{
            // Rebinds only while no service reference has arrived yet.
            if(this.privezaCoffeeDataSyncService == null){
                Intent syncServiceIntent = new Intent(this, SyncService.class);
                bindService(syncServiceIntent, this.mDataSyncConnection, BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try{
            // Logged in: label 0 and the title become the feed, a user-data download is posted on
            // every resume, and the button reads logout. Logged out: label 0 becomes profile and
            // the button reads login.
            if(!accountSetting.getLoginType().equals("")){
                priveza_fragments[0] = getResources().getString(R.string._privezaFeed);
                getActionBar().setTitle(priveza_fragments[0]);
                ApplicationUtils.logcat(TAG, "Trigger user download");
                EventBus.getDefault().post(new StartDownloadUserDataEvent());
                btnLogInOut.setText(getResources().getString(R.string.string_logout));
            }
            else{
                priveza_fragments[0] = getResources().getString(R.string._Profile);
                ApplicationUtils.logcat(TAG, "First login");
                btnLogInOut.setText(getResources().getString(R.string.string_login));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try{
            // Sets the adapter again so the rewritten label 0 shows, then rebuilds the drawer
            // toggle with the standard icon.
            mDrawerListChild.setAdapter(new ArrayAdapter<String>(this, R.layout.drawer_list_item, this.priveza_fragments));
            init_action_bar();
            initDrawerWithIcon(R.drawable.ic_drawer);
            mDrawerToggle.syncState();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try{
            ApplicationUtils.logcat(TAG, "ON RESUME");
            ApplicationUtils.logcat(TAG, "Current fragment" + String.valueOf(mCurrentFragment));
            // Rebuilds the screen recorded in mCurrentFragment. FEED_FRAGMENT and unlisted ids
            // keep the fragment already in content_frame. PROFILE_FRAGMENT moves to the feed if a
            // login happened while the activity was away.
            switch (mCurrentFragment) {
                case FEED_FRAGMENT:
                    break;
                case BREWINGMENU_FRAGMENT:
                    changetobrewingmenufragment();
                    break;
                case MAIN_SETTINGS_FRAGMENT:
                    changetosettingfragment();
                    break;
                case PROFILE_BREWPRINT_FRAGMENT:
                    changeToHProfileFragmentBrewprint();
                    break;
                case PROFILE_BEANSTASH_FRAGMENT:
                    changeToHProfileFragmentBeanstash();
                    break;
                case PROFILE_FRAGMENT:
                    if(!accountSetting.getLoginType().equals("")){
                        changetofeedfragment();
                    }
                    else{
                        changeToOfflineMainProfileFragment();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try{
            // Registered on every resume and unregistered only in onDestroy.
            registerReceiver(this.mGattUpdateReceiver, this.makeGattUpdateIntentFilter());
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

    /**
     * Logged out, this opens the pour-over activity and leaves mCurrentFragment unchanged. Logged
     * in, it shows AddFragment and records BREWINGMENU_FRAGMENT so onResume rebuilds it.
     * executePendingTransactions applies the replace before the title is set.
     */
    private void changetobrewingmenufragment() {
        // check if user has logged in.
        if(accountSetting.getLoginType().equals("")){
            // not logged in: open the pour-over brewing tool
            Intent brewingtoolIntent = new Intent(this, BrewingToolPourOverActivity.class);
            startActivity(brewingtoolIntent);
        }
        else{
            init_action_bar();
            mCurrentFragment = BREWINGMENU_FRAGMENT;
            initDrawerWithIcon(R.drawable.ic_drawer);
            invalidateOptionsMenu();
            AddFragment addFragment = new AddFragment();
            FragmentManager frgManager = getSupportFragmentManager();
            frgManager.beginTransaction()
                    .replace(R.id.content_frame, addFragment)
                    .commitAllowingStateLoss();
            frgManager.executePendingTransactions();
            getActionBar().setTitle(ApplicationUtils.getResStr(this, R.string._CoffeeNote));
            this.mDrawerToggle.syncState();
        }
    }

    /**
     * Clears both prompt gates so the next disconnect can show the connecting state and the failed
     * prompt again.
     */
    private void releaseLock(){
        this.if_show_connecting = false;
        this.if_show_disconnected = false;
    }

    /**
     * The feed sets no weight handler, so the receiver ignores weights while it is showing.
     */
    private void changetofeedfragment() {
        mCurrentFragment = FEED_FRAGMENT;
        currHomeFragment = new HomeFragment(HomeFragment.FEED_FRAGMENT_ID);
        getActionBar().setTitle(getResources().getString(R.string._privezaFeed));
        invalidateOptionsMenu();
        FragmentManager frgManager = getSupportFragmentManager();
        frgManager.beginTransaction()
                .replace(R.id.content_frame, currHomeFragment)
                .commitAllowingStateLoss();
        frgManager.executePendingTransactions();
    }

    /**
     * The fragment's handler and id are recorded before the commit, so the next weight broadcast
     * goes to the new fragment. If a scale service exists but is not connected, both gates are
     * cleared and the failed-connection prompt is tried. It fires only with auto-connect on,
     * because mCurrentFragment is now SCALE_MAIN_FRAGMENT.
     */
    private void changetomainfragment() {
        init_action_bar();
        initDrawerWithIcon(R.drawable.ic_drawer);
        this.mDrawerToggle.syncState();
        setTitle(ApplicationUtils.getResStr(this, R.string._RemoteScale));
        ScaleMainFragment currFragment = new ScaleMainFragment();
        mCurrentFragmentHandler = currFragment.getScaleMainHandler();
        mCurrentFragment = SCALE_MAIN_FRAGMENT;
        invalidateOptionsMenu();
        FragmentManager frgManager = getSupportFragmentManager();
        frgManager.beginTransaction()
                .replace(R.id.content_frame, currFragment, this.MAIN_TAG)
                .commitAllowingStateLoss();
        frgManager.executePendingTransactions();

        // if not connected yet.
        if(privezaScaleCommunicationService != null && ! privezaScaleCommunicationService.getScaleCommunicationService().isConnected()){
            releaseLock();
            orangeDebug("changetomainfragment");
            show_connect_scale_failed_fragment();
        }
	}

	/**
	 * mCurrentFragmentHandler is left as it was. The receiver dispatches only for the scale,
	 * converter and naming ids, so the settings screen gets no weights.
	 */
	private void changetosettingfragment() {
        init_action_bar();
        initDrawerWithIcon(R.drawable.ic_drawer);
        mDrawerToggle.syncState();
        setTitle(getResources().getString(R.string.title_setting));
        mCurrentFragment = MAIN_SETTINGS_FRAGMENT;
		invalidateOptionsMenu();
		currFragmentNew = new MainSettingsFragmentNew();
		FragmentManager frgManager = getSupportFragmentManager();
		frgManager.beginTransaction()
				.replace(R.id.content_frame, currFragmentNew)
                .commitAllowingStateLoss();
        frgManager.executePendingTransactions();
	}

	/**
	 * Recording MAIN_SETTINGS_FRAGMENT_SCANSCALE makes back return to settings. The transaction is
	 * not executed at once, unlike the other screen changes.
	 */
	private void showScanForScaleFragment() {
        mCurrentFragment = MAIN_SETTINGS_FRAGMENT_SCANSCALE;
        SettingScanScaleFragment settingScanScaleFragment = new SettingScanScaleFragment();
        getActionBar().setTitle(getResources().getString(R.string.title_select_scale));
        invalidateOptionsMenu();
        getSupportFragmentManager().beginTransaction().
                replace(R.id.content_frame, settingScanScaleFragment).commitAllowingStateLoss();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks the activity paused before clearing the setting table. New scale connections are
        // then ignored until onResume clears the flag.
        activityPaused();
        try{
            // The setting table is emptied on every pause. Any error is swallowed, so a failed
            // truncate leaves the rows in place.
            SettingElementDAO setDAO = new SettingElementDAO(this);
            setDAO.truncateTable();
            setDAO.close();
        } catch (Exception e) {

        }

	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main_menu, menu);
        return true;
	}
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.i(TAG, "item " + item.getItemId());
		// The toggle opens or closes the drawer for the home button. Its result is ignored, and
		// super is always called.
		mDrawerToggle.onOptionsItemSelected(item);
		return super.onOptionsItemSelected(item);
	}

    /**
     * Posted by onServiceConnected once the sync service is bound.
     */
    public void onEvent(ManualCheckConnectionEvent e) {
        orangeDebug("onEvent:ManualCheckConnectionEvent");

    }

    /**
     * Lets other classes record the screen they showed, so onResume, back handling and weight
     * routing follow it.
     */
    public static void setCurrentFragment(int frgID) {
        mCurrentFragment = frgID;
    }

    /**
     * These profile variants do not set mCurrentFragment; onResume calls them when that id is
     * already recorded.
     */
    private void changeToHProfileFragmentBrewprint() {
        Log.i(TAG, "Change to changeToHProfileFragmentBrewprint()");
        currHomeFragment = new HomeFragment(HomeFragment.PROFILE_FRAGMENT_ID);
        FragmentManager frgManager = getSupportFragmentManager();
        frgManager.beginTransaction().replace(R.id.content_frame, currHomeFragment)
                .commitAllowingStateLoss();
        frgManager.executePendingTransactions();
    }

    private void changeToHProfileFragmentBeanstash() {
    Log.i(TAG, "Change to changeToHProfileFragmentBeanstash()");
    currHomeFragment = new HomeFragment(HomeFragment.PROFILE_BEANSTASH_FRAGMENT_ID);
    FragmentManager frgManager = getSupportFragmentManager();
    frgManager.beginTransaction().replace(R.id.content_frame, currHomeFragment)
            .commitAllowingStateLoss();
        frgManager.executePendingTransactions();
    }

    /**
     * Used by onResume for a logged-out profile screen; mCurrentFragment stays PROFILE_FRAGMENT.
     */
    private void changeToOfflineMainProfileFragment() {
        FragmentManager frgManager = getSupportFragmentManager();
        MainProfileFragment currentFragment = new MainProfileFragment();
        frgManager.beginTransaction()
                .replace(R.id.content_frame, currentFragment)
                .commitAllowingStateLoss();
        frgManager.executePendingTransactions();
    }

    /**
     * Positions match priveza_fragments. Position 0 is the profile screen when logged out and the
     * feed when logged in, and its label is rewritten to match. Positions 1 and 2 also mark the
     * row checked. Any other position only closes the drawer.
     */
    private void selectItem(int position) {
        // update the main content by replacing fragments
        if (position == 0) {
            Fragment fragment;
            // The "type" value chooses the screen for position 0, and the label is rewritten
            // before it becomes the title.
            if (accountSetting.get("type").equals("")) {
                mCurrentFragment = PROFILE_FRAGMENT;
                priveza_fragments[0] = getResources().getString(R.string._Profile);
                fragment = new MainProfileFragment();
            } else {
                mCurrentFragment = FEED_FRAGMENT;
                priveza_fragments[0] = getResources().getString(R.string._privezaFeed);
                fragment = new HomeFragment(HomeFragment.FEED_FRAGMENT_ID);
            }
            setTitle(priveza_fragments[position]);
            FragmentManager frgManager = getSupportFragmentManager();
            frgManager.beginTransaction().replace(R.id.content_frame, fragment)
                    .commitAllowingStateLoss();
        } else if (position == 1) {
            // Clearing the gate allows a failed-connection prompt on the freshly shown scale
            // screen.
            if_show_disconnected = false;
            ScaleMainFragment currFragment = new ScaleMainFragment();
            mCurrentFragmentHandler = currFragment.getScaleMainHandler();
            mCurrentFragment = SCALE_MAIN_FRAGMENT;
            invalidateOptionsMenu();
            FragmentManager frgManager = getSupportFragmentManager();
            frgManager.beginTransaction().replace(R.id.content_frame, currFragment)
                    .commitAllowingStateLoss();
            mDrawerListChild.setItemChecked(position, true);
            setTitle(priveza_fragments[position]);
        } else if (position == 2) {
            currConverterFragment = new ConverterFragment();
            // The converter's handler receives weights, including the isCinco flag, while
            // CONVERTER_FRAGMENT is recorded.
            mCurrentFragmentHandler = currConverterFragment.getScaleHandler();
            mCurrentFragment = CONVERTER_FRAGMENT;
            if (currConverterFragment != null) {
                FragmentManager frgManager = getSupportFragmentManager();
                frgManager.beginTransaction().replace(R.id.content_frame, currConverterFragment)
                        .commitAllowingStateLoss();
                mDrawerListChild.setItemChecked(position, true);
                setTitle(priveza_fragments[position]);
            }
        }
        // close the drawer
        mDrawerLayout.closeDrawer(mDrawerList);
    }

	@Override
	public void setTitle(CharSequence title) {
		// mTitle and the action bar title stay in step because every title change goes through
		// here.
		mTitle = title;
		getActionBar().setTitle(mTitle);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// sync the toggle state after onRestoreInstanceState has occurred.
		this.mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// pass any configuration change to the drawer toggles
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * Forwards the tapped row position to selectItem.
	 */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			selectItem(position);
		}
	}

    /**
     * Created in onCreate; init_new_bt uses it for delayed posts, so it must not run before
     * onCreate.
     */
    private Handler handler;

    /**
     * Registered without a handler, so onReceive runs on the main thread. Bundle.getInt returns 0
     * for a missing key, so a broadcast without DATA_TYPE is treated as weight. The unit is stored
     * globally even when no screen consumes the weight. A null extras bundle throws and the
     * exception is swallowed.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("co.priveza.scale.service.ACTION_DATA_AVAAILABLE".equals(intent.getAction())) {
                try{
                    // data type 0: weight
                    if(intent.getExtras().getInt("co.priveza.scale.service.DATA_TYPE") == 0){
                        String weight = intent.getExtras().getString("co.priveza.scale.service.EXTRA_DATA");
                        int unit = intent.getExtras().getInt("co.priveza.scale.service.UNIT");
                        GlobalSettings.setCurrentUnit(getApplicationContext(), unit);
                        // Each branch sends message what = 0 with WEIGHT and UNIT. The converter
                        // branch also passes isCinco and copies it into the static field. Any
                        // other screen id drops the weight.
                        if(mCurrentFragment == MainActivity.SCALE_MAIN_FRAGMENT){
                            if (mCurrentFragmentHandler != null) {
                                Message msg = new Message();
                                msg.what = 0;
                                Bundle bundle = new Bundle();
                                bundle.putString("WEIGHT", weight);
                                bundle.putInt("co.priveza.scale.service.UNIT", intent.getExtras().getInt("co.priveza.scale.service.UNIT"));
                                msg.setData(bundle);
                                mCurrentFragmentHandler.sendMessage(msg);
                            }
                        }
                        else if(mCurrentFragment == MainActivity.CONVERTER_FRAGMENT){
                            if (mCurrentFragmentHandler != null) {
                                Message msg = new Message();
                                msg.what = 0;
                                Bundle bundle = new Bundle();
                                bundle.putString("WEIGHT", weight);
                                bundle.putBoolean("isCinco", intent.getExtras().getBoolean("isCinco"));
                                isCinco = intent.getExtras().getBoolean("isCinco");
                                bundle.putInt("co.priveza.scale.service.UNIT", intent.getExtras().getInt("co.priveza.scale.service.UNIT"));
                                msg.setData(bundle);
                                mCurrentFragmentHandler.sendMessage(msg);

                            }
                        }else if(mCurrentFragment == MainActivity.NAMING_FRAGMENT){
                            if (mCurrentFragmentHandler != null) {
                                Message msg = new Message();
                                msg.what = 0;
                                Bundle bundle = new Bundle();
                                bundle.putString("WEIGHT", weight);
                                bundle.putInt("co.priveza.scale.service.UNIT", intent.getExtras().getInt("co.priveza.scale.service.UNIT"));
                                msg.setData(bundle);
                                mCurrentFragmentHandler.sendMessage(msg);
                            }
                        }
                    }
                }catch (Exception e){
                }
            }
        }
    };

    /**
     * Matches only the weight broadcast action handled by mGattUpdateReceiver.
     */
    public IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("co.priveza.scale.service.ACTION_DATA_AVAAILABLE");
        return intentFilter;
    }

    /**
     * if_show_connecting is true while an auto-connect request from the retry path is in progress.
     * It blocks duplicate AUTO_CONNECT posts and disconnect prompts. if_show_disconnected lets
     * ConnectionFailedEvent be posted only once until something clears it.
     */
    private boolean if_show_connecting = false;
    private boolean if_show_disconnected = false;
    private PrivezaScaleService privezaScaleCommunicationService = null;

    /**
     * Prompts only when no retry is in progress, a scale service exists and it reports not
     * connected. The prompt's own gates still apply.
     */
    public void onEvent(DisconnectedEvent event) {
        if (!if_show_connecting) {
            if(this.privezaScaleCommunicationService != null) {
                if (!this.privezaScaleCommunicationService.getScaleCommunicationService().isConnected()) {
                    show_connect_scale_failed_fragment();
                }
            }
            else{
                Log.i(TAG, "BLE service n null");
            }
        }

    }

    /**
     * Stops the scan but, unlike stopScan, leaves if_show_connecting set. A pending retry
     * therefore still blocks further AUTO_CONNECT posts.
     */
    public void onEvent(StopScanningScaleEvent event) {
        privezaScaleCommunicationService.getScaleCommunicationService().stopScan();
    }

    public void onEvent(StopAutoScanEvent event) {
        stopScan();
    }

    /**
     * Clearing the flag lets a later retry post AUTO_CONNECT again.
     */
    private void stopScan() {
        if_show_connecting = false;
        privezaScaleCommunicationService.getScaleCommunicationService().stopScan();
    }

    public void onEvent(ManualScanEvent e) {
        privezaScaleCommunicationService.getScaleCommunicationService().startScan();
    }

    /**
     * With Bluetooth on, AUTO_CONNECT is posted once, and further retries are ignored until
     * stopScan, releaseLock or a new connection clears the flag. With Bluetooth off or no adapter,
     * the flag is cleared and the enable screen is requested if BLUETOOTH_CONNECT is granted;
     * otherwise the permission request runs.
     */
    public void onEvent(RetryAutoConnectEvent event) {
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            if (!if_show_connecting) {
                if_show_connecting = true;
                EventBus.getDefault().post(new ScaleConnectionCommandEvent(ScaleConnectionCommandEventType.connection_command.AUTO_CONNECT.ordinal()));
            }
        } else {
            if (if_show_connecting) {
                if_show_connecting = false;
            }
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(intent, REQUEST_ENABLE_BT);
            }
            else{
                isPermissionGrantedBLE();
            }
        }
    }

    private BluetoothManager bluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Request codes matched in onActivityResult.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    private static final int REQUEST_BREW_PRINT = 3;

    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;

    /**
     * All three must hold: auto-connect on, no prompt already posted, and the scale screen
     * showing. For example, with auto-connect on and the converter showing, nothing is posted and
     * if_show_disconnected stays false.
     */
    private void show_connect_scale_failed_fragment() {
        SettingPreference settingPref = new SettingPreference(getApplicationContext());
        if(settingPref.getAutoConnect() && !if_show_disconnected && mCurrentFragment == SCALE_MAIN_FRAGMENT) {
            EventBus.getDefault().post(new ConnectionFailedEvent());
            if_show_disconnected = true;
        }
    }

    public static void orangeDebug(String info) {
    }

    public void onEvent(ScaleSettingUpdateEvent e) {
    }

    /**
     * Ignored while the activity is paused, so no fragment transaction is attempted from the
     * background. A scale whose MAC id has no ScaleInfoDAO row gets the naming screen, posted
     * through nameYourPrivezaHandler to reach the UI thread. Both prompt flags are cleared because a
     * scale has just connected.
     */
    public void onEvent(NewScaleConnectionStateEvent e) {
        orangeDebug("onEvent:NewScaleConnectionStateEvent");
        if(if_activity_paused()){
            return;
        }
        else {
            try {
                if_show_connecting = false;
                if_show_disconnected = false;

                // No stored row for this MAC id means a scale not seen before, which leads to the
                // naming screen.
                if (new ScaleInfoDAO(this).getScaleInfoWithMacID(e.scale_mac_id) == null) {
                    /**
                     * call out naming dialog for priveza
                     */
                    Message m = new Message();
                    Bundle bundleData = new Bundle();
                    bundleData.putString("macid", e.scale_mac_id);
                    m.setData(bundleData);
                    nameYourPrivezaHandler.sendMessage(m);
                }
            } catch (Exception err) {
                Log.e(TAG, "New connected scale failed!");
            }
        }
    }

    /**
     * The icon is set to the back arrow and the toggle state synced, then the toggle is rebuilt
     * with the empty icon before the scan screen is shown.
     */
    public void onEvent(ShowScanForScaleFragmentEvent event) {
        orangeDebug("onEvent:ShowScanForScaleFragmentEvent");
        getActionBar().setIcon(R.drawable.iconback2);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        this.mDrawerToggle.syncState();
        initDrawerWithIcon(R.drawable.iconempty);

        showScanForScaleFragment();
    }

    /**
     * Returns from the scan screen to the main settings screen.
     */
    public void onEvent(BackToMainSettingsEvent event) {
        changetosettingfragment();
    }

    /**
     * Closes the drawer and shows the feed, then looks up this user's Features rows in the
     * background. Each row's "feature" string is added to the bought products. On error only the
     * message is logged, and nothing is added.
     */
    public void onEvent(ChangeLayoutEvent event) {
        mDrawerLayout.closeDrawer(mDrawerList);
        changetofeedfragment();

        ParseQuery<ParseObject> query = ParseQuery.getQuery("Features");
        query.whereEqualTo("userId", accountSetting.getUserId());
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> featuresObjects, ParseException e) {
                if(e == null){
                    for (ParseObject o : featuresObjects){
                        accountSetting.addBoughtProduct(o.getString("feature"));
                    }
                } else {
                    Log.e(TAG, e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * On binding, brewprint sync-down and a connection check are posted. onResume rebinds only
     * while privezaCoffeeDataSyncService is null. A disconnect clears only the bound flag, not that
     * reference.
     */
    private ServiceConnection mDataSyncConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            // The binder must be SyncService.SyncServiceBinder; this is how the service instance
            // is obtained from it.
            privezaCoffeeDataSyncService = ((SyncService.SyncServiceBinder) service)
                    .getService();
            Log.i(TAG, "bounded privezaDataSync");
            isPrivezaDataSyncServiceBound = true;
            EventBus.getDefault().post(new SyncDownBrewprintEvent());
            EventBus.getDefault().post(new ManualCheckConnectionEvent());
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            isPrivezaDataSyncServiceBound = false;
        }
    };

    /**
     * Initialised with the instance, before onCreate runs. It is the same default instance that
     * EventBus.getDefault() posts use, so registering here receives them.
     */
    EventBus bus = EventBus.getDefault();
}
