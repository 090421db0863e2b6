package sup.say.zzm.tts;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TabHost;
import android.widget.Toast;

public class MarkHistory extends TabActivity implements TabHost.TabContentFactory  {
	GlobalData globalData;
	MarkDb markDb;
	HistoryDb historyDb;
	SimpleCursorAdapter adapter;
	Cursor cursor = null;
	private void saveReadPosition(String showFilename,String showCode,Long showTotallength,Long showLastposition){
		globalData.putStringPref("d_filePathShow", showFilename);
		globalData.putStringPref("d_codeShow", showCode);
		globalData.putLongPref("d_totallengthShow", showTotallength);
		globalData.putLongPref("d_lastPositionShow", showLastposition);
	}
	@Override
	public View createTabContent(String tag) {	
		ListView content = new ListView(this);			
		markDb = new MarkDb(this);
		historyDb = new HistoryDb(this);
		if( tag.equals("mark") ) {
			cursor = markDb.queryAll();
	    	String[] columnItem = {"fileName","percentstring","dateTime","contentstring"};
	        adapter = new SimpleCursorAdapter(this, R.layout.list, cursor, columnItem, new int[] {R.id.filename,R.id.percent ,R.id.date, R.id.content});
	    	if( ! cursor.moveToFirst() ){
	    		Toast.makeText(MarkHistory.this, "没有“书签”记录！！！"  , Toast.LENGTH_LONG).show();
	    	}
	        content.setAdapter(adapter);
		}else{
			cursor = historyDb.queryAll();
	    	String[] columnItem = {"fileName","percentstring","dateTime","contentstring"};
	        adapter = new SimpleCursorAdapter(this, R.layout.list, cursor, columnItem, new int[] {R.id.filename,R.id.percent ,R.id.date, R.id.content});
	    	if( ! cursor.moveToFirst() ){
	    		Toast.makeText(MarkHistory.this, "没有“历史”记录！！！"  , Toast.LENGTH_LONG).show();
	    	}
	        content.setAdapter(adapter);
		}
        markDb.close();
        historyDb.close();        
		AlertDialog.Builder viewDialog = new AlertDialog.Builder(this);
        content.setOnItemClickListener(new TabItemClickListener(this,tag));
		content.setOnItemLongClickListener( new TabItemLongClickListener(this,viewDialog,tag,content) );
		markDb.close();
        historyDb.close();
    	return content;
	}	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		globalData = (GlobalData)this.getApplication(); 
		
		TabHost tabHost = getTabHost();    	
		TabHost.TabSpec tab1 = tabHost.newTabSpec("mark").setIndicator("").setContent(this);
		tabHost.addTab(tab1);
    	TabHost.TabSpec tab2 = tabHost.newTabSpec("history").setIndicator("").setContent(this);
		tabHost.addTab(tab2);
	}
	@Override
	protected void onDestroy() {
		if( adapter != null )
        if( adapter.getCursor() != null ){
        	adapter.getCursor().close();
        }
        
        markDb.release();
        historyDb.release();
		super.onDestroy();
	}
	
		
}
