/*
 * Holds one note in the form Gson reads and writes. Its field names, such as lang_code and
 * date_created, are the JSON keys and match the NotesTable column names used by Notes. The getters
 * and setters use camel-case names, while the stored fields keep the underscore names so the JSON
 * stays compatible.
 */
package kst.dailytext2017.backup;

public class NotesItem {
    /**
     * Static, so Gson leaves it out of the JSON.
     */
    private static final String TAG = "kst NotesItem";
    private String uuid;
    private String lang_code;
    private String date;
    private String title;
    private String headline;
    private String description;
    private String citations;
    private String note;
    private int date_created;
    private int date_updated;
    /**
     * 0 or 1 when set through setDeleted; import only inserts notes where this is 0.
     */
    private int deleted;
    private int counter;

    public String getUuid() {
        return uuid;
    }

    public String getLangCode() {
        return lang_code;
    }

    public int getDateCreated() {
        return date_created;
    }

    public int getDateUpdated() {
        return date_updated;
    }

    public int getDeleted() {
        return deleted;
    }

    public int getCounter() {
        return counter;
    }

    public String getDate() {
        return date;
    }
    public String getTitle() {
        return title;
    }
    public String getHeadline() {
        return headline;
    }
    public String getDescription() {
        return description;
    }
    public String getCitations() {
        return citations;
    }
    public String getNote() {
        return note;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setLangCode(String langCode) {
        this.lang_code = langCode;
    }

    public void setDateCreated(int dateCreated) {
        this.date_created = dateCreated;
    }

    public void setDateUpdated(int dateUpdated) {
        this.date_updated = dateUpdated;
    }

    /**
     * Clamps to 0 or 1, e.g. 5 becomes 0, which makes the note count as not deleted. Gson sets
     * fields directly when parsing, so imported values bypass this check.
     */
    public void setDeleted(int deleted) {
        if (deleted == 0 || deleted == 1) {
            this.deleted = deleted;
        }
        else {
            this.deleted = 0;
        }
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCitations(String citations) {
        this.citations = citations;
    }

    public void setNote(String note) {
        this.note = note;
    }

}
