/*
 * Lets the user pick a bean from the local bean stash, or type a new bean name, and returns the
 * choice to the calling screen. onCreate loads the stash rows newest first into a parallel list of
 * display names, which backs a filterable list. The action-bar SearchView filters that list
 * through onQueryTextChange. Both tapping a row and the add button end in back(). back() stores
 * the choice in the activity result and SettingPreference, posts it on the EventBus, and closes
 * the screen.
 */
package com.priveza.coffeescale.brewingtool;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.core.app.NavUtils;

import com.priveza.acaiacoffee.datasync.CreateBeanstashEvent;
import com.priveza.acaiacoffee.entities.BeanStashEntity;
import com.priveza.coffeescale.R;
import com.priveza.coffeescale.events.GetBeanNameEvent;
import com.priveza.coffeescale.object.SettingPreference;
import com.priveza.coffeescale.utils.ApplicationUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class BeanSetting extends Activity implements SearchView.OnQueryTextListener{

	/**
	 * Default EventBus instance, registered in onCreate and unregistered in onDestroy.
	 */
	EventBus bus = EventBus.getDefault();
	Intent intent;
	ListView lv;
	private ArrayAdapter<String> adapter;
	private ImageView button_add_bean;
	private EditText input_new_bean_name;
	private SettingPreference setting;
	private static final String TAG = BeanSetting.class.getSimpleName();
	private SearchView searchView;
	/**
	 * Display names held in the same order as beanStashEntities, so an index in one list picks the
	 * matching row in the other.
	 */
	private ArrayList<String> beanNames;
	private List<BeanStashEntity> beanStashEntities;
	String target = "";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bean_setting);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setupActionBar();
		// Registering subscribes this activity to GetBeanNameEvent through the onEvent method
		// below.
		bus.register(this);
		this.intent = NavUtils.getParentActivityIntent(this);
		//listview stuff
		beanNames = new ArrayList<String>();
		// Must run before the adapter is built, so the list opens already filled.
		getLocalBeanStash();
		
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, beanNames);
		lv = (ListView) findViewById(R.id.bean_setting_listview);
		lv.setAdapter(adapter);
		lv.setTextFilterEnabled(true); 
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
	    {	        
	        @Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list shows names with underscores stripped and may be filtered, so the tap
				// is matched by its shown text against beanNames, which keeps the stored order.
				// The first equal name wins.
				if(beanStashEntities.size() > 0){
					// If no name matches, match stays 0 and the newest bean is returned.
					int match = 0;
					for (int i = 0; i < beanStashEntities.size(); i++) {
						if(beanNames.get(i).equals(adapter.getItem(position))){
							match = i;
							break;
						}
					}
					back(beanStashEntities.get(match).beanname, beanStashEntities.get(match).uuid, beanStashEntities.get(match).getId());
				}	             	        
	        }
	     });
		
		//end listview things
		setting = new SettingPreference(this);
		// Runs after setting is assigned, because the click handlers reach back(), which writes to
		// setting.
		init_views();
		
	}
	
	
	
	private void init_views() {
		input_new_bean_name = (EditText) findViewById(R.id.bean_settings_addbeanname);
		input_new_bean_name.requestFocus();
		
		input_new_bean_name.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The toast fires only when the length becomes exactly 30. Typing past 30 or
				// pasting over it gives no further warning.
				if(s.length() == 30){
					ApplicationUtils.toaster(getApplicationContext(), getResources().getString(R.string.over_coffeebean_name_lenght));
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		button_add_bean = (ImageView)findViewById(R.id.bean_setting_button_add_bean);
		
		
		button_add_bean.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String beanName = input_new_bean_name.getText().toString();
				// A new entity is prepared on every tap, but it is saved only when the name passes
				// the check below.
				BeanStashEntity plannedSaveBeanEntity = BeanStashEntity.getEmptyReady4SaveBeanStash(getApplicationContext());
				plannedSaveBeanEntity.beanname = beanName;
				plannedSaveBeanEntity.rate = 1;
				// Names made only of whitespace are rejected. For example, "  " becomes "" after
				// removing whitespace and is not saved.
				String beanNameNoSpace = beanName.replaceAll("\\s+","");
				if(beanName.length() > 0 && beanNameNoSpace.length() > 0){					
					plannedSaveBeanEntity.save();					
					// The event carries the database id that save() has just assigned, so
					// listeners can load the new row.
					EventBus.getDefault().post(new CreateBeanstashEvent(plannedSaveBeanEntity.getId()));
					back(beanName, plannedSaveBeanEntity.uuid, plannedSaveBeanEntity.getId());
				}				
			}
		});
	}
	
	private void getLocalBeanStash(){
		beanStashEntities = new ArrayList<BeanStashEntity>();
		// Rows come back sorted by the time column, newest first. That order is the list order and
		// the order the tap handler searches.
		beanStashEntities = BeanStashEntity.findWithQuery(BeanStashEntity.class, "select * from " +
				BeanStashEntity.getTableName(BeanStashEntity.class) + " order by time desc");

		for (int i = 0; i != beanStashEntities.size(); i++) {
			// For names that start with "_", replace removes every underscore, not just the
			// leading one. For example, "_dark_roast" is shown as "darkroast".
			if(beanStashEntities.get(i).beanname.startsWith("_")){
				beanNames.add(beanStashEntities.get(i).beanname.replace("_", ""));
			}else{
				beanNames.add(beanStashEntities.get(i).beanname);
			}
		}		
	}
	
	
	/**
	 * Returns the choice in the extras of this activity's own launch intent and, when that intent
	 * exists, saves name and uuid in SettingPreference under "bean" and "bean_uuid". The activity
	 * finishes either way.
	 */
	public void back(String name, String uuid, long beanId) {
		Log.i(TAG, "Back with data" +  name + " " + uuid);
        Bundle result = new Bundle();
        result.putString("bean_name", name);
        result.putString("bean_uuid", uuid);
        result.putLong("bean_id", beanId);
        
        if (this.getIntent() != null) {
        	this.getIntent().putExtras(result);
            setting.set("bean", name);   
            setting.set("bean_uuid", uuid);
            // This activity is still registered at this point, so it also receives its own event,
            // which onEvent ignores.
            bus.post(new GetBeanNameEvent(name));
            setResult(RESULT_OK, this.getIntent());
        }
        finish();
	}
	public void onDestroy(){
		super.onDestroy();
		try {
			// Failures during unregistering are swallowed, so teardown continues.
			bus.unregister(this);
		} catch (Exception e) {
		}		
	}	
	
	/**
	 * Set up the {@link android.app.ActionBar}.
	 */
	private void setupActionBar() {		
		getActionBar().setTitle(getResources().getString(R.string._BeanSetting));
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// A transparent drawable replaces the action-bar icon, so no icon is visible beside the
		// title.
		this.getActionBar().setIcon( 
				   new ColorDrawable(getResources().getColor(android.R.color.transparent)));
	}
	
	   @Override
	   public boolean onCreateOptionsMenu(Menu menu) {
	      getMenuInflater().inflate(R.menu.bean_setting, menu);
	      SearchManager searchManager = (SearchManager)getSystemService(Context.SEARCH_SERVICE);
	      MenuItem searchViewItem = menu.findItem(R.id.search);
	      searchView = (SearchView) searchViewItem.getActionView();
	      searchView.setSearchableInfo(
	      searchManager.getSearchableInfo(getComponentName()));
	      searchView.setOnQueryTextListener(this);
	      return super.onCreateOptionsMenu(menu);
	   }   
	   @Override
	   public boolean onOptionsItemSelected(MenuItem item) {
		   
		    int id = item.getItemId();
			switch (id) {
			case android.R.id.home:
			    // Up navigation acts like Back, so the activity finishes without setting
			    // RESULT_OK.
			    this.onBackPressed();		    	
				return true;			
			}	
	    return super.onOptionsItemSelected(item);

	   }
	
	@Override
	public boolean onQueryTextChange(String newText) {
		
	    // An empty query removes the filter, and any other text narrows the list through the
	    // adapter's filter. That is why the tap handler matches rows by their text rather than by
	    // position.
	    if (TextUtils.isEmpty(newText)) {
	        lv.clearTextFilter();
	    } else {
	        lv.setFilterText(newText);
	    }
	    return true;
	}
	/**
	 * Receives GetBeanNameEvent, including the one back() posts, and does nothing with it.
	 */
	public void onEvent(GetBeanNameEvent event){
	}
	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false leaves the submit to SearchView's default handling, since filtering
		// already happens as the user types.
		return false;
	}

}
