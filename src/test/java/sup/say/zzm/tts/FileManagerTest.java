/*
 * Drives FileManager under Robolectric against a temporary folder that holds a.txt, a UTF-8 file
 * with a byte order mark, and an empty folder sub; "d_lastPATH" points at the folder so each
 * screen opens on it. Rows are found by title and clicked through the list's shadow, and buttons
 * are pressed on the latest alert dialog. The tests cover browsing and opening a book, file
 * operations in music mode, and books added to Stacks and Shelves.
 */
package sup.say.zzm.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	GlobalData globalData;
	File book, sub;

	@Before
	public void setUp() throws Exception {
		globalData = (GlobalData) RuntimeEnvironment.getApplication();
		book = folder.newFile("a.txt");
		// EF BB BF is the UTF-8 byte order mark, which the test expects FileManager to report as
		// "utf8".
		Files.write(book.toPath(), new byte[] {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF, 'h', 'i'});
		sub = folder.newFolder("sub");
		globalData.putStringPref("d_lastPATH", folder.getRoot().getPath());
	}

	FileManager open(String from) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileManager.class).putExtra("from", from);
		// setup runs create, start and resume, so items is filled before the test reads it.
		return Robolectric.buildActivity(FileManager.class, intent).setup().get();
	}

	static void tap(FileManager activity, String title) {
		for (int i = 0; i < activity.items.size(); i++) {
			if (activity.items.get(i).get("ItemTitle").equals(title)) {
				ListView list = activity.getListView();
				shadowOf(list).performItemClick(i);
				return;
			}
		}
		throw new AssertionError("no row " + title);
	}

	static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling the main looper runs work the click posted, so its effects show before the next
		// assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void browsesFoldersAndOpensABookWithItsEncoding() {
		FileManager activity = open(null);
		assertEquals(3, activity.items.size());
		tap(activity, "sub");
		assertEquals("..返回上级目录", activity.items.get(0).get("ItemTitle"));
		// Inside the empty sub, only the go-up row remains.
		assertEquals(1, activity.items.size());
		tap(activity, "..返回上级目录");
		tap(activity, "a.txt");
		assertEquals("utf8", globalData.getStringPref("d_codeShow", null));
		assertEquals(book.getPath(), globalData.getStringPref("d_filePathShow", null));
		assertEquals(mbook.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void copyPasteNewFolderAndDeletes() {
		FileManager activity = open("MusicTab");
		tap(activity, "a.txt");
		// The positive button takes a.txt for copying, and menu item 1 inside sub pastes it there.
		press(AlertDialog.BUTTON_POSITIVE);
		tap(activity, "sub");
		activity.onOptionsItemSelected(new RoboMenuItem(1));
		assertTrue(new File(sub, "a.txt").isFile());
		activity.onOptionsItemSelected(new RoboMenuItem(2));
		assertTrue(new File(sub, "新建文件夹").isDirectory());
		// sub now lists the go-up row, the pasted a.txt and the new folder.
		assertEquals(3, activity.items.size());

		tap(activity, "a.txt");
		// Neutral opens a delete confirmation. Negative keeps the file; positive removes it and
		// drops the list to two rows.
		press(AlertDialog.BUTTON_NEUTRAL);
		press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(new File(sub, "a.txt").exists());
		tap(activity, "a.txt");
		press(AlertDialog.BUTTON_NEUTRAL);
		press(AlertDialog.BUTTON_POSITIVE);
		assertFalse(new File(sub, "a.txt").exists());
		assertEquals(2, activity.items.size());

		activity.onOptionsItemSelected(new RoboMenuItem(3));
		// Menu item 3 confirmed with positive empties the current folder but keeps it, leaving
		// only the go-up row.
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(sub.isDirectory());
		assertEquals(0, sub.list().length);
		assertEquals(1, activity.items.size());
	}

	@Test
	public void booksAddedToStacksAndShelvesStayListedAndOpen() {
		// Negative on the dialog adds the book to the caller's list. Adding it to Shelves twice
		// must still leave a single row there.
		tap(open("Stacks"), "a.txt");
		press(AlertDialog.BUTTON_NEGATIVE);
		tap(open("Shelves"), "a.txt");
		press(AlertDialog.BUTTON_NEGATIVE);
		tap(open("Shelves"), "a.txt");
		press(AlertDialog.BUTTON_NEGATIVE);
		for (Class<? extends Stacks> type : new Class[] {Stacks.class, Shelves.class}) {
			Stacks stacks = Robolectric.setupActivity(type);
			ListView list = (ListView) stacks.getTabHost().getCurrentView();
			assertEquals(1, list.getAdapter().getCount());
			shadowOf(list).performItemClick(0);
			assertEquals(mbook.class.getName(), shadowOf(stacks).getNextStartedActivity().getComponent().getClassName());
			assertEquals("utf8", globalData.getStringPref("d_codeShow", null));
		}
	}
}
