// Stand-in for the Android support library's AppCompatActivity: a plain Activity whose delegate
// sets a support Toolbar as the action bar.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {

    private AppCompatDelegate delegate;

    /** The delegate that puts a support Toolbar in place as this activity's action bar. */
    public AppCompatDelegate getDelegate() {
        if (delegate == null) {
            delegate = new AppCompatDelegate(this);
        }
        return delegate;
    }
}
