/*
 * Drives a keypad through a chain of entry steps. onKeyTap edits the entry and updates the
 * indicator. When the entry reaches length, it hands the entry to the current handler. Each
 * handler's constructor sets the title and length through showStep, and its onEntry may install
 * the next step before telling the listener. For example, a VerifyHandler match installs setup,
 * whose entry installs confirm.
 */
package raldezo.password;

import android.view.View;
import android.widget.TextView;

/**
 * Keypad logic of the pwd layout. Digits build the entry, L removes the last digit and R clears
 * it; the indicator shows how many of the length are entered. A full entry goes to the current
 * entry step, the {@link #handler}, which setup, confirm or a VerifyHandler installs.
 */
public final class PasswordController implements KeypadView.KeyTapListener {

    public final KeypadView keypad;
    private final IndicatorView indicator;
    private final TextView title;

    /**
     * The entry step that gets each full entry. Assigning a step makes the keypad feed it.
     */
    public EntryHandler handler;

    /**
     * Set only through setLength, which every step's constructor reaches through showStep.
     */
    private int length;
    private String entry = "";
    /**
     * Counts wrong entries for the whole life of this controller; no step resets it.
     */
    private int tries;

    public PasswordController(View root) {
        keypad = (KeypadView) root.findViewById(R.id.keypad);
        indicator = (IndicatorView) root.findViewById(R.id.indicator);
        title = (TextView) root.findViewById(R.id.title);
        keypad.setKeyTapListener(this);
    }

    /**
     * Asks for a new password of the given length, then for the same again.
     */
    public void setup(int length, PasswordListener listener) {
        handler = new SetupHandler(length, listener);
    }

    /**
     * Asks for an entry equal to password, under the title titleRes. isNewPassword is true when
     * password is the first entry of a new one, so that a mismatch starts the setup over; false
     * checks against the stored password and leaves it to the user to try again.
     */
    public void confirm(String password, PasswordListener listener, int titleRes, boolean isNewPassword) {
        handler = new ConfirmHandler(password, listener, titleRes, isNewPassword);
    }

    /**
     * Changes the length the current step takes, dropping the digits entered so far.
     */
    public void setLength(int length) {
        this.length = length;
        indicator.setMax(length);
        entry = "";
        indicator.setProgress(0);
    }

    private void showStep(int titleRes, int length) {
        title.setText(titleRes);
        setLength(length);
    }

    private void reportError(PasswordListener listener) {
        tries++;
        listener.onPasswordError(tries);
    }

    @Override
    public void onKeyTap(char ch) {
        if (KeypadView.isLeftKey(ch)) {
            if (entry.length() > 0) {
                entry = entry.substring(0, entry.length() - 1);
            }
        } else if (KeypadView.isRightKey(ch)) {
            entry = "";
        } else if (entry.length() < length) {
            entry += ch;
        }
        indicator.setProgress(entry.length());

        // There is no enter key: in a step of length 4, the fourth digit completes the entry at
        // once.
        if (entry.length() == length) {
            String full = entry;
            // The entry is cleared before onEntry. When the handler keeps the current step after a
            // wrong entry, the user then retries from an empty entry.
            entry = "";
            indicator.setProgress(0);
            handler.onEntry(full);
        }
    }

    public interface PasswordListener {
        /**
         * An entry step completed; state is one of the {@link Status} codes.
         */
        void onPasswordEntered(String password, int state);

        /**
         * A wrong entry; tries counts the wrong entries so far.
         */
        void onPasswordError(int tries);
    }

    /**
     * The codes onPasswordEntered reports.
     */
    public static final class Status {
        /** The first entry of a new password; it is asked for again. */
        public static final int ENTERED = 1;
        /** The stored password matched, before a new one is set up. */
        public static final int VERIFIED = 2;
        /** A new password was entered twice alike, or an entry matched the stored one. */
        public static final int CONFIRMED = 3;
    }

    /**
     * An entry step: takes each full entry.
     */
    public interface EntryHandler {
        void onEntry(String entry);
    }

    private final class SetupHandler implements EntryHandler {
        private final PasswordListener listener;

        SetupHandler(int length, PasswordListener listener) {
            this.listener = listener;
            showStep(R.string.pwd_new, length);
        }

        @Override
        public void onEntry(String entry) {
            // The confirm step is installed before the listener is told, so a listener that reads
            // or replaces handler sees the confirm step.
            confirm(entry, listener, R.string.pwd_again, true);
            listener.onPasswordEntered(entry, Status.ENTERED);
        }
    }

    private final class ConfirmHandler implements EntryHandler {
        private final String password;
        private final PasswordListener listener;
        private final boolean isNewPassword;

        ConfirmHandler(String password, PasswordListener listener, int titleRes, boolean isNewPassword) {
            this.password = password;
            this.listener = listener;
            this.isNewPassword = isNewPassword;
            // The confirm step takes exactly the password's own length.
            showStep(titleRes, password.length());
        }

        @Override
        public void onEntry(String entry) {
            // A match reports CONFIRMED both for a new password's second entry and for an unlock
            // check. The handler stays installed, so another full entry is checked again.
            if (entry.equals(password)) {
                listener.onPasswordEntered(entry, Status.CONFIRMED);
            } else {
                reportError(listener);
                if (isNewPassword) {
                    // A mismatch on a new password counts the error and then restarts setup with
                    // the same length, which shows the new-password title again.
                    setup(password.length(), listener);
                }
            }
        }
    }

    /**
     * Asks for the stored password, then sets up a new one of the given length.
     */
    public final class VerifyHandler implements EntryHandler {
        private final String password;
        private final int length;
        private final PasswordListener listener;

        public VerifyHandler(String password, int length, PasswordListener listener) {
            this.password = password;
            this.length = length;
            this.listener = listener;
            showStep(R.string.pwd_old, password.length());
        }

        @Override
        public void onEntry(String entry) {
            if (entry.equals(password)) {
                // As in SetupHandler, the next step is installed before VERIFIED is reported; the
                // new length may differ from the stored password's length.
                setup(length, listener);
                listener.onPasswordEntered(entry, Status.VERIFIED);
            } else {
                // A wrong old password keeps this step, so the user can try again.
                reportError(listener);
            }
        }
    }
}
