/*
 * Preference row that shows its summary tinted in the stored colour and opens a dialog with a
 * colour picker. onCreateView reads the colour, falling back to light grey, and
 * onPrepareDialogBuilder seeds a ColorPickerView with it. ColorPickerListener records each colour
 * touched into pickedColor while the dialog is open. On OK, onDialogClosed takes the picker's
 * colour, saves it under the preference key and notifies the change listener; cancelling stores
 * nothing.
 */
package sup.say.zzm.tts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ColorPickerPreferences extends DialogPreference {
    public ColorPickerPreferences(Context context) {
	this(context, null);
    }

    public ColorPickerPreferences(Context context, AttributeSet attrs) {
	super(context, attrs);
    }

    public ColorPickerPreferences(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
    }

    /**
     * Colour loaded in onCreateView; it seeds the picker each time the dialog is built.
     */
    private int color;
    private TextView colorView;
    private ColorPickerView colorPicker;
    /**
     * Updated by ColorPickerListener while the dialog is open, then overwritten on OK with the
     * picker's final colour.
     */
    int pickedColor;

    @Override
    protected View onCreateView(ViewGroup parent) {
	View view = LayoutInflater.from(getContext()).inflate(R.layout.colored_list, null);
	((TextView) view.findViewById(R.id.textview)).setText(getTitle());
	this.colorView = view.findViewById(R.id.colorView);
	this.colorView.setText(getSummary());
	// Light grey is used when nothing is stored under the key. The same value seeds the picker, so
	// this must run before the dialog is built.
	this.color = getPreferenceManager().getSharedPreferences().getInt(getKey(), Color.LTGRAY);
	this.colorView.setTextColor(this.color);
	return view;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
	if (positiveResult) {
	    // The picker's own getColor is read, so the saved colour is exactly what the picker shows
	    // when OK is pressed.
	    this.pickedColor = this.colorPicker.getColor();
	    this.colorView.setTextColor(this.pickedColor);
	    SharedPreferences.Editor editor = getEditor();
	    editor.putInt(getKey(), this.pickedColor);
	    // The value is written before callChangeListener runs, so a listener that returns false
	    // does not undo the stored colour.
	    editor.commit();
	    callChangeListener(this.pickedColor);
	}
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
	super.onPrepareDialogBuilder(builder);
	ColorPickerListener listener = new ColorPickerListener(this);
	LinearLayout layout = new LinearLayout(getContext());
	// Padding is in pixels, so the margin looks smaller on denser screens.
	layout.setPadding(20, 20, 20, 20);
	layout.setOrientation(LinearLayout.VERTICAL);
	this.colorPicker = new ColorPickerView(getContext(), listener, this.color);
	// The picker keeps its own size and sits centred in the vertical layout.
	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
		LinearLayout.LayoutParams.WRAP_CONTENT);
	layoutParams.gravity = Gravity.CENTER;
	this.colorPicker.setLayoutParams(layoutParams);
	layout.addView(this.colorPicker);
	layout.setId(android.R.id.widget_frame);
	builder.setView(layout);
    }

    public interface OnColorChangedListener
    {
	void onColorChanged(int color);
    }

    /** Keeps the colour last touched in the open dialog; only OK stores it. */
    static class ColorPickerListener implements OnColorChangedListener {
	final ColorPickerPreferences preference;

	ColorPickerListener(ColorPickerPreferences preference) {
	    this.preference = preference;
	}

	@Override
	public void onColorChanged(int color) {
	    preference.pickedColor = color;
	}
    }
}
