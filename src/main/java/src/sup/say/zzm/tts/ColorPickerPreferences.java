package sup.say.zzm.tts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Preference row that shows its summary text in the stored color. Its dialog edits that color and
 * saves it under the preference key.
 */
public class ColorPickerPreferences extends DialogPreference {
    public ColorPickerPreferences(Context paramContext) {
	this(paramContext, null);
    }

    public ColorPickerPreferences(Context paramContext, AttributeSet paramAttributeSet) {
	super(paramContext, paramAttributeSet);
    }

    public ColorPickerPreferences(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
	super(paramContext, paramAttributeSet, paramInt);
    }

    private int color;
    private TextView colorView;
    private ColorPickerView colorPicker;
    int pickedColor;

    @Override
    protected View onCreateView(ViewGroup paramViewGroup) {
	View localView = LayoutInflater.from(getContext()).inflate(R.layout.colored_list, null);
	((TextView) localView.findViewById(R.id.textview)).setText(getTitle());
	this.colorView = ((TextView) localView.findViewById(R.id.colorView));
	this.colorView.setText(getSummary());
	// -3355444 is used when nothing is stored under the key. The same value seeds the picker, so
	// this must run before the dialog is built.
	this.color = getPreferenceManager().getSharedPreferences().getInt(getKey(), -3355444);
	this.colorView.setTextColor(this.color);
	return localView;
    }

    @Override
    protected void onDialogClosed(boolean paramBoolean) {
	// Only a positive close saves. On cancel the stored value and the row color stay as they were.
	if (paramBoolean) {
	    this.pickedColor = this.colorPicker.getColor();
	    this.colorView.setTextColor(this.pickedColor);
	    SharedPreferences.Editor localEditor = getEditor();
	    localEditor.putInt(getKey(), this.pickedColor);
	    // commit writes synchronously, so the value is already stored when the change listener is
	    // called.
	    localEditor.commit();
	    callChangeListener(new Integer(this.pickedColor));
	}
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder paramBuilder) {
	super.onPrepareDialogBuilder(paramBuilder);
	ColorPickerListener listener = new ColorPickerListener(this);
	LinearLayout localLinearLayout = new LinearLayout(getContext());
	localLinearLayout.setPadding(20, 20, 20, 20);
	localLinearLayout.setOrientation(1);
	this.colorPicker = new ColorPickerView(getContext(), listener, this.color);
	// -2 is WRAP_CONTENT and gravity 17 is CENTER, so the picker keeps its own size and sits
	// centred in the vertical layout.
	LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(-2, -2);
	localLayoutParams.gravity = 17;
	this.colorPicker.setLayoutParams(localLayoutParams);
	localLinearLayout.addView(this.colorPicker);
	localLinearLayout.setId(android.R.id.widget_frame);
	paramBuilder.setView(localLinearLayout);
    }

    public abstract interface OnColorChangedListener
    {
	public abstract void onColorChanged(int color);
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
