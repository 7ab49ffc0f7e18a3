/*
 * Gates a language download behind the store licence check. Its positive button runs
 * LicenseChecker, its negative button opens the app's store page, and any other button dismisses
 * the dialog. Both licence answers are posted to the UI thread with runOnUiThread before they
 * touch the listener or the dialog's text.
 */
package kst.dailytext2017;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

/**
 * Asks the app store's licence service before a language is downloaded. Check calls the listener
 * only when the service allows; a refusal is said in the dialog. Buy opens the app's store page and
 * Cancel closes the dialog.
 */
public class LicenseCheckerMaterialDialog extends MaterialDialog {

    /**
     * Kept so the anonymous Runnable can pass this dialog to the listener; inside the Runnable,
     * this would refer to the Runnable itself.
     */
    private final LicenseCheckerMaterialDialog self = this;
    private final Activity activity;
    private final Listener listener;

    public LicenseCheckerMaterialDialog(MaterialDialog.Builder builder, Activity activity, Bundle bundle, Listener listener) {
        super(builder);
        this.activity = activity;
        this.listener = listener;

        builder.onAny(new SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // Only the default branch dismisses here, so after a check or a visit to the store
                // page the dialog stays open for a refusal message or another try.
                switch (which) {
                    case POSITIVE:
                        checkLicense();
                        break;
                    case NEGATIVE:
                        openStorePage();
                        break;
                    default:
                        dismiss();
                        break;
                }
            }
        });
    }

    private void checkLicense() {
        new LicenseChecker(activity).checkAccess(new LicenseCheckerCallback() {
            @Override
            public void allow() {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        listener.onAllow(self);
                    }
                });
            }

            @Override
            public void dontAllow() {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // A refusal replaces the dialog's text rather than closing it, so the
                        // store button is still there to press.
                        setContent(R.string.not_licensed);
                    }
                });
            }
        });
    }

    private void openStorePage() {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName())));
    }

    /**
     * Called on the UI thread with the dialog itself, so the receiver chooses whether to dismiss
     * it.
     */
    public interface Listener {
        void onAllow(LicenseCheckerMaterialDialog dialog);
    }
}
