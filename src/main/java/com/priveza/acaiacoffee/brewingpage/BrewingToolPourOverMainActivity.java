/*
 * Runs one timed pour-over brew. It reads live weights from a scale broadcast, plots them on two
 * Androidplot charts, steps through stored timer steps with countdowns, and writes samples to a
 * brew file. When the brew is done it hands the result to the share screen. onCreate rebuilds the
 * BrewingToolObject from intent extras or saved state, then sets up the plots, the greenDAO
 * session and the views, in that order. The start button moves the brew from INIT to RUNNING, and
 * then between RUNNING and PAUSED. While running, a java.util.Timer task samples the weight every
 * 100 ms, and a chain of CountDownTimers, one per step, advances the steps. releaseResources stops
 * the timers, file writing, database helper and sound pools before leaving.
 */
package com.priveza.acaiacoffee.brewingpage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.priveza.communications.scalecommand.ScaleCommandEvent;
import co.priveza.communications.scalecommand.ScaleCommandType;

import com.priveza.acaiacoffee.dialogs.AlertDialogHelper;
import com.priveza.acaiacoffee.dialogs.OnConfirmSelected;
import com.priveza.acaiacoffee.misc.CurrentUnitHelper;
import com.priveza.coffeescale.R;
import com.priveza.coffeescale.brewingtool.BrewingToolFileHelper;
import com.priveza.coffeescale.brewingtool.BrewingToolObject;
import com.priveza.coffeescale.brewingtool.BrewingToolPourOverShareActivity;
import com.priveza.coffeescale.brewingtool.OldIndexFormat;
import com.priveza.coffeescale.events.DisconnectedEvent;
import com.priveza.coffeescale.object.JsonHandler;
import com.priveza.coffeescale.timer.DaoMaster;
import com.priveza.coffeescale.timer.DaoSession;
import com.priveza.coffeescale.timer.Methods;
import com.priveza.coffeescale.timer.MethodsDao;
import com.priveza.coffeescale.timer.TimerElement;
import com.priveza.coffeescale.timer.Timers;
import com.priveza.coffeescale.utils.ApplicationUtils;
import com.priveza.coffeescale.utils.BrewingToolConstants;
import com.priveza.coffeescale.utils.Constants;
import com.androidplot.Plot;
import com.androidplot.util.PlotStatistics;
import com.androidplot.util.Redrawer;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.PointLabelFormatter;
import com.androidplot.xy.PointLabeler;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.androidplot.xy.XYStepMode;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class BrewingToolPourOverMainActivity extends Activity {
	private static final String TAG = BrewingToolPourOverMainActivity.class.getSimpleName();
	/**
	 * Every 100 ms tick adds one point, so 300 points is about 30 s of history; the main plot's
	 * domain is also fixed at 0..300 so the full history fills the width.
	 */
	private static final int HISTORY_SIZE = 300;        // number of points to plot in history
	// handler for the database
    private DaoMaster.DevOpenHelper helper;
    private SQLiteDatabase db;
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private MethodsDao methodDAO;
    private TextView maintimer, mainweight;
    private TextView mBrewingStateText;
    private TextView targetWeight;
    private TextView mRatio;
    private TextView mCoffeeWaterText;
    private TextView mBWUnit;
    private TextView weightUnit;
    public SoundPool sp, spTarget;
    private int soundTargetId;
    private int soundTimerChangeId;
	private int soundCountDownId;
    private Button startButton;
    private Button tareButton;
    MenuItem actionBarDone;
	private TextView mBeanName;
    //timer variables
    Timer clockTickTimer;
    GraphTickTask graphTickTask;
    /**
     * Top of both plots' range in grams. It also scales the speed series and clamps the height of
     * step labels.
     */
    private Float weight_graph_y_limit;
    EventBus bus = EventBus.getDefault();
    /**
     * Speed value that maps to the top of the chart. A smoothed speed of 15 with a limit of 390 is
     * drawn at 15*390/150 = 39.
     */
    final double max_v = 150;
    /**
     * When true, onTick adds random increments to currWeight once per displayed second, which
     * simulates pouring without a scale.
     */
    boolean autodraw = false;
    private MyCountDownTimer countDownTimer;
    private List<TimerElement> timerElements = new ArrayList<TimerElement>();
    /**
     * Last rounded seconds-left value seen by onTick, so the timer text changes once per displayed
     * second. timer_start_init resets it to 0.
     */
    private int countdownLeft;
	/**
	 * Handles the scale's data broadcasts. currWeightGraph is always kept in grams for the plots,
	 * while currWeight keeps the raw value in the scale's own unit for the target check and the
	 * final water weight.
	 */
	private final BroadcastReceiver mGattUpdateReceiver =
            new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("co.priveza.scale.service.ACTION_DATA_AVAAILABLE".equals(action)) {	
				try{
					int data_type = intent.getExtras()
							.getInt("co.priveza.scale.service.DATA_TYPE");
					String data = intent.getExtras().getString(
							"co.priveza.scale.service.EXTRA_DATA");
					if(data != null)
					{
						// Any reading with a data string counts as a live connection, which lets
						// the tare button send commands.
						isConnected = true;
					}
					
					
					// Only data type 0 is treated as a weight reading. Other types can only set
					// isConnected.
					if (data_type == 0) {
						try {
							int unit = intent.getExtras().getInt("co.priveza.scale.service.UNIT");
							if (unit == Constants.GRAM) //gram
							{
								currWeightGraph = intent.getExtras()
										.getFloat("value");
							}
							else
							{
								float ounces= intent.getExtras()
										.getFloat("value");
								// Converts ounces to grams so the plot, whose range is in grams,
								// stays consistent; 10 oz becomes about 283.5 g.
								currWeightGraph = ounces * 28.3495231;
							}

							dispTitle(unit);
							dispWeight(data);
						} catch (Exception e) {

						}

						// Assigned even when the block above throws, and never converted, so it
						// follows the unit the scale reports.
						currWeight = intent.getExtras().getFloat("value");
					}
				}catch(Exception e)
				{
					
				}
            }
        }
    };

    /**
     * Stores the brew settings under the same keys onCreate reads, so a recreated activity without
     * intent extras can rebuild its BrewingToolObject.
     */
    @Override
    protected void onSaveInstanceState(final Bundle outState) {
    	super.onSaveInstanceState(outState);
    	if (brewingToolObject != null) {
			saveBundle(outState, brewingToolObject);
		}
    }

	/**
	 * The key spellings, including "weight_uint", must match the readers in onCreate. The actual
	 * water weight is stored only when present.
	 */
	private void saveBundle(Bundle bundle, BrewingToolObject obj) {
		bundle.putString("type", obj.type);
		bundle.putString("bean_name", obj.bean_name);
		bundle.putString("brew_print", obj.brew_print_file_name);

		bundle.putString("grind", obj.grind_val);
		bundle.putInt("total_time", obj.total_time);
		bundle.putString("beanweight", obj.bean_weight);
		bundle.putString("waterweight", obj.water_weight);
		bundle.putInt("weight_uint", obj.weight_unit);
		bundle.putString("temp", obj.temp);
		bundle.putString("temp_unit", obj.temp_unit);
		bundle.putString("ratio", obj.ratio);
		if (obj.actual_water_weight != null) {
			// Locales with a decimal comma make String.format give "250,3"; it is stored as
			// "250.3" so it can be parsed later.
			bundle.putString("actual_waterweight", obj.actual_water_weight.replace(",", "."));
		}
		bundle.putString("bean_uuid", obj.bean_uuid);
	}


	/**
	 * brewingToolObject must exist before init_android_plot and init_views, because both read its
	 * weight unit and water weight.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brewing_tool_pour_over_main);
		if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("target")) {
			target = getIntent().getExtras().getString("target");
		}

		Bundle b;
		// Intent extras win over saved state; savedInstanceState is used only when the intent
		// carries no extras. With neither, the activity shows a toast and finishes.
		if (getIntent().getExtras() != null) {
			b = getIntent().getExtras();
		} else {
			b = savedInstanceState;
		}

		if (b == null) {
			Toast.makeText(this, "Some data is missing, please try again.", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		brewingToolObject = new BrewingToolObject(b.getString("type"), b.getString("bean_name"), b.getString("brew_print"),
				b.getString("grind"), b.getString("ratio"),b.getInt("total_time"),b.getString("beanweight"),
				b.getString("waterweight"), b.getInt("weight_uint"), b.getString("temp"), b.getString("temp_unit"), b.getString("bean_uuid"));
		// Replaces any "target" extra read above. The action bar title, the type icon and the
		// method query all use this value.
		target = brewingToolObject.type;
		init_android_plot();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // set up action bar
        setupActionBar();
        bus.register(this);
        
        // init file helper
        fileHelper = new BrewingToolFileHelper(this);
        // The file is named "brew_" plus the current Unix time in whole seconds, e.g. 12345678 ms
        // gives "brew_12345".
        fileName="brew_" + String.valueOf(System.currentTimeMillis() / 1000);
        brewingToolObject.brew_print_file_name = fileName;
        
    	// Opens the writable database used by init_timers; releaseResources closes the helper.
    	helper = new DaoMaster.DevOpenHelper(this, Timers.DB_NAME, null);
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        methodDAO = daoSession.getMethodsDao();
        
    	init_views();
        
    }
    
    /**
     * Looks s up in the _brewing_tool_method key array and shows the entry at the same index of
     * brewing_tool_method as the title, so the two arrays must stay parallel. With no match the
     * title is left unchanged.
     */
    private void setBrewingTool(String s)
    {
    	for(int i =0; i <getResources().getStringArray(R.array.brewing_tool_method).length ; i++)
		{
			if(s.equals(getResources().getStringArray(R.array._brewing_tool_method)[i]))
			{
				getActionBar().setTitle(getResources().getStringArray(R.array.brewing_tool_method)[i]);
				break;
			}
		}
    }
    
    /**
     * Uses the same keys as saveBundle, but actual_water_weight must be non-null here; wrap_bundle
     * sets it just before calling.
     */
    private Bundle passBundle(BrewingToolObject bto)
    {
    	Bundle b = new Bundle();
		b.putString("type", bto.type);
		b.putString("bean_name", bto.bean_name);
		b.putString("brew_print",bto.brew_print_file_name );
		b.putString("grind", bto.grind_val);
		b.putInt("total_time",bto.total_time);
		b.putString("beanweight",bto.bean_weight);
		b.putString("waterweight",bto.water_weight);
		b.putInt("weight_uint",bto.weight_unit);
		b.putString("temp",bto.temp);
		b.putString("temp_unit", bto.temp_unit);
		b.putString("ratio", bto.ratio);
		b.putString("actual_waterweight", bto.actual_water_weight.replace(",", "."));
		b.putString("bean_uuid", bto.bean_uuid);
		return b;
    }
    
    private BrewingToolObject brewingToolObject;
    
    /**
     * Cancels only the step countdown. The graph task keeps firing but does nothing while
     * is_running() is false.
     */
    private void pause_jobs()
    {
		if (this.countDownTimer != null) {
			this.countDownTimer.cancel();
		}
    }
    
    /**
     * Called once, from the first start press. It loads the stored methods that match target,
     * starts a 3-second lead-in, and schedules the graph task every 100 ms after a 1 ms delay.
     */
    private void init_timers()
    {
        queryElements = methodDAO.queryBuilder()
                .where(MethodsDao.Properties.Method
                .eq(target))
                .build().list();

        // timerElements is filled only when a stored method matches target; otherwise it stays
        // empty and the brew runs without steps. The first match is used.
        if (queryElements.size() != 0) {
        		JsonHandler jsonHandler = new JsonHandler();
                timerElements = jsonHandler.getTimerList(queryElements.get(0)
                        .getTimer(), queryElements.get(0).getMethod());
        }
        // The lead-in timer's onFinish calls timer_start_next, which starts step 0.
        timer_start_init(3);
        graphTickTask = new GraphTickTask();
        clockTickTimer = new Timer();
        clockTickTimer.schedule(graphTickTask, 1, 100);
    }
    
    /**
     * Adds each element's time string parsed as a long; steps of "30" and "45" give 75. A
     * non-numeric time throws NumberFormatException.
     */
    private long totalTimerSeconds()
    {
    	long accum = 0;
    	for(int i=0; i != timerElements.size(); i++)
    	{
    		accum += Long.valueOf(timerElements.get(i).time);
    	}
    	return accum;
    }
    
    private boolean is_running()
    {
    	return mBrewingState == BREW_STATE_RUNNING;
    }
    
	/**
	 * actionBarDone is assigned in onCreateOptionsMenu. This posts to the UI thread to reveal it.
	 */
	private void showDone()
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				actionBarDone.setVisible(true);
			}
		});
	}

	private void init_views()
    {
		// type icon
		icon_type = (ImageView) findViewById(R.id.brewprint_type_icon);
		// Picks the type icon by the index of target in the key array, using the same
		// parallel-array rule as setBrewingTool.
		for(int i =0; i <getResources().getStringArray(R.array.brewing_tool_method).length ; i++)
		{
			if(target.equals(getResources().getStringArray(R.array._brewing_tool_method)[i]))
			{
				icon_type.setImageResource(BrewingToolConstants.BrewingToolBlackIconArry[i]);
				break;
			}
		}
    	// bean / water weight
        mBWUnit = (TextView) findViewById(R.id.brewprint_pourover_unit);
        // target weight
        targetWeight = (TextView) findViewById(R.id.pour_over_target_text);
        weightUnit = (TextView) findViewById(R.id.mainWeight_unit);
        String tempTarget = getResources().getString(R.string.string_target);
        tempTarget += brewingToolObject.water_weight;
        // Any unit other than GRAM is shown as ounces.
        if (brewingToolObject.weight_unit == Constants.GRAM) {
            tempTarget += "g";
        } else {
            tempTarget += "oz";
            weightUnit.setText("oz");
			mBWUnit.setText(ApplicationUtils.getResStr(this, R.string._BeanWaterWithOz));
        }
        targetWeight.setText(tempTarget);

	    /*
	     * mBeanName update
	     */
		mBeanName = (TextView) findViewById(R.id.brewprint_pourover_beantitle);
		mBeanName.setText(brewingToolObject.bean_name);
		// Names longer than 15 characters get a smaller text size so they fit.
		if (brewingToolObject.bean_name.length() > 15) {
			mBeanName.setTextSize(14);
		}

	    /*
    	 * State display update
    	 */
        mBrewingStateText = (TextView) findViewById(R.id.brewprint_brew_state);

	    /*
	     * mRatio update
	     */
		mRatio = (TextView) findViewById(R.id.brewprint_ratiotext);
		mRatio.setText("1:" + brewingToolObject.ratio);

		mCoffeeWaterText = (TextView) findViewById(R.id.brewprint_coffeewater_text);
		mCoffeeWaterText.setText(brewingToolObject.bean_weight + "/" + brewingToolObject.water_weight);
        // main timer
        maintimer = (TextView) findViewById(R.id.brewingprint_main_pour_over);
        mainweight = (TextView)findViewById(R.id.mainWeight);
        
        // start button
        startButton = (Button) findViewById(R.id.p2_6_button_start);
        // A stopwatch split across segments. Example: start at 0 s, pause at 20 s (swap 20000 ms),
        // resume at 30 s, finish at 45 s; total time is 20 + 15 = 35 s.
        startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mBrewingState == BREW_STATE_INIT) {
					mBrewingState = BREW_STATE_RUNNING;
					init_timers();
					startButton.setBackgroundResource(R.drawable.p1_stop_default);
					fileHelper.init_file_write(fileName);
					brew_start_time = System.currentTimeMillis();
					tareButton.setBackgroundResource(R.drawable.brewprint_button_skip);
					showDone();
				} else if (mBrewingState == BREW_STATE_PAUSED) {
					brew_start_time = System.currentTimeMillis();
					mBrewingState = BREW_STATE_RUNNING;
					timer_resume();
					startButton.setBackgroundResource(R.drawable.p1_stop_default);
				} else if (mBrewingState == BREW_STATE_RUNNING) {
					// Adds the running segment that just ended to brew_time_swap. A start time of
					// 0 marks "not running" for wrap_bundle.
					brew_time_swap += System.currentTimeMillis() - brew_start_time;
					brew_start_time = 0;
					mBrewingState = BREW_STATE_PAUSED;
					startButton.setBackgroundResource(R.drawable.brewprint_button_start);
					pause_jobs();
				}
			}

        });

        // tare button action
        tareButton = (Button) findViewById(R.id.p2_6_button_tare);
        // Before a brew starts this is tare, sent over EventBus only after a reading has arrived.
        // During a brew it skips steps and then finishes.
        tareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
				if((mBrewingState == BREW_STATE_PAUSED || mBrewingState == BREW_STATE_RUNNING))
				{
					// mTimerStep counts the steps already started. With 3 steps, presses move 1 to
					// 2 to 3, then 3 becomes 4 with the done icon shown, and the next press (4 >
					// 3) calls done(). While the lead-in runs, mTimerStep is 0, so presses do
					// nothing. With no steps, the lead-in's end sets it to 1 and one press
					// finishes.
					if(mTimerStep <= timerElements.size() && mTimerStep > 0)
					{
						if(mTimerStep < timerElements.size())
						{
							totalTimerSeconds();
							// Skipping while paused still starts the next step's timer; its onTick
							// does nothing until running, and timer_resume cancels it before
							// creating its own.
							countDownTimer.cancel();
							sp.play(soundTimerChangeId, 1, 1, 0, 0, (float) 1.0);
							timer_start_next();
						}
						else
						{
							mTimerStep += 1;
						}
						if(mTimerStep-1 == timerElements.size()){
							countDownTimer.cancel();
							updateTimerText(0);
							tareButton.setBackgroundResource(R.drawable.brewprint_button_done);
						}
					}
					else if(mTimerStep > 0)
					{
						done();
					}

				}else {
					// tare
					if (isConnected) {
						bus.post(new ScaleCommandEvent(ScaleCommandType.command_id.SEND_TARE.ordinal()));
					} else {
						ApplicationUtils.toaster(
								getApplicationContext(),
								getResources().getString(R.string.no_connection));
					}
				}
            }
        });

        // Countdown and step-change sounds share a two-stream pool; the target reminder has its
        // own pool so it can play alongside them.
        sp = new SoundPool(2, AudioManager.STREAM_RING, 100);
        spTarget = new SoundPool(1, AudioManager.STREAM_RING, 100);
        soundCountDownId = sp.load(this, R.raw.coutdown_effect, 1);
		soundTimerChangeId = sp.load(this, R.raw.timer_change_effect, 1);
		soundTargetId = spTarget.load(this, R.raw.target_effect, 1);
    }
    

    /**
     * Set up the {@link android.app.ActionBar}.
     */
    private void setupActionBar() {
    	getActionBar().setIcon(R.drawable.iconempty);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setBrewingTool(target);
    }


    /**
     * The item with id scan_scale_fragment_container serves as Done. It is hidden until showDone
     * runs on the first start.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.brewing_tool_pour_over_main, menu);
        actionBarDone = menu.findItem(R.id.scan_scale_fragment_container);
        actionBarDone.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home asks for confirmation first and releases resources only if the user confirms.
        if (id == android.R.id.home) {
			AlertDialogHelper.showAlertDeleteBrewprint(BrewingToolPourOverMainActivity.this, new OnConfirmSelected() {
				@Override
				public void onConfirm() {
					releaseResources();
				}
			});
			return true;
        }

		if (id == R.id.scan_scale_fragment_container) {
			done();
		}

        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Closes the data file and releases resources before wrap_bundle. The bundle reads only
     * fields, so this order still gives the right totals.
     */
    private void done(){
		fileHelper.finish_writing_data();
		releaseResources();
		Intent intent = new Intent(this,
				BrewingToolPourOverShareActivity.class);
		intent.putExtras(wrap_bundle());
		startActivity(intent);
		finish();
    }
    
    /**
     * Total time is the current running segment plus earlier segments, each truncated to seconds.
     * 12.9 s running plus 20.5 s earlier gives 12 + 20 = 32.
     */
    private Bundle wrap_bundle()
    {
		if (brew_start_time != 0) {
			brewingToolObject.total_time = (int) ((System.currentTimeMillis() - brew_start_time) / 1000)
					+ (int) (brew_time_swap / 1000);
		} else {
			brewingToolObject.total_time = (int) (brew_time_swap / 1000);
		}
		// Formats with the default locale, so a comma may appear; passBundle turns it back into a
		// dot.
		brewingToolObject.actual_water_weight = String.format("%.1f", (float) currWeight);
		return passBundle(brewingToolObject);
    }
    
    @Override
	public void onStop() {
		super.onStop();
    }
    
    /**
     * Paired with onPause: the redrawer restarts and the data receiver is registered again each
     * time the activity is shown.
     */
    @Override
    protected void onResume() {
    	super.onResume();
		redrawer.start();
		registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
    }
    
    /**
     * Reached from done(), from back or home confirmation and from onDestroy, so it can run more
     * than once. Each released field is nulled so later calls skip it. Only the redrawer and bus
     * steps sit outside the try.
     */
    private void releaseResources()
    {
    	try
		{
			if(graphTickTask != null)
			{
				graphTickTask.cancel();
				graphTickTask = null;
			}
			
			if(clockTickTimer != null)
			{
				clockTickTimer.cancel();
				clockTickTimer.purge();
				clockTickTimer = null;
			}

			if (countDownTimer != null) {
				countDownTimer.cancel();
				countDownTimer = null;
			}

			if (fileHelper != null) {
				fileHelper.finish_writing_data();
				fileHelper.finish_reading_data();
			}

			if (helper != null) {
				helper.close();
			}

			if (sp != null) {
				sp.release();
				spTarget.release();
			}
			
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		
		redrawer.finish();
		bus.unregister(this);		
    }
    
    @Override
    public void onBackPressed() {
		AlertDialogHelper.showAlertDeleteBrewprint(BrewingToolPourOverMainActivity.this, new OnConfirmSelected() {
			@Override
			public void onConfirm() {
				releaseResources();
			}
		});
    }
    
    @Override
    protected void onDestroy() {
		super.onDestroy();
        try {
			releaseResources();
		} catch (Exception e) {
			e.printStackTrace();
			ApplicationUtils.logError(TAG, "onDestroy " + e.getMessage());
		}
    }

    /**
     * Stops redrawing and detaches both data paths while hidden. The bus was registered in
     * onCreate.
     */
    @Override
    protected void onPause() { 
    	super.onPause();
		redrawer.pause();
		bus.unregister(this);
		unregisterReceiver(mGattUpdateReceiver);
    }
    
    private void dispWeight(final String weight_) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					mainweight.setText(weight_);
				} catch (Exception e) {
				}
			}

		});
	}
	
	/**
	 * Updates the unit labels from each reading, so the display follows the scale's current unit
	 * rather than the saved one.
	 */
	private void dispTitle(final int unit) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					if (unit == Constants.GRAM) {
						mBWUnit.setText(getResources().getString(
								R.string._BeanWaterWithGram));
						weightUnit.setText("g");
					} else {
						mBWUnit.setText(getResources().getString(
								R.string._BeanWaterWithOz));
						weightUnit.setText("oz");
					}
				} catch (Exception e) {
				}
			}

		});
	}
    

    /**
     * Runs on the Timer's own thread. The counter advances only while running, so paused time adds
     * no points and does not shift the axis.
     */
    class GraphTickTask extends TimerTask {
		/**
		 * Weight at the previous half-second sample. It starts at 0, so the first speed sample
		 * reflects the full current weight.
		 */
		private double countDownTimerOldWeight = 0; //vhistory
		private double dataCount = 0;//vhistory
		
		List<Double> vHistoryList = new ArrayList<Double>();
		@Override
		 public synchronized void run() {
				 if(is_running())
				 {
			      try {
					
					// Seeds the list with a zero speed so smoothing starts from rest.
					if(vHistoryList.size() == 0)
					{
						vHistoryList.add(0.0);
					}
			        dataCount += 1;
			        // Every 10 ticks (1 s) the axis plot gains one point. Once past 30 points, its
			        // window slides to the last 30.
			        if (dataCount%10 == 0){
						privezaAxisDummySeries.addLast(null, 0);
					}

			        // Every 5 ticks the speed sample is the weight change since the last sample
			        // times 5; going from 240 g to 250 g gives 50.
			        if(dataCount%5 == 0 ){
			        	//add point per half second
			        	vHistoryList.add(((currWeightGraph-countDownTimerOldWeight)*5));
			        	
			        	GetSmoothedWeightAsync.getSmoothedWeightInBackground(vHistoryList,new OnSmoothVCalculateCompleted() {
							
							@Override
							public void onTaskCompleted(double[] sv) {
								// While the speed series holds fewer than 20 points, it is
								// replaced by the whole smoothed array. After that, only the last
								// 5 smoothed values are appended.
								if(weightAccSeries.size() < 20){
									while(weightAccSeries.size() > 0){
										weightAccSeries.removeLast();
									}
							        for(int i =0; i != sv.length;i++){
										weightAccSeries.addLast(null, (sv[i] * weight_graph_y_limit)/max_v);  
							        }
								}
								else{
									for(int i = (sv.length-5); i != sv.length;i++){
										weightAccSeries.addLast(null, (sv[i] * weight_graph_y_limit)/max_v);  
							        }
								}
							}
						});
			        	countDownTimerOldWeight = currWeightGraph;
			        }
			        // Adds one null point per tick so the step-label series keeps the same
			        // implicit x as the weight history, and labels added by timer_start_next line
			        // up with the curve.
			        privezaTitleSeries.addLast(null, null);
			        privezaWeightHistorySeries.addLast(null, currWeightGraph);

			   	    if(privezaWeightHistorySeries.size() > HISTORY_SIZE){
			        	privezaWeightHistorySeries.removeFirst();
			        }
			        if(privezaAxisDummySeries.size() > 30){
						privezaBrewprintPlotAxis.setDomainBoundaries(privezaAxisDummySeries.size()-30, privezaAxisDummySeries.size(), BoundaryMode.FIXED);
					}
			        if(privezaTitleSeries.size() > HISTORY_SIZE){
			      	    privezaTitleSeries.removeFirst();
			        }
			        if(weightAccSeries.size() > HISTORY_SIZE){
			        	weightAccSeries.removeFirst();
			        }

			    	// Writes one weight sample per tick. Step markers use the same call with a
			    	// label.
			    	fileHelper.write_data(0, (float)currWeightGraph, 0, null);

			      } catch (Exception e) {					
			        e.printStackTrace();
			      }
				 }
		 }
    }



	/**
	 * Drives both the lead-in and each step. onTick works only while running, and onFinish always
	 * moves on to the next step.
	 */
	public class MyCountDownTimer extends CountDownTimer{

		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
	    public void onFinish() {
			timer_start_next();
	    }

	    @Override
	    public void onTick(long l) {
			if (is_running()) {
				float secondsLeft = l / 1000.0f;
				// Acts only when the rounded seconds change. The text shows truncated seconds,
				// e.g. 28400 ms rounds to 28 and shows "00:28".
				if (Math.round(secondsLeft) != countdownLeft) {
					countdownLeft = Math.round(secondsLeft);
					// The remaining milliseconds kept here are what timer_resume restarts from.
					currTimerCountDown = l;
					updateTimerText((int)(l/1000L));
					// simulate auto draw data;
					Random rand = new Random();
                    if (autodraw) {
						if (l % 2 == 0) {
							currWeight += rand.nextInt(8) + 2;
						}
						if (l % 3 == 0) {
							currWeight += rand.nextInt(20) + 2;
						}
						if (l % 5 == 0) {
							currWeight += rand.nextInt(10) + 2;
						}
						currWeight += rand.nextInt(10) + 2;
					}
				}
			}
	    }
	 }
	
	
	
	/**
	 * Index of the next step to start, and so the number of steps already started.
	 */
	private int mTimerStep;
	/**
	 * currtotalCountDown is passed as the first value of each step marker written to the brew
	 * file.
	 */
	long currtotalCountDown = 0, currTimerCountDown = 0;
	/**
	 * Counts lead-in beeps. readyBeeper stops after three.
	 */
	private int readyTime = 0;
	private Handler readyTimeHandler = new Handler();
	
	public void timer_resume()
	{
		if(mTimerStep <=timerElements.size()){
			// Resuming restarts from the last remaining time seen by onTick, less 1000 ms.
			// currTimerCountDown only changes when the rounded second changes. A timer started by a
			// skip while paused is cancelled first, so only one step timer runs.
			pause_jobs();
			countDownTimer = new MyCountDownTimer(currTimerCountDown-1000, 100);
			countDownTimer.start();
		}
	}

	/**
	 * Starts the beeps at once and a countdown of totalCountDown seconds plus 600 ms, so 3 gives
	 * 3600 ms.
	 */
	public void timer_start_init(final long totalCountDown) {
		readyTimeHandler.removeCallbacks(readyBeeper);
		readyTimeHandler.postDelayed(readyBeeper, 0);
		
		countdownLeft = 0;
		countDownTimer = new MyCountDownTimer(totalCountDown*1000+600, 100);
		countDownTimer.start();
	}
	
	

    private SimpleXYSeries privezaWeightHistorySeries = null;  //full history
    private SimpleXYSeries weightAccSeries = null;  //accumulate
    private SimpleXYSeries privezaTitleSeries = null;  //title for every step
    private SimpleXYSeries timeLabelSeries;
    private SimpleXYSeries privezaAxisDummySeries;
    private XYPlot privezaBrewprintPlot = null;
    private XYPlot privezaBrewprintPlotAxis = null;
    private Redrawer redrawer;
    private double currWeight = 0;
    private double currWeightGraph = 0;
    private boolean isConnected = false;
    /**
     * Marks the new step on the chart and in the file, starts its timer, and always advances
     * mTimerStep. Past the last step it only shows the done icon.
     */
    public void timer_start_next() {
		// Mark step
		if (mTimerStep < timerElements.size()) {
			// Step labels sit 10 g above the current weight. If that exceeds the limit they drop
			// to limit minus 20; with a limit of 390 and a weight of 385, 395 becomes 370.
			float titleY = (float) currWeightGraph;
			titleY += 10;
			if (titleY > weight_graph_y_limit) {
				titleY = weight_graph_y_limit-20;
			}
			float titleX;
			if (mTimerStep == 0) {
				titleX = 40;
				privezaTitleSeries.addLastWithLabel(null, titleY,
						timerElements.get(mTimerStep).title);
			} else {
				// The x written to the file is 40 + 10 × the sum of earlier step times + 10. For
				// steps 30 and 45, step 1 gives 350 and step 2 gives 800; step 0 is fixed at 40.
				int labelX = 40;
		        for (int i = 0; i != mTimerStep; i++) {
		        	labelX += (Integer.valueOf(timerElements.get(i).time)*10);
		        }
		        labelX+=10;
		        titleX = labelX;
		        privezaTitleSeries.addLastWithLabel(null, titleY,
						timerElements.get(mTimerStep).title);
			}
			fileHelper.write_data(currtotalCountDown, titleX, titleY,
					timerElements.get(mTimerStep).title);
			mBrewingStateText.setText(timerElements.get(mTimerStep).title);
		}
		
		if (mTimerStep < timerElements.size()) {
	        // Each step runs 700 ms short of its stored time, so "30" gives 29300 ms.
	        countDownTimer = new MyCountDownTimer(Integer.valueOf(timerElements.get(mTimerStep).time)*1000-700, 100);
			countDownTimer.start();
		}else
		{
			tareButton.setBackgroundResource(R.drawable.brewprint_button_done);
		}
		mTimerStep += 1;
	}

    private void updateTimerText(int time) {
		// step countdown reached zero
		if(time == 0)
		{
        		sp.play(soundTimerChangeId, 1, 1, 0, 0, (float) 1.0);
		}
		// Formats seconds as mm:ss, so 75 gives "01:15".
		int sec = (time % 60);
		int min = (time / 60);
		String total = String.format("%02d", min) + ":"
				+ String.format("%02d", sec);
		// target weight reminder sound
		if (!isHintSound) {
			// The target reminder plays once, with a loop value of 3, when the weight comes within
			// 10 g or 0.352 oz of the water target. For 300 g, a reading of 291 triggers it. It is
			// checked only when the timer text changes.
			if (brewingToolObject.weight_unit == Constants.GRAM
					&& Double.parseDouble(brewingToolObject.water_weight)
						- currWeight <= 10) {
				spTarget.play(soundTargetId, 1, 1, 0, 3, (float) 1.0);
				isHintSound = true;
			} else if (brewingToolObject.weight_unit == Constants.OUNCE
					&& Double.parseDouble(brewingToolObject.water_weight)
						- currWeight <= 0.352) {
				spTarget.play(soundTargetId, 1, 1, 0, 3, (float) 1.0);	
				isHintSound = true;
			}
		}
		try {
			dispTimerText(total);
		} catch (Exception e) {

		}
	}
	
	private void dispTimerText(final String timeVal) {
		try { 
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						if (maintimer != null) {
							maintimer.setText(timeVal);
						}

					} catch (Exception e) {

					}
				}
			});
		} catch (Exception e) {

		}
	}
	
	/**
	 * Beeps now, then every 1000 ms, until three beeps have played.
	 */
	private Runnable readyBeeper = new Runnable() {
		@Override
		public void run() {
			if(readyTime < 3){
					sp.play(soundCountDownId, 1, 1, 0, 0, (float) 1.0);
				readyTimeHandler.postDelayed(this, 1000);
				readyTime++;
			}else if(readyTime == 3){
				readyTimeHandler.removeCallbacks(readyBeeper);
			}
		}
	};
    /**
     * Builds two overlaid plots. The axis plot carries only the time labels and a dummy series.
     * The main plot holds the filled weight history, the speed line, step labels and time labels,
     * and both share one range.
     */
    private void init_android_plot() {
        // setup the axis plot:
        final Paint mPaint1 = new Paint();
        mPaint1.setColor(getResources().getColor(R.color.priveza_black));
        mPaint1.setStrokeWidth(3);
        privezaBrewprintPlotAxis = (XYPlot) findViewById(R.id.privezaBrewprintPlotAxis);
        privezaBrewprintPlotAxis.setBackgroundColor(0);    
        this.setPlot(privezaBrewprintPlotAxis);
        privezaAxisDummySeries = new SimpleXYSeries("");
        privezaAxisDummySeries.useImplicitXVals();
        LineAndPointFormatter privezaAxisDummySeriesFormatter = new LineAndPointFormatter(0, 0, 0, null);   
        privezaBrewprintPlotAxis.addSeries(privezaAxisDummySeries, privezaAxisDummySeriesFormatter);  
        //set lines color
        privezaBrewprintPlotAxis.getGraphWidget().setRangeOriginLinePaint(mPaint1);
        OldIndexFormat index = new OldIndexFormat();
        privezaBrewprintPlotAxis.setDomainStepValue(10);  
        privezaBrewprintPlotAxis.setDomainStepMode(XYStepMode.INCREMENT_BY_VAL);
        
        final String[] userLabelArray = {"0s","30s","60s"}; 
        index.Labels = userLabelArray; 
        privezaBrewprintPlotAxis.getGraphWidget().setDomainValueFormat(index);
        privezaBrewprintPlotAxis.getGraphWidget().getDomainOriginLabelPaint().setColor(Color.BLACK);
        privezaBrewprintPlotAxis.getGraphWidget().getDomainLabelPaint().setColor(Color.BLACK);
        // This later step value replaces the 10 set above.
        privezaBrewprintPlotAxis.setDomainStepValue(5);
        privezaBrewprintPlotAxis.setDomainBoundaries(0, 30, BoundaryMode.FIXED);
        
		privezaBrewprintPlot = (XYPlot) findViewById(R.id.privezaBrewprintPlot);
        
        this.setPlot(privezaBrewprintPlot);
        
        weightAccSeries = new SimpleXYSeries("");
        weightAccSeries.useImplicitXVals(); 
        
        privezaTitleSeries = new SimpleXYSeries("");
        privezaTitleSeries.useImplicitXVals(); 
        
        privezaWeightHistorySeries = new SimpleXYSeries("");
        privezaWeightHistorySeries.useImplicitXVals(); 
		// Grams use 1.3 × the water weight, so 300 g gives 390. Ounces are converted to grams and
		// use 1.1×, so 10 oz gives about 311.8.
		if (brewingToolObject.weight_unit == Constants.GRAM) {
			weight_graph_y_limit = Float.valueOf(brewingToolObject.water_weight);
			weight_graph_y_limit = (float) (weight_graph_y_limit * 1.3);
			privezaBrewprintPlot.setRangeBoundaries(0, weight_graph_y_limit,
					BoundaryMode.FIXED);

			privezaBrewprintPlotAxis.setRangeBoundaries(0, weight_graph_y_limit,
					BoundaryMode.FIXED);
		} else {
			weight_graph_y_limit = (float) (CurrentUnitHelper
					.convertOunceToGram(Double.valueOf(brewingToolObject.water_weight)) * 1.1f);
			privezaBrewprintPlot.setRangeBoundaries(0, weight_graph_y_limit,
					BoundaryMode.FIXED);

			privezaBrewprintPlotAxis.setRangeBoundaries(0, weight_graph_y_limit,
					BoundaryMode.FIXED);
		}
        

        Paint paint = new Paint();
        paint.setAlpha(200);
        paint.setShader(new LinearGradient(0, 0, 400, 400, Color.rgb(149, 202, 236),  Color.rgb(53, 161, 221), Shader.TileMode.CLAMP));
        // Line and point colours are 0, so only the gradient fill of the history series is drawn.
        LineAndPointFormatter formatter  = new LineAndPointFormatter(0, 0, 0, null);
        formatter.setFillPaint(paint);
        
        privezaBrewprintPlot.addSeries(privezaWeightHistorySeries, formatter);
        
        
        LineAndPointFormatter titleFormat = new LineAndPointFormatter(Color.rgb(0, 0, 0), null,null,null);
        titleFormat.setPointLabelFormatter(new PointLabelFormatter());
        titleFormat.configure(getApplicationContext(),
                R.xml.line_point_formatter_with_plf1);
        titleFormat.setPointLabeler(new PointLabeler() {
			
			@Override
			public String getLabel(XYSeries series, int index) {
				if(series.getLabel(index) != null){
					return series.getLabel(index);
				}
				else{
					return "";
				}
			}
		}); 
    
        LineAndPointFormatter mWeightAccFormatter = new LineAndPointFormatter(Color.rgb(255, 255, 255), 0, null, null);
        Paint linePaint = mWeightAccFormatter.getLinePaint();
        linePaint.setStrokeWidth(3);
        mWeightAccFormatter.setLinePaint(linePaint);
        mWeightAccFormatter.enableShadows();
        privezaBrewprintPlot.addSeries(weightAccSeries, mWeightAccFormatter);  
        privezaBrewprintPlot.addSeries(privezaTitleSeries, titleFormat);
        
        privezaBrewprintPlot.setDomainStepMode(XYStepMode.INCREMENT_BY_VAL);
        privezaBrewprintPlot.setDomainStepValue(10);  
        privezaBrewprintPlot.setDomainBoundaries(0, HISTORY_SIZE, BoundaryMode.FIXED);
        privezaBrewprintPlot.setTicksPerDomainLabel(5);
        privezaBrewprintPlot.setDomainLabel("");
        privezaBrewprintPlot.setRangeLabel("");
        privezaBrewprintPlot.setRangeValueFormat(new DecimalFormat ("#"));
        privezaBrewprintPlot.setDomainValueFormat(new DecimalFormat ("#"));

        privezaBrewprintPlot.getGraphWidget().getDomainOriginLabelPaint().setTextSize(0);
        privezaBrewprintPlot.getGraphWidget().getRangeOriginLabelPaint().setTextSize(0);
                
        // setup the time label series:
        PlotStatistics levelStats = new PlotStatistics(1000, false);
        timeLabelSeries = new SimpleXYSeries("");
        LineAndPointFormatter timeLabelSeriesFormatter = new LineAndPointFormatter();
        timeLabelSeriesFormatter.setPointLabelFormatter(new PointLabelFormatter());
        timeLabelSeriesFormatter.configure(getApplicationContext(),
                R.xml.line_point_formatter_with_plf1);
        timeLabelSeriesFormatter.setPointLabeler(new PointLabeler() {
			
			@Override
			public String getLabel(XYSeries series, int index) {
				if(series.getLabel(index) != null){
					return series.getLabel(index);
				}
				else{
					return "";
				}
			}
		});   
        privezaBrewprintPlot.addSeries(timeLabelSeries, timeLabelSeriesFormatter);
        // The Redrawer below covers both plots and starts only when onResume calls start().
        privezaBrewprintPlot.addListener(levelStats);
        
        // setup the refresh rate of both plots:
        redrawer = new Redrawer(Arrays.asList(new Plot[] { privezaBrewprintPlotAxis, privezaBrewprintPlot }), 100, false);
    }
    
    /**
     * Makes background, border, grid and origin lines transparent and places the range axis on the
     * left without a label. The axis plot later recolours its domain labels black, while the main
     * plot keeps them hidden.
     */
    private void setPlot(XYPlot plotitem){
    	plotitem.getBackgroundPaint().setColor(getResources().getColor(R.color.xyplot_bg_paint_color));
        plotitem.getBorderPaint().setColor(Color.TRANSPARENT);
        plotitem.getGraphWidget().getBackgroundPaint().setColor(Color.TRANSPARENT);
        plotitem.getGraphWidget().getGridBackgroundPaint().setColor(Color.TRANSPARENT);
        plotitem.getGraphWidget().getDomainOriginLabelPaint().setTextSize(getResources().getDimension(R.dimen.domain_tick_label_font_size));
        plotitem.getGraphWidget().getDomainLabelPaint().setTextSize(getResources().getDimension(R.dimen.domain_tick_label_font_size));
        plotitem.getDomainLabelWidget().getLabelPaint().setTextSize(getResources().getDimension(R.dimen.domain_label_font_size));
        plotitem.getGraphWidget().getRangeSubGridLinePaint().setColor(Color.TRANSPARENT);
        plotitem.getGraphWidget().getDomainSubGridLinePaint().setColor(Color.TRANSPARENT);
        plotitem.getGraphWidget().getRangeGridLinePaint().setColor(Color.TRANSPARENT);
        plotitem.getGraphWidget().getDomainGridLinePaint().setColor(Color.TRANSPARENT);
        plotitem.getGraphWidget().getRangeLabelPaint().setColor(Color.TRANSPARENT);
        plotitem.setRangeLabel("");
        plotitem.getGraphWidget().getDomainOriginLinePaint().setColor(Color.TRANSPARENT);
        plotitem.getGraphWidget().getRangeOriginLinePaint().setColor(Color.TRANSPARENT);
        plotitem.getGraphWidget().setRangeAxisLeft(true);
        plotitem.getGraphWidget().setRangeAxisPosition(true, true, 0, "");
        plotitem.getGraphWidget().getDomainLabelPaint().setColor(Color.TRANSPARENT);
    }


    /**
     * This action string must stay identical to the one the receiver checks.
     */
    public IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("co.priveza.scale.service.ACTION_DATA_AVAAILABLE");
        return intentFilter;
    }


    BrewingToolFileHelper fileHelper;
    String fileName;


    public static final int BREW_STATE_INIT = 0;
    public static final int BREW_STATE_RUNNING = 1;
    public static final int BREW_STATE_PAUSED = 2;
    public static final int BREW_STATE_FINISHED = 3;

    /**
     * Changed only by the start button. tare, pause and the onTick guards all read it.
     */
    private int mBrewingState = BREW_STATE_INIT;
    /**
     * Start of the current running segment in milliseconds, or 0 while paused.
     */
    private long brew_start_time = 0;
    /**
     * Milliseconds from earlier running segments, added to at each pause.
     */
    private long brew_time_swap = 0;

    private ImageView icon_type;
    // disconnection events are currently ignored
    public void onEvent(DisconnectedEvent disconnectedEvent)
    {
    }

    private List<Methods> queryElements;
    private String target;
    /**
     * Set once the target reminder has played, so it does not repeat.
     */
    private boolean isHintSound = false;
}
