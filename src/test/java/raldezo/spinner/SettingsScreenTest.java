/*
 * Drives MainActivity under Robolectric through the setup walkthrough and then the settings
 * screen. Each test checks which fragment sits in android.R.id.content, which intents are started
 * and which locker broadcasts are sent. settingsScreen meets all three setup conditions before
 * building the activity, so most tests start on SettingsFragment; the walkthrough and Back tests
 * build the activity bare. Small helpers find views by text, click drawer and preference rows and
 * search the recorded broadcasts. Each click that changes the screen is followed by idling the
 * main looper, so posted work has run before the asserts.
 */
package raldezo.spinner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import raldezo.common.LockerService;
import raldezo.common.utils.LockerSettings;
import raldezo.material.fragment.AccessibilityPrerequisiteFragment;
import raldezo.material.fragment.WebFragment;
import raldezo.spinner.settings.SettingsFragment;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    /**
     * Application context from Robolectric. Each test gets a fresh one, so settings and recorded
     * broadcasts do not carry over between tests.
     */
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Makes the shadow AccessibilityManager report LockerService as the one enabled accessibility
     * service. The walkthrough's first step waits for exactly this.
     */
    static void enableAccessibilityService(Context context) {
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.setComponentName(new ComponentName(context, LockerService.class));
        shadowOf((AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE))
                .setEnabledAccessibilityServiceList(Collections.singletonList(info));
    }

    /** The settings screen, as MainActivity shows it once setup is done. */
    static Activity settingsScreen(Context context) {
        // The locker flag, the accessibility service and the overlay permission together let
        // MainActivity skip the walkthrough and open SettingsFragment. They are set before the
        // activity is built, so its first check already sees them.
        LockerSettings.setLockerEnabled(context, true);
        enableAccessibilityService(context);
        ShadowSettings.setCanDrawOverlays(true);
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work that setup left queued on the main looper, so the fragment is in place
        // before callers look.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Returns the fragment in the activity's content container, which is the screen now shown, or
     * null when none has been added.
     */
    private static Fragment shown(Activity activity) {
        return activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Searches depth-first from view for the first TextView whose text equals text, comparing
     * plain strings so spans do not matter. Returns null if nothing in the subtree matches.
     */
    private static TextView findText(View view, CharSequence text) {
        if (view instanceof TextView && text.toString().equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Finds the drawer row by its title text and clicks the title's parent, the row, because the
     * row holds the click listener. A title missing from the drawer gives a NullPointerException.
     * Idling afterwards lets the screen change the item triggers finish.
     */
    private static void tapDrawerItem(Activity activity, String title) {
        ((View) findText(activity.findViewById(R.id.nav), title).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns true if any broadcast the application sent in this test has the package name plus
     * request as its action; for example ".locker.START" matches "raldezo.spinner.locker.START".
     * It scans every recorded broadcast, so it tells whether one was ever sent, not whether it was
     * the last.
     */
    private static boolean sent(Context context, String request) {
        for (Intent intent : shadowOf((android.app.Application) context).getBroadcastIntents()) {
            if ((context.getPackageName() + request).equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void walkthroughAsksForEachStepThenStartsTheLocker() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        TextView desc = activity.findViewById(R.id.intro_desc);
        TextView button = activity.findViewById(R.id.intro_button);
        // With no step met, building the activity already sends STOP.
        assertTrue(sent(app, ".locker.STOP"));

        // The first step asks for the accessibility service, and its button opens the system
        // accessibility settings.
        assertEquals(app.getString(R.string.intro_acc), desc.getText().toString());
        button.performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        enableAccessibilityService(app);
        // Pausing and resuming makes the activity check the steps again; this is how it notices
        // the service was turned on while the user was in system settings.
        controller.pause().resume();
        assertEquals(app.getString(R.string.intro_overlay), desc.getText().toString());
        button.performClick();
        Intent overlay = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        // The overlay request names this package as a package: URI, so the system opens the page
        // for this app.
        assertEquals("package:raldezo.spinner", overlay.getDataString());

        ShadowSettings.setCanDrawOverlays(true);
        controller.pause().resume();
        // With both permissions granted, the button offers to get started. Its click enables the
        // locker, swaps in SettingsFragment and sends START once the looper has run the change.
        assertEquals(app.getString(R.string.get_started), button.getText().toString());
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(LockerSettings.isLockerEnabled(app));
        assertTrue(shown(activity) instanceof SettingsFragment);
        assertTrue(sent(app, ".locker.START"));
    }

    @Test
    public void backLeavesWhileAStepIsUnmet() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Back on an unmet walkthrough step finishes the activity instead of letting the user past
        // it.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsScreenHasToolbarDrawerPreferencesAndLockButton() {
        Activity activity = settingsScreen(app);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertTrue(activity.getActionBar() != null);
        // Menu item id 1 is the share action that the share test triggers.
        assertNotNull(toolbar.getMenu().findItem(1));
        // Opening the drawer with the toolbar's navigation button and then pressing Back checks
        // that Back closes an open drawer first and leaves the settings fragment shown.
        View drawerButton = findNavigationButton(toolbar);
        drawerButton.performClick();
        assertTrue(activity.findViewById(R.id.nav).isShown());
        activity.onBackPressed();
        assertFalse(activity.findViewById(R.id.nav).isShown());
        assertTrue(shown(activity) instanceof SettingsFragment);

        ListView list = activity.findViewById(android.R.id.list);
        assertTrue(list.getAdapter().getCount() > 0);

        // The floating button asks for an immediate lock by broadcasting LOCK_NOW.
        activity.findViewById(R.id.fab).performClick();
        assertTrue(sent(app, ".locker.LOCK_NOW"));
    }

    /**
     * Finds the navigation button as the child whose content description equals the toolbar's
     * navigation content description. Fails the test with an AssertionError when no child matches.
     */
    private static View findNavigationButton(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getNavigationContentDescription().equals(toolbar.getChildAt(i).getContentDescription())) {
                return toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("no drawer button");
    }

    @Test
    public void rateOpensTheStorePageOrSaysNoneIsThere() {
        Activity activity = settingsScreen(app);
        tapDrawerItem(activity, "Rate");
        assertEquals("market://details?id=raldezo.spinner",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Robolectric starts any intent by default, so the first tap records the store link.
        // checkActivities(true) makes unresolved intents throw ActivityNotFoundException, so the
        // second tap ends in the fallback toast instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        tapDrawerItem(activity, "Rate");
        assertEquals("Google Play is not available.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackOpensAMailChooserWithTheDeviceLines() {
        Activity activity = settingsScreen(app);
        tapDrawerItem(activity, "Feedback");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mailto data is percent-encoded, so it is decoded before the subject and the Android
        // version line of the body are compared.
        String uri = Uri.decode(mail.getDataString());
        assertTrue(uri, uri.startsWith("mailto:feedback@example.com?subject=Spinner 1.0.0 feedback&body="));
        assertTrue(uri, uri.contains("Android: " + android.os.Build.VERSION.RELEASE + "\n"));
    }

    @Test
    public void privacyPolicyOpensThePageAndBackGoesThroughItsHistoryFirst() {
        Activity activity = settingsScreen(app);
        tapDrawerItem(activity, "Privacy policy");
        assertTrue(shown(activity) instanceof WebFragment);
        WebView web = activity.findViewById(R.id.web);
        assertEquals("file:///android_asset/privacy.html", web.getUrl());

        // Two history entries give the WebView a page to go back to, so the first Back calls
        // goBack once and keeps WebFragment. The second Back returns to SettingsFragment.
        shadowOf(web).pushEntryToHistory("file:///android_asset/privacy.html");
        shadowOf(web).pushEntryToHistory("file:///android_asset/other.html");
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof WebFragment);
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof SettingsFragment);
    }

    @Test
    public void turningTheLockerOffWithoutAPinShowsTheWalkthrough() {
        Activity activity = settingsScreen(app);
        tapDrawerItem(activity, "Locker");
        // Without a PIN, the locker item turns the locker off at once, sends STOP and shows
        // AccessibilityPrerequisiteFragment again.
        assertFalse(LockerSettings.isLockerEnabled(app));
        assertTrue(shown(activity) instanceof AccessibilityPrerequisiteFragment);
        assertTrue(sent(app, ".locker.STOP"));
    }

    @Test
    public void shareOpensAChooserWithTheShareMessage() {
        Activity activity = settingsScreen(app);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // performIdentifierAction runs the item with id 1 as a tap would. The share text travels
        // as EXTRA_TEXT inside the chooser's EXTRA_INTENT.
        toolbar.getMenu().performIdentifierAction(1, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getString(R.string.share_msg), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Clicks every preference row whose title matches, going through the ListView so the
     * fragment's own click handling runs. The child index is the adapter position minus the first
     * visible position, because the list holds views only for visible rows.
     */
    private static void tapPreference(Activity activity, String title) {
        ListView list = activity.findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Preference && title.equals(String.valueOf(((Preference) item).getTitle()))) {
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void soundAndStatusBarSettingsReachTheLockScreen() {
        Activity activity = settingsScreen(app);
        // The lock sound defaults to the URI in the lock_uri string.
        assertEquals(Uri.parse(app.getString(R.string.lock_uri)), MainActivity.getLockSoundUri(app));
        tapPreference(activity, "Lock sound");
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        // A picker result with a null ringtone URI, which is the picker's Silent choice, clears
        // the stored lock sound, so getLockSoundUri gives null.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, (Uri) null));
        assertNull(MainActivity.getLockSoundUri(app));

        // Sounds and the status bar both start on, and one tap on each turns it off.
        assertTrue(MainActivity.isSoundEnabled(app));
        tapPreference(activity, "Sounds");
        assertFalse(MainActivity.isSoundEnabled(app));

        assertTrue(LockerSettings.isStatusBarShown(app));
        tapPreference(activity, "Show the status bar");
        assertFalse(LockerSettings.isStatusBarShown(app));
    }
}
