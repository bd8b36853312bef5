/*
 * Runs the settings screen: its preferences live in the shared preferences file "ui", and its
 * drawer items enable the locker, rate the app, send feedback or show the privacy page. Taps on
 * the wallpaper, pin and change_pin preferences either open BackgroundActivity or push a
 * ThemeFragment PIN screen. That screen gets a state code (0, 1, 21 or 22) that picks its PIN
 * listener. The same code is its target request code, so onActivityResult can tell which flow came
 * back with RESULT_OK.
 */
package raldezo.spinner.settings;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.toolkit.DisplayUtils;

import java.util.Locale;

import raldezo.common.utils.LockerSettings;
import raldezo.material.NavigationDrawerFragment;
import raldezo.material.dialog.PasswordSettingsDialog;
import raldezo.material.fragment.FragmentNavigator;
import raldezo.material.fragment.WebFragment;
import raldezo.material.bg.BackgroundActivity;
import raldezo.spinner.MainActivity;
import raldezo.spinner.R;

public final class SettingsFragment extends NavigationDrawerFragment implements Preference.OnPreferenceClickListener {

    /**
     * The state goes both into the "state" argument and into the request code. The same number
     * therefore picks the listener in ThemeFragment.createPasswordListener and is matched again in
     * onActivityResult.
     */
    private void showPinDialog(int state) {
        ThemeFragment fragment = new ThemeFragment();
        Bundle args = new Bundle();
        args.putInt("state", state);
        fragment.setArguments(args);
        fragment.setTargetFragment(this, state);
        showFragment(fragment);
    }

    private void showFragment(Fragment fragment) {
        FragmentNavigator.replaceFragmentWithBackStack(getFragmentManager(), fragment, null);
    }

    /**
     * Dispatches on the drawer item id; ids not listed here do nothing.
     */
    @Override
    public final void selectMenuItem(MenuItem item) {
        Activity activity = getActivity();
        int itemId = item.getItemId();

        if (itemId == R.id.enable_locker) {
            // check pin
            String password = PasswordSettingsDialog.getPassword(activity);
            // With a stored password, the user must first pass the PIN screen in state 22, whose
            // listener disables the locker. Without one, the locker is disabled at once and the
            // activity is told that setup was skipped.
            if (password != null)
                showPinDialog(22);
            else {
                // no password set
                LockerSettings.setLockerEnabled(activity, false);
                // The hosting activity must implement NavigationDrawerFragment.SetupCallback, or this
                // cast throws ClassCastException.
                NavigationDrawerFragment.SetupCallback callbacks = (NavigationDrawerFragment.SetupCallback) activity;
                callbacks.onSetupSkipped();
            }
        }

        else if (itemId == R.id.rate) {
            // rate
            // below code is to redirect user to Play Store
            final String app_package = activity.getPackageName();
            // The market: scheme needs a store app to handle it; when there is none, the catch
            // below shows a toast instead of crashing.
            Uri uri = Uri.parse("market://details?id=" + app_package);
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                activity.startActivity(intent);
            } catch(android.content.ActivityNotFoundException anfe) {
                DisplayUtils.showToast("Google Play is not available.", activity);
            }

        }

        else if (itemId == R.id.feedback) {
            // send feedback
            // below code sends an email with app and device details
            try {
                Intent send = new Intent(Intent.ACTION_SENDTO);

                // The mailto URI is built by hand: address, then a subject such as "<app name>
                // <version name> feedback". After that, &body= is followed by the encoded details
                // below.
                String uriText = "mailto:" + activity.getString(raldezo.spinner.R.string.feedback_email) +
                        String.format("?subject=%s %s feedback", activity.getString(raldezo.spinner.R.string.app_name), DisplayUtils.getVersionName(activity));
                uriText += "&body=";

                // The body opens with two blank lines, so the user's own text goes above the
                // device details block.
                StringBuilder details = new StringBuilder("\n\n");
                details.append("------------------------------\n");
                details.append("Please keep the details below to help us know your feedback better:\n");

                // android version
                details.append("Android: " + android.os.Build.VERSION.RELEASE + "\n");

                // device make
                details.append("Device: " + android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL + "\n");

                // country
                TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                // The ISO code is empty when there is no SIM, and then no Country line is added.
                // With "us", Locale("", "us").getDisplayCountry(Locale.ENGLISH) gives "United
                // States".
                String countryCodeValue = tm.getSimCountryIso();
                String countryName = null;
                if (!TextUtils.isEmpty(countryCodeValue)) {
                    Locale loc = new Locale("", countryCodeValue);
                    countryName = loc.getDisplayCountry(Locale.ENGLISH);
                }
                if (!TextUtils.isEmpty(countryName))
                    details.append("Country: " + countryName + "\n");

                // language
                String language = Locale.getDefault().getDisplayLanguage(Locale.ENGLISH);
                if (!TextUtils.isEmpty(language))
                    details.append("Language: " + language + "\n");

                details.append("------------------------------\n\n");
                // Uri.encode escapes the newlines and spaces in the block, so it stays a single
                // query value of the mailto URI.
                uriText += Uri.encode(details.toString());
                send.setData(Uri.parse(uriText));
                // A chooser is shown; when no app handles ACTION_SENDTO, the
                // ActivityNotFoundException is caught below.
                activity.startActivity(Intent.createChooser(send, "Send feedback"));
            } catch(android.content.ActivityNotFoundException anfe) {
                DisplayUtils.showToast("Email client is not available.", activity);
            }
        }

