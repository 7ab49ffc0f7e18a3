/*
 * One tab of the widget configuration screen, one tab per language. It reads the widget style
 * settings from shared preferences, looks up today's text for the tab's language, and draws a
 * local preview with controls for background color, font color, font size, background opacity and
 * title visibility. The controls store changes in preferences and ask the hosting WidgetsConfig
 * activity to refresh its tabs. Tapping the preview builds RemoteViews for the widget id from the
 * launching intent, fills them through the same showDailyText method, pushes them to
 * AppWidgetManager, records the settings in WidgetsTable and returns RESULT_OK. showDailyText
 * picks its target by whether remoteViews is null, so it fills the preview first and the real
 * widget once remoteView has created it.
 */
package kst.dailytext2017.widgets;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import kst.dailytext2017.R;
import kst.dailytext2017.database.ContentTable;
import kst.dailytext2017.database.InfoTable;
import kst.dailytext2017.database.WidgetsTable;
import kst.dailytext2017.files_extended.GridView2;
import kst.dailytext2017.languages.LanguagesActivity;
import kst.dailytext2017.utils.Themes;
import kst.jwutils.CalendarLocale;
import kst.jwutils.Language;
import kst.jwutils.Utils;

public class WidgetsConfigTabFragment extends Fragment {

    private Activity mActivity;
    private Context context;
    private LinearLayout rootView;
    /**
     * Overwritten by each newInstance call, so it refers only to the most recently created tab.
     */
    private static WidgetsConfigTabFragment instance = null;
    /**
     * Null until remoteView creates it; showDailyText uses this to choose between filling the
     * widget and filling the on-screen preview.
     */
    private RemoteViews remoteViews;
    private AppWidgetManager appWidgetManager;
    /**
     * Stays invalid when the launching intent lacks the widget id extra, and the activity is then
     * finished.
     */
    private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    private SharedPreferences mPrefs;
    private SharedPreferences.Editor mPrefsEditor;

    private boolean nightMode;
    /**
     * Position in WidgetsColorsFontAdapter.colorsIds of the chosen font color, saved under
     * "widgets_font_color_lp" next to the color's name.
     */
    private int fontColorIndex = 0;
    private int fontSize; // 1 - 15
    private String fontColorName;
    /**
     * Holds a color resource entry name, not an id; showDailyText turns it back into an id with
     * getIdentifier.
     */
    private String backgroundColorName;
    private int backgroundAlpha; // 0 - 100
    private int showTitle; // 0 - 1

    private int tabIndex;
    /**
     * Always tabIndex + 1, so tab 0 shows language 1; it selects the day's text, the InfoTable key
     * "lang_code_N" and the language passed to LanguagesActivity.
     */
    private int languageNumber;


    public WidgetsConfigTabFragment() {
    }

