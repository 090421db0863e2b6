/*
 * Runs the music flow end to end: two files picked through a FileManager opened from the music tab
 * are expected to fill MusicTab's list, a long press plus confirm removes one, and a tap on the
 * rest stores its path and starts Audio. Audio and ServiceAudio are then driven against a
 * ShadowMediaPlayer that knows the file, checking the play button's state sequence, stop, and the
 * exit menu item that hands a flag back to MainBookUi. Each step hands state to the next through
 * the application's GlobalData prefs, so the order matters.
 */
package sup.say.zzm.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Clicks a button on the most recent dialog, so a dialog must already be showing, then idles
	 * the main looper so work posted by the click runs before the next assertion.
	 */
	static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void musicBoxListsRemovesAndPlays() throws Exception {
		folder.newFile("a.mp3");
		folder.newFile("b.mp3");
		GlobalData globalData = (GlobalData) RuntimeEnvironment.getApplication();
		// Points FileManager at the temporary folder, so its listing holds exactly the two new
		// files.
		globalData.putStringPref("d_lastPATH", folder.getRoot().getPath());
		Intent fromMusic = new Intent(globalData, FileManager.class).putExtra("from", "MusicTab");
		for (String name : new String[] {"a.mp3", "b.mp3"}) {
			// A fresh FileManager is built for each name; each tap is expected to raise a dialog,
			// answered with the negative button.
			FileManagerTest.tap(Robolectric.buildActivity(FileManager.class, fromMusic).setup().get(), name);
			press(AlertDialog.BUTTON_NEGATIVE);
		}
		MusicTab tab = Robolectric.setupActivity(MusicTab.class);
		ListView list = (ListView) tab.getTabHost().getCurrentView();
		// Both files are expected in the list after the two picks.
		assertEquals(2, list.getAdapter().getCount());
		// The long-click listener is called directly with a null view; position 0 must be a.mp3,
		// since b.mp3 is the row expected to remain.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, list.getAdapter().getItemId(0));
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		String path = new java.io.File(folder.getRoot(), "b.mp3").getPath();
		assertEquals(path, globalData.getStringPref("d_audioPath", null));
		assertEquals(Audio.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());

		// Registers media info for b.mp3 with a 60000 ms duration and no preparation delay, so the
		// shadow player can prepare that path.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
		Audio audio = Robolectric.setupActivity(Audio.class);
		// The service is only created, not started; the test reads its player field directly.
		ServiceController<ServiceAudio> service = Robolectric.buildService(ServiceAudio.class).create();
		int[] expected = {1, 2, 3};
		// Each click is followed by an idle, and audioState is expected to read 1, 2, then 3 after
		// the first, second and third click.
		for (int state : expected) {
			audio.playButton.performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(state, audio.audioState);
		}
		assertTrue(service.get().player.isPlaying());
		// Stop is expected to set state 2, drop the player to null and put the play icon back.
		audio.stopButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, audio.audioState);
		assertNull(service.get().player);
		assertEquals(R.drawable.play, shadowOf(audio.playButton.getDrawable()).getCreatedFromResId());

		// Menu item 1 plus confirm is expected to start an intent carrying flag 1 and finish
		// Audio; MainBookUi built from that intent is expected to finish at once.
		audio.onOptionsItemSelected(new RoboMenuItem(1));
		press(AlertDialog.BUTTON_POSITIVE);
		Intent back = shadowOf(audio).getNextStartedActivity();
		assertEquals(1, back.getIntExtra("flag", 0));
		assertTrue(audio.isFinishing());
		MainBookUi main = Robolectric.buildActivity(MainBookUi.class, back).setup().get();
		assertTrue(main.isFinishing());
	}
}
