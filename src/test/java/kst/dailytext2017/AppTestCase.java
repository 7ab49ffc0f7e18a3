package kst.dailytext2017;

import android.app.Application;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kst.dailytext2017.database.DBQuery;
import unnamed.DatabaseHelper;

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

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) delete(child);
        }
        file.delete();
    }
}
