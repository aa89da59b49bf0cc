/*
 * Callback that receives the BrewprintObject once brewprint files have been read.
 */
package com.priveza.brewprint;

public interface OnGetBrewprintFilesCompleted {
    void onGetBrewprintFilesCompleted(BrewprintObject brewprintObject);
}
