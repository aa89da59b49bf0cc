/*
 * Callback called with no arguments when saving a brewprint file finishes.
 */
package com.priveza.brewprint;

public interface OnSaveBrewprintFilesCompleted {
    void completedSavingFile();
}
