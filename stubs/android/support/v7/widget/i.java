// Stand-in for the Android support library's AppCompatButton (shrunk name "i"): a platform Button.
package android.support.v7.widget;

import android.content.Context;

public class i extends android.widget.Button {

    public i(Context context) {
        super(context);
    }
}
