/*
 * Keeps the music box in SQLite. Each insert takes the number after the highest one in use, and
 * queryAll orders rows by that number, so the list follows the order files were added.
 */
package sup.say.zzm.tts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The music box: files added from the file manager, numbered in the order they came. */
public class MusicDb extends SQLiteOpenHelper {
	public MusicDb(Context context) {
		super(context, "music.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE music (_id INTEGER PRIMARY KEY AUTOINCREMENT, num INTEGER,"
				+ " fileName TEXT, dateTime TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public Cursor queryAll() {
		return getReadableDatabase().query("music", null, null, null, null, null, "num");
	}

	public long insert(String fileName) {
		SQLiteDatabase db = getWritableDatabase();
		// IFNULL makes the first number 1 on an empty table. With 1, 2 and 5 present, the next is
		// 6, because gaps left by delete are not filled again.
		Cursor cursor = db.rawQuery("SELECT IFNULL(MAX(num), 0) + 1 FROM music", null);
		cursor.moveToFirst();
		ContentValues values = new ContentValues();
		values.put("num", cursor.getInt(0));
		cursor.close();
		values.put("fileName", fileName);
		values.put("dateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		return db.insert("music", null, values);
	}

	public void delete(long id) {
		getWritableDatabase().delete("music", "_id=?", new String[] {String.valueOf(id)});
	}
}
