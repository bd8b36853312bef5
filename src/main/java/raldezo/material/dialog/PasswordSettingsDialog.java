/*
 * Bottom-sheet dialog placed beside a password keypad that edits the keypad's length, outline,
 * color and shape. Each control applies its change to the keypad at once and stores it in the "ui"
 * preferences. The static getters read those same keys back with defaults, so other screens can
 * restore the keypad. The stored password itself is kept under "ui" too, through the static get,
 * set and clear methods.
 */
package raldezo.material.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.base.prefs.Prefs;

import raldezo.material.R;
import raldezo.material.colorpicker.ColorPickerDialog;
import raldezo.password.PasswordController;
import raldezo.view.SingleChoiceGroupShape;
import raldezo.view.SingleChoiceGroupView;

/**
 * @see PasswordController
 */
public final class PasswordSettingsDialog extends BottomSheetDialog implements 
        View.OnClickListener,
        AdapterView.OnItemSelectedListener, 
        CompoundButton.OnCheckedChangeListener,
        SingleChoiceGroupView.OnItemSelectedListener {
    
    private PasswordController passwordController;

    /**
     * Edits the settings of the given keypad, and shows beside it.
     */
    public PasswordSettingsDialog(PasswordController passwordController) {
        super(passwordController.keypad);
        this.passwordController = passwordController;
    }

    @Override
    protected final View createContentView() {
        View v = View.inflate(getContext(), R.layout.edit_password, null);
        
        TextView title = (TextView) v.findViewById(R.id.length_title);
        // The title is HTML so that a small italic note can follow a line break.
        String s = "Password length<br/>";
        s += "<small><i>Applies to next new password</i></small>";
        title.setText(Html.fromHtml(s));

        Spinner lengthSpinner = (Spinner) v.findViewById(R.id.length);
        CharSequence[] items = createLengthOptions();
        ArrayAdapter<CharSequence> spinnerAdapter = new ArrayAdapter<CharSequence>(getContext(), 
                android.R.layout.simple_spinner_item,
                items);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        lengthSpinner.setAdapter(spinnerAdapter);

        // Stored lengths 4 to 8 map to spinner rows 0 to 4, so length 6 selects row 2; any other
        // value leaves the spinner on its first row.
        int pwdLength = getPasswordLength(getContext());
        if (4 <= pwdLength && pwdLength <= 8) {
            int index = pwdLength - 4;
            lengthSpinner.setSelection(index);
        }
        lengthSpinner.setOnItemSelectedListener(this);

        CompoundButton outline = (CompoundButton) v.findViewById(R.id.outline);
        // Each control starts from the keypad's or the stored current value before its listener is
        // attached.
        boolean showOutline = passwordController.keypad.getShowOutline();
        outline.setChecked(showOutline);
        outline.setOnCheckedChangeListener(this);
        
        v.findViewById(R.id.color).setOnClickListener(this);
        
        SingleChoiceGroupShape shapeEntriesView = (SingleChoiceGroupShape) v.findViewById(R.id.shape);
        shapeEntriesView.setEntries(SingleChoiceGroupShape.SHAPE_KEYS);
        shapeEntriesView.setSelectedItem(getPasswordShape(getContext()));
        shapeEntriesView.setSelectItemListener(this);
        
        return v;
    }

    public static String getPassword(Context context) {
        // Returns null when no password has been stored.
        return Prefs.getString(context, "ui", "password", null);
    }

    public static void setPassword(Context context, String password) {
        Prefs.putString(context, "ui", "password", password);
    }

    public static void clearPassword(Context context) {
        Prefs.remove(context, "ui", "password");
    }
    
    public static boolean isOutlineEnabled(Context context) {
        // Outline defaults to on when it was never set.
        return Prefs.getBoolean(context, "ui", "pwd_outline", true);
    }
    
    public static String getPasswordShape(Context context) {
        return Prefs.getString(context, "ui", "pwd_shape", "0");
    }
    
    public static int getPasswordColor(Context context) {
        return Prefs.getInt(context, "ui", "pwd_color", Color.WHITE);
    }
    
    public static void setPasswordColor(int color, Context context) {
        Prefs.putInt(context, "ui", "pwd_color", color);
    }
    
    /**
     * Builds the labels "4" to "8"; this order is what lets row index plus 4 give the length in
     * onItemSelected.
     */
    private static CharSequence[] createLengthOptions() {
        CharSequence[] items = new CharSequence[5];
        for (int i = 0; i < 5; i++) {
            items[i] = (4 + i) + ""; // 4 to 8
        }

        return items;
    }
    
    public static int getPasswordLength(Context context) {
        return Prefs.getInt(context, "ui", "pwd_length", 4); // default: 4
    }

    @Override
    public final void onCheckedChanged(CompoundButton cb, boolean checked) {
        // Only the outline switch is handled; it updates the keypad and then stores the flag.
        if (cb.getId() == R.id.outline) {
            passwordController.keypad.setShowOutline(checked);
            Prefs.putBoolean(getContext(), "ui", "pwd_outline", checked);
        } 
        // else: ignore other cases
    }
    
    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        int selectedId = parent.getId();
        if (selectedId == R.id.length) {
            // Row position becomes the length, so row 3 gives 7; the controller is told, and the
            // value is stored for the next password setup.
            int pwdLength = 4 + position;
            passwordController.setLength(pwdLength);
            Prefs.putInt(getContext(), "ui", "pwd_length", pwdLength);
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
    
    @Override
    public final void onClick(View view) {
        if (view.getId() == R.id.color) {
            // The picker opens on the keypad's current color, and each color chosen is applied to
            // the keypad and saved.
            ColorPickerDialog cpd = new ColorPickerDialog(getContext(), passwordController.keypad.getColor());
            cpd.setTitle("Keypad color");
            cpd.listener = new ColorPickerDialog.OnColorChangedListener() {
                @Override
                public final void onColorChanged(int color) {
                    passwordController.keypad.setColor(color);
                    setPasswordColor(color, getContext());
                }};
            cpd.show();
        }
    }

    @Override
    public final void onItemSelected(SingleChoiceGroupView view, String selectedKey) {
        // The selected shape key sets the keypad's drawer and is stored as the shape preference.
        if (view.getId() == R.id.shape) {
            passwordController.keypad.setDrawer(selectedKey);
            Prefs.putString(getContext(), "ui", "pwd_shape", selectedKey);
        }
    }
}
