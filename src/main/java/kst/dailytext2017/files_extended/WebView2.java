/*
 * Extends WebView so that one registered WebViewScrollListener hears about every change of scroll
 * position.
 */
package kst.dailytext2017.files_extended;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class WebView2 extends WebView {
	private WebViewScrollListener scrollListener = null;

	public WebView2(Context context) {
		super(context);
	}

	public WebView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	public WebView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Replaces any earlier listener; passing null stops the callbacks.
	 */
	public void setWebViewScrollListener(WebViewScrollListener listener) {
		scrollListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Calls back only after the base class has handled the scroll, passing the new and old
		// horizontal and vertical offsets.
		if (scrollListener != null) {
			scrollListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}
}
