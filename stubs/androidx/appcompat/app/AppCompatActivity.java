// Stand-in for AndroidX AppCompat's AppCompatActivity, which no registry here serves:
// a plain android.app.Activity, enough for the app's screens to run.
package androidx.appcompat.app;

import android.app.Activity;

/**
 * Has no setSupportActionBar or getSupportActionBar, unlike AppCompat's class.
 */
public class AppCompatActivity extends Activity {
}
