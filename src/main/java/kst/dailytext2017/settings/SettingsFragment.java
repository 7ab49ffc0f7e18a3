/*
 * Builds one settings screen from six preference XML resources and then wires each preference to a
 * handler. Switches, lists and dialogs write their values to a private SharedPreferences file, and
 * their summaries are refreshed to match. Reminder changes also go to ReminderTable and are
 * rescheduled or cancelled through NotificationReminderActivity. Some entries start another
 * activity and finish the host activity. onCreatePreferences2 must run before any handler, because
 * it fills the shared fields (context, prefs, prefsEditor, cached values) that every listener
 * reads.
 */
package kst.dailytext2017.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.preference.XpPreferenceFragment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import kst.dailytext2017.MainActivity;
import kst.dailytext2017.NotificationReminderActivity;
import kst.dailytext2017.R;
import kst.dailytext2017.database.LanguagesTable;
import kst.dailytext2017.database.MarkedAsReadTable;
import kst.dailytext2017.database.ReminderTable;
import kst.dailytext2017.languages.LanguagesActivity;
import kst.jwutils.CalendarLocale;
import kst.jwutils.Utils;

import net.xpece.android.support.preference.CheckBoxPreference;
import net.xpece.android.support.preference.ListPreference;
import net.xpece.android.support.preference.PreferenceDividerDecoration;
import net.xpece.android.support.preference.PreferenceScreenNavigationStrategy;
import net.xpece.android.support.preference.SwitchPreference;

/**
 * This fragment shows the preferences for a header.
 */
