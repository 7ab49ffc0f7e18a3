// Stand-in for the XpPreferenceFragment class of the net.xpece.android support-preference
// library (which places it in this package), which no registry serves: a
// PreferenceFragmentCompat whose subclasses build their preferences in onCreatePreferences2.
package android.support.v7.preference;

import android.os.Bundle;

public abstract class XpPreferenceFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        onCreatePreferences2(savedInstanceState, rootKey);
    }

    public abstract void onCreatePreferences2(Bundle savedInstanceState, String rootKey);
}
