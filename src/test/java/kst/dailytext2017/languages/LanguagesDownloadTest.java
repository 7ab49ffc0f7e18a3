/*
 * Drives LanguagesActivity through Robolectric against the local download server that
 * DownloadServer.start() runs before each test, then reads the results straight from DBQuery.mDB,
 * InfoTable and the preferences. Every download goes through the same chain of helpers. open
 * builds the activity, allow taps the icon and calls the permissions dispatcher as a granted
 * licence would, and download grants storage first and then waits for the progress dialog to
 * close. waitUntil alternates main-looper idling with short sleeps, because the work finishes off
 * the main thread and posts its results back. Expected values are pipe-joined strings from info
 * and text, so empty settings appear as nothing between separators.
 */
package kst.dailytext2017.languages;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kst.dailytext2017.AppTestCase;
import kst.dailytext2017.Constants;
import kst.dailytext2017.LicenseCheckerMaterialDialog;
import kst.dailytext2017.MainActivity;
import kst.dailytext2017.R;
import kst.dailytext2017.backup.MarkedAsRead;
import kst.dailytext2017.backup.Notes;
import kst.dailytext2017.database.DBQuery;
import kst.dailytext2017.database.InfoTable;
import kst.dailytext2017.database.IssuesTable;
import kst.dailytext2017.database.MarkedAsReadTable;
import kst.dailytext2017.database.NotesTable;
import kst.jwutils.Files;
import stubs.DownloadServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The language list's jobs as a user runs them: the licence check on the download icon, the
 * download behind it (dispatcher, AsyncTask, download stand-in, parsing), the limit of three
 * languages, a language the server lacks, clearing, and the restore of backed-up notes and marks.
 * The screen is tall enough to show all 38 rows at once.
 */
@Config(qualifiers = "w360dp-h2800dp")
public class LanguagesDownloadTest extends AppTestCase {

    /**
     * The only permission the download path checks; it is granted in download and toggled for the
     * rationale in the permission test.
     */
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Runs before every test, so any download a test triggers finds the server listening; the
     * cut-off test reroutes connections through a proxy instead of stopping it.
     */
    @Before
    public void startServer() throws Exception {
        DownloadServer.start();
    }

    /**
     * Walks all three buttons of the licence dialog and checks after each one that no issue was
     * recorded as downloaded.
     */
    @Test
    public void downloadIconAsksTheLicenceServiceWhichRefuses() {
        LanguagesActivity activity = open(false);
        row(activity, "E").findViewById(R.id.iv_item_download).performClick();
        LicenseCheckerMaterialDialog check = (LicenseCheckerMaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.check_license), check.getTitleView().getText().toString());

        check.getActionButton(DialogAction.POSITIVE).performClick();
        // Lets the licence result posted to the main looper reach the dialog before its content
        // text is read.
        idle();
        assertEquals(app.getString(R.string.not_licensed), check.getContentView().getText().toString());
        assertTrue(check.isShowing());
        // The same dialog is still the latest one, so a refusal opens no progress dialog and no
        // second dialog.
        assertSame(check, ShadowDialog.getLatestDialog());
        assertEquals(0, IssuesTable.countIssueDownloaded());
        assertNull(shadowOf(activity).getNextStartedActivity());

        check.getActionButton(DialogAction.NEGATIVE).performClick();
        // The negative button leaves the dialog and starts a VIEW intent for this package's store
        // page.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());

