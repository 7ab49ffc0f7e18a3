package kst.dailytext2017;

import android.content.Context;

import kst.dailytext2017.widgets.WidgetsProvider;

/**
 * Switches the app's resource locale to the selected language.
 */
public class CheckLocale {

    private final Context context;

    public CheckLocale(Context context) {
        this.context = context;
    }

    public void setLocale(String localeCode) {
        WidgetsProvider.setLanguageOptions(context, localeCode);
    }
}
