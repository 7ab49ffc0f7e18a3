/*
 * Reads a publication catalog JSON to pull the EPUB download details for one language, derives a
 * file name from a URL, and loads a bundled asset as UTF-8 text. getEpubInfo calls
 * getFileNameFromUrl on each EPUB URL it reads, and getJsonFromAsset stands alone.
 */
package kst.dailytext2017.utils;

import android.content.Context;
import android.webkit.URLUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {

    /**
     * Returns null when URLUtil rejects the URL; otherwise it returns the name URLUtil guesses
     * from the URL alone, with no content-disposition or MIME type.
     */
    public static String getFileNameFromUrl(String url) {
        String fileName = null;
        if (URLUtil.isValidUrl(url)) {
            fileName = URLUtil.guessFileName(url, null, null);
        }
        return fileName;
    }

    /**
     * Always returns four slots: url, file name, size, modified datetime. Each slot stays null if
     * epubLang is not a key under "files". Every EPUB entry overwrites the slots, so the last
     * entry wins: with two entries, the second one's values come back. A JSONException partway
     * through leaves any slots already set, such as url and name with size still null.
     */
    public static String[] getEpubInfo(String catalogJsonString, String epubLang) {

        String epubUrlString = null;
        String epubNameString = null;
        String epubSizeString = null;
        String epubDateString = null;
        try {
            JSONObject jsonObject = new JSONObject(catalogJsonString);
            // getString and getJSONObject throw when a key is missing, so a catalog without
            // "pubName", "languages" or "files" skips straight to the catch and returns all nulls.
            String pubName = jsonObject.getString("pubName");
            JSONObject languages = jsonObject.getJSONObject("languages");
            JSONObject files = jsonObject.getJSONObject("files");
            Iterator<String> iterLangCodes = files.keys();

            while (iterLangCodes.hasNext()) {
                String langCode = iterLangCodes.next();
                if (langCode.equals(epubLang)) {
                    // A language key whose value is not an object is passed over and adds nothing
                    // to the result.
                    if (files.get(langCode) instanceof JSONObject) {
                        JSONObject langCodeObj = (JSONObject) files.get(langCode);
                        JSONArray epubs = langCodeObj.getJSONArray("EPUB");
                        for (int i = 0; i < epubs.length(); i++) {
                            JSONObject jsonDataObj = epubs.getJSONObject(i);
                            JSONObject jsonFileObj = jsonDataObj.getJSONObject("file");
                            epubUrlString = jsonFileObj.getString("url");
                            epubNameString = getFileNameFromUrl(epubUrlString);
                            epubSizeString = jsonDataObj.getString("filesize");
                            epubDateString = jsonFileObj.getString("modifiedDatetime");
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new String[]{epubUrlString, epubNameString, epubSizeString, epubDateString};
    }

    /**
     * Sizes the buffer from available() and fills it with one read before decoding it as UTF-8;
     * returns null when the asset cannot be opened or read.
     */
    public static String getJsonFromAsset(Context context, String fileName) {
        String json = null;
        try {
            InputStream is = context.getAssets().open(fileName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }


}
