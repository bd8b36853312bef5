/*
 * Shows a PIN keypad screen built on PasswordFragment that both checks a PIN and lets the user
 * restyle the keypad. The numeric state picks which PasswordListener handles the entry: save,
 * clear or disable the locker, each then popping back. The chosen keypad theme is a key string
 * stored as kv_theme in the "ui" preferences. applyKeypadTheme reads it when preferences are
 * applied, and onClick writes it when a thumbnail in the settings bottom sheet is tapped.
 * Thumbnails come from ThemeAdapter, whose item views route taps back to this fragment's onClick.
 */
package raldezo.spinner.settings;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.toolkit.DisplayUtils;
import com.toolkit.data.KeyThemes;
import com.base.prefs.Prefs;

import raldezo.common.utils.LockerSettings;
import raldezo.material.ActionMenuHelper;
import raldezo.material.fragment.FragmentNavigator;
import raldezo.material.fragment.PasswordFragment;
import raldezo.material.dialog.PasswordSettingsDialog;
import raldezo.password.KeypadView;
import raldezo.password.PasswordController;
import raldezo.password.PasswordController.PasswordListener;
import raldezo.password.painter.ImageKeyPainter;
import raldezo.spinner.R;

/**
 * PIN entry screen that also lets the user pick the keypad theme. The listener for the entered PIN
 * depends on the state code in state; SettingsFragment.showPinDialog passes 0, 1, 21 or 22.
 */
public final class ThemeFragment extends PasswordFragment implements View.OnClickListener {

    /**
     * Static, so it works on any PasswordController's keypad. The default key is the same string
     * as the first entry of ThemeAdapter.themeKeys, so an unset preference shows the first
     * thumbnail's theme.
     */
    public static void applyKeypadTheme(final PasswordController pinController) {
        final KeypadView keypadView = pinController.keypad;
        Context context = keypadView.getContext();
        String key = Prefs.getString(context, "ui", "kv_theme", "Q9RcRK02630Bb8ulvu61");
        keypadView.setDrawer(new ImageKeyPainter(keypadView, KeyThemes.loadBitmap(key, context)));
    }

    @Override
    public final void applyPreferences() {
        applyKeypadTheme(passwordController);
    }

    @Override
    public final PasswordListener createPasswordListener() {
        // States 0 and 1 both save the entered PIN, 21 clears it and 22 disables the locker; any
        // other state gets a null listener.
        switch(state) {
            case 0:
            case 1:
                return new SavePinCallback(getActivity());

            case 21:
                return new ClearPinCallback(getActivity());

            case 22:
                return new DisableLockCallback(getActivity());
        }

        return null;
    }

