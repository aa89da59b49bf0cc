/*
 * Callback without data, signalling that a list has finished loading.
 */
package com.priveza.feed;

public interface OnLoadingListCompleted {
    void onLoadingCompleted();
}
