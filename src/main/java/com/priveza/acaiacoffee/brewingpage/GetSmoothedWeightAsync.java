/*
 * Runs cubic interpolation of a speed history on a new thread and reports the result through
 * OnSmoothVCalculateCompleted.
 */
package com.priveza.acaiacoffee.brewingpage;

import com.androidplot.xy.CubicInterpolation1d;

import java.util.ArrayList;
import java.util.List;

/** Smooths the half-second pour speeds into five values per sample, off the caller's thread. */
public class GetSmoothedWeightAsync {
    public static void getSmoothedWeightInBackground(List<Double> vHistory, final OnSmoothVCalculateCompleted cb) {
        // Copies the list first, so the caller can keep appending to it while the thread reads.
        final List<Double> copy = new ArrayList<>(vHistory);
        new Thread(new Runnable() {
            @Override
            public void run() {
                double[] v = new double[copy.size()];
                for (int i = 0; i < copy.size(); i++) v[i] = copy.get(i);
                // The callback runs on the new thread, not the caller's, so UI code must post back
                // to its own thread.
                cb.onTaskCompleted(new CubicInterpolation1d().interpolate(v, 5));
            }
        }).start();
    }
}
