/*
 * Tests the mbook reader's byte-offset paging over books in different charsets, the bookmark and
 * history tabs of MarkHistory, the empty-bookmark toast, and the round trip of font settings. The
 * book helper writes a file and sets the prefs the reader opens it from, so it must run before
 * mbook starts. The reader's static textView, handler and pageStartOffset are read and driven
 * directly, with no touch events.
 */
package sup.say.zzm.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.preference.Preference;
import android.view.KeyEvent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	GlobalData globalData;

	@Before
	public void setUp() {
		// Taken fresh in each test, since Robolectric builds a new application per test.
		globalData = (GlobalData) RuntimeEnvironment.getApplication();
	}

	/**
	 * Sets path, charset name, total byte length and a start offset of 0, so every book opens at
	 * its first byte.
	 */
	void book(String name, String code, byte[] bytes) throws Exception {
		File file = folder.newFile(name);
		Files.write(file.toPath(), bytes);
		globalData.putStringPref("d_filePathShow", file.getPath());
		globalData.putStringPref("d_codeShow", code);
		globalData.putLongPref("d_totallengthShow", bytes.length);
		globalData.putLongPref("d_lastPositionShow", 0);
	}

	@Test
	public void pagesThroughAGbkBookAndRecordsMarksAndHistory() throws Exception {
		StringBuilder text = new StringBuilder();
		// A thousand lines make the book longer than one page, so the next page starts at a
		// nonzero offset.
		for (int i = 0; i < 1000; i++) {
			text.append("第").append(i).append("行，这是一段测试文字。\n");
		}
		book("gbk.txt", "GBK", text.toString().getBytes("GBK"));
		ActivityController<mbook> controller = Robolectric.buildActivity(mbook.class).setup();
		assertTrue(mbook.textView.getText().toString().startsWith("第0行，这是一段测试文字。"));
		// Message 3 is handled synchronously and is expected to turn one page forward.
		mbook.handler.handleMessage(mbook.handler.obtainMessage(3));
		long second = mbook.pageStartOffset;
		assertTrue(second > 0);
		// No U+FFFD means the page edge did not split a two-byte GBK character.
		assertFalse(mbook.textView.getText().toString().contains("\uFFFD"));
		assertEquals(second, globalData.getLongPref("d_lastPositionShow", -1));
		// Message 2 is expected to go back to offset 0.
		mbook.handler.handleMessage(mbook.handler.obtainMessage(2));
		assertEquals(0, mbook.pageStartOffset);
		assertTrue(mbook.textView.getText().toString().startsWith("第0行"));
		mbook.handler.handleMessage(mbook.handler.obtainMessage(3));
		// After moving forward again, menu item 1 is expected to mark the second page, and pause
		// is expected to record the history entry.
		controller.get().onOptionsItemSelected(new RoboMenuItem(1));
		controller.pause();

		MarkHistory history = Robolectric.setupActivity(MarkHistory.class);
		ListView marks = (ListView) history.getTabHost().getCurrentView();
		assertEquals(1, marks.getAdapter().getCount());
		// Reset first, so the click proves the mark restores the offset.
		globalData.putLongPref("d_lastPositionShow", 0);
		shadowOf(marks).performItemClick(0);
		assertEquals(second, globalData.getLongPref("d_lastPositionShow", -1));
		assertEquals(mbook.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());
		history.getTabHost().setCurrentTab(1);
		ListView rows = (ListView) history.getTabHost().getCurrentView();
		assertEquals(1, rows.getAdapter().getCount());

		long id = rows.getAdapter().getItemId(0);
		// The same row is long-pressed twice: the negative button must keep it and the positive
		// one must delete it.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, id);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, rows.getAdapter().getCount());
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, id);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, rows.getAdapter().getCount());
	}

	@Test
	public void emptyBookmarksShowTheToast() {
		Robolectric.setupActivity(MarkHistory.class);
		// With no bookmarks stored, opening MarkHistory is expected to show this toast.
		assertTrue(ShadowToast.showedToast("没有“书签”记录！！！"));
	}

	@Test
	public void showsUtf8WithByteOrderMark() throws Exception {
		// The byte-order mark is expected to stay in the text as its first character.
		byte[] text = "\uFEFF你好，世界。".getBytes("UTF-8");
		book("utf8.txt", "utf8", text);
		Robolectric.setupActivity(mbook.class);
		assertEquals("\uFEFF你好，世界。", mbook.textView.getText().toString());
	}

	@Test
	public void fontSettingsAreStoredAndShownOnReturn() throws Exception {
		book("a.txt", "GBK", "abc".getBytes("GBK"));
		mbook reader = Robolectric.setupActivity(mbook.class);
		reader.onOptionsItemSelected(new RoboMenuItem(2));
		// The settings intent is kept so a result can be delivered for it later.
		android.content.Intent settingsIntent = shadowOf(reader).getNextStartedActivity();
		FontSetPreferences settings = Robolectric.setupActivity(FontSetPreferences.class);
		Preference size = settings.findPreference("font_size");
		// A non-numeric size is rejected and fontSize stays at 25.
		assertFalse(size.getOnPreferenceChangeListener().onPreferenceChange(size, "big"));
		assertEquals(25, settings.fontSize);
		size.getOnPreferenceChangeListener().onPreferenceChange(size, "40");
		Preference color = settings.findPreference("fontcolorpiker");
		color.getOnPreferenceChangeListener().onPreferenceChange(color, Color.RED);
		Preference background = settings.findPreference("backgroundcolorpiker");
		background.getOnPreferenceChangeListener().onPreferenceChange(background, Color.YELLOW);
		// The bold flag is written straight to shared prefs; the back key is expected to copy size
		// 40 and bold into GlobalData.
		settings.findPreference("fontb").getSharedPreferences().edit().putBoolean("fontb", true).commit();
		settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(40, globalData.getIntPref("d_fontSize", 0));
		assertTrue(globalData.getBooleanPref("d_BOOKB", false));

		// Result code -1 is Activity.RESULT_OK; the reader is expected to reapply red text, size
		// 40 within 0.5 and bold.
		shadowOf(reader).receiveResult(settingsIntent, -1, null);
		assertEquals(Color.RED, mbook.textView.getCurrentTextColor());
		assertEquals(40f, mbook.textView.getTextSize(), 0.5f);
		assertEquals(Typeface.BOLD, mbook.textView.getTypeface().getStyle());
	}
}
