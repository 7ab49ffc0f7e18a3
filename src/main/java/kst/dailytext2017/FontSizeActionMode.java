package kst.dailytext2017;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import kst.jwutils.Utils;

/**
 * Action mode opened from Settings > font size: its two items make the text of the current
 * orientation smaller or larger, and the pages are rebuilt with the new size. The drawer stays
 * locked while the mode is open.
 */
public class FontSizeActionMode implements ActionMode.Callback {

    public static final int MIN_FONT_SIZE = 0;
    public static final int MAX_FONT_SIZE = 10;

    private final MainActivity activity;
    private final MainActivity.PageAdapter pagerAdapter;
    private final DrawerLayout drawerLayout;
    private final SharedPreferences prefs;

    public FontSizeActionMode(MainActivity activity, MainActivity.PageAdapter pagerAdapter, DrawerLayout drawerLayout) {
        this.activity = activity;
        this.pagerAdapter = pagerAdapter;
        this.drawerLayout = drawerLayout;
        prefs = activity.getApplicationContext().getSharedPreferences("DailyText2017Prefs", Context.MODE_PRIVATE);
    }

    private static String getFontSizeKey(Context context) {
        return Utils.isLandscapeOrientation(context) ? "font_size_landscape" : "font_size_portrait";
    }

    /**
     * The stored size of the current orientation, with the defaults SettingsFragment shows:
     * portrait 2, landscape 3.
     */
    public static int getFontSize(Context context, SharedPreferences prefs) {
        return prefs.getInt(getFontSizeKey(context), Utils.isLandscapeOrientation(context) ? 3 : 2);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.menu_font_size, menu);
        mode.setTitle(R.string.font_size);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_font_smaller:
                changeFontSize(-1);
                return true;
            case R.id.action_font_larger:
                changeFontSize(1);
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    private void changeFontSize(int change) {
        int fontSize = getFontSize(activity, prefs) + change;
        if (fontSize < MIN_FONT_SIZE || fontSize > MAX_FONT_SIZE) return;
        prefs.edit().putInt(getFontSizeKey(activity), fontSize).commit();
        // every page is rebuilt, since the adapter answers POSITION_NONE
        pagerAdapter.notifyDataSetChanged();
    }
}
