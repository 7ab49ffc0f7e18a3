// Stand-in for the com.github.clans.fab library (its served 1.6.4 lacks the attachToWebView and
// Observable* members the app calls): the listener that
// ObservableWebView reports scrolls and touches to.
package com.github.clans.fab;

public interface ObservableScrollViewCallbacks {
    void onScrollChanged(ObservableWebView view, int scrollX, int scrollY, boolean firstScroll, boolean dragging);

    void onDownMotionEvent();

    void onUpOrCancelMotionEvent(ScrollState scrollState);
}
