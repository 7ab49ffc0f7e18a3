/*
 * Static and instance helpers for an Android app. They cover device identification, app version
 * and theme lookups, day/night color and drawable choice, orientation and screen control, window
 * brightness, and text processing. The device ID path reads Build fields through getInfo, adds
 * telephony and Settings values, and reduces them to an MD5 hex string. The language helpers
 * (accentFold, noAccentsRegex, buildReplaceString) all draw their tables from
 * mapLanguageCharacters, keyed by the same iso code plus a type string. Only the instance methods
 * depend on the Context given to the constructor.
 */
package kst.jwutils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Instances carry a Context for the device, telephony and package queries. Every other method is
 * static and takes what it needs per call, so it can be used without constructing the class.
 */
public class Utils {

    /**
     * Supplies the content resolver, telephony service and package manager to the instance
     * methods, so it must be non-null before any of them runs.
     */
    private Context context;
    /**
     * Kept with build so getInfo can look up Build fields by name at run time instead of naming
     * each constant in code.
     */
    private Class<Build> buildClass;
    private Build build;
    
    public Utils(Context context) {
        this.context = context;
        this.buildClass = Build.class;
        this.build = new Build();
    }

    /**
     * Returns a fresh random (version 4) UUID in its 36-character hyphenated text form,
     * independent of any instance state.
     */
    public static String randomUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * Looks up the public Build field with the exact name given, such as "MODEL", and casts its
     * value to String. An unknown name or an access failure prints the stack trace and leaves the
     * result as the empty string, so callers such as getUniqueID still get a usable value.
     */
    public String getInfo(String field) {
        String info = "";
        try {
            Field fld = this.buildClass.getField(field);
            info = (String) fld.get(this.build);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Reads Settings.Secure.ANDROID_ID through this instance's content resolver. It is one of the
     * inputs hashed by getUniqueID.
     */
    public String getAndroidID() {
        return Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getImei() {
        // Shortcut for the "deviceId" branch of getTelephonyOverview.
        return getTelephonyOverview("deviceId");
    }

    /**
     * Chooses one TelephonyManager getter by an exact, case-sensitive key. A key that matches none
     * of the eleven branches returns the initial empty string. The key "simSubscriberId" maps to
     * getSubscriberId, so the key names are not always the getter names.
     */
    public String getTelephonyOverview(String type) {
        String info = "";
        // The service is fetched through the application context rather than the context as given.
        TelephonyManager tm = (TelephonyManager) this.context.getApplicationContext().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

        if ("deviceId".equals(type)) {
            info = tm.getDeviceId();
        } else if ("deviceSoftwareVersion".equals(type)) {
            info = tm.getDeviceSoftwareVersion();
        } else if ("line1Number".equals(type)) {
            info = tm.getLine1Number();
        } else if ("networkCountryIso".equals(type)) {
            info = tm.getNetworkCountryIso();
        } else if ("networkOperator".equals(type)) {
            info = tm.getNetworkOperator();
        } else if ("networkOperatorName".equals(type)) {
            info = tm.getNetworkOperatorName();
        } else if ("simCountryIso".equals(type)) {
            info = tm.getSimCountryIso();
        } else if ("simOperator".equals(type)) {
            info = tm.getSimOperator();
        } else if ("simOperatorName".equals(type)) {
            info = tm.getSimOperatorName();
        } else if ("simSerialNumber".equals(type)) {
            info = tm.getSimSerialNumber();
        } else if ("simSubscriberId".equals(type)) {
            info = tm.getSubscriberId();
        }

        return info;
    }

    public String getUniqueID() {
        // Type 1 means only the six-property length fingerprint is mixed into the hash, without
        // the extra seven digits of type 2.
        return Utils.this.getUniqueID(1);
    }

    /**
     * Builds a stable per-device ID by hashing IMEI, a digit string derived from Build property
     * lengths, ANDROID_ID and SERIAL. Any type other than 2 behaves like type 1. The result is
     * always 32 lowercase hex characters, because MD5 yields 16 bytes and each byte is written as
     * two digits.
     */
    public String getUniqueID(int type) {
        String BOARD = Utils.this.getInfo("BOARD");
        String BRAND = Utils.this.getInfo("BRAND");
        String DEVICE = Utils.this.getInfo("DEVICE");
        String MODEL = Utils.this.getInfo("MODEL");
        String PRODUCT = Utils.this.getInfo("PRODUCT");
        String MANUFACTURER = Utils.this.getInfo("MANUFACTURER");
        String SERIAL = Utils.this.getInfo("SERIAL");
        String DISPLAY = Utils.this.getInfo("DISPLAY");
        String HOST = Utils.this.getInfo("HOST");
        String USER = Utils.this.getInfo("USER");
        String ID = Utils.this.getInfo("ID");
        String CPU_ABI = Utils.this.getInfo("CPU_ABI");
        String TAGS = Utils.this.getInfo("TAGS");
        String TYPE = Utils.this.getInfo("TYPE");

        // Together with IMEI and SERIAL, this is the part that tells two devices of the same model
        // apart. The Build lengths alone are shared by every unit of a model.
        String ANDROID_ID = Utils.this.getAndroidID();
        String IMEI = Utils.this.getImei();

        // "35" followed by one digit per build property length
        String fct = "35" +
                BOARD.length() % 10 +
                BRAND.length() % 10 +
                DEVICE.length() % 10 +
                MODEL.length() % 10 +
                PRODUCT.length() % 10 +
                MANUFACTURER.length() % 10;

        // Type 2 adds seven more digits, from CPU_ABI through USER, so the same device gives a
        // different ID for type 1 and type 2.
        if (type == 2) {
            fct += CPU_ABI.length() % 10 +
                    DISPLAY.length() % 10 +
                    HOST.length() % 10 +
                    ID.length() % 10 +
                    TAGS.length() % 10 +
                    TYPE.length() % 10 +
                    USER.length() % 10;
        }
        // The order of concatenation is part of the ID. Reordering the parts or adding one changes
        // every ID this method returns for the same device.
        String text = IMEI + fct + ANDROID_ID + SERIAL;
        MessageDigest m = null;
        try {
            // The algorithm is requested by its standard name, so the returned bytes are a
            // standard MD5 digest of the text.
            m = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        m.update(text.getBytes(), 0, text.length());
        byte[] md5hash = m.digest();
        StringBuilder stringbuffer = new StringBuilder();
        for (byte b : md5hash) {
            // The mask turns the signed byte into 0..255. For example, byte -1 becomes 255 and is
            // written as "ff".
            int i = b & 0x000000FF;
            // Values up to 15 get a leading zero so each byte keeps two digits. For example, 0x0A
            // is written as "0a" rather than "a", which keeps the total length at 32.
            stringbuffer.append(i <= 0x0F ? "0" : "")
                    .append(Integer.toHexString(i));
        }

        String deviceID = stringbuffer.toString();
        return deviceID;
    }

    /**
     * Wall-clock Unix time in whole seconds, with the millisecond remainder truncated. For
     * example, 1500 ms since the epoch gives 1.
     */
    public static long getCurrentDateTimeInSecond() {
        return System.currentTimeMillis() / 1000L;
    }

    public static long getNanoTime() {
        // System.nanoTime divided by 1,000,000 gives milliseconds on a monotonic clock. It suits
        // measuring intervals but is not a calendar time.
        return System.nanoTime() / 1000000;
    }

    /**
     * Linear scan that stops at the first element equal to s. An empty array gives false.
     */
    public static boolean arrayContain(String[] values, String s) {
        boolean b = false;
        for (String val : values) {
            if (val.equals(s)) {
                b = true;
                break;
            }
        }
        return b;
    }

    public static int getApiVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * True when the running platform's SDK level is at least ver. Other helpers here use it to
     * pick a code path that only exists on newer releases.
     */
    public static boolean isCompatibleApiVersion(int ver) {
        return (Build.VERSION.SDK_INT >= ver) ? true : false;
    }

    /**
     * Returns either the versionName (when versionName is true) or the integer versionCode turned
     * into a string. If the package lookup fails, the results fall back to "?" and "0".
     */
    public String getAppVersionInfo(boolean versionName) {
        int versionCode = 0;
        String versionNme = "?";

        try {
            String pkg = this.context.getPackageName();
            PackageInfo pkgInfo = this.context.getPackageManager().getPackageInfo(pkg, 0);
            versionNme = pkgInfo.versionName;
            versionCode = pkgInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Appending "" to versionCode is what turns the int into the String result.
        String retour = (versionName) ? versionNme : versionCode + "";

        return retour;
    }

    public String getAppVersion() {
        return Utils.this.getAppVersionInfo(true);
    }

    public String getAppVersionCode() {
        return Utils.this.getAppVersionInfo(false);
    }

    /**
     * Calls Context's getThemeResId by reflection because it is not part of the public API. Any
     * failure, such as the method being absent, prints the stack trace and returns 0.
     */
    public static int getThemeResourceId(Activity activity) {
        int themeId = 0;
        try {
            Method method = Context.class.getMethod("getThemeResId");
            // Makes the reflective invoke succeed even if the method is not publicly accessible on
            // this platform.
            method.setAccessible(true);
            themeId = (Integer) method.invoke(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return themeId;
    }

    /**
     * Reads one attribute from the style whose id getThemeResourceId returned, then returns the
     * resource id that attribute points to. It returns 0 if the attribute is not set in that
     * style.
     */
    public static int getThemeResourceIdAttr(Activity activity, int attr) {
        int resId = getThemeResourceId(activity);
        // use themeId to Retrieve a TypedArray of desired attribute
        TypedArray a = activity.getApplicationContext().getTheme().obtainStyledAttributes(resId, new int[]{attr});
        // Index 0 is the only attribute requested. The second argument 0 is the value returned
        // when the attribute has no resource id.
        int resourceId = a.getResourceId(0, 0);
        // The TypedArray is recycled only after the value has been read, since reading from a
        // recycled array is not allowed.
        a.recycle();

        return resourceId;
    }

    /**
     * Resolves the day or night color and writes it as "#" plus the hex of the ARGB int. A leading
     * fully opaque "ff" alpha is then dropped. For example, 0xFF336699 gives "#ff336699", which
     * becomes "#336699", while a half-transparent 0x80336699 stays "#80336699".
     */
    public static String getColorHex(Context _context, int colorDay, int colorNight, boolean night) {
        int col = _context.getResources().getColor(colorDay);
        String hex = (night) ? Integer.toHexString(_context.getResources().getColor(colorNight)) : Integer.toHexString(col);

        return ("#" + hex).replace("#ff", "#");
    }

    public static Drawable addColorToImage(Context _context, int drawable, int drawableAlt, String _color, boolean night) {
        // Uses SRC_ATOP as the default blend, which keeps the image's transparency and replaces
        // its visible pixels with the color.
        return addColorToImage(_context, drawable, drawableAlt, _color, PorterDuff.Mode.SRC_ATOP, night);
    }

    /**
     * Finds a color resource by its name in the app package and reads it as a string. The string
     * is parsed with Color.parseColor, so the resource must resolve to text such as "#RRGGBB" or
     * "#AARRGGBB". The night flag picks drawableAlt instead of drawable.
     */
    public static Drawable addColorToImage(Context _context, int drawable, int drawableAlt, String _color, PorterDuff.Mode porterduff, boolean night) {
        String packageName = _context.getPackageName();
        // getIdentifier returns 0 when no color of that name exists. The following getString then
        // fails with a resource-not-found error.
        int colorId = _context.getResources().getIdentifier(_color, "color", packageName);
        String color = _context.getResources().getString(colorId);
        int colorInt = Color.parseColor(color);
        Drawable dr = (night) ? _context.getResources().getDrawable(drawableAlt) : _context.getResources().getDrawable(drawable);
        // mutate() gives this Drawable its own state. Without it, the color filter could also tint
        // other drawables loaded from the same resource.
        dr.mutate().setColorFilter(colorInt, porterduff);

        return dr;
    }

    public static Drawable addColorToImage(Context _context, int drawable, int drawableAlt, int _color, boolean night) {
        return addColorToImage(_context, drawable, drawableAlt, _color, PorterDuff.Mode.SRC_ATOP, night);
    }

    /**
     * Same as the by-name version, except the color is given as a resource id whose string form
     * must be a parseable color.
     */
    public static Drawable addColorToImage(Context _context, int drawable, int drawableAlt, int _color, PorterDuff.Mode porterduff, boolean night) {
        String color = _context.getResources().getString(_color);
        int colorInt = Color.parseColor(color);
        Drawable dr = (night) ? _context.getResources().getDrawable(drawableAlt) : _context.getResources().getDrawable(drawable);
        dr.mutate().setColorFilter(colorInt, porterduff);

        return dr;
    }

    /**
     * Returns a resolved color value, not a resource id: the colorNight value when isnight is
     * true, otherwise the colorDay value.
     */
    public static int getColorResourceId(Context _context, int colorDay, int colorNight, boolean isnight) {
        int col = _context.getResources().getColor(colorDay);

        return (isnight) ? _context.getResources().getColor(colorNight) : col;
    }

    /**
     * Only chooses between the two ids passed in. No resources are resolved.
     */
    public static int getDrawableResourceId(int drawable, int drawableAlt, boolean isnight) {
        return (isnight) ? drawableAlt : drawable;
    }

    /**
     * Writes every stored preference as "key: value" at verbose level between separator lines. The
     * order is whatever the returned map's entry set gives.
     */
    public static void logAllSharedPreferences(SharedPreferences preferences) {
        Map<String, ?> allPrefs = preferences.getAll();
        Log.v("kst Utils", "====================");
        Log.v("kst Utils", " > logAllPrefs");
        Log.v("kst Utils", "--------------------");
        Set<? extends Map.Entry<String, ?>> set = allPrefs.entrySet();
        for (Map.Entry<String, ?> entry : set) {
            Log.v("kst Utils", entry.getKey() + ": " + entry.getValue().toString());
        }
        Log.v("kst Utils", "====================");
    }

    /**
     * Logs the tag, object, class and id of each fragment known to the activity's support
     * FragmentManager. It returns the fragments that could be logged, in the order the manager
     * listed them.
     */
    public static ArrayList<Fragment> logAllFragments(FragmentActivity c) {
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();

        Log.v("kst Utils", "====================");
        Log.v("kst Utils", " > logAllFragments");
        Log.v("kst Utils", "--------------------");
        for (Fragment f : c.getSupportFragmentManager().getFragments()) {
            Log.v("kst Utils", "--------------------");
            try {
                // Throws on a null entry, which is then skipped
                f.getTag();
                fragments.add(f);
                Log.v("kst Utils", "" + "fragment.getTag(): " + f.getTag());
                Log.v("kst Utils", "" + "fragment: " + f);
                Log.v("kst Utils", "" + "fragment: " + f.getClass());
                Log.v("kst Utils", "" + "fragment: " + f.getId());
            } catch (NullPointerException e) {
                continue;
            }
        }
        Log.v("kst Utils", "====================");

        return fragments;
    }

    /**
     * Copies the dialog window's current attributes, so that only width and height change, to
     * WRAP_CONTENT. It then writes them back so the window sizes to its content.
     */
    public static void doKeepDialog(Dialog dialog) {
        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Shows the remaining count immediately and returns a watcher that keeps it current. The
     * caller must register the watcher on editSrc itself, because it is not added here. For
     * example, with maxLength 140 and 10 characters already typed, the label reads "Title: 130".
     */
    public static TextWatcher remainingCharacters(Context c, EditText editSrc, final TextView textviewDest, final String prefixTitle, final int maxLength) {
        textviewDest.setText(prefixTitle + ": " + String.valueOf(maxLength - editSrc.getText().length()));

        return new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // The count is taken from the new text length on every change. A text longer than
                // maxLength shows a negative number.
                int remainingCharacters = maxLength - s.length();
                textviewDest.setText(prefixTitle + ": " + String.valueOf(remainingCharacters));
            }
        };
    }

    /**
     * Sets the window's brightness override, which WindowManager reads as 0..1 for this window
     * only. A negative value means the user's preferred brightness is used.
     */
    public static void setScreenBrightness(Window win, float brightness) {
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.screenBrightness = brightness;
        win.setAttributes(lp);
    }

    public static void setScreenBrightnessFromSystem(Window win, Context context) {
        // Takes the system brightness setting rescaled to 0..1 and applies it as this window's
        // override.
        float brightness = getSystemScreenBrightness(context);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.screenBrightness = brightness;
        win.setAttributes(lp);
    }

    /**
     * Reads the system SCREEN_BRIGHTNESS (0..255) and maps it linearly to 0..1, so 128 gives about
     * 0.502. If the setting is absent, the initial 255 is returned unchanged.
     */
    public static float getSystemScreenBrightness(Context context) {
        float curBrightnessValue = 255;
        try {
            curBrightnessValue = remap(Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS), 0f, 255f, 0f, 1f);
        } catch (Settings.SettingNotFoundException e) {
        }

        return curBrightnessValue;
    }

    @SuppressLint("NewApi")
    public static void setAlpha(View view, float _value) {
        // Before Honeycomb, View.setAlpha does not exist, so the fade is imitated with an
        // animation. That changes only how the view is drawn, not a stored alpha property.
        if (!Utils.isCompatibleApiVersion(Build.VERSION_CODES.HONEYCOMB)) {
            final AlphaAnimation animation = new AlphaAnimation(_value, _value);
            animation.setDuration(0); // Make animation instant
            animation.setFillAfter(true); // Tell it to persist after the animation ends
            view.startAnimation(animation);
        } else {
            view.setAlpha(_value);
        }
    }

    /**
     * First divides the value by 100, then maps it between ranges. For example, 50 becomes 0.5,
     * and remapping from 0..1 to 0.1..1 gives 0.55.
     */
    public static float newValueFromNewRange(int value, float oldmin, float oldmax, float newmin, float newmax) {
        return remap((value / 100f), oldmin, oldmax, newmin, newmax);
    }

    private static float remap(float _value, float low1, float high1, float low2, float high2) {
        // Linear interpolation: 0.5 in 0..1 mapped to 0..255 gives 0 + 0.5 * 255 / 1 = 127.5.
        // Equal low1 and high1 divide by zero.
        return low2 + (_value - low1) * (high2 - low2) / (high1 - low1);
    }

    /**
     * Builds a CSS rule that scales the page's root font size. A saved setting of 1 picks the
     * maximum index; any other value picks the minimum. Face "A" starts from a base of 1.3em
     * instead of 0.8em, and each index step adds CONST_STEP. For example, index 0 with any other
     * face gives "html {font-size:0.8em!important;}".
     */
    public static String getWebFontSize(String fntFaceMonoSans, int varSaveFontSize, int constMinFontSize, int constMaxFontSize) {
        int fontSizeIndex = (varSaveFontSize == 1) ? constMaxFontSize : constMinFontSize;
        double fontsize = 0.8 + (CONST_STEP * fontSizeIndex);

        if ("A".equals(fntFaceMonoSans)) {
            fontsize = 1.3 + (CONST_STEP * fontSizeIndex);
        }
        String mystyle = "html {font-size:" + fontsize + "em!important;}";

        return mystyle;
    }
    /**
     * Increase in em per font size index used by getWebFontSize.
     */
    public static final double CONST_STEP = 0.092;

    /**
     * Walks the counts in st, each parsed as a number minus one, keeping a running sum until it
     * reaches chapters. Index 0 of the result counts the entries passed before that point; index 1
     * is the remainder in the entry where the sum reached it. For example, st {"4","3","5"} and
     * chapters 5 give lengths 3, 2, 4. After 3 the index is 1; at 5, whatsLeft is 2 - 0 = 2, so
     * the result is {1, 2}. A chapters value of 0 returns {0, 0}.
     */
    public static int[] calculateLetterAndCategory(String[] st, int chapters) {
        int[] l_And_c = {0, 0};
        if (chapters != 0) {
            int acc = 0;
            for (String s : st) {
                // Every entry must parse as an integer, or a NumberFormatException ends the call.
                int letterLen = Integer.parseInt(s) - 1;
                acc += letterLen;
                if (acc >= chapters) {
                    int whatsLeft = letterLen - (acc % chapters);
                    // When the very first entry already reaches chapters, index 1 is chapters
                    // itself. For example, st {"4"} with chapters 2 gives {0, 2}.
                    l_And_c[1] = (l_And_c[0] != 0) ? whatsLeft : chapters;
                    break;
                }
                l_And_c[0]++;
            }
        }

        return l_And_c;
    }

    /**
     * Converts the Configuration orientation into the app's Constants values. Any value other than
     * landscape, including an undefined one, is reported as portrait.
     */
    public static int getCurrentOrientation(Context context) {
        int ori = Constants.ORIENTATION_PORTRAIT;
        switch (context.getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                ori = Constants.ORIENTATION_PORTRAIT;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                ori = Constants.ORIENTATION_LANDSCAPE;
                break;
        }

        return ori;
    }

    public static boolean isLandscapeOrientation(Context context) {
        return (getCurrentOrientation(context) == Constants.ORIENTATION_LANDSCAPE) ? true : false;
    }

    /**
     * 1 locks portrait and 2 locks landscape. Any other value requests SCREEN_ORIENTATION_USER,
     * which lets the device rotate again.
     */
    public static void lockOrientation(Activity activity, int orientation) {
        if (orientation == 1) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (orientation == 2) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
    }

    /**
     * Locks the activity to whatever rotation the display has now, mapping 90, 180 and 270 to
     * landscape, reverse portrait and reverse landscape. Rotation 0, and any other value, locks
     * portrait.
     */
    public static void lockCurrentOrientation(Activity activity) {
        WindowManager windowManager = (WindowManager) activity
                .getSystemService(Context.WINDOW_SERVICE);
        switch (windowManager.getDefaultDisplay().getOrientation()) {
            case Surface.ROTATION_90:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case Surface.ROTATION_180:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;
            case Surface.ROTATION_270:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
            default:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
        }
    }

    /**
     * Despite the name, this returns the default Display itself. The width and height helpers read
     * from it in pixels.
     */
    public static Display getScreenSize(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    public static int getScreenWidth(Context context) {
        return getScreenSize(context).getWidth();
    }

    public static int getScreenHeight(Context context) {
        return getScreenSize(context).getHeight();
    }

    // LanguageStuff
    public static boolean isNoAccentsSupported(String lng) {
        // True exactly for the codes that have a "no_accents" table in mapLanguageCharacters. U,
        // BL and REA are not among them, so accentFold changes nothing for those codes.
        return ("E".equals(lng) || "E2".equals(lng) || "P".equals(lng) || "F".equals(lng) || "X".equals(lng) || "N".equals(lng) || "Z".equals(lng) || "FI".equals(lng) || "D".equals(lng) || "B".equals(lng) || "V".equals(lng)) ? true : false;
    }

    public static Map<String, String> mapLanguageCharacters(String iso) {
        // Without a type, the default table is returned: lowercase-to-uppercase pairs for the
        // codes that define one.
        return mapLanguageCharacters(iso, "");
    }

    /**
     * Single source of the character tables used by accentFold, noAccentsRegex and
     * buildReplaceString. The type selects the table: "no_accents" maps accented letters of either
     * case, and some punctuation, to plain lowercase or to "". "regex_no_accents" maps a plain
     * letter to a regex group of its variants. Any other type gives lowercase-to-uppercase pairs.
     * An unknown iso returns an empty map, and each call builds a new map.
     */
    public static Map<String, String> mapLanguageCharacters(String iso, String _type) {
        Map<String, String> letters = new HashMap<String, String>();

        // The Cyrillic (U, BL) and Armenian (REA) branches ignore the type and always return case
        // pairs.
        if ("U".equals(iso) || "BL".equals(iso)) {
            letters.put("а", "А");
            letters.put("р", "Р");
            letters.put("б", "Б");
            letters.put("с", "С");
            letters.put("в", "В");
            letters.put("т", "Т");
            letters.put("г", "Г");
            letters.put("у", "У");
            letters.put("д", "Д");
            letters.put("ф", "Ф");
            letters.put("е", "Е");
            letters.put("х", "Х");
            letters.put("ё", "Ё");
            letters.put("ц", "Ц");
            letters.put("ж", "Ж");
            letters.put("ч", "Ч");
            letters.put("з", "З");
            letters.put("ш", "Ш");
            letters.put("и", "И");
            letters.put("щ", "Щ");
            letters.put("й", "Й");
            letters.put("к", "К");
            letters.put("ы", "Ы");
            letters.put("л", "Л");
            letters.put("м", "М");
            letters.put("э", "Э");
            letters.put("н", "Н");
            letters.put("ю", "Ю");
            letters.put("о", "О");
            letters.put("я", "Я");
            letters.put("п", "П");
        } else if ("REA".equals(iso)) {
            letters.put("ա", "Ա");
            letters.put("բ", "Բ");
            letters.put("գ", "Գ");
            letters.put("դ", "Դ");
            letters.put("ե", "Ե");
            letters.put("զ", "Զ");
            letters.put("է", "Է");
            letters.put("ը", "Ը");
            letters.put("թ", "Թ");
            letters.put("ժ", "Ժ");
            letters.put("ի", "Ի");
            letters.put("լ", "Լ");
            letters.put("խ", "Խ");
            letters.put("ծ", "Ծ");
            letters.put("կ", "Կ");
            letters.put("հ", "Հ");
            letters.put("ձ", "Ձ");
            letters.put("ղ", "Ղ");
            letters.put("ճ", "Ճ");
            letters.put("մ", "Մ");
            letters.put("յ", "Յ");
            letters.put("ն", "Ն");
            letters.put("շ", "Շ");
            letters.put("ո", "Ո");
            letters.put("չ", "Չ");
            letters.put("պ", "Պ");
            letters.put("ջ", "Ջ");
            letters.put("ռ", "Ռ");
            letters.put("ս", "Ս");
            letters.put("վ", "Վ");
            letters.put("տ", "Տ");
            letters.put("ր", "Ր");
            letters.put("ց", "Ց");
            // This is the one two-character key in these case tables. Lookups that take one
            // character at a time, as buildReplaceString does, never reach it.
            letters.put("ո\u0582", "Ո\u0552");
            letters.put("փ", "Փ");
            letters.put("ք", "Ք");
            letters.put("օ", "Օ");
            letters.put("ֆ", "Ֆ");
        }  else if ("P".equals(iso)) {
            // Mapping a null type to "" avoids the NullPointerException a switch on a null String
            // would throw.
            switch (_type == null ? "" : _type) {
                case "no_accents":
                    letters.put("-", "");
                    // This two-character key, a hyphen followed by a zero-width space, is used
                    // only where whole entries are iterated, as in buildReplaceString. accentFold
                    // looks up single characters and never matches it.
                    letters.put("-\u200b", "");
                    letters.put("ł", "l");
                    letters.put("ą", "a");
                    letters.put("ę", "e");
                    letters.put("ś", "s");
                    letters.put("ć", "c");
                    letters.put("ń", "n");
                    letters.put("ó", "o");
                    letters.put("ż", "z");
                    letters.put("ź", "z");
                    letters.put("Ł", "l");
                    letters.put("Ą", "a");
                    letters.put("Ę", "e");
                    letters.put("Ś", "s");
                    letters.put("Ć", "c");
                    letters.put("Ń", "n");
                    letters.put("Ó", "o");
                    letters.put("Ż", "z");
                    letters.put("Ź", "z");
                    break;
                case "regex_no_accents":
                    // Each value is a capture group that matches the plain letter or its accented
                    // forms. noAccentsRegex substitutes it for that letter in a search word.
                    letters.put("l", "(l|ł)");
                    letters.put("a", "(a|ą)");
                    letters.put("e", "(e|ę)");
                    letters.put("s", "(s|ś)");
                    letters.put("c", "(c|ć)");
                    letters.put("n", "(n|ń)");
                    letters.put("o", "(o|ó)");
                    letters.put("z", "(z|ż|ź)");
                    break;
                default:
                    letters.put("ł", "Ł");
                    letters.put("ó", "Ó");
                    letters.put("ż", "Ż");
                    letters.put("ź", "Ź");
                    letters.put("ś", "Ś");
                    letters.put("ć", "Ć");
                    break;
            }
        } else if ("X".equals(iso)) {
            switch (_type == null ? "" : _type) {
                case "no_accents":
                    letters.put("-", "");
                    letters.put("-\u200b", "");
                    letters.put("ß", "ss");
                    letters.put("ä", "a");
                    letters.put("ö", "o");
                    letters.put("ü", "u");
                    letters.put("Ä", "a");
                    letters.put("Ö", "o");
                    letters.put("Ü", "u");
                    break;
                case "regex_no_accents":
                    // Keyed by two characters, so noAccentsRegex first joins a pair of "s" letters
                    // into one lookup before consulting this table.
                    letters.put("ss", "(ss|ß)");
                    letters.put("a", "(a|ä)");
                    letters.put("o", "(o|ö)");
                    letters.put("u", "(u|ü)");
                    break;
                default:
                    letters.put("ä", "Ä");
                    letters.put("ö", "Ö");
                    letters.put("ü", "Ü");
                    break;
            }
        } else if ("F".equals(iso)) {
            switch (_type == null ? "" : _type) {
                case "no_accents":
                    letters.put("-", "");
                    letters.put("-\u200b", "");
                    letters.put("’", "");
                    letters.put("æ", "ae");
                    letters.put("œ", "oe");
                    letters.put("à", "a");
                    letters.put("â", "a");
                    letters.put("ç", "c");
                    letters.put("é", "e");
                    letters.put("è", "e");
                    letters.put("ê", "e");
                    letters.put("ë", "e");
                    letters.put("î", "i");
                    letters.put("ï", "i");
                    letters.put("ô", "o");
                    letters.put("ù", "u");
                    letters.put("û", "u");
                    letters.put("ü", "u");
                    letters.put("ÿ", "y");
                    letters.put("Æ", "ae");
                    letters.put("Œ", "oe");
                    letters.put("À", "a");
                    letters.put("Â", "a");
                    letters.put("Ç", "c");
                    letters.put("É", "e");
                    letters.put("È", "e");
                    letters.put("Ê", "e");
                    letters.put("Ë", "e");
                    letters.put("Î", "i");
                    letters.put("Ï", "i");
                    letters.put("Ô", "o");
                    letters.put("Ù", "u");
                    letters.put("Û", "u");
                    letters.put("Ü", "u");
                    letters.put("Ÿ", "y");
                    break;

                case "regex_no_accents":
                    // The "ae" and "oe" keys are looked up only after noAccentsRegex joins "a" or
                    // "o" with a following "e".
                    letters.put("ae", "(ae|æ|àe|âe)");
                    letters.put("oe", "(oe|œ|oe|oé|oè|oê|oë)");
                    letters.put("a", "(a|à|â)");
                    letters.put("c", "(c|ç)");
                    letters.put("e", "(e|é|è|ê|ë)");
                    letters.put("i", "(i|î|ï)");
                    letters.put("o", "(o|ô)");
                    letters.put("u", "(u|ù|û|ü)");
                    letters.put("y", "(y|ÿ)");
                    break;

                default:
                    letters.put("æ", "Æ");
                    letters.put("œ", "Œ");
                    letters.put("à", "À");
                    letters.put("â", "Â");
                    letters.put("ç", "Ç");
                    letters.put("é", "É");
                    letters.put("è", "È");
                    letters.put("ê", "Ê");
                    letters.put("ë", "Ë");
                    letters.put("î", "Î");
                    letters.put("ï", "Ï");
                    letters.put("ô", "Ô");
                    letters.put("ù", "Ù");
                    letters.put("û", "Û");
                    letters.put("ü", "Ü");
                    letters.put("ÿ", "Ÿ");
                    break;
            }
        } else if ("E".equals(iso) || "E2".equals(iso)) {
            // E and E2 have only a "no_accents" table. Every other type returns an empty map for
            // them, so no case pairs or regex groups exist.
            if ("no_accents".equals(_type)) {
                letters.put("·", ""); // MIDDLE_DOT
                letters.put("′", "");
                letters.put("–", ""); // EN_DASH
                letters.put("-", "");
                letters.put("-\u200b", "");
                letters.put("’", "");
            }
        } else if ("N".equals(iso) || "D".equals(iso)) {
            switch (_type == null ? "" : _type) {
                case "no_accents":
                    letters.put("′", "");
                    letters.put("–", ""); // EN_DASH
                    letters.put("-", "");
                    letters.put("-\u200b", "");
                    letters.put("’", "");
                    letters.put("æ", "ae");
                    letters.put("å", "a");
                    letters.put("é", "e");
                    letters.put("ø", "o");
                    letters.put("ô", "o");
                    letters.put("ò", "o");
                    letters.put("Æ", "ae");
                    letters.put("Å", "a");
                    letters.put("É", "e");
                    letters.put("Ø", "o");
                    letters.put("Ô", "o");
                    letters.put("Ò", "o");
                    break;

                case "regex_no_accents":
                    letters.put("ae", "(ae|æ)");
                    letters.put("a", "(a|å)");
                    letters.put("e", "(e|é)");
                    letters.put("o", "(o|ø|ô|ò)");
                    break;

                default:
                    letters.put("æ", "Æ");
                    letters.put("å", "Å");
                    letters.put("é", "É");
                    letters.put("ø", "Ø");
                    letters.put("ô", "Ô");
                    letters.put("ò", "Ò");
                    break;
            }
        } else if ("Z".equals(iso) || "FI".equals(iso)) {
            switch (_type == null ? "" : _type) {
                case "no_accents":
                    letters.put("′", "");
                    letters.put("–", ""); // EN_DASH
                    letters.put("-", "");
                    letters.put("-\u200b", "");
                    letters.put("’", "");
                    letters.put("æ", "ae");
                    letters.put("å", "a");
                    letters.put("ä", "a");
                    letters.put("é", "e");
                    letters.put("ü", "u");
                    letters.put("ø", "o");
                    letters.put("ö", "o");
                    letters.put("Æ", "ae");
                    letters.put("Å", "a");
                    letters.put("Ä", "a");
                    letters.put("É", "e");
                    letters.put("Ü", "u");
                    letters.put("Ø", "o");
                    letters.put("Ö", "o");
                    break;

                case "regex_no_accents":
                    letters.put("ae", "(ae|æ)");
                    letters.put("a", "(a|å|ä)");
                    letters.put("e", "(e|é)");
                    letters.put("u", "(u|ü)");
                    letters.put("o", "(o|ø|ö)");
                    break;

                default:
                    letters.put("æ", "Æ");
                    letters.put("å", "Å");
                    letters.put("ä", "Ä");
                    letters.put("é", "É");
                    letters.put("ü", "Ü");
                    letters.put("ø", "Ø");
                    letters.put("ö", "Ö");
                    break;
            }
        } else if ("B".equals(iso) || "V".equals(iso)) {
            switch (_type == null ? "" : _type) {
                case "no_accents":
                    letters.put("–", ""); // EN_DASH
                    letters.put("-", "");
                    letters.put("-\u200b", "");
                    letters.put("á", "a"); // ACUTE accent
                    letters.put("é", "e"); // ACUTE
                    letters.put("ě", "e"); // CARON e
                    letters.put("í", "i"); // ACUTE
                    letters.put("ó", "o"); // ACUTE
                    letters.put("ú", "u"); // ACUTE
                    letters.put("ů", "u"); // RING_ABOVE
                    letters.put("ý", "y"); // ACUTE
                    letters.put("Á", "a"); // ACUTE accent
                    letters.put("É", "e"); // ACUTE
                    letters.put("Ě", "e"); // CARON e
                    letters.put("Í", "i"); // ACUTE
                    letters.put("Ó", "o"); // ACUTE
                    letters.put("Ú", "u"); // ACUTE
                    letters.put("Ů", "u"); // RING_ABOVE
                    letters.put("Ý", "y"); // ACUTE
                    letters.put("č", "c"); // CARON
                    letters.put("ď", "d"); // CARON
                    letters.put("ň", "n"); // CARON
                    letters.put("ř", "r"); // CARON
                    letters.put("š", "s"); // CARON
                    letters.put("ť", "t"); // CARON
                    letters.put("ž", "z"); // CARON
                    letters.put("Č", "c"); // CARON
                    letters.put("Ď", "d"); // CARON
                    letters.put("Ň", "n"); // CARON
                    letters.put("Ř", "r"); // CARON
                    letters.put("Š", "s"); // CARON
                    letters.put("Ť", "t"); // CARON
                    letters.put("Ž", "z"); // CARON
                    break;

                case "regex_no_accents":
                    letters.put("a", "(a|á)"); // ACUTE accent
                    letters.put("e", "(e|é|ě)");
                    letters.put("i", "(i|í)"); // ACUTE
                    letters.put("o", "(o|ó)"); // ACUTE
                    letters.put("u", "(u|ú|ů)");
                    letters.put("y", "(y|ý)"); // ACUTE
                    letters.put("c", "(c|č)"); // CARON
                    letters.put("d", "(d|ď)"); // CARON
                    letters.put("n", "(n|ň)"); // CARON
                    letters.put("r", "(r|ř)"); // CARON
                    letters.put("s", "(s|š)"); // CARON
                    letters.put("t", "(t|ť)"); // CARON
                    letters.put("z", "(z|ž)"); // CARON
                    break;

                default:
                    letters.put("á", "Á"); // ACUTE accent
                    letters.put("é", "É"); // ACUTE
                    letters.put("ě", "Ě"); // CARON e
                    letters.put("í", "Í"); // ACUTE
                    letters.put("ó", "Ó"); // ACUTE
                    letters.put("ú", "Ú"); // ACUTE
                    letters.put("ů", "Ů"); // RING_ABOVE
                    letters.put("ý", "Ý"); // ACUTE
                    letters.put("č", "Č"); // CARON
                    letters.put("ď", "Ď"); // CARON
                    letters.put("ň", "Ň"); // CARON
                    letters.put("ř", "Ř"); // CARON
                    letters.put("š", "Š"); // CARON
                    letters.put("ť", "Ť"); // CARON
                    letters.put("ž", "Ž"); // CARON
                    break;
            }
        }

        return letters;
    }

    /**
     * Replaces each character that has a one-character entry in the iso's "no_accents" table.
     * Uppercase accented letters become plain lowercase, while plain letters keep their case. For
     * example, with "F", "Élève" becomes "eleve". Entries that map to two letters or to "" are
     * left untouched.
     */
    public static String accentFold(String iso, String s) {
        if (s == null) {
            return null;
        }

        Map<String, String> letters = mapLanguageCharacters(iso, "no_accents");

        // Working on a copy of the same length allows in-place replacement, so index i in s and in
        // sb always refer to the same position.
        StringBuilder sb = new StringBuilder(s);
        for (int i = 0; i < s.length(); i++) {
            String c = "" + sb.charAt(i);
            String charNoAccent = letters.get(c);
            // Only single-character replacements can be applied in place
            if(charNoAccent != null && charNoAccent.length() == 1)
                sb.setCharAt(i, (String.valueOf(letters.get(String.valueOf(sb.charAt(i))))).charAt(0));
        }

        return sb.toString();
    }

    /**
     * Splits the input on whitespace, turns each word of two or more characters into an
     * accent-tolerant regex, and joins the words with "|". The leading lookahead stops a match
     * from starting inside an HTML entity (up to four non-"&" characters then ";") or inside a tag
     * (text reaching ">" with no "<" in between).
     */
    public static String noAccentsRegexString(String word, String _iso) {
        String temp;
        int cpt = 0;
        String RE_words = "";

        String[] s = word.trim().split("\\s+");
        for (String w : s) {
            // One-character words are dropped, and cpt counts only the kept words, so the "|"
            // separator goes only between kept ones.
            if (w.length() >= 2) {
                cpt++;
                temp = noAccentsRegex(w, _iso);
                if (cpt > 1) {
                    RE_words += "|";
                }
                RE_words += temp;
                Log.v("kst Utils", ">>>>>>>>> oneWordRegex: " + temp);
            }
        }
        RE_words = "(?!([^&]{1,4};|[^<]*>))(" + RE_words + ")";
        Log.v("kst Utils", ">>>>>>>>> RE_words: " + RE_words);

        return RE_words;
    }

    /**
     * Replaces each letter of word with its "regex_no_accents" group, leaving letters without an
     * entry as they are. With "F", a following "e" is joined to "a" or "o", and with "X", "ss" is
     * taken as one unit. For example, "oeuf" with "F" gives "(oe|œ|...)(u|ù|û|ü)f".
     */
    public static String noAccentsRegex(String word, String iso) {
        String temp = "";
        int wlen = word.length();
        boolean skip = false;

        Map<String, String> letters = mapLanguageCharacters(iso, "regex_no_accents");

        for (int i = 0; i < wlen; i++) {
            String ch = String.valueOf(word.charAt(i));

            // Set when the previous step consumed this character as the second half of a pair, so
            // it is not emitted twice.
            if (skip) {
                skip = false;
                continue;
            }

            if ("F".equals(iso)) {
                // The bound check keeps charAt(i + 1) within the word when the pair would start at
                // the last character.
                if (i < (wlen - 1) && ("a".equals(ch) || "o".equals(ch))) {
                    String ch2 = String.valueOf(word.charAt(i + 1));
                    if ("e".equals(ch2)) {
                        ch += ch2;
                        skip = true;
                    }
                }
            } else if ("X".equals(iso)) {
                if (i < (wlen - 1) && "s".equals(ch)) {
                    String ch2 = String.valueOf(word.charAt(i + 1));
                    if ("s".equals(ch2)) {
                        ch += ch2;
                        skip = true;
                    }
                }
            }

            String match = letters.get(ch);
            if (match != null) {
                temp += match;
            } else {
                temp += ch;
            }
        }

        return temp;
    }

    /**
     * Builds a nested replace(...) expression around temp, one layer per matching pair, and
     * appends the argument lists in matching order. For example, src "été", temp "col" and iso "F"
     * give "replace(col,'É','é')". Only the distinct non-space characters of src are examined.
     */
    public static String buildReplaceString(String src, String temp, String iso, boolean autoapply) {
        String newtemp = temp;
        String srcf = src.replace(" ", "");
        String srcf_WOD = removeDuplicates(srcf);
        String replacementList = "";

        // Uses the case-pair table, so each layer replaces an uppercase form with the lowercase
        // letter found in src.
        Map<String, String> letters = mapLanguageCharacters(iso);

        for (char c : srcf_WOD.toCharArray()) {
            String replChar = "" + c;
            String replaceChar = letters.get(replChar);
            if (replaceChar != null) {
                // Prepending "replace(" and appending ",'from','to')" keeps the parentheses
                // balanced. The first pair found ends up innermost.
                newtemp = "replace(" + newtemp;
                replacementList += ",'" + replaceChar + "','" + replChar + "')";
            }
        }

        // With autoapply, every "no_accents" entry whose folded value occurs in src adds a layer
        // that turns the accented form into that value. For example, an "e" in src adds layers for
        // é, è, ê, ë and their uppercase forms. The order of these layers follows the HashMap's
        // iteration.
        if (autoapply) {
            Map<String, String> lettersNA = mapLanguageCharacters(iso, "no_accents");
            Iterator<Map.Entry<String, String>> itr = lettersNA.entrySet().iterator();

            while (itr.hasNext()) {
                Map.Entry<String, String> entry = itr.next();
                final String key = "" + entry.getKey();
                final String value = "" + entry.getValue();

                itr.remove();
                // indexOf("") is 0, so entries that map to "", such as the hyphen ones, are added
                // whenever autoapply is on, whatever src contains.
                if (srcf_WOD.indexOf(value) != -1) {
                    newtemp = "replace(" + newtemp;
                    replacementList += ",'" + key + "','" + value + "')";
                }
            }
        }

        newtemp += replacementList;
        return newtemp;
    }

    public static String removeTags(String source) {
        // Defaults to also converting "&nbsp;" and collapsing whitespace.
        return removeTags(source, true);
    }

    /**
     * Tags become spaces so text on either side does not run together. CR is dropped, and LF and
     * tab become spaces. Only with removeEntity is "&nbsp;" converted and whitespace collapsed,
     * e.g. "<p>a</p><p>b</p>" gives "a b". Without it, inner runs of spaces remain.
     */
    public static String removeTags(String source, boolean removeEntity) {
        String chaine = source;

        // A "<" with no later ">" is left in place, because the pattern needs the closing bracket
        // to match.
        chaine = chaine.replaceAll("<[^>]*>", " ");
        chaine = chaine.replaceAll("\\r", "");
        chaine = chaine.replaceAll("\\n", " ");
        chaine = chaine.replaceAll("\\t", " ");

        if (removeEntity) {
            chaine = chaine.replaceAll("&nbsp;", " ");
            chaine = chaine.replaceAll("\\s+", " ");
        }

        return chaine.trim();
    }

    /**
     * Keeps the first occurrence of each character in its original order. For example, "banana"
     * gives "ban" and an empty string gives "".
     */
    public static String removeDuplicates(String Word) {
        HashMap<Integer, Character> myMap = new HashMap<Integer, Character>();
        String returnString = "";
        // Converting to char array
        char[] chArr = Word.toCharArray();
        for (char ch : chArr) {
            Character myChar = ch;
            // if myMap doesn't already contain ch, then add it to map
            if (!myMap.containsValue(myChar)) {
                String c = myChar.toString();
                returnString += c;
                // The key is the one-character string's hash, but the presence check above scans
                // the values, so each step is linear in the number of distinct characters.
                myMap.put(c.hashCode(), myChar);
            }
        }
        return returnString;
    }

    /**
     * Appends replaceby after every character, then trims surrounding whitespace. For example,
     * "abc" with " " gives "a b c", but with "-" the trailing separator stays, giving "a-b-c-".
     */
    public static String splitChar(String TestString, String replaceby) {
        String result = "";

        char[] chrtestString = TestString.toCharArray();
        for (char chrtmp : chrtestString) {
            result += chrtmp + replaceby;
        }
        result = result.trim();

        return result;
    }

    public static String prepareUrlToFileName(String pageUrl) {
        // Drops the first "/" and turns the rest into hyphens. For example, "/a/b/c.html" becomes
        // "a-b-c.html".
        return pageUrl.replaceFirst("/", "").replace("/", "-");
    }
    public static String preparePagerUrl(String pageUrl) {
        // The asset prefix is removed, and "%20" is deleted rather than decoded, so encoded spaces
        // disappear before URLDecoder runs.
        String pageUrlNorm = pageUrl.replace("file:///android_asset/", "").replace("%20", "");

        try {
            // URLDecoder also turns "+" into a space and percent-escapes into UTF-8 characters.
            // NFKC then folds compatibility forms, such as fullwidth "１" into "1".
            pageUrlNorm = URLDecoder.decode(pageUrlNorm, "UTF-8");
            // Normalizer requires Gingerbread. Older releases use simpleNormalizer, which folds
            // only fullwidth digits.
            if (Utils.isCompatibleApiVersion(Build.VERSION_CODES.GINGERBREAD)) {
                pageUrlNorm = Normalizer.normalize(pageUrlNorm, Normalizer.Form.NFKC);
            } else {
                pageUrlNorm = Utils.simpleNormalizer(pageUrlNorm, "NFKC");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return pageUrlNorm;
    }

    /**
     * Handles only the ten digits. "NFKC" turns fullwidth digits into ASCII, "NFKD" turns ASCII
     * digits into fullwidth, and any other form returns the input unchanged.
     */
    public static String simpleNormalizer(String pageUrl, String form) {
        // Map of fullwidth and halfwidth nums + Result
        Map<String, String> mpUrl = new HashMap<String, String>();
        mpUrl.put("1", "１");
        mpUrl.put("2", "２");
        mpUrl.put("3", "３");
        mpUrl.put("4", "４");
        mpUrl.put("5", "５");
        mpUrl.put("6", "６");
        mpUrl.put("7", "７");
        mpUrl.put("8", "８");
        mpUrl.put("9", "９");
        mpUrl.put("0", "０");

        for (Map.Entry<String, String> s : mpUrl.entrySet()) {
            String k = s.getKey();
            String v = s.getValue();

            if ("NFKC".equals(form)) { // NFKC
                // Replace all matching substrings with the replacement substring
                pageUrl = pageUrl.replace(v, k);
            } else if ("NFKD".equals(form)) { // NFKD
                pageUrl = pageUrl.replace(k, v);
            }
        }

        return pageUrl;
    }

    public static void hideKeyboard(Context _context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) _context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the EditText's window token to find the window whose soft keyboard should close.
        // Flags 0 means no special hide mode.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Waits for the first layout, because the line count and Layout are only known once the view
     * is measured. It then cuts the text after line maxLines and replaces its last three
     * characters with "...".
     */
    public static void textViewWithMaxLines(final TextView textView, final int maxLines) {
        ViewTreeObserver vto = textView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver obs = textView.getViewTreeObserver();
                // Removed before setText, so the relayout that the new text causes does not run
                // this truncation again.
                obs.removeGlobalOnLayoutListener(this);
                if (textView.getLineCount() > maxLines) {
                    int lineEndIndex = textView.getLayout().getLineEnd(maxLines - 1);
                    // For example, with maxLines 2 and the second line ending at offset 40, the
                    // text keeps its first 37 characters plus "...".
                    String text = textView.getText().subSequence(0, lineEndIndex - 3) + "...";
                    textView.setText(text);
                }
            }
        });
    }

    public static int convertDpToPixel(Context c, float dp) {
        // Scales by densityDpi / 160, the baseline density. For example, at 480 dpi, 10dp gives
        // 30px. The int cast truncates, so 1.5px becomes 1.
        float px = dp * ((float) c.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);

        return (int) px;
    }

    /**
     * First pass sizes the result, second pass copies in argument order. With no arguments, an
     * empty array is returned.
     */
    public static String[] joinStringArray(String[]... arrays) {
        int length = 0;
        for (String[] array : arrays) {
            length += array.length;
        }
        String[] result = new String[length];
        int offset = 0;
        for (String[] array : arrays) {
            for (String s : array) {
                result[offset] = s;
                offset++;
            }
        }

        return result;
    }

    /**
     * Inclusive range check that accepts the bounds in either order. For example, (10, 5, 7) is
     * true, and equal bounds fall to the second branch, so (5, 5, 5) is true.
     */
    public static boolean isInRange(int rFrom, int rTo, int currval) {
        boolean isInR = false;

        if (rTo > rFrom) {
            if (currval >= rFrom && currval <= rTo) {
                isInR = true;
            }
        } else {
            if (currval >= rTo && currval <= rFrom) {
                isInR = true;
            }
        }

        return isInR;
    }

}
