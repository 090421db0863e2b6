/*
 * A thread started by onStartCommand runs sayBook. It waits on initLatch for TextToSpeech's
 * onInit, then reads 4096-byte pages through mbook.Page, cuts each page into sentences and speaks
 * them one at a time, blocking on utteranceLatch until UtteranceListener reports the sentence done
 * or failed. getThreadStatus is checked before each page and each sentence, so switching reading
 * off ends the loop; SayRunnable then clears "s_Saying" and stops the service.
 */
package sup.say.zzm.tts;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.concurrent.CountDownLatch;

/**
 * Reads the current book aloud, a sentence at a time, from "d_lastPositionShow", moving that
 * position on after each sentence. Speech goes through Android's TextToSpeech.
 */
public class ServiceSay_Self_TTS extends Service implements OnTssThreadListener, TextToSpeech.OnInitListener {
	static final int GO_ON = 0, STOP = 1;
	static final String SENTENCE_ENDS = "。！？!?；;.\n";
	GlobalData globalData;
	TextToSpeech tts;
	Thread sayThread;
	boolean ttsReady;
	/**
	 * onInit counts this down whatever its status, so sayBook's wait ends whether the engine
	 * started or failed; ttsReady tells it which.
	 */
	final CountDownLatch initLatch = new CountDownLatch(1);
	/**
	 * A new latch is made before each utterance and counted down on the TTS callback thread;
	 * volatile makes that thread see the latch the reading thread just set.
	 */
	volatile CountDownLatch utteranceLatch;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		globalData = (GlobalData) getApplication();
		tts = new TextToSpeech(this, this);
	}

	@Override
	public void onInit(int status) {
		ttsReady = status == TextToSpeech.SUCCESS;
		if (ttsReady) {
			tts.setOnUtteranceProgressListener(new UtteranceListener(this));
		}
		initLatch.countDown();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start while the thread is alive is ignored, so repeated starts do not read the book
		// twice at once.
		if (sayThread == null || !sayThread.isAlive()) {
			sayThread = new Thread(new SayRunnable(this));
			sayThread.start();
		}
		return START_NOT_STICKY;
	}

	/** STOP once reading aloud was switched off ("cs_SayOff" set or "z_Say" cleared). */
	@Override
	public int getThreadStatus() {
		if (globalData.getBooleanPref("cs_SayOff", false) || !globalData.getBooleanPref("z_Say", false)) {
			return STOP;
		}
		return GO_ON;
	}

	/** Speaks the book from the saved position until stopped or at its end. */
	void sayBook() throws Exception {
		initLatch.await();
		String path = globalData.getStringPref("d_filePathShow", null);
		if (!ttsReady || path == null) {
			return;
		}
		String code = globalData.getStringPref("d_codeShow", "GBK");
		long position = globalData.getLongPref("d_lastPositionShow", 0);
		globalData.putBooleanPref("s_Saying", true);
		int utterance = 0;
		while (getThreadStatus() == GO_ON) {
			mbook.Page page = mbook.Page.read(path, code, position, 4096);
			if (page.end == page.start) {
				return;
			}
			int from = 0;
			for (int i = 0; i < page.text.length(); i++) {
				// A sentence ends at any character in SENTENCE_ENDS or at the page's last
				// character, so text after the last stop is still spoken before the next page.
				if (SENTENCE_ENDS.indexOf(page.text.charAt(i)) < 0 && i < page.text.length() - 1) {
					continue;
				}
				if (getThreadStatus() != GO_ON) {
					return;
				}
				String sentence = page.text.substring(from, i + 1);
				String speech = sentence.replace("\uFEFF", "").trim();
				if (speech.length() > 0) {
					utteranceLatch = new CountDownLatch(1);
					tts.speak(speech, TextToSpeech.QUEUE_FLUSH, null, "say" + utterance++);
					utteranceLatch.await();
				}
				// The position moves by the sentence's encoded length, not its char count: in GBK,
				// "你好。" adds 6 bytes.
				position += sentence.getBytes(mbook.charsetOf(code)).length;
				globalData.putLongPref("d_lastPositionShow", position);
				from = i + 1;
			}
			// Resyncing to page.end makes the next page start exactly where Page.read stopped
			// decoding, whatever the sentence sums came to.
			position = page.end;
			globalData.putLongPref("d_lastPositionShow", position);
		}
	}

	@Override
	public void onDestroy() {
		if (sayThread != null) {
			// interrupt breaks the thread's latch await with InterruptedException, which
			// SayRunnable catches before clearing the flag and calling stopSelf.
			sayThread.interrupt();
		}
		tts.stop();
		tts.shutdown();
		globalData.putBooleanPref("s_Saying", false);
		super.onDestroy();
	}

	static class SayRunnable implements Runnable {
		final ServiceSay_Self_TTS service;

		SayRunnable(ServiceSay_Self_TTS service) {
			this.service = service;
		}

		@Override
		public void run() {
			try {
				service.sayBook();
			} catch (Exception e) {
				// interrupted by onDestroy, or the book can't be read
			} finally {
				service.globalData.putBooleanPref("s_Saying", false);
				service.stopSelf();
			}
		}
	}

	/** Lets the reading thread go on once a sentence is spoken or fails. */
	static class UtteranceListener extends UtteranceProgressListener {
		final ServiceSay_Self_TTS service;

		UtteranceListener(ServiceSay_Self_TTS service) {
			this.service = service;
		}

		@Override
		public void onStart(String utteranceId) {
		}

		@Override
		public void onDone(String utteranceId) {
			service.utteranceLatch.countDown();
		}

		@Override
		public void onError(String utteranceId) {
			service.utteranceLatch.countDown();
		}
	}
}
