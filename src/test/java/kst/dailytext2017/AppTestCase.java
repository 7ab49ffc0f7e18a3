package kst.dailytext2017;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

import kst.dailytext2017.database.DBQuery;
import kst.dailytext2017.database.DatabaseHelper;
import kst.dailytext2017.languages.LanguagesActivity;
import kst.dailytext2017.languages.LanguagesParsing;

import static org.robolectric.Shadows.shadowOf;

/**
 * Every test starts as a fresh install: the process-wide database handles are dropped (Robolectric
 * keeps static fields between tests) and the app's storage folder is emptied.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected Application app;

    @Before
    public void freshInstall() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Field instance = DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        DBQuery.mDB = null;
        delete(new File(Constants.SD_CARD_NOTES_PATH[0], Constants.SD_CARD_NOTES_PATH[1]));
    }

    /**
     * Leaves the state a download of this sample language leaves: the language list (opened from
     * settings, so it stays) parses the sample publication in stubs/ as if it had been unzipped.
     */
    protected void parseLanguage(String langCode) {
        Intent intent = new Intent(app, LanguagesActivity.class).putExtra("from_settings", true);
        LanguagesActivity activity = Robolectric.buildActivity(LanguagesActivity.class, intent).setup().get();
        new LanguagesParsing(activity, langCode, "stubs/publications/" + langCode)
                .startParsing(new LanguagesParsing.progressMonitorListener() {
                    public void setProgress(int progress) {
                    }
                });
    }

    protected SharedPreferences prefs() {
        return app.getSharedPreferences("DailyText2017Prefs", 0);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Cursors never closed so far, by the CloseGuard each cursor holds. */
    protected static long openCursors() {
        return ShadowCloseGuard.getErrors().stream()
                .filter(e -> String.valueOf(e.getMessage()).contains("AbstractCursor.close")).count();
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) delete(child);
        }
        file.delete();
    }
}
