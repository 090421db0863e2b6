package com.zzm.floatview;

import android.content.Context;
import android.widget.ImageView;

/** The small always-on-top image that ServiceManager shows. */
public class FloatView extends ImageView {
	public FloatView(Context context) {
		super(context);
	}
}
