/*
 * Shows a three-entry list of localized titles and opens a screen for the tapped entry. onCreate
 * sets the layout, fills the list array from string resources, then binds it to the ListView
 * through initView and configures the action bar. Entry 0 starts GuideActivity; entries 1 and 2
 * both start WebViewActivity and differ only in the "type" extra, "privacy" or "terms". The action
 * bar's home button acts as Back.
 */
package com.priveza.coffeescale.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.priveza.coffeescale.R;

public class AboutActivity extends Activity{
    private String[] list = new String[0];
    private ListView listAbout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // The array must be filled before initView, because the adapter is built from whatever
        // list holds at that moment; the empty initial array would otherwise give an empty list.
        list = new String[]{
                getResources().getString(R.string.string_guide),
                getResources().getString(R.string.string_privacy),
                getResources().getString(R.string.string_terms)
        };

        initView();
        setupActionBar();
    }
    
    private void setupActionBar() {
        getActionBar().setTitle(getResources().getString(R.string.actibity_about));
        getActionBar().setIcon(R.drawable.iconempty);
        getActionBar().setDisplayShowHomeEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId())
        {
            case android.R.id.home:
                super.onBackPressed();
                break;
        }

        // Returns true for every item, so no menu selection is passed on to other handlers, even
        // ones this switch ignores.
        return true;
    }

    public void initView() {
        listAbout = (ListView) findViewById(R.id.listAbout);
        listAbout.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, list));
        listAbout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the order of list built in onCreate, so reordering that array
                // means changing these cases too.
                switch (position) {
                    case 0:
                        Intent guideIntent = new Intent(getApplicationContext(), GuideActivity.class);
                        startActivity(guideIntent);
                        break;
                    case 1:
                            Intent privacyIntent = new Intent(getApplicationContext(), WebViewActivity.class);
                            Bundle privacyExtras = new Bundle();
                            privacyExtras.putString("type", "privacy");
                            privacyIntent.putExtras(privacyExtras);
                            startActivity(privacyIntent);
                        break;
                    case 2:
                            Intent termsIntent = new Intent(getApplicationContext(), WebViewActivity.class);

                            Bundle termsExtras = new Bundle();
                            termsExtras.putString("type", "terms");
                            termsIntent.putExtras(termsExtras);
                            startActivity(termsIntent);
                        break;
                }
            }
        });
    }
}
