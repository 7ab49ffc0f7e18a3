/*
 * Shows one day of a 2017 daily-text pager as an HTML page in a web view, built from database
 * rows, with a floating action menu to mark the day as read, share it, and add or edit a favorite
 * note. onCreate reads the language codes and preferences, onCreateView inflates the layout, and
 * onActivityCreated wires the menu buttons before it loads the first language's row. In landscape
 * dual-view mode it also loads a second language's row into a second web view, and onScrollChanged
 * keeps that view's scroll in step with the first. Tapped links in either page become a citation
 * query, and the matching verse rows open in a dialog. Button handlers change database rows and
 * then push the new state into the loaded page through JavaScript calls.
 */
package kst.dailytext2017;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.github.clans.fab.ObservableScrollViewCallbacks;
import com.github.clans.fab.ObservableWebView;
import com.github.clans.fab.ScrollState;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import kst.dailytext2017.backup.MarkedAsRead;
import kst.dailytext2017.database.ContentExractedTable;
import kst.dailytext2017.database.ContentTable;
import kst.dailytext2017.database.DBQuery;
import kst.dailytext2017.database.InfoTable;
import kst.dailytext2017.database.MarkedAsReadTable;
import kst.dailytext2017.database.NotesTable;
import kst.dailytext2017.database.TextTable;
import kst.dailytext2017.favorites.FavoritesMaterialDialog;
import kst.dailytext2017.files_extended.IconizedMenu;
import kst.dailytext2017.files_extended.WebView2;
import kst.jwutils.CalendarLocale;
import kst.jwutils.Utils;

/**
 * Implements the scroll callbacks so that both web views can report to the same onScrollChanged,
 * which tells them apart by the view argument.
 */
public class PagerFragment extends Fragment implements ObservableScrollViewCallbacks {

    /**
     * Static, so every pager page shares them, and each onCreate overwrites them with the values
     * read from InfoTable.
     */
    private static String primaryLangCode, secondaryLangCode;
    /**
     * Static and rewritten by onActivityCreated and by both link handlers from this instance's
     * pageIndex, so it holds whichever page wrote it last.
     */
    private static String currentDate;
    /**
     * Holds the instance most recently built by newInstance.
     */
    private static PagerFragment newestFragment;
    private FrameLayout rootView;
    private ObservableWebView webViewPrimary, webViewSecondary;

    /**
     * Heights in pixels, measured lazily by onScrollChanged; zero means not measured yet.
     */
    private float viewHeight = 0;
    private float primaryContentHeight = 0;
    private float secondaryContentHeight = 0;
    /**
     * Cleared while one web view drives the other, so the scroll it causes does not sync back
     * again.
     */
    private boolean isSyncingScroll = true;
    private boolean markedAsReadEnabled;
    private boolean isMenuVisible = false;
    /**
     * Set only when a second-language row was found and loaded.
     */
    private boolean hasSecondaryView = false;
    private boolean isPending = false;
    private boolean isReady = false;
    private FloatingActionMenu fabMenu;
    /**
     * pageIndex 0 maps to the key "yrt" and other values map to a day of 2017; dualViewMode 1
     * turns the second web view on; markedAsReadState 1 means marked, and any other value counts
     * as unmarked.
     */
    private int pageIndex, orientation, dualViewMode, markedAsReadState;
    private Context appContext;
    private Activity activity;
    private DBQuery dbQuery;
    public Resources mResources;
    private Toast toast;

    /**
     * The Html fields hold the first-language row as stored, and the Plain fields hold the same
     * text stripped by Html.fromHtml for sharing.
     */
    private String titleHtml, headlineHtml, descriptionHtml, titlePlain, headlinePlain, descriptionPlain;

    private FavoritesMaterialDialog mdFavs;
    private boolean isFavorite, nightMode;
    private SharedPreferences prefs;

