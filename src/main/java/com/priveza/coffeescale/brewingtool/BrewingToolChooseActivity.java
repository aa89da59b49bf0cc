/*
 * Builds one row for each entry of the brewing_tool_method string array, paired with the icon at
 * the same index of BrewingToolConstants.BrewingToolIconArry. A tap takes the key at the same
 * position in the _brewing_tool_method array, saves it through SettingPreference, and returns it
 * to the caller as "keymethod".
 */
package com.priveza.coffeescale.brewingtool;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.priveza.coffeescale.R;
import com.priveza.coffeescale.adapter.BrewToolMethodAdapter;
import com.priveza.coffeescale.adapter.TimerItem;
import com.priveza.coffeescale.object.SettingPreference;
import com.priveza.coffeescale.utils.BrewingToolConstants;

import java.util.ArrayList;
import java.util.List;

/** Lists the brewing methods; the pick is stored as the brewing tool and returned as "keymethod". */
public class BrewingToolChooseActivity extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] methods = getResources().getStringArray(R.array.brewing_tool_method);
        List<TimerItem> list = new ArrayList<>();
        // The icon array is indexed in step with the names, so it needs at least as many entries
        // as the names, or this line throws.
        for (int i = 0; i < methods.length; i++)
            list.add(new TimerItem(methods[i], BrewingToolConstants.BrewingToolIconArry[i]));
        setListAdapter(new BrewToolMethodAdapter(getLayoutInflater(), list));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The key comes from a second array matched by position, so its order must follow the
        // shown names for the tapped row's key to be stored.
        String key = getResources().getStringArray(R.array._brewing_tool_method)[position];
        new SettingPreference(this).setBrewingTool(key);
        setResult(RESULT_OK, new Intent().putExtra("keymethod", key));
        finish();
    }
}
