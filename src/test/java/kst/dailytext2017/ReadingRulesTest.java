/*
 * Robolectric tests of the reading screen's rules, each starting from a fresh install. They check
 * the HTML that ContentHTML emits: body classes, the read mark, the escaped note and the page
 * scripts. They check how pages opened in MainActivity reflect stored read marks, notes and the
 * marked_as_read_on preference, and which verses a citation link opens. They also check the
 * timestamp rules of MarkedAsReadTable.updateByDate and NotesTable.update, and the share text and
 * favourite that a dual-view page produces.
 */
package kst.dailytext2017;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import kst.dailytext2017.database.ContentTable;
import kst.dailytext2017.database.DBQuery;
import kst.dailytext2017.database.MarkedAsReadTable;
import kst.dailytext2017.database.NotesTable;
import kst.jwutils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the reading screen rests on: ContentHTML's page, the read mark and note a page is
 * built with, the citation condition of a link, MarkedAsReadTable.updateByDate and NotesTable.update.
 */
public class ReadingRulesTest extends ReadingTestCase {

    @Test
    public void contentHtmlShowsNotesReadMarksAndNightByBodyClass() {
        DBQuery.getInstance(app, true);
        ContentHTML plain = new ContentHTML(app, "E");
        plain.setTitle("<header>Sunday, January 1</header>");
        String page = plain.getHTML5();
        assertTrue(page.contains("<html lang=\"en\">"));
        // With no classes added, the class attribute is empty. Without setMarkAsReadIcon, the
        // title div follows the body tag directly, and the title goes in unescaped.
        assertTrue(page.contains("<body class=\"\"><div class=\"title\"><header>Sunday, January 1</header></div>"));

        // Night mode is read from the preferences when getHTML5 runs, so " night" is appended
        // after any classes that were added.
        prefs().edit().putBoolean("night_mode", true).commit();
        ContentHTML marked = new ContentHTML(app, "E");
        marked.setMarkAsReadIcon();
        marked.setBodyClasses("show-note");
        // Each setBodyClasses call adds a leading space, giving " show-note mark-as-read-past",
        // and then " night" follows.
        marked.setBodyClasses("mark-as-read-past");
        marked.setNoteHeader("Your comment");
        marked.setNote("Oil & <wick>");
        page = marked.getHTML5();
        assertTrue(page.contains("<body class=\" show-note mark-as-read-past night\">"
                + "<div class=\"mark-as-read-icon\"><div class=\"notice\">Not read yet</div>"));
        // Only the note header and the note are HTML-escaped, so & and < > become entities here.
        assertTrue(page.contains("<h4 id=\"note-header\">Your comment</h4><p id=\"note\">Oil &amp; &lt;wick&gt;</p>"));
        assertTrue(page.contains("function updateMarkAsRead(marked)") && page.contains("function updateNote(header, note)"));
    }

    @Test
    public void pageIsBuiltWithTheStoredReadMarkAndNotesUnlessReadMarksAreOff() {
        parseLanguage("E");
        // 1 January is marked read and gets a non-empty note, and 2 January gets a note with empty
        // text. The pages below show how each case is rendered.
        MarkedAsReadTable.updateByDate("2017-01-01", new String[]{"marked"}, new String[]{"1"});
        NotesTable.insert("E", "2017-01-01", "t", "h", "d", "", "Oil & <wick>");
        NotesTable.insert("E", "2017-01-02", "t", "h", "d", "", "");
        MainActivity activity = start();

        PagerFragment first = page(activity, 0);
        String page = html(web(first));
        // A stored note adds show-note before the stored mark adds mark-as-read. The buttons
        // change their labels to the undo forms.
        assertTrue(page.contains("<body class=\" show-note mark-as-read\">"));
        assertTrue(page.contains("<h4 id=\"note-header\">Your comment</h4><p id=\"note\">Oil &amp; &lt;wick&gt;</p>"));
        assertEquals("Mark as unread", fab(first, R.id.fab_item_marked_as_read).getText().toString());
        assertEquals("Edit favourite", fab(first, R.id.fab_item_add_to_favorites).getText().toString());
        page = html(web(page(activity, 1)));
        assertTrue(page.contains("<body class=\" show-note\">"));
        // An empty note still shows the note block, but under a different header and with an empty
        // paragraph.
        assertTrue(page.contains("<h4 id=\"note-header\">Favourite without comment</h4><p id=\"note\"></p>"));

        // With read marks off, a newly started activity keeps the note but drops the read class,
        // the icon and the read-mark button.
        prefs().edit().putBoolean("marked_as_read_on", false).commit();
        first = page(start(), 0);
        page = html(web(first));
        assertTrue(page.contains("<body class=\" show-note\">"));
        assertFalse(page.contains("mark-as-read-icon"));
        assertEquals(View.GONE, fab(first, R.id.fab_item_marked_as_read).getVisibility());
    }