        check.getActionButton(DialogAction.NEUTRAL).performClick();
        assertFalse(check.isShowing());
        assertEquals(0, IssuesTable.countIssueDownloaded());
    }

    /**
     * A full download of E, from tapping the icon to handing over to MainActivity.
     */
    @Test
    public void downloadFillsTheDatabaseAndOpensTheFirstDay() throws Exception {
        LanguagesActivity activity = download("E", false);

        // The EPUB is kept under the epubs folder for E, and its contents are unpacked under the
        // temp folder for E and the year 2017.
        assertTrue(new File(Files.getSourceFolder(Constants.SD_CARD_EPUBS_PATH, "E"), "es17_E.epub").isFile());
        assertTrue(new File(Files.getSourceFolder(Constants.SD_CARD_TEMP_PATH, "E", "2017"), "OEBPS/1102017000.xhtml").isFile());
        assertEquals("5", text("SELECT count(*) FROM esd_content WHERE lang_code='E'"));
        assertEquals("Year Text for 2017", text("SELECT title FROM esd_content WHERE date='yrt'"));
        assertTrue(text("SELECT title FROM esd_content WHERE date='2017-01-01'").contains("Sunday, January 1"));
        assertEquals("Book 3:4", text("SELECT link FROM esd_extracted WHERE date='2017-01-01' AND citation='citation1'"));
        assertEquals("Lamp Notes 3/16 p. 9", text("SELECT link FROM esd_extracted WHERE date='2017-01-01' AND citation='pcitation1'"));
        assertEquals("Lamp for the Path—2017", text("SELECT text FROM esd_text WHERE name='cover' AND lang_code='E'"));
        // Slot 1 and selected slot 1 both hold E, and the locale and date range come from the
        // parsed book: 1 January to 1 March.
        assertEquals("E|E|en|2017-01-01|2017-03-01", info("lang_code_1", "lang_code_selected_1", "locale", "min_date", "max_date"));
        assertEquals("E", text("SELECT group_concat(lang_code) FROM esd_issues WHERE issue_downloaded=1"));
        assertEquals(1, activeLanguages());

        // On success the list starts MainActivity with CLEAR_TASK and finishes itself, so back
        // does not return to the list.
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(activity.isFinishing());
    }

    /**
     * Goes rationale, then request, then denial, then the denied dialog, then a second request,
     * then a grant, and ends in the download the first tap was waiting for.
     */
    @Test
    public void withoutThePermissionTheRationaleAndTheDeniedDialogAskAgain() throws Exception {
        LanguagesActivity activity = open(false);
        ShadowActivity shadow = shadowOf(activity);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        allow(activity, "AF");
        MaterialDialog rationale = latestDialog(R.string.permission_access);
        assertNull(shadow.getLastRequestedPermission());
        rationale.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        assertEquals(WRITE, asked.requestedPermissions[0]);

        // Answers the request as the system would, reusing its request code so the activity routes
        // the denial to the dispatcher.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        MaterialDialog denied = latestDialog(R.string.permission_denied_title);
        // The rationale is turned off before the denied dialog's positive button, so that button
        // leads straight to a new system request; assertNotSame proves a fresh request was
        // recorded.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, false);
        denied.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowActivity.PermissionsRequest askedAgain = shadow.getLastRequestedPermission();
        assertNotSame(asked, askedAgain);

        // the system grants: the waiting language is downloaded (AF, which the server lacks)
        activity.onRequestPermissionsResult(askedAgain.requestCode, askedAgain.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The grant resumes the pending download, shown by the progress dialog; it closes without
        // storing anything because the server has no AF file.
        MaterialDialog progress = latestDialog(R.string.downloading_epub_file);
        waitUntil(() -> !progress.isShowing());
        assertEquals(0, IssuesTable.countIssueDownloaded());
    }

    /**
     * The second language comes in from settings; the selection order X then E shows that the
     * newest language takes selected slot 1 and the earlier one moves to slot 2.
     */
    @Test
    public void secondLanguageIsSelectedFirstAndTheListDimsDownloadsAtThree() throws Exception {
        download("E", false);
        LanguagesActivity activity = download("X", true);
        assertEquals("E|X|X|E", info("lang_code_1", "lang_code_2", "lang_code_selected_1", "lang_code_selected_2"));
        assertEquals("5", text("SELECT count(*) FROM esd_content WHERE lang_code='X'"));
        assertEquals(2, activeLanguages());
        assertTrue(activity.isFinishing());

        // With two languages, a third is still offered: full alpha and a click listener.
        View af = row(open(true), "AF").findViewById(R.id.iv_item_download);
        assertEquals(1.0f, af.getAlpha(), 0f);
        assertTrue(af.hasOnClickListeners());

        // Marking AF downloaded straight in the table makes three languages without a third
        // download; the list reopened afterwards shows AF with its clear icon and dims B's icon to
        // 0.2 alpha with no listener.
        IssuesTable.updateLanguage("AF", new String[]{"issue_downloaded"}, new String[]{"1"});
        LanguagesActivity list = open(true);
        assertEquals(View.VISIBLE, row(list, "AF").findViewById(R.id.iv_item_clear).getVisibility());
        View b = row(list, "B").findViewById(R.id.iv_item_download);
        assertEquals(View.VISIBLE, b.getVisibility());
        assertEquals(0.2f, b.getAlpha(), 0f);
        assertFalse(b.hasOnClickListeners());
    }

    /**
     * A code missing on the server closes the progress dialog and leaves locale and both slot keys
     * empty, which gives "||" for three values, and starts no activity.
     */
    @Test
    public void aLanguageTheServerLacksClosesTheDialogAndStoresNothing() throws Exception {
        LanguagesActivity activity = download("AF", false);
        assertEquals(0, IssuesTable.countIssueDownloaded());
        assertEquals("0", text("SELECT count(*) FROM esd_content"));
        assertEquals("||", info("lang_code_1", "lang_code_selected_1", "locale"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aDownloadCutOffMidwayKeepsNothingAndInstallsNothing() throws Exception {
        // the connection goes through a proxy that sends half of the announced EPUB, then drops
        HttpServer cutOff = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        cutOff.createContext("/", exchange -> {
            // Announces 8405 bytes, the size the catalogue lists for es17_E.epub in
            // LanguagesRulesTest, but writes only 4000 and closes, so the client reads a short
            // body.
            exchange.sendResponseHeaders(200, 8405);
            exchange.getResponseBody().write(new byte[4000]);
            exchange.close();
        });
        cutOff.start();
        // Keeps the JVM-wide default selector so the finally block can restore it; otherwise later
        // tests would connect to a stopped server.
        ProxySelector system = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                // Routes every URI, the download included, through the truncating server as an
                // HTTP proxy.
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, cutOff.getAddress()));
            }

            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        // The truncated file must not be left in place, nor must any issue be marked, any content
        // stored or MainActivity started.
        try {
            LanguagesActivity activity = download("E", false);
            assertFalse(new File(Files.getSourceFolder(Constants.SD_CARD_EPUBS_PATH, "E"), "es17_E.epub").exists());
            assertEquals(0, IssuesTable.countIssueDownloaded());
            assertEquals("0", text("SELECT count(*) FROM esd_content"));
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            ProxySelector.setDefault(system);
            cutOff.stop(0);
        }
    }

    @Test
    public void clearRemovesOneLanguageAndThenTheLast() throws Exception {
        // Installs E and X through parsing alone, so only the clear path runs through the UI.
        parseLanguage("E");
        parseLanguage("X");
        LanguagesActivity activity = open(true);

        // The toast count is cumulative within a test, so the first clear waits for 1 and the
        // second for 2.
        clear(activity, "E", 1);
        assertEquals("0|0|0", text("SELECT (SELECT count(*) FROM esd_content WHERE lang_code='E') || '|' ||"
                + " (SELECT count(*) FROM esd_extracted WHERE lang_code='E') || '|' ||"
                + " (SELECT count(*) FROM esd_text WHERE lang_code='E')"));
        assertEquals("5", text("SELECT count(*) FROM esd_content WHERE lang_code='X'"));
        assertEquals("X", text("SELECT group_concat(lang_code) FROM esd_issues WHERE issue_downloaded=1"));
        // After E is cleared, slot 1 is empty and X stays in slot 2 but becomes selected slot 1,
        // giving "|X|X|".
        assertEquals("|X|X|", info("lang_code_1", "lang_code_2", "lang_code_selected_1", "lang_code_selected_2"));
        assertEquals(1, activeLanguages());
        // The cleared row offers download again and hides its clear icon.
        assertEquals(View.VISIBLE, row(activity, "E").findViewById(R.id.iv_item_download).getVisibility());
        assertEquals(View.GONE, row(activity, "E").findViewById(R.id.iv_item_clear).getVisibility());

        clear(activity, "X", 2);
        assertEquals("0|0", text("SELECT (SELECT count(*) FROM esd_content) || '|' || (SELECT count(*) FROM esd_extracted)"));
        assertEquals(0, IssuesTable.countIssueDownloaded());
        // Clearing the last language empties all seven keys read here, including the date range
        // and slot 3: six separators with nothing between them.
        assertEquals("||||||", info("lang_code_1", "lang_code_2", "lang_code_selected_1", "lang_code_selected_2",
                "min_date", "max_date", "lang_code_3"));
        assertEquals(0, activeLanguages());
        assertEquals(View.VISIBLE, row(activity, "X").findViewById(R.id.iv_item_download).getVisibility());
    }

    /**
     * Backup files are written and the tables emptied before the first download, which then has to
     * bring back the notes and the mark from the files.
     */
    @Test
    public void firstLanguageRestoresBackedUpNotesAndMarksOnce() throws Exception {
        // Obtains the database before any table call in this test, since no activity has opened it
        // yet.
        DBQuery.getInstance(app, true);
        String restored = NotesTable.insert("E", "2017-01-02", "t", "h", "d", "", "restored note");
        // This overload takes an explicit uuid; the count below expects this note not to be
        // restored.
        String deleted = NotesTable.insert("deleted-note", "E", 1, 1, 1, 0, "2017-01-03", "t", "h", "d", "", "gone");
        Notes.saveToFile(restored);
        Notes.saveToFile(deleted);
        // Only the backup files still hold the restored and deleted notes; the kept note is
        // inserted after the wipe, so it exists both in the table and in a file.
        NotesTable.deleteAll();
        String kept = NotesTable.insert("E", "2017-01-01", "t", "h", "d", "", "kept note");
        Notes.saveToFile(kept);
        MarkedAsReadTable.updateByDate("2017-01-02", new String[]{"marked"}, new String[]{"1"});
        MarkedAsRead.saveToFile("2017-01-02");
        // Read before the wipe, so the check below can show that the restored mark keeps its uuid.
        String markUuid = text("SELECT uuid FROM esd_marked_as_read WHERE date='2017-01-02'");
        MarkedAsReadTable.deleteAll();

        download("E", false);
        // Kept once, restored once and deleted absent: a restore does not duplicate a note already
        // in the table.
        assertEquals("1|1|0", text("SELECT (SELECT count(*) FROM esd_notes WHERE uuid=?) || '|' ||"
                + " (SELECT count(*) FROM esd_notes WHERE uuid=?) || '|' || (SELECT count(*) FROM esd_notes WHERE uuid=?)",
                kept, restored, deleted));
        assertEquals("restored note", text("SELECT note FROM esd_notes WHERE uuid=?", restored));
        assertEquals(markUuid + "|1", text("SELECT group_concat(uuid || '|' || marked) FROM esd_marked_as_read WHERE date='2017-01-02'"));

        // a second language does not restore again
        DBQuery.mDB.delete("esd_notes", "uuid=?", new String[]{restored});
        parseLanguage("X");
        assertEquals("0", text("SELECT count(*) FROM esd_notes WHERE uuid=?", restored));
    }

    @Test
    public void restoringMarksLeavesNoCursorOpen() {
        DBQuery.getInstance(app, true);
        MarkedAsReadTable.updateByDate("2017-01-02", new String[]{"marked"}, new String[]{"1"});
        MarkedAsRead.saveToFile("2017-01-02");
        MarkedAsReadTable.deleteAll();
        // openCursors comes from AppTestCase; equal counts before and after mean fromFileToDB
        // closed every cursor it opened.
        long open = openCursors();
        MarkedAsRead.fromFileToDB();
        assertEquals(open, openCursors());
        assertEquals("1", text("SELECT marked FROM esd_marked_as_read WHERE date='2017-01-02'"));
    }

    // ---- helpers

    private LanguagesActivity open(boolean fromSettings) {
        Intent intent = new Intent(app, LanguagesActivity.class);
        // The extra is added only when true, so the activity sees no from_settings key on the
        // plain path.
        if (fromSettings) intent.putExtra("from_settings", true);
        // setup carries the activity through create, start and resume, so the list is bound before
        // rows are looked up.
        return Robolectric.buildActivity(LanguagesActivity.class, intent).setup().get();
    }

    /**
     * Taps the language's download icon and goes on as onAllow would if the licence were granted:
     * the licence dialog closes and the dispatcher is called with the tapped code.
     */
    private static void allow(LanguagesActivity activity, String code) {
        row(activity, code).findViewById(R.id.iv_item_download).performClick();
        // Closing the licence dialog by hand matches what a granted check does before it hands
        // over to the dispatcher.
        ShadowDialog.getLatestDialog().dismiss();
        // The generated dispatcher checks WRITE and either downloads at once or shows the
        // rationale and request flow.
        LanguagesActivityPermissionsDispatcher.downloadingProgressDialogWithCheck(activity, code);
    }

    /** Runs a download behind the check, with the permission granted, until its dialog closes. */
    private LanguagesActivity download(String code, boolean fromSettings) throws Exception {
        // Granted before open, so the dispatcher downloads at once and shows no permission dialog.
        shadowOf(app).grantPermissions(WRITE);
        LanguagesActivity activity = open(fromSettings);
        allow(activity, code);
        MaterialDialog progress = latestDialog(R.string.downloading_epub_file);
        waitUntil(() -> !progress.isShowing());
        return activity;
    }

    /** Taps the clear icon of a language, answers Yes and waits for the list's toast. */
    private void clear(Activity activity, String code, int toasts) throws Exception {
        row(activity, code).findViewById(R.id.iv_item_clear).performClick();
        latestDialog(R.string.clear_language).getActionButton(DialogAction.POSITIVE).performClick();
        // The caller passes the total toast count expected in this test, since the shadow does not
        // reset between clears.
        waitUntil(() -> ShadowToast.shownToastCount() == toasts);
        assertEquals(app.getString(R.string.language_has_been_cleared), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Searches only attached children, so every code must be on screen; the tall screen qualifier
     * keeps all rows laid out.
     */
    private static View row(Activity activity, String code) {
        // Idles first so adapter changes posted by a download or clear are bound before the rows
        // are read.
        idle();
        RecyclerView list = activity.findViewById(R.id.rv_languages);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (code.equals(((TextView) row.findViewById(R.id.tv_item_lang_code)).getText().toString())) return row;
        }
        throw new AssertionError(code + " is not listed");
    }

    private MaterialDialog latestDialog(int title) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(title), dialog.getTitleView().getText().toString());
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Gives up after 60 seconds; each turn runs posted main-thread work, then sleeps 10 ms so the
     * background task can progress.
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(10);
        }
        // One more idle runs whatever the final state change posted, such as starting
        // MainActivity.
        idle();
    }

    private int activeLanguages() {
        // -1 when the key was never written, so an absent preference is not mistaken for zero
        // languages.
        return prefs().getInt("active_languages", -1);
    }

    /**
     * Joins in argument order; for example three unset keys give "||", assuming InfoTable.select
     * returns an empty string for them.
     */
    private static String info(String... keys) {
        return Arrays.stream(keys).map(InfoTable::select).collect(Collectors.joining("|"));
    }

    /** The first column of the first row of a query, or null. */
    static String text(String sql, String... args) {
        // The cursor is closed by try-with-resources even when the query has no rows.
        try (Cursor c = DBQuery.mDB.rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
