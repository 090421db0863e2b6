/*
 * Activity that browses folders and hands chosen text files to the mbook reader. browseTo and
 * directory taps both set currentDir, remember its path under d_lastPATH and rebuild the list
 * through fill, whose first row leads to the parent folder when there is one. What a tapped file
 * does depends on the 'from' extra: Stacks and Shelves add it to a stored book list, MusicTab
 * offers copy, adding to MusicDb or delete, and anything else opens it through openBook. The
 * options menu pastes the remembered path into the current folder, makes a new folder, or empties
 * the current folder after confirmation.
 */
package sup.say.zzm.tts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;

public class FileManager extends ListActivity {
	final int firstOption = 1;
	final int secondOption = 0;	
	
	/**
	 * Name of the tab that opened this screen; it picks the tap actions and the screen returned to
	 * in onPause.
	 */
	String fromTab;
     Intent launchIntent = null;
     String selectedTitle = null;
     int selectedPosition = 0;
     int selectedCount = 0;

     private GlobalData globalData;

	
     int itemCount = 0;
     int[] iconIds = {
     2130837551, 2130837552, 2130837559, 2130837560,
     2130837561, 2130837562, 2130837563, 2130837564,
     2130837565, 2130837566, 2130837553, 2130837554,
     2130837555, 2130837556, 2130837557, 2130837558};
	
     String currentPath = null;
	/**
	 * Folder whose entries items holds; paste, new folder, batch delete and copy all act on it.
	 */
	private File currentDir;
	/**
	 * One map per list row with ItemImage and ItemTitle keys; a row's position indexes straight
	 * into this list.
	 */
	ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String,Object>>(); 
	ArrayList<String> names = new ArrayList<String>();
	
	
	int clipboardMode = 0;
	final int cutMode = 0, pasteMode = 1;
	int menuIndex = 0;
	File tempFile, sourceFile, backupFile, targetFile, lastFile, copyDir, rootDir;
	int fileCount = 0;
	/**
	 * 0 tells copyTree that its destination is a folder to copy into; copyTree sets 1 once it
	 * meets a directory.
	 */
	static int copyState = 3;
	/**
	 * Static, so a path copied in one instance of this screen can be pasted from a later one;
	 * CopyListener sets it.
	 */
	static String pendingPath = null;
    /** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
        
        Intent intent = getIntent();
		// An absent extra becomes an empty string, so later equals calls on fromTab need no null
		// check.
		if (intent.getStringExtra("from") == null) {
			fromTab = "";
		} else {
			fromTab = intent.getStringExtra("from");
		}
              
        globalData = (GlobalData)getApplication();
   	 	// Starts at the last folder shown, or /sdcard/ when none was stored.
   	 	String strPATH = globalData.getStringPref("d_lastPATH", "/sdcard/");
   	 	if(strPATH == null){
   	 		strPATH = "/sdcard/";
   	 	}

   	 	browseTo(new File(strPATH));
    }
    
    
    
    
    //创建文件夹、粘贴、批量删除
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	menu.add(0, 1, 1, "粘贴");
    	menu.add(0, 2, 2, "新建文件夹");
    	menu.add(0, 3, 3, "批量删除");
		return true;
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
    	case 1:
    		// Pastes the remembered path into the current folder and relists it; with nothing
    		// copied yet it does nothing.
    		if (pendingPath != null) {
    			copyState = 0;
    			copyTree(new File(pendingPath), currentDir);
    			browseTo(currentDir);
    		}
    		break;
    	case 2:
    		// Picks the first free name: if 新建文件夹 exists it tries 新建文件夹1, then 新建文件夹2, and so on.
    		File folder = new File(currentDir, "新建文件夹");
    		for (int n = 1; folder.exists(); n++) {
    			folder = new File(currentDir, "新建文件夹" + n);
    		}
    		folder.mkdir();
    		browseTo(currentDir);
    		break;
    	case 3:
    		// Passing the current folder as both arguments makes ConfirmDeleteListener delete its
    		// contents but keep the folder.
    		confirmDelete(currentDir, currentDir);
    		break;
    	}
    	return false;
	}

	static void openBook(Activity activity, GlobalData globalData, String tmpPath) {
		// Stores the path, detected encoding, byte length and a start position of 0 for the
		// reader, then opens mbook with CLEAR_TOP and NEW_TASK.
		String encoding = detectEncoding(tmpPath);
		long totallength = new File(tmpPath).length();
		globalData.putStringPref("d_filePathShow", tmpPath);
		globalData.putStringPref("d_codeShow", encoding);
		globalData.putLongPref("d_totallengthShow", totallength);
		globalData.putLongPref("d_lastPositionShow", 0);
		Intent intent = new Intent(activity, mbook.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}

	/** Adds a path to a newline-separated list kept under key, once. */
	static void addBook(GlobalData globalData, String key, String path) {
		String list = globalData.getStringPref(key, "");
		// Wrapping both sides in newlines matches whole lines only: with list "a/b.txt", adding
		// "b.txt" still appends, since "\nb.txt\n" is not found in "\na/b.txt\n".
		if (!("\n" + list + "\n").contains("\n" + path + "\n")) {
			// The first entry is stored without a leading newline.
			globalData.putStringPref(key, list.length() == 0 ? path : list + "\n" + path);
		}
	}
    
