// Stand-in for the com.github.clans.fab library, which no registry serves: the listener that
// ObservableWebView reports scrolls and touches to.
package com.github.clans.fab;

public interface ObservableScrollViewCallbacks {
    void onScrollChanged(ObservableWebView view, int scrollX, int scrollY, boolean firstScroll, boolean dragging);

    void onDownMotionEvent();

    void onUpOrCancelMotionEvent(ScrollState scrollState);
}
