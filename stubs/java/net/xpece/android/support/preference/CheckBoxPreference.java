// Stand-in for the net.xpece.android support-preference library, which no registry serves:
// a checkbox preference usable from preference XML by this class name. All behaviour is
// inherited from preference-v7's CheckBoxPreference.
package net.xpece.android.support.preference;

import android.content.Context;
import android.util.AttributeSet;

public class CheckBoxPreference extends android.support.v7.preference.CheckBoxPreference {

    public CheckBoxPreference(Context context) {
        super(context);
    }

    public CheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