    @Test
    public void citationLinksMatchTheirDayAndFormsOrTheNextDay() {
        parseLanguage("E");
        ContentTable.insertOneDay("2017-02-28", "E", "<header>Tuesday, February 28</header>", "<p>h</p>", "<p>d</p>", "");
        // The saved day index 1 is 2 January, since index 0 is 1 January.
        prefs().edit().putInt("current_day_in_year", 1).commit();
        MainActivity activity = start();
        WebView january2 = web(page(activity, 1));

        // A plain citation link opens only its own verse, in a div whose class is the citation and
        // whose lang is the locale code.
        String verses = clickLink(january2, "citation1");
        assertTrue(verses.contains("<div class=\"verse citation1\" lang=\"en\"><h3>Book 7:8</h3>"));
        assertFalse(verses.contains("Book 9:10") || verses.contains("Book 3:4"));
        // %26 is an encoded ampersand, so this link names two citations and both verses appear.
        verses = clickLink(january2, "citation1%262");
        assertTrue(verses.contains("Book 7:8") && verses.contains("Book 9:10") && !verses.contains("Lamp Notes"));
        // The p-prefixed link on 3 January's page brings items headed by titles instead of verse
        // references.
        verses = clickLink(web(page(activity, 2)), "pcitation1&2");
        assertTrue(verses.contains("<h3>Waiting With Hope</h3>") && verses.contains("<h3>The Farmer and the Rain</h3>"));
        assertFalse(verses.contains("Book 11:12"));
        // A link that matches no citation gives an empty verses page.
        verses = clickLink(january2, "citation1'");
        assertTrue(verses.contains("<body class=\"verses\"></body>"));

        // Position 58 is 28 February: 31 January days take indexes 0 to 30, so February 28 lands
        // at 31 + 27 = 58.
        pager(activity).setCurrentItem(58);
        idle();
        verses = clickLink(web(page(activity, 58)), "citation1");
        assertTrue(verses.contains("<h3>Book 14:15</h3>"));
    }

    @Test
    public void updateByDateClaimsThePreparedRowAndKeepsItsUuid() {
        DBQuery.getInstance(app, true);
        String[] marked = {"marked"};
        // No row exists for a 2018 date, so nothing is updated and the count is 0.
        assertEquals(0, MarkedAsReadTable.updateByDate("2018-01-05", marked, new String[]{"1"}));

        // The first update of a 2017 date fills in a uuid and date_created on the existing row and
        // sets counter to 1.
        assertEquals(1, MarkedAsReadTable.updateByDate("2017-01-05", marked, new String[]{"1"}));
        String uuid = row("SELECT uuid FROM esd_marked_as_read WHERE date='2017-01-05' AND uuid!=''"
                + " AND marked=1 AND counter=1 AND date_created>0");
        // Unmarking updates the same row, found again by its uuid, and raises counter to 2.
        assertEquals(1, MarkedAsReadTable.updateByDate("2017-01-05", marked, new String[]{"0"}));
        assertEquals("0|2", row("SELECT marked, counter FROM esd_marked_as_read WHERE uuid=?", uuid));

        String[] restored = {"marked", "date_updated"};
        // When date_updated is given, the row changes only if that time is newer than the stored
        // one. 1000 is older, so nothing changes; now plus 100 seconds is newer, so it wins.
        assertEquals(0, MarkedAsReadTable.updateByDate("2017-01-05", restored, new String[]{"1", "1000"}));
        String later = String.valueOf(Utils.getCurrentDateTimeInSecond() + 100);
        assertEquals(1, MarkedAsReadTable.updateByDate("2017-01-05", restored, new String[]{"1", later}));
        assertEquals("1|" + later, row("SELECT marked, date_updated FROM esd_marked_as_read WHERE uuid=?", uuid));

        // A uuid and date_created passed in are stored as given rather than generated.
        assertEquals(1, MarkedAsReadTable.updateByDate("2017-01-06",
                new String[]{"uuid", "marked", "date_created"}, new String[]{"U6", "1", "1234"}));
        assertEquals("U6|1|1234", row("SELECT uuid, marked, date_created FROM esd_marked_as_read WHERE date='2017-01-06'"));
    }

