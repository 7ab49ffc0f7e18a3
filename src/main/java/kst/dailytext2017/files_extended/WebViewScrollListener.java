/*
 * Callback that WebView2 invokes with its new and old scroll offsets.
 */
package kst.dailytext2017.files_extended;

public interface WebViewScrollListener {
	void onScrollChanged(WebView2 webView, int l, int t, int oldl, int oldt);
}
