/*
 * Receives the smoothed speeds from GetSmoothedWeightAsync, on its worker thread.
 */
package com.priveza.acaiacoffee.brewingpage;

public interface OnSmoothVCalculateCompleted {
    void onTaskCompleted(double[] sv);
}