    /**
     * The tab index goes into the arguments bundle so that onActivityCreated can read it back,
     * also after the fragment is recreated.
     */
    public static WidgetsConfigTabFragment newInstance(int tab) {
        instance = new WidgetsConfigTabFragment();
        Bundle args = new Bundle();
        args.putInt("tab", tab);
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
        // Keeps this fragment and its fields across configuration changes of the host activity.
        setRetainInstance(true);
        mActivity = getActivity();
        context = mActivity.getApplicationContext();
        mPrefs = context.getSharedPreferences("DailyText2017Prefs", Context.MODE_PRIVATE);
        mPrefsEditor = mPrefs.edit();
        nightMode = mPrefs.getBoolean("night_mode", false);

        // Every tab reads the same keys, so a change saved from one tab is picked up by the others
        // when they are rebuilt.
        fontColorIndex = mPrefs.getInt("widgets_font_color_lp", fontColorIndex);
        fontSize = mPrefs.getInt("widgets_font_size", 2);
        fontColorName = mPrefs.getString("widgets_font_color", getResources().getResourceEntryName(R.color.widgets_font_color_24));
        backgroundAlpha = mPrefs.getInt("widgets_background_alpha", 100);
        backgroundColorName = mPrefs.getString("widgets_background_color", getResources().getResourceEntryName(R.color.widgets_background_00));
        showTitle = mPrefs.getInt("widgets_show_title", 1);

        // Replaces the application context with the themed one; the adapters, AppWidgetManager and
        // package lookups below all use it.
        context = Themes.setTheme(mActivity, nightMode);
        tabIndex = getArguments().getInt("tab", 0);
        languageNumber = tabIndex + 1;
        // Without extras, or with an invalid id, finish is requested, but this method still runs
        // to its end, including showDailyText.
        Bundle extras = mActivity.getIntent().getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        } else {
            mActivity.finish();
        }
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            mActivity.finish();
        }
        // remoteViews is still null here, so this call fills the preview and wires the controls;
        // rootView already exists because onCreateView runs before onActivityCreated.
        showDailyText();
        // Obtained after the preview is drawn; only remoteView uses it.
        appWidgetManager = AppWidgetManager.getInstance(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (LinearLayout) inflater.inflate(R.layout.widgets_config_tab_fragment, container, false);
        return rootView;
    }

    // Click à l'affichage de l'exemple
    View.OnClickListener sampleClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            remoteView();
        }
    };

    /**
     * Order matters: remoteViews must be assigned before showDailyText so that the text goes into
     * the widget rather than the preview, and setResult must come before finish so the host
     * receives the widget id with RESULT_OK.
     */
    public void remoteView() {

        // Entry name of the widget layout, stored in WidgetsTable as the widget's class name.
        String className = getResources().getResourceEntryName(R.layout.widgets);
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Putting the widget id in the data URI makes each widget's intent distinct, so
        // PendingIntents that share request code 0 but belong to different widgets are not merged
        // by FLAG_UPDATE_CURRENT.
        Uri data = Uri.withAppendedPath(Uri.parse("kst.dailytext2017://widget/id/"), String.valueOf(appWidgetId));
        Intent intent = new Intent(context, LanguagesActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("from_widget", true);
        intent.putExtra("lang_number", languageNumber);
        intent.setData(data);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.widgets);
        remoteViews.setOnClickPendingIntent(R.id.widget, pendingIntent);
        showDailyText();
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        // Numeric settings are stored as strings through the + "" concatenation; the values saved
        // are the current fields, matching what the preview showed.
        WidgetsTable.insertOneWidgets(appWidgetId, languageNumber, className, "", fontSize + "", fontColorIndex + "", fontColorName + "", backgroundColorName + "", backgroundAlpha, showTitle, 1, 1, 0, 0);
        mActivity.setResult(Activity.RESULT_OK, resultValue);
        mActivity.finish();
    }

    public void showDailyText() {
        String TAG = "kst WidgetsConfigTabFragment";
        Log.v(TAG, String.valueOf("showDailyText"));
        String currentDate = CalendarLocale.getCurrentDate("yyyy-MM-dd");
        if ("2016-12-31".equals(currentDate)) currentDate = "2017-01-01"; // Correction
        Cursor cursor = ContentTable.selectOneDay(currentDate, languageNumber);
        // Exactly one row is required; a null cursor, zero rows or several rows all take the else
        // branch, which opens LanguagesActivity and finishes.
        if (cursor != null && cursor.getCount() == 1) {
            cursor.moveToFirst();
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String headline = cursor.getString(cursor.getColumnIndex("headline"));
            title = Utils.removeTags(WidgetsProvider.prepareTitle(title), false);
            title = title.replaceAll("&nbsp;", " ");
            headline = WidgetsProvider.prepareHeadline(Utils.removeTags(headline, false).replaceAll("&nbsp;", " "));

            // Paramètres description et affichages
            int _fontSize = fontSize;
            int _backgroundAlpha = backgroundAlpha;
            int _showTitle = showTitle;
            String _fontColorName = fontColorName;
            String _backgroundColorName = backgroundColorName;
            cursor.close();
            // Reassigning cursor means the single close at the end of the method closes this
            // second cursor; the first one is closed just above.
            cursor = WidgetsTable.select(appWidgetId);
            if (cursor.getCount() == 1) { // La table possède les affichages des widgets
                cursor.moveToFirst();
                _fontSize = cursor.getInt(cursor.getColumnIndex("font_size"));
                _fontColorName = cursor.getString(cursor.getColumnIndex("font_color"));
                _backgroundColorName = cursor.getString(cursor.getColumnIndex("background_color"));
                _backgroundAlpha = cursor.getInt(cursor.getColumnIndex("background_alpha"));
                _showTitle = cursor.getInt(cursor.getColumnIndex("show_title"));
            }
            // Nécessité des options linguistiques
            String langCode = InfoTable.select("lang_code_" + languageNumber);
            String locale = Language.getLocaleCode(langCode);
            WidgetsProvider.setLanguageOptions(context, locale);

            int fontSizeSp = WidgetsProvider.getSpWidgetsFontSize(_fontSize);
            int fontColorId = getResources().getIdentifier(_fontColorName, "color", context.getPackageName());
            int fontColor = getResources().getColor(fontColorId);
            int backgroundColorId = getResources().getIdentifier(_backgroundColorName, "color", context.getPackageName());
            int newBackgroundalpha;
            // The transparent background forces alpha 0 whatever the stored opacity; for example
            // an alpha of 70 with widgets_background_00 still gives 0.
            if ("widgets_background_00".equals(_backgroundColorName))
                newBackgroundalpha = 0;
            else newBackgroundalpha = _backgroundAlpha;
            int backgroundColor = WidgetsProvider.addAlphaToBackground(context, backgroundColorId, newBackgroundalpha);
            int showWidgetTitle = View.VISIBLE;
            if (_showTitle != 1) showWidgetTitle = View.GONE;

            // Affichage
            if (remoteViews != null) {
                remoteViews.setInt(R.id.widget, "setBackgroundColor", backgroundColor);
                // The title is always 2 sp larger than the headline; for example a headline size
                // of 14 gives a title size of 16.
                remoteViews.setFloat(R.id.title, "setTextSize", fontSizeSp + 2);
                remoteViews.setFloat(R.id.headline, "setTextSize", fontSizeSp);
                remoteViews.setViewVisibility(R.id.title, showWidgetTitle);
                remoteViews.setViewVisibility(R.id.iv_line, View.INVISIBLE);
                remoteViews.setTextColor(R.id.title, fontColor);
                remoteViews.setTextColor(R.id.headline, fontColor);
                remoteViews.setTextViewText(R.id.title, title);
                remoteViews.setTextViewText(R.id.headline, headline);
            } else {
                // Exemple d'affichage
                View widgetView = rootView.findViewById(R.id.widget_sample);
                widgetView.setBackgroundColor(backgroundColor);
                widgetView.setOnClickListener(sampleClickListener);
                ImageView iv = (ImageView) widgetView.findViewById(R.id.iv_line);
                iv.setVisibility(View.INVISIBLE);
                TextView tv = (TextView) widgetView.findViewById(R.id.title);
                tv.setText(title);
                tv.setVisibility(showWidgetTitle);
                tv.setTextSize(fontSizeSp + 2);
                tv.setTextColor(fontColor);
                tv = (TextView) widgetView.findViewById(R.id.headline);
                tv.setText(headline);
                tv.setTextSize(fontSizeSp);
                tv.setTextColor(fontColor);
                // Affichage des paramètres au-dessus de la preview
                tv = (TextView) rootView.findViewById(R.id.tv_widgets_font_size);
                // Shows the 1 to 15 step value and the 0 to 100 opacity, not the converted sp
                // size.
                tv.setText(fontSize + "");
                tv = (TextView) rootView.findViewById(R.id.tv_widgets_background_alpha);
                tv.setText(backgroundAlpha + "");
                // Choix possibles des couleurs de fond
                GridView2 backgroundColorsGrid = (GridView2) rootView.findViewById(R.id.gv_background_colors);
                backgroundColorsGrid.setAdapter(new WidgetsColorsBackgroundAdapter(context));
                backgroundColorsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        // Position 0 maps explicitly to the transparent background instead of
                        // being read from colorsIds.
                        int backgroundColor = R.color.widgets_background_00;
                        if (position != 0)
                            backgroundColor = WidgetsColorsBackgroundAdapter.colorsIds[position];
                        // The listener only updates the field and preferences; the preview is
                        // redrawn only if notifyTabsChanged leads the activity to rebuild the
                        // tabs.
                        backgroundColorName = getResources().getResourceEntryName(backgroundColor);
                        mPrefsEditor.putString("widgets_background_color", backgroundColorName);
                        mPrefsEditor.commit();
                        notifyTabsChanged();
                    }
                });
                // Choix possibles des couleurs de police
                GridView2 textColorsGrid = (GridView2) rootView.findViewById(R.id.gv_text_colors);
                textColorsGrid.setAdapter(new WidgetsColorsFontAdapter(context));
                textColorsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        int fontColor = WidgetsColorsFontAdapter.colorsIds[position];
                        // Both the grid position and the color's entry name are saved, so the
                        // chosen item can be found either way.
                        fontColorIndex = position;
                        fontColorName = getResources().getResourceEntryName(fontColor);
                        mPrefsEditor.putInt("widgets_font_color_lp", fontColorIndex);
                        mPrefsEditor.putString("widgets_font_color", fontColorName);
                        mPrefsEditor.commit();
                        notifyTabsChanged();
                    }
                });
                // Agrandissement de la police
                Button increaseFontButton = (Button) rootView.findViewById(R.id.b_widgets_enlarge_font);
                increaseFontButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // notifyTabsChanged runs even when the size was already at a limit and
                        // nothing changed.
                        changeFontSize(1);
                        notifyTabsChanged();
                    }
                });
                // Réduction de la police
                Button reduceFontButton = (Button) rootView.findViewById(R.id.b_widgets_reduce_font);
                reduceFontButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        changeFontSize(-1);
                        notifyTabsChanged();
                    }
                });
                // Augmentation de l'opacité du fond
                Button increaseBackgroundAlphaButton = (Button) rootView.findViewById(R.id.b_widgets_enlarge_alpha);
                increaseBackgroundAlphaButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Opacity moves in steps of 10; from the default of 100, pressing increase
                        // leaves it unchanged because 110 is out of range.
                        changeBackgroundAlpha(10);
                        notifyTabsChanged();
                    }
                });
                // Diminution de l'opacité du fond
                Button reduceBackgroundAlphaButton = (Button) rootView.findViewById(R.id.b_widgets_reduce_alpha);
                reduceBackgroundAlphaButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        changeBackgroundAlpha(-10);
                        notifyTabsChanged();
                    }
                });
                // Afficher le titre du widget
                final boolean showWidgetTitleBool = (showTitle == 1);
                final AppCompatCheckBox chb = (AppCompatCheckBox) rootView.findViewById(R.id.chb_widget_show_title);
                chb.setChecked(showWidgetTitleBool);
                chb.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (chb.isChecked()) {
                            showTitle = 1;
                        } else {
                            showTitle = 0;
                        }
                        mPrefsEditor.putInt("widgets_show_title", showTitle);
                        mPrefsEditor.commit();
                        notifyTabsChanged();
                    }
                });
            }
        } else {
            Intent intent = new Intent(context, LanguagesActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            mActivity.finish();
        }
        // Closes whichever cursor is current; in the one-row path this is the WidgetsTable cursor.
        if (cursor != null)
            cursor.close();
    }

    /**
     * Tests et indique les changements
     */
    private void notifyTabsChanged() {
        // Does nothing when the fragment is detached or is hosted by another activity type.
        if (getActivity() != null && getActivity() instanceof WidgetsConfig) {
            ((WidgetsConfig) getActivity()).updateTabsFragment();
        }
    }

    /**
     * Returns the resulting size; at 15, a change of +1 gives 16, which is rejected, so 15 is
     * returned and nothing is written.
     */
    private int changeFontSize(int change) {
        if (fontSize + change >= 1 && fontSize + change <= 15) { // 1 - 15
            fontSize = fontSize + change;
            mPrefsEditor.putInt("widgets_font_size", fontSize);
            mPrefsEditor.commit();
        }
        return fontSize;
    }

    /**
     * Same pattern for opacity; at 0, a change of -10 is rejected and 0 is returned without
     * saving.
     */
    private int changeBackgroundAlpha(int change) {
        if (backgroundAlpha + change >= 0 && backgroundAlpha + change <= 100) { // 0 - 100
            backgroundAlpha = backgroundAlpha + change;
            mPrefsEditor.putInt("widgets_background_alpha", backgroundAlpha);
            mPrefsEditor.commit();
        }
        return backgroundAlpha;
    }
}
