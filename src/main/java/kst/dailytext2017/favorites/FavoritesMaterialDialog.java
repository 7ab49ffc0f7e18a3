/*
 * Shows a note editor dialog for one dated, language-specific entry and stores the note through
 * NotesTable and Notes.saveToFile. The constructor takes the entry's date, language and texts from
 * the bundle. The caller then sets the mode and, for updates, the uuid before calling show. show()
 * finds the note field and loads either the stored note (update) or the uuid of an existing row
 * (insert), then wires a live character counter and the button callback. The uuid is the state
 * every step shares: while it is empty there is no row yet, so a positive press inserts one.
 */
package kst.dailytext2017.favorites;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import kst.dailytext2017.R;
import kst.dailytext2017.backup.Notes;
import kst.dailytext2017.database.NotesTable;
import kst.jwutils.Utils;

public class FavoritesMaterialDialog extends MaterialDialog {
	private Context context;
	private Activity activity;
	private MaterialDialog.Builder builder;
	private EditText noteEditText;
	private FavoritesMaterialDialogListener listener;
	private FavoritesMaterialDialog self;
	public SharedPreferences prefs;
	public SharedPreferences.Editor prefsEdit;
	private String date, langCode, title, headline, description;
	private View customView;
	private Resources resources;
	private int mode = MODE_INSERT;
	public static final int MODE_INSERT = 0;
	public static final int MODE_UPDATE = 1;
	/**
	 * Empty until a row is found or inserted; the positive button inserts a new row only while it
	 * is still empty.
	 */
	private String uuid = "";
	/**
	 * Length of the loaded note, used only for the counter's first value; it stays 0 in insert
	 * mode.
	 */
	private int noteLength = 0;
	/**
	 * Set true after an insert-mode save and false as soon as removal is started from the neutral
	 * button; read through getHasFavorites.
	 */
	private boolean hasFavorites;
	private boolean nightMode;

	/**
	 * The builder must carry a custom view holding et_note and tv_remaining_characters; a null
	 * bundle leaves date, language and texts null.
	 */
	public FavoritesMaterialDialog(MaterialDialog.Builder builder, Activity activity, Bundle bundle, FavoritesMaterialDialogListener listener) {
		super(builder);
		self = this;
		this.activity = activity;
		context = this.activity.getApplicationContext();
		resources = context.getResources();
		this.listener = listener;
		customView = getCustomView();
		this.builder = builder;
		if (bundle != null) {
			date = bundle.getString("date");
			langCode = bundle.getString("lang_code");
			title = bundle.getString("title");
			headline = bundle.getString("headline");
			description = bundle.getString("description");
		}
		prefs = context.getSharedPreferences("DailyText2017Prefs", Context.MODE_PRIVATE);
		nightMode = prefs.getBoolean("night_mode", false);
	}

	/**
	 * setMode and setUuid must be called before this, since the mode branch and the lookup by uuid
	 * run here.
	 */
	public void show() {
		super.show();
		noteEditText = ((EditText) customView.findViewById(R.id.et_note));
		if (mode == MODE_UPDATE) {
			updateMode();
		} else if (mode == MODE_INSERT) {
			insertMode();
		}
		commonMode();
	}

	public void updateMode() {
		Cursor cursor = NotesTable.select(uuid);
		// Fills the field only when exactly one row matches; otherwise the field stays empty and
		// the counter starts at the full maximum.
		if (cursor.getCount() == 1) {
			cursor.moveToFirst();
			String note = cursor.getString(cursor.getColumnIndex("note"));
			noteEditText.setText(note);
			noteLength = getNoteText().length();
		}
		cursor.close();
	}

	public void insertMode() {
		Cursor cursor = NotesTable.selectNote4Date(date, langCode);
		// Reusing the uuid of an existing row for this date and language makes a later save update
		// that row instead of inserting a second one.
		if (cursor.getCount() == 1) {
			cursor.moveToFirst();
			String uuid = cursor.getString(cursor.getColumnIndex("uuid"));
			setUuid(uuid);
		}
		cursor.close();
	}

