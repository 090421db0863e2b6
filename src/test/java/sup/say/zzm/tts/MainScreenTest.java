/*
 * Checks MainBookUi's wiring under Robolectric: the activity each grid cell starts, the tool
 * dialog's entries, refusing to read aloud without a voice library, and the float window's
 * lifetime. Started activities and services are read back in order from the shadows, and overlay
 * views from the shadow window manager.
 */
package sup.say.zzm.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	static Class<?> clickCell(GridView grid, int position, MainBookUi activity) {
		// performItemClick runs the grid's item listener with the child view, position and id, as
		// a real tap would.
		grid.performItemClick(grid.getChildAt(position), position, position);
		return classOf(shadowOf(activity).getNextStartedActivity());
	}

	static Class<?> classOf(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static java.util.List<android.view.View> views(WindowManager windowManager) {
		// The shadow window manager records added views, so the overlay can be counted and
		// clicked.
		return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
	}

	@Test
	public void gridsOpenTheirScreens() {
		MainBookUi activity = Robolectric.setupActivity(MainBookUi.class);
		assertEquals(FileManager.class, clickCell(activity.menuGrid, 0, activity));
		assertEquals(Shelves.class, clickCell(activity.menuGrid, 1, activity));
		assertEquals(Stacks.class, clickCell(activity.menuGrid, 2, activity));
		assertEquals(MusicTab.class, clickCell(activity.menuGrid, 3, activity));
		assertEquals(mbook.class, clickCell(activity.toolGrid, 0, activity));
		assertEquals(MarkHistory.class, clickCell(activity.toolGrid, 2, activity));
		// Tool cell 1 opens the dialog instead of an activity. Dialog cell 2 closes it and starts
		// Audio, cell 3 starts FontSetPreferences and cell 4 toasts the version.
		activity.toolGrid.performItemClick(null, 1, 1);
		assertTrue(activity.alertDialog.isShowing());
		activity.dialogGrid.performItemClick(null, 2, 2);
		assertFalse(activity.alertDialog.isShowing());
		assertEquals(Audio.class, classOf(shadowOf(activity).getNextStartedActivity()));
		activity.dialogGrid.performItemClick(null, 3, 3);
		assertEquals(FontSetPreferences.class, classOf(shadowOf(activity).getNextStartedActivity()));
		activity.dialogGrid.performItemClick(null, 4, 4);
		assertEquals("1.0 (1)", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void readAloudNeedsAVoiceLibrary() {
		MainBookUi activity = Robolectric.setupActivity(MainBookUi.class);
		// Clears the services started during setup, ServiceManager among them, so only what cell 0
		// starts is seen.
		shadowOf(activity).clearStartedServices();
		activity.dialogGrid.performItemClick(null, 0, 0);
		assertEquals("没有语音库！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedService());
		assertFalse(activity.globalData.getBooleanPref("z_Say", false));
	}

	@Test
	public void floatWindowShowsUntilBack() {
		MainBookUi activity = Robolectric.setupActivity(MainBookUi.class);
		Intent started = shadowOf(activity).getNextStartedService();
		assertEquals(ServiceManager.class.getName(), started.getComponent().getClassName());
		WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		int before = views(windowManager).size();
		// The view count is taken first because other views may already be attached; creating
		// ServiceManager must add exactly one.
		ServiceController<ServiceManager> service = Robolectric.buildService(ServiceManager.class).create();
		assertEquals(before + 1, views(windowManager).size());
		// The overlay's click starts MainBookUi from the service, so it is read from the
		// application's shadow.
		views(windowManager).get(before).performClick();
		assertEquals(MainBookUi.class, classOf(shadowOf(activity.getApplication()).getNextStartedActivity()));

		// Back finishes the activity and stops the speech service and then the overlay service, in
		// that order.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		assertEquals(ServiceSay_Self_TTS.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
		assertEquals(ServiceManager.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		// Destroying the service removes its view, restoring the earlier count.
		assertEquals(before, views(windowManager).size());
	}
}
