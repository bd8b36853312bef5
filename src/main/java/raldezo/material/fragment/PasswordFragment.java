/*
 * Base fragment hosting the password keypad in one of three modes chosen by the "state" argument:
 * set a new password, verify the stored one, or confirm it. Subclasses supply the listener that
 * receives the outcome. After the mode is set up, the keypad's shape, outline and color are
 * restored from the preferences that PasswordSettingsDialog writes.
 */
package raldezo.material.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import raldezo.material.R;
import raldezo.material.dialog.PasswordSettingsDialog;
import raldezo.password.KeypadView;
import raldezo.password.PasswordController;

public abstract class PasswordFragment extends Fragment {
    protected PasswordController passwordController;
    protected int state;
    protected View rootView;
    
    public abstract PasswordController.PasswordListener createPasswordListener();
    
    public void applyPreferences() {
        KeypadView keypad = passwordController.keypad;
        
        Context context = keypad.getContext();
        String shape = PasswordSettingsDialog.getPasswordShape(context);
        keypad.setDrawer(shape);
        
        boolean outline = PasswordSettingsDialog.isOutlineEnabled(context);
        keypad.setShowOutline(outline);
        
        int pwdColor = PasswordSettingsDialog.getPasswordColor(context);
        keypad.setColor(pwdColor);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The fragment must be created with arguments holding "state"; onCreateView reads this
        // field, so this step runs first.
        state = getArguments().getInt("state");
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.password_fragment, container, false);
        Activity context = getActivity();
        
        passwordController = new PasswordController(rootView.findViewById(R.id.pwd_root));
        // State 0 sets up a new password of the stored length. State 1 installs a handler that
        // checks input against the stored password and length. Any other value asks the user to
        // confirm the stored password.
        if (state == 0) {
            passwordController.setup(
                    PasswordSettingsDialog.getPasswordLength(context),
                    createPasswordListener()
                    );
        } else if (state == 1){
            String pwd = PasswordSettingsDialog.getPassword(context);
            int pwdLength = PasswordSettingsDialog.getPasswordLength(context);
            passwordController.handler = passwordController.new VerifyHandler(pwd, pwdLength, createPasswordListener());
        } else {
            passwordController.confirm(
                    PasswordSettingsDialog.getPassword(context),
                    createPasswordListener(),
                    R.string.pwd_confirm, false
                    );
        }
        
        applyPreferences();
        
        return rootView;
    }
}
