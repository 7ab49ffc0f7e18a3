/*
 * Launches the app from its package's launcher intent after DownloadServer.start(). It asserts
 * that the first screen lists 38 languages and saves a PNG image of that screen. Native graphics
 * mode makes Robolectric draw real pixels into the bitmap.
 */
package kst.dailytext2017;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import stubs.DownloadServer;

import static org.junit.Assert.assertEquals;

/**
 * Starts the app as the launcher does, with the download stand-in running, and leaves a
 * screenshot of the first screen (the README's start command runs this test alone).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestCase {

    @Test
    public void launcherOpensTheListOf38Languages() throws Exception {
        DownloadServer.start();
        // The activity class is taken from the launch intent's component, so this follows whatever
        // the manifest marks as the launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();

        RecyclerView languages = activity.findViewById(R.id.rv_languages);
        assertEquals(38, languages.getAdapter().getItemCount());

        // The output path comes from the screenshot system property and defaults to
        // target/start-screen.png.
        screenshot(activity, new File(System.getProperty("screenshot", "target/start-screen.png")));
    }

    private static void screenshot(Activity activity, File file) throws Exception {
        View view = activity.getWindow().getDecorView();
        // A decor view that has not been laid out is measured at exactly 1080 x 1920, so the
        // bitmap is not 0 x 0.
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // getAbsoluteFile gives a relative path a parent folder, which is created before writing.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