    @Override
	protected void onListItemClick(final ListView l, View v, int position, final long id) {

		final HashMap<String, Object> hs = items.get(position);		
		selectedPosition = position;
		
		
		// The parent row is recognised by the title text that fill gives it.
		if(hs.get("ItemTitle").equals("..返回上级目录")){
			if (currentDir.getParent() != null){
				browseTo(currentDir.getParentFile());
			}
		}else{
		
			String dirPath = currentDir.getAbsolutePath();
			// Rebuilt from the row's title, which fill sets to the entry's name.
			String tmpPath = dirPath + "/"
					+ items.get(selectedPosition).get("ItemTitle");
			
			File file = new File(tmpPath);
			if (file.isDirectory()) {
				try {
					currentDir = file;
					String strPATH = file.getAbsolutePath();
					setTitle(strPATH);
					
					globalData.putStringPref("d_lastPATH", strPATH);
					fill(file.listFiles());
				} catch (Exception e) {
					finish();
				}
			} else {
				
				
				if(fromTab.equals("Stacks")){
					
					Dialog dlg = new AlertDialog.Builder(this).
					setIcon(android.R.drawable.btn_star).
					setTitle("请选择操作方式").
					setNegativeButton("选人连读书库", new ReadLibraryListener(this, tmpPath)).
					create();
					dlg.show();
					
				} else if(fromTab.equals("Shelves")){
					
					Dialog dlg = new AlertDialog.Builder(this).
					setIcon(android.R.drawable.btn_star).
					setTitle("请选择操作方式").
					setNegativeButton("图书上架", new ShelveBookListener(this, tmpPath)).
					create();
					dlg.show();
				} else if(fromTab.equals("MusicTab")){
					
					Dialog dlg = new AlertDialog.Builder(this).
					setIcon(android.R.drawable.btn_star).
					setTitle("请选择操作方式").
					setPositiveButton("复制", new CopyListener(this)). 
					setNegativeButton("选人音乐盒", new MusicBoxListener(this, tmpPath)).
					setNeutralButton("删除", new DeleteListener(this, file, dirPath)).
					create();
					dlg.show();
					
				} else {
        			// Default branch: the list closes and the file opens in the reader.
        			finish();
        			openBook(this, globalData, tmpPath);
				}
				
			}	
		}
	}
    
    
    
    
    
    
    
    /**
     * At the root, where getParent is null, the view stays where it is.
     */
    private void browseToParent() {
      if (currentDir.getParent() != null) {
        browseTo(currentDir.getParentFile());
      }
    }
    
	    /**
	     * A directory is listed and the method returns; on success this also records the folder as
	     * d_lastPATH and shows its path as the title.
	     */
	    private void browseTo(final File targetFile) {
      if (targetFile.isDirectory()) {
        try {
        	currentDir = targetFile;
        	String strPATH = targetFile.getAbsolutePath();
        	setTitle(strPATH);
        
        	globalData.putStringPref("d_lastPATH", strPATH);
        	fill(targetFile.listFiles());
        	return;
        } catch (Exception e) {
        	AlertDialog.Builder ad = new AlertDialog.Builder(FileManager.this);
			ad.setTitle("tip");
			ad.setMessage("There is no right to access it!");
			ad.show();
			finish();
        }
      }
      // files, and directories that failed to load, go on to the reader
      Intent intent = new Intent(this, mbook.class);

      String s = targetFile.getPath();

      Log.d("ZZM", "zzmmzz............FileManager.browseTo--->SavePath............" + s);
      
      globalData.putStringPref("d_filePathShow", s);
      globalData.putLongPref("d_lastPositionShow", 0);

      intent.putExtra("path", s);

      intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      // REORDER_TO_FRONT brings a running reader forward instead of starting another one; the
      // reader also gets the path as the "path" extra.
      startActivityForResult(intent, 1);
    }

    
    
