/*
 * Helpers that swap the fragment shown in the activity's content area, with or without a
 * back-stack entry, plus the BackPressHandler contract for fragments that may consume back first.
 */
package raldezo.material.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;

public final class FragmentNavigator {
    
    public interface BackPressHandler {
        boolean handleBackPress();
    }
    
    public static void replaceFragment(FragmentManager fm, Fragment fragment, String tag) {
        fm.beginTransaction()
            .replace(android.R.id.content, fragment, tag)
            .commit();
    }
    
    public static void replaceFragmentWithBackStack(FragmentManager fm, Fragment fragment, String tag) {
        fm.beginTransaction()
            .replace(android.R.id.content, fragment, tag)
            .addToBackStack(null)
            .commit();
    }
    
    /**
     * Return to previous fragment, and send it a dummy result
     * @param fragment current fragment
     */
    public static void goBack(Fragment fragment) {
        fragment.getActivity()
            .onBackPressed();

        // After popping back, the target fragment, if there is one, gets RESULT_OK with no data
        // under the request code it was registered with.
        Fragment target = fragment.getTargetFragment();
        if (target != null) {
            target.onActivityResult(fragment.getTargetRequestCode(),
                    Activity.RESULT_OK, null);
        }
    }
}
