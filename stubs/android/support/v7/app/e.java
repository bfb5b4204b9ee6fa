package android.support.v7.app;

import android.app.Activity;

/**
 * Stand-in for the Android support library's app-compatible activity, under the shrunk name that
 * MainActivity extends. MainActivity uses only what android.app.Activity has.
 */
public class e extends Activity {
}
