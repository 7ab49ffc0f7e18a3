// Stand-in for the com.github.clans.fab library (its served 1.6.4 lacks the attachToWebView and
// Observable* members the app calls): a menu that shows its
// FloatingActionButton items above a "Menu" button when opened and hides them when closed.
package com.github.clans.fab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The item buttons inflated as children are moved into an inner container (the first child),
 * which is GONE while the menu is closed. The last child is the "Menu" button that toggles it.
 * Touches that hit no button are not consumed, except the one that closes an open menu when
 * setClosedOnTouchOutside(true) was called.
 */
public class FloatingActionMenu extends LinearLayout {

    private final LinearLayout itemsContainer;
    private final Button menuButton;
    private boolean opened;
    private boolean closedOnTouchOutside;
    private int lastScrollY;

    public FloatingActionMenu(Context context) {
        this(context, null);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.BOTTOM | Gravity.END);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        itemsContainer = new LinearLayout(context);
        itemsContainer.setOrientation(VERTICAL);
        itemsContainer.setGravity(Gravity.END);
        itemsContainer.setVisibility(GONE);
        addView(itemsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        menuButton = new Button(context);
        menuButton.setText("Menu");
        menuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (opened) {
                    close(true);
                } else {
                    open(true);
                }
            }
        });
        addView(menuButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Move the children from the layout XML into the items container, keeping their order.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child != itemsContainer && child != menuButton) {
                removeViewAt(i);
                itemsContainer.addView(child, 0);
            }
        }
    }

    public boolean isOpened() {
        return opened;
    }

    public void open(boolean animate) {
        opened = true;
        itemsContainer.setVisibility(VISIBLE);
    }

    public void close(boolean animate) {
        opened = false;
        itemsContainer.setVisibility(GONE);
    }

    public void setClosedOnTouchOutside(boolean close) {
        closedOnTouchOutside = close;
    }

    /** Hides the whole menu (GONE, and closed) while the page scrolls down; shows it when it scrolls up. */
    public void attachToWebView(ObservableWebView webView) {
        lastScrollY = webView.getScrollY();
        webView.addScrollViewCallbacks(new ObservableScrollViewCallbacks() {
            @Override
            public void onScrollChanged(ObservableWebView view, int scrollX, int scrollY, boolean firstScroll, boolean dragging) {
                if (scrollY > lastScrollY) {
                    close(false);
                    setVisibility(GONE);
                } else if (scrollY < lastScrollY) {
                    setVisibility(VISIBLE);
                }
                lastScrollY = scrollY;
            }

            @Override
            public void onDownMotionEvent() {
            }

            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reached only when no button took the touch.
        if (opened && closedOnTouchOutside && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            close(true);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