    /**
     * writeUTF stores a two-byte length followed by modified UTF-8 at the start of the file;
     * readUtfFile reads back that same format.
     */
    private static void writeUtfFile(String tmpPath, String data) {
		try {
			RandomAccessFile file = new RandomAccessFile(tmpPath, "rw");
			file.writeUTF(data);
		} catch (IOException e) {
		}
	}
    
    
     
     
    private void fill(File[] files) {
      // Rebuilds items from scratch, so row positions always match the current listing.
      items.clear();
      
		// No parent row at the root of the file system.
		if(currentDir.getParent()!=null){
	        HashMap<String, Object> hs = new HashMap<String, Object>();   	
	        hs.put("ItemImage", R.drawable.folder_parent);
	        hs.put("ItemTitle", "..返回上级目录");
	        items.add(hs);
		}
      
      
      // listFiles gives null when the folder cannot be read; then only the parent row is shown.
      if (files != null) {
        for (File file : files) {
        	HashMap<String, Object> hs = new HashMap<String, Object>();
			// Folders get a folder icon; every other entry shows the text-file icon, whatever its
			// type.
			if(file.isDirectory()){
				Log.d("ZZM", "5.............FileManager.fill(File[] paramArrayOfFile)......");
				hs.put("ItemImage", R.drawable.file_type_folders);
            }else{
            	Log.d("ZZM", "6.............FileManager.fill(File[] paramArrayOfFile)......");
            	hs.put("ItemImage", R.drawable.ftype_txt);
			}
            hs.put("ItemTitle", file.getName());
            items.add(hs);
        }
      }
        
        
      String[] from = {"ItemImage", "ItemTitle"};
      int to[] = {R.id.item_picture, R.id.item_tittle};
  	 
      // Binds ItemImage to item_picture and ItemTitle to item_tittle in each R.layout.item row.
      SimpleAdapter adapter = new SimpleAdapter(this, items, R.layout.item, from, to);
      setListAdapter(adapter);
    }
    
    private static String readUtfFile(String tmpPath) {
		String ret = "";
		try {
			RandomAccessFile file = new RandomAccessFile(tmpPath, "rw");
			// Returns an empty string when the read fails.
			ret = file.readUTF();
		} catch (IOException e) {
		}
		return ret;
	}
    
  private void deleteDirectory(final File path) {
    String[] files = null;

    if (path.isDirectory()) {
      files = path.list();
    }

    for (String f : files) {
      deleteDirectory(new File(path, f));
      path.delete();
    }
  }
  
  
  