    @Test
    public void notesUpdateOverwritesOnlyOlderRowsWhenGivenADate() {
        DBQuery.getInstance(app, true);
        // The row's stored update time is 1500, which the equal and older updates below test
        // against.
        NotesTable.insert("N1", "E", 1000, 1500, 0, 0, "2017-01-01", "t", "h", "d", "", "old");
        String[] dated = {"note", "date_updated"};

        // With a date given, an equal time (1500) or an older one (1400) updates nothing; only
        // 1600 overwrites the row and raises counter to 1.
        assertEquals(0, NotesTable.update("N1", dated, new String[]{"same", "1500"}));
        assertEquals(0, NotesTable.update("N1", dated, new String[]{"older", "1400"}));
        assertEquals(1, NotesTable.update("N1", dated, new String[]{"newer", "1600"}));
        assertEquals("newer|1600|1", row("SELECT note, date_updated, counter FROM esd_notes WHERE uuid='N1'"));

        long before = Utils.getCurrentDateTimeInSecond();
        // Without a date the update applies, stamps date_updated with the current time and raises
        // counter to 2.
        assertEquals(1, NotesTable.update("N1", new String[]{"deleted"}, new String[]{"1"}));
        assertEquals("1|2", row("SELECT deleted, counter FROM esd_notes WHERE uuid='N1' AND date_updated>=?",
                String.valueOf(before)));
        // An unknown uuid updates nothing and returns 0.
        assertEquals(0, NotesTable.update("N2", new String[]{"note"}, new String[]{"x"}));
    }

    @Test
    public void dualViewPageSharesAndSavesTheFirstLanguage() {
        parseLanguage("E");
        parseLanguage("X");
        // Dual view is switched on and the device set to landscape before the activity starts, so
        // page 0 holds a second web view, whose citation link is clicked here.
        prefs().edit().putInt("dual_view", 1).commit();
        RuntimeEnvironment.setQualifiers("+land");
        MainActivity activity = start();
        PagerFragment page = page(activity, 0);
        assertTrue(clickLink((WebView) page.getView().findViewById(R.id.webview_content_2), "citation1")
                .contains("<h3>Book 3:4</h3>"));

        // A long click on the share button shares the dual-view text, which comes out in German
        // from the X sample.
        fab(page, R.id.fab_item_share_to).performLongClick();
        waitFab();
        // The started activity is a chooser, so the send intent is held in its EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Sonntag, 1. Januar, "));
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith("Sonntag, 1. Januar\n\nGeh auf dem hellen Weg"));
        assertTrue(text.contains("Buch 3:4 – "));

        fab(page, R.id.fab_item_add_to_favorites).performClick();
        idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        String note = row("SELECT lang_code, title, description FROM esd_notes");
        assertTrue(note, note.startsWith("X|<header class=\"ss\">\n Sonntag, 1. Januar"));
        assertTrue(note, note.contains("Einem Weg folgt man"));
    }
}
