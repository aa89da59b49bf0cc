/*
 * Callback that hands over a finished list of feed rows.
 */
package com.priveza.feed;

import java.util.ArrayList;

public interface OnGetFeedsCompleted {
    void onGetBrewprintFilesCompleted(ArrayList<FeedInterface> feeds);
}