        else if (itemId == R.id.privacy) {
            // privacy policy
            String url = getString(R.string.privacy);
            // WebFragment receives the privacy page address under the key "url".
            Bundle bundle = new Bundle();
            bundle.putString("url", url);

            WebFragment fragment = new WebFragment();
            fragment.setArguments(bundle);
            showFragment(fragment);
        }
    }

    /**
     * Only RESULT_OK is acted on. Request 0 (a PIN was set) checks the pin box and 21 (the PIN was
     * cleared) unchecks it. Request 22 ends setup the same way as the no-password branch in
     * selectMenuItem. Request 1 (change PIN) leaves the box as it is.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 0) {
                CheckBoxPreference pinPref = (CheckBoxPreference) findPreference("pin");
                pinPref.setChecked(true);

            }   else if (requestCode == 21) {
                CheckBoxPreference pinPref = (CheckBoxPreference) findPreference("pin");
                pinPref.setChecked(false);

            } else if (requestCode == 22) {
                // Here the activity is cast to MainActivity itself, not to the SetupCallback
                // interface as in selectMenuItem.
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.onSetupSkipped();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // This must come before addPreferencesFromResource, so the inflated preferences read and
        // write the "ui" file. ThemeFragment reads kv_theme from that same file.
        getPreferenceManager().setSharedPreferencesName("ui");
        addPreferencesFromResource(R.xml.settings);

        // Each key looked up here must exist in R.xml.settings; otherwise findPreference returns
        // null and setting the listener throws.
        Preference wallpaperSettings = findPreference("wallpaper");
        wallpaperSettings.setOnPreferenceClickListener(this);

        Preference pinSettings = findPreference("pin");
        pinSettings.setOnPreferenceClickListener(this);

        Preference changePinSettings = findPreference("change_pin");
        changePinSettings.setOnPreferenceClickListener(this);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Item id 1 is the id that onOptionsItemSelected checks for.
        MenuItem shareItem = menu.add (Menu.NONE, 1, Menu.NONE, "Share the app");
        shareItem.setIcon(R.drawable.ic_share);
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The method returns true for every item, whether or not it was the share item.
        if (itemId == 1) {
            Context context = getActivity();
            String message = getString(R.string.share_msg);
            String title = String.format ("Share %s", context.getString(raldezo.spinner.R.string.app_name));

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, message);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            // The chooser title is the same text as the subject extra, for example "Share <app
            // name>".
            context.startActivity(Intent.createChooser(shareIntent, title));
        }

        return true;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();

        // Wallpaper opens an activity, while pin and change_pin push a ThemeFragment through
        // showPinDialog.
        if ("wallpaper".equals(key)) {
            Context context = getActivity();
            Intent intent = new Intent(context, BackgroundActivity.class);
            startActivity(intent);

        } else if ("pin".equals(key)) {
            // CheckBoxPreference toggles itself before this listener runs, so this flip restores
            // the state from before the tap. A box that was checked leads to 21 (clear the PIN),
            // an unchecked one to 0 (set a PIN). The box only changes when onActivityResult gets
            // RESULT_OK.
            CheckBoxPreference pinPref = (CheckBoxPreference) preference;
            pinPref.setChecked(!pinPref.isChecked());
            showPinDialog(pinPref.isChecked() ? 21 : 0);

        } else if ("change_pin".equals(key))
            showPinDialog(1);

        return true;
    }
}
