// Stand-in for the com.github.clans.fab library (its served 1.6.4 lacks the attachToWebView and
// Observable* members the app calls): an item button of a
// FloatingActionMenu, shown as a plain button whose text is its label.
package com.github.clans.fab;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class FloatingActionButton extends Button {

    public FloatingActionButton(Context context) {
        super(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLabelText(String text) {
        setText(text);
    }
}
