/*
 * Declares one back-press hook; each implementer decides what its boolean result means.
 */
package kst.dailytext2017.settings;

public interface ICanPressBack {
	boolean onBackPressed();
}
