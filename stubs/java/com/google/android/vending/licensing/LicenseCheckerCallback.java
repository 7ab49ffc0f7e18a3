/*
 * Stand-in for the app store's licence service (see LicenseChecker): the answer to a check.
 */
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {

    void allow();

    void dontAllow();
}
