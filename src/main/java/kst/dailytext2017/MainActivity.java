/*
 * Shows one page per day of 2017 in a ViewPager, restoring the last viewed day and the window,
 * theme and language settings from shared preferences and the database when it starts. The page
 * index is zero-based and is saved as "current_day_in_year" on every page change; the navigation
 * drawer fragment writes the same key and then calls switchToContent to move the pager. Menu
 * actions and context-menu language picks change preferences or database rows and then call
 * restartActivity, because onCreate is where those settings are applied. onRestart also recreates
 * the activity, so returning from another screen reloads every setting.
 */
package kst.dailytext2017;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.text.ParseException;

import kst.dailytext2017.database.DBQuery;
import kst.dailytext2017.database.InfoTable;
import kst.dailytext2017.database.IssuesTable;
import kst.dailytext2017.database.LanguagesTable;
import kst.dailytext2017.settings.SettingsActivity;
import kst.jwutils.CalendarLocale;
import kst.jwutils.Language;
import kst.jwutils.Utils;

public class MainActivity extends AppCompatActivity {

    private Context context;
    private MainActivity activity;
    private Resources resources;

    private ActionMode actionMode;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    /**
     * currentDayInYear is the zero-based pager index. dualView holds 0 or 1 and is read only to
     * choose the menu icon and the toggle direction.
     */
    private int currentDayInYear,
                activeLanguages,
                dualView;

    private DBQuery dbQuery;
    /**
     * Static, so it is shared by every instance; onCreate reloads it from InfoTable so the context
     * menu can leave out the language already shown.
     */
    private static String currentLangCode;

    private DrawerLayout drawerLayout;
    private ViewPager pager;
    @Bind(R.id.toolbar) Toolbar toolbar;

    private FragmentManager fragmentManager;
    private PageAdapter pagerAdapter;
    private NavigationDrawerFragment drawerFragment;

    private boolean fromSettings = false,
                    fromFontSizeSettings = false,
                    nightMode,
                    fullScreen,
                    screenOn,
                    screenBrightness;

    private float screenBrightnessValue;
    private int screenOrientation;

    private int currentOrientation;

    /**
     * One Toast instance is reused, and its text is replaced before each show.
     */
    private Toast toast;

    @Override
    @SuppressLint("ShowToast")
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        context = activity.getApplicationContext();
        resources = context.getResources();

        // Get fragment manager
        fragmentManager = getSupportFragmentManager();

