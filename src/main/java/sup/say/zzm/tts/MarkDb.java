/*
 * Keeps bookmarks in a SQLite table that also names the database file, so a subclass passing
 * another name gets its own file with the same columns. insert adds rows, queryAll lists them
 * newest first and delete removes one by _id.
 */
package sup.say.zzm.tts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Bookmarks: one row per mark, with what the reader needs to reopen the book there. */
public class MarkDb extends SQLiteOpenHelper {
	final String table;

	public MarkDb(Context context) {
		this(context, "mark");
	}

	MarkDb(Context context, String table) {
		// The file is table + ".db", and the table name is kept for the SQL that every method
		// builds.
		super(context, table + ".db", null, 1);
		this.table = table;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, fileName TEXT,"
				+ " percentstring TEXT, dateTime TEXT, contentstring TEXT, code TEXT,"
				+ " totallength INTEGER, lastposition INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public Cursor queryAll() {
		// AUTOINCREMENT ids only grow, so descending _id puts the latest insert first.
		return getReadableDatabase().query(table, null, null, null, null, null, "_id DESC");
	}

	public long insert(String fileName, String percent, String dateTime, String content, String code,
			long totallength, long lastposition) {
		ContentValues values = new ContentValues();
		values.put("fileName", fileName);
		values.put("percentstring", percent);
		values.put("dateTime", dateTime);
		values.put("contentstring", content);
		values.put("code", code);
		values.put("totallength", totallength);
		values.put("lastposition", lastposition);
		// Returns the new row id, or -1 if SQLite rejects the row.
		return getWritableDatabase().insert(table, null, values);
	}

	public void delete(long id) {
		getWritableDatabase().delete(table, "_id=?", new String[] {String.valueOf(id)});
	}

	public void release() {
		close();
	}
}