	public void commonMode() {
		final TextView remainingView = ((TextView) customView.findViewById(R.id.tv_remaining_characters));
		final String remainingText = context.getResources().getString(R.string.remaining_characters);
		final int maxLength = resources.getInteger(R.integer.note_max_length);
		// Initial count: for example, a maximum of 500 and a loaded note of 120 characters shows
		// 380.
		remainingView.setText(remainingText + ": " + String.valueOf(maxLength - noteLength));
		TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// Recounts from the whole current text on every edit rather than from the change
				// offsets.
				int length = charSequence.length();
				int remaining = maxLength - length;
				remainingView.setText(remainingText + ": " + String.valueOf(remaining));
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		};
		noteEditText.addTextChangedListener(textWatcher);

		// Handle button actions
		builder.onAny(new SingleButtonCallback() {
			@Override
			public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
				// Looks up the row again at click time and takes the first match, so a row created
				// after show() is still reused.
				Cursor cursor = NotesTable.selectNote4Date(date, langCode);
				if (cursor.getCount() > 0) {
					cursor.moveToPosition(0);
					String uuid = cursor.getString(cursor.getColumnIndex("uuid"));
					setUuid(uuid);
				}
				cursor.close();
				switch (which) {
					case POSITIVE:
						String text = getNoteText();
						if (mode == MODE_UPDATE) {
							String[] columns = new String[]{"note"};
							String[] values = new String[]{text};
							NotesTable.update(uuid, columns, values);
							Notes.saveToFile(uuid);
						} else if (mode == MODE_INSERT) {
							// With no row yet, a new one is inserted and its uuid kept; otherwise
							// the text is written and the deleted flag cleared, which brings back
							// a removed row.
							if ("".equals(uuid)) {
								uuid = NotesTable.insert(langCode, date, title, headline, description, "", text);
							} else {
								String[] columns = new String[]{"note", "deleted"};
								String[] values = new String[]{text, "0"};
								NotesTable.update(uuid, columns, values);
							}
							Notes.saveToFile(uuid);
							setHasFavorites(true);
						}
						listener.onSave(self, text);
						break;
					case NEUTRAL:
						hasFavorites = false;
						// Removal needs a second confirmation; this dialog is shown on its own and
						// outlives the current one, which is dismissed below.
						MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
						builder
								.title(R.string.remove)
								.content(R.string.remove_favorites_description)
								.negativeText(R.string.cancel)
								.positiveText(R.string.remove)
								.onAny(new SingleButtonCallback() {
									@Override
									public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
										switch (which) {
											case POSITIVE:
												String[] columns = new String[]{"deleted"};
												String[] values = new String[]{"1"};
												int row = NotesTable.update(uuid, columns, values);
												// The file is rewritten only when exactly one row
												// changed, but onRemove is called in either case.
												if (row == 1) {
													Notes.saveToFile(uuid);
												}
												listener.onRemove(self);
												break;
											case NEGATIVE:
												break;
										}
									}
								});
						MaterialDialog removeDialog = builder.build();
						removeDialog.show();
						Utils.doKeepDialog(removeDialog);
						break;
				}

				// Runs for every button, including the negative one, after any save or after the
				// confirmation dialog has opened.
				dialog.dismiss();
			}
		});
	}

	private void setHasFavorites(boolean state) {
		hasFavorites = state;
	}

	public boolean getHasFavorites() {
		return hasFavorites;
	}

	/**
	 * onSave is called after the note is stored and receives the entered text; onRemove is called
	 * only after the removal is confirmed.
	 */
	public interface FavoritesMaterialDialogListener {
		public void onSave(FavoritesMaterialDialog dialog, String note);
		public void onRemove(FavoritesMaterialDialog dialog);
	}

	private String getNoteText() {
		return noteEditText.getText().toString();
	}

	public void setMode(int val) {
		this.mode = val;
	}

	public void setUuid(String val) {
		this.uuid = val;
	}

	public String getUuid() {
		return uuid;
	}
}
