/*
 * Wraps a list of notes under the JSON key items, the top-level shape of each notes backup file.
 */
package kst.dailytext2017.backup;

import java.util.ArrayList;

public class NotesItems {
    private static final String TAG = "kst NotesItems";
    private ArrayList<NotesItem> items;

    public ArrayList<NotesItem> getItems() {
        return items;
    }

    public void setItem(ArrayList<NotesItem> items) {
        this.items = items;
    }
}
