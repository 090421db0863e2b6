/*
 * When created, adds a FloatView showing the app icon to the window manager as a phone-type
 * overlay at the top right, and removes it on destroy. The flags keep the overlay from taking
 * focus and let touches outside it reach the windows below.
 */
package sup.say.zzm.tts;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.zzm.floatview.FloatView;

/** Keeps a small always-on-top icon; a tap brings MainBookUi back to the front. */
public class ServiceManager extends Service {
	private FloatView floatView;
	private WindowManager windowManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.type = WindowManager.LayoutParams.TYPE_PHONE;
		params.format = PixelFormat.RGBA_8888;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params.gravity = Gravity.TOP | Gravity.RIGHT;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		floatView = new FloatView(getApplicationContext());
		floatView.setImageResource(R.drawable.icon);
		floatView.setOnClickListener(new FloatClickListener(this));
		windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(floatView, params);
	}

	@Override
	public void onDestroy() {
		// The view is nulled after removal so that a second pass does not remove it again.
		if (floatView != null) {
			windowManager.removeView(floatView);
			floatView = null;
		}
		super.onDestroy();
	}

	static class FloatClickListener implements View.OnClickListener {
		final ServiceManager service;

		FloatClickListener(ServiceManager service) {
			this.service = service;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(service, MainBookUi.class);
			// A service has no task of its own, so NEW_TASK is needed. REORDER_TO_FRONT brings an
			// existing MainBookUi forward instead of stacking another one.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			service.startActivity(intent);
		}
	}
}
