/*
 * Entry activity that also serves the sound preferences read by the lock screen. onCreate shows
 * the settings screen and sends a start to LockerService when the locker is enabled, otherwise the
 * prerequisite screen with a stop. onResume pushes the prerequisite screen when a required service
 * or permission is missing, and back presses go first to the content fragment when it can handle
 * them.
 */
package raldezo.spinner;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.base.prefs.Prefs;

import raldezo.common.LockerService;
import raldezo.common.utils.LockerSettings;
import raldezo.common.utils.PermissionChecker;
import raldezo.material.NavigationDrawerFragment;
import raldezo.material.fragment.AccessibilityPrerequisiteFragment;
import raldezo.material.fragment.FragmentNavigator;
import raldezo.spinner.settings.SettingsFragment;

public class MainActivity extends AppCompatActivity implements NavigationDrawerFragment.SetupCallback {

    public static boolean isSoundEnabled(Context context) {
        SharedPreferences prefs = Prefs.getPrefs(context, "ui");
        // Sound is on unless the "ui" preferences turn it off.
        return prefs.getBoolean("enable_sound", true);
    }

    public static Uri getLockSoundUri(Context context) {
        SharedPreferences prefs = Prefs.getPrefs(context, "ui");
        String uriStr = prefs.getString("lock_sound", null);
        if (uriStr == null) {
            uriStr = context.getString(R.string.lock_uri);
        }
        // A missing key falls back to the string resource, while a stored empty string yields null
        // instead of a Uri.
        return uriStr.equals("") ? null : Uri.parse(uriStr);
    }

    public static Uri getUnlockSoundUri(Context context) {
        SharedPreferences prefs = Prefs.getPrefs(context, "ui");
        String uriStr = prefs.getString("unlock_sound", null);
        if (uriStr == null) {
            uriStr = context.getString(R.string.unlock_uri);
        }
        return uriStr.equals("") ? null : Uri.parse(uriStr);
    }

    public static Uri getErrorSoundUri(Context context) {
        SharedPreferences prefs = Prefs.getPrefs(context, "ui");
        String uriStr = prefs.getString("error_sound", null);
        // Unlike the lock and unlock sounds there is no resource fallback, so a missing value and
        // an empty one both give null.
        return uriStr == null || uriStr.equals("") ? null : Uri.parse(uriStr);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launch that is not the root of its task closes at once instead of showing a second
        // copy.
        if (!isTaskRoot()) {
            finish();
        } else if (LockerSettings.isLockerEnabled(this)) {
            onSetupComplete();
        } else {
            onSetupSkipped();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentManager fm = getFragmentManager();
        Fragment prerequisite = fm.findFragmentByTag("prerequisite");
        // The tag check keeps repeated resumes from stacking more prerequisite screens, and
        // onSetupSkipped passes the same "prerequisite" name. Any one failed check is enough, the
        // two manufacturer restriction checks included.
        if (prerequisite == null && (
                !AccessibilityPrerequisiteFragment.isAccessibilityServiceEnabled(this)
                || PermissionChecker.lacksOverlayPermission(this)
                || PermissionChecker.isManufacturerRestricted(this, "xiaomi")
                || PermissionChecker.isManufacturerRestricted(this, "meizu"))) {
            AccessibilityPrerequisiteFragment fragment = new AccessibilityPrerequisiteFragment();
            FragmentNavigator.replaceFragmentWithBackStack(fm, fragment, "prerequisite");
        }
    }

    @Override
    public void onSetupComplete() {
        FragmentNavigator.replaceFragment(getFragmentManager(), new SettingsFragment(), null);
        LockerService.sendStart(this);
    }

    @Override
    public void onSetupSkipped() {
        FragmentNavigator.replaceFragment(getFragmentManager(), new AccessibilityPrerequisiteFragment(), "prerequisite");
        LockerService.sendStop(this);
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getFragmentManager().findFragmentById(android.R.id.content);
        // The content fragment consumes the press by returning true from handleBackPress;
        // otherwise the default back handling runs.
        if (!(fragment instanceof FragmentNavigator.BackPressHandler)
                || !((FragmentNavigator.BackPressHandler) fragment).handleBackPress()) {
            super.onBackPressed();
        }
    }
}
