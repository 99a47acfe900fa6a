/*
 * Stand-in for androidx.appcompat's AppCompatActivity (an AAR that Maven puts on no class path):
 * the members the app calls, on the framework's Activity.
 */
package androidx.appcompat.app;

import android.app.Activity;

import androidx.appcompat.widget.Toolbar;

public class AppCompatActivity extends Activity {
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }
}
