/*
 * Drives MainActivity through Robolectric the way a user would, after parseLanguage has loaded a
 * language's texts, and checks what each action leaves behind. The checks cover the pager position
 * and its saved preference, the HTML given to each page's web view and the last javascript: URL it
 * loaded. They also cover database rows, backup JSON files, toasts, dialogs and the activity a
 * restart starts. Each test builds its own activity with the ReadingTestCase helpers, which idle
 * the main looper so posted work has run before any assertion. Several tests depend on a value
 * written in one step, a preference or an InfoTable entry, being read back by the activity
 * restarted in the next step.
 */
package kst.dailytext2017;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kst.dailytext2017.database.InfoTable;
import kst.dailytext2017.database.LanguagesTable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of the reading screen, run as a user runs them: MainActivity after a download, its
 * pages, fab items, toolbar menu and dialogs.
 */
public class ReadingTest extends ReadingTestCase {

    /**
     * Pager position p shows day p + 1 of the 365-day year 2017. So position 1 is January 2, and
     * position 59 is March 1, because 31 + 28 = 59 days come before it.
     */
    @Test
    public void pagesShowTheirDaysFromTheSavedPositionAndSwipesSaveIt() {
        parseLanguage("E");
        // Seeding current_day_in_year before the activity starts makes the pager open on position
        // 1 instead of 0.
        prefs().edit().putInt("current_day_in_year", 1).commit();
        MainActivity activity = start();
        ViewPager pager = pager(activity);

        assertEquals(365, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // page(activity, 1) finds the live PagerFragment whose "page" argument is 2.
        String page = html(web(page(activity, 1)));
        assertTrue(page.contains("Monday, January 2"));
        assertTrue(page.contains("<em>Speak kindly, for a gentle word opens a door.</em>"));
        assertTrue(page.contains("Kind words cost little and give much."));
        // Page 0 is also live, because a ViewPager keeps the pages next to the current one
        // created.
        assertTrue(html(web(page(activity, 0))).contains("Sunday, January 1"));

        // Jumping straight to position 59 must write 59 back to the preference once the looper has
        // idled.
        pager.setCurrentItem(59);
        idle();
        assertEquals(59, prefs().getInt("current_day_in_year", -1));
        assertTrue(html(web(page(activity, 59))).contains("Wednesday, March 1"));

        // The clock is not in 2017: "Today" is hidden, and taken anyway it goes to today's day.
        assertFalse(menu(activity).findItem(R.id.action_today).isVisible());
        // select asserts that onOptionsItemSelected returns true, so the action runs even while
        // its item is hidden.
        select(activity, R.id.action_today);
        // DAY_OF_YEAR counts from 1. Taking the min with 365 sends day 366 of a leap year to the
        // last page, position 364.
        int today = Math.min(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), 365) - 1;
        assertEquals(today, pager.getCurrentItem());
        assertEquals(today, prefs().getInt("current_day_in_year", -1));
    }

    @Test
    public void citationLinkOpensItsVerses() {
        parseLanguage("E");
        String verses = clickLink(web(page(start(), 0)), "citation3&4");

        assertTrue(verses.contains("<h3>Book 5:6</h3> Each morning brings a new step."));
        assertTrue(verses.contains("<h3>Book 5:8</h3> Many small steps make a long journey."));
        assertFalse(verses.contains("Book 3:4"));
    }

