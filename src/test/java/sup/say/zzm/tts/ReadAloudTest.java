/*
 * Checks that ServiceSay_Self_TTS reads a UTF-8 book aloud one sentence at a time from the saved
 * byte offset and moves that offset to the end of the file. A second run, stopped through
 * MainBookUi's dialog grid and then destroyed, must speak nothing and leave the offset at 0. Both
 * runs share state through GlobalData prefs.
 */
package sup.say.zzm.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.speech.tts.TextToSpeech;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReadAloudTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Polls up to 500 times with 10 ms sleeps, about five seconds plus idle time, until enough
	 * texts are spoken and the reading thread has ended; on timeout it returns quietly and the
	 * caller's assertions fail instead.
	 */
	static void waitFor(ServiceController<ServiceSay_Self_TTS> service, int sentences) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			ShadowTextToSpeech tts = shadowOf(service.get().tts);
			if (tts.getSpokenTextList().size() >= sentences && !service.get().sayThread.isAlive()) {
				return;
			}
			Thread.sleep(10);
		}
	}

	@Test
	public void speaksFromTheSavedPositionAndStops() throws Exception {
		File book = folder.newFile("a.txt");
		// Three sentences, each ending in a different full-width mark, so the expected split can
		// be checked per sentence.
		Files.write(book.toPath(), "一句。二句！三句？".getBytes("UTF-8"));
		GlobalData globalData = (GlobalData) RuntimeEnvironment.getApplication();
		globalData.putStringPref("d_filePathShow", book.getPath());
		globalData.putStringPref("d_codeShow", "utf8");
		// Three CJK characters of 3 UTF-8 bytes each give 9, so reading starts at the second
		// sentence.
		globalData.putLongPref("d_lastPositionShow", "一句。".getBytes("UTF-8").length);
		globalData.putBooleanPref("z_Say", true);
		globalData.putBooleanPref("cs_SayOff", false);
		ServiceController<ServiceSay_Self_TTS> service = Robolectric.buildService(ServiceSay_Self_TTS.class).create().startCommand(0, 1);
		// The engine's ready callback is invoked by hand with SUCCESS.
		service.get().onInit(TextToSpeech.SUCCESS);
		waitFor(service, 2);
		List<String> spoken = shadowOf(service.get().tts).getSpokenTextList();
		assertEquals(Arrays.asList("二句！", "三句？"), spoken);
		// The saved offset is expected to equal the file length, that is, the end of the book.
		assertEquals(book.length(), globalData.getLongPref("d_lastPositionShow", 0));
		// The default is true, so a missing pref also fails the check.
		assertFalse(globalData.getBooleanPref("s_Saying", true));

		globalData.putLongPref("d_lastPositionShow", 0);
		MainBookUi main = Robolectric.setupActivity(MainBookUi.class);
		ServiceController<ServiceSay_Self_TTS> second = Robolectric.buildService(ServiceSay_Self_TTS.class).create().startCommand(0, 1);
		// Grid item 1 is clicked before onInit; the run is then expected to speak nothing even
		// after init, with the thread joined for up to 5 seconds.
		main.dialogGrid.performItemClick(null, 1, 1);
		second.get().onInit(TextToSpeech.SUCCESS);
		second.destroy();
		second.get().sayThread.join(5000);
		assertEquals(0, shadowOf(second.get().tts).getSpokenTextList().size());
		// The default of -1 tells a missing pref apart from the expected 0.
		assertEquals(0, globalData.getLongPref("d_lastPositionShow", -1));
	}
}
