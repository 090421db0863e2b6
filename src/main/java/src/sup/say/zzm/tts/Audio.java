/*
 * Screen with play and stop buttons that drives the background ServiceAudio through broadcasts
 * instead of direct calls. onCreate registers ActivityReceiver for the update action and starts
 * the service. Button taps send a control broadcast carrying an ACTION code, and each incoming
 * update swaps the play button's icon and sets audioState. The options menu opens an exit dialog
 * whose OK button goes to MainBookUi, and onDestroy stops the service.
 */
package sup.say.zzm.tts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

public class Audio extends Activity implements View.OnClickListener {
	
	/**
	 * Mirrors the last code taken from an update broadcast: 1 and 3 show the pause icon, 2 the
	 * play icon. It is 1 before any update arrives.
	 */
	int audioState = 1;
	ImageButton playButton;
    ImageButton stopButton;
    
    ActivityReceiver updateReceiver;
    
    
    @Override
    protected Dialog onCreateDialog(int id) {
    	// Only id 1 builds a dialog; any other id returns null.
    	Dialog dialog = null;		
		switch (id) {
		case 1:
			dialog = new AlertDialog.Builder(this).setTitle("您确定退出？")
			.setPositiveButton("确定", new ExitConfirmListener(this))
			.setNegativeButton("取消", null)
			.create();
		break;		
		}
		return dialog;
	}
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
      // Id 1 is the only item, and onOptionsItemSelected matches that id to open dialog 1.
      menu.add(0, 1, 0, "退出").setIcon(android.R.drawable.ic_menu_delete);
      return true;
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {	
      switch (item.getItemId()) {
        case 1:
        	showDialog(1);   	  	
        break;
	  }
      return false;
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);	
      
      // 加载布局文件
      setContentView(R.layout.audio);
      
      
      playButton = findViewById(R.id.play_button);
      stopButton = findViewById(R.id.stop_button);
      
      
      playButton.setOnClickListener(this);
      stopButton.setOnClickListener(this);
      
      // 创建BroadcastReceiver
      updateReceiver = new ActivityReceiver(this);
      // Registering before startService means an update sent as soon as the service starts already
      // has a listener.
      IntentFilter filter = new IntentFilter();
      // 指定BroadcastReceiver监听的Action
      filter.addAction("sup.say.zzm.tts.Audio.updateAudio");
      // 注册BroadcastReceiver
      registerReceiver(updateReceiver, filter);
      // 启动后台Service
      Intent intent = new Intent(this, ServiceAudio.class);
      startService(intent);
      
    }
    
    
    @Override
    public void onClick(View source) {
    	
    	// 创建Intent
    	Intent intent = new Intent("sup.say.zzm.tts.Audio.control");
    	// The play button sends ACTION 1 and the stop button ACTION 2; taps on any other view send
    	// nothing.
    	switch (source.getId()) {
    		// 播放/暂停按钮被单击
    		case R.id.play_button:
    			intent.putExtra("ACTION", 1);
    			sendBroadcast(intent);
    			break;
    		case R.id.stop_button:
				intent.putExtra("ACTION", 2);
				sendBroadcast(intent);
				break;
		}
	}
    

	@Override
    protected void onDestroy() {
    	super.onDestroy();
    	 // 退出Activity时停止后台Service
		Intent intent = new Intent(this, ServiceAudio.class);
		// Ends the service started in onCreate when this screen is destroyed.
		stopService(intent);
    }

	public static class ActivityReceiver extends BroadcastReceiver
	{

		/**
		 * Held so the receiver can reach the activity's button and state field directly.
		 */
		final Audio audio;
		 
		public ActivityReceiver(Audio audio)
		{
			this.audio = audio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			
			Log.d("ZZM" , "Audio.ActivityReceiver?????????????????????????????");
			
			
			// -1 means the extra is absent; it matches no case, so the icon and audioState stay as
			// they were.
			int state = intent.getIntExtra("updateAudio", -1);
			
			switch (state)
			{
			case 1:
				audio.playButton.setImageResource(R.drawable.pause);
				
				audio.audioState = 1;
			break;
			

			case 2:
				audio.playButton.setImageResource(R.drawable.play);
				
				audio.audioState = 2;
			break;
			
			case 3:
				audio.playButton.setImageResource(R.drawable.pause);
				
				audio.audioState = 3;
			break;
			}
		}
	}

	/** OK in the exit dialog: back to MainBookUi with flag 1, which closes the app. */
	public static class ExitConfirmListener implements DialogInterface.OnClickListener {
		final Audio audio;

		public ExitConfirmListener(Audio audio) {
			this.audio = audio;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent(audio, MainBookUi.class);
			intent.putExtra("flag", 1);
			// CLEAR_TOP finishes any activities above an existing MainBookUi in the task, and
			// finish() then closes this screen as well.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			audio.startActivity(intent);
			audio.finish();
		}
	}
}
