// Stand-in for pull-to-refresh's ILoadingLayout: the texts of the refresh header.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
    void setLastUpdatedLabel(CharSequence label);
}
