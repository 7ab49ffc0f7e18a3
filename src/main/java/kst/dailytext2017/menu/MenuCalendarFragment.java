/*
 * Shows a two-list calendar: the months, and the days of the selected month. It saves the chosen
 * date in shared preferences. onCreateView reads the saved month and day, builds both adapters,
 * and then calls updateMenuCalendarFragment, which recomputes month and day from the stored day of
 * year and rebuilds both lists. Tapping a month swaps in a new days adapter. Tapping a day stores
 * the day of year and day of month, then asks MainActivity to show the content. All date
 * arithmetic uses the year 2017, and each days adapter has its cursor closed before it is
 * replaced.
 */
package kst.dailytext2017.menu;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import kst.dailytext2017.MainActivity;
import kst.dailytext2017.R;
import kst.dailytext2017.database.InfoTable;
import kst.dailytext2017.utils.Themes;
import kst.jwutils.CalendarLocale;

public class MenuCalendarFragment extends Fragment implements MenuCalendarDaysAdapter.MenuCalendarDaysClickListener,
        MenuCalendarMonthsAdapter.MenuCalendarMonthsClickListener {

    private static MenuCalendarFragment instance;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private Activity activity;
    private Context context;
    private LinearLayout rootLayout;
    private RecyclerView monthsRecycler;
    private RecyclerView daysRecycler;
    private MenuCalendarMonthsAdapter monthsAdapter;
    private MenuCalendarDaysAdapter daysAdapter;
    private LinearLayoutManager layoutManager;
    private static String languageCode;
    private boolean nightMode;
    private int currentMonth;
    private int currentDay;
    private int currentDayInYear;

    /**
     * Packs the page number into the fragment's arguments and keeps the new fragment in the static
     * instance field.
     */
    public static MenuCalendarFragment newInstance(int page) {
        instance = new MenuCalendarFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps this fragment across configuration changes instead of recreating it.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.activity = getActivity();
        this.context = activity.getApplicationContext();
        languageCode = InfoTable.select("lang_code_selected_1");
        this.preferences = context.getSharedPreferences("DailyText2017Prefs", Context.MODE_PRIVATE);
        this.preferencesEditor = preferences.edit();
        this.nightMode = preferences.getBoolean("night_mode", false);
        // These defaults are read here, but updateMenuCalendarFragment recomputes both from
        // current_day_in_year before the lists are shown.
        this.currentMonth = preferences.getInt("current_month_in_year", 0);
        this.currentDay = preferences.getInt("current_day_in_month", 0);

        this.context = Themes.setTheme(activity, nightMode);

        // set up months list
        rootLayout = (LinearLayout) inflater.inflate(R.layout.menu_calendar, container, false);
        monthsRecycler = (RecyclerView) rootLayout.findViewById(R.id.menu_calendar_months);
        monthsAdapter = new MenuCalendarMonthsAdapter(activity, currentMonth, this);

        // set up days list
        daysRecycler = (RecyclerView) rootLayout.findViewById(R.id.menu_calendar_days);
        // Created before updateMenuCalendarFragment, which closes this adapter's cursor and
        // replaces the adapter.
        daysAdapter = new MenuCalendarDaysAdapter(activity, currentMonth, this);

        updateMenuCalendarFragment();

        return rootLayout;
    }

    @Override
    public void clickedMonth(View item, int position) {
        // Saves the new month with day 1 and leaves the stored day of year unchanged.
        currentMonth = position;
        saveCurrentDate(-1, currentMonth, 1);
        daysAdapter.closeCursor();
        daysAdapter = new MenuCalendarDaysAdapter(activity, position, this);
        daysRecycler.setAdapter(daysAdapter);
    }

    @Override
    public void clickedDay(View item, int position) {
        // position is 0-based, currentDay 1-based. The day before it gives the 0-based day of year.
        currentDay = position + 1;
        currentDayInYear = CalendarLocale.getDayInYear(2017, currentMonth, currentDay - 1);
        Log.v("kst MenuTabCalendarFragment", String.valueOf("mCurrentDayInMonth: " + currentDay));
        Log.v("kst MenuTabCalendarFragment", String.valueOf("mCurrentDayInYear: " + currentDayInYear));
        // Clamps the result. A negative value, or 366 (one past the last 0-based day of a 365-day
        // year), becomes 0, which is 1 January.
        if (currentDayInYear < 0) currentDayInYear = 0;
        if (currentDayInYear == 366) currentDayInYear = 0;
        saveCurrentDate(currentDayInYear, -1, currentDay);
        // Rebuilds the days layout manager so the list scrolls to the tapped day before the
        // content opens.
        setupDaysList();
        openContent();
    }

    public void updateMenuCalendarFragment() {
        // preferences is set only in onCreateView, so a call before the view exists does nothing.
        if (preferences != null) {
            // The stored value is 0-based, and the lookups take a 1-based day. Example: 31 becomes
            // day 32, giving month "02", so currentMonth is 1 and currentDay is 1.
            currentDayInYear = preferences.getInt("current_day_in_year", 0);
            currentMonth = CalendarLocale.getDayOfYearToDateInt(2017, currentDayInYear + 1, "MM") - 1;
            currentDay = CalendarLocale.getDayOfYearToDateInt(2017, currentDayInYear + 1, "dd");
            if (currentDayInYear == 0) {
                currentMonth = 0;
                currentDay = 1;
            }

            // Stores month and day only; current_day_in_year is the source here and is not
            // rewritten.
            saveCurrentDate(-1, currentMonth, currentDay);

            monthsAdapter = new MenuCalendarMonthsAdapter(activity, currentMonth, this);
            setupMonthsList();
            daysAdapter.closeCursor();
            daysAdapter = new MenuCalendarDaysAdapter(activity, currentMonth, this);
            setupDaysList();
        }
    }

    private void setupMonthsList() {
        layoutManager = new LinearLayoutManager(activity);
        // The scroll target is set before the manager is attached, so the list opens on the
        // current month.
        layoutManager.scrollToPosition(currentMonth);
        monthsRecycler.setLayoutManager(layoutManager);
        monthsRecycler.setAdapter(monthsAdapter);
    }

    private void setupDaysList() {
        layoutManager = new LinearLayoutManager(activity);
        // currentDay is 1-based, and the list position is 0-based.
        layoutManager.scrollToPosition(currentDay - 1);
        daysRecycler.setLayoutManager(layoutManager);
        daysRecycler.setAdapter(daysAdapter);
    }

    // -1 leaves the stored value unchanged
    private void saveCurrentDate(int currentDayInYear, int currentMonth, int currentDay) {
        if (currentDayInYear != -1) preferencesEditor.putInt("current_day_in_year", currentDayInYear);
        if (currentMonth != -1) preferencesEditor.putInt("current_month_in_year", currentMonth);
        if (currentDay != -1) preferencesEditor.putInt("current_day_in_month", currentDay);
        // apply writes the values asynchronously, which is enough for the later reads in this
        // fragment.
        preferencesEditor.apply();
    }

    private void openContent() {
        // Switches to the content only when the host is a MainActivity. Otherwise the saved date
        // is kept and nothing opens.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).switchToContent();
        }
    }

}
