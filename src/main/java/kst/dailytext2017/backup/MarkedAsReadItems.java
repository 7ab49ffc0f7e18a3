/*
 * Wraps a list of read marks under the JSON key items, the top-level shape of each backup file.
 */
package kst.dailytext2017.backup;

import java.util.ArrayList;

public class MarkedAsReadItems {
    private static final String TAG = "kst MarkedAsReadItems";
    private ArrayList<MarkedAsReadItem> items;

    public ArrayList<MarkedAsReadItem> getItems() {
        return items;
    }

    public void setItem(ArrayList<MarkedAsReadItem> items) {
        this.items = items;
    }
}
