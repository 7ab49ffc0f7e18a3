/*
 * AppCompatActivity subclass with no behavior of its own.
 */
package kst.dailytext2017.settings;

import android.support.v7.app.AppCompatActivity;

public class VersionHistoryActivity
        extends AppCompatActivity {

}
