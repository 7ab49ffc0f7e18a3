/*
 * Builds MainActivity after English is parsed, drives its drawer with clicks and page changes, and
 * checks the drawer's views and the position preferences. settle advances the main looper in 17 ms
 * steps and draws the window after each one so the drawer's slide and list layouts move on, and
 * every click or scroll is followed by it. start reassigns main, drawer and pager, so a test can
 * rebuild the activity after changing the database. Positions are zero-based pager pages over
 * 2017.
 */
package kst.dailytext2017.menu;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import io.karim.MaterialTabs;
import kst.dailytext2017.AppTestCase;
import kst.dailytext2017.MainActivity;
import kst.dailytext2017.R;
import kst.dailytext2017.database.ContentTable;
import kst.dailytext2017.database.DBQuery;
import kst.dailytext2017.database.MarkedAsReadTable;
import kst.dailytext2017.database.NotesTable;
import kst.jwutils.CalendarLocale;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawer of MainActivity: year text, the calendar and favourites tabs, and the rules they
 * rest on (day-of-year positions, NotesTable.selectAll's filters).
 */
public class NavigationDrawerTest extends AppTestCase {

    private MainActivity main;
    private DrawerLayout drawer;
    private ViewPager pager;
    private SharedPreferences prefs;

    @Before
    public void startWithEnglish() {
        parseLanguage("E");
        // The same preferences file the activity writes its current day and month to, and the one
        // where read marks are switched off.
        prefs = app.getSharedPreferences("DailyText2017Prefs", 0);
    }

    private void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        drawer = main.findViewById(R.id.drawer_layout);
        // The main pager has no resource id; it is found by the id "VP".hashCode().
        pager = main.findViewById("VP".hashCode());
        settle();
    }

    /** Opens the drawer as the user does, with the toolbar's toggle. */
    private void openDrawer() {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // Clicks each ImageButton in the toolbar; the assertion afterwards confirms the drawer
        // opened.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        settle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    /** Runs half a second of frames; drawing them moves the drawer's slide on, as a screen does. */
    private void settle() {
        // A 1×1 target is enough, since the draw calls are what move the animations on, not the
        // pixels.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // 30 frames of 17 ms, about half a second.
        for (int frame = 0; frame < 30; frame++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(17));
            if (main != null) main.getWindow().getDecorView().draw(canvas);
        }
    }

    private void click(View view) {
        view.performClick();
        settle();
    }

    private <T extends View> T find(int id) {
        return main.findViewById(id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private View row(RecyclerView list, int position) {
        // Scrolls first because findViewHolderForAdapterPosition finds only bound rows.
        list.scrollToPosition(position);
        settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The highlighted row of the months list. */
    private int highlightedMonth() {
        RecyclerView months = find(R.id.menu_calendar_months);
        int highlighted = -1;
        for (int i = 0; i < months.getChildCount(); i++) {
            View child = months.getChildAt(i);
            if (child.findViewById(R.id.tv_item_name).isSelected()) {
                // Fails if two months are highlighted at once; -1 is returned when none is.
                assertEquals(-1, highlighted);
                highlighted = months.getChildAdapterPosition(child);
            }
        }
        return highlighted;
    }

    private void assertOnPage(int position) {
        assertEquals(position, pager.getCurrentItem());
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void yearTextShowsTheYrtRowAndGoesToTheFirstPage() {
        start();
        // Starting away from page 0 makes the jump back to page 0 observable.
        pager.setCurrentItem(40, false);
        openDrawer();
        assertEquals("Year Text for 2017", text(main.getWindow().getDecorView(), R.id.tv_yeartext_header));
        assertEquals("“Let your lamp shine brightly every morning.”",
                text(main.getWindow().getDecorView(), R.id.tv_yeartext_text));
        assertEquals("Book 1:2", text(main.getWindow().getDecorView(), R.id.tv_yeartext_verse));

        click(find(R.id.ll_yeartext));
        assertOnPage(0);
        assertEquals(0, prefs.getInt("current_day_in_year", -1));

        // A headline with neither a bracketed reference nor a dash shows whole, with no verse.
        DBQuery.mDB.execSQL("UPDATE esd_content SET headline='Shine brightly.' WHERE date='yrt'");
        // start rebuilds the activity so the drawer reads the changed row.
        start();
        assertEquals("Shine brightly.", text(main.getWindow().getDecorView(), R.id.tv_yeartext_text));
        assertEquals("", text(main.getWindow().getDecorView(), R.id.tv_yeartext_verse));

        // Without a "yrt" row the block is hidden.
        DBQuery.mDB.delete(ContentTable.DB_TABLE_CONTENT, "date=?", new String[]{"yrt"});
        start();
        assertEquals(View.GONE, find(R.id.ll_yeartext).getVisibility());
    }

    @Test
    public void tabsSwitchBetweenCalendarAndFavourites() {
        start();
        openDrawer();
        MaterialTabs tabs = find(R.id.menu_tabs);
        ViewPager menuPager = find(R.id.menu_pager);
        // Exactly two tabs, identified by the drawable resources their icons were made from.
        assertEquals(2, tabs.getChildCount());
        assertEquals(R.drawable.ic_event_white_24dp,
                shadowOf(((ImageView) tabs.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_favorite_white_24dp,
                shadowOf(((ImageView) tabs.getChildAt(1)).getDrawable()).getCreatedFromResId());
        assertTrue(tabs.getChildAt(0).isSelected());

        // Tapping the second tab moves the menu pager and moves the selection to that tab.
        click(tabs.getChildAt(1));
        assertEquals(1, menuPager.getCurrentItem());
        assertTrue(tabs.getChildAt(1).isSelected());
        assertFalse(tabs.getChildAt(0).isSelected());

        // A swipe ends in the pager's page change; the tabs follow it.
        menuPager.setCurrentItem(0);
        settle();
        assertTrue(tabs.getChildAt(0).isSelected());
        assertFalse(tabs.getChildAt(1).isSelected());
    }

    @Test
    public void calendarShowsMonthsAndDaysOpensADayAndFollowsThePager() {
        // Marked before start, so the day list draws 2 January with the read background.
        MarkedAsReadTable.updateByDate("2017-01-02", new String[]{"marked"}, new String[]{"1"});
        start();
        openDrawer();
        RecyclerView months = find(R.id.menu_calendar_months);
        RecyclerView days = find(R.id.menu_calendar_days);
        assertEquals(0, highlightedMonth());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < months.getAdapter().getItemCount(); i++) names.add(text(row(months, i), R.id.tv_item_name));
        assertEquals(Arrays.asList(CalendarLocale.getMonths("E")), names);
        assertEquals("1", text(row(days, 0), R.id.tv_item_day_number));
        assertEquals("Walk on the bright path and do not turn aside.—Book 3:4.", text(row(days, 0), R.id.tv_item_headline));
        // Day rows 0 and 1 are 1 and 2 January; only the marked one gets tv_rounded_read.
        assertEquals(0, mark(row(days, 0)));
        assertEquals(R.drawable.tv_rounded_read, mark(row(days, 1)));

        // Month row 2 is March, which has a single text in the parsed data.
        click(row(months, 2));
        assertEquals(1, days.getAdapter().getItemCount());
        assertEquals("Give thanks in the evening as well as in the morning.—Book 14:15.",
                text(row(days, 0), R.id.tv_item_headline));
        click(row(days, 0));
        // 1 March is page 59: 31 January days plus 28 February days before it.
        assertOnPage(59);

        // The lists follow the pager: page 59 is 1 March, page 31 is 1 February.
        openDrawer();
        assertEquals(2, highlightedMonth());
        assertEquals(1, days.getAdapter().getItemCount());
        // Changing the page alone moves the month highlight; February has no texts, so its day
        // list is empty.
        pager.setCurrentItem(31);
        settle();
        assertEquals(1, highlightedMonth());
        assertEquals(0, days.getAdapter().getItemCount());

        // A text for today, in this month's list, is past and unread.
        ContentTable.insertOneDay(CalendarLocale.getCurrentDate("yyyy-MM-dd"), "E", "Today", "<p>Today.</p>", "", "");
        // Months are zero-based rows, so the current month number minus one.
        click(row(months, CalendarLocale.getCurrentDateInt("MM") - 1));
        assertEquals(R.drawable.tv_rounded_unread, mark(row(days, days.getAdapter().getItemCount() - 1)));

        // With read marks turned off no day is marked.
        prefs.edit().putBoolean("marked_as_read_on", false).commit();
        pager.setCurrentItem(1);
        settle();
        // Page 1 is 2 January, which was marked read earlier and now shows no mark.
        assertEquals(0, highlightedMonth());
        assertEquals(0, mark(row(days, 1)));
    }

    /** The drawable a day number is marked with, 0 for none. */
    private static int mark(View row) {
        Drawable background = row.findViewById(R.id.tv_item_day_number).getBackground();
        // A ColorDrawable background means the row has no marker drawable; otherwise the
        // drawable's resource id is returned.
        return background instanceof ColorDrawable ? 0 : shadowOf(background).getCreatedFromResId();
    }

    @Test
    public void calendarDayPositionsAtMonthStartsAndEnds() {
        start();
        MenuCalendarFragment calendar = null;
        // Keeps the last calendar fragment found; the loop below relies on there being one.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MenuCalendarFragment) calendar = (MenuCalendarFragment) fragment;
        }
        // {month, day row, pager position}: a day tapped in the calendar opens its page, and
        // the calendar then shows that day's month and day again; the last taps the open day again.
        int[][] cases = {{11, 30, 364}, {0, 30, 30}, {1, 0, 31}, {1, 27, 58}, {2, 0, 59}, {0, 0, 0}, {0, 1, 1}, {0, 1, 1}};
        for (int[] c : cases) {
            // Calls the fragment's handlers directly with a null view, skipping list taps.
            calendar.clickedMonth(null, c[0]);
            calendar.clickedDay(null, c[1]);
            // Gives the pager and calendar time to sync with each other before the position is
            // read.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals(c[2], pager.getCurrentItem());
            assertEquals(c[0], highlightedMonth());
            assertEquals(c[0], prefs.getInt("current_month_in_year", -1));
            assertEquals(c[1] + 1, prefs.getInt("current_day_in_month", -1));
            assertEquals(c[2], prefs.getInt("current_day_in_year", -1));
        }
    }

    @Test
    public void favouritesListNotesNewestFirstRefreshAndOpenTheirDay() {
        start();
        openDrawer();
        click(((ViewGroup) find(R.id.menu_tabs)).getChildAt(1));
        RecyclerView list = find(R.id.menu_favorites);
        // With no favourites, the empty placeholder shows and the list is gone.
        assertEquals(View.VISIBLE, find(R.id.ll_favorites_list_empty).getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        String january = favourite("2017-01-02", "Remember this");
        favourite("2017-03-01", "");
        // Notes inserted straight into the table appear only after this refresh call.
        main.updateMenuFavoritesFragment();
        settle();
        assertEquals(View.GONE, find(R.id.ll_favorites_list_empty).getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        // Newest first: the March favourite is row 0.
        View march = row(list, 0);
        assertEquals("2017-03-01", text(march, R.id.tv_item_date));
        assertEquals("Wednesday, March 1", text(march, R.id.tv_item_title).trim());
        assertEquals("Give thanks in the evening as well as in the morning.—Book 14:15.", text(march, R.id.tv_item_headline));
        // An empty note hides the note line of the row.
        assertEquals(View.GONE, march.findViewById(R.id.tv_item_note).getVisibility());
        assertEquals("Remember this", text(row(list, 1), R.id.tv_item_note));

        NotesTable.update(january, new String[]{"note"}, new String[]{"Edited"});
        main.updateMenuFavoritesFragment();
        settle();
        assertEquals("Edited", text(row(list, 1), R.id.tv_item_note));

        // A note flagged deleted drops out of the list on the next refresh.
        NotesTable.update(january, new String[]{"deleted"}, new String[]{"1"});
        main.updateMenuFavoritesFragment();
        settle();
        assertEquals(1, list.getAdapter().getItemCount());

        click(row(list, 0));
        // Tapping a favourite opens its day's page, 59 for 1 March, and closes the drawer.
        assertOnPage(59);
    }

    /** Saves a favourite of a day as the favourites dialog does, from the day's own texts. */
    private static String favourite(String date, String note) {
        // Copies the day's title, headline and description into the note, as the favourites dialog
        // does.
        Cursor day = ContentTable.selectOneDay(date, "E");
        day.moveToFirst();
        return NotesTable.insert("E", date, day.getString(day.getColumnIndex("title")),
                day.getString(day.getColumnIndex("headline")), day.getString(day.getColumnIndex("description")), "", note);
    }

    /**
     * Notes that are deleted, in another language, or dated without a text row for E are left out.
     * With TYPE_WITH_COMMENTS_ONLY or TYPE_WITHOUT_COMMENTS_ONLY, a non-empty or an empty note
     * decides. yrt sorts ahead of the dates, consistent with descending order of the date string.
     */
    @Test
    public void selectAllFiltersNotes() {
        note("E", "2017-01-01", "with note");
        note("E", "2017-01-02", "");
        NotesTable.update(note("E", "2017-01-03", "deleted"), new String[]{"deleted"}, new String[]{"1"});
        note("E", "yrt", "year text");
        note("E", "2017-02-10", "no text that day");
        note("X", "2017-03-01", "other language");
        note("E", "2018-01-01", "past the last text");

        assertEquals(Arrays.asList("yrt", "2017-01-02", "2017-01-01"), dates(NotesTable.TYPE_ALL, "E"));
        assertEquals(Arrays.asList("yrt", "2017-01-01"), dates(NotesTable.TYPE_WITH_COMMENTS_ONLY, "E"));
        assertEquals(Arrays.asList("2017-01-02"), dates(NotesTable.TYPE_WITHOUT_COMMENTS_ONLY, "E"));
        // With an empty language, X's note and the 10 February note appear, but 2018-01-01 and the
        // deleted note still do not.
        assertEquals(Arrays.asList("yrt", "2017-03-01", "2017-02-10", "2017-01-02", "2017-01-01"),
                dates(NotesTable.TYPE_ALL, ""));
    }

    private static String note(String lang, String date, String note) {
        return NotesTable.insert(lang, date, "title", "headline", "description", "", note);
    }

    private static List<String> dates(int type, String lang) {
        // Keeps the cursor's row order, so the assertions above also check the sort order.
        List<String> dates = new ArrayList<>();
        Cursor cursor = NotesTable.selectAll(type, lang);
        while (cursor.moveToNext()) dates.add(cursor.getString(cursor.getColumnIndex("date")));
        cursor.close();
        return dates;
    }
}