    /**
     * Stores the page under the "page" argument key, which onCreate reads back; arguments outlive
     * re-creation of the fragment.
     */
    public static PagerFragment newInstance(int page) {
        newestFragment = new PagerFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        newestFragment.setArguments(args);
        return newestFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is kept across configuration changes, so fields set in onCreate survive
        // rotation; the activity is taken again in onActivityCreated.
        setRetainInstance(true);
        // Needs an attached activity here, because the application context feeds the database
        // helper, the toast and the preferences.
        activity = getActivity();
        appContext = activity.getApplicationContext();
        mResources = getResources();
        dbQuery = DBQuery.getInstance(appContext, true);

        primaryLangCode = InfoTable.select("lang_code_selected_1");
        secondaryLangCode = InfoTable.select("lang_code_selected_2");

        // One Toast is reused, and the mark-as-read handler only changes its text, so repeated
        // taps replace the message instead of stacking toasts.
        toast = Toast.makeText(appContext, "", Toast.LENGTH_SHORT);

        // Preferences are read once per instance; because the instance is retained, later changes
        // apply only to newly created pages.
        prefs = appContext.getSharedPreferences("DailyText2017Prefs", Context.MODE_PRIVATE);
        nightMode = prefs.getBoolean("night_mode", false);
        dualViewMode = prefs.getInt("dual_view", 0);
        markedAsReadEnabled = prefs.getBoolean("marked_as_read_on", true);

        // Without arguments pageIndex stays 0, which getCurrentDateKey maps to "yrt".
        Bundle args = getArguments();
        if (args != null) {
            pageIndex = args.getInt("page", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (FrameLayout) inflater.inflate(R.layout.pager_item, container, false);
        // onCreateView runs before onActivityCreated, so setupSecondaryWebView sees this value.
        orientation = Utils.getCurrentOrientation(appContext);
        webViewPrimary = (ObservableWebView) rootView.findViewById(R.id.webview_content);

        return rootView;
    }

    /**
     * Inflates menu_webview into an IconizedMenu anchored on v and shows it; no item handler is
     * attached here.
     */
    public void showPopup(View v) {
        IconizedMenu popup = new IconizedMenu(appContext, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_webview, popup.getMenu());
        popup.show();
    }

    @SuppressWarnings("deprecation")
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A retained fragment is reattached to a new activity after rotation, so the reference
        // taken in onCreate is refreshed here.
        activity = getActivity();
        // Must run before the page load below, which uses webViewSecondary when dual view applies.
        setupSecondaryWebView();

        setupFabMenu();

        // Runs before the HTML is built, so markedAsReadState is already loaded from the database
        // when the body class is chosen.
        if (markedAsReadEnabled) {
            setupMarkAsReadButton();
        }
        setupShareButtons();
        setupFavoritesButton();

        currentDate = getCurrentDateKey();

        Cursor c1 = ContentTable.selectOneDay(currentDate, primaryLangCode);
        assert c1 != null;
        int count = c1.getCount();
        // With no row for the first language, nothing is loaded and the second language is never
        // queried; the cursor is still closed at the end.
        if (count >= 1) {
            c1.moveToFirst();
            titleHtml = c1.getString(c1.getColumnIndex("title")).trim();
            headlineHtml = c1.getString(c1.getColumnIndex("headline")).trim();
            descriptionHtml = c1.getString(c1.getColumnIndex("description")).trim();
            // Plain-text copies are used by the share handlers, which send text without markup.
            titlePlain = Html.fromHtml(titleHtml).toString().trim();
            headlinePlain = Html.fromHtml(headlineHtml).toString().trim();
            descriptionPlain = Html.fromHtml(descriptionHtml).toString().trim();

            webViewPrimary.scrollTo(0, 0);
            webViewPrimary.setBackgroundColor(ContextCompat.getColor(appContext, R.color.transparent));
            webViewPrimary.setVerticalScrollBarEnabled(false);
            webViewPrimary.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            webViewPrimary.addScrollViewCallbacks(this);
            // Every navigation from the page is intercepted: the asset URL is decoded into a
            // citation and shown in a verses dialog, and returning true keeps the web view on the
            // day's page.
            webViewPrimary.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    currentDate = getCurrentDateKey();
                    showVerses(currentDate, decodeAssetUrl(url), primaryLangCode);

                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    if (isMenuVisible) {
                    }
                }
            });