    @Test
    public void aPageKeptAcrossARotationOpensItsDialogsOnTheNewActivity() {
        parseLanguage("E");
        // setup() runs create, start and resume. recreate() below then destroys and rebuilds the
        // activity, as a configuration change would.
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        idle();
        PagerFragment page = page(controller.get(), 0);
        MainActivity rotated = controller.recreate().get();
        idle();
        // A reference check: the same fragment object must come back from the new activity's
        // fragment manager, so the old page reference is still the live page.
        assertTrue(page == page(rotated, 0));

        // The link is clicked on the page held from before the rotation. Its dialog must still
        // attach to the new activity and not to the destroyed one.
        clickLink(web(page), "citation3&4");
        // A dialog's context may be wrapped, so base contexts are unwrapped until the Activity
        // underneath is reached.
        Context owner = ShadowDialog.getLatestDialog().getContext();
        while (!(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
        assertTrue(owner == rotated);
    }

    @Test
    public void markAsReadTogglesTheRowBackupPageCalendarAndLabel() throws Exception {
        parseLanguage("E");
        MainActivity activity = start();
        PagerFragment page = page(activity, 0);
        // The fab items are TextViews inside the page's view. Their label text flips with the
        // state they control.
        TextView item = fab(page, R.id.fab_item_marked_as_read);
        assertEquals(View.VISIBLE, item.getVisibility());
        assertEquals("Mark as read", item.getText().toString());
        assertTrue(html(web(page)).contains("<div class=\"notice\">Not read yet</div>"));

        // click idles 300 ms of looper time, so the posted mark-as-read work has run before the
        // row is read.
        click(item);
        // The uuid of the marked row for 2017-01-01 names the backup file, date-uuid.json, that is
        // read next.
        String uuid = row("SELECT uuid FROM esd_marked_as_read WHERE date=? AND marked=1", "2017-01-01");
        String backup = "2017-01-01-" + uuid + ".json";
        assertTrue(backup(Constants.SD_CARD_MARKED_AS_READ_PATH, backup).contains("\"marked\":1"));
        // The page is updated in place by loading a javascript: URL rather than by rebuilding its
        // HTML, so lastJs reads the last loaded URL.
        assertEquals("javascript:updateMarkAsRead('1');", lastJs(page));
        assertEquals("Mark as unread", item.getText().toString());
        assertEquals("Marked as read", ShadowToast.getTextOfLatestToast());
        // Calendar cell 0 is day 1. A read day turns to lightTextColor, and unmarking it turns it
        // back to textColor.
        assertEquals(color(R.color.lightTextColor), calendarDay(activity, 0).getCurrentTextColor());

        // The second click updates the same uuid row to marked 0 instead of adding a row, and it
        // rewrites the same backup file.
        click(item);
        assertEquals("0", row("SELECT marked FROM esd_marked_as_read WHERE uuid=?", uuid));
        assertTrue(backup(Constants.SD_CARD_MARKED_AS_READ_PATH, backup).contains("\"marked\":0"));
        assertEquals("javascript:updateMarkAsRead('0');", lastJs(page));
        assertEquals("Mark as read", item.getText().toString());
        assertEquals(color(R.color.textColor), calendarDay(activity, 0).getCurrentTextColor());
    }

    @Test
    public void shareSendsTheDayAndALongPressAddsItsVerses() {
        parseLanguage("E");
        MainActivity activity = start();
        View item = fab(page(activity, 0), R.id.fab_item_share_to);

        // Each share starts a chooser. sent() consumes that one started activity and returns the
        // ACTION_SEND intent it wraps.
        click(item);
        Intent send = sent(activity);
        assertEquals("Sunday, January 1, Lamp for the Path—2017", send.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith("Sunday, January 1\n\nWalk on the bright path and do not turn aside.—Book 3:4."
                + "\n\nA path is easier to follow in daylight."));
        // A plain click shares the title, headline and body only, without the cited verses written
        // out.
        assertFalse(text.contains("Each morning brings a new step."));

        // A long press adds each cited verse in full, separated from the rest by ---. It posts its
        // work too, so waitFab idles the same 300 ms.
        item.performLongClick();
        waitFab();
        text = sent(activity).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains("Book 3:4 – Walk on the bright path and do not turn aside to the left or to the right."
                + "\n\nBook 2:3 – Look ahead with calm eyes"));
        assertTrue(text.contains("Book 5:8 – Many small steps make a long journey.\n\n---\n\n"));
        // Publication references such as the Lamp Notes page are left out of the verse list.
        assertFalse(text.contains("Lamp Notes 3/16 p. 9 –"));
    }

    @Test
    public void favouritesAddEditAndRemoveTheDaysNote() throws Exception {
        parseLanguage("E");
        MainActivity activity = start();
        PagerFragment page = page(activity, 0);
        TextView item = fab(page, R.id.fab_item_add_to_favorites);
        RecyclerView favourites = activity.findViewById(R.id.menu_favorites);
        assertEquals("Add to favourites", item.getText().toString());

        // openDialog clicks the item, idles and returns the latest MaterialDialog after checking
        // that it is showing.
        MaterialDialog dialog = openDialog(item);
        EditText note = dialog.getCustomView().findViewById(R.id.et_note);
        TextView remaining = dialog.getCustomView().findViewById(R.id.tv_remaining_characters);
        // The counter starts at 500 and drops by the note's length. "Tend the lamp" has 13
        // characters, so 500 - 13 = 487.
        assertEquals("Remaining characters: 500", remaining.getText().toString());
        note.setText("Tend the lamp");
        assertEquals("Remaining characters: 487", remaining.getText().toString());
        // An empty note is still saved as a favourite, stored as '' with deleted=0.
        note.setText("");
        press(dialog, DialogAction.POSITIVE);
        String uuid = row("SELECT uuid FROM esd_notes WHERE date='2017-01-01' AND lang_code='E' AND note='' AND deleted=0");
        // Exactly one backup exists in the notes folder, named with the date and the row's uuid.
        assertArrayEquals(new String[]{"2017-01-01-" + uuid + ".json"}, backupFiles(Constants.SD_CARD_NOTES_PATH));
        // With an empty note, the page gets the "Favourite without comment" label and empty text.
        // Once text is saved, the label becomes "Your comment".
        assertEquals("javascript:updateNote('Favourite without comment', '');", lastJs(page));
        assertEquals("Edit favourite", item.getText().toString());
        // The drawer's favourites list shows once it holds an entry and is hidden again when it is
        // empty.
        assertEquals(View.VISIBLE, favourites.getVisibility());
        assertEquals(1, favourites.getAdapter().getItemCount());

        dialog = openDialog(item);
        ((EditText) dialog.getCustomView().findViewById(R.id.et_note)).setText("Tend the lamp");
        press(dialog, DialogAction.POSITIVE);
        // Editing the note updates the same uuid row rather than inserting a new one.
        assertEquals("Tend the lamp|0", row("SELECT note, deleted FROM esd_notes WHERE uuid=?", uuid));
        assertEquals("javascript:updateNote('Your comment', 'Tend the lamp');", lastJs(page));

        dialog = openDialog(item);
        note = dialog.getCustomView().findViewById(R.id.et_note);
        remaining = dialog.getCustomView().findViewById(R.id.tv_remaining_characters);
        assertEquals("Tend the lamp", note.getText().toString());
        assertEquals("Remaining characters: 487", remaining.getText().toString());
        // NEUTRAL only opens a confirmation dialog, so the row stays undeleted until POSITIVE is
        // pressed on it.
        press(dialog, DialogAction.NEUTRAL);
        MaterialDialog confirmation = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("0", row("SELECT deleted FROM esd_notes WHERE uuid=?", uuid));
        // Removal is soft. deleted turns to 1 in both the row and its backup, and the page's note
        // is set to null.
        press(confirmation, DialogAction.POSITIVE);
        assertEquals("1", row("SELECT deleted FROM esd_notes WHERE uuid=?", uuid));
        assertTrue(backup(Constants.SD_CARD_NOTES_PATH, "2017-01-01-" + uuid + ".json").contains("\"deleted\":1"));
        assertEquals("javascript:updateNote('Your comment', null);", lastJs(page));
        assertEquals("Add to favourites", item.getText().toString());
        assertEquals(View.GONE, favourites.getVisibility());
    }

    @Test
    public void nightAndDayModeSwitchTheThemeAndPageColours() {
        parseLanguage("E");
        MainActivity day = start();
        // In day mode only the night mode item is offered, and in night mode only the day mode
        // item.
        assertFalse(menu(day).findItem(R.id.action_day_mode).isVisible());

        // Switching stores night_mode and restarts the activity. restarted asserts that the old
        // activity is finishing and starts the intent it launched.
        select(day, R.id.action_night_mode);
        assertTrue(prefs().getBoolean("night_mode", false));
        MainActivity night = restarted(day);
        TypedValue primary = new TypedValue();
        // With resolveRefs true, data holds the final colour value of colorPrimary, which must be
        // the night primary background.
        night.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        assertEquals(color(R.color.primaryBackgroundNight), primary.data);
        String page = html(web(page(night, 0)));
        // Night mode puts the night class on the body and uses a darker green for the read tick.
        // Day mode leaves the class empty and uses a lighter green.
        assertTrue(page.contains("<body class=\" night\">"));
        assertTrue(page.contains(".mark-as-read .tick-done div {background-color:#2e7d32}"));
        assertFalse(menu(night).findItem(R.id.action_night_mode).isVisible());

        select(night, R.id.action_day_mode);
        assertFalse(prefs().getBoolean("night_mode", true));
        page = html(web(page(restarted(night), 0)));
        assertTrue(page.contains("<body class=\"\">"));
        assertTrue(page.contains(".mark-as-read .tick-done div {background-color:#4caf50}"));
    }

    @Test
    public void twoLanguagesSwitchAndTheLanguagesMenuMakesOneTheFirst() {
        parseLanguage("E");
        parseLanguage("X");
        MainActivity german = start();
        // Before the switch the German page shows, and swapping below leaves E first and X second.
        // That means X starts as the first selected language.
        assertTrue(html(web(page(german, 0))).contains("Sonntag, 1. Januar"));
        Menu menu = menu(german);
        assertTrue(menu.findItem(R.id.action_languages_switch).isVisible());
        assertTrue(menu.findItem(R.id.action_languages).isVisible());
        // Dual view is not offered here; it shows only under the +land qualifier set in the next
        // test.
        assertFalse(menu.findItem(R.id.action_dual_view).isVisible());

        select(german, R.id.action_languages_switch);
        // The toast names the language that has become first.
        assertEquals("English", ShadowToast.getTextOfLatestToast());
        assertEquals("E", InfoTable.select("lang_code_selected_1"));
        assertEquals("X", InfoTable.select("lang_code_selected_2"));
        MainActivity english = restarted(german);
        assertTrue(html(web(page(english, 0))).contains("Sunday, January 1"));

        // The languages dialog lists the parsed languages other than the first selected one, which
        // here is only X.
        select(english, R.id.action_languages);
        AlertDialog languages = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(1, languages.getListView().getAdapter().getCount());
        assertEquals(LanguagesTable.selectLanguageName("X"), languages.getListView().getAdapter().getItem(0).toString());
        // Choosing X makes it first and sets the locale to de. The restarted activity then shows
        // German again.
        shadowOf(languages).clickOnItem(0);
        idle();
        assertEquals("X", InfoTable.select("lang_code_selected_1"));
        assertEquals("de", InfoTable.select("locale"));
        assertTrue(html(web(page(restarted(english), 0))).contains("Sonntag, 1. Januar"));
    }

    @Test
    public void dualViewInLandscapeShowsTheSecondLanguageBesideAndScrollsTogether() {
        parseLanguage("E");
        parseLanguage("X");
        // +land adds landscape to the current qualifiers, and in landscape the dual view item
        // becomes visible.
        RuntimeEnvironment.setQualifiers("+land");
        MainActivity single = start();
        assertTrue(menu(single).findItem(R.id.action_dual_view).isVisible());

        select(single, R.id.action_dual_view);
        // Dual view is stored as the integer 1, not as a boolean.
        assertEquals(1, prefs().getInt("dual_view", 0));
        assertEquals("Dual view enabled", ShadowToast.getTextOfLatestToast());
        // After the restart, page 0 shows its second web view. The first carries the first
        // selected language, German, and the second carries English.
        PagerFragment page = page(restarted(single), 0);
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.ll_webview_2).getVisibility());
        WebView first = web(page);
        WebView second = page.getView().findViewById(R.id.webview_content_2);
        assertTrue(html(first).contains("Sonntag, 1. Januar"));
        assertTrue(html(second).contains("Sunday, January 1"));

