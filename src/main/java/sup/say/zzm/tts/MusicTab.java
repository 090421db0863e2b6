package sup.say.zzm.tts;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TabHost;
import android.widget.Toast;

public class MusicTab extends TabActivity implements TabHost.TabContentFactory  {
	GlobalData globalData;
	SimpleCursorAdapter adapter;
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 1, "");
		menu.add(0, 2, 2, "");
		menu.add(0, 3, 3, "");
		return true;
		
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case 1:
				Intent intent = new Intent(MusicTab.this,FileManager.class);
	        	intent.putExtra("from", "MusicTab");
			    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	    		startActivity(intent);
				break;
			default:
				break;
			}
		return false;
	}
	@Override
	public View createTabContent(String tag) {	
		ListView content = new ListView(this);		
		MusicDb musicDb = new MusicDb(this);		
		if( tag.equals("music") ) {
			Cursor cursor = musicDb.queryAll();
	    	String[] columnItem = {"num","fileName","dateTime"};	    	
	        adapter = new SimpleCursorAdapter(this, R.layout.music_list, cursor, columnItem, new int[] {R.id.music_num,R.id.music_filename,R.id.music_date});
	    	if( ! cursor.moveToFirst() ){
	    		Toast.makeText(MusicTab.this, "音乐盒里没有音乐文件！！"  , Toast.LENGTH_LONG).show();
	    	}
	        content.setAdapter(adapter);
		}
		
		AlertDialog.Builder viewDialog = new AlertDialog.Builder(this);
		content.setOnItemClickListener(new MusicItemClickListener(this,musicDb));
		content.setOnItemLongClickListener( new MusicItemLongClickListener(this,tag,viewDialog,musicDb,content) );		
		musicDb.close();
    	return content;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		globalData = (GlobalData)this.getApplication(); 		
		TabHost tabHost = getTabHost();  
    	TabHost.TabSpec tab1 = tabHost.newTabSpec("music").setIndicator("").setContent(this);
    	tabHost.addTab(tab1);
    	
		
	}
	@Override
	protected void onDestroy() {
		if( adapter != null && adapter.getCursor() != null ){
			adapter.getCursor().close();
		}
		super.onDestroy();
	}
		
	/** Makes the tapped file the one to play and opens the player. */
	static class MusicItemClickListener implements AdapterView.OnItemClickListener {
		final MusicTab activity;
		final MusicDb musicDb;

		MusicItemClickListener(MusicTab activity, MusicDb musicDb) {
			this.activity = activity;
			this.musicDb = musicDb;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Cursor row = (Cursor) parent.getItemAtPosition(position);
			activity.globalData.putStringPref("d_audioPath", row.getString(row.getColumnIndexOrThrow("fileName")));
			activity.startActivity(new Intent(activity, Audio.class));
		}
	}

	/** Asks whether to remove the pressed row; OK removes it and relists. */
	static class MusicItemLongClickListener implements AdapterView.OnItemLongClickListener,
			DialogInterface.OnClickListener {
		final MusicTab activity;
		final String tag;
		final AlertDialog.Builder dialogBuilder;
		final MusicDb musicDb;
		final ListView listView;
		long pendingId;

		MusicItemLongClickListener(MusicTab activity, String tag, AlertDialog.Builder dialogBuilder,
				MusicDb musicDb, ListView listView) {
			this.activity = activity;
			this.tag = tag;
			this.dialogBuilder = dialogBuilder;
			this.musicDb = musicDb;
			this.listView = listView;
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			pendingId = id;
			dialogBuilder.setTitle("提示").setMessage("确认删除吗？")
					.setPositiveButton("确认", this).setNegativeButton("取消", null).show();
			return true;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			musicDb.delete(pendingId);
			Cursor cursor = musicDb.queryAll();
			cursor.getCount();
			((SimpleCursorAdapter) listView.getAdapter()).changeCursor(cursor);
			musicDb.close();
		}
	}
}
