// Stand-in for the com.github.clans.fab library, which no registry serves: the scroll direction
// reported by ObservableWebView when a touch ends.
package com.github.clans.fab;

/** DOWN: scrollY grew since the touch went down; UP: it shrank; STOP: it did not change. */
public enum ScrollState {
    STOP,
    UP,
    DOWN
}
