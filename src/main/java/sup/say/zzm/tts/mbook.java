/*
 * Shows a book through a window of at most PAGE_BYTES bytes decoded by Page.read, so a large file
 * is never held whole. Messages to PageHandler move the window: 3 loads the following page and 2
 * the one before, with Page.align moving computed offsets to a character start. Static flags and
 * scrollAnchor, shared with the scroll view, record which scroll the new text needs. Each page's
 * start is saved to "d_lastPositionShow"; onPause also logs it in HistoryDb, and the menu can
 * store it in MarkDb.
 */
package sup.say.zzm.tts;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Layout;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The reader: shows the book in "d_filePathShow" one page of bytes at a time in a MyScrollView,
 * which asks for the next or previous page through the handler.
 */
public class mbook extends Activity {
	static final int PAGE_BYTES = 8192;
	static boolean scrollPending, nextPageScrollPending, previousPageScrollPending;
	static int scrollAnchor;
	static long pageStartOffset;
	static Handler handler;
	static TextView textView;
	static MyScrollView scrollView;

	GlobalData globalData;
	String filePath, code;
	long totalLength;
	Page page;

	/** A decoded piece of the book and the byte offsets it spans. */
	static class Page {
		String text;
		long start, end;

		/** Decodes up to size bytes from start; a character cut at the end is left to the next page. */
		static Page read(String path, String code, long start, int size) throws IOException {
			RandomAccessFile file = new RandomAccessFile(path, "r");
			try {
				// The count is clamped to the bytes left, and to 0 past the end: a 5000-byte file
				// read from 4096 with size 8192 gives 904.
				int count = (int) Math.max(0, Math.min(size, file.length() - start));
				byte[] bytes = new byte[count];
				file.seek(start);
				file.readFully(bytes);
				CharsetDecoder decoder = charsetOf(code).newDecoder()
						.onMalformedInput(CodingErrorAction.REPLACE)
						.onUnmappableCharacter(CodingErrorAction.REPLACE);
				ByteBuffer in = ByteBuffer.wrap(bytes);
				CharBuffer out = CharBuffer.allocate(count + 1);
				// endOfInput is true only when the read reaches the file's end. Otherwise a
				// trailing partial character is left unconsumed, and in.position(), not count,
				// sets end, so the next page starts on that character.
				decoder.decode(in, out, start + count >= file.length());
				out.flip();
				Page page = new Page();
				page.text = out.toString();
				page.start = start;
				page.end = start + in.position();
				return page;
			} finally {
				file.close();
			}
		}

		/**
		 * Moves a computed offset to a character start: even for UTF-16, else just after the first
		 * byte below 0x40, which GBK and UTF-8 never use inside a character.
		 */
		static long align(String path, String code, long position) throws IOException {
			// Offsets at or before the start become 0, so a previous page near the beginning
			// starts at the first byte.
			if (position <= 0) {
				return 0;
			}
			if (charsetOf(code).name().startsWith("UTF-16")) {
				// Clearing bit 0 rounds down to an even offset: 8193 becomes 8192.
				return position & ~1L;
			}
			RandomAccessFile file = new RandomAccessFile(path, "r");
			try {
				file.seek(position);
				for (int i = 0; i < 256; i++) {
					int b = file.read();
					if (b < 0x40) {
						// Returns the offset after the byte found: if offsets 100 to 102 hold
						// 0xB0, 0xA1, 0x20, the result is 103. At end of file, read gives -1 and
						// the offset reached is returned; if no such byte occurs within 256, the
						// position is kept.
						return b < 0 ? position + i : position + i + 1;
					}
				}
				return position;
			} finally {
				file.close();
			}
		}
	}

	/** "unicode", as FileManager names a FF FE byte order mark, is little-endian UTF-16. */
	static Charset charsetOf(String code) {
		// A null code falls back to GBK, the same default callers use for "d_codeShow"; an unknown
		// name makes Charset.forName throw.
		if (code == null) {
			return Charset.forName("GBK");
		}
		if (code.equals("unicode")) {
			return Charset.forName("UTF-16LE");
		}
		return Charset.forName(code);
	}

	/** The scroll y that puts the character at offset on top, kept off both paging edges. */
	static int computeScrollY(int offset) {
		Layout layout = textView.getLayout();
		if (layout == null) {
			return 0;
		}
		int line = layout.getLineForOffset(Math.min(offset, textView.getText().length()));
		// max is how far the text can scroll. With text 5000 px tall in a 1000 px view, max is
		// 4000, so a line top of 0 becomes 1 and one of 4200 becomes 3999.
		int max = textView.getHeight() - scrollView.getHeight();
		return Math.max(1, Math.min(layout.getLineTop(line), max - 1));
	}

	static class PageHandler extends Handler {
		final mbook activity;

