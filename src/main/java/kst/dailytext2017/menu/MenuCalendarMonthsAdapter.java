/*
 * Lists the month names for the selected language in a RecyclerView and highlights one chosen
 * month. The constructor reads the language code from InfoTable, gets the month names for it, and
 * reads the night mode flag to build a themed inflater. Binding colours the selected row and
 * clears the others. A tap moves the highlight by refreshing the old and new rows, then reports
 * the new position to the listener.
 */
package kst.dailytext2017.menu;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import kst.dailytext2017.R;
import kst.dailytext2017.database.InfoTable;
import kst.dailytext2017.utils.Themes;
import kst.jwutils.CalendarLocale;
import kst.jwutils.Utils;

public class MenuCalendarMonthsAdapter extends RecyclerView.Adapter<MenuCalendarMonthsAdapter.ViewHolderCalendarMonths> {

    private Activity activity;
    private Context context;
    private Resources resources;
    private String[] months = null;
    /**
     * Static, so creating another adapter replaces the listener for every live holder of this
     * class.
     */
    private static MenuCalendarMonthsClickListener clickListener;
    private static String languageCode;
    private LayoutInflater inflater;
    private SharedPreferences prefs;
    private static SharedPreferences.Editor editor;
    private boolean nightMode;
    /**
     * Static and shared by all instances; the constructor overwrites it, and onClick in any holder
     * changes it.
     */
    private static int selectedPosition;

    public MenuCalendarMonthsAdapter(Activity activity, int selectedPosition, MenuCalendarMonthsClickListener clickListener) {
        this.activity = activity;
        context = this.activity.getApplicationContext();
        resources = context.getResources();
        MenuCalendarMonthsAdapter.selectedPosition = selectedPosition;
        MenuCalendarMonthsAdapter.clickListener = clickListener;

        languageCode = InfoTable.select("lang_code_selected_1");
        months = CalendarLocale.getMonths(languageCode);
        prefs = context.getSharedPreferences("DailyText2017Prefs", Context.MODE_PRIVATE);
        editor = prefs.edit();
        nightMode = prefs.getBoolean("night_mode", false);
        // The themed context replaces the application context, so rows are inflated with the day
        // or night theme; resources was already taken from the application context.
        this.context = Themes.setTheme(this.activity, nightMode);
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public ViewHolderCalendarMonths onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.menu_calendar_months, parent, false);
        ViewHolderCalendarMonths calendarMonths = new ViewHolderCalendarMonths(view);
        return calendarMonths;
    }

    @Override
    public void onBindViewHolder(ViewHolderCalendarMonths holder, final int position) {
        String month = months[position];
        holder.monthsName.setText(month);

        // Only the row at selectedPosition gets a white or night background; every other row is
        // reset to transparent, because recycled holders keep the colour from their last binding.
        if (selectedPosition == position) {
            int backgroundColor = Utils.getColorResourceId(context, R.color.white, R.color.primaryBackgroundNight, nightMode);
            holder.monthsName.setBackgroundColor(backgroundColor);
        } else {
            holder.monthsName.setBackgroundColor(resources.getColor(android.R.color.transparent));
        }
        // Sets the selected state as well, so selector drawables in the row match the highlight.
        holder.monthsName.setSelected(selectedPosition == position);
    }

    @Override
    public int getItemCount() {
        return months.length;
    }

    class ViewHolderCalendarMonths extends RecyclerView.ViewHolder {

        @Bind(R.id.tv_item_name)
        TextView monthsName;

        public ViewHolderCalendarMonths(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @OnClick(R.id.ll_item_container)
        public void onClick(View view) {
            // Order matters: the old row is refreshed before selectedPosition is overwritten, so
            // it redraws without the highlight. The new row is refreshed afterwards so it redraws
            // with the highlight.
            notifyItemChanged(selectedPosition);
            selectedPosition = getAdapterPosition();
            notifyItemChanged(selectedPosition);

            clickListener.clickedMonth(view, selectedPosition);
        }
    }

    public interface MenuCalendarMonthsClickListener {
        void clickedMonth(View view, int position);
    }
}
