// Stand-in for the exit/banner ad library, which can't be had here: it shows no ad.
package com.androed.rock;

import android.app.Activity;
import android.content.Context;

public class Comb {
	private static Comb instance;

	public static synchronized Comb getInstance(Context context) {
		if (instance == null) {
			instance = new Comb();
		}
		return instance;
	}

	public void show(Context context, String id, boolean a, boolean b, boolean c) {
	}

	public void load(Context context, String id) {
	}

	/** The exit ad: with no ad to show, the activity simply leaves. */
	public void e(Activity activity, String id) {
		activity.finish();
	}
}
