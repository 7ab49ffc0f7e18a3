/*
 * Runs the home-screen widget end to end against a shadow widget host. The configuration activity
 * shows one tab per downloaded language and stores the chosen look in preferences. Tapping its
 * preview saves a table row and hands the id back. The provider then redraws each widget from its
 * row. Helpers parse languages with today's text, bind widget ids, open the configuration and
 * re-read tab views after each click. The tests read the widget rows, shared preferences and the
 * host's drawn views, and the last test calls the provider's text and alpha helpers alone.
 */
package kst.dailytext2017.widgets;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAppWidgetManager;

import kst.dailytext2017.AppTestCase;
import kst.dailytext2017.MainActivity;
import kst.dailytext2017.R;
import kst.dailytext2017.database.ContentTable;
import kst.dailytext2017.database.InfoTable;
import kst.dailytext2017.database.LanguagesTable;
import kst.dailytext2017.database.WidgetsTable;
import kst.dailytext2017.languages.LanguagesActivity;
import kst.jwutils.CalendarLocale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home-screen widget as the host runs it: WidgetsConfig opened with the new widget's id,
 * WidgetsProvider driven through AppWidgetManager's shadow and its broadcasts.
 */
public class WidgetsTest extends AppTestCase {

    /**
     * Set before each test from the app's AppWidgetManager.
     */
    private ShadowAppWidgetManager host;

    @Before
    public void setUpHost() {
        host = shadowOf(AppWidgetManager.getInstance(app));
    }

    /** Parses the languages in this order (the first is lang_code_1) and, if asked, gives each a text for today. */
    private void languages(boolean textToday, String... codes) {
        for (String code : codes) {
            parseLanguage(code);
            if (textToday) {
                // The title holds a <br>x<br> pair that the title rules remove, and the headline
                // holds a reference that the headline rules join with non-breaking spaces. The
                // date key uses today's yyyy-MM-dd so the widget finds the text.
                ContentTable.insertOneDay(today(), code, "Today " + code + "<br>x<br>December 17",
                        "Read Book 3:4 (Book 5:6)", "<p>Keep your lamp " + code + ".</p>", "");
            }
        }
    }

    private static String today() {
        return CalendarLocale.getCurrentDate("yyyy-MM-dd");
    }

    /** Binds a fresh widget id as the host does before it opens the configuration. */
    private int bindWidget(int id) {
        // The host must know the id and its provider before the configuration can save and draw
        // the widget.
        host.bindAppWidgetId(id, new ComponentName(app, WidgetsProvider.class));
        return id;
    }

    private WidgetsConfig openConfig(int widgetId) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(app, WidgetsConfig.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        WidgetsConfig config = Robolectric.buildActivity(WidgetsConfig.class, intent).setup().get();
        // Runs posted work so that the tabs and their pages exist before the test reads them.
        idle();
        return config;
    }

