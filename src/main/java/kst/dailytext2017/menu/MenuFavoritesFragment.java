/*
 * Shows the favorites list, or an empty placeholder when the selected language has no notes.
 * onCreateView reads the language and night mode, inflates the layout, builds the adapter and
 * calls refreshList to choose which view is visible. When the adapter reports a tapped note, its
 * date is stored in shared preferences and MainActivity is asked to switch to content.
 * updateMenuFavoritesFragment depends on the fields set in onCreateView, so it must only be called
 * after onCreateView.
 */
package kst.dailytext2017.menu;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import kst.dailytext2017.DividerItemDecoration;
import kst.dailytext2017.MainActivity;
import kst.dailytext2017.R;
import kst.dailytext2017.database.InfoTable;
import kst.dailytext2017.database.NotesTable;
import kst.dailytext2017.utils.Themes;

public class MenuFavoritesFragment extends Fragment implements MenuFavoritesAdapter.MenuFavoritesClickListener {

    /**
     * Each call to newInstance overwrites this static reference.
     */
    private static MenuFavoritesFragment instance;
    private static String languageCode;
    private Activity activity;
    private Context context;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private LinearLayout rootView;
    private LinearLayout emptyView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private MenuFavoritesAdapter adapter;
    private boolean nightMode;

    public static MenuFavoritesFragment newInstance(int value) {
        instance = new MenuFavoritesFragment();
        Bundle args = new Bundle();
        args.putInt("var", value);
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
        // The retained fragment outlives configuration changes, but onCreateView still runs again
        // and rebuilds the views and the adapter.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        context = activity.getApplicationContext();
        languageCode = InfoTable.select("lang_code_selected_1");
        prefs = context.getSharedPreferences("DailyText2017Prefs", Context.MODE_PRIVATE);
        editor = prefs.edit();
        nightMode = prefs.getBoolean("night_mode", false);
        context = Themes.setTheme(activity, nightMode);
        rootView = (LinearLayout) inflater.inflate(R.layout.menu_favorites, container, false);
        emptyView = (LinearLayout) rootView.findViewById(R.id.ll_favorites_list_empty);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.menu_favorites);
        // A divider decoration is added on every onCreateView call on the newly inflated
        // RecyclerView.
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL));
        adapter = new MenuFavoritesAdapter(activity, this);
        refreshList();

        return rootView;
    }

    @Override
    public void clickedDay(View view, int selectedDayInYear, int selectedYear, int selectedMonth, int selectedDay) {
        // The preferences are written with apply before the content screen is shown.
        saveDate(selectedDayInYear, selectedMonth, selectedDay);
        showContent();
    }

    public void updateMenuFavoritesFragment() {
        // The old adapter's cursor is closed before the adapter is replaced, because nothing else
        // closes it.
        adapter.closeCursor();
        adapter = new MenuFavoritesAdapter(activity, this);
        refreshList();
    }

    private void refreshList() {
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Counts with its own short-lived cursor rather than asking the adapter. For example, a
        // count of 0 hides the list and shows emptyView.
        Cursor cursor = NotesTable.selectAll(NotesTable.TYPE_ALL, languageCode);
        int count = cursor.getCount();
        cursor.close();
        if(count > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void saveDate(int currentDayInYear, int currentMonthInYear, int currentDayInMonth) {
        // -1 leaves the stored value unchanged. For example, a tapped yrt row sends page -1, month
        // 0 and day -1, so only current_month_in_year is written, as 0.
        if(currentDayInYear != -1) {
            editor.putInt("current_day_in_year", currentDayInYear);
        }
        if(currentMonthInYear != -1) {
            editor.putInt("current_month_in_year", currentMonthInYear);
        }
        if(currentDayInMonth != -1) {
            editor.putInt("current_day_in_month", currentDayInMonth);
        }
        editor.apply();
    }

    private void showContent() {
        // getActivity() is null when the fragment is detached, and only MainActivity offers
        // switchToContent, so any other host is ignored.
        if(getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).switchToContent();
        }
    }
}
