/*
 * Builds a one-tab screen whose list is the newline-separated preference "d_" + from. A subclass
 * sets from in its constructor, before onCreate reads it, to show another list. The menu opens
 * FileManager with the same from, and a row tap passes the title to FileManager.openBook.
 */
package sup.say.zzm.tts;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TabHost;

/** The books added from the file manager, kept under "d_" + from; a tap opens one in the reader. */
public class Stacks extends TabActivity implements TabHost.TabContentFactory {
	GlobalData globalData;
	String from = "Stacks";

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 1, "添加图书");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 1) {
			Intent intent = new Intent(this, FileManager.class);
			intent.putExtra("from", from);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}
		return false;
	}

	@Override
	public View createTabContent(String tag) {
		ListView content = new ListView(this);
		String list = globalData.getStringPref("d_" + from, "");
		// An empty preference gives no rows; splitting "" would give one empty row.
		String[] books = list.length() == 0 ? new String[0] : list.split("\n");
		content.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, books));
		content.setOnItemClickListener(new BookClickListener(this));
		return content;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		globalData = (GlobalData) this.getApplication();
		TabHost tabHost = getTabHost();
		// The tab has an empty indicator and this activity as its content factory, so
		// createTabContent builds the list when the tab is shown.
		tabHost.addTab(tabHost.newTabSpec(from).setIndicator("").setContent(this));
	}

	static class BookClickListener implements AdapterView.OnItemClickListener {
		final Stacks activity;

		BookClickListener(Stacks activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			FileManager.openBook(activity, activity.globalData, (String) parent.getItemAtPosition(position));
		}
	}
}
