/*
 * Builds the lock screen over the given decor view: the wallpaper, a clock, an optional password
 * keypad, and the lock, unlock and error sounds. A three-page ViewPager of blank views only tracks
 * swipes, and its listener translates the real main page and password view so the main page shows
 * in the middle and the password view on either side. Unlocking goes through
 * LockerService.sendUnlock, reached from a correct password or, when no password is set, from
 * resting on a side page. The clock runs only while the screen is on and stops in recycle.
 */
package raldezo.spinner;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.toolkit.DisplayUtils;
import com.utils.SoundPlayer;

import java.util.ArrayList;

import raldezo.common.LockerBase;
import raldezo.common.LockerService;
import raldezo.common.utils.TimeDisplay;
import raldezo.material.bg.BackgroundActivity;
import raldezo.material.bg.PhotoView;
import raldezo.material.dialog.PasswordSettingsDialog;
import raldezo.password.PasswordController;
import raldezo.spinner.settings.ThemeFragment;

public class Locker extends LockerBase {

    private View mMainPageRoot;
    private TimeDisplay mDateTimeUpdater;
    private View mPasswordView;
    private SoundPlayer mPlayer;

    public Locker(ViewGroup decorView) {
        super(decorView);

        // Setup wallpaper
        PhotoView wallpaper = (PhotoView) decorView.findViewById(R.id.wallpaper);
        BackgroundActivity.applyWallpaper(wallpaper);

        final ViewPager viewPager = (ViewPager) decorView.findViewById(R.id.pager);
        viewPager.setAdapter(new LockerPagerAdapter());
        // Starting on the middle page leaves room to swipe in either direction.
        viewPager.setCurrentItem(1);
        viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener needs the page width for its translations, and the width is zero
                // before the first layout, so registration waits for a non-zero width and the
                // observer removes itself so it runs only once.
                if (viewPager.getWidth() > 0) {
                    viewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // Register the listener in the pager's listener list
                    PageChangeListener listener = new PageChangeListener(viewPager.getWidth());
                    if (viewPager.mOnPageChangeListeners == null) {
                        viewPager.mOnPageChangeListeners = new ArrayList<>();
                    }
                    viewPager.mOnPageChangeListeners.add(listener);
                }
            }
        });

        // Find main page views
        mMainPageRoot = decorView.findViewById(R.id.locker_main_root);
        TextView time = (TextView) mMainPageRoot.findViewById(R.id.time);
        TextView date = (TextView) mMainPageRoot.findViewById(R.id.date);
        mDateTimeUpdater = new TimeDisplay(time, date);
        mDateTimeUpdater.start();

        String password = PasswordSettingsDialog.getPassword(mContext);
        if (password != null) {
            // The keypad view exists only when a password is stored, and later code checks
            // mPasswordView against null to know whether a password is in use.
            mPasswordView = View.inflate(mContext, R.layout.pwd, null);
            PasswordController pwdController = new PasswordController(mPasswordView);
            ThemeFragment.applyKeypadTheme(pwdController);
            pwdController.confirm(password, new LockerPasswordListener(), R.string.pwd_unlock, false);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            decorView.addView(mPasswordView, params);
        }

        // Play lock sound
        if (MainActivity.isSoundEnabled(mContext)) {
            mPlayer = new SoundPlayer(mContext);
            mPlayer.play(MainActivity.getLockSoundUri(mContext));
        }
    }

    private final class LockerPasswordListener implements PasswordController.PasswordListener {
        @Override
        public void onPasswordEntered(String password, int state) {
            // The state argument is ignored, so any accepted entry unlocks.
            unlock();
        }

        @Override
        public void onPasswordError(int tries) {
            if (mPlayer != null) {
                mPlayer.play(MainActivity.getErrorSoundUri(mContext));
            }
            // Vibration happens even with sound off, since only the sound is gated on mPlayer.
            DisplayUtils.vibrate(mContext);
        }
    }

    private void unlock() {
        if (mPlayer != null) {
            mPlayer.play(MainActivity.getUnlockSoundUri(mContext));
        }
        LockerService.sendUnlock(mContext);
    }

    private final class PageChangeListener implements ViewPager.OnPageChangeListener {

        private final int pageWidth;

        public PageChangeListener(int width) {
            pageWidth = width;
            // This is the starting state for page 1: the main page sits in place and the password
            // view is parked one page width to the right, off screen.
            mMainPageRoot.setTranslationX(0);
            if (mPasswordView != null) {
                mPasswordView.setTranslationX(width);
            }
        }

        @Override
        public void onPageScrolled(int position, int pageWidthOffset) {
            // With width 1080 and offset 300 on page 1, the main page moves to -300 and the
            // password view to 780, so the keypad slides in from the right as the main page
            // leaves.
            if (position == 1) {
                mMainPageRoot.setTranslationX(-pageWidthOffset);
                if (mPasswordView != null) {
                    mPasswordView.setTranslationX(pageWidth - pageWidthOffset);
                }
            } else if (position == 0) {
                // Resting on page 0 with offset 0 puts the main page at +width and the password
                // view at 0, so the password view fills the left page too.
                mMainPageRoot.setTranslationX(pageWidth - pageWidthOffset);
                if (mPasswordView != null) {
                    mPasswordView.setTranslationX(-pageWidthOffset);
                }
            } else if (position == 2) {
                mMainPageRoot.setTranslationX(-pageWidth);
                if (mPasswordView != null) {
                    mPasswordView.setTranslationX(0);
                }
            }
            // Without a password, unlock once the pager rests on a side page
            if (mPasswordView == null && pageWidthOffset == 0 && (position == 0 || position == 2)) {
                unlock();
            }
        }
    }

    private static final class LockerPagerAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(View view) {
            // Pages are empty placeholders, and what the user sees are the translated views, not
            // these.
            View item = new View(view.getContext());
            ((ViewPager) view).addView(item, 0);
            return item;
        }

        @Override
        public void destroyItem(ViewGroup view, Object obj) {
            view.removeView((View) obj);
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    @Override
    protected void onScreenOff() {
        mDateTimeUpdater.stop();
    }

    @Override
    protected void onScreenOn() {
        mDateTimeUpdater.start();
    }

    @Override
    public void recycle() {
        mDateTimeUpdater.stop();
        if (mPlayer != null) {
            mPlayer.releaseRequested = true;
            // If a sound is still playing, release is not called here and only the
            // releaseRequested flag is left set.
            if (mPlayer.releaseRequested && mPlayer.mediaPlayer != null && !mPlayer.mediaPlayer.isPlaying()) {
                mPlayer.release();
            }
        }
        super.recycle();
    }
}
