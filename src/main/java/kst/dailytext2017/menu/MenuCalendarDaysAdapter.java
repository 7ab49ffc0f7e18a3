/*
 * Lists the days of one month of text content, each with a day number and headline, and colours
 * the number by read state. The constructor loads that month's content for the primary language
 * and reads the night-mode and marked-as-read settings. Binding reads one cursor row per position,
 * and a tap reports the adapter position to the click listener. Several fields are static, so
 * every instance shares them: the most recently constructed adapter's month, listener and language
 * code apply to all instances.
 */
package kst.dailytext2017.menu;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import kst.dailytext2017.R;
import kst.dailytext2017.database.ContentTable;
import kst.dailytext2017.database.InfoTable;
import kst.dailytext2017.database.MarkedAsReadTable;
import kst.dailytext2017.utils.Themes;
import kst.jwutils.CalendarLocale;
import kst.jwutils.Utils;

public class MenuCalendarDaysAdapter extends RecyclerView.Adapter<MenuCalendarDaysAdapter.ViewHolderCalendarDays> {

    /**
     * Because clickListener is static, taps in any instance reach the listener passed to the
     * latest constructor.
     */
    private static int selectedPosition;
    private static int month;
    private static SharedPreferences preferences;
    private static SharedPreferences.Editor preferencesEditor;
    private static MenuCalendarDaysClickListener clickListener;
    private Activity activity;
    private Context context;
    private static String languageCode;
    private Resources resources;
    private boolean nightMode;
    private boolean showMarkedAsRead;
    private LayoutInflater layoutInflater;
    private Cursor cursor;

    public MenuCalendarDaysAdapter(Activity activity, int month, MenuCalendarDaysClickListener clickListener) {
        this.activity = activity;
        this.context = this.activity.getApplicationContext();
        this.resources = this.context.getResources();
        this.month = month;
        this.clickListener = clickListener;
        this.languageCode = InfoTable.select("lang_code_selected_1");
        // month is 0-based while selectMonth takes a 1-based month. For example, month 1
        // (February) queries month 2.
        this.cursor = ContentTable.selectMonth(this.month + 1, languageCode);
        this.preferences = this.context.getSharedPreferences("DailyText2017Prefs", Context.MODE_PRIVATE);
        this.preferencesEditor = preferences.edit();
        this.nightMode = preferences.getBoolean("night_mode", false);
        this.showMarkedAsRead = preferences.getBoolean("marked_as_read_on", true);
        // The context is swapped for a themed one only after the preferences are read. The
        // inflater below is built from that themed context, while resources still come from the
        // application context.
        this.context = Themes.setTheme(this.activity, nightMode);
        this.layoutInflater = LayoutInflater.from(this.context);
    }

    @Override
    public ViewHolderCalendarDays onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.menu_calendar_days, parent, false);
        return new ViewHolderCalendarDays(view);
    }

    @Override
    public void onBindViewHolder(ViewHolderCalendarDays holder, int position) {
        cursor.moveToPosition(position);
        selectedPosition = position;
        String date = cursor.getString(cursor.getColumnIndex("date"));
        // Headlines are stored as HTML. They are reduced to plain text and trimmed for display.
        String headline = Html.fromHtml(cursor.getString(cursor.getColumnIndex("headline"))).toString().trim();

        int isMarkedAsRead = MarkedAsReadTable.selectIsMarkedByDate(date);
        boolean isPastInCurrentYear = CalendarLocale.isDatePastInCurrentYear(date);

        // The shown number comes from the position, not the date column. Position 0 shows "1".
        holder.dayNumber.setText(String.valueOf(position + 1));
        holder.dayHeadline.setText(headline);

        // text color and backgrounds for read and unread days
        int colorText = Utils.getColorResourceId(context, R.color.textColor, R.color.lightTextColor, nightMode);
        int drawableUnread = Utils.getDrawableResourceId(R.drawable.tv_rounded_unread, R.drawable.tv_rounded_unread_night, nightMode);
        int drawableRead = Utils.getDrawableResourceId(R.drawable.tv_rounded_read, R.drawable.tv_rounded_read_night, nightMode);

        // mark article as read
        if (showMarkedAsRead && isMarkedAsRead == 1) {
            holder.dayNumber.setBackgroundResource(drawableRead);
            holder.dayNumber.setTextColor(resources.getColor(R.color.lightTextColor));
        } else {
            holder.dayNumber.setBackgroundColor(resources.getColor(android.R.color.transparent));
            holder.dayNumber.setTextColor(colorText);
        }
        // mark past days that are not read as unread
        if (showMarkedAsRead && isPastInCurrentYear && isMarkedAsRead != 1) {
            holder.dayNumber.setBackgroundResource(drawableUnread);
            holder.dayNumber.setTextColor(resources.getColor(R.color.lightTextColor));
        }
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

    class ViewHolderCalendarDays extends RecyclerView.ViewHolder {

        @Bind(R.id.tv_item_day_number)
        TextView dayNumber;
        @Bind(R.id.tv_item_headline)
        TextView dayHeadline;

        public ViewHolderCalendarDays(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.ll_item_container)
        public void onClick(View view) {
            selectedPosition = getAdapterPosition();
            clickListener.clickedDay(view, selectedPosition);
        }
    }

    /**
     * Interface for click listener
     */
    public interface MenuCalendarDaysClickListener {

        void clickedDay(View item, int position);

    }

}
