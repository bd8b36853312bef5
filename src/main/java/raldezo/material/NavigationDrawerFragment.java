/*
 * Base fragment for the main screen. It inflates the drawer layout with an ad banner, installs its
 * toolbar as the activity's action bar, and wires the drawer toggle, the navigation menu and the
 * floating button. It also pads the list so its last rows can scroll clear of the button.
 * Navigation selections go to the subclass's selectMenuItem, and the drawer closes after it; back
 * presses close an open drawer first. The drawer field is set in onCreateView, so the back and
 * selection handlers depend on the view having been created.
 */
package raldezo.material;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.toolkit.DisplayUtils;
import com.google.android.gms.ads.AdSize;

import raldezo.common.LockerService;
import raldezo.common.free.AdUtils;
import raldezo.material.fragment.FragmentNavigator;

public abstract class NavigationDrawerFragment extends AdUtils.AdPreferenceFragment 
        implements NavigationView.OnNavigationItemSelectedListener, 
        View.OnClickListener,
        FragmentNavigator.BackPressHandler {
    private DrawerLayout dl;
    
    /**
     * Implemented by the hosting activity; the prerequisite screen casts its activity to this type
     * and calls onSetupComplete when setup finishes.
     */
    public interface SetupCallback {
        void onSetupComplete();

        void onSetupSkipped();
    }

    /**
     * Called for every navigation item selection, just before dl.closeDrawers() runs.
     */
    public abstract void selectMenuItem(MenuItem item);
    
    /**
     * Consumes the back press only while dl.isDrawerOpen() holds, after calling dl.closeDrawers().
     * Otherwise it returns false and the caller handles back.
     */
    @Override 
    public final boolean handleBackPress() {
        boolean consumed = false;

        if (dl.isDrawerOpen()) {
            dl.closeDrawers();
            consumed = true;
        }

        return consumed;
    }
    
    @Override
    public final boolean onNavigationItemSelected(MenuItem menuItem) {
        selectMenuItem(menuItem);
        dl.closeDrawers();

        return true;
    }
    
    @Override
    public void onClick(View view) {
        // The floating button asks LockerService to lock at once.
        if (R.id.fab == view.getId()) {
            LockerService.sendLockNow(view.getContext());
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.drawer, container, false);
        loadAdInto((LinearLayout) root.findViewById(R.id.root), R.string.gadb, AdSize.SMART_BANNER);

        dl = (DrawerLayout) root.findViewById(R.id.drawer);
        
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        Toolbar tb = (Toolbar) root.findViewById(R.id.toolbar);
        activity.getDelegate().setSupportActionBar(tb);

        final ActionBarDrawerToggle dt = new ActionBarDrawerToggle(activity, dl, tb, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        dl.addDrawerListener(dt);
        // syncState makes the toggle icon match the drawer's current open or closed state.
        dt.syncState();
        
        NavigationView nv = (NavigationView) root.findViewById(R.id.nav);
        MenuItem item = nv.getMenu().findItem(R.id.enable_locker);
        item.setChecked(true);
        CompoundButton cb = (CompoundButton) MenuItemCompat.getActionView(item);
        // The item's action view only mirrors the checked state; making it non-clickable keeps it
        // from being toggled apart from the menu item.
        cb.setClickable(false);
        cb.setChecked(true);
        nv.setNavigationItemSelectedListener(this);
        
        View fab = root.findViewById(R.id.fab);
        fab.setOnClickListener(this);
        
        ListView lv = (ListView) root.findViewById(android.R.id.list);
        // With clipping off, rows scroll through the padding, so the end of the list can be moved
        // above the button instead of being cut off at the padded edge.
        lv.setClipToPadding(false);
        lv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Adds 8dp at the top, on top of any padding the layout already gives.
        addVerticalPadding(lv, (int) DisplayUtils.dpToPx(8, lv.getContext()), 0);
        // make space in bottom for fab click
        ViewTreeObserver vto = fab.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                // The button's height is only known after layout, so the bottom padding is set
                // here as that height plus 16dp; for example, a 56px button at 2x density gets 56
                // + 32 = 88px.
                int height = fab.getHeight();
                int vpadding = (int) DisplayUtils.dpToPx(16, fab.getContext());
                addVerticalPadding(lv, 0, height + vpadding);
                ViewTreeObserver vto = fab.getViewTreeObserver();
                // The listener removes itself after the first pass because addVerticalPadding adds
                // to the existing padding, so each later layout would widen the gap again. The
                // older removal name is used below Jelly Bean, and only a live observer is
                // changed.
                if (vto.isAlive() && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    vto.removeGlobalOnLayoutListener(this);
                } else if (vto.isAlive() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    vto.removeOnGlobalLayoutListener(this);
                }
            }});
        return root;
    }

    /**
     * Adds to the current top and bottom padding rather than replacing it, and keeps left and
     * right as they are.
     */
    private static void addVerticalPadding(View v, int top, int bottom) {
        v.setPadding(v.getPaddingLeft() + 0, 
                v.getPaddingTop() + top, 
                v.getPaddingRight() + 0, 
                v.getPaddingBottom() + bottom);
    }
}