        // Robolectric's web views keep a 0 x 0 frame: give them the height the layout gives them.
        first.setBottom(272);
        second.setBottom(272);
        // Scrolling either web view moves the other to the same scrollY, in both directions: 100
        // down from the first, then 40 from the second.
        first.scrollTo(0, 100);
        assertEquals(100, second.getScrollY());
        second.scrollTo(0, 40);
        assertEquals(40, first.getScrollY());
    }

    @Test
    public void fontSizeModeChangesTheSizeWithinItsRangeAndRebuildsThePages() {
        parseLanguage("E");
        // from_settings together with settings=font_size opens the font size mode, and the drawer
        // stays locked closed while it lasts.
        MainActivity activity = start(new Intent(app, MainActivity.class)
                .putExtra("from_settings", true).putExtra("settings", "font_size"));
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));

        // One step larger sets font_size_portrait to 3, which writes 1.076em into the page's CSS.
        activity.findViewById(R.id.action_font_larger).performClick();
        idle();
        assertEquals(3, prefs().getInt("font_size_portrait", -1));
        assertTrue(html(web(page(activity, 0))).contains("html {font-size:1.076em!important;}"));

        // Four steps smaller from 3 would give -1, but the size stops at 0, which writes 0.8em.
        for (int i = 0; i < 4; i++) activity.findViewById(R.id.action_font_smaller).performClick();
        idle();
        assertEquals(0, prefs().getInt("font_size_portrait", -1));
        assertTrue(html(web(page(activity, 0))).contains("html {font-size:0.8em!important;}"));

        // Closing the action mode ends the font size mode and unlocks the drawer.
        activity.findViewById(R.id.action_mode_close_button).performClick();
        idle();
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
    }

    private int color(int id) {
        // Resolves a colour resource through the application context, to compare with the colours
        // the views and theme use.
        return ContextCompat.getColor(app, id);
    }

    /**
     * Returns the day-number cell at child index position of the drawer calendar, after checking
     * that it shows position + 1. This relies on that child already being laid out.
     */
    private static TextView calendarDay(MainActivity activity, int position) {
        RecyclerView days = activity.findViewById(R.id.menu_calendar_days);
        TextView day = days.getChildAt(position).findViewById(R.id.tv_item_day_number);
        assertEquals(String.valueOf(position + 1), day.getText().toString());
        return day;
    }

    private static Intent sent(MainActivity activity) {
        // Takes the next started activity, which must be a chooser wrapping a text/plain
        // ACTION_SEND intent in EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        return send;
    }

    private static MaterialDialog openDialog(View item) {
        item.performClick();
        idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void press(MaterialDialog dialog, DialogAction action) {
        // Clicks the dialog's action button, then idles so its callback and any follow-up dialog
        // have run before the caller looks.
        dialog.getActionButton(action).performClick();
        idle();
    }
}