		PageHandler(mbook activity) {
			super(Looper.getMainLooper());
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Message 3 is ignored once the page reaches totalLength, and 2 once the page starts
			// at 0, so paging stops at both ends.
			if (msg.what == 3 && activity.page.end < activity.totalLength) {
				long start = activity.page.end;
				// a short last page would not scroll, so the last page is a full one ending the book
				if (activity.totalLength - start < PAGE_BYTES) {
					// With totalLength 20000 and a page ending at 16384, only 3616 bytes are left,
					// so the page starts at the aligned offset near 11808 instead. The page.start
					// check keeps this from moving back past the current page.
					long lastStart = activity.alignedStart(activity.totalLength - PAGE_BYTES);
					if (lastStart > activity.page.start) {
						start = lastStart;
					}
				}
				activity.showPage(start);
				// Anchor 0 asks for the top of the new text; the previous-page branch anchors at
				// the text's length, its last character.
				scrollAnchor = 0;
				nextPageScrollPending = true;
			} else if (msg.what == 2 && pageStartOffset > 0) {
				// From a start of 10000, the previous page begins at or just after 1808, since
				// align only moves forward here.
				activity.showPage(activity.alignedStart(pageStartOffset - PAGE_BYTES));
				scrollAnchor = textView.getText().length();
				previousPageScrollPending = true;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		globalData = (GlobalData) getApplication();
		filePath = globalData.getStringPref("d_filePathShow", null);
		if (filePath == null || !new File(filePath).isFile()) {
			Toast.makeText(this, "没有可读的书！", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		code = globalData.getStringPref("d_codeShow", "GBK");
		totalLength = globalData.getLongPref("d_totallengthShow", 0);
		if (totalLength <= 0) {
			totalLength = new File(filePath).length();
		}
		handler = new PageHandler(this);
		setContentView(R.layout.mbook);
		scrollView = findViewById(R.id.scroll);
		textView = findViewById(R.id.text);
		applyFont();
		showPage(globalData.getLongPref("d_lastPositionShow", 0));
		scrollAnchor = 0;
		scrollPending = true;
	}

	long alignedStart(long position) {
		try {
			return Page.align(filePath, code, position);
		} catch (IOException e) {
			return 0;
		}
	}

	void showPage(long start) {
		try {
			page = Page.read(filePath, code, start, PAGE_BYTES);
		} catch (IOException e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return;
		}
		textView.setText(page.text);
		pageStartOffset = page.start;
		// Saved on every page change, so the reading service and the next launch resume at this
		// page's start.
		globalData.putLongPref("d_lastPositionShow", page.start);
	}

	void applyFont() {
		textView.setTextSize(globalData.getIntPref("d_fontSize", 25));
		textView.setTextColor(globalData.getIntPref("d_fontColor", 0xFFFFFFFF));
		scrollView.setBackgroundColor(globalData.getIntPref("d_backgroundColor", 0xFF000000));
		int style = (globalData.getBooleanPref("d_BOOKI", false) ? Typeface.ITALIC : 0)
				| (globalData.getBooleanPref("d_BOOKB", false) ? Typeface.BOLD : 0);
		textView.setTypeface(Typeface.create(Typeface.DEFAULT, style));
		// The underline bit is cleared first and set again only when "d_BOOKU" is on, so switching
		// it off takes effect.
		int flags = textView.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG;
		textView.setPaintFlags(globalData.getBooleanPref("d_BOOKU", false) ? flags | Paint.UNDERLINE_TEXT_FLAG : flags);
	}

	String percent() {
		// Start 5000 of 20000 gives "25.0%"; a zero length gives 0.
		return String.format("%.1f%%", totalLength == 0 ? 0 : page.start * 100.0 / totalLength);
	}

	String excerpt() {
		String text = page.text.replace("\uFEFF", "").trim();
		return text.substring(0, Math.min(30, text.length()));
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 1, "添加书签");
		menu.add(0, 2, 2, "字体设置");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			MarkDb markDb = new MarkDb(this);
			markDb.insert(filePath, percent(), now(), excerpt(), code, totalLength, page.start);
			markDb.release();
			Toast.makeText(this, "书签已添加", Toast.LENGTH_SHORT).show();
			break;
		case 2:
			startActivityForResult(new Intent(this, FontSetPreferences.class), 2);
			break;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		applyFont();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (page != null) {
			globalData.putLongPref("d_lastPositionShow", page.start);
			HistoryDb historyDb = new HistoryDb(this);
			// HistoryDb deletes this file's earlier row before inserting, so leaving the reader
			// keeps one latest entry per book.
			historyDb.insert(filePath, percent(), now(), excerpt(), code, totalLength, page.start);
			historyDb.release();
		}
	}
}
