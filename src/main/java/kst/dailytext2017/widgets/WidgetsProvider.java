/*
 * Drives the home-screen widgets that show the day's text from the local database in each widget's
 * chosen language, styled by that widget's stored settings. A system update, or this provider's
 * own "widget_update" broadcast, reaches onUpdate, which handles each widget id in two steps:
 * getRemoteViews reads the widget's row, picks the layout, schedules the midnight refresh alarm
 * and sets the click intent, then showDailyText fills in the text or a fallback message and
 * applies font and background. The two steps share the instance fields languageNumber,
 * showFullLayout and context, so getRemoteViews must run before showDailyText for the same id. A
 * size change saves the new height and renders the widget again.
 */
package kst.dailytext2017.widgets;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.Locale;

import kst.dailytext2017.R;
import kst.dailytext2017.database.ContentTable;
import kst.dailytext2017.database.DBQuery;
import kst.dailytext2017.database.InfoTable;
import kst.dailytext2017.database.WidgetsTable;
import kst.dailytext2017.languages.LanguagesActivity;
import kst.jwutils.CalendarLocale;
import kst.jwutils.Language;
import kst.jwutils.Utils;

@SuppressWarnings("ConstantConditions")
public class WidgetsProvider extends AppWidgetProvider {

    private int spacing = 0;
    private SharedPreferences prefs;
    /**
     * Language slot (1 to 3 when configured) of the widget being rendered, set by getRemoteViews
     * and read by showDailyText through getLanguageNumber.
     */
    private int languageNumber;
    /**
     * Set from the callback argument in onUpdate and onReceive; other methods read this field
     * rather than their own parameters, so it must be set before they run.
     */
    private Context context;
    /**
     * Result of updateLayoutMode; showDailyText shows the top and bottom sections and the
     * description only when it is true.
     */
    private boolean showFullLayout;
    private DBQuery dbQuery;


    /**
     * The system creates the provider through this no-argument constructor, so it must stay.
     */
    public WidgetsProvider() {

    }

    /**
     * For calls made outside the broadcast callbacks, such as clearDeadWidgets, which need the
     * context field to be set.
     */
    public WidgetsProvider(Context context) {
        this.context = context;
    }


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(this.context, appWidgetManager, appWidgetIds);
        int count = appWidgetIds.length;

        this.context = context;

        // The preferences and query instance are fetched again on every update because each
        // broadcast may arrive at a new provider instance.
        prefs = this.context.getSharedPreferences("DailyText2017Prefs", Context.MODE_PRIVATE);
        dbQuery = DBQuery.getInstance(this.context, true);