    private static View tab(WidgetsConfig config, int position) {
        ViewPager pager = config.findViewById(R.id.widgets_pager);
        // Asks the adapter for the current fragment each time, because a change rebuilds the page
        // and an older view is stale.
        return ((WidgetsConfig.WidgetsPagerAdapter) pager.getAdapter()).getFragment(position).getView();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int background(View view) {
        // Assumes a plain colour background.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private static String row(int widgetId, String column) {
        Cursor c = WidgetsTable.select(widgetId);
        try {
            // Returns null when no row exists, which is how deletion is checked. The cursor is
            // closed either way.
            return c.moveToFirst() ? c.getString(c.getColumnIndex(column)) : null;
        } finally {
            c.close();
        }
    }

    private void insertRow(int widgetId, int lang, int fontSize, String fontColor, String background,
                           int alpha, int showTitle) {
        // The font size is stored as text. The other fixed arguments are the same for every row.
        WidgetsTable.insertOneWidgets(widgetId, lang, "widgets", "", fontSize + "", "0", fontColor,
                background, alpha, showTitle, 1, 1, 0, 0);
    }

    private int color(int resId) {
        return ContextCompat.getColor(app, resId);
    }

    // Job 1: one tab per language, a preview with the stored look, and every control stored.
    @Test
    public void configShowsATabPerLanguageAndStoresEachChange() {
        // X is parsed first, so it is lang_code_1 and the first tab.
        languages(true, "X", "E");
        WidgetsConfig config = openConfig(bindWidget(41));
        assertFalse(config.isFinishing());

        ViewGroup tabs = config.findViewById(R.id.widgets_tabs);
        assertEquals(2, tabs.getChildCount());
        assertEquals(LanguagesTable.selectLanguageName("X"), ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("English", ((TextView) tabs.getChildAt(1)).getText().toString());

        View page = tab(config, 0);
        View sample = page.findViewById(R.id.widget_sample);
        assertEquals("Today X December 17", text(sample, R.id.title));
        assertEquals("Read Book\u00A03:4\u00A0(Book\u00A05:6)", text(sample, R.id.headline));
        // With the default size 2 the title text is 14. Across these tests the title size is 12
        // plus the stored size: 3 gives 15 and 5 gives 17.
        assertEquals(14f, ((TextView) sample.findViewById(R.id.title)).getTextSize(), 0f);
        assertEquals("2", text(page, R.id.tv_widgets_font_size));
        assertEquals("100", text(page, R.id.tv_widgets_background_alpha));
        assertEquals(0, Color.alpha(background(sample)));  // the transparent entry ignores the opacity
        // The grids offer 25 background colours and 10 text colours.
        assertEquals(25, ((GridView) page.findViewById(R.id.gv_background_colors)).getAdapter().getCount());
        assertEquals(10, ((GridView) page.findViewById(R.id.gv_text_colors)).getAdapter().getCount());
        assertTrue(((CheckBox) page.findViewById(R.id.chb_widget_show_title)).isChecked());

        page.findViewById(R.id.b_widgets_enlarge_font).performClick();
        idle();
        View rebuilt = tab(config, 0);
        // A click rebuilds the tab, so views taken before it are no longer on screen.
        assertNotSame(page, rebuilt);
        assertEquals("3", text(rebuilt, R.id.tv_widgets_font_size));
        assertEquals("3", text(tab(config, 1), R.id.tv_widgets_font_size));  // one look for all tabs

        tab(config, 0).findViewById(R.id.b_widgets_reduce_alpha).performClick();
        idle();
        GridView backgrounds = tab(config, 0).findViewById(R.id.gv_background_colors);
        // Position 3 in the background grid is widgets_background_03 and position 0 in the text
        // grid is widgets_font_color_11, as the stored names below show.
        backgrounds.performItemClick(null, 3, 0);
        idle();
        GridView fonts = tab(config, 0).findViewById(R.id.gv_text_colors);
        fonts.performItemClick(null, 0, 0);
        idle();
        tab(config, 0).findViewById(R.id.chb_widget_show_title).performClick();
        idle();

        page = tab(config, 0);
        sample = page.findViewById(R.id.widget_sample);
        assertEquals("90", text(page, R.id.tv_widgets_background_alpha));
        // Opacity 90 becomes alpha 90 × 255 / 100 = 229.5, truncated to 229.
        assertEquals(ColorUtils.setAlphaComponent(color(R.color.widgets_background_03), 229), background(sample));
        assertEquals(color(R.color.widgets_font_color_11), ((TextView) sample.findViewById(R.id.headline)).getCurrentTextColor());
        assertEquals(15f, ((TextView) sample.findViewById(R.id.title)).getTextSize(), 0f);
        assertEquals(View.GONE, sample.findViewById(R.id.title).getVisibility());
        assertFalse(((CheckBox) page.findViewById(R.id.chb_widget_show_title)).isChecked());
        SharedPreferences prefs = prefs();
        assertEquals(3, prefs.getInt("widgets_font_size", 0));
        assertEquals(90, prefs.getInt("widgets_background_alpha", 0));
        assertEquals("widgets_background_03", prefs.getString("widgets_background_color", ""));
        assertEquals("widgets_font_color_11", prefs.getString("widgets_font_color", ""));
        assertEquals(0, prefs.getInt("widgets_show_title", 1));
    }

    // Job 1, no language downloaded: the language list opens instead.
    @Test
    public void configWithoutLanguagesOpensTheLanguageList() {
        WidgetsConfig config = openConfig(bindWidget(42));
        // With nothing downloaded, the configuration finishes with a cancelled result and opens
        // the language list.
        assertTrue(config.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(config).getResultCode());
        assertEquals(LanguagesActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    // The +/- buttons keep font 1-15 and opacity 0-100: a step past either end is dropped.
    @Test
    public void fontAndOpacityStayInTheirRanges() {
        languages(true, "E");
        prefs().edit().putInt("widgets_font_size", 15).putInt("widgets_background_alpha", 0).commit();
        WidgetsConfig config = openConfig(bindWidget(45));
        // Four presses in turn: enlarge font at 15 stays 15, reduce opacity at 0 stays 0, reduce
        // font gives 14, enlarge opacity gives 10. Font moves in steps of 1 and opacity in steps
        // of 10.
        int[] buttons = {R.id.b_widgets_enlarge_font, R.id.b_widgets_reduce_alpha, R.id.b_widgets_reduce_font,
                R.id.b_widgets_enlarge_alpha};
        String[][] shown = {{"15", "0"}, {"15", "0"}, {"14", "0"}, {"14", "10"}};
        for (int i = 0; i < buttons.length; i++) {
            tab(config, 0).findViewById(buttons[i]).performClick();
            idle();
            assertEquals(shown[i][0], text(tab(config, 0), R.id.tv_widgets_font_size));
            assertEquals(shown[i][1], text(tab(config, 0), R.id.tv_widgets_background_alpha));
        }
        prefs().edit().putInt("widgets_font_size", 1).putInt("widgets_background_alpha", 100).commit();
        // A new widget id and a new configuration start from the other ends of both ranges.
        config = openConfig(bindWidget(46));
        tab(config, 0).findViewById(R.id.b_widgets_reduce_font).performClick();
        idle();
        tab(config, 0).findViewById(R.id.b_widgets_enlarge_alpha).performClick();
        idle();
        assertEquals("1", text(tab(config, 0), R.id.tv_widgets_font_size));
        assertEquals("100", text(tab(config, 0), R.id.tv_widgets_background_alpha));
    }

    // Job 2: tapping the preview saves the row, updates the widget and returns the id.
    @Test
    public void tappingThePreviewSavesTheWidgetAndReturnsOk() {
        languages(true, "X", "E");
        int id = bindWidget(43);
        WidgetsConfig config = openConfig(id);
        // The second tab belongs to E, and it is the one saved.
        tab(config, 1).findViewById(R.id.b_widgets_enlarge_font).performClick();
        idle();
        tab(config, 1).findViewById(R.id.widget_sample).performClick();
        idle();

        assertEquals("2", row(id, "lang_number"));  // the second tab is language 2
        assertEquals("widgets", row(id, "name"));
        assertEquals("3", row(id, "font_size"));
        // The text colour, background and opacity are the defaults that no click changed.
        assertEquals("widgets_font_color_24", row(id, "font_color"));
        assertEquals("widgets_background_00", row(id, "background_color"));
        assertEquals("100", row(id, "background_alpha"));
        assertEquals("1", row(id, "show_title"));

        // The host's view shows the widget redrawn from the saved row, with title size 12 + 3 =
        // 15.
        View widget = host.getViewFor(id);
        assertEquals("Today E December 17", text(widget, R.id.title));
        assertEquals("Read Book\u00A03:4\u00A0(Book\u00A05:6)", text(widget, R.id.headline));
        assertEquals(15f, ((TextView) widget.findViewById(R.id.title)).getTextSize(), 0f);
        assertEquals(color(R.color.widgets_font_color_24), ((TextView) widget.findViewById(R.id.title)).getCurrentTextColor());

        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        // The id travels back in the result so the host keeps the widget.
        assertEquals(id, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(config.isFinishing());
    }

    // Job 3: the host's update, the widget_update broadcast, new options and deletion.
    @Test
    public void providerRedrawsEveryWidgetWithItsRowsLook() {
        languages(true, "X", "E");
        // Two widgets are created before any row exists for them.
        int[] ids = host.createWidgets(WidgetsProvider.class, R.layout.widgets, 2);
        assertEquals("Today X December 17", text(host.getViewFor(ids[1]), R.id.title));  // no row yet: language 1

        insertRow(ids[0], 1, 5, "widgets_font_color_11", "widgets_background_01", 50, 1);
        insertRow(ids[1], 2, 2, "widgets_font_color_24", "widgets_background_00", 100, 0);
        // Redraws every widget of the provider from its row.
        WidgetsProvider.updateWidgets(app);
        idle();

        View first = host.getViewFor(ids[0]);
        assertEquals("Today X December 17", text(first, R.id.title));
        assertEquals(17f, ((TextView) first.findViewById(R.id.title)).getTextSize(), 0f);
        assertEquals(15f, ((TextView) first.findViewById(R.id.headline)).getTextSize(), 0f);
        assertEquals(14f, ((TextView) first.findViewById(R.id.description)).getTextSize(), 0f);
        assertEquals(color(R.color.widgets_font_color_11), ((TextView) first.findViewById(R.id.description)).getCurrentTextColor());
        // Opacity 50 gives 50 × 255 / 100 = 127.5, truncated to 127.
        assertEquals(ColorUtils.setAlphaComponent(color(R.color.widgets_background_01), 127), background(first));
        assertEquals(View.GONE, first.findViewById(R.id.description).getVisibility());  // height 0: no room
        View second = host.getViewFor(ids[1]);
        assertEquals("Today E December 17", text(second, R.id.title));
        assertEquals(View.GONE, second.findViewById(R.id.title).getVisibility());
        // Background 00 stays fully transparent even at opacity 100.
        assertEquals(0, Color.alpha(background(second)));

        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 181);
        // The provider stores the new minimum height in the row and redraws. At font 5 the full
        // layout needs 3 rows, and height 181 gives 3 rows since 70 × 3 − 30 = 180 < 181.
        AppWidgetManager.getInstance(app).updateAppWidgetOptions(ids[0], options);
        assertEquals("181", row(ids[0], "height"));
        first = host.getViewFor(ids[0]);
        assertEquals(View.VISIBLE, first.findViewById(R.id.description).getVisibility());
        assertEquals("Keep your lamp X.", text(first, R.id.description));

        // Deleting one id removes only that widget's row.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setComponent(new ComponentName(app, WidgetsProvider.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids[0]));
        idle();
        assertNull(row(ids[0], "name"));
        assertEquals("widgets", row(ids[1], "name"));
    }

    // Job 4: the configured widget opens its language on today's page (the first outside 2017).
    @Test
    public void tappingTheWidgetOpensItsLanguageOnTodaysPage() {
        languages(true, "X", "E");  // E, parsed last, is the selected language
        // Day 40 is stored to show it is ignored: the page opened is index 0.
        prefs().edit().putInt("current_day_in_year", 40).commit();
        int id = bindWidget(44);
        // Tab 0 saves the widget for language 1, X.
        tab(openConfig(id), 0).findViewById(R.id.widget_sample).performClick();
        idle();

        host.getViewFor(id).performClick();
        idle();
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(LanguagesActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(launch.getBooleanExtra("from_widget", false));
        // The launch carries the widget's language slot, not the selected language.
        assertEquals(1, launch.getIntExtra("lang_number", 0));

        Robolectric.buildActivity(LanguagesActivity.class, launch).setup();
        // Opening from the widget makes the widget's language the first selection and moves E to
        // the second slot.
        assertEquals("X", InfoTable.select("lang_code_selected_1"));
        assertEquals("E", InfoTable.select("lang_code_selected_2"));
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        idle();
        assertEquals(0, ((ViewPager) activity.findViewById("VP".hashCode())).getCurrentItem());
    }

    // Rows = largest r with 70r - 30 < height; the full layout needs 2 rows at font 1, 3 below 8,
    // 4 from 8 to 11 and 5 from 12.
    @Test
    public void topBottomAndDescriptionShowByRowsAndFontSize() {
        languages(true, "E");
        int id = host.createWidget(WidgetsProvider.class, R.layout.widgets);
        insertRow(id, 1, 2, "widgets_font_color_24", "widgets_background_01", 100, 1);
        // Each case is font, height, expected visibility. At font 1, height 110 gives 1 row
        // because 70 × 2 − 30 = 110 is not below it, one short of the 2 needed, while 111 gives 2
        // rows. Likewise 180/181 flip at 3 rows, 250/251 at 4 and 320/321 at 5.
        int[][] cases = {{1, 110, 0}, {1, 111, 1}, {2, 180, 0}, {2, 181, 1}, {7, 181, 1}, {8, 250, 0},
                {8, 251, 1}, {11, 251, 1}, {12, 320, 0}, {12, 321, 1}};
        for (int[] c : cases) {
            // Only the font size changes per case. The options update then triggers the redraw.
            WidgetsTable.update(id, new String[]{"font_size"}, new String[]{c[0] + ""});
            Bundle options = new Bundle();
            options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, c[1]);
            AppWidgetManager.getInstance(app).updateAppWidgetOptions(id, options);
            View widget = host.getViewFor(id);
            int expected = c[2] == 1 ? View.VISIBLE : View.GONE;
            String where = "font " + c[0] + ", height " + c[1];
            assertEquals(where, expected, widget.findViewById(R.id.layoutTop).getVisibility());
            assertEquals(where, expected, widget.findViewById(R.id.layoutBottom).getVisibility());
            // The top bar, the bottom bar and the description appear or vanish together.
            assertEquals(where, expected, widget.findViewById(R.id.description).getVisibility());
        }
    }

    // Without a text for today: "no text" for a downloaded language, "no language" for an empty slot.
    @Test
    public void widgetWithoutTodaysTextShowsTheMessages() {
        // E is downloaded without a text for today.
        languages(false, "E");
        int[] ids = host.createWidgets(WidgetsProvider.class, R.layout.widgets, 2);
        insertRow(ids[0], 1, 2, "widgets_font_color_24", "widgets_background_01", 100, 1);
        // Slot 2 has no language at all.
        insertRow(ids[1], 2, 2, "widgets_font_color_24", "widgets_background_01", 100, 1);
        WidgetsProvider.updateWidgets(app);
        idle();

        View first = host.getViewFor(ids[0]);
        assertEquals(app.getString(R.string.widgets_no_text), text(first, R.id.title));
        assertEquals(app.getString(R.string.widgets_no_text_description), text(first, R.id.headline));
        assertEquals(View.GONE, first.findViewById(R.id.description).getVisibility());
        View second = host.getViewFor(ids[1]);
        assertEquals(app.getString(R.string.widgets_no_language_2), text(second, R.id.title));
        assertEquals(app.getString(R.string.widgets_no_language_description), text(second, R.id.headline));
    }

    @Test
    public void titleHeadlineAndAlphaRules() {
        // The text between the first pair of <br> tags, tags included, becomes one newline. A tag
        // with attributes still counts as a <br>.
        assertEquals("Sunday,\nJanuary 1", WidgetsProvider.prepareTitle("Sunday,<br class=\"a\"/>x<br>January 1"));
        assertEquals("A\nC<br>D", WidgetsProvider.prepareTitle("A<br>B<br>C<br>D"));  // pairs, lazily
        // Here the expected headline joins the reference and the word after it with non-breaking
        // spaces. It also breaks the line before the parenthesis and before each run of dashes.
        assertEquals("Luke\u00A02:3\u00A0says\n(see it)\n\u2014end\n\u2014\u2014x",
                WidgetsProvider.prepareHeadline("Luke 2:3 says (see it)\u2014end\u2014\u2014x"));

        // Opacity 0–100 maps to alpha as opacity × 255 / 100 with the fraction dropped: 100 gives
        // 255 and 50 gives 127.
        assertEquals(255, WidgetsProvider.setAlphaRange255To100(100));
        assertEquals(127, WidgetsProvider.setAlphaRange255To100(50));
        assertEquals(0, WidgetsProvider.setAlphaRange255To100(0));
        int red = color(R.color.widgets_background_01);
        // Opacity 10 gives 25.5, so the colour keeps alpha 25.
        assertEquals(ColorUtils.setAlphaComponent(red, 25),
                WidgetsProvider.addAlphaToBackground(app, R.color.widgets_background_01, 10));
    }
}
