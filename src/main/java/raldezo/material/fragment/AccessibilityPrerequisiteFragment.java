/*
 * Setup screen that walks the user through what the locker needs before it can run. The order is:
 * the accessibility service, the overlay permission, a pop-up permission in the app details screen
 * on devices of two restricted manufacturers, and a start step. PrerequisiteHelper owns the views
 * and a step code that refresh chooses. The fragment calls refresh on each resume, so the step is
 * checked again after the user returns from a settings screen. The single action button acts on
 * the current step, and back finishes the activity while a step is still pending.
 */
package raldezo.material.fragment;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import com.base.prefs.Prefs;

import raldezo.common.LockerService;
import raldezo.common.utils.LockerSettings;
import raldezo.common.utils.PermissionChecker;
import raldezo.material.NavigationDrawerFragment;
import raldezo.material.R;

public final class AccessibilityPrerequisiteFragment extends Fragment implements FragmentNavigator.BackPressHandler {
    /**
     * Created in onCreateView; onResume and handleBackPress use it afterwards.
     */
    PrerequisiteHelper delegate;
    
    /** Drives the prerequisite steps shown by the fragment. */
    public static final class PrerequisiteHelper implements View.OnClickListener {
        private final Fragment fragment;
        /**
         * Current step: 1 is accessibility, 2 is overlay, 21 and 22 are the manufacturer pop-up
         * steps, and 0 means all are met. It stays 0 until the first refresh.
         */
        private int stepState;
        TextView descView;
        TextView detailView;
        TextView actionButton;
        /**
         * Created only on the manufacturer steps after repeated visits and null otherwise; the
         * null also tells refresh that the button has not been added yet.
         */
        private Button neverAgainButton;

        public PrerequisiteHelper(Fragment fragment) {
            this.fragment = fragment;
        }

        private void setDetailText(CharSequence text) {
            // A null text hides the detail line entirely.
            detailView.setVisibility(text != null ? View.VISIBLE : View.GONE);
            detailView.setText(text);
        }

        public final void refresh() {
            // opcd counts visits to the app details screen from the manufacturer steps. A value of
            // -1 means the user chose never to check again, and the 0 <= opcd tests then skip both
            // manufacturer steps.
            int opcd;
            Activity activity = fragment.getActivity();
            // Checks run in order and the first unmet one sets the step, so a later step appears
            // only once the earlier ones pass.
            if (!isAccessibilityServiceEnabled(activity)) {
                stepState = 1;

                descView.setText(R.string.intro_acc);
                setDetailText(activity.getString(R.string.intro_acc_detail
                        , activity.getString(com.base.R.string.app_name)
                ));
                actionButton.setText(android.R.string.ok);

            } else if (PermissionChecker.lacksOverlayPermission(activity)) {
                stepState = 2;

                descView.setText(R.string.intro_overlay);
                setDetailText(null);
                actionButton.setText(android.R.string.ok);

            } else if (0 <= (opcd = Prefs.getInt(activity, "misc", "opcd", 0))
                    && PermissionChecker.isManufacturerRestricted(activity, "xiaomi")) 
            {
                stepState = 21;

                descView.setText(R.string.intro_overlay);
                setDetailText(Html.fromHtml("In the next screen, tap <b>Permission manager</b>, and then turn on <b>Display pop-up window</b>."));
                actionButton.setText(android.R.string.ok);
            } else if (0 <= (opcd = Prefs.getInt(activity, "misc", "opcd", 0))
                    && PermissionChecker.isManufacturerRestricted(activity, "meizu"))
            {
                stepState = 22;

                descView.setText(R.string.intro_overlay);
                setDetailText(Html.fromHtml("In the next screen, tap <b>Permissions</b>, and then turn on <b>Pop-up</b>."));
                actionButton.setText(android.R.string.ok);
            } else {
                stepState = 0;

                // With everything met, a locker that is already enabled leaves this screen at
                // once; otherwise the start text and button are shown.
                if (LockerSettings.isLockerEnabled(activity)) {
                    activity.onBackPressed();
                } else {
                    descView.setText(R.string.app_name);
                    setDetailText(activity.getString(R.string.app_desc));
                    actionButton.setText(R.string.get_started);
                }
            }
            
            if (stepState == 21 || stepState == 22) {
                final int notAskAgainCount = 2;
                opcd = Prefs.getInt(activity, "misc", "opcd", 0);
                // After two or more visits a "Never check again" button is added once. The action
                // button is lifted out of its parent and placed with the new button in a
                // horizontal row that takes its place. The null check stops later refreshes from
                // adding another row.
                if (notAskAgainCount <= opcd && neverAgainButton == null) {
                    neverAgainButton = new Button(actionButton.getContext());
                    neverAgainButton.setText ("Never check again");
                    neverAgainButton.setOnClickListener(this);
                    
                    ViewGroup vg = (ViewGroup) actionButton.getParent();
                    vg.removeView(actionButton);
                    
                    LinearLayout ll = new LinearLayout(actionButton.getContext());
                    ll.setOrientation(LinearLayout.HORIZONTAL);
                    ll.addView (neverAgainButton);
                    ll.addView(actionButton);
                    vg.addView(ll);
                }
            }
        }

