package sup.say.zzm.tts;

import android.content.Context;

/** Reading history: like the bookmarks, but one row per book, the latest position kept. */
public class HistoryDb extends MarkDb {
	public HistoryDb(Context context) {
		super(context, "history");
	}

	@Override
	public long insert(String fileName, String percent, String dateTime, String content, String code,
			long totallength, long lastposition) {
		getWritableDatabase().delete(table, "fileName=?", new String[] {fileName});
		return super.insert(fileName, percent, dateTime, content, code, totallength, lastposition);
	}
}
