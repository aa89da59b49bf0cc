/*
 * Shows bean names from the bean_list string array resource, filters the list from the action bar
 * search box, and hands one name back to the launching activity. A name comes either from tapping
 * a row or from typing one and pressing the add image. Either way it is stored under result_data
 * in the launching intent, returned with RESULT_OK, and the activity finishes. The up button
 * leaves without setting a result.
 */
package com.garravio.beanstash;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;

import com.priveza.coffeescale.R;
import com.priveza.coffeescale.utils.ApplicationUtils;

public class BeanSetting extends Activity implements SearchView.OnQueryTextListener{

	ListView lv;
	Intent intent;
	String target = "";

	private ArrayAdapter<String> adapter;
	private SearchView searchView;
	private EditText input_new_bean_name;

	private ImageView button_add_bean;


	/**
	 * Extra key under which the chosen or typed bean name is returned, so callers read the name
	 * from the result intent with this key.
	 */
	public static final String result_data = "RESULT_BEANNAME";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, or Android throws when the
		// content is added.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_bean_setting);

		// Keeps the display awake for as long as this activity is in front.
		this.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


		setupActionBar();

		// The adapter's built-in filter is what setFilterText in onQueryTextChange narrows, so
		// this adapter also holds the filtered view of the list.
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, getResources()
				.getStringArray(R.array.bean_list));

		lv = (ListView) findViewById(R.id.bean_setting_listview);
		lv.setAdapter(adapter);
		// Without text filtering enabled, setFilterText from the search box would not narrow the
		// rows.
		lv.setTextFilterEnabled(true);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {

				// Reuses the launching intent as the result, so the caller gets back its own
				// extras plus the bean name.
				Intent intent = getIntent();

				// getItem reads the adapter's current, possibly filtered, items, so the name is
				// the one shown in the tapped row and not the array entry at that index.
				intent.putExtra(result_data, adapter.getItem(position));			
	
				setResult(RESULT_OK, intent);
				finish();

			}
		});	
		
		
		init_views();
	}

	private void init_views(){
		input_new_bean_name = (EditText) findViewById(R.id.bean_settings_addbeanname);
		input_new_bean_name.requestFocus();
		// All three callbacks are empty, so typing changes nothing until the add image is pressed.
		input_new_bean_name.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

        });


		button_add_bean = (ImageView)findViewById(R.id.bean_setting_button_add_bean);
		button_add_bean.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {


				String newBeanName = input_new_bean_name.getText().toString();
				// The stripped copy is used only to reject input made of whitespace. "   " becomes
				// "" and nothing happens, while " Kenya AA " is returned as typed, untrimmed.
				String withoutSpaces = newBeanName.replaceAll("\\s+","");		 


				if(newBeanName.length() > 0 && withoutSpaces.length() > 0){

					Intent intent = getIntent();

					intent.putExtra(result_data, newBeanName );		
					setResult(RESULT_OK, intent);

					finish();

				}
			}
		});
	}

	private void setupActionBar() {

		getActionBar().setTitle(ApplicationUtils.getResStr(this,R.string._BeanSetting));
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// A transparent drawable hides the action bar icon while the home-as-up arrow stays
		// visible.
		getActionBar().setIcon(
				new ColorDrawable(getResources().getColor(
						android.R.color.transparent)));

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.bean_setting, menu);

		// Searchable info is looked up for this activity's own component, so the SearchView is
		// configured for this screen.
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

		MenuItem searchItem = menu.findItem(R.id.search);
		searchView = (SearchView) searchItem.getActionView();
		searchView.setSearchableInfo(searchManager
				.getSearchableInfo(getComponentName()));
		// Query changes come back to onQueryTextChange below, which drives the list filter.
		searchView.setOnQueryTextListener(this);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The up arrow acts like back: the activity finishes with the default cancelled result
			// and no bean name.
			BeanSetting.super.onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);

	}

	@Override
	public boolean onQueryTextChange(String newText) {

		// An empty or null query removes the filter so every bean name shows again.
		if (TextUtils.isEmpty(newText)) {
			lv.clearTextFilter();
		} else {
			lv.setFilterText(newText);
		}

		return true;
	}


	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false leaves submission to the SearchView itself; filtering already happens on
		// each keystroke.
		return false;
	}

	public void onDestory() {

	}
}
