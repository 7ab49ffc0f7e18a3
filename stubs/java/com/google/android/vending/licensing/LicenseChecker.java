/*
 * Stand-in for the app store's licence service, which can't be had here: there is no store on this
 * host, so every check is refused. It holds no key and has no way to allow.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {

    public LicenseChecker(Context context) {
    }

    public void checkAccess(LicenseCheckerCallback callback) {
        callback.dontAllow();
    }
}
