package kst.dailytext2017;

import android.os.Environment;

/**
 * Folder lists that Files builds paths from, under the external storage directory. "{folder}" and
 * "{folder_2}" are replaced by the arguments given to Files, e.g. the language code and the year.
 */
public class Constants {

    private static final String SD_CARD_ROOT = Environment.getExternalStorageDirectory().getPath();
    private static final String APP_FOLDER = "DailyText2017";

    public static final String[] SD_CARD_EPUBS_PATH = {SD_CARD_ROOT, APP_FOLDER, "epubs",
            kst.jwutils.Constants.SD_CARD_NONAME_FOLDER};
    public static final String[] SD_CARD_TEMP_PATH = {SD_CARD_ROOT, APP_FOLDER, "temp",
            kst.jwutils.Constants.SD_CARD_NONAME_FOLDER, kst.jwutils.Constants.SD_CARD_NONAME_FOLDER_2};
    public static final String[] SD_CARD_NOTES_PATH = {SD_CARD_ROOT, APP_FOLDER, "backup", "notes"};
    public static final String[] SD_CARD_MARKED_AS_READ_PATH = {SD_CARD_ROOT, APP_FOLDER, "backup", "marked_as_read"};
}
