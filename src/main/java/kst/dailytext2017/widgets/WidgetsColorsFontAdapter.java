/*
 * Supplies font color swatches for widget settings in the same way as the background adapter.
 * Position maps to colorsIds, and each row is a new full-width View 50 dp tall filled with that
 * color.
 */
package kst.dailytext2017.widgets;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import kst.dailytext2017.R;
import kst.jwutils.Utils;

public class WidgetsColorsFontAdapter extends BaseAdapter {

    private Context context;

    /**
     * Holds ten font colors in two groups of five. Being public and static, the array lets a
     * chosen position be mapped back to a color id.
     */
    public static Integer[] colorsIds = {
            R.color.widgets_font_color_11,
            R.color.widgets_font_color_12,
            R.color.widgets_font_color_13,
            R.color.widgets_font_color_14,
            R.color.widgets_font_color_15,

            R.color.widgets_font_color_21,
            R.color.widgets_font_color_22,
            R.color.widgets_font_color_23,
            R.color.widgets_font_color_24,
            R.color.widgets_font_color_25,
    };

    /**
     * Holds five line drawables: index 0 is the dark dotted line and indexes 1 to 4 are the light
     * one.
     */
    public static Integer[] lineIds = {
            R.drawable.line_dotted_dark,
            R.drawable.line_dotted_light,
            R.drawable.line_dotted_light,
            R.drawable.line_dotted_light,
            R.drawable.line_dotted_light,
    };

    public WidgetsColorsFontAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return colorsIds.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the color resource id boxed as an Integer; callers cast it back.
        return colorsIds[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int width = Utils.convertDpToPixel(context,80);
        int height = Utils.convertDpToPixel(context,50);

        // A new View is made on every call, and only the color and height vary by position.
        View colorView = new View(context);
        colorView.setBackgroundResource(colorsIds[position]);
        colorView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return colorView;

    }

}
