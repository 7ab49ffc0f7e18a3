/*
 * Shows each language that has an issue as a card in a RecyclerView, with a download button and a
 * clear button, and deletes a language's content once the user confirms. The constructor opens a
 * cursor of languages and counts downloaded issues. onBindViewHolder reads one cursor row per
 * position and uses that count to enable or dim the download button. A download tap hands the
 * language code to the Listener. A clear tap opens a dialog whose "yes" runs the deletion on a
 * background thread, then passes a fresh cursor and count to the UI thread, which swaps them in
 * and refreshes the list. After construction, the cursor and count are replaced only inside that
 * UI-thread block.
 */
package kst.dailytext2017.languages;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import kst.dailytext2017.CheckLocale;
import kst.dailytext2017.R;
import kst.dailytext2017.database.ContentTable;
import kst.dailytext2017.database.InfoTable;
import kst.dailytext2017.database.IssuesTable;
import kst.dailytext2017.database.LanguagesTable;
import kst.dailytext2017.widgets.WidgetsProvider;
import kst.jwutils.Language;
import kst.jwutils.Utils;

public class LanguagesAdapter extends RecyclerView.Adapter<LanguagesAdapter.ViewHolderLanguages> {

    /**
     * Needed as an activity, not a plain context, to build the dialog and to post work back to the
     * UI thread.
     */
    private AppCompatActivity activity;
    private Context context;
    private Resources resources;
    private LayoutInflater layoutInflater;
    private Listener listener;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    /**
     * The adapter owns this cursor: its rows define the list positions, and it is closed when the
     * clear flow replaces it.
     */
    private Cursor languagesCursor;
    /**
     * The number of downloaded issues. Fewer than 3 enables the download button on every card.
     */
    private int activeLanguageCount = 0;
    /**
     * A single Toast whose text is set just before each show.
     */
    private final Toast toast;

