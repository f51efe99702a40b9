package com.handmark.pulltorefresh.library;

/**
 * Stand-in for the pull-to-refresh library's label setters of a loading indicator (the one at
 * the top, the bottom, or both: see {@link PullToRefreshBase#getLoadingLayoutProxy(boolean, boolean)}).
 */
public interface ILoadingLayout {

    /** Shown under the refreshing label, e.g. the time of the last refresh. */
    void setLastUpdatedLabel(CharSequence label);

    /** Shown while pulling, before the pull is far enough. */
    void setPullLabel(CharSequence label);

    /** Shown while refreshing. */
    void setRefreshingLabel(CharSequence label);

    /** Shown when the pull is far enough that letting go refreshes. */
    void setReleaseLabel(CharSequence label);
}