        // The RemoteViews are built, filled and pushed one widget at a time because the shared
        // fields are overwritten for each id.
        for (int appWidgetId : appWidgetIds) {
            RemoteViews updateView = getRemoteViews(appWidgetId);
            showDailyText(updateView, appWidgetId);
            if (updateView != null) {
                appWidgetManager.updateAppWidget(appWidgetId, updateView);
            }
        }
    }


    /**
     * Builds the widget's RemoteViews from its stored row. A widget with no row falls back to
     * language 1, height 0 and the light small layout. As a side effect it sets languageNumber and
     * showFullLayout for the showDailyText call that follows.
     */
    public RemoteViews getRemoteViews(int appWidgetId) {
        int resId;
        int height;

        // Midnight at the start of today, so the alarm below first fires at the next midnight.
        final Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long dayToday = calendar.getTimeInMillis();

        Cursor cursor = WidgetsTable.select(appWidgetId);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            languageNumber = cursor.getInt(cursor.getColumnIndex("lang_number"));
            height = cursor.getInt(cursor.getColumnIndex("height"));
            String widgetName = cursor.getString(cursor.getColumnIndex("name"));
            resId = this.context.getResources().getIdentifier(widgetName, "layout", this.context.getPackageName());
        } else {
            languageNumber = 1;
            height = 0;
            resId = this.context.getResources().getIdentifier("widget_light_small", "layout", this.context.getPackageName());
        }
        cursor.close();

        setLanguageNumber(languageNumber);

        updateLayoutMode(appWidgetId, height);


        // The per-widget data URI makes each launch Intent distinct under Intent.filterEquals, so
        // every widget keeps its own PendingIntent even though the request code is always 0.
        Uri data = Uri.withAppendedPath(Uri.parse("kst.dailytext2017://widget/id/"), String.valueOf(appWidgetId));

        Intent intent = new Intent(this.context, WidgetsProvider.class);
        intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND | Intent.FLAG_RECEIVER_REPLACE_PENDING);
        intent.putExtra("widget_update", true);
        intent.putExtra("lang_number", languageNumber);
        // Every widget produces an equal broadcast Intent, so FLAG_UPDATE_CURRENT reuses one
        // PendingIntent and setRepeating replaces the earlier alarm instead of adding another; the
        // extras come from whichever widget ran last.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
        // The alarm fires daily from the next midnight, and onReceive then refreshes every widget.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, dayToday + AlarmManager.INTERVAL_DAY,
                AlarmManager.INTERVAL_DAY, pendingIntent);

        Intent launchIntent = new Intent(this.context, LanguagesActivity.class);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        launchIntent.putExtra("from_widget", true);
        launchIntent.putExtra("lang_number", languageNumber);
        launchIntent.setData(data);
        PendingIntent pendingLaunchIntent = PendingIntent.getActivity(this.context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews rv = new RemoteViews(this.context.getPackageName(), resId);
        rv.setOnClickPendingIntent(R.id.widget, pendingLaunchIntent);

        return rv;
    }



    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {

        // Only the minimum height decides the layout; it is saved before getRemoteViews runs
        // because that method reads the height back from the table and calls updateLayoutMode
        // again.
        int height = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int maxHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

        updateLayoutMode(appWidgetId, height);
        WidgetsTable.update(appWidgetId,
                new String[]{"height"},
                new String[]{String.valueOf(height)});

        RemoteViews updateView = getRemoteViews(appWidgetId);
        showDailyText(updateView, appWidgetId);
        if (updateView != null) {
            appWidgetManager.updateAppWidget(appWidgetId, updateView);
        }

        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }




    /**
     * A widget without exactly one row uses font size 2. Larger fonts need more rows for the full
     * layout; for example, height 200 gives 3 rows, and with font size 2 the second condition sets
     * showFullLayout to true.
     */
    private void updateLayoutMode(int appWidgetId, int height) {
        Cursor cursor = WidgetsTable.select(appWidgetId);
        int fontSize;
        if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            fontSize = cursor.getInt(cursor.getColumnIndex("font_size"));
        } else {
            fontSize = 2;
        }
        cursor.close();

        int rows = calculateRowCount(height);

        showFullLayout = (rows >= 2 && fontSize == 1)
                || (rows >= 3 && fontSize < 8)
                || (rows >= 4 && (fontSize >= 8 && fontSize <12))
                || (rows >= 5 && fontSize >= 12);
    }




    private int getLanguageNumber() {
        return languageNumber;
    }

    private void setLanguageNumber(int languageNumber) {
        this.languageNumber = languageNumber;
    }



    /**
     * Returns the largest n with 70 * n - 30 < height. For height 200 the loop stops at n = 4
     * (250), so it returns 3; for height 40 it returns 0; a height of -30 or less gives -1.
     */
    private static int calculateRowCount(int height) {
        int rows = 0;
        int rowHeight = 70;
        int totalHeight = rowHeight * rows - 30;
        while (totalHeight < height) {
            rows++;
            totalHeight = rowHeight * rows - 30;
        }
        rows = rows - 1;

        return rows;
    }



    /**
     * Adds 10 to the stored font setting to get the headline size in sp; for example, setting 2
     * gives a 12sp headline, a 14sp title and an 11sp description.
     */
    public static int getSpWidgetsFontSize(int fontSize) {
        return fontSize + 10;
    }





    /**
     * Fills rv with today's entry for the current languageNumber, or with a fallback message, then
     * applies the widget's font and colour settings. rv must not be null, and getRemoteViews must
     * already have set languageNumber and showFullLayout.
     */
    public void showDailyText(RemoteViews rv, int appWidgetId) {

        String date = CalendarLocale.getCurrentDate("yyyy-MM-dd");

        Cursor cursor = ContentTable.selectOneDay(date, getLanguageNumber());

        if (cursor != null && cursor.getCount() == 0) {
        }

        if (cursor != null && cursor.getCount() >= 1) {
            cursor.moveToFirst();
            String rawTitle = cursor.getString(cursor.getColumnIndex("title"));
            String rawHeadline = cursor.getString(cursor.getColumnIndex("headline"));
            String rawDescription = cursor.getString(cursor.getColumnIndex("description"));

            // prepareTitle runs before tag removal because it matches the raw br tags, which
            // removeTags would otherwise strip.
            String title = Utils.removeTags(prepareTitle(rawTitle), false);
            title = title.replaceAll("&nbsp;"," ");
            String headline = Utils.removeTags(rawHeadline, false);
            headline = headline.replaceAll("&nbsp;"," ");
            String description = Utils.removeTags(rawDescription, false);
            description = description.replaceAll("&nbsp;"," ");

            headline = prepareHeadline(headline);
            String code = InfoTable.select("lang_code_" + getLanguageNumber());
            String localeCode = Language.getLocaleCode(code);

            // Switches the app's resource locale to the entry's language and saves it, so later
            // resource lookups use that language.
            setLanguageOptions(context, localeCode);

            // The title is made visible here, but the styling block below may hide it again
            // according to show_title.
            rv.setViewVisibility(R.id.title, View.VISIBLE);
            rv.setViewVisibility(R.id.iv_line, View.INVISIBLE);


            rv.setTextViewText(R.id.title, title);
            rv.setTextViewText(R.id.headline, headline);
            rv.setTextViewText(R.id.description, description);


            if (showFullLayout) {
                rv.setViewVisibility(R.id.layoutTop, View.VISIBLE);
                rv.setViewVisibility(R.id.layoutBottom, View.VISIBLE);
                rv.setViewVisibility(R.id.description, View.VISIBLE);
            } else {
                rv.setViewVisibility(R.id.layoutTop, View.GONE);
                rv.setViewVisibility(R.id.layoutBottom, View.GONE);
                rv.setViewVisibility(R.id.description, View.GONE);
            }

        } else {

            // No entry exists for today, so stored settings decide which message to show.
            String nsMinDate = InfoTable.select("min_date");
            String nsMaxDate = InfoTable.select("max_date");
            String nsLang1 = InfoTable.select("lang_code_1");
            String nsLang2 = InfoTable.select("lang_code_2");
            String nsLang3 = InfoTable.select("lang_code_3");

            // The "no language" message appears when today falls inside the stored date range,
            // when both range ends are null, or when the current slot has no language code; a slot
            // number outside 1 to 3 always counts as having none. Otherwise the "no text" message
            // appears.
            if (CalendarLocale.isWithinRange(date, nsMinDate, nsMaxDate)
                    || (nsMinDate == null && nsMaxDate == null)
                    || !((getLanguageNumber() == 1 && !"".equals(nsLang1))
                    || (getLanguageNumber() == 2 && !"".equals(nsLang2))
                    || (getLanguageNumber() == 3 && !"".equals(nsLang3)))) {
                switch (getLanguageNumber()) {
                    case 1:
                        rv.setTextViewText(R.id.title, context.getResources()
                                .getText(R.string.widgets_no_language_1));
                        break;
                    case 2:
                        rv.setTextViewText(R.id.title, context.getResources()
                                .getText(R.string.widgets_no_language_2));
                        break;
                    case 3:
                        rv.setTextViewText(R.id.title, context.getResources()
                                .getText(R.string.widgets_no_language_3));
                        break;
                    default:
                        rv.setTextViewText(R.id.title, context.getResources()
                                .getText(R.string.widgets_no_language));
                        break;
                }
                rv.setTextViewText(R.id.headline, context.getResources()
                        .getText(R.string.widgets_no_language_description));

            } else {
                rv.setTextViewText(R.id.title, context.getResources().getText(R.string.widgets_no_text));
                rv.setTextViewText(R.id.headline, context.getResources().getText(R.string.widgets_no_text_description));
            }

            rv.setViewVisibility(R.id.description, View.GONE);
            rv.setViewVisibility(R.id.iv_line, View.INVISIBLE);
        }
        if (cursor != null) cursor.close();


        // Styling applies only when the widget has exactly one stored row; otherwise the layout's
        // own sizes and colours remain.
        Cursor c = WidgetsTable.select(appWidgetId);
        if (c.getCount() == 1) {
            c.moveToFirst();
                int fontSize =
                        c.getInt(c.getColumnIndex("font_size"));
                String rawFontColor =
                        c.getString(c.getColumnIndex("font_color"));
                String rawBackgroundColor =
                        c.getString(c.getColumnIndex("background_color"));
                int backgroundAlpha =
                        c.getInt(c.getColumnIndex("background_alpha"));
                int showTitle =
                        c.getInt(c.getColumnIndex("show_title"));


                int fSize = getSpWidgetsFontSize(fontSize);
                // Colours are stored as resource names and resolved to resource ids at runtime.
                int fontColorId = context.getResources().getIdentifier(
                        rawFontColor, "color", context.getPackageName());
                int fontColor = context.getResources()
                        .getColor(fontColorId);

                int backgroundColorId = context.getResources().getIdentifier(
                        rawBackgroundColor, "color", context.getPackageName());

                // This background name always forces full transparency, whatever alpha is stored.
                if (("widgets_background_00").equals(rawBackgroundColor))
                    backgroundAlpha = 0;
                int backgroundColor = addAlphaToBackground
                        (context, backgroundColorId, backgroundAlpha);
                int titleVisibility = (showTitle == 1) ? View.VISIBLE : View.GONE;

                rv.setInt(R.id.widget, "setBackgroundColor", backgroundColor);
                // TextView.setTextSize(float) uses sp, so these sizes match getSpWidgetsFontSize.
                rv.setFloat(R.id.title, "setTextSize", fSize + 2);
                rv.setViewVisibility(R.id.title, titleVisibility);
                rv.setFloat(R.id.headline, "setTextSize", fSize);
                rv.setFloat(R.id.description, "setTextSize", fSize - 1);

                rv.setTextColor(R.id.title, fontColor);
                rv.setTextColor(R.id.headline, fontColor);
                rv.setTextColor(R.id.description, fontColor);
        }
        c.close();
    }





    @Override
    public void onReceive(final Context context, Intent intent) {
        this.context = context;
        try {
            Bundle extras = intent.getExtras();
            // The provider's own refresh broadcasts, from the alarm or from updateWidgets, carry
            // this extra and refresh every widget id this provider owns; any other broadcast goes
            // to the standard AppWidgetProvider dispatch.
            if (extras != null && extras.getBoolean("widget_update")) {
                AppWidgetManager appWidgetManager =
                        AppWidgetManager.getInstance(this.context);
                int[] appWidgetIds = appWidgetManager
                        .getAppWidgetIds(new ComponentName(this.context, WidgetsProvider.class));
                onUpdate(this.context, appWidgetManager, appWidgetIds);
            } else {
                super.onReceive(this.context, intent);
            }
        } catch (Exception e) {
            // Any exception is caught and printed, so a failed refresh does not escape the
            // receiver.
            e.printStackTrace();
        }
    }



    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        AppWidgetHost appWidgetHost = new AppWidgetHost(this.context, 0);
        for (int appWidgetId : appWidgetIds) {
            // Removes the widget's settings row and releases its id through a host with id 0.
            WidgetsTable.delete(appWidgetId);
            appWidgetHost.deleteAppWidgetId(appWidgetId);
        }
    }


    /**
     * Replaces each pair of br tags, and the text between them, with one newline; for example,
     * "A<br/>B<br/>C" becomes "A\nC".
     */
    public static String prepareTitle(String title) {
        String pattern = "<br[^>]*?>(.*?)<br[^>]*?>";
        return title.replaceAll(pattern, "\n");
    }


    public static String prepareHeadline(String text) {
        String pattern1 = "(\\x20(\\d))";
        String pattern2 = "((\\d)\\x20)";
        String pattern3 = " (";
        String pattern4 = "\u2014";
        String pattern5 = "\u2014\n\u2014";
        text = text.replaceAll(pattern1, "\u00A0$2");
        text = text.replaceAll(pattern2, "$2\u00A0");
        text = text.replace(pattern3, "\n(");
        text = text.replace(pattern4, "\n\u2014");
        text = text.replace(pattern5, "\u2014\u2014");

        return text;
    }


    public static int addAlphaToBackground(Context context, int backgroundColorId, int backgroundAlpha) {
        // Converts the stored alpha from a 0 to 100 scale to 0 to 255; for example, 50 gives 127.
        // ColorUtils.setAlphaComponent throws for results outside 0 to 255, so the stored value
        // must stay within 0 to 100.
        int newBackgroundAlpha = setAlphaRange255To100(backgroundAlpha);
        int backgroundColor = context.getResources().getColor(backgroundColorId);
        return ColorUtils.setAlphaComponent(backgroundColor, newBackgroundAlpha);
    }


    public static void setLanguageOptions(Context context, String localeCode) {

        Resources res = context.getResources();
        Locale locale;
        // The code is used as a language-only Locale and is saved under "locale" before being
        // applied.
        locale = new Locale(localeCode);
        InfoTable.insert("locale", localeCode);

        Configuration configuration = new Configuration();
        configuration.locale = locale;

        // A fresh Configuration is applied, so the new locale affects every later resource lookup
        // through this Resources object.
        res.updateConfiguration(configuration, null);
    }

    public static int setAlphaRange255To100(int backgroundAlpha) {
        return (int) (2.55f * backgroundAlpha);
    }


    /**
     * Triggers the onReceive refresh path for every widget of this provider.
     */
    public static void updateWidgets(Context context) {
        Intent intent = new Intent(context, WidgetsProvider.class);
        intent.putExtra("widget_update", true);
        context.sendBroadcast(intent);
    }


    /**
     * Deletes all widget ids bound to this provider.
     */
    public void clearDeadWidgets() {

        // Uses the context field, so the instance must come from the Context constructor or a
        // callback that set it.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        final ComponentName widget = new ComponentName(context, WidgetsProvider.class);
        AppWidgetHost host = new AppWidgetHost(context, 0);

        final int[] ids = appWidgetManager.getAppWidgetIds(widget);

        // Releases every id currently bound to this provider through a host with id 0; the
        // WidgetsTable rows are not removed here.
        for (final int id : ids) {
            host.deleteAppWidgetId(id);
        }
    }
}
