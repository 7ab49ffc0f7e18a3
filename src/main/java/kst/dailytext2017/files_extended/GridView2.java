/*
 * Makes a grid whose height is wrap_content measure all of its rows, for use inside a scrolling
 * parent.
 */
package kst.dailytext2017.files_extended;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

public class GridView2 extends GridView {
	public GridView2(Context context) {
		super(context);
	}

	public GridView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST spec with Integer.MAX_VALUE >> 2 lets the grid take its rows' full height;
		// the shift keeps the size within the bits a MeasureSpec holds.
		if (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
			heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Focus is turned off again on every measure pass.
		setFocusable(false);
	}
}
