/*
 * Checks with real text measuring that Utils.textViewWithMaxLines trims a 100-letter TextView to
 * one line ending in dots. The test lays the view out, fires the tree's global-layout callbacks,
 * then lays it out again so the line count reflects the changed text.
 */
package kst.jwutils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The text helper that shortens a text view to a number of lines, on real text measuring. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilsRulesTest {

    @Test
    public void textCutToMaxLinesKeepsItsDotsWithinTheLines() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView text = new TextView(activity);
        text.setPadding(0, 0, 0, 0);
        // new char[100] holds 100 '\0' chars, and the replace turns them into 100 letters, which
        // is five lines at 20 per line.
        text.setText(new String(new char[100]).replace('\0', 'a'));
        // a line holds exactly 20 letters
        int width = (int) Math.ceil(text.getPaint().measureText("aaaaaaaaaaaaaaaaaaaa"));
        activity.setContentView(text, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        Utils.textViewWithMaxLines(text, 1);
        layout(text, width);
        // This runs every OnGlobalLayoutListener on the tree after the first layout has given the
        // view a line layout to read.
        text.getViewTreeObserver().dispatchOnGlobalLayout();
        // This measures again so getLineCount sees the shortened text rather than the first
        // layout.
        layout(text, width);
        assertTrue(text.getText().toString().endsWith("a..."));
        assertEquals(1, text.getLineCount());
    }

    /**
     * The view is measured at exactly the given width with unbounded height, then laid out at its
     * measured size, as a parent would.
     */
    private static void layout(View view, int width) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }
}
