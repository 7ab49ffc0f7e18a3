package kst.dailytext2017;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import kst.jwutils.Language;
import kst.jwutils.Utils;

/**
 * Builds the HTML pages PagerFragment loads with the base file:///android_asset/: the day page
 * (title, headline, description, read mark and note) and the verses page. The day page holds the
 * JavaScript functions updateMarkAsRead and updateNote, so a page can change without being
 * rebuilt; the body classes decide what shows ("show-note", "mark-as-read", "mark-as-read-past",
 * "night"). Night mode, font type and the font size of the current orientation come from the
 * preferences.
 */
public class ContentHTML {

    private static final String[] FONT_FAMILIES = {"sans-serif", "serif", "monospace"};

    private static final String SCRIPT = "<script>"
            + "function updateMarkAsRead(marked) {"
            + " if (marked === '1') document.body.classList.add('mark-as-read');"
            + " else document.body.classList.remove('mark-as-read'); }"
            + "function updateNote(header, note) {"
            + " if (note === null) { document.body.classList.remove('show-note'); return; }"
            + " document.getElementById('note-header').textContent = header;"
            + " document.getElementById('note').textContent = note;"
            + " document.body.classList.add('show-note'); }"
            + "</script>";

    private final Context context;
    private final String langCode;
    private final SharedPreferences prefs;

    private String title = "";
    private String headline = "";
    private String description = "";
    private String body = "";
    private String noteHeader = "";
    private String note = "";
    private boolean markAsReadIcon = false;
    private String bodyClasses = "";
    private String cssInline = "";

    public ContentHTML(Context context, String langCode) {
        this.context = context;
        this.langCode = langCode;
        prefs = context.getSharedPreferences("DailyText2017Prefs", Context.MODE_PRIVATE);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Adds the read mark: a tick for read days and a notice for past days not read yet.
     */
    public void setMarkAsReadIcon() {
        markAsReadIcon = true;
    }

    /**
     * Adds classes to the body; each call adds to the earlier ones.
     */
    public void setBodyClasses(String classes) {
        bodyClasses += " " + classes;
    }

    public void setNoteHeader(String noteHeader) {
        this.noteHeader = noteHeader;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Adds CSS rules to the page's style element; each call adds to the earlier ones.
     */
    public void setCssInline(String css) {
        cssInline += css + "\n";
    }

    public String getHTML5() {
        String markAsRead = "";
        if (markAsReadIcon) {
            markAsRead = "<div class=\"mark-as-read-icon\"><div class=\"notice\">"
                    + TextUtils.htmlEncode(context.getString(R.string.not_read_yet))
                    + "</div><div class=\"tick-done\"><div></div></div></div>";
        }
        return getHead() + "<body class=\"" + getBodyClasses() + "\">" + markAsRead
                + "<div class=\"title\">" + title + "</div>"
                + "<div class=\"headline\">" + headline + "</div>"
                + "<div class=\"description\">" + description + "</div>"
                + "<div class=\"note\"><h4 id=\"note-header\">" + TextUtils.htmlEncode(noteHeader) + "</h4>"
                + "<p id=\"note\">" + TextUtils.htmlEncode(note) + "</p></div>"
                + "</body></html>";
    }

    public String getVersesHTML5() {
        return getHead() + "<body class=\"verses" + getBodyClasses() + "\">" + body + "</body></html>";
    }

    /**
     * One verse of the verses page: the reference as a heading above its text.
     */
    public static String prepareVersesText(String link, String citation, String body, String langCode) {
        return "<div class=\"verse " + citation + "\" lang=\"" + Language.getLocaleCode(langCode) + "\">"
                + "<h3>" + link + "</h3>" + body + "</div>";
    }

    private String getBodyClasses() {
        return prefs.getBoolean("night_mode", false) ? bodyClasses + " night" : bodyClasses;
    }

    private String getHead() {
        int fontType = prefs.getInt("font_type", 0);
        String fontFamily = FONT_FAMILIES[(fontType >= 0 && fontType < FONT_FAMILIES.length) ? fontType : 0];
        int fontSize = FontSizeActionMode.getFontSize(context, prefs);
        return "<!DOCTYPE html><html lang=\"" + Language.getLocaleCode(langCode) + "\"><head>"
                + "<meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<link rel=\"stylesheet\" href=\"css/content.css\">"
                + "<style>" + Utils.getWebFontSize(fontFamily, 0, fontSize, FontSizeActionMode.MAX_FONT_SIZE)
                + "\nbody {font-family:" + fontFamily + ";}\n" + cssInline + "</style>"
                + SCRIPT + "</head>";
    }
}
