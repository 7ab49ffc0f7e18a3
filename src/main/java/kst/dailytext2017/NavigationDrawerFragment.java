/*
 * Runs the navigation drawer: a year-text header read from the content table, and a two-tab pager
 * holding a calendar fragment and a favorites fragment. MainActivity calls setUp after the
 * fragment's view exists, which attaches an ActionBarDrawerToggle to the drawer layout and
 * toolbar. The fragment shares the "DailyText2017Prefs" file with MainActivity; tapping the year
 * text resets the saved position to 0 and calls MainActivity.switchToContent. MenuPagerAdapter
 * keeps track of the tab fragments that currently exist, so MainActivity can pass refresh calls
 * through updateMenuCalendarFragment and updateMenuFavoritesFragment.
 */
package kst.dailytext2017;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import io.karim.MaterialTabs;

import kst.dailytext2017.database.ContentTable;
import kst.dailytext2017.database.DBQuery;
import kst.dailytext2017.database.InfoTable;
import kst.dailytext2017.menu.MenuCalendarFragment;
import kst.dailytext2017.menu.MenuFavoritesFragment;
import kst.dailytext2017.utils.Themes;

public class NavigationDrawerFragment extends Fragment {

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private View drawerView;

    private Context context;
    private Activity activity;
    private Resources resources;

    @Bind(R.id.menu_tabs) MaterialTabs mMenuTab;
    private MenuPagerAdapter menuPagerAdapter;
    @Bind(R.id.menu_pager) ViewPager mMenuPager;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    private int currentMonthInYear, currentDayInMonth, currentDayInYear;

    private DBQuery dbQuery;
    /**
     * Static and shared across instances; reloaded from InfoTable in onCreateView before the year
     * text is queried.
     */
    private static String currentLangCode;

    @Bind(R.id.ll_yeartext) LinearLayout llYeartext;
    @Bind(R.id.tv_yeartext_header) TextView tvYeartextHeader;
    @Bind(R.id.tv_yeartext_text) TextView tvYeartextText;
    @Bind(R.id.tv_yeartext_verse) TextView tvYeartextVerse;

    private boolean fromSavedState, nightMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
            fromSavedState = true;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retain this fragment across configuration changes
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        context = activity.getApplicationContext();
        resources = context.getResources();
        dbQuery = DBQuery.getInstance(context, true);
        currentLangCode = InfoTable.select("lang_code_selected_1");

        // Get preferences and their values
        prefs = context.getSharedPreferences("DailyText2017Prefs", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        nightMode = prefs.getBoolean("night_mode", false);
        currentMonthInYear = prefs.getInt("current_month_in_year", 0);
        currentDayInMonth = prefs.getInt("current_day_in_month", 0);
        // context is replaced by the value Themes.setTheme returns, and that context is later used
        // to build the tab icon views.
        context = Themes.setTheme(activity, nightMode);

        // Inflate the drawer layout
        View view = inflater.inflate(R.layout.navigation_drawer_fragment, container, false);
        // Binding must happen before loadYearText and onViewCreated, because both use the bound
        // views.
        ButterKnife.bind(this, view);

        // Load yeartext
        loadYearText(view);

        return view;
    }

