/*
 * Checks the parts of the download flow that work without the UI: the bundled es17.json catalogue
 * read through JsonHelper, the HTML that parseLanguage writes into esd_content and esd_extracted,
 * the free-slot search of LanguagesParsing and a widget opening LanguagesActivity. Queries go
 * through LanguagesDownloadTest.text, so they read DBQuery.mDB directly.
 */
package kst.dailytext2017.languages;

import android.content.Intent;
import android.database.Cursor;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

import kst.dailytext2017.AppTestCase;
import kst.dailytext2017.MainActivity;
import kst.dailytext2017.database.DBQuery;
import kst.dailytext2017.database.InfoTable;
import kst.dailytext2017.database.LanguagesTable;
import kst.dailytext2017.utils.JsonHelper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static kst.dailytext2017.languages.LanguagesDownloadTest.text;
import static org.robolectric.Shadows.shadowOf;

/** The rules the download rests on: the shipped catalogue, the link formatting of the parser, the free slot. */
public class LanguagesRulesTest extends AppTestCase {

    /**
     * getEpubInfo yields four strings (URL, file name, size, date) for a listed code, and an array
     * of four nulls for an unknown code, an empty files object or text that is not JSON.
     */
    @Test
    public void catalogueGivesEveryListedLanguageItsEpubAndNothingElse() {
        String catalogue = JsonHelper.getJsonFromAsset(app, "es17.json");
        assertArrayEquals(new String[]{"http://localhost:8017/es17_E.epub", "es17_E.epub", "8405", "2016-09-01 10:00:00"},
                JsonHelper.getEpubInfo(catalogue, "E"));

        DBQuery.getInstance(app, true);
        int listed = 0;
        // Every language with an issue in the table must have a catalogue entry named
        // es17_<code>.epub; the first assertion argument names the failing code.
        try (Cursor languages = LanguagesTable.selectLanguagesWithIssue()) {
            while (languages.moveToNext()) {
                String code = languages.getString(languages.getColumnIndex("lang_code"));
                String[] epub = JsonHelper.getEpubInfo(catalogue, code);
                assertEquals(code, "http://localhost:8017/es17_" + code + ".epub", epub[0]);
                assertEquals(code, "es17_" + code + ".epub", epub[1]);
                listed++;
            }
        }
        // 38 matches the number of rows the download test's tall screen is sized to show.
        assertEquals(38, listed);

        String[] none = new String[4];
        assertArrayEquals(none, JsonHelper.getEpubInfo(catalogue, "QQ"));
        assertArrayEquals(none, JsonHelper.getEpubInfo("{\"files\": {}}", "E"));
        assertArrayEquals(none, JsonHelper.getEpubInfo("not json", "E"));
    }

    /**
     * Citation references become anchors whose href names the citation, and their link text is
     * what esd_extracted stores.
     */
    @Test
    public void parsingFormatsCitationLinksAndTheMarchBottomNote() {
        parseLanguage("E");
        assertEquals("<p class=\"themeScrp sa\">“Let your lamp shine brightly every morning.” (<a href=\"citation1\">Book 1:2</a>)</p>",
                content("headline", "yrt"));
        assertEquals("<p class=\"themeScrp sa\"><em>Walk on the bright path and do not turn aside.</em>—<a href=\"citation1\">Book 3:4</a>.</p>",
                content("headline", "2017-01-01"));
        String january1 = content("description", "2017-01-01");
        // Two verses cited together share one anchor whose href joins both citation names with
        // "&".
        for (String part : Arrays.asList("<a href=\"citation2\">Book 2:3</a> invites",
                "as <a href=\"citation3&4\">Book 5:6, 8</a> show",
                "journey.—<a href=\"pcitation1\">Lamp Notes 3/16 p. 9</a>.</p>",
                "</div>Reading for the week: Book 1 to Book 3")) {
            assertTrue(january1, january1.contains(part));
        }
        // Consecutive publication references are separate anchors separated by "; ".
        assertTrue(content("description", "2017-01-03").contains(
                "<a href=\"pcitation1\">Lamp Notes 7/16 p. 4</a>; <a href=\"pcitation2\">Lamp Notes 8/16 p. 20</a>."));
        // The 1 March description ends with the special season reading block, appended as a bottom
        // span after the closing div.
        assertTrue(content("description", "2017-03-01").endsWith("</div><span class=\"bottom\"><strong>Special season reading: </strong>"
                + "<br>(Day 9)<br> Book 12:1-3 <br>(Evening)<br> Book 13:4-6</span>"));

        // Extracted rows hold the link text and the body; the verse body here starts after a
        // space.
        assertEquals("Book 5:6| Each morning brings a new step.", extracted("2017-01-01", "citation3"));
        String article = extracted("2017-01-01", "pcitation1");
        assertTrue(article, article.startsWith("Lamp Notes 3/16 p. 9|<h3>Keep Your Lamp Burning</h3><p class=\"sb article\">"));
        assertTrue(article, article.contains("When we tend it every day"));
    }

    /**
     * Returns the lowest slot whose lang_code is empty: 1 at first, then 2 after E and 3 after X;
     * once E's value is blanked, the gap at 1 is reused even though slot 2 is filled.
     */
    @Test
    public void firstEmptyLanguageSlot() {
        DBQuery.getInstance(app, true);
        assertEquals(1, LanguagesParsing.getFirstLangNumberEmpty());
        InfoTable.insert("lang_code_1", "E");
        assertEquals(2, LanguagesParsing.getFirstLangNumberEmpty());
        InfoTable.insert("lang_code_2", "X");
        assertEquals(3, LanguagesParsing.getFirstLangNumberEmpty());
        InfoTable.updateByValue("E", "");
        assertEquals(1, LanguagesParsing.getFirstLangNumberEmpty());
    }

    /**
     * The widget asks for slot 2, which is empty; the activity falls back to E, stores it as
     * selected slot 1 and goes on to MainActivity.
     */
    @Test
    public void aWidgetWhoseSlotHoldsNoLanguageOpensTheSelectedOne() {
        parseLanguage("E");
        Intent widget = new Intent(app, LanguagesActivity.class).putExtra("from_widget", true).putExtra("lang_number", 2);
        LanguagesActivity activity = Robolectric.buildActivity(LanguagesActivity.class, widget).setup().get();
        assertEquals("E", InfoTable.select("lang_code_selected_1"));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static String content(String column, String date) {
        // The column name is joined into the SQL, while the date is bound as an argument.
        return text("SELECT " + column + " FROM esd_content WHERE lang_code='E' AND date=?", date);
    }

    private static String extracted(String date, String citation) {
        return text("SELECT link || '|' || body FROM esd_extracted WHERE lang_code='E' AND date=? AND citation=?", date, citation);
    }
}
