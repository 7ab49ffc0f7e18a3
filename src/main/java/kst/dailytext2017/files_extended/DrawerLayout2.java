/*
 * Subclasses the support DrawerLayout with only the three standard view constructors, so it
 * behaves like the base class and can be inflated from XML.
 */
package kst.dailytext2017.files_extended;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

public class DrawerLayout2 extends DrawerLayout {
	public static final String TAG = "kst DrawerLayout2";
	public DrawerLayout2(Context context) {
		super(context);
	}

	public DrawerLayout2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DrawerLayout2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
