/*
 * Feeds a list view one row per TimerItem, using the item_brew_tool_method layout to show each
 * item's name and icon resource.
 */
package com.priveza.coffeescale.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priveza.coffeescale.R;

import java.util.List;

/** Brewing methods with their icons. */
public class BrewToolMethodAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<TimerItem> items;

    public BrewToolMethodAdapter(LayoutInflater inflater, List<TimerItem> items) {
        this.inflater = inflater;
        this.items = items;
    }

    @Override
    public int getCount() { return items.size(); }

    @Override
    public TimerItem getItem(int position) { return items.get(position); }

    /**
     * The position doubles as the id, so an id stays stable only while the list is unchanged.
     */
    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A null view is the only case that inflates a new row. A recycled row is reused, and both
        // its text and its icon are overwritten, so nothing from an earlier item remains.
        if (view == null) view = inflater.inflate(R.layout.item_brew_tool_method, parent, false);
        ((TextView) view.findViewById(R.id.brew_tool_method_name)).setText(items.get(position).name);
        ((ImageView) view.findViewById(R.id.brew_tool_method_icon)).setImageResource(items.get(position).icon);
        return view;
    }
}