    public LanguagesAdapter(AppCompatActivity activity, Context context, Listener listener) {
        this.activity = activity;
        this.context = context;
        resources = this.context.getResources();
        layoutInflater = LayoutInflater.from(this.context);
        this.listener = listener;
        // These are the same preferences file and mode that the calendar menu classes open.
        preferences = this.context.getSharedPreferences("DailyText2017Prefs", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        // The cursor must exist before getItemCount or onBindViewHolder is called, so it is opened
        // here rather than lazily.
        languagesCursor = LanguagesTable.selectLanguagesWithIssue();
        activeLanguageCount = countDownloadedIssues();
        toast = Toast.makeText(this.context, "", Toast.LENGTH_SHORT);
    }

    @Override
    public ViewHolderLanguages onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.languages_card, parent, false);
        return new ViewHolderLanguages(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolderLanguages holder, int position) {
        // Positions run from 0 to getCount() - 1 because getItemCount returns the cursor's row
        // count.
        languagesCursor.moveToPosition(position);
        final String langCode, nameEnglish, name;
        int isDownloaded;

        /* get lang_codes and names */
        langCode = languagesCursor.getString(languagesCursor.getColumnIndex("lang_code"));
        nameEnglish = languagesCursor.getString(languagesCursor.getColumnIndex("name_english"));
        name = languagesCursor.getString(languagesCursor.getColumnIndex("name"));
        isDownloaded = languagesCursor.getInt(languagesCursor.getColumnIndex("issue_downloaded"));

        /* update card item layout */
        holder.tvItemLangCode.setText(langCode);
        holder.tvItemName.setText(name);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // When the English name equals the native name, only one line is shown, pushed down by
        // 12dp. Multiplying by density converts dp to pixels; for example, density 2.0 gives 24px.
        // Otherwise a 6dp top margin and a -2dp bottom margin pull the two name lines together.
        if (nameEnglish.equals(name)) {
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) holder.tvItemName.getLayoutParams();
            rlp.setMargins(0, (int) (12 * dm.density), 0, 0);
            holder.tvItemName.setLayoutParams(rlp);
            holder.tvItemNameEnglish.setVisibility(View.GONE);
        } else {
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) holder.tvItemName.getLayoutParams();
            rlp.setMargins(0, (int) (6 * dm.density), 0, -(int) (2 * dm.density));
            holder.tvItemName.setLayoutParams(rlp);
            holder.tvItemNameEnglish.setText(nameEnglish);
            holder.tvItemNameEnglish.setVisibility(View.VISIBLE);
        }

        // Holders are recycled, so both branches set alpha and the listener explicitly. Example:
        // with 3 downloaded issues, every download button is drawn at 0.2 alpha and has no click
        // listener.
        if (activeLanguageCount < 3) {
            setAlpha(holder.ivItemDownload, 1.0f);
            holder.ivItemDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onClick(langCode);
                }
            });
        } else {
            setAlpha(holder.ivItemDownload, 0.2f);
            holder.ivItemDownload.setOnClickListener(null);
        }

        // issue_downloaded is compared with 1. Any other value takes the not-downloaded branch.
        // Each branch sets the visibility of both buttons and the background, so recycled holders
        // never keep the previous row's state.
        if (isDownloaded == 1) {
            holder.ivItemDownload.setVisibility(View.GONE);
            holder.ivItemClear.setVisibility(View.VISIBLE);
            holder.ivItemClear.setTag(langCode);
            holder.ivItemClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showClearDialog(langCode, holder.ivItemDownload, holder.ivItemClear);
                }
            });
            holder.rlLanguagesItem.setBackgroundResource(R.color.primaryColorLight);
        } else {
            holder.ivItemDownload.setVisibility(View.VISIBLE);
            holder.ivItemDownload.setTag(langCode);
            holder.ivItemClear.setVisibility(View.GONE);
            holder.rlLanguagesItem.setBackgroundResource(R.color.transparent);
        }
    }

    @Override
    public int getItemCount() {
        // The count comes from the current cursor, so it changes only when the cursor is swapped
        // in the clear flow.
        return languagesCursor.getCount();
    }

    class ViewHolderLanguages extends RecyclerView.ViewHolder {

        @Bind(R.id.rl_languages_item)
        RelativeLayout rlLanguagesItem;
        @Bind(R.id.tv_item_lang_code)
        TextView tvItemLangCode;
        @Bind(R.id.tv_item_name_english)
        TextView tvItemNameEnglish;
        @Bind(R.id.tv_item_name)
        TextView tvItemName;
        @Bind(R.id.iv_item_download)
        ImageView ivItemDownload;
        @Bind(R.id.iv_item_clear)
        ImageView ivItemClear;

        public ViewHolderLanguages(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Below Honeycomb, View.setAlpha is not available, so a zero-duration AlphaAnimation with
     * fillAfter holds the alpha instead. The lint suppression covers the setAlpha call in the
     * other branch.
     */
    @SuppressLint("NewApi")
    public static void setAlpha(View v, float alpha) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            AlphaAnimation animation = new AlphaAnimation(alpha, alpha);
            animation.setDuration(0);
            animation.setFillAfter(true);
            v.startAnimation(animation);
        } else {
            v.setAlpha(alpha);
        }
    }

    /**
     * Builds a yes/no confirmation. Only POSITIVE starts the deletion; any other button does
     * nothing in this callback.
     */
    private void showClearDialog(final String langCode, final ImageView download, final ImageView clear) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        builder.title(R.string.clear_language)
                .content(R.string.clear_message)
                .negativeText(R.string.no)
                .positiveText(R.string.yes)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        switch (which) {
                            case POSITIVE:
                                // The database deletes, the queries and the synchronous commit
                                // below run off the UI thread.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // delete all days
                                        if (activeLanguageCount == 1) {
                                            ContentTable.deleteAllDays();
                                        } else {

                                            // delete content by lang_code
                                            ContentTable.deleteAllDays(langCode);

                                            // check and update LANG_CODE_SELECTED_1
                                            // and LANG_CODE_SELECTED_2
                                            String langCode1 = InfoTable.select("lang_code_selected_1");
                                            String langCode2 = InfoTable.select("lang_code_selected_2");
                                            // Clearing the primary language promotes the secondary
                                            // to primary, switches the locale, empties the
                                            // secondary, and then picks a new secondary from the
                                            // downloaded issues. Example: selected_1=A,
                                            // selected_2=B, clearing A, with downloaded issues B
                                            // and C. Primary becomes B, and C is written as the
                                            // secondary.
                                            if (langCode1.equals(langCode)) {
                                                // The locale is looked up before the emptiness
                                                // check, but it is applied only when a secondary
                                                // exists. With no secondary, the primary entry is
                                                // left as it was.
                                                String langLocale = Language.getLocaleCode(langCode2);
                                                if (!"".equals(langCode2)) {
                                                    new CheckLocale(context).setLocale(langLocale);
                                                    InfoTable.update("lang_code_selected_1", langCode2);
                                                    InfoTable.update("locale", langLocale);
                                                    langCode1 = langCode2;
                                                    langCode2 = "";
                                                    InfoTable.update("lang_code_selected_2", langCode2);
                                                }
                                                Cursor issueDownloaded = IssuesTable.selectIssueDownloaded();
                                                if (issueDownloaded.getCount() > 0) {
                                                    issueDownloaded.moveToFirst();
                                                    while (!issueDownloaded.isAfterLast()) {
                                                        // Inside the loop, langCode is this row's code, not
                                                        // the language being cleared.
                                                        String langCode = String.valueOf(issueDownloaded.getString(issueDownloaded.getColumnIndex("lang_code")));
                                                        // The local langCode2 stays "" throughout the loop,
                                                        // so every row that differs from the primary
                                                        // overwrites the secondary, and the last such row
                                                        // wins.
                                                        if ("".equals(langCode2) && !langCode.equals(langCode1)) {
                                                            InfoTable.update("lang_code_selected_2", langCode);
                                                        }
                                                        issueDownloaded.moveToNext();
                                                    }
                                                }
                                                issueDownloaded.close();
                                            } else if (langCode2.equals(langCode)) {
                                                Cursor issueDownloaded = IssuesTable.selectIssueDownloaded();
                                                if (issueDownloaded.getCount() > 0) {
                                                    issueDownloaded.moveToFirst();
                                                    while (!issueDownloaded.isAfterLast()) {
                                                        String langCode = String.valueOf(issueDownloaded.getString(issueDownloaded.getColumnIndex("lang_code")));
                                                        if (!langCode.equals(langCode1)) {
                                                            InfoTable.update("lang_code_selected_2", langCode);
                                                        }
                                                        issueDownloaded.moveToNext();
                                                    }
                                                }
                                                issueDownloaded.close();
                                            }
                                        }

                                        // update widgets
                                        WidgetsProvider.updateWidgets(context);

                                        // delete issue availability
                                        InfoTable.updateByValue(langCode, "");

                                        // update languages cursor
                                        final Cursor newLanguagesCursor = LanguagesTable.selectLanguagesWithIssue();

                                        // update active languages count
                                        final int newActiveLanguageCount = countDownloadedIssues();
                                        // The commit blocks, which is acceptable here because this
                                        // code runs on the worker thread.
                                        preferencesEditor.putInt("active_languages", newActiveLanguageCount);
                                        preferencesEditor.commit();

                                        // refresh recycler list: the list reads the new cursor and
                                        // count only from here, on the UI thread
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The old cursor is closed before its reference is
                                                // dropped, and this happens on the UI thread, so a
                                                // bind cannot be reading it at the same moment.
                                                languagesCursor.close();
                                                languagesCursor = newLanguagesCursor;
                                                activeLanguageCount = newActiveLanguageCount;
                                                notifyDataSetChanged();
                                                toast.setText(R.string.language_has_been_cleared);
                                                toast.show();
                                            }
                                        });
                                    }
                                }).start();
                                // The dialog is cancelled right away. The deletion continues on
                                // its own thread and reports back through the toast.
                                dialog.cancel();
                                break;
                            default:
                                break;
                        }
                    }
                });
        MaterialDialog dialog = builder.build();
        dialog.show();
        Utils.doKeepDialog(dialog);
    }

    /**
     * Used both at construction and after a clear, so the 3-language limit is always checked
     * against the stored issue count.
     */
    private int countDownloadedIssues() {
        return IssuesTable.countIssueDownloaded();
    }

    /**
     * Receives the language code of a tapped download button. What a download does is left to the
     * implementer.
     */
    public interface Listener {
        void onClick(String langCode);
    }

}
