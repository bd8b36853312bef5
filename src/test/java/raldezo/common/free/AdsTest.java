/*
 * Robolectric tests of the free build's ads: they send unlock broadcasts the way LockerService
 * does and check, through the activities the app starts, when an interstitial AdActivity appears.
 * setUp prepares the shared static app from LockerServiceTest and turns the locker on through
 * Prefs before each test. shownAd empties the queue of started activities, so each call sees only
 * starts made since the call before it. The tests use idle with clock advances so that ad loads,
 * the refresh wait and the ad-free time can run out. The last test covers the settings banner.
 */
package raldezo.common.free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static raldezo.common.LockerServiceTest.*;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.base.prefs.Prefs;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdSize;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystem;

import raldezo.common.LockerService;
import raldezo.common.R;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "raldezo.common.free")
public class AdsTest {

    @Before
    public void setUp() {
        setUpApp();
        Prefs.putBoolean(app, "ui", "enable_locker", true);
    }

    /** The interstitial shown since the last call, or null. */
    private static AdActivity shownAd() {
        AdActivity ad = null;
        // Drains the whole queue. Non-ad starts are dropped, and if several AdActivity starts are
        // queued, only the last one is returned.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getComponent().getClassName().equals(AdActivity.class.getName())) {
                // setup() runs the activity through its lifecycle so that its views exist for the
                // later clicks and onBackPressed.
                ad = Robolectric.buildActivity(AdActivity.class, i).setup().get();
            }
        }
        return ad;
    }

    /** Broadcasts the reason as LockerService does, count times; null when no ad showed. */
    private static AdActivity send(int reason, int count) {
        for (int i = 0; i < count; i++) {
            // setPackage keeps the broadcast inside the app. Reason 0 is the counted request,
            // while 2 and 1 are the reload and stop cases from the test below.
            app.sendBroadcast(new Intent(LockerService.unlockAction(app))
                    .setPackage(app.getPackageName()).putExtra("extra.UNLOCK_REASON", reason));
            // Each broadcast gets a second of looper time, so a load it starts can finish before
            // the next one.
            idle(1000);
        }
        return shownAd();
    }

    @Test
    public void unlocksBringTheInterstitialAndLeavingThroughItStartsAdFreeDay() {
        connect();
        LockerService.sendLockNow(app);
        idle();
        // The lock's started intent builds the LockerActivity that the counting depends on.
        Robolectric.buildActivity(LockerActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        AdActivity ad = null;
        int unlocks = 0;
        // The cap of ten ends the loop even if no ad ever shows, and then the count assertion
        // fails instead of hanging.
        while (ad == null && unlocks < 10) {
            LockerService.sendUnlock(app);
            idle(1000);
            unlocks++;
            ad = shownAd();
            LockerService.sendLockNow(app);
            idle(1000);
        }
        // The first lock's reload request comes before LockerActivity is up. Then each lock and
        // unlock counts: after d0 = 4 of them, the third unlock loads the ad and the fourth shows it.
        assertEquals(4, unlocks);

        // A tap on the ad leaves the app.
        ((ViewGroup) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
        // No idle runs between the tap and the read, so the clock has not moved: "afe" must be
        // exactly now plus 86,400,000 ms.
        assertEquals(ShadowSystem.currentTimeMillis() + 24 * 3600 * 1000L, Prefs.getLong(app, "misc", "afe"));
    }

    @Test
    public void reloadsAndStopsNeverShowAndAfterDismissalDMoreRequestsAndRefreshTimeAreNeeded() {
        // Built without an intent, because here the reasons are broadcast directly rather than
        // coming from a real lock.
        Robolectric.buildActivity(LockerActivity.class).setup();
        // The fifth counted request loads the ad; reloads (2) and stops (1) never show it.
        assertNull(send(0, 5));
        assertNull(send(2, 3));
        assertNull(send(1, 3));
        // The first counted request after the load shows the ad that loaded earlier.
        AdActivity ad = send(0, 1);
        assertNotNull(ad);

        ad.onBackPressed();
        // 300,000 ms covers the 300 s refresh time before the requests are counted again.
        idle(300_000);
        // d = 8 requests go by, the ninth loads and the tenth shows.
        assertNull(send(0, 9));
        ad = send(0, 1);
        assertNotNull(ad);
        ad.onBackPressed();
        // Counted, but no load until refresh = 300 s have passed since the dismissal.
        assertNull(send(0, 10));
    }

    @Test
    public void noInterstitialUntilAdFreeTimeEnds() {
        // Ad-free time ends one hour (3,600,000 ms) from now.
        Prefs.putLong(app, "misc", "afe", ShadowSystem.currentTimeMillis() + 3600 * 1000L);
        Robolectric.buildActivity(LockerActivity.class).setup();
        assertNull(send(0, 20));
        // Moves the clock to the moment the ad-free time ends, after which two requests load and
        // the third shows.
        idle(3600_000);
        assertNull(send(0, 2));
        assertNotNull(send(0, 1));
    }

    @Test
    public void settingsBannerShowsOnceTheAdLoads() {
        LinearLayout layout = new LinearLayout(app);
        // An empty anonymous subclass is enough to call loadAdInto on a plain layout.
        new AdUtils.AdPreferenceFragment() {
        }.loadAdInto(layout, R.string.gadb, AdSize.SMART_BANNER);
        View banner = layout.getChildAt(0);
        // The banner is added at once but kept GONE until its ad loads during the idle below.
        assertEquals(View.GONE, banner.getVisibility());
        idle(1000);
        assertEquals(View.VISIBLE, banner.getVisibility());
    }
}