	private void copyTree(final File src, File dst) {
		// directory
		if (src.isDirectory()) {
			// Once a folder is met, copyState 1 makes nested calls use the destination path as
			// given, since the loop already names each child.
			copyState = 1;

			if (!(new File(dst + "/" + src.getName()).exists())) {
				copyDir = new File(dst + "/" + src.getName());
				copyDir.mkdir();
			}

			for (String file : src.list())
				copyTree(new File(src, file), new File(copyDir, file));
		}

		// file
		if (copyState == 0) {
			// With copyState 0 the file keeps its name inside the destination folder: pasting
			// /sdcard/a.txt into /sdcard/b writes /sdcard/b/a.txt.
			dst = new File(dst + "/" + src.getName());
		}
		try {
			final FileChannel input = new FileInputStream(src)
					.getChannel();
			final FileChannel out = new FileOutputStream(dst)
					.getChannel();
			// Copies input.size() bytes to position 0 of the output; an IOException is printed and
			// that copy stops.
			out.transferFrom(input, 0, input.size());
			input.close();
			out.close();
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}

	private static String detectEncoding(String path) {

		byte[] ret = new byte[3];
		final FileChannel channel;
		final String encoding;

		try {
			// opened read-only so the file itself is left unchanged
			channel = new RandomAccessFile(path, "r").getChannel();

			// Maps at most the first 10 bytes, of which only the first three are read.
			MappedByteBuffer target = channel.map(
					FileChannel.MapMode.READ_ONLY, 0, Math.min(10L, channel.size()));

			// For a file shorter than three bytes, or one that cannot be opened, the exception is
			// caught and the unread entries of ret stay 0, which leads to GBK.
			for (int i = 0; i < ret.length; i++) {
				ret[i] = target.get(i);
			}
			channel.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Leading bytes are tested in order: EF BB BF gives utf8, FF FE gives unicode, FE FF gives
		// utf-16be, and anything unmatched falls back to GBK.
		if (ret[0] == (byte) 0xef && ret[1] == (byte) 0xbb
				&& ret[2] == (byte) 0xbf)
			encoding = "utf8";
		else if (ret[0] == (byte) 0xff && ret[1] == (byte) 0xfe)
			encoding = "unicode";
		else if (ret[0] == (byte) 0xfe && ret[1] == (byte) 0xff)
			encoding = "utf-16be";
		else if (ret[0] == (byte) 0xff && ret[1] == (byte) 0xff)
			encoding = "utf-16le";
		else
			encoding = "GBK";

		return encoding;
	}


    
     
     /**
      * Depth-first: a folder's children are deleted before the folder, since File.delete removes
      * only empty folders.
      */
     private void deleteRecursive(File file){
      if(file.exists()) {
        if(file.isFile()) {
          file.delete(); //如果为文件时删除之
        } else if(file.isDirectory()) {
          File[] files = file.listFiles(); //声明目录下所有的文件 files[];
          for(int i = 0;i < files.length;i ++) { //遍历目录下所有的文件
                  deleteRecursive(files[i]); //把每个文件用这个方法进行迭代
          }
          file.delete(); //删除文件夹
        }
      }
      else {
        System.out.println("所删除的文件不存在！"+'\n');
      }
    }
    
    /**
     * Deletion runs only from the dialog's confirm button through ConfirmDeleteListener; cancel
     * just dismisses it.
     */
    protected final void confirmDelete(final File srcFile, final File tagFile){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this); 
    	builder.setMessage("确认删除吗？");
    	builder.setTitle("提示");
    	builder.setPositiveButton("确认", new ConfirmDeleteListener(this, srcFile, tagFile));
    	builder.setNegativeButton("取消", new CancelListener(this));
    	AlertDialog alert = builder.create();
    	alert.show();
	}
    
    

    
    
    @Override
    public void onPause() {
      super.onPause();
    	// Each time this screen pauses it brings back the tab named in fromTab with CLEAR_TOP;
    	// with no 'from' extra nothing happens.
    	if(fromTab == null || fromTab == ""){			
		}
    	else if(fromTab.equals("Stacks")){
    			Intent intent = new Intent(this, Stacks.class);
    			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        		startActivity(intent);
    	} else  if(fromTab.equals("Shelves")){
    		Intent intent = new Intent(this, Shelves.class);
        		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        		startActivity(intent);
    	} else  if(fromTab.equals("MusicTab")){
    		Intent intent = new Intent(this, MusicTab.class);
        		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        		startActivity(intent);
    	}
    }

	/** Adds the tapped book to the Stacks list. */
	static class ReadLibraryListener implements DialogInterface.OnClickListener {
		final FileManager activity;
		final String path;
		/**
		 * Preference key of the newline-separated list: d_Stacks by default, d_Shelves through
		 * ShelveBookListener.
		 */
		final String listKey;

		ReadLibraryListener(FileManager activity, String path) {
			this(activity, path, "d_Stacks");
		}

		ReadLibraryListener(FileManager activity, String path, String listKey) {
			this.activity = activity;
			this.path = path;
			this.listKey = listKey;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			addBook(activity.globalData, listKey, path);
		}
	}

	/** Adds the tapped book to the Shelves list. */
	static class ShelveBookListener extends ReadLibraryListener {
		ShelveBookListener(FileManager activity, String path) {
			super(activity, path, "d_Shelves");
		}
	}

	/** Remembers the tapped file for a later paste. */
	static class CopyListener implements DialogInterface.OnClickListener {
		final FileManager activity;

		CopyListener(FileManager activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Rebuilt from selectedPosition, which onListItemClick set before showing this dialog.
			pendingPath = activity.currentDir.getAbsolutePath() + "/"
					+ activity.items.get(activity.selectedPosition).get("ItemTitle");
		}
	}

	static class MusicBoxListener implements DialogInterface.OnClickListener {
		final FileManager activity;
		final String path;

		MusicBoxListener(FileManager activity, String path) {
			this.activity = activity;
			this.path = path;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The database is opened just for this insert and closed right after; the toast shows
			// the added path.
			MusicDb musicDb = new MusicDb(activity);
			musicDb.insert(path);
			musicDb.close();
			Toast.makeText(activity, path, Toast.LENGTH_SHORT).show();
		}
	}

	static class DeleteListener implements DialogInterface.OnClickListener {
		final FileManager activity;
		final File file;
		final String dirPath;

		DeleteListener(FileManager activity, File file, String dirPath) {
			this.activity = activity;
			this.file = file;
			this.dirPath = dirPath;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The file and its folder go as different arguments, so ConfirmDeleteListener deletes
			// the file itself and then relists the folder.
			activity.confirmDelete(file, new File(dirPath));
		}
	}

	/** Deletes srcFile, or everything in it when it is the listed folder itself, then lists tagFile. */
	static class ConfirmDeleteListener implements DialogInterface.OnClickListener {
		final FileManager activity;
		final File srcFile, tagFile;

		ConfirmDeleteListener(FileManager activity, File srcFile, File tagFile) {
			this.activity = activity;
			this.srcFile = srcFile;
			this.tagFile = tagFile;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (srcFile.equals(tagFile)) {
				File[] files = srcFile.listFiles();
				// The null check covers a folder that cannot be listed.
				for (int i = 0; files != null && i < files.length; i++) {
					activity.deleteRecursive(files[i]);
				}
			} else {
				activity.deleteRecursive(srcFile);
			}
			activity.browseTo(tagFile);
		}
	}

	static class CancelListener implements DialogInterface.OnClickListener {
		final FileManager activity;

		CancelListener(FileManager activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}
}
