/*
 * Supplies background color swatches for widget settings. Each position maps to an entry in
 * colorsIds, and getView builds a fresh plain View filled with that color, full width and 50 dp
 * tall.
 */
package kst.dailytext2017.widgets;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import kst.dailytext2017.R;
import kst.jwutils.Utils;

public class WidgetsColorsBackgroundAdapter extends BaseAdapter {

    private Context context;

    /**
     * Holds 25 entries: transparent at position 0, then four more, then four groups of five.
     * Because the array is public and static, an adapter position can be turned back into a color
     * resource id without an adapter instance.
     */
    public static Integer[] colorsIds = {
            R.color.transparent,
            R.color.widgets_background_01,
            R.color.widgets_background_02,
            R.color.widgets_background_03,
            R.color.widgets_background_04,

            R.color.widgets_background_11,
            R.color.widgets_background_12,
            R.color.widgets_background_13,
            R.color.widgets_background_14,
            R.color.widgets_background_15,

            R.color.widgets_background_21,
            R.color.widgets_background_22,
            R.color.widgets_background_23,
            R.color.widgets_background_24,
            R.color.widgets_background_25,

            R.color.widgets_background_31,
            R.color.widgets_background_32,
            R.color.widgets_background_33,
            R.color.widgets_background_34,
            R.color.widgets_background_35,

            R.color.widgets_background_41,
            R.color.widgets_background_42,
            R.color.widgets_background_43,
            R.color.widgets_background_44,
            R.color.widgets_background_45,

    };

    public WidgetsColorsBackgroundAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return colorsIds.length;
    }

    @Override
    public Object getItem(int position) {
        return colorsIds[position];
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so only the position or getItem tells items apart.
        return 0;
    }

    /**
     * convertView is never reused, so every call inflates nothing and allocates a new swatch View.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int width = Utils.convertDpToPixel(context,80);
        int height = Utils.convertDpToPixel(context,50);

        View colorView = new View(context);
        colorView.setBackgroundResource(colorsIds[position]);
        // Uses AbsListView.LayoutParams, the params type list and grid parents take for their
        // children, with the 50 dp height converted to pixels.
        colorView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return colorView;

    }

}
