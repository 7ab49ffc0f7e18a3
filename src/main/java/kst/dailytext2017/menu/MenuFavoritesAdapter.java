/*
 * Shows saved notes for the selected language as a list, backed by a cursor that is opened in the
 * constructor and kept open for the adapter's lifetime. Each row is bound from the cursor with a
 * cleaned-up title, a plain headline, an optional note and the stored date. A tap turns the row's
 * date text into a page index and date parts and passes them to the listener. Whoever replaces the
 * adapter must call closeCursor.
 */
package kst.dailytext2017.menu;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.text.ParseException;

import kst.dailytext2017.R;
import kst.dailytext2017.database.InfoTable;
import kst.dailytext2017.database.NotesTable;
import kst.dailytext2017.utils.Themes;
import kst.jwutils.CalendarLocale;

public class MenuFavoritesAdapter extends RecyclerView.Adapter<MenuFavoritesAdapter.ViewHolderFavorites> {

    private Cursor cursor;
    private static String languageCode;
    private Activity activity;
    private Context context;
    private Resources resources;
    private LayoutInflater inflater;
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;
    private boolean nightMode;
    private static MenuFavoritesClickListener clickListener;

    public MenuFavoritesAdapter(Activity activity, MenuFavoritesClickListener clickListener) {
        this.activity = activity;
        context = this.activity.getApplicationContext();
        resources = context.getResources();
        MenuFavoritesAdapter.clickListener = clickListener;

        languageCode = InfoTable.select("lang_code_selected_1");
        // This cursor drives both getItemCount and onBindViewHolder, so it must stay open until
        // closeCursor is called.
        cursor = NotesTable.selectAll(NotesTable.TYPE_ALL, languageCode);

        prefs = context.getSharedPreferences("DailyText2017Prefs", Context.MODE_PRIVATE);
        editor = prefs.edit();
        nightMode = prefs.getBoolean("night_mode", false);
        this.context = Themes.setTheme(this.activity, nightMode);

        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public ViewHolderFavorites onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.menu_favorites_items, parent, false);
        ViewHolderFavorites favorites = new ViewHolderFavorites(view);
        return favorites;
    }

    @Override
    public void onBindViewHolder(ViewHolderFavorites holder, int position) {
        // Positions come from getItemCount, which is cursor.getCount(), so the move lands on an
        // existing row.
        cursor.moveToPosition(position);
        String savedDate = cursor.getString(cursor.getColumnIndex("date"));
        String savedTitle = cursor.getString(cursor.getColumnIndex("title"));
        String savedHeadline = cursor.getString(cursor.getColumnIndex("headline"));
        String savedNote = cursor.getString(cursor.getColumnIndex("note"));

        // Because the greedy pattern does not cross newlines, it drops everything up to and
        // including the last <br> on a line. For example, "A<br>B<br>Text" becomes "Text".
        // Html.fromHtml then removes the remaining tags.
        String optimizedTitle = savedTitle.replaceAll(".*<br>", "").trim();
        Spanned spannedTitle = Html.fromHtml(optimizedTitle);
        StringBuilder builderTitle = new StringBuilder();
        // Appending the Spanned to a StringBuilder turns it into plain text without spans.
        builderTitle.append(spannedTitle);
        String title = builderTitle.toString();

        Spanned spannedHeadline = Html.fromHtml(savedHeadline);
        StringBuilder builderHeadline = new StringBuilder();
        builderHeadline.append(spannedHeadline);
        String headline = builderHeadline.toString().trim();

        holder.itemTitle.setText(title);
        holder.itemHeadline.setText(headline);
        // Only an exactly empty note hides the note view. It is set back to VISIBLE on the other
        // branch because recycled holders may have been hidden earlier.
        if(!"".equals(savedNote)) {
            holder.itemNote.setText(savedNote);
            holder.itemNote.setVisibility(View.VISIBLE);
        } else {
            holder.itemNote.setVisibility(View.GONE);
        }
        holder.itemDate.setText(savedDate);
    }

    @Override
    public int getItemCount() {
        return cursor.getCount();
    }

    /**
     * Closes the cursor; call it when this adapter is replaced.
     */
    public void closeCursor() {
        cursor.close();
    }

    class ViewHolderFavorites extends RecyclerView.ViewHolder {

        @Bind(R.id.tv_item_headline)    TextView itemHeadline;
        @Bind(R.id.tv_item_title)       TextView itemTitle;
        @Bind(R.id.tv_item_note)        TextView itemNote;
        @Bind(R.id.tv_item_date)        TextView itemDate;

        public ViewHolderFavorites(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @OnClick(R.id.ll_favorites_item_container)
        public void onClick(View view) {
            // The date comes from the row's own date TextView, not from the cursor, so the click
            // does not depend on the cursor position.
            TextView dateView = (TextView) view.findViewById(R.id.tv_item_date);
            String dateText = dateView.getText().toString();
            // Stays 0 for the literal yrt and when parsing fails, so the page sent is -1, which
            // the fragment treats as "do not save".
            int selectedPage = 0;
            if(!"yrt".equals(dateText)) {
                try {
                    selectedPage = CalendarLocale.getDayInYear(dateText);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                int[] selectedDate = CalendarLocale.getDate(dateView.getText().toString());
                // The page and the third date part are both lowered by one before being passed on;
                // the month is passed unchanged.
                clickListener.clickedDay(view, selectedPage - 1, selectedDate[0], selectedDate[1], selectedDate[2] - 1);
            } else {
                // Fixed parts for the yrt row: the listener receives page -1, year 2017, month 0
                // and day -1.
                int[] selectedDate = {2017, 0, 0};
                clickListener.clickedDay(view, selectedPage - 1, selectedDate[0], selectedDate[1], selectedDate[2] - 1);
            }
        }
    }

    public interface MenuFavoritesClickListener {
        void clickedDay(View view, int selectedPage, int selectedYear, int selectedMonth, int selectedDay);
    }
}
