/*
 * Shows brewing-tool methods as a list and opens TimerSettings for the one tapped. onCreate first
 * opens the timer database through greenDAO and, when no Methods row has a non-null method, calls
 * Timers.init. The list rows come from string-array resources, not from those database rows. A tap
 * passes the display name and the matching entry of a second array to TimerSettings, so both
 * arrays and the icon array must stay in the same order.
 */
package com.priveza.coffeescale.settings;

import android.app.ListActivity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.priveza.coffeescale.R;
import com.priveza.coffeescale.adapter.BrewToolMethodAdapter;
import com.priveza.coffeescale.adapter.TimerItem;
import com.priveza.coffeescale.brewingtool.TimerSettings;
import com.priveza.coffeescale.timer.DaoMaster;
import com.priveza.coffeescale.timer.DaoSession;
import com.priveza.coffeescale.timer.Methods;
import com.priveza.coffeescale.timer.MethodsDao;
import com.priveza.coffeescale.timer.Timers;
import com.priveza.coffeescale.utils.ApplicationUtils;
import com.priveza.coffeescale.utils.BrewingToolConstants;

import java.util.ArrayList;
import java.util.List;

public class SelectTimers extends ListActivity{

	private BrewToolMethodAdapter adapter;
	private List<TimerItem> list = new ArrayList<>();
	/**
	 * Display names, one per row; a row's position equals its index here because the list is built
	 * from this array in order.
	 */
	private String[] methods;
	/**
	 * Parallel to methods: the entry at the same index is sent as TimerSettings.TARGET.
	 */
	private String[] _methods;	
	private int[] methodIconArry;
	private MethodsDao methodDAO;
	// db
	private	SQLiteDatabase db;
	private DaoMaster daoMaster;
	private DaoSession daoSession;
	private List<Methods> timer;
	private DaoMaster.DevOpenHelper helper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_timers);
		setupActionBar();
		// db
		helper = new DaoMaster.DevOpenHelper(this, "priveza_timer_db", null);
		db = helper.getWritableDatabase();
		daoMaster = new DaoMaster(db);
		daoSession = daoMaster.newSession();
		methodDAO = daoSession.getMethodsDao();
		
		// Only rows with a method set are counted, so an empty result means no usable method rows
		// exist.
		timer = methodDAO.queryBuilder().where(MethodsDao.Properties.Method.isNotNull())
				.orderAsc(MethodsDao.Properties.Id).list();
		
		if(timer.size() == 0) { //data is empty
			Timers.init(this);
		}
		
		methodIconArry = BrewingToolConstants.BrewingToolIconArry;
		methods = getResources().getStringArray(R.array.brewing_tool_method);
		_methods = getResources().getStringArray(R.array._brewing_tool_method);
		// Pairs each name with the icon at the same index, so the icon array needs at least
		// methods.length entries or an ArrayIndexOutOfBoundsException is thrown; five names need
		// five icons.
		for(int i=0;i<methods.length;i++)
			list.add(new TimerItem(methods[i], methodIconArry[i]));
		adapter = new BrewToolMethodAdapter(getLayoutInflater(), list);
		setListAdapter(adapter);
	}

	private void setupActionBar() {
		getActionBar().setTitle(
				getResources().getString(R.string._TimerSettings));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(R.drawable.iconempty);
	}
	
	@Override
	protected void onListItemClick(ListView listview,View view,int position,long id) {
		super.onListItemClick(listview, view, position, id);
		// position indexes both arrays directly, which holds because the adapter list mirrors
		// methods one-to-one.
		startTimerActivity(methods[position],_methods[position],position);
	}
	
	private void startTimerActivity(String brewingTool, String target, int pos) {
		ApplicationUtils.logcat(SelectTimers.class.getSimpleName(), "Brewing tool " + brewingTool);
		ApplicationUtils.logcat(SelectTimers.class.getSimpleName(), "target " + target);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString(TimerSettings.BREWING_TOOL, brewingTool);
		bundle.putString(TimerSettings.TARGET, target);
		intent.putExtras(bundle);
		intent.setClass(this, TimerSettings.class);
		startActivity(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The Up arrow enabled in setupActionBar behaves like the Back key.
		if (id == android.R.id.home) {
			super.onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
