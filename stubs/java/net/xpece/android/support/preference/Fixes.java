// Stand-in for the net.xpece.android support-preference library, which no registry serves:
// the layout-inflater fix hook, written from the app's single caller.
package net.xpece.android.support.preference;

import android.view.LayoutInflater;

public final class Fixes {

    private Fixes() {
    }

    /**
     * Deliberately does nothing. The caller runs after AppCompatActivity.onCreate, which has
     * already installed AppCompat's own factory on this inflater, and a LayoutInflater refuses a
     * second factory (it throws). On top of preference-v7 28 no extra factory is needed: the
     * stand-in preferences here extend the preference-v7 classes and use their stock layouts, and
     * AppCompat's factory already handles the tinted widgets in the activity layout.
     */
    public static void updateLayoutInflaterFactory(LayoutInflater inflater) {
        // Nothing to install; see above.
    }
}
