// Stand-in for the com.github.clans.fab library (its served 1.6.4 lacks the attachToWebView and
// Observable* members the app calls): the scroll direction
// reported by ObservableWebView when a touch ends.
package com.github.clans.fab;

/** DOWN: scrollY grew since the touch went down; UP: it shrank; STOP: it did not change. */
public enum ScrollState {
    STOP,
    UP,
    DOWN
}