        @SuppressLint("InlinedApi")
        @Override
        public final void onClick(View view) {
            Activity activity = fragment.getActivity();

            if (view == actionButton) {
                if (stepState == 1) {
                    // If no activity handles the accessibility settings intent, the detail line
                    // gives the manual path instead.
                    try {
                        activity.startActivity(new Intent(
                                Settings.ACTION_ACCESSIBILITY_SETTINGS));
                    } catch (ActivityNotFoundException e) {
                        // tell the user where to find it manually
                        setDetailText(
                                "Didn't found Accessibility settings.\nPlease try again or check it manually:\nPhone settings > Accessibility > "
                                        + activity.getString(com.base.R.string.app_name));
                    }
                } else if (stepState == 2) {
                    // Opens the overlay permission screen for this package.
                    activity.startActivity(
                             new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                     Uri.parse("package:" + activity.getPackageName())));
                } else if (stepState == 21 || stepState == 22) {
                    Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    i.setData(android.net.Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivity(i);

                    // Each visit raises the counter that refresh compares with two.
                    int opcd = Prefs.getInt(activity, "misc", "opcd", 0) + 1;
                    Prefs.putInt(activity, "misc", "opcd", opcd);
                } else {
                    // Final step: turns the locker on and reports completion; the activity must
                    // implement SetupCallback or the cast fails.
                    LockerSettings.setLockerEnabled(activity, true);
                    ((NavigationDrawerFragment.SetupCallback) activity).onSetupComplete();
                    Prefs.putInt(activity, "misc", "ai", 1);
                }
            } else if (view == neverAgainButton) {
                // Storing -1 stops both manufacturer checks. The row is then undone, putting the
                // action button back in the outer parent, before refresh picks the next step.
                Prefs.putInt(activity, "misc", "opcd", -1);
                if (neverAgainButton != null) {
                    ViewGroup vg = (ViewGroup) actionButton.getParent();
                    vg.removeAllViews();
                    ViewGroup outer = (ViewGroup) vg.getParent();
                    outer.removeView(vg);
                    outer.addView(actionButton);
                    neverAgainButton = null;
                }
                refresh();
            }
        }
    }
    
    /**
     * Builds the short component name of LockerService in this package and looks for it among the
     * enabled accessibility services that the system lists for generic feedback; a null list
     * counts as not enabled.
     */
    public static boolean isAccessibilityServiceEnabled(Context context) {
        boolean enabled = false;
        String serviceShortId = new ComponentName(
                context.getPackageName(), 
                LockerService.class.getName())
        .flattenToShortString();

        AccessibilityManager am = (AccessibilityManager) context
                .getSystemService(Context.ACCESSIBILITY_SERVICE);
        List<AccessibilityServiceInfo> serviceInfos = am
                .getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_GENERIC);

        if (serviceInfos != null) {
            for (AccessibilityServiceInfo serviceInfo : serviceInfos) {
                if (serviceShortId.equals(serviceInfo.getId())) {
                    enabled = true;
                    break;
                }
            }
        }

        return enabled;
    }
    
    @Override public final boolean handleBackPress() {
        boolean consumed = false;
        
        // While any step is pending, back closes the whole activity instead of returning to an
        // earlier screen; once step 0 is reached, the caller handles back.
        if (delegate.stepState != 0) {
            getActivity().finish();
            consumed = true;
        }
        
        return consumed;
    }
    
    @Override public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        delegate = new PrerequisiteHelper(this);
        
        View view = inflater.inflate(R.layout.prerequisite, null, false);
        delegate.descView = (TextView) view.findViewById(R.id.intro_desc);
        delegate.detailView = (TextView) view.findViewById(R.id.intro_detail);
        delegate.actionButton = (TextView) view.findViewById(R.id.intro_button);
        delegate.actionButton.setOnClickListener(delegate);
        return view;
    }
    
    @Override public final void onResume() {
        super.onResume();
        delegate.refresh();
    }
}
