/*
 * Starts LanguagesActivity.downloadingProgressDialog only once the storage write permission is
 * granted. If the permission is already held, the download starts at once. Otherwise the language
 * code is parked in a static field, and the code either shows the rationale with a request object
 * or asks the system directly. The activity must forward permission results to
 * onRequestPermissionsResult, which starts the parked download when granted and shows the denied
 * message otherwise.
 */
package kst.dailytext2017.languages;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import permissions.dispatcher.PermissionRequest;

/**
 * Runs LanguagesActivity's download behind the WRITE_EXTERNAL_STORAGE permission, as its
 * annotations ask: the download when granted, the rationale or the request otherwise, and the denied
 * dialog when the request is refused.
 */
public final class LanguagesActivityPermissionsDispatcher {

    /**
     * Results carrying any other request code are ignored in onRequestPermissionsResult.
     */
    private static final int REQUEST_DOWNLOADINGPROGRESSDIALOG = 0;
    private static final String[] PERMISSION_DOWNLOADINGPROGRESSDIALOG =
            {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** The language whose download waits for the answer to the permission request. */
    private static String pendingLangCode;

    private LanguagesActivityPermissionsDispatcher() {
    }

    public static void downloadingProgressDialogWithCheck(LanguagesActivity target, String langCode) {
        if (isGranted(target)) {
            target.downloadingProgressDialog(langCode);
            return;
        }
        // Saved before asking because the answer comes later in a callback that carries no
        // language. A second request made before that answer overwrites the saved code.
        pendingLangCode = langCode;
        if (ActivityCompat.shouldShowRequestPermissionRationale(target, PERMISSION_DOWNLOADINGPROGRESSDIALOG[0])) {
            target.showRationaleForWriteExternalStorage(new DownloadingProgressDialogRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_DOWNLOADINGPROGRESSDIALOG,
                    REQUEST_DOWNLOADINGPROGRESSDIALOG);
        }
    }

    public static void onRequestPermissionsResult(LanguagesActivity target, int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_DOWNLOADINGPROGRESSDIALOG) {
            return;
        }
        // An empty results array, which the system delivers when the request is interrupted, is
        // treated as a refusal.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            target.downloadingProgressDialog(pendingLangCode);
        } else {
            target.showDeniedForWriteExternalStorage();
        }
    }

    private static boolean isGranted(LanguagesActivity target) {
        return ContextCompat.checkSelfPermission(target, PERMISSION_DOWNLOADINGPROGRESSDIALOG[0])
                == PackageManager.PERMISSION_GRANTED;
    }

    private static final class DownloadingProgressDialogRequest implements PermissionRequest {
        private final LanguagesActivity target;

        private DownloadingProgressDialogRequest(LanguagesActivity target) {
            this.target = target;
        }

        /** Asks the system again; the answer comes back through onRequestPermissionsResult. */
        @Override
        public void proceed() {
            ActivityCompat.requestPermissions(target, PERMISSION_DOWNLOADINGPROGRESSDIALOG,
                    REQUEST_DOWNLOADINGPROGRESSDIALOG);
        }

        @Override
        public void cancel() {
            // Declining at the rationale step ends the same way as refusing the permission.
            target.showDeniedForWriteExternalStorage();
        }
    }
}