    @Override
    public final void onClick(View view) {
        // The tag is the theme key that onBindViewHolder put on the thumbnail. It is saved first,
        // so applyKeypadTheme picks it up later, then drawn on the live keypad so the change shows
        // at once.
        final String key = (String) view.getTag();
        Prefs.putString(view.getContext(), "ui", "kv_theme", key);

        // getView() is non-null only while the fragment's view exists, which holds while the
        // bottom sheet opened from it is showing.
        KeypadView keypadView = (KeypadView) getView().findViewById(R.id.keypad);
        keypadView.setDrawer(new ImageKeyPainter(keypadView, KeyThemes.loadBitmap(key, keypadView.getContext())));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // R.id.settings names both the ActionMenuView in rootView and the menu item checked in the
        // click listener below.
        ActionMenuView actionMenuView = (ActionMenuView) rootView.findViewById(R.id.settings);
        ActionMenuHelper.inflateActionMenu(actionMenuView, R.menu.settings, new ActionMenuView.OnMenuItemClickListener() {
            @Override
            public final boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.settings) {
                    Activity activity = getActivity();

                    LayoutInflater layoutInflater = LayoutInflater.from(activity);
                    // The layout is inflated without a parent because the bottom sheet dialog
                    // becomes its container.
                    final View dialogView = layoutInflater.inflate(R.layout.password_settings, null);

                    RecyclerView recycler = (RecyclerView) dialogView.findViewById(R.id.list);
                    recycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));

                    // Passing the fragment as click listener sends thumbnail taps to onClick. The
                    // sheet is not dismissed there, so several themes can be tried in turn.
                    ThemeAdapter adapter = new ThemeAdapter(activity, ThemeFragment.this);
                    recycler.setAdapter(adapter);

                    // dialog
                    android.support.design.widget.BottomSheetDialog dialog = new android.support.design.widget.BottomSheetDialog(activity);
                    dialog.setContentView(dialogView);
                    dialog.show();

                }
                // Every menu item counts as handled, including ids other than R.id.settings.
                return true;
            }
        });
        return view;
    }

    private static final class ThemeAdapter extends RecyclerView.Adapter {

        /**
         * The order of the keys is the order of the thumbnails, left to right; the first must stay
         * equal to the default used in applyKeypadTheme.
         */
        private static final String[] themeKeys = new String[] {
                "Q9RcRK02630Bb8ulvu61", "aUDqRgJLCiqBB85mBGvL", "a0X0qdCzhnauDjv5e8ZF",
                "qtvfFVEJcqlCXd2ztk9L", "7R3po2G7ARmToxd9mKDV"
        };

        private final View.OnClickListener clickListener;
        /**
         * The keypad key size in pixels, used for both width and height of each thumbnail.
         */
        private final int keySize;

        public ThemeAdapter(Context context, final View.OnClickListener clickListener) {
            this.clickListener = clickListener;

            Resources res = context.getResources();
            this.keySize = res.getDimensionPixelSize(R.dimen.kv_key_size);
        }

        @Override
        public final int getItemCount() {
            return themeKeys.length;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The bare ImageView is the whole item view; its size and margins are set at bind
            // time.
            return new ThemeViewHolder(new ImageView(parent.getContext()), clickListener);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThemeViewHolder viewHolder = (ThemeViewHolder) holder;
            Context context = viewHolder.image.getContext();
            viewHolder.image.setTag(themeKeys[position]);
            viewHolder.image.setImageBitmap(KeyThemes.loadBitmap(themeKeys[position], context));

            // Every side gets 2dp, and the first item's left and the last item's right margin are
            // doubled. The row ends then get the same 4dp as the space between two neighbours (2dp
            // + 2dp); at density 2, that is 8px.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(keySize, keySize);
            float margin = DisplayUtils.dpToPx(2, context);
            params.bottomMargin = params.topMargin = params.rightMargin = params.leftMargin = (int) margin;
            if (position == 0)
                params.leftMargin *= 2;
            if (position == themeKeys.length - 1)
                params.rightMargin *= 2;

            viewHolder.image.setLayoutParams(params);
        }

        static final class ThemeViewHolder extends RecyclerView.ViewHolder {
            private ImageView image;

            public ThemeViewHolder(ImageView itemView, View.OnClickListener clickListener) {
                super(itemView);
                this.image = itemView;
                this.image.setOnClickListener(clickListener);
            }
        }
    }

    /**
     * Base for the PIN listeners; vibrates on every wrong entry.
     */
    private abstract static class PinCallback implements PasswordListener {

        /**
         * The context is only used to vibrate on errors.
         */
        private Context context;

        public PinCallback(Context context) {
            this.context = context;
        }

        @Override
        public void onPasswordError(int tries) {
            // The number of tries is ignored; every wrong entry vibrates once.
            DisplayUtils.vibrate(context);
        }
    }

    private final class SavePinCallback extends PinCallback {

        public SavePinCallback(Context context) {
            super(context);
        }

        @Override
        public final void onPasswordEntered(String key, int state) {
            // Only the CONFIRMED status stores the key and leaves; any other status leaves the
            // screen open.
            if (state == PasswordController.Status.CONFIRMED) {
                PasswordSettingsDialog.setPassword(getActivity(), key);
                FragmentNavigator.goBack(ThemeFragment.this);
            }
        }
    }

    public final class ClearPinCallback extends PinCallback {

        public ClearPinCallback(Context context) {
            super(context);
        }

        @Override
        public final void onPasswordEntered(String key, int state) {
            // Acts on any call, ignoring both the key and the status, then returns to the previous
            // screen.
            PasswordSettingsDialog.clearPassword(getActivity());
            FragmentNavigator.goBack(ThemeFragment.this);
        }
    }

    public final class DisableLockCallback extends PinCallback {

        public DisableLockCallback(Context context) {
            super(context);
        }

        @Override
        public final void onPasswordEntered(String key, int state) {
            // Like ClearPinCallback, it ignores the key and status and only switches the locker
            // off before going back.
            LockerSettings.setLockerEnabled(getActivity(), false);
            FragmentNavigator.goBack(ThemeFragment.this);
        }
    }
}
