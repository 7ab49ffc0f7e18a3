/*
 * Holds one read mark in the form Gson reads and writes, with field names such as date_created
 * serving as the JSON keys.
 */
package kst.dailytext2017.backup;

public class MarkedAsReadItem {
    /**
     * Static, so Gson leaves it out of the JSON.
     */
    private static final String TAG = "kst MarkedAsReadItem";
    private String uuid;
    private String date;
    private int date_created;
    private int date_updated;
    private int marked;
    private int counter;

    public String getUuid() {
        return uuid;
    }

    public int getDateCreated() {
        return date_created;
    }

    public int getDateUpdated() {
        return date_updated;
    }

    public int getMarked() {
        return marked;
    }

    public int getCounter() {
        return counter;
    }

    public String getDate() {
        return date;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setDateCreated(int dateCreated) {
        this.date_created = dateCreated;
    }

    public void setDateUpdated(int dateUpdated) {
        this.date_updated = dateUpdated;
    }

    /**
     * Clamps to 0 or 1, e.g. 2 becomes 0. Gson sets fields directly when parsing, so imported
     * values bypass this check.
     */
    public void setMarked(int marked) {
        if (marked == 0 || marked == 1) {
            this.marked = marked;
        }
        else {
            this.marked = 0;
        }
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public void setDate(String date) {
        this.date = date;
    }

}
