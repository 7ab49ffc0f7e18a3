/*
 * Configures widgets, with one tab per downloaded language. onCreate reads theme and window
 * preferences, then loads languages ordered by three preferred codes. With at least one language
 * it shows a ViewPager of per-language fragments under MaterialTabs; with none it opens
 * LanguagesActivity and finishes. languageNames and languageCount, filled once by loadLanguages,
 * drive the pager's page count and titles.
 */
package kst.dailytext2017.widgets;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.view.WindowManager;

import butterknife.Bind;
import butterknife.ButterKnife;

import io.karim.MaterialTabs;

import java.util.ArrayList;

import kst.dailytext2017.R;
import kst.dailytext2017.database.DBQuery;
import kst.dailytext2017.database.InfoTable;
import kst.dailytext2017.database.LanguagesTable;
import kst.dailytext2017.languages.LanguagesActivity;

public class WidgetsConfig extends AppCompatActivity {

    @Bind(R.id.toolbar)
    Toolbar toolbar;

    @Bind(R.id.widgets_pager)
    ViewPager mWidgetsPager;

    @Bind(R.id.widgets_tabs)
    MaterialTabs mWidgetsTab;

    private WidgetsConfig activity;
    private Context appContext;
    private ArrayList<String> languageNames;

    private DBQuery dbQuery;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private boolean nightMode;
    /**
     * "1" is the fallback when no "selected_widget_tab" preference is stored.
     */
    private String selectedTab = "1";
    private boolean screenOn;
    private boolean fullScreen;
    /**
     * Incremented only by loadLanguages and never reset, so it equals languageNames.size() after
     * the single call from onCreate.
     */
    private int languageCount = 0;

    private WidgetsPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        appContext = activity.getApplicationContext();

        dbQuery = DBQuery.getInstance(appContext, true);

        prefs = appContext.getSharedPreferences(
                "DailyText2017Prefs", Context.MODE_PRIVATE);

        nightMode = prefs.getBoolean("night_mode", false);
        selectedTab = prefs.getString("selected_widget_tab", selectedTab);
        screenOn = prefs.getBoolean("screen_on",false);
        fullScreen = prefs.getBoolean("full_screen",false);
        prefsEditor = prefs.edit();

        // setTheme must run before super.onCreate and setContentView to affect the inflated
        // layout. In day mode nothing is set, so the manifest theme applies.
        int themeID = R.style.AppTheme;
        if (nightMode) {
            themeID = R.style.AppThemeNight;
            setTheme(themeID);
        }

        super.onCreate(savedInstanceState);
        // Set first, so leaving the activity without another setResult reports cancellation to the
        // caller.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.widgets_config);
        // The bound fields are null until this runs, and it needs the layout already set by
        // setContentView.
        ButterKnife.bind(this);

        applyWindowFlags();
        setupToolbar();
        // Must come before setupPager, because getCount reads languageCount and getPageTitle reads
        // languageNames.
        loadLanguages();

        if (languageCount > 0) {
            setupPager();
        } else {
            Intent i = new Intent(appContext, LanguagesActivity.class);
            // SINGLE_TOP avoids stacking a second LanguagesActivity if one is already on top, and
            // finish() drops this empty config screen.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
            finish();
        }

    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        // getSupportActionBar() returns the toolbar's action bar only after setSupportActionBar,
        // so this order matters.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    private void applyWindowFlags() {
        if (screenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        if (fullScreen) {
            // Passing FULLSCREEN as both value and mask turns only that flag on and leaves the
            // other window flags alone.
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private void loadLanguages() {
        // Builds an ORDER BY list. Each term is 1 for a matching row and 0 otherwise, so DESC puts
        // lang_code_1 first, then lang_code_2, then lang_code_3, then the rest. With codes E, S,
        // F, rows come out E, S, F, others.
        String query =
                "l.lang_code='" + InfoTable.select("lang_code_1") + "' DESC," +
                        " l.lang_code='" + InfoTable.select("lang_code_2") + "' DESC," +
                        " l.lang_code='" + InfoTable.select("lang_code_3") + "' DESC";

        Cursor cursor = LanguagesTable.selectLanguagesWithIssueDownloadedOrderBy(query);

        languageNames = new ArrayList<>();
        // An empty cursor leaves languageCount at 0, which sends onCreate down the
        // LanguagesActivity path.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String name = cursor.getString(cursor.getColumnIndex("name"));
                languageNames.add(name);
                languageCount++;
                cursor.moveToNext();
            }
        }
        cursor.close();
    }

    private void setupPager() {

        FragmentManager fm = activity.getSupportFragmentManager();
        pagerAdapter = new WidgetsPagerAdapter(fm);
        mWidgetsPager.setAdapter(pagerAdapter);
        // The listener only logs the selected page and keeps no state.
        mWidgetsPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.v("kst WidgetConfig", "onPageSelected" + position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Called after setAdapter, so the tabs can read the page count and titles.
        mWidgetsTab.setViewPager(mWidgetsPager);

    }

    /**
     * With getItemPosition returning POSITION_NONE, this destroys and rebuilds every page
     * fragment, not just the changed ones.
     */
    public void updateTabsFragment() {
        pagerAdapter.notifyDataSetChanged();
    }

    public class WidgetsPagerAdapter  extends FragmentStatePagerAdapter   {

        /**
         * Tracks the live fragment at each position. instantiateItem fills it and destroyItem
         * clears it, so getFragment returns null for pages not currently alive.
         */
        SparseArray<Fragment> fragments = new SparseArray<>();

        public WidgetsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The position doubles as the language index, matching the order of languageNames.
            return WidgetsConfigTabFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return languageCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super may restore a saved fragment instead of calling getItem, so recording its
            // result here captures both cases.
            Fragment fragment =  (Fragment) super.instantiateItem(container, position);
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }

        public Fragment getFragment(int position){
            return fragments.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            //POSITION_NONE makes it possible to reload the PagerAdapter
            return POSITION_NONE;
        }

        /**
         * Title i is languageNames[i], in the same preferred-code order as the query.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            //Generate title based on item position
            return languageNames.get(position);
        }

    }

}