        // Setup toast.
        toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);

        // Initialize database.
        dbQuery = DBQuery.getInstance(context, true);
        currentLangCode = InfoTable.select("lang_code_selected_1");

        // Get preferences
        prefs = context.getSharedPreferences("DailyText2017Prefs", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // With no stored value the pager opens on index 0, the first day of the year.
        currentDayInYear = prefs.getInt("current_day_in_year", 0);
        nightMode = prefs.getBoolean("night_mode", false);
        activeLanguages = prefs.getInt("active_languages", 0);
        dualView = prefs.getInt("dual_view", 0);
        fullScreen = prefs.getBoolean("full_screen", false);
        screenOn = prefs.getBoolean("screen_on", false);
        screenOrientation = prefs.getInt("screen_orientation", 0);
        screenBrightness = prefs.getBoolean("screen_brightness", false);
        screenBrightnessValue = prefs.getFloat("screen_brightness_value", 0.5F);

        // Set preferences
        if (fullScreen)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (screenOn)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (screenBrightness)
            Utils.setScreenBrightness(getWindow(), screenBrightnessValue);

        Utils.lockOrientation(this, screenOrientation);
        currentOrientation = Utils.getCurrentOrientation(context);

        if (nightMode)
            setTheme(R.style.AppThemeNight);

        // Setup activity
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        ButterKnife.bind(this);
        setupToolbar();

        // Get and set up navigation drawer.
        drawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // setUp calls getView() on the fragment, so it must run after setContentView has inflated
        // the layout that contains the fragment.
        drawerFragment.setUp(R.id.fragment_navigation_drawer, drawerLayout, toolbar);

        // Retrieve intent and eventually extras
        final Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        if (extras != null) {
            if (extras.getBoolean("from_settings")) {
                fromSettings = extras.getBoolean("from_settings");
                if ("font_size".equals(extras.getString("settings")))
                    fromFontSizeSettings = true;
            }

            // Jump to the current day
            if (extras.getBoolean("from_widget") || extras.getBoolean("from_reminder")) {
                // CalendarLocale.getDayInYear is treated as one-based and turned into a pager
                // index by subtracting 1; for example, 2017-01-01 gives day 1, which is page 0. In
                // any other year the pager opens on page 0.
                if (CalendarLocale.getCurrentYear() == 2017) {
                    String currentDate = CalendarLocale.getCurrentDate("yyyy-MM-dd");
                    try {
                        currentDayInYear = CalendarLocale.getDayInYear(currentDate);
                        currentDayInYear = currentDayInYear - 1;
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    currentDayInYear = 0;
                }
                // Only the widget flag is removed here; the reminder flag is still needed by the
                // check below, which dismisses the notification first.
                intent.removeExtra("from_widget");
                prefsEditor.putInt("current_day_in_year", currentDayInYear);
                prefsEditor.apply();
            }

            if (extras.getBoolean("from_reminder")) {
                NotificationReminderActivity.dismissReminderNotification(context);
                intent.removeExtra("from_reminder");
            }
        }

        // Create and show the content in pager
        pagerAdapter = new PageAdapter(fragmentManager);
        pager = (ViewPager)findViewById(R.id.pager);
        // The id comes from a constant string, so it is the same each time the activity is
        // created.
        pager.setId("VP".hashCode());
        pager.setAdapter(pagerAdapter);
        // Passing false jumps straight to the saved day without a scroll animation.
        pager.setCurrentItem(currentDayInYear, false);
        // Keeps one page on each side of the visible day alive.
        pager.setOffscreenPageLimit(1);

        // ViewPager listener
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                currentDayInYear = position;
                prefsEditor.putInt("current_day_in_year", currentDayInYear);
                prefsEditor.apply();

                // It's very important to update the currentDayInYear value in MenuCalenderFragment,
                // so when the drawer is open, the correct position of the date in the calendar is highlighted.
                updateMenuCalendarFragment();
            }

            @Override public void onPageScrollStateChanged(int state) {}
        });

        // The font-size action mode starts only when the intent came from the font-size entry in
        // settings.
        if (fromFontSizeSettings)
            actionMode = startSupportActionMode(new FontSizeActionMode(activity, pagerAdapter, drawerLayout));
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_main, menu);
        MenuItem menuItemLanguagesSwitch = menu.findItem(R.id.action_languages_switch);
        MenuItem menuItemDualView = menu.findItem(R.id.action_dual_view);
        MenuItem menuItemToday = menu.findItem(R.id.action_today);
        MenuItem menuItemNightMode = menu.findItem(R.id.action_night_mode);
        MenuItem menuItemDayMode = menu.findItem(R.id.action_day_mode);
        MenuItem menuItemLanguages = menu.findItem(R.id.action_languages);

        // Hide "Today" item if we are in an another year then the program's year.
        if (CalendarLocale.getCurrentYear() != 2017)
            menuItemToday.setVisible(false);

        // If there are more then one active languages, show items in menu.
        if (activeLanguages > 1) {
            menuItemLanguagesSwitch.setVisible(true);
            menuItemLanguages.setVisible(true);
            // Dual view can only be turned on in landscape, and only when more than one language
            // is active.
            if (Utils.isLandscapeOrientation(context))
                menuItemDualView.setVisible(true);
        }
        if (dualView == 1)
            menuItemDualView.setIcon(resources.getDrawable(R.drawable.ic_dual_view_on_white_24dp));

        // Set night theme
        if (nightMode) {
            menuItemNightMode.setVisible(false);
            menuItemDayMode.setVisible(true);
        } else {
            menuItemNightMode.setVisible(true);
            menuItemDayMode.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.action_dual_view:
                toggleDualView();
                return true;
            case R.id.action_languages_switch:
                switchLanguages();
                return true;
            case R.id.action_today:
                goToToday();
                return true;
            case R.id.action_night_mode:
            case R.id.action_day_mode:
                toggleNightMode();
                return true;
            case R.id.action_languages:
                // The language list is built in onCreateContextMenu; the pager is registered only
                // long enough to open the menu, so a long press on the pager does not show it.
                registerForContextMenu(pager);
                openContextMenu(pager);
                unregisterForContextMenu(pager);
                return true;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // Context menu
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Each menu item takes its cursor position as its id and the language's native name as its
        // title. onContextItemSelected finds the language again by that title, not by the id.
        Cursor c = LanguagesTable.selectLanguagesWithIssueDownloaded();
        if (c.getCount() > 0) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                String languageEnglish = c.getString(c.getColumnIndex("name_english"));
                String language = c.getString(c.getColumnIndex("name"));
                if (!(c.getString(c.getColumnIndex("lang_code")).equals(currentLangCode)))
                    menu.add(Menu.NONE, c.getPosition(), Menu.NONE, language);
                c.moveToNext();
            }
        }
        c.close();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item title is escaped and quoted with sqlEscapeString before it is put into the
        // WHERE clause.
        Cursor c = LanguagesTable.selectLanguages(" name=" +
                DatabaseUtils.sqlEscapeString(String.valueOf(item.toString())));
        // The locale and InfoTable are changed only when exactly one language has that name; if
        // none or several match, the cursor is just closed.
        if (c.getCount() == 1) {
            c.moveToFirst();

            // Get language code
            String langCode = c.getString(c.getColumnIndex("lang_code"));

            // Get locale string
            String locale = Language.getLocaleCode(langCode);

            // Set locale
            new CheckLocale(context).setLocale(locale);

            // Update InfoTable
            InfoTable.update("lang_code_selected_1", langCode);
            InfoTable.update("locale", locale);

            // Restart Activity to reflect changes
            restartActivity();
        }
        c.close();
        return true;
    }

    /**
     * Rotates the two selected language slots. For example, with slot 1 = A, slot 2 = B and a
     * third downloaded language C, the result is slot 1 = B and slot 2 = C. Without C, the two
     * slots swap: slot 1 = B, slot 2 = A.
     */
    private void switchLanguages() {
        // Get the selected languages from the InfoTable
        String lang1 = InfoTable.select("lang_code_selected_1");
        String lang2 = InfoTable.select("lang_code_selected_2");
        String eitherLang = IssuesTable.selectLangCodeDownloadedWhere(" AND i.lang_code!='" + lang1 + "'" +
                " AND i.lang_code!='" + lang2 + "'");

        // If another downloaded language is available, it takes the second slot.
        if (!"".equals(eitherLang)) lang1 = eitherLang;

        // Switch languages
        InfoTable.update("lang_code_selected_1", lang2);
        InfoTable.update("lang_code_selected_2", lang1);

        // Now select the languages back but in reverse order
        String language1 = LanguagesTable.selectLanguageName(lang2);
        String language2 = LanguagesTable.selectLanguageName(lang1);

        // Get locale string
        String locale = Language.getLocaleCode(lang2);

        // Set locale
        new CheckLocale(context).setLocale(locale);

        // Update InfoTable with a new locale
        InfoTable.insert("locale", locale);

        // In landscape both languages are named, since dual view can show both; in portrait only
        // the new first language is named.
        if (Utils.isLandscapeOrientation(context))
            toast.setText(language1 + " - " + language2);
        else
            toast.setText(language1);
        toast.show();

        restartActivity();
    }

    private void toggleDualView() {
        int stringId;

        if (dualView == 1) {
            dualView = 0;
            stringId = R.string.languages_dual_view_disabled;
        } else {
            dualView = 1;
            stringId = R.string.languages_dual_view_enabled;
        }

        prefsEditor.putInt("dual_view", dualView);
        // commit() writes synchronously, so the value is stored before restartActivity creates the
        // new instance that reads it in onCreate.
        prefsEditor.commit();

        toast.setText(resources.getString(stringId));
        toast.show();

        restartActivity();
    }

    private void goToToday() {
        String date = CalendarLocale.getCurrentDate("yyyy-MM-dd");
        try {
            // The field briefly holds the one-based day, but only day - 1 is stored.
            // switchToContent then reads the stored index back. If parsing fails, the pager moves
            // to whatever day was last saved.
            currentDayInYear = CalendarLocale.getDayInYear(date);
            prefsEditor.putInt("current_day_in_year", currentDayInYear - 1);
            prefsEditor.commit();

            toast.setText(resources.getString(R.string.today));
            toast.show();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        switchToContent();
    }

    private void toggleNightMode() {
        // Reads the flag from preferences rather than the field, so the toggle starts from the
        // stored value. The new theme takes effect only through the restart, because onCreate
        // applies it.
        nightMode = prefs.getBoolean("night_mode", false);
        nightMode = !nightMode;

        prefsEditor.putBoolean("night_mode", nightMode);
        prefsEditor.commit();

        // Restart activity to reflect changes
        restartActivity();
    }

    /**
     * Called by NavigationDrawerFragment after it has written "current_day_in_year", so the pager
     * follows whatever the drawer saved.
     */
    public void switchToContent() {
        // Get the current day in year
        currentDayInYear = prefs.getInt("current_day_in_year", 0);

        // Move pager to the active day in year
        pager.setCurrentItem(currentDayInYear, false);

        // Close the drawer
        drawerLayout.closeDrawers();
    }

    public void updateMenuCalendarFragment() {
        drawerFragment.updateMenuCalendarFragment();
    }

    public void updateMenuFavoritesFragment() {
        drawerFragment.updateMenuFavoritesFragment();
    }

    /**
     * Every return from a stopped state, such as coming back from SettingsActivity, recreates the
     * activity so that changed settings are applied in onCreate.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        // Restart Activity to reflect changes
        restartActivity();
    }

    private void restartActivity() {
        // finish() runs first, and overridePendingTransition(0, 0) suppresses its exit animation;
        // the new instance then reads every setting again in onCreate.
        Intent intent = new Intent(this, this.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION); // In case the finish() causes some animation.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("reloadActivity", true);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    /**
     * Page position p shows PagerFragment for day p + 1, with one page per day of 2017.
     */
    class PageAdapter extends FragmentStatePagerAdapter {

        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment pagerFragment = PagerFragment.newInstance(position + 1);
            pagerFragment.setHasOptionsMenu(true);
            return pagerFragment;
        }

        @Override
        public int getCount() {
            return CalendarLocale.getDaysInYear(2017);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "Tab " + (position + 1);
        }

        /**
         * Forces the removal of all fragments from ViewPager
         */
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE forces each fragment to by recreated.
            return POSITION_NONE;
        }
    }
}