            webViewPrimary.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });

            // JavaScript is needed for the updateMarkAsRead and updateNote calls that the button
            // handlers inject later through loadUrl.
            webViewPrimary.getSettings().setJavaScriptEnabled(true);

            ContentHTML contentHTML = new ContentHTML(appContext, primaryLangCode);
            contentHTML.setTitle(titleHtml);
            contentHTML.setHeadline(headlineHtml);
            contentHTML.setDescription(descriptionHtml);

            if (markedAsReadEnabled) {
                contentHTML.setMarkAsReadIcon();
            }

            // A null note means there is no active favorite; an empty string means a favorite
            // without a comment, which gets its own header.
            String noteText = getNoteForDate(currentDate, primaryLangCode);

            if (noteText != null) {
                int noteHeader = R.string.your_comment;
                if ("".equals(noteText)) {
                    noteHeader = R.string.favorite_without_comment;
                }
                contentHTML.setBodyClasses("show-note");
                contentHTML.setNoteHeader(mResources.getString(noteHeader));
                contentHTML.setNote(noteText);
            }

            // Colors follow night mode and go into inline CSS rules that apply only when the body
            // classes below are set.
            String unreadColor = Utils.getColorHex(appContext, R.color.unread, R.color.unread_night, nightMode);
            String readColor = Utils.getColorHex(appContext, R.color.read, R.color.read_night, nightMode);

            contentHTML.setCssInline(".mark-as-read-past .notice {background-color:" + unreadColor + "}");
            contentHTML.setCssInline(".mark-as-read .tick-done div {background-color:" + readColor + "}");

            // The key "yrt" is not a date, so "2017-01-00" stands in for it in the past-date
            // check.
            String currDate = "yrt".equals(currentDate) ? "2017-01-00" : currentDate;
            boolean pastInCurrentYear = CalendarLocale.isDatePastInCurrentYear(currDate);
            // State 1 was loaded by setupMarkAsReadButton; the two classes are independent, so a
            // past day can carry both.
            if (markedAsReadState == 1) {
                contentHTML.setBodyClasses("mark-as-read");
            }
            if (pastInCurrentYear) {
                contentHTML.setBodyClasses("mark-as-read-past");
            }

            if (Utils.getApiVersion() >= Build.VERSION_CODES.HONEYCOMB) {
                webViewPrimary.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            webViewPrimary.loadDataWithBaseURL("file:///android_asset/", contentHTML.getHTML5(), null, "utf-8", null);

            // Same conditions as setupSecondaryWebView, so webViewSecondary has been looked up
            // whenever this branch runs.
            if (Utils.isLandscapeOrientation(appContext)) {
                if (!"".equals(secondaryLangCode) && dualViewMode == 1) {
                    // The first cursor is closed before the variable is reused; the single close
                    // at the end then closes the second one.
                    c1.close();
                    c1 = ContentTable.selectOneDay(currentDate, secondaryLangCode);
                    assert c1 != null;
                    count = c1.getCount();
                    if (count >= 1) {
                        c1.moveToFirst();
                        hasSecondaryView = true;
                        // The second language's text stays local: the share and favorites
                        // handlers read the fields, which keep the first language's text.
                        String titleHtml2 = c1.getString(c1.getColumnIndex("title"));
                        String headlineHtml2 = c1.getString(c1.getColumnIndex("headline")).trim();
                        String descriptionHtml2 = c1.getString(c1.getColumnIndex("description")).trim();

                        if (hasSecondaryView) {

                            webViewSecondary.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    return false;
                                }
                            });

                            webViewSecondary.setLongClickable(true);
                            webViewSecondary.setWebViewClient(new WebViewClient() {
                                @Override
                                public void onPageFinished(WebView view, String url) {
                                }

                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                                    currentDate = getCurrentDateKey();
                                    showVerses(currentDate, decodeAssetUrl(url), secondaryLangCode);

                                    return true;
                                }
                            });

                            webViewSecondary.scrollTo(0, 0);
                            webViewSecondary.setBackgroundColor(ContextCompat.getColor(appContext, R.color.transparent));
                            webViewSecondary.setVerticalScrollBarEnabled(false);
                            webViewSecondary.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

                            // Both views register the same callback, and onScrollChanged maps each
                            // one's position onto the other.
                            webViewSecondary.addScrollViewCallbacks(this);
                            ContentHTML contentHTML2 = new ContentHTML(appContext, secondaryLangCode);
                            contentHTML2.setTitle(titleHtml2);
                            contentHTML2.setHeadline(headlineHtml2);
                            contentHTML2.setDescription(descriptionHtml2);

                            // The note is looked up again for the second language and may differ
                            // from the first language's note.
                            noteText = getNoteForDate(currentDate, secondaryLangCode);

                            if (noteText != null) {
                                int noteHeader = "".equals(noteText) ?
                                    R.string.favorite_without_comment :
                                    R.string.your_comment;

                                contentHTML2.setBodyClasses("show-note");
                                contentHTML2.setNoteHeader(mResources.getString(noteHeader));
                                contentHTML2.setNote(noteText);
                            }

                            if (Utils.getApiVersion() >= Build.VERSION_CODES.HONEYCOMB) {
                                webViewSecondary.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                            }

                            webViewSecondary.loadDataWithBaseURL("file:///android_asset/", contentHTML2.getHTML5(), null, "utf-8", null);
                        }
                    }
                }
            }
        }
        // Closes whichever cursor c1 holds last: the first-language cursor, or the second-language
        // one after reassignment.
        c1.close();
    }

    /**
     * Returns the note only when exactly one active row exists; zero rows or more than one give
     * null, and the note column itself may be empty.
     */
    private String getNoteForDate(String date, String langCode){
        Cursor c = NotesTable.selectActive(date, langCode);
        String noteText = null;
        if (c.getCount() == 1) {
            c.moveToFirst();
            noteText = c.getString(c.getColumnIndex("note"));
        }
        c.close();

        return noteText;
    }

    private String decodeAssetUrl(String url) {
        String decodedUrl;
        try {
            decodedUrl = URLDecoder.decode(url.replace("file:///android_asset/", ""), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            decodedUrl = null;
        }

        return decodedUrl;
    }

    /**
     * Builds an SQL OR condition from a "&"-joined citation, where the first part is kept whole
     * and each later part gets the prefix. For example, "pcitation1&2" with prefix "pcitation"
     * gives " citation = 'pcitation1' OR citation = 'pcitation2'". The -1 limit keeps trailing
     * empty parts, so "citation4&" adds a bare "citation". Each value is quoted with
     * sqlEscapeString.
     */
    private static String buildCitationCondition(String citation, String prefix) {
        String[] parts = citation.split("&", -1);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append(" OR");
            }
            String value = (i == 0) ? parts[i] : prefix + parts[i];
            sb.append(" citation = ").append(DatabaseUtils.sqlEscapeString(value));
        }
        return sb.toString();
    }

    private void showVerses(String date, String citation, String langCode) {
        Cursor cc;
        String versesHtml = "";
        String sCitations = "";

        if (citation.indexOf("pcitation") == 0) {
            sCitations = buildCitationCondition(citation, "pcitation");
            cc = ContentExractedTable.selectVerses(date, sCitations, langCode);
        } else if (citation.indexOf("citation") == 0) {
            sCitations = buildCitationCondition(citation, "citation");
            cc = ContentExractedTable.selectVerses(date, sCitations, langCode);
        } else {
            cc = ContentExractedTable.selectWebVerses(citation.replace("file://", ""));
        }
        // Each row adds its link up to the first "|", its citation and its body, rendered by
        // ContentHTML; rows with an empty citation add nothing.
        int count = cc.getCount();
        if (count > 0) {
            cc.moveToFirst();
            String eLink, eCitation, link, eBody;
            while (!cc.isAfterLast()) {
                eLink = cc.getString(cc.getColumnIndex("link"));
                eLink = eLink.split("\\|")[0];
                eCitation = cc.getString(cc.getColumnIndex("citation"));
                eBody = cc.getString(cc.getColumnIndex("body"));
                link = "";
                if (!"".equals(eCitation)) {
                    link = ContentHTML.prepareVersesText(eLink, eCitation, eBody, langCode);
                }
                versesHtml += link;
                cc.moveToNext();
            }
        }else{
            // When nothing matches, the same condition is tried once more on the next date.
            date = CalendarLocale.getNextDate(date);
            cc.close();
            cc = ContentExractedTable.selectVerses(date, sCitations, langCode);
            count = cc.getCount();
            if (count > 0) {
                cc.moveToFirst();
                String eLink, eCitation, link, eBody;
                while (!cc.isAfterLast()) {
                    eLink = cc.getString(cc.getColumnIndex("link"));
                    eLink = eLink.split("\\|")[0];
                    eCitation = cc.getString(cc.getColumnIndex("citation"));
                    eBody = cc.getString(cc.getColumnIndex("body"));
                    link = ContentHTML.prepareVersesText(eLink, eCitation, eBody, langCode);
                    versesHtml += link;
                    cc.moveToNext();
                }
            }
        }
        cc.close();

        ContentHTML contentHTML = new ContentHTML(appContext, langCode);
        contentHTML.setBody(versesHtml);
        // Verses open in a new WebView2 inside a dialog; the long-click listener consumes long
        // presses, so no text-selection action starts.
        WebView2 versesWebView = new WebView2(appContext);

        versesWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        versesWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        versesWebView.loadDataWithBaseURL("file:///android_asset/", contentHTML.getVersesHTML5(), null, "utf-8", null);

        Utils.doKeepDialog(new MaterialDialog.Builder(activity)
                .customView(versesWebView, true)
                .positiveText(R.string.close)
                .show());
    }

    /**
     * Heights are measured the first time either one is zero; content height is in CSS pixels and
     * is scaled by density. The scroll is mapped by the ratio of the scrollable ranges: with view
     * 1000, primary 3000 and secondary 2000, a primary scrollY of 1000 gives 1000 × 1000 / 2000 =
     * 500 on the secondary.
     */
    @Override
    public void onScrollChanged(ObservableWebView view, int scrollX, int scrollY, boolean firstScroll, boolean dragging) {
        if (isAdded() && hasSecondaryView) {
            if (primaryContentHeight == 0 || secondaryContentHeight == 0) {
                float density = getResources().getDisplayMetrics().density;
                viewHeight = view.getHeight();
                primaryContentHeight = webViewPrimary.getContentHeight() * density;
                secondaryContentHeight = webViewSecondary.getContentHeight() * density;
            }

            // keep both web views at the same relative scroll position
            if (isSyncingScroll) {
                isSyncingScroll = false;
                if (view == webViewPrimary) {
                    int scroll = Math.round(view.getScrollY() * (secondaryContentHeight - viewHeight) / (primaryContentHeight - viewHeight));
                    // Calls onOverScrolled directly to move the other view without going through
                    // the flag again.
                    webViewSecondary.onOverScrolled(scrollX, scroll, true, true);

                } else if (view == webViewSecondary) {
                    int scroll = Math.round(view.getScrollY() * (primaryContentHeight - viewHeight) / (secondaryContentHeight - viewHeight));
                    webViewPrimary.onOverScrolled(scrollX, scroll, true, true);

                }
                isSyncingScroll = true;
            }
        }
    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
    }

    /**
     * The second web view is looked up and shown only in landscape (orientation holds
     * Utils.getCurrentOrientation's ORIENTATION_LANDSCAPE), with a non-empty
     * second language code and dual view mode 1. Otherwise webViewSecondary stays null.
     */
    private void setupSecondaryWebView() {
        if (orientation == kst.jwutils.Constants.ORIENTATION_LANDSCAPE) {
            if (!"".equals(secondaryLangCode)) {
                if (dualViewMode == 1) {
                    LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.ll_webview_2);
                    ll.setVisibility(LinearLayout.VISIBLE);
                    webViewSecondary = (ObservableWebView) rootView.findViewById(R.id.webview_content_2);
                }
            }
        }
    }

    /**
     * Attaches the menu to the primary web view and closes it when the user touches outside it.
     */
    private void setupFabMenu() {
        View fabMenuLayout = rootView.findViewById(R.id.included_fab_menu);
        this.fabMenu = (FloatingActionMenu) fabMenuLayout.findViewById(R.id.fab_menu);

        this.fabMenu.attachToWebView(webViewPrimary);

        if (this.fabMenu != null) {
            this.fabMenu.setClosedOnTouchOutside(true);
        }
    }

    /**
     * Loads this page's stored read state and sets the button label from it. A tap closes the menu
     * and, 300 ms later, toggles the state, writes it, updates the page, the calendar menu, the
     * label and the toast.
     */
    private void setupMarkAsReadButton() {
        final String dateKey = getCurrentDateKey();

        if (markedAsReadEnabled) {
            markedAsReadState = MarkedAsReadTable.selectIsMarkedByDate(dateKey);
        }
        View fabMenuLayout = rootView.findViewById(R.id.included_fab_menu);
        final FloatingActionButton fab;
        fab = (FloatingActionButton) fabMenuLayout.findViewById(R.id.fab_item_marked_as_read);
        fab.setVisibility(View.VISIBLE);

        int fabLabel = R.string.mark_as_read;
        // State 1 offers unmarking, and every other state offers marking.
        if (markedAsReadState == 1) {
            fabLabel = R.string.unmark_as_read;
        }

        fab.setLabelText(mResources.getString(fabLabel));
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fabMenu.close(true);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int fabLabel = R.string.mark_as_read;
                        String msg = getResources().getString(R.string.unmarked_as_read);

                        // A state of 1 becomes 0, and any other value becomes 1.
                        if (markedAsReadState == 1) {
                            markedAsReadState = 0;
                        } else {
                            markedAsReadState = 1;
                            fabLabel = R.string.unmark_as_read;
                            msg = getResources().getString(R.string.marked_as_read);
                        }

                        String[] fields = {"marked"};
                        // The state is stored as the string "0" or "1".
                        String[] values = {"" + markedAsReadState};
                        int updated = MarkedAsReadTable.updateByDate(dateKey, fields, values);
                        // The backup file is written only when exactly one row changed for this
                        // date.
                        if (updated == 1) {
                            MarkedAsRead.saveToFile(dateKey);
                        }

                        // Only the primary page gets the JavaScript update.
                        updateMarkAsReadJs(webViewPrimary, markedAsReadState);
                        refreshCalendarMenu();
                        fab.setLabelText(appContext.getResources().getString(fabLabel));
                        toast.setText(msg);
                        toast.show();

                    }
                }, 300);
            }
        });
    }

    /**
     * Long press shares the day with its verses, and a plain tap shares it without them; both run
     * 300 ms after closing the menu.
     */
    private void setupShareButtons() {
        final String dateKey = getCurrentDateKey();
        View fabMenuLayout = rootView.findViewById(R.id.included_fab_menu);
        final FloatingActionButton fab = (FloatingActionButton) fabMenuLayout.findViewById(R.id.fab_item_share_to);

        fab.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                fabMenu.close(true);

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The subject joins the title and the cover text, for example "Title,
                        // Cover".
                        String cover = TextTable.selectText("cover", primaryLangCode);
                        // Uses the first language's title fields set in onActivityCreated.
                        String subject = titlePlain + ", " + cover;
                        String text = titlePlain + "\n\n";
                        // Uses the dateKey captured when the buttons were set up, not the shared
                        // static date.
                        String verses = buildVersesText(dateKey);
                        // An empty headline is left out, so no blank paragraph appears.
                        if (!"".equals(headlinePlain)) {
                            text += "" + headlinePlain + "\n\n";
                        }

                        text += descriptionPlain + "\n\n" +
                            "\u2013\u2013\u2013\n\n" +
                            verses +
                            "Sent from Daily Text 2017 - Pro / Android App / Google Play\n" +
                            "https://play.google.com/store/apps/developer?id=SampleDeveloper";

                        shareText(subject, text);
                    }
                }, 300);
                // Returning true consumes the long press, so the tap handler below does not also
                // fire.
                return true;
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fabMenu.close(true);

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String cover = TextTable.selectText("cover", primaryLangCode);
                        String subject = titlePlain + ", " + cover;
                        String text = titlePlain + "\n\n";
                        if (!"".equals(headlinePlain)) {
                            text += "" + headlinePlain + "\n\n";
                        }

                        text += descriptionPlain + "\n\n" +
                            "\u2013\u2013\u2013\n\n" +
                            "Sent from Daily Text 2017 - Pro / Android App / Google Play\n" +
                            "https://play.google.com/store/apps/developer?id=SampleDeveloper";


                        shareText(subject, text);
                    }
                }, 300);
            }
        });
    }

    /**
     * Sets the label from whether an active note exists. A tap checks again, because the note may
     * have changed since setup, then opens the favorites dialog in update mode with Remove or in
     * insert mode.
     */
    private void setupFavoritesButton() {
        final String dateKey = getCurrentDateKey();

        final View fabMenuLayout = rootView.findViewById(R.id.included_fab_menu);
        final FloatingActionButton fab = (FloatingActionButton) fabMenuLayout.findViewById(R.id.fab_item_add_to_favorites);
        int fabLabel = R.string.add_to_favorites;
        Cursor cFavs = NotesTable.selectActive(dateKey, primaryLangCode);
        if (cFavs.getCount() > 0) {
            cFavs.moveToFirst();
            fabLabel = R.string.edit_favorites;
            isFavorite = true;
        } else {
            isFavorite = false;
        }
        cFavs.close();
        fab.setLabelText(mResources.getString(fabLabel));
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fabMenu.close(true);

                // This local shadows the static currentDate and keeps this page's key for the
                // dialog.
                final String currentDate = getCurrentDateKey();
                Cursor cFavs = NotesTable.selectActive(currentDate, primaryLangCode);
                if (cFavs.getCount() > 0) {
                    cFavs.moveToFirst();
                    isFavorite = true;
                } else {
                    isFavorite = false;
                }
                cFavs.close();

                final Bundle args = new Bundle();

                args.putString("lang_code", primaryLangCode);
                args.putString("date", currentDate);
                args.putString("title", titleHtml);
                args.putString("headline", headlineHtml);
                args.putString("description", descriptionHtml);

                if (isFavorite) {

                    MaterialDialog.Builder mBuilder =
                        new MaterialDialog.Builder(activity)
                            .title(R.string.favorites)
                            .customView(R.layout.favorites_dialog, true)
                            .negativeText(R.string.cancel)
                            .positiveText(R.string.save)
                            .neutralText(R.string.remove);

                    mBuilder.build();

                    // The existing note's uuid lets update mode edit that row; it stays empty when
                    // no note is found.
                    Cursor c = NotesTable.selectNote4Date(currentDate, primaryLangCode);
                    String oldNoteUUID = "";
                    if (c.getCount() > 0) {
                        c.moveToPosition(0);
                        oldNoteUUID = c.getString(c.getColumnIndex("uuid"));
                    }
                    c.close();
                    mdFavs = new FavoritesMaterialDialog(mBuilder, activity, args, new FavoritesMaterialDialog.FavoritesMaterialDialogListener() {
                        @Override
                        public void onRemove(FavoritesMaterialDialog dialog) {
                            // After removal the label goes back to adding, and the page's note
                            // block is cleared by passing null.
                            fab.setLabelText(mResources.getString(R.string.add_to_favorites));
                            updateNoteJs(webViewPrimary, null);
                            refreshFavoritesMenu();
                        }

                        @Override
                        public void onSave(FavoritesMaterialDialog dialog, String note) {
                            updateNoteJs(webViewPrimary, note);
                            refreshFavoritesMenu();
                        }

                    });
                    // MODE_UPDATE edits an existing favorite and offers Remove. MODE_INSERT below
                    // only adds.
                    mdFavs.setMode(FavoritesMaterialDialog.MODE_UPDATE);
                    mdFavs.setUuid(oldNoteUUID);
                    mdFavs.show();

                } else {
                    MaterialDialog.Builder mBuilder =
                        new MaterialDialog.Builder(activity)
                            .title(R.string.favorites)
                            .customView(R.layout.favorites_dialog, true)
                            .negativeText(R.string.cancel)
                            .positiveText(R.string.save);

                    mBuilder.build();

                    mdFavs = new FavoritesMaterialDialog(mBuilder, activity, args, new FavoritesMaterialDialog.FavoritesMaterialDialogListener() {
                        @Override
                        public void onRemove(FavoritesMaterialDialog dialog) {
                        }

                        @Override
                        public void onSave(FavoritesMaterialDialog dialog, String note) {
                            // After the first save the button switches to editing.
                            fab.setLabelText(mResources.getString(R.string.edit_favorites));
                            updateNoteJs(webViewPrimary, note);
                            refreshFavoritesMenu();
                        }
                    });
                    mdFavs.setMode(FavoritesMaterialDialog.MODE_INSERT);
                    mdFavs.show();

                }

                Utils.doKeepDialog(mdFavs);
            }
        });
    }

    /**
     * Collects rows matching the fixed LIKE condition as "link – body" paragraphs and ends them
     * with a "---" separator. It then removes every tag with a lazy regex, so "<b>John 3:16</b> –
     * text" becomes "John 3:16 – text". With no rows it returns an empty string, and the share
     * text gets no verses block.
     */
    private String buildVersesText(String date) {
        String verses = "";
        String text;

        Cursor cc = ContentExractedTable.selectVerses(date, " ce.citation LIKE 'c%25' ", primaryLangCode);
        if (cc.getCount() > 0) {
            cc.moveToFirst();
            while (!cc.isAfterLast()) {
                text = cc.getString(cc.getColumnIndex("body")).trim();
                verses += cc.getString(cc.getColumnIndex("link")) + " \u2013 " + text + "\n\n";
                cc.moveToNext();
            }
            verses += "---\n\n";

            // strip HTML tags
            verses = verses.replaceAll("<[^>]*?>", "");
        }
        cc.close();

        return verses;
    }

    /**
     * Sends plain text with subject and body through an ACTION_SEND chooser titled with send_to.
     */
    private void shareText(String subject, String text) {
        Intent txtIntent = new Intent();
        txtIntent.setAction(Intent.ACTION_SEND);
        txtIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        txtIntent.putExtra(Intent.EXTRA_TEXT, text);
        txtIntent.setType("text/plain");
        startActivity(Intent.createChooser(txtIntent, getResources().getText(R.string.send_to)));
    }

    /**
     * Page 0 maps to the fixed key "yrt", and every other page is converted by CalendarLocale as a
     * day of 2017.
     */
    private String getCurrentDateKey() {
        return (pageIndex == 0) ? "yrt" : CalendarLocale.getDayOfYearToDate(2017, pageIndex);
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        // Once set, the flag stays true; hiding the menu later does not clear it.
        if (visible)
            isMenuVisible = true;
    }

    private void refreshCalendarMenu() {
        // Only a MainActivity host has the calendar menu to refresh; with no activity or another
        // host, nothing happens.
        if (getActivity() != null && (getActivity() instanceof MainActivity)) {
            ((MainActivity) getActivity()).updateMenuCalendarFragment();
        }
    }

    private void refreshFavoritesMenu() {
        if (getActivity() != null && (getActivity() instanceof MainActivity)) {
            ((MainActivity) getActivity()).updateMenuFavoritesFragment();
        }
    }

    private void updateMarkAsReadJs(ObservableWebView webView, int marked) {
        // Passes the state as a quoted string, so a state of 1 runs updateMarkAsRead('1').
        if (webView != null)
            webView.loadUrl("javascript:updateMarkAsRead('" + marked + "');");
    }

    /**
     * Picks the header the same way onActivityCreated does and escapes both strings. With a note
     * "it's", the call is updateNote('<header>', 'it\'s').
     */
    private void updateNoteJs(ObservableWebView webView, String note) {
        if (webView != null) {
            String comment = mResources.getString(R.string.your_comment);
            if (note != null && "".equals(note))
                comment = mResources.getString(R.string.favorite_without_comment);
            String n = (note != null) ? "'" + escapeJsString(note) + "'" : note; // passes JS null when there is no note
            webView.loadUrl("javascript:updateNote('" + escapeJsString(comment) + "', " + n + ");");
        }
    }

    // escapes text for use inside a single-quoted JavaScript string literal
    private static String escapeJsString(String text) {
        // Backslashes are doubled first so the backslashes added by the later replacements are not
        // doubled again; for example a'b becomes a\'b.
        return text.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

    /**
     * Restarts the host activity with its own intent, without animations and with clear-top, so
     * the pages are rebuilt.
     */
    protected void reloadActivity() {
        Intent intent = activity.getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.finish();
        activity.overridePendingTransition(0, 0);
        startActivity(intent);
    }

    /**
     * Exposes toast to page scripts and shows the passed text in a short Toast using the context
     * field.
     */
    public class JavaScriptInterface {
        Context context;

        @JavascriptInterface
        public void toast(String str) {
            Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
        }
    }

}
