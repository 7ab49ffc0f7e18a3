/*
 * Maps the night-mode flag to AppThemeNight or AppTheme for an activity context, and to DARK or
 * LIGHT for Material Dialogs.
 */
package kst.dailytext2017.utils;

import android.app.Activity;
import android.content.Context;
import android.view.ContextThemeWrapper;

import com.afollestad.materialdialogs.Theme;

import kst.dailytext2017.R;

public class Themes {

    /**
     * Wraps the activity instead of changing its own theme, so only views built from the returned
     * context get the chosen style.
     */
    public static Context setTheme(Activity activity, boolean nightMode) {
        int activityTheme = R.style.AppTheme;
        if (nightMode) {
            activityTheme =  R.style.AppThemeNight;
        }
        return new ContextThemeWrapper(activity, activityTheme);
    }

    public static Theme getMaterialDialogTheme(boolean nightMode) {
        Theme theme = Theme.LIGHT;
        if (nightMode) {
            theme = Theme.DARK;
        }
        return theme;
    }
}
