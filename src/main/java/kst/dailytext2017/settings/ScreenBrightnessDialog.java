/*
 * A Material dialog that lets the user switch a custom screen brightness on or off and tune it
 * live on the dialog's own window, then hands the chosen values to a callback. The constructor
 * reads the stored flag and level from shared preferences and then calls initScreenBrightness,
 * which wires the seek bar, check box and buttons. The seek bar maps its progress into a
 * brightness value and applies it at once when the feature is on. The check box switches the
 * window between that value and the system brightness. The positive button reports the flag,
 * brightness and progress to the listener.
 */
package kst.dailytext2017.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Locale;

import kst.dailytext2017.R;
import kst.jwutils.Utils;

public class ScreenBrightnessDialog extends MaterialDialog {
	/**
	 * Self-reference so the anonymous and inner classes can pass this dialog to the listener.
	 */
	public ScreenBrightnessDialog mDialog = this;
	private Activity activity;
	private Context context;
	private Resources resources;
	private Builder builder;
	private View customView;

	public SharedPreferences prefs;
	public SharedPreferences.Editor prefsEdit;

	private boolean brightnessEnabled;
	private float brightness;
	private listener brightnessListener;

	public ScreenBrightnessDialog(Builder builder, Activity activity, listener list) {
		super(builder);
		this.activity = activity;
		context = this.activity.getApplicationContext();
		resources = context.getResources();
		this.builder = builder;
		// initScreenBrightness looks up the seek bar and check box in this view, so the builder
		// must have been given a custom layout that contains both ids.
		customView = getCustomView();
		mDialog.brightnessListener = list;
		prefs = context.getSharedPreferences("DailyText2017Prefs", Context.MODE_PRIVATE);

		brightnessEnabled = prefs.getBoolean("screen_brightness", false);
		brightness = prefs.getFloat("screen_brightness_value", 0.5f);

		initScreenBrightness();
	}

	public void initScreenBrightness() {
		int progress = brightnessToProgress(brightness);
		int brightnessStringResourceID = brightnessEnabled ? R.string.on : R.string.off;

		SeekBar mBrightnessSeekBar = customView.findViewById(R.id.screen_brightness_seek_bar);

		mBrightnessSeekBar.setProgress(progress);
		mBrightnessSeekBar.setMax(100);
		// The listener rewrites the brightness field, and the positive button later reads that
		// same field, so what gets reported is the last dragged value.
		mBrightnessSeekBar.setOnSeekBarChangeListener(new ScreenBrightnessDialog.BrightnessSeekListener());

		CheckBox mChbScreenBrightness = customView.findViewById(R.id.chb_screen_brightness);
		mChbScreenBrightness.setText(brightnessStringResourceID);
		mChbScreenBrightness.setChecked(brightnessEnabled);

		// Toggling takes effect on this dialog's window at once: on applies the current brightness
		// field, off hands the window back to the system brightness.
		mChbScreenBrightness.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				brightnessEnabled = isChecked;
				if (brightnessEnabled) {
					buttonView.setText(R.string.on);
					Utils.setScreenBrightness(getWindow(), brightness);
				} else {
					buttonView.setText(R.string.off);
					Utils.setScreenBrightnessFromSystem(getWindow(), context);
				}
			}
		});

		// Because every branch falls through to dismiss, the positive, negative and any neutral
		// button all close the dialog, and only positive notifies the listener.
		builder.onAny(new SingleButtonCallback() {
			@Override
			public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
				switch (which) {
					case POSITIVE:
						// The progress is recomputed from the two-decimal brightness rather than
						// read from the seek bar, so it matches the value being reported.
						int progress = brightnessToProgress(brightness);
						brightnessListener.setBrightness(mDialog, brightnessEnabled, brightness, progress);
						break;
					case NEGATIVE:
						dialog.dismiss();
						break;
				}
				dialog.dismiss();
			}
		});
	}

	/**
	 * Scales the brightness by 100 and rounds it, then rescales it through Utils into seek bar
	 * units; used both for the initial position and for the reported progress.
	 */
	private int brightnessToProgress(float brightness) {
		int newBrightness = Math.round(brightness * 100);
		newBrightness = Math.round(Utils.newValueFromNewRange(newBrightness, .15f, 1f, 0f, 100f));
		return newBrightness;
	}

	/**
	 * Static, so a seek bar progress can be turned into a brightness without a dialog instance.
	 */
	public static float newValueFromNewRange(int progress) {
		return Utils.newValueFromNewRange(progress, 0f, 1f, 0.15f, 1f);
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			brightness = ScreenBrightnessDialog.newValueFromNewRange(progress);
			// Rounds to two decimals, for example 0.5734 becomes "0.57" and then 0.57. Locale.US
			// keeps a dot separator, because Float.valueOf would throw NumberFormatException on a
			// comma such as "0,57".
			brightness = Float.valueOf(String.format(Locale.US, "%.2f", brightness));
			// When the feature is off, the value is only remembered, so that switching it on later
			// applies it.
			if (brightnessEnabled) {
				Utils.setScreenBrightness(getWindow(), brightness);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}
	}

	/**
	 * Called only from the positive button, with the enabled flag, brightness and matching
	 * progress.
	 */
	public interface listener {
		void setBrightness(ScreenBrightnessDialog dialog, boolean brightnessChecked, float brightnessValue, int brightnessProgress);
	}
}
