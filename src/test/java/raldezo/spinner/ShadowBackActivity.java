/*
 * Replaces Robolectric's onBackPressed for every Activity with a direct call into the framework's
 * own method, through a reflector.
 */
package raldezo.spinner;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's own shadow makes Back finish the activity at once; on Android, Back first pops the
 * fragment back stack. This runs Android's Activity.onBackPressed instead, so the tests see what a
 * device does.
 */
@Implements(Activity.class)
public class ShadowBackActivity extends ShadowActivity {

    @RealObject
    private Activity activity;

    @Implementation
    @Override
    protected void onBackPressed() {
        // @Direct makes the reflector call Activity's real onBackPressed rather than this shadow
        // again, which would recurse without end.
        reflector(ActivityReflector.class, activity).onBackPressed();
    }

    @ForType(Activity.class)
    interface ActivityReflector {
        @Direct
        void onBackPressed();
    }
}
