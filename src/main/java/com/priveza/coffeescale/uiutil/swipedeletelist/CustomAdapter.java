/*
 * Adapts a list of TimerElement steps to a list view by inflating item_timer rows that show each
 * step's title and its seconds as minutes and seconds. The list is not copied, so remove and any
 * outside change act on the same data the view reads.
 */
package com.priveza.coffeescale.uiutil.swipedeletelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priveza.coffeescale.R;
import com.priveza.coffeescale.timer.TimerElement;

import java.util.List;
import java.util.Locale;

/** Timer steps as title and "mm:ss" rows; works on the caller's list. */
public class CustomAdapter extends BaseAdapter {
    private final Context context;
    private final List<TimerElement> items;

    public CustomAdapter(Context context, List<TimerElement> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() { return items.size(); }

    @Override
    public TimerElement getItem(int position) { return items.get(position); }

    /**
     * Ids are positions, so they shift after a remove.
     */
    @Override
    public long getItemId(int position) { return position; }

    public void remove(int position) { items.remove(position); }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) view = LayoutInflater.from(context).inflate(R.layout.item_timer, parent, false);
        // time must be decimal integer text, or parseInt throws NumberFormatException; for 95,
        // 95/60 = 1 and 95%60 = 35, shown as "01:35".
        int s = Integer.parseInt(items.get(position).time);
        ((TextView) view.findViewById(R.id.txtTitle)).setText(items.get(position).title);
        ((TextView) view.findViewById(R.id.item_time)).setText(String.format(Locale.US, "%02d:%02d", s / 60, s % 60));
        return view;
    }
}
