// Stand-in for the ad gate library, which can't be had here: ads are always off.
package com;

import android.app.Activity;
import android.content.Context;

public class AdGate {
	public static void init(Context context) {
	}

	public static void register(Activity activity) {
	}

	public static boolean isKeyEnabled(String key) {
		return false;
	}

	public static boolean isContextEnabled(Context context) {
		return false;
	}
}
