// Stand-in for the net.xpece.android support-preference library, which no registry serves:
// helpers for showing a nested PreferenceScreen. Only what the app calls is here.
package net.xpece.android.support.preference;

import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceScreen;

public final class PreferenceScreenNavigationStrategy {

    private PreferenceScreenNavigationStrategy() {
    }

    /** Navigation by replacing the fragment's root screen. Only the callback type is used. */
    public static final class ReplaceRoot {

        private ReplaceRoot() {
        }

        public interface Callbacks {
            void onNavigateToPreferenceScreen(PreferenceScreen preferenceScreen);
        }
    }

    /** Navigation where each nested screen gets its own fragment, opened with its key as root. */
    public static final class ReplaceFragment {

        private ReplaceFragment() {
        }

        /**
         * Makes the PreferenceScreen named by rootKey, if one is nested in the fragment's current
         * screen, the fragment's root. A null key, a key naming the root itself, a missing key
         * or a key of a non-screen preference leave the fragment unchanged.
         */
        public static void onCreatePreferences(PreferenceFragmentCompat fragment, String rootKey) {
            PreferenceScreen root = fragment.getPreferenceScreen();
            if (root == null || rootKey == null) {
                return;
            }
            Preference found = root.findPreference(rootKey);
            if (found instanceof PreferenceScreen && found != root) {
                fragment.setPreferenceScreen((PreferenceScreen) found);
            }
        }
    }
}
