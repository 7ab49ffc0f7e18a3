/*
 * Hosts the settings screen. On creation it first applies the stored display preferences to its
 * own window: full screen, keep screen on, custom brightness and locked orientation. It then sets
 * up a toolbar with a back arrow and shows the root settings fragment. The fragment is added only
 * on a fresh start; after a recreation the restored instance is found again by its tag.
 */
package kst.dailytext2017.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.WindowManager;

import kst.dailytext2017.R;
import kst.jwutils.Utils;

import net.xpece.android.support.preference.Fixes;

public class SettingsActivity extends AppCompatActivity {
	private SettingsFragment settingsFragment;
	private SettingsActivity activity;
	private Context context;
	private Toolbar toolbar;

	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEdit;
	private int screenOrientation;
	private boolean fullScreen;
	private boolean screenOn;
	private boolean screenBrightness;
	private float screenBrightnessValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before setContentView, so the inflater factory is in place when the layout is
		// inflated.
		Fixes.updateLayoutInflaterFactory(getLayoutInflater());
		setContentView(R.layout.settings_activity);
		activity = SettingsActivity.this;
		context = activity.getApplicationContext();

		// Same preferences file and keys as ScreenBrightnessDialog, so both start from the same
		// stored brightness.
		prefs = context.getSharedPreferences("DailyText2017Prefs", Context.MODE_PRIVATE);
		prefsEdit = prefs.edit();

		fullScreen = prefs.getBoolean("full_screen", false);
		screenOn = prefs.getBoolean("screen_on", false);
		screenOrientation = prefs.getInt("screen_orientation", 0);
		screenBrightness = prefs.getBoolean("screen_brightness", false);
		screenBrightnessValue = prefs.getFloat("screen_brightness_value", 0.5f);

		if (fullScreen) getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (screenOn) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The custom level applies only when enabled; otherwise the window keeps the system
		// brightness.
		if (screenBrightness) Utils.setScreenBrightness(getWindow(), screenBrightnessValue);

		Utils.lockOrientation(activity, screenOrientation);

		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
		actionBar.setTitle(getResources().getString(R.string.settings));

		// A null bundle means a first creation. After a recreation the manager has already
		// restored the fragment, and adding another would stack a duplicate, so it is looked up by
		// the same "Settings" tag instead.
		if (savedInstanceState == null) {
			settingsFragment = SettingsFragment.newInstance("root_key");

			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.settings_content, settingsFragment, "Settings")
					.commit();

		} else {
			settingsFragment = (SettingsFragment)getSupportFragmentManager().findFragmentByTag("Settings");
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			// The toolbar arrow acts like the hardware back button.
			case android.R.id.home:
				onBackPressed();
				break;
		}
 		return super.onOptionsItemSelected(item);
	}
}
