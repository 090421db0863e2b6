package sup.say.zzm.tts;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TabHost;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class MarkHistory extends TabActivity implements TabHost.TabContentFactory  {
	GlobalData globalData;
	MarkDb markDb;
	HistoryDb historyDb;
	SimpleCursorAdapter adapter;
	List<SimpleCursorAdapter> adapters = new ArrayList<SimpleCursorAdapter>();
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
		adapters.add(adapter);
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
		for (SimpleCursorAdapter adapter : adapters)
		if( adapter != null )
        if( adapter.getCursor() != null ){
        	adapter.getCursor().close();
        }
        
        markDb.release();
        historyDb.release();
		super.onDestroy();
	}
	
		
	/** Reopens the tapped row's book in the reader at the stored position. */
	static class TabItemClickListener implements AdapterView.OnItemClickListener {
		final MarkHistory activity;
		final String tag;

		TabItemClickListener(MarkHistory activity, String tag) {
			this.activity = activity;
			this.tag = tag;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Cursor row = (Cursor) parent.getItemAtPosition(position);
			activity.saveReadPosition(row.getString(row.getColumnIndexOrThrow("fileName")),
					row.getString(row.getColumnIndexOrThrow("code")),
					row.getLong(row.getColumnIndexOrThrow("totallength")),
					row.getLong(row.getColumnIndexOrThrow("lastposition")));
			activity.startActivity(new Intent(activity, mbook.class));
		}
	}

	/** Asks whether to delete the pressed row; OK deletes it from the tab's table and relists. */
	static class TabItemLongClickListener implements AdapterView.OnItemLongClickListener,
			DialogInterface.OnClickListener {
		final MarkHistory activity;
		final AlertDialog.Builder dialogBuilder;
		final String tag;
		final ListView listView;
		long pendingId;

		TabItemLongClickListener(MarkHistory activity, AlertDialog.Builder dialogBuilder, String tag,
				ListView listView) {
			this.activity = activity;
			this.dialogBuilder = dialogBuilder;
			this.tag = tag;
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
			MarkDb db = tag.equals("mark") ? new MarkDb(activity) : new HistoryDb(activity);
			db.delete(pendingId);
			Cursor cursor = db.queryAll();
			cursor.getCount();
			((SimpleCursorAdapter) listView.getAdapter()).changeCursor(cursor);
			db.close();
		}
	}
}
