// Stand-in for androidplot 0.6.1's XYSeries (replaces the jar's), with a label per point.
package com.androidplot.xy;

import android.util.Pair;

import com.androidplot.Series;

public interface XYSeries extends Series<Pair<Number, Number>> {
    int size();

    Number getX(int index);

    Number getY(int index);

    /** The label of the point at index, or null if it has none. */
    String getLabel(int index);
}
