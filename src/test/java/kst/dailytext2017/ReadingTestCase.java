package kst.dailytext2017;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import kst.dailytext2017.database.DBQuery;
import kst.jwutils.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers of the reading screen tests: MainActivity with its pager of PagerFragment pages, each
 * page's web view, fab items, toolbar menu and dialogs.
 */
abstract class ReadingTestCase extends AppTestCase {

    MainActivity start() {
        return start(new Intent(app, MainActivity.class));
    }

    MainActivity start(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** The activity restarted itself: it finishes and starts a new MainActivity; that one is started. */
    MainActivity restarted(MainActivity activity) {
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return start(next);
    }

    /** Clicks and waits out the 300 ms the fab items post their work with. */
    static void click(View view) {
        view.performClick();
        waitFab();
    }

    static void waitFab() {
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    static ViewPager pager(MainActivity activity) {
        return activity.findViewById("VP".hashCode());
    }

    /** The live page at pager position p (day p + 1). */
    static PagerFragment page(MainActivity activity, int position) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PagerFragment && f.getArguments().getInt("page") == position + 1
                    && f.getView() != null) return (PagerFragment) f;
        }
        throw new AssertionError("no page at " + position);
    }

    static WebView web(PagerFragment page) {
        return page.getView().findViewById(R.id.webview_content);
    }

    static String html(WebView webView) {
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    static String lastJs(PagerFragment page) {
        return shadowOf(web(page)).getLastLoadedUrl();
    }

    static TextView fab(PagerFragment page, int id) {
        return page.getView().findViewById(id);
    }

    /** Clicks a link of the page as its web view hands it on, and returns the verses dialog's page. */
    static String clickLink(WebView webView, String href) {
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "file:///android_asset/" + href);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        return html((WebView) dialog.getCustomView());
    }

    static Menu menu(MainActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    static void select(MainActivity activity, int itemId) {
        assertTrue(activity.onOptionsItemSelected(menu(activity).findItem(itemId)));
        idle();
    }

    static String[] backupFiles(String[] folder) {
        String[] names = new File(Files.getSourceFolder(folder)).list();
        return names == null ? new String[0] : names;
    }

    static String backup(String[] folder, String name) throws IOException {
        return new String(java.nio.file.Files.readAllBytes(new File(Files.getSourceFolder(folder), name).toPath()),
                StandardCharsets.UTF_8);
    }

    /** One row of a query as "a|b|c" (null for none). */
    static String row(String sql, String... args) {
        Cursor c = DBQuery.mDB.rawQuery(sql, args);
        try {
            if (!c.moveToFirst()) return null;
            StringBuilder sb = new StringBuilder(c.getString(0));
            for (int i = 1; i < c.getColumnCount(); i++) sb.append('|').append(c.getString(i));
            return sb.toString();
        } finally {
            c.close();
        }
    }
}
