// Stand-in for the com.github.clans.fab library (its served 1.6.4 lacks the attachToWebView and
// Observable* members the app calls): a WebView that reports
// its scroll changes and touch down/up events to the added callbacks.
package com.github.clans.fab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

public class ObservableWebView extends WebView {

    private final List<ObservableScrollViewCallbacks> callbacks = new ArrayList<>();
    private boolean firstScroll;
    private boolean dragging;
    private int downScrollY;

    public ObservableWebView(Context context) {
        super(context);
    }

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addScrollViewCallbacks(ObservableScrollViewCallbacks callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        boolean first = firstScroll;
        firstScroll = false;
        for (ObservableScrollViewCallbacks callback : new ArrayList<>(callbacks)) {
            callback.onScrollChanged(this, l, t, first, dragging);
        }
    }

    /** Public so that another view's scroll can be mirrored here; moves this view to (scrollX, scrollY). */
    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        scrollTo(scrollX, scrollY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                firstScroll = true;
                dragging = true;
                downScrollY = getScrollY();
                for (ObservableScrollViewCallbacks callback : new ArrayList<>(callbacks)) {
                    callback.onDownMotionEvent();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                firstScroll = false;
                dragging = false;
                ScrollState state = ScrollState.STOP;
                if (getScrollY() > downScrollY) {
                    state = ScrollState.DOWN;
                } else if (getScrollY() < downScrollY) {
                    state = ScrollState.UP;
                }
                for (ObservableScrollViewCallbacks callback : new ArrayList<>(callbacks)) {
                    callback.onUpOrCancelMotionEvent(state);
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }
}
