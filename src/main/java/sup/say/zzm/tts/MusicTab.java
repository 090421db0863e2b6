package sup.say.zzm.tts;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TabHost;
import android.widget.Toast;

public class MusicTab extends TabActivity implements TabHost.TabContentFactory  {
	GlobalData globalData;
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
				Intent intent;
				intent = new Intent(MusicTab.this,FileManager.class);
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
	        SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.music_list, cursor, columnItem, new int[] {R.id.music_num,R.id.music_filename,R.id.music_date});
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
		
}