    private void loadYearText(View view) {

        Cursor cursorYeartext = ContentTable.selectOneDay("yrt", currentLangCode);

        assert cursorYeartext != null;
        // If there is no year-text row, the whole header block is hidden and no click listener is
        // attached.
        if (cursorYeartext.getCount() >= 1) {
            cursorYeartext.moveToFirst();

            // Listen to yearText touch
            llYeartext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reset the position to the first page.
                    currentMonthInYear = 0;
                    currentDayInMonth = 0;
                    currentDayInYear = 0;

                    prefsEditor.putInt("current_month_in_year", currentMonthInYear);
                    prefsEditor.putInt("current_day_in_month", currentDayInMonth);
                    prefsEditor.putInt("current_day_in_year", currentDayInYear);
                    prefsEditor.apply();
                    returnToContent();
                }
            });

            String yeartextHeader = cursorYeartext.getString(cursorYeartext.getColumnIndex("title"));
            String yeartextText = cursorYeartext.getString(cursorYeartext.getColumnIndex("headline"));

            yeartextHeader = Html.fromHtml(yeartextHeader).toString();
            yeartextText = Html.fromHtml(yeartextText).toString();
            // The closing parenthesis is removed first, so that only the part before "(" needs
            // splitting.
            yeartextText = yeartextText.replace(")", "");

            // Split the texts into pieces.
            String[] rest = yeartextText.split("(.\\()|(\\p{Pd})");
            tvYeartextHeader.setText(yeartextHeader);
            tvYeartextText.setText(rest[0].trim());
            tvYeartextVerse.setText(rest.length > 1 ? rest[1].trim() : "");
        } else {
            llYeartext.setVisibility(View.GONE);
        }
        cursorYeartext.close();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Setup adapter and tabs.
        // When using support we need to use the support FragmentManager
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        menuPagerAdapter = new MenuPagerAdapter(fragmentManager);
        mMenuPager.setAdapter(menuPagerAdapter);

        // ViewPager listener
        mMenuPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override public void onPageSelected(int position) {}
            @Override public void onPageScrollStateChanged(int state) {}
        });

        // Call this after ButterKnife!
        mMenuTab.setViewPager(mMenuPager);
    }

    /**
     * Requires getView() to be non-null, so it can only be called after onCreateView has returned
     * a view.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, final Toolbar toolbar) {
        drawerView = getView().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout,
                toolbar, R.string.drawer_open, R.string.drawer_clode) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Invalidating the menu makes the activity rebuild its options menu each time the
                // drawer opens or closes.
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // The toolbar fades as the drawer opens: an offset of 0.3 gives alpha 0.7. From an
                // offset of 0.6 on, alpha stays at the last value set, just above 0.4.
                if (slideOffset < 0.6)
                    toolbar.setAlpha(1 - slideOffset);
            }
        };
        this.drawerLayout.setDrawerListener(drawerToggle);

        // syncState is posted so it runs after the drawer layout has been laid out, so the toggle
        // icon matches the drawer's actual state.
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    /**
     * String-only helpers for the same preferences file MainActivity uses; apply() writes the
     * value in the background.
     */
    public static void saveToPreferences(Context context, String preferenceName, String preferenceValue) {
        SharedPreferences prefs = context.getSharedPreferences("DailyText2017Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString(preferenceName, preferenceValue);
        prefsEditor.apply();
    }

    public static String readFromPreferences(Context context, String preferenceName, String defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences("DailyText2017Prefs", Context.MODE_PRIVATE);
        return prefs.getString(preferenceName, defaultValue);
    }

    /**
     * Tab 0 is the calendar. If that fragment is not live at the moment, nothing is refreshed.
     */
    public void updateMenuCalendarFragment() {
        MenuCalendarFragment menuCalendarFragment = (MenuCalendarFragment) menuPagerAdapter.getFragment(0);
        if (menuCalendarFragment != null)
            menuCalendarFragment.updateMenuCalendarFragment();
    }

    public void updateMenuFavoritesFragment() {
        MenuFavoritesFragment menuFavoritesFragment = (MenuFavoritesFragment) menuPagerAdapter.getFragment(1);
        if (menuFavoritesFragment != null)
            menuFavoritesFragment.updateMenuFavoritesFragment();
    }

    private void returnToContent() {
        if (getActivity() != null &&
                getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.switchToContent();
        }
    }

    public class MenuPagerAdapter
            extends FragmentStatePagerAdapter
            implements MaterialTabs.CustomTabProvider {

        // Needed to keep a reference to the fragments.
        SparseArray<Fragment> fragments = new SparseArray<Fragment>();
        private int[] tabIcons = {
                R.drawable.ic_event_white_24dp,
                R.drawable.ic_favorite_white_24dp
        };

        public MenuPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = MenuCalendarFragment.newInstance(0);
                    break;
                case 1:
                    // Only positions 0 and 1 are handled, which matches getCount; any other
                    // position would give null.
                    fragment = MenuFavoritesFragment.newInstance(0);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }

        public Fragment getFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public View getCustomTabView(ViewGroup parent, int position) {
            ImageView v = new ImageView(context);
            // Converts 24 dp to pixels: at a density of 2.0 the padding is 48 px on every side.
            int padding = (int) (NavigationDrawerFragment.this.context
                    .getResources().getDisplayMetrics().density * 24);
            v.setImageResource(tabIcons[position]);
            v.setScaleType(ImageView.ScaleType.CENTER);
            v.setPadding(padding, padding, padding, padding);
            return v;
        }
    }

}
