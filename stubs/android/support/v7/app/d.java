// Stand-in for the Android support library's compat AlertDialog (shrunk name "d"): a platform
// AlertDialog with the shrunk view and button setters.
package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class d extends AlertDialog {

    /** The dialog's controller (shrunk name "a"); sets the dialog's custom view. */
    protected final Controller a = new Controller();

    protected d(Context context) {
        super(context);
    }

    /** Sets the button for which (BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL). */
    public void a(int which, CharSequence text, DialogInterface.OnClickListener listener) {
        setButton(which, text, listener);
    }

    /** Stand-in for the support AlertController, reduced to setting the view. */
    public final class Controller {

        /** Sets the dialog's custom view. */
        public void b(View view) {
            setView(view);
        }
    }
}
