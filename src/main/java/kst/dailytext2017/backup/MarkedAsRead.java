/*
 * Backs up and restores read marks as JSON files in the folder named by
 * Constants.SD_CARD_MARKED_AS_READ_PATH. Export takes one row from MarkedAsReadTable, wraps it in
 * a MarkedAsReadItems holding a one-element list, and writes it with Gson. Import reads every
 * .json file in that folder, parses the same shape back, and writes each entry to the table only
 * if its uuid has no row yet. The field names of MarkedAsReadItem serve as the JSON keys and match
 * the table's column names, so export and import stay compatible only while these names agree.
 */
package kst.dailytext2017.backup;

import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import kst.dailytext2017.Constants;
import kst.dailytext2017.database.MarkedAsReadTable;
import kst.jwutils.Files;

public class MarkedAsRead {

    /**
     * Restores marks from all backup files found; running it again leaves entries whose uuid
     * already has a row untouched.
     */
    public static void fromFileToDB() {
        String srcFolder = Files.getSourceFolder(Constants.SD_CARD_MARKED_AS_READ_PATH);
        for (File file : Files.getListFiles(new File(srcFolder), ".json")) {
            // Repeats the extension test on the file name, so only names containing .json are
            // parsed, whatever the listing returned.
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
                    // parse result is caught by the null checks below.
                    jsonOutput = jsonInput.toString();
                    Gson gson = new Gson();
                    MarkedAsReadItems markedAsReadItems = null;
                    try {
                        markedAsReadItems = gson.fromJson(jsonOutput, MarkedAsReadItems.class);
                    }
                    catch (JsonSyntaxException e) {
                        // a malformed or truncated file imports nothing; the other files still do
                    }
                    ArrayList<MarkedAsReadItem> markedAsReadItemsArrayList =
                            markedAsReadItems != null ? markedAsReadItems.getItems() : null;
                    // A file without an items key gives a null list and imports nothing.
                    if (markedAsReadItemsArrayList != null) {
                        for (int i = 0; i < markedAsReadItemsArrayList.size(); i++) {
                            MarkedAsReadItem markedAsReadItem = markedAsReadItemsArrayList.get(i);
                            String uuid = markedAsReadItem.getUuid();
                            String date = markedAsReadItem.getDate();
                            int dateCreated = markedAsReadItem.getDateCreated();
                            int dateUpdated = markedAsReadItem.getDateUpdated();
                            int marked = markedAsReadItem.getMarked();
                            int counter = markedAsReadItem.getCounter();
                            // An entry is skipped when its uuid already has a row, and also when
                            // marked is not 1, so unmarked entries are never restored.
                            Cursor count = MarkedAsReadTable.selectByUuid(uuid);
                            if (count.getCount() == 0) {
                                if (marked == 1) {
                                    // Writes to the row picked by the entry's date, passing column
                                    // names and values as parallel string arrays; the ints become
                                    // strings by concatenation, e.g. counter 3 becomes "3".
                                    MarkedAsReadTable.updateByDate(date,
                                            new String[]{"uuid", "marked", "date_created", "date_updated", "counter"},
                                            new String[]{uuid, marked + "", dateCreated + "", dateUpdated + "", counter + ""});
                                }
                            }
                            // Closed inside the loop so each entry releases its own cursor before
                            // the next query.
                            count.close();
                        }
                    }
                }
            }
        }
    }

    /**
     * Exports the mark stored for one date; the cursor is closed here after saveItemToFile has
     * read it.
     */
    public static void saveToFile(String date) {
        Cursor cursor = MarkedAsReadTable.selectByDate(date);
        saveItemToFile(cursor);
        cursor.close();
    }

    public static void saveToFileByUuid(String uuid) {
        Cursor cursor = MarkedAsReadTable.selectByUuid(uuid);
        saveItemToFile(cursor);
        cursor.close();
    }

    /**
     * Writes only when the cursor holds exactly one row; zero or several rows save nothing. The
     * single item is still wrapped in a list so the file has the items shape that fromFileToDB
     * parses.
     */
    private static void saveItemToFile(Cursor cursor) {
        if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            MarkedAsReadItems markedAsReadItems = new MarkedAsReadItems();
            ArrayList<MarkedAsReadItem> markedAsReadItemsArrayList = new ArrayList<>();
            String uuid = cursor.getString(cursor.getColumnIndex("uuid"));
            String date = cursor.getString(cursor.getColumnIndex("date"));
            int dateCreated = cursor.getInt(cursor.getColumnIndex("date_created"));
            int dateUpdated = cursor.getInt(cursor.getColumnIndex("date_updated"));
            int marked = cursor.getInt(cursor.getColumnIndex("marked"));
            int counter = cursor.getInt(cursor.getColumnIndex("counter"));
            {
                MarkedAsReadItem markedAsReadItem = new MarkedAsReadItem();
                markedAsReadItem.setUuid(uuid);
                markedAsReadItem.setDate(date);
                markedAsReadItem.setDateCreated(dateCreated);
                markedAsReadItem.setDateUpdated(dateUpdated);
                markedAsReadItem.setMarked(marked);
                markedAsReadItem.setCounter(counter);
                markedAsReadItemsArrayList.add(markedAsReadItem);
            }
            markedAsReadItems.setItem(markedAsReadItemsArrayList);
            Gson gson = new Gson();
            String jsonFile = gson.toJson(markedAsReadItems);
            // Joins date and uuid, e.g. date D and uuid U give D-U.json, so each row gets its own
            // file name.
            String fileName = date + "-" + uuid + ".json";
            Files.saveToTextFile(Constants.SD_CARD_MARKED_AS_READ_PATH, fileName, jsonFile);
        }
    }

}
