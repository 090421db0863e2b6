/*
 * Runs a single MediaPlayer driven by broadcasts. ControlReceiver, registered in onCreate, sends
 * ACTION 1 to playOrPause and 2 to stop, and CompletionListener calls stop when a track ends. The
 * player field and the paused flag hold all the state; player is null whenever nothing is loaded.
 */
package sup.say.zzm.tts;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.widget.Toast;

/**
 * Plays the music box file in "d_audioPath". "ACTION" 1 plays, pauses or resumes, 2 stops; each
 * change is reported as "updateAudio" 1 (playing), 2 (paused or stopped) or 3 (resumed).
 */
public class ServiceAudio extends Service {
	MediaPlayer player;
	boolean paused;
	ControlReceiver controlReceiver;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		controlReceiver = new ControlReceiver(this);
		registerReceiver(controlReceiver, new IntentFilter("sup.say.zzm.tts.Audio.control"));
	}

	void report(int state) {
		Intent intent = new Intent("sup.say.zzm.tts.Audio.updateAudio");
		intent.putExtra("updateAudio", state);
		sendBroadcast(intent);
	}

	/**
	 * A null player means nothing is loaded, so a new one is built from the path read through
	 * GlobalData. Otherwise paused chooses between resuming and pausing.
	 */
	void playOrPause() {
		if (player == null) {
			String path = ((GlobalData) getApplication()).getStringPref("d_audioPath", null);
			player = new MediaPlayer();
			try {
				player.setDataSource(path);
				player.prepare();
			} catch (Exception e) {
				Toast.makeText(this, "无法播放：" + path, Toast.LENGTH_LONG).show();
				// On a failed setDataSource or prepare, stop releases the half-built player and
				// reports 2, so listeners see a stopped state.
				stop();
				return;
			}
			player.setOnCompletionListener(new CompletionListener(this));
			player.start();
			report(1);
		} else if (paused) {
			player.start();
			paused = false;
			report(3);
		} else {
			player.pause();
			paused = true;
			report(2);
		}
	}

	void stop() {
		if (player != null) {
			// Clearing the field makes the next ACTION 1 load the file again from its start.
			player.release();
			player = null;
		}
		paused = false;
		report(2);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(controlReceiver);
		if (player != null) {
			player.release();
			player = null;
		}
		super.onDestroy();
	}

	static class ControlReceiver extends BroadcastReceiver {
		final ServiceAudio service;

		ControlReceiver(ServiceAudio service) {
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			switch (intent.getIntExtra("ACTION", 0)) {
			case 1:
				service.playOrPause();
				break;
			case 2:
				service.stop();
				break;
			}
		}
	}

	static class CompletionListener implements MediaPlayer.OnCompletionListener {
		final ServiceAudio service;

		CompletionListener(ServiceAudio service) {
			this.service = service;
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			service.stop();
		}
	}
}