public class SettingsFragment extends XpPreferenceFragment
        implements ICanPressBack,
                PreferenceScreenNavigationStrategy.ReplaceRoot.Callbacks {

    /**
     * Log tag for the Log.v calls in onResume and in the mark-as-read task.
     */
    private static final String TAG = SettingsFragment.class.getSimpleName();

    /**
     * Every field here but intent is set in onCreatePreferences2, and the listeners below read
     * them, so no listener may run before that method has finished.
     */
    private SettingsFragment settingsFragment;
    private Context context;
    private Activity activity;
    private Resources resources;
    private Intent intent;
    private SharedPreferences prefs;
    /**
     * One editor shared by every listener. Font type saves with apply and the other listeners with
     * commit. Either call writes all edits pending on this editor, not only the listener's own.
     */
    private SharedPreferences.Editor prefsEditor;

    /**
     * Read once in onCreatePreferences2 and used for the summaries. Changes made
     * through the listeners do not update these fields.
     */
    private int fontSizePortrait;
    private int fontSizeLandscape;
    private int fontType;
    private int screenOrientation;
    private boolean screenBrightnessEnabled;
    private float screenBrightnessValue;
    private String timeDescription;

    /**
     * Puts the root key under ARG_PREFERENCE_ROOT so the preference framework hands it back as
     * rootKey in onCreatePreferences2.
     */
    public static SettingsFragment newInstance(String root) {
        Bundle args = new Bundle();
        args.putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, root);

        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreatePreferences2(Bundle savedInstanceState, String rootKey) {
        settingsFragment = this;
        activity = getActivity();
        // The application context is used for preferences, resources, intents and reminder
        // scheduling. Dialogs are built with the activity instead, since they need a window.
        context = activity.getApplicationContext();
        resources = context.getResources();
        // Each listener writes its value to this file under a name without the "key_" prefix the
        // preference XML uses, e.g. key_font_type is stored as font_type.
        prefs = context.getSharedPreferences("DailyText2017Prefs", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // Defaults apply when nothing is stored yet: portrait size 2, landscape size 3, font type
        // 0, orientation 0, and brightness off with a value of 0.5.
        fontSizePortrait = prefs.getInt("font_size_portrait", 2);
        fontSizeLandscape = prefs.getInt("font_size_landscape", 3);
        fontType = prefs.getInt("font_type", 0);
        screenOrientation = prefs.getInt("screen_orientation", 0);
        screenBrightnessEnabled = prefs.getBoolean("screen_brightness", false);
        screenBrightnessValue = prefs.getFloat("screen_brightness_value", 0.5F);
        // Prefix for both reminder summaries, followed by a time from ReminderTable.
        timeDescription = resources.getString(R.string.set_time_description) + ": ";

        // The six XML files are merged into one hierarchy in this order. This must happen before
        // the setup calls, because each setup looks up its preference by key and uses the result
        // at once, so a key missing from the XML fails there.
        addPreferencesFromResource(R.xml.settings);
        addPreferencesFromResource(R.xml.settings_content);
        addPreferencesFromResource(R.xml.settings_mark_as_read);
        addPreferencesFromResource(R.xml.settings_screen);
        addPreferencesFromResource(R.xml.settings_reminder);
        addPreferencesFromResource(R.xml.settings_about);

        // Reminders 1 and 2 each get a switch handler and a time picker handler. Every setup
        // method reads the fields filled above.
        setupManageLanguages();
        setupFontSize();
        setupFontType();
        setupMarkAsReadOn();
        setupMarkAsReadUntilToday();
        reminder(1);
        reminder(2);
        setupReminderTimePicker(1);
        setupReminderTimePicker(2);
        setupScreenOn();
        setupScreenBrightness();
        setupScreenOrientation();
        setupAbout();
        setupFacebook();

        // The screen title mirrors the activity title, and the key is set to rootKey so the
        // navigation strategy can identify this screen.
        getPreferenceScreen().setTitle(getActivity().getTitle());
        getPreferenceScreen().setKey(rootKey);

        // Runs after the hierarchy is built so the library's fragment-replacing navigation can act
        // on rootKey.
        PreferenceScreenNavigationStrategy.ReplaceFragment.onCreatePreferences(this, rootKey);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The decoration draws dividers, including below the last item. setDivider(null) removes
        // the built-in divider so lines are not doubled.
        getListView().addItemDecoration(new PreferenceDividerDecoration(getContext())
                .drawBottom(true));
        setDivider(null);
        getListView().setFocusable(false);

    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        return super.onPreferenceTreeClick(preference);
    }

    /**
     * Always returns false, reporting that this fragment did not handle the back press.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v(TAG, "onResume()");

        // Get TimePickerDialog after configuration change or screen orientation change
        TimePickerDialog tpdReminder1 = (TimePickerDialog) activity.getFragmentManager()
                .findFragmentByTag("tagReminder1TimepickerDialog");
        TimePickerDialog tpdReminder2 = (TimePickerDialog) activity.getFragmentManager()
                .findFragmentByTag("tagReminder2TimepickerDialog");

        int reminderId = 0;
        TimePickerDialog tpdSelected = null;
        if (tpdReminder1 != null) {
            reminderId = 1;
            tpdSelected = tpdReminder1;
        }
        // Checked second, so if both tags are found, reminder 2 is the one chosen.
        if (tpdReminder2 != null) {
            reminderId = 2;
            tpdSelected = tpdReminder2;
        }
        Log.v(TAG, "tpdSelected: " + tpdSelected);
        if (tpdSelected != null) {
            // Reset callback
            final int reminderNo = reminderId;
            // Same steps as the listener in setupReminderTimePicker: store the time in
            // ReminderTable, show it in that reminder's summary, and reschedule its notification.
            tpdSelected.setOnTimeSetListener(new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                    String reminderTimepicker = "key_reminder_" + reminderNo + "_timepicker";
                    PreferenceScreen prefScreen = (PreferenceScreen)
                            getPreferenceManager().findPreference(reminderTimepicker);
                    String time = ReminderTable.getTime(hourOfDay, minute);
                    ReminderTable.update(reminderNo, hourOfDay, minute);
                    prefScreen.setSummary(timeDescription + time);
                    NotificationReminderActivity.updateReminder(context, reminderNo);
                }
            });

        }

    }

    @Override
    public void onNavigateToPreferenceScreen(PreferenceScreen preferenceScreen) {
        // Keeps the activity title in step with the nested screen being opened.
        getActivity().setTitle(preferenceScreen.getTitle());
    }

    private void setupManageLanguages() {
        final String keyManageLanguages = "key_manage_languages";
        final PreferenceScreen prefsManageLanguages = (PreferenceScreen)
                getPreferenceManager().findPreference(keyManageLanguages);

        // Joins the names of languages with a downloaded issue. For two rows, "A, B, " is built
        // and then cut by two characters to "A, B". With no rows, the summary from the XML is left
        // as it is.
        String updatedLanguagesStr = "";
        Cursor cursor = LanguagesTable.selectLanguagesWithIssueDownloaded();
        int rows = cursor.getCount();
        if (rows > 0) {
            while (cursor.moveToNext()) {
                updatedLanguagesStr = updatedLanguagesStr +
                        cursor.getString(cursor.getColumnIndex("name")) + ", ";
            }
            if (!"".equals(updatedLanguagesStr)) {
                updatedLanguagesStr = updatedLanguagesStr
                        .substring(0, updatedLanguagesStr.length() - 2);
            }
            prefsManageLanguages.setSummary(updatedLanguagesStr);
        }
        // Closed whether or not any rows were read.
        cursor.close();

        prefsManageLanguages.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The from_settings extra tells LanguagesActivity where it was opened from.
                // Finishing the host activity takes settings off the back stack.
                intent = new Intent(context, LanguagesActivity.class);
                intent.putExtra("from_settings", true);
                startActivity(intent);
                activity.finish();
                return true;
            }
        });
    }

    private void setupFontSize() {
        PreferenceScreen preferenceScreen = (PreferenceScreen)
                getPreferenceManager().findPreference("key_font_size");
        // Two-line summary. With the defaults it reads "<portrait label>: 2" and then "<landscape
        // label>: 3".
        String portraitMode = getResources().getString(R.string.portrait_mode)
                         + ": " + String.valueOf(fontSizePortrait);
        String landscapeMode = getResources().getString(R.string.landscape_mode)
                         + ": " + String.valueOf(fontSizeLandscape);
        preferenceScreen.setSummary(portraitMode + "\n" + landscapeMode);

        preferenceScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Font size is not edited on this screen. MainActivity opens in a new task, and
                // CLEAR_TASK removes the existing task first; the settings extra names what to
                // adjust.
                intent = new Intent(context, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("from_settings", true);
                intent.putExtra("settings", "font_size");
                startActivity(intent);
                activity.finish();
                return true;
            }
        });
    }

    private void setupFontType() {
        final ListPreference fontTypeList = (ListPreference)
                getPreferenceManager().findPreference("key_font_type");

        // Font type is stored as an int but list values are strings, so it is converted for the
        // lookup. findIndexOfValue gives -1 when nothing matches, and then the XML summary stays.
        int listElement = fontTypeList.findIndexOfValue(String.valueOf(fontType));
        if (listElement >= 0) {
            String arrayElement = (String) fontTypeList.getEntries()[listElement];
            fontTypeList.setSummary(arrayElement);
        }

        fontTypeList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean returnValue = false;
                if (preference == fontTypeList) {
                    // Integer.valueOf throws NumberFormatException if a list value in the XML is
                    // not an integer string.
                    int selected = Integer.valueOf((String) newValue);
                    prefsEditor.putInt("font_type", selected);
                    // apply writes asynchronously, unlike the commit calls in the other listeners.
                    prefsEditor.apply();
                    returnValue = true;

                    // Save on another instance of the same list preference
                    // to show summary from array properly
                    ListPreference lp = (ListPreference)
                            getPreferenceManager().findPreference("key_font_type");
                    int le = lp.findIndexOfValue((String) newValue);
                    if (le >= 0) {
                        String ae = (String) lp.getEntries()[le];
                        lp.setSummary(ae);
                    }
                }
                // Returning true accepts the change so the list updates its selection. It stays
                // false only if a different preference reaches this listener.
                return returnValue;
            }
        });
    }

    /**
     * Shows switch value
     * Saves if value is different from old one
     */
    private void setupMarkAsReadOn() {
        SwitchPreference usePref = (SwitchPreference)
                getPreferenceManager().findPreference("key_mark_as_read_on");
        // The switch shows the stored flag, which defaults to on when it was never saved.
        usePref.setChecked(prefs.getBoolean("marked_as_read_on", true));

        usePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // This listener is attached only to this switch, so the key check passes, and
                // commit runs in any case.
                if (preference.getKey().equals("key_mark_as_read_on")) {
                    prefsEditor.putBoolean("marked_as_read_on", (Boolean) newValue);
                }
                prefsEditor.commit();
                return true;
            }
        });

    }

    /**
     * Run a dialog asking the user to confirm the action
     * On positive, mark all texts until today as read
     * Otherwise, nothing.
     */
    private void setupMarkAsReadUntilToday() {
        PreferenceScreen prefMarkAsReadUntilToday = (PreferenceScreen)
                getPreferenceManager().findPreference("key_mark_as_read_until_today");
        prefMarkAsReadUntilToday.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                        .title(R.string.mark_as_read_until_today)
                        .content(R.string.mark_as_read_until_today_dialog)
                        .negativeText(R.string.no)
                        .positiveText(R.string.yes)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // doInBackground ignores its arguments, so an empty array is
                                // passed.
                                new MarkAsReadUntilTodayAsync().execute(new String[0][]);
                            }
                        });
                MaterialDialog confirmDialog = builder.show();
                Utils.doKeepDialog(confirmDialog);

                return true;
            }
        });

    }

    /**
     *
     * Shows switch value
     * Saves if value is different from old one
     * Set or cancel reminder
     * @param reminderNo int
     */
    public void reminder(final int reminderNo) {
        // Keys are derived from the number: reminder 2 uses the switch key key_reminder_2_on and
        // the stored flag reminder_2_on.
        final String reminderOn = "key_reminder_" + reminderNo + "_on";
        final String prefReminderOn = "reminder_" + reminderNo + "_on";
        final SwitchPreference reminderSwitch = (SwitchPreference)
                getPreferenceManager().findPreference(reminderOn);
        reminderSwitch.setChecked(prefs.getBoolean(prefReminderOn, false));

        reminderSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                final String key = preference.getKey();
                final boolean switchValue = (Boolean) newValue;
                if (key.equals(reminderOn)) {
                    prefsEditor.putBoolean(prefReminderOn, switchValue);
                    // One toggle updates three places: the stored flag, the reminder row's active
                    // state in ReminderTable, and the scheduled notification, which is set when on
                    // and cancelled when off.
                    ReminderTable.updateActive(reminderNo, switchValue);
                    if (switchValue) {
                        NotificationReminderActivity.setReminder(context, reminderNo);
                    } else {
                        NotificationReminderActivity.cancelReminder(context, reminderNo);
                    }
                }
                prefsEditor.commit();
                return true;
            }
        });
    }

    /**
     * Reminder Time to Display
     * Initialize listener
     */
    private void setupReminderTimePicker(final int reminderNo) {
        final int hour;
        final int minute;

        String reminderTimepicker = "key_reminder_" + reminderNo + "_timepicker";
        final PreferenceScreen prefReminderTimepicker = (PreferenceScreen)
                getPreferenceManager().findPreference(reminderTimepicker);

        Cursor cursorReminder = ReminderTable.selectReminder(reminderNo);

        // Only when exactly one row exists for this reminder are the summary and click listener
        // set. Otherwise the preference keeps its XML summary and tapping it opens no picker.
        if (cursorReminder.getCount() == 1) {
            cursorReminder.moveToFirst();
            hour =
                    cursorReminder.getInt(cursorReminder.getColumnIndex("hour"));
            minute =
                    cursorReminder.getInt(cursorReminder.getColumnIndex("minute"));
            String timeFromDB =
                    cursorReminder.getString(cursorReminder.getColumnIndex("time"));

            prefReminderTimepicker.setSummary(timeDescription + timeFromDB);
            prefReminderTimepicker.setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                // These fields live in the listener and hold the last chosen time, so the picker
                // reopens at that time instead of the time first read from the database.
                int selectedHour = hour;
                int selectedMinute = minute;
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    TimePickerDialog tpd = TimePickerDialog.newInstance(
                        new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                            selectedHour = hourOfDay;
                            selectedMinute = minute;
                            String time = ReminderTable.getTime(hourOfDay, minute);
                            ReminderTable.update(reminderNo, hourOfDay, minute);
                            prefReminderTimepicker.setSummary(timeDescription + time);
                            NotificationReminderActivity.updateReminder(context, reminderNo);
                        }
                    }, selectedHour, selectedMinute, true);
                    tpd.setAccentColor(resources.getColor(R.color.primaryColor));
                    // Shown in the activity's framework fragment manager under a tag such as
                    // tagReminder1TimepickerDialog. onResume looks the dialog up again by this
                    // same tag.
                    tpd.show(
                        activity.getFragmentManager(), "tagReminder" + reminderNo + "TimepickerDialog");
                    return true;
                }
            });
        }
        cursorReminder.close();

    }

    /**
     * Shows checkbox value
     * Saves if value is different from old one
     * screen on
     */
    private void setupScreenOn() {
        CheckBoxPreference screenOnPref = (CheckBoxPreference)
                getPreferenceManager().findPreference("key_screen_on");
        // The checkbox shows the stored flag, which defaults to off.
        screenOnPref.setChecked(prefs.getBoolean("screen_on", false));

        screenOnPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (preference.getKey().equals("key_screen_on")) {
                    prefsEditor.putBoolean("screen_on", (Boolean) newValue);
                }
                // The window flag changes at once, so the current screen follows the new value
                // without waiting for a restart.
                if ((Boolean) newValue) {
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                prefsEditor.commit();
                return true;
            }
        });
    }

    /**
     * Screen Brightness
     */
    private void setupScreenBrightness() {
        final PreferenceScreen prefBrightness = (PreferenceScreen)
                getPreferenceManager().findPreference("key_screen_brightness");

        // When brightness is off, the XML summary is kept.
        if (screenBrightnessEnabled) {
            // The stored value is a fraction. It is scaled by 100 and rounded, so 0.5 becomes 50,
            // and then Utils.newValueFromNewRange is given the bounds 0.15, 1, 0 and 100 to
            // produce the number shown after "On, ".
            int scale = 100;
            float newValue = Utils.newValueFromNewRange(
                    Math.round(screenBrightnessValue * scale), 0.15F, 1, 0, scale);
            String prefBrightnessDescription =
                    getResources().getString(R.string.on) + ", " + Math.round(newValue);
            prefBrightness.setSummary(prefBrightnessDescription);
        }

        prefBrightness.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Custom layouts
                MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                        .title(R.string.screen_brightness)
                        .customView(R.layout.settings_screen_brightness_dialog, true)
                        .negativeText(R.string.cancel)
                        .positiveText(R.string.set)
                        .autoDismiss(false);

                // At the end
                builder.build();

                // Custom layouts
                new ScreenBrightnessDialog(builder, activity, new ScreenBrightnessDialog.listener() {
                    @Override
                    public void setBrightness(ScreenBrightnessDialog dialog,
                                              boolean screenBrightnessEnabled, float screenBrightnessValue, int newValue) {
                        // When enabled, the chosen value is applied to this window and shown with
                        // the number the dialog passes. When disabled, the window goes back to the
                        // system brightness and the description string is shown. Both cases save
                        // the flag and the value.
                        if (screenBrightnessEnabled) {
                            String prefBrightnessDescription =
                                    getResources().getString(R.string.on) + ", " + newValue;
                            prefBrightness.setSummary(prefBrightnessDescription);
                            Utils.setScreenBrightness(getActivity().getWindow(), screenBrightnessValue);
                        } else {
                            prefBrightness.setSummary(R.string.screen_brightness_description);
                            Utils.setScreenBrightnessFromSystem(getActivity().getWindow(), context);
                        }
                        prefsEditor.putBoolean("screen_brightness", screenBrightnessEnabled);
                        prefsEditor.putFloat("screen_brightness_value", screenBrightnessValue);
                        prefsEditor.commit();
                        dialog.dismiss();
                    }
                }).show();

                return true;
            }
        });
    }

    /**
     * Shows List value
     * Saves if value is different from old one
     * Shows list Summary
     * Screen orientation.
     */
    private void setupScreenOrientation() {
        final ListPreference orientationList = (ListPreference)
                getPreferenceManager().findPreference("key_list_screen_orientation");

        // Same lookup as for font type: the stored int becomes a string, and -1 leaves the XML
        // summary.
        int listElement = orientationList.findIndexOfValue(String.valueOf(screenOrientation));
        if (listElement >= 0) {
            String arrayElement = (String) orientationList.getEntries()[listElement];
            orientationList.setSummary(arrayElement);
        }

        orientationList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean returnValue = false;
                if (preference == orientationList) {
                    int selected = Integer.valueOf((String) newValue);
                    // Saved first, then the orientation is locked on the host activity so the
                    // choice takes effect at once.
                    prefsEditor.putInt("screen_orientation", selected);
                    prefsEditor.commit();
                    Utils.lockOrientation(activity, selected);
                    returnValue = true;
                    // Save on another instance of the same list preference
                    // to show summary from array properly
                    ListPreference lp = (ListPreference)
                            getPreferenceManager().findPreference("key_list_screen_orientation");
                    int le = lp.findIndexOfValue((String) newValue);
                    if (le >= 0) {
                        String ae = (String) lp.getEntries()[le];
                        lp.setSummary(ae);
                    }
                }
                return returnValue;
            }
        });
    }


    /**
     * shows app version
     */
    private void setupAbout() {
        final PreferenceScreen about = (PreferenceScreen)
                getPreferenceManager().findPreference("key_about");
        // Stays "?" if creating Utils or reading the version throws, so the summary always shows
        // something.
        String version = "?";
        try {
            Utils appUtils = new Utils(context);
            version = appUtils.getAppVersion();
        } catch (Exception exception) {
            // Ignore
        }
        String currentVersion = getResources().getString(R.string.current_version)
                + ": " + version;
        about.setSummary(currentVersion);
        // The click is consumed and does nothing else.
        about.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return true;
            }
        });
    }


    /**
     * Opens the Facebook page, in the Facebook app if it is installed
     */
    private void setupFacebook() {
        final PreferenceScreen facebook = (PreferenceScreen)
                findPreference("key_facebook");

        facebook.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Starts with the app's own URI scheme. If the package lookup throws, for example
                // because the app is not installed, it switches to the web address.
                String facebookUrl = "fb://page/0000000000000000";
                try {
                    context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
                } catch (Exception exception) {
                    facebookUrl = "https://www.facebook.com/pages/Example-Page/0000000000000000";
                }
                Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl));
                startActivity(facebookIntent);
                return true;
            }
        });
    }

    /**
     * onPreExecute runs on the UI thread and shows a non-cancelable, indeterminate progress
     * dialog. doInBackground does the database updates off the main thread. onPostExecute closes
     * the dialog. As an inner class it reads the fragment's activity field.
     */
    class MarkAsReadUntilTodayAsync extends AsyncTask<String[], Void, String> {
        private MaterialDialog progressDialog;
        @Override
        protected String doInBackground(String[]... params) {
            Log.v(TAG, "MarkAsReadUntilTodayAsync > doInBackground()");
            // Get today´s date
            String untilDate = CalendarLocale.getCurrentDate("yyyy-MM-dd");
            // Parallel arrays: the column at each index of fields is set to the value at the same
            // index, so here marked becomes "1".
            String[] fields = { "marked" };
            String[] values = { "1" };
            // Set mark
            MarkedAsReadTable.updateMarkAsReadUntilDate(untilDate, fields, values);

            // Mark yrt´s
            MarkedAsReadTable.updateByDate("yrt", fields, values);

            // No result is needed; onPostExecute only closes the dialog.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.v(TAG, "MarkAsReadUntilTodayAsync > onPostExecute()");
            // progressDialog is set in onPreExecute, which runs before this method, so it is not
            // null here.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.v(TAG, "MarkAsReadUntilTodayAsync > onPreExecute()");
            MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                    .title(R.string.mark_as_read)
                    .content(R.string.please_wait)
                    .cancelable(false)
                    .progress(true, 0)
                    .progressIndeterminateStyle(true)
                    .autoDismiss(false);
            builder.build();

            // This build is the dialog that is kept, shown and later closed.
            progressDialog = builder.build();
            progressDialog.show();
            Utils.doKeepDialog(progressDialog);
        }


    }

    /**
     * Shared listener that sets a summary from the new value. For a list with values "0" and "1"
     * and entries "A" and "B", a new value of "1" gives the summary "B"; an unknown value clears
     * it. Any other preference shows newValue.toString().
     */
    private static Preference.OnPreferenceChangeListener summaryChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            String stringValue = newValue.toString();

            if (preference instanceof ListPreference) {
                // For list preferences, look up the correct display value in
                // the preference's 'entries' list.
                ListPreference listPreference = (ListPreference) preference;
                int index = listPreference.findIndexOfValue(stringValue);
                // Set the summary to reflect the new value.
                preference.setSummary(
                        index >= 0 ? listPreference.getEntries()[index] : null);
            } else {
                preference.setSummary(stringValue);
            }
            return true;
        }
    };

}
