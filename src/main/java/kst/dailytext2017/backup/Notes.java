/*
 * Backs up and restores notes as JSON files in the folder named by Constants.SD_CARD_NOTES_PATH,
 * following the same pattern as the read-mark backup. Export reads a single row from NotesTable,
 * either by uuid or by date and language, wraps it in a NotesItems holding a one-element list, and
 * writes it with Gson. Import reads each .json file in the folder, parses it back into NotesItems,
 * and inserts each note whose uuid has no row yet and which is not flagged deleted. Each step of
 * the import logs to the verbose log, including the full file text.
 */
package kst.dailytext2017.backup;

import android.database.Cursor;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import kst.dailytext2017.Constants;
import kst.dailytext2017.database.NotesTable;
import kst.jwutils.Files;

public class Notes {

    /**
     * Restores notes from all backup files found; notes whose uuid already has a row are left as
     * they are, so repeating the import adds nothing twice.
     */
    public static void fromFileToDB() {
        Log.v("kst Notes", String.valueOf("fromFileToDB"));
        String srcFolder = Files.getSourceFolder(Constants.SD_CARD_NOTES_PATH);
        for (File file : Files.getListFiles(new File(srcFolder), ".json")) {
            // Repeats the extension test on the file name, so only names containing .json are
            // parsed.
            if (file.getName().contains(".json")) {
                StringBuilder jsonInput = new StringBuilder();
                String jsonOutput = "";
                try {
                    FileInputStream fIn = new FileInputStream(file);
                    InputStreamReader isr = new InputStreamReader(fIn, "UTF-8");
                    BufferedReader input = new BufferedReader(isr);
                    String line = "";
                    // Lines are joined with no separator; JSON needs no line breaks between
                    // tokens, so the joined text still parses.
                    while ((line = input.readLine()) != null) {
                        jsonInput.append(line);
                    }
                    input.close();
                }
                catch (IOException e) {
                    // read errors are ignored; whatever was read is still imported
                }
                finally {
                    // Runs even after a read error, so a partly read file is still parsed; a null
                    // parse result is caught by the null check below.
                    jsonOutput = jsonInput.toString();
                    // Logs the whole file content, note text included, at verbose level.
                    Log.v("kst Notes", String.valueOf(jsonOutput));
                    Gson gson = new Gson();
                    NotesItems notesItems = null;
                    try {
                        notesItems = gson.fromJson(jsonOutput, NotesItems.class);
                    }
                    catch (JsonSyntaxException e) {
                        // a malformed or truncated file imports nothing; the other files still do
                    }
                    Log.v("kst Notes", String.valueOf(notesItems));
                    ArrayList<NotesItem> notesItemsArrayList = notesItems != null ? notesItems.getItems() : null;
                    Log.v("kst Notes", String.valueOf(notesItemsArrayList));
                    // A file without an items key gives a null list and imports nothing.
                    if (notesItemsArrayList != null) {
                        for (int i = 0; i < notesItemsArrayList.size(); i++) {
                            NotesItem notesItem = notesItemsArrayList.get(i);
                            String uuid = notesItem.getUuid();
                            String langCode = notesItem.getLangCode();
                            String date = notesItem.getDate();
                            String title = notesItem.getTitle();
                            String headline = notesItem.getHeadline();
                            String description = notesItem.getDescription();
                            String citations = notesItem.getCitations();
                            String note = notesItem.getNote();
                            int dateCreated = notesItem.getDateCreated();
                            int dateUpdated = notesItem.getDateUpdated();
                            int deleted = notesItem.getDeleted();
                            int counter = notesItem.getCounter();
                            // Looks up by uuid only, so a backup note never replaces an existing
                            // row with the same uuid, even if the backup is newer.
                            Cursor count = NotesTable.select(uuid);
                            if (count.getCount() == 0) {
                                // Notes with deleted set to 1 in the backup are not restored.
                                if (deleted == 0) {
                                    // Passes every field through unchanged, keeping the backed-up
                                    // dates, counter and deleted value instead of making new ones.
                                    NotesTable.insert(uuid, langCode, dateCreated, dateUpdated, deleted, counter, date, title, headline, description, citations, note);
                                }
                            }
                            count.close();
                        }
                    }
                }
            }
        }
    }

    /**
     * Exports the note with this uuid; the cursor is closed here after saveItemToFile has read it.
     */
    public static void saveToFile(String uuid) {
        Cursor cursor = NotesTable.select(uuid);
        saveItemToFile(cursor);
        cursor.close();
    }

    /**
     * Exports the note that selectActive returns for this date and language, under the same
     * one-row condition.
     */
    public static void saveToFile(String date, String langCode) {
        Cursor cursor = NotesTable.selectActive(date, langCode);
        saveItemToFile(cursor);
        cursor.close();
    }

    /**
     * Writes only when the cursor holds exactly one row; zero or several rows save nothing. The
     * single note is still wrapped in a list so the file has the items shape that fromFileToDB
     * parses.
     */
    private static void saveItemToFile(Cursor cursor) {
        if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            NotesItems notesItems = new NotesItems();
            ArrayList<NotesItem> notesItemsArrayList = new ArrayList<>();
            String uuid = cursor.getString(cursor.getColumnIndex("uuid"));
            String langCode = cursor.getString(cursor.getColumnIndex("lang_code"));
            String date = cursor.getString(cursor.getColumnIndex("date"));
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String headline = cursor.getString(cursor.getColumnIndex("headline"));
            String description = cursor.getString(cursor.getColumnIndex("description"));
            String citations = cursor.getString(cursor.getColumnIndex("citations"));
            String note = cursor.getString(cursor.getColumnIndex("note"));
            int dateCreated = cursor.getInt(cursor.getColumnIndex("date_created"));
            int dateUpdated = cursor.getInt(cursor.getColumnIndex("date_updated"));
            int deleted = cursor.getInt(cursor.getColumnIndex("deleted"));
            int counter = cursor.getInt(cursor.getColumnIndex("counter"));
            {
                NotesItem notesItem = new NotesItem();
                notesItem.setUuid(uuid);
                notesItem.setLangCode(langCode);
                notesItem.setDate(date);
                notesItem.setTitle(title);
                notesItem.setHeadline(headline);
                notesItem.setDescription(description);
                notesItem.setCitations(citations);
                notesItem.setNote(note);
                notesItem.setDateCreated(dateCreated);
                notesItem.setDateUpdated(dateUpdated);
                notesItem.setDeleted(deleted);
                notesItem.setCounter(counter);
                notesItemsArrayList.add(notesItem);
            }
            notesItems.setItem(notesItemsArrayList);
            Gson gson = new Gson();
            String jsonFile = gson.toJson(notesItems).toString();
            // Joins date and uuid, e.g. date D and uuid U give D-U.json, so each note gets its own
            // file name.
            String fileName = date + "-" + uuid + ".json";
            Files.saveToTextFile(Constants.SD_CARD_NOTES_PATH, fileName, jsonFile);
        }
    }

}
