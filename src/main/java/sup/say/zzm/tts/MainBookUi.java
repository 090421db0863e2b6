package sup.say.zzm.tts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.AdGate;
import com.androed.rock.Comb;
import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;
import com.zzm.floatview.FloatView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class MainBookUi extends Activity {
    GlobalData globalData;
    InterstitialAd interstitialAd;
    String adPlacement = "";
	String combId = "";
    public static String packageName, versionName, versionCode;
    GridView menuGrid;
    AlertDialog alertDialog;
    GridView dialogGrid;
    View dialogView;
    GridView toolGrid;
    String ttsFilePath;
    
    
    int[] noIcons = {};
    String[] gridLabels = {"","","",""};
    int[] gridIcons = {R.drawable.tts_on,R.drawable.tts_off,R.drawable.music,
    		R.drawable.font_set,R.drawable.about,R.drawable.exit};
    String[] dialogLabels = {"","","","","",""};
    int[] toolIcons = {R.drawable.left_0,R.drawable.left_0,R.drawable.left_0};
    String[] toolLabels = {"","",""};

    // 悬浮窗View  
    private FloatView floatView = null;  
    // 悬浮窗的布局参数  
    private WindowManager.LayoutParams floatParams = null;  
    // 获得WindowManager  
    private WindowManager windowManager = null;  

    
    
    // 解析整数，失败时返回默认值
    private static int parseIntOrDefault(String value, int defaultValue){
    	try{
    		defaultValue = Integer.valueOf(value);
    	}catch(Exception e){
    	}
    	return defaultValue;
    }
    private SimpleAdapter createTextAdapter(String[] labels){
		List<Map<String, Object>> itemList = new ArrayList<Map<String, Object>>();
		for(int i=0;i<labels.length;i++){
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("itemText", labels[i]);
			itemList.add(item);
		}
		SimpleAdapter adapter = new SimpleAdapter(this, itemList, R.layout.item_none,
				new String[]{"itemText"}, new int[]{R.id.item_none});
		return adapter;
	}
    private SimpleAdapter createImageTextAdapter(String[] labels,int[] icons){
		List<Map<String, Object>> itemList = new ArrayList<Map<String, Object>>();
		for(int i=0;i<labels.length;i++){
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("itemImage", icons[i]);
			item.put("itemText", labels[i]);
			itemList.add(item);
		}
		SimpleAdapter adapter = new SimpleAdapter(this, itemList, R.layout.item_image_text,
				new String[]{"itemImage","itemText"}, new int[]{R.id.item_image,R.id.item_text});
		return adapter;
	}

	// 显示悬浮窗
	private void showFloatView(int x,int y,int w,int h) {  
	    // 如果已有悬浮窗，先删除悬浮窗  
	    if (floatView != null) {  
	        windowManager.removeView(floatView);  
	        floatView = null;  
	    }  
        // 设置悬浮窗布局属性  
        if (floatView == null) {  
            floatParams = new WindowManager.LayoutParams();  
            floatParams.type = WindowManager.LayoutParams.TYPE_PHONE;   // 系统提示类型,重要  
            floatParams.format = PixelFormat.RGBA_8888;
            floatParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            
            floatParams.gravity = Gravity.TOP|Gravity.RIGHT;           
            floatParams.x = x;   
            floatParams.y = y;   
            floatParams.width = w;   
            floatParams.height = h;   
  
            floatView = new FloatView(getApplicationContext());  
            floatView.setImageResource(R.drawable.icon);
  
            windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);  
            // 添加悬浮窗  
            windowManager.addView(floatView, floatParams);
        }  
    }  
  
    /** 
     * 读取本应用的包名和版本信息 
     */  
    private static void loadPackageInfo(Context context) {  
        try {  
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);  
            packageName = context.getPackageName();  
            versionName = pi.versionName;  
            versionCode = String.valueOf(pi.versionCode);  
        } catch (PackageManager.NameNotFoundException e) {  
            e.printStackTrace();  
        }  
    }  
    private int findConnectedNetworkIndex(){
		ConnectivityManager connectivity = (ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						 Log.d("", ".....isNetworkAvailable   true..................................i="+i);
						return i;
					}
				}
			}
		}
		Log.d("", ".....isNetworkAvailable  false.................................i=");
		return 100;
	}
    private void handleExit(){
    	boolean saying=globalData.getBooleanPref("s_Saying", false);
    	if( !saying ){
    		globalData.putBooleanPref("z_Say", false);	
	  		globalData.putBooleanPref("cs_SayOff", true);
			stopService(new Intent(MainBookUi.this,ServiceSay_Self_TTS.class));//停止朗读			
			stopService(new Intent(MainBookUi.this,ServiceManager.class));//终止悬浮窗
    		
    	}
    	AdGate.init(getApplicationContext());
		if(AdGate.isKeyEnabled(adPlacement) || AdGate.isContextEnabled(this)){
			final Comb comb = Comb.getInstance(getApplicationContext());
	 		comb.e(this, combId);
        }else{     			 	   
     	   finish();
        }
    }
    private void loadInterstitial() {
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setListener(new AdListener(this)); 
		interstitialAd.loadAd();
	}
    private void hideFloatView() {  
        if (floatView != null) {  
            windowManager.removeView(floatView);  
            floatView = null;  
        }  
    }  
    private String findVoiceLibrary(){
    	String filePath = null;
    	if( new File("/sdcard/Mbook/ZZMtts").exists() ) {
    		filePath = "/sdcard/Mbook/ZZMtts";
		}else if( new File("/sdcard/Mbook/Resource.irf").exists() ) {
			filePath = "/sdcard/Mbook/Resource.irf";	
		}else if( new File("/sdcard/VoiceMore/Resource.irf").exists() ) {
			filePath = "/sdcard/VoiceMore/Resource.irf";	
		}else if( new File("/sdcard/vBook/Resource.irf").exists() ) {
			filePath = "/sdcard/vBook/Resource.irf";	
		}else{
			Toast.makeText(MainBookUi.this, "没有语音库！"  , Toast.LENGTH_LONG).show();
		}
		return filePath;
    }
    private void prepareVoiceLibrary(){
    	
    	ttsFilePath = null;
    	if( new File("/sdcard/Mbook/ZZMtts").exists() ) {
    		ttsFilePath = "/sdcard/Mbook/ZZMtts";
		}else if( new File("/sdcard/Mbook/Resource.irf").exists() ) {
			ttsFilePath = "/sdcard/Mbook/Resource.irf";	
		}else if( new File("/sdcard/VoiceMore/Resource.irf").exists() ) {
			ttsFilePath = "/sdcard/VoiceMore/Resource.irf";	
		}else if( new File("/sdcard/vBook/Resource.irf").exists() ) {
			ttsFilePath = "/sdcard/vBook/Resource.irf";	
		}
    	if( ttsFilePath != null ) {
    		globalData.putStringPref("d_ttsFilename", ttsFilePath);
		}else{    	
		InputStream is = null;
		FileOutputStream fos = null;
    	try{
    		File bookDir = new File("/sdcard/Mbook");
        	if(! bookDir.exists()){
    			bookDir.mkdir();
    		}
        	if( ! new File("/sdcard/Mbook/ZZMtts").exists() ) {
        		fos = new FileOutputStream("/sdcard/Mbook/ZZMtts");
    		}else{
    			return;
    		}
        	
    		int i,len;
    		byte buffer[]=new byte[1024];
    		// 将5个raw资源依次拼接成语音库文件
    		for(i=0;i<5;i++){
    			switch(i){
    				case 0:is=getResources().openRawResource(R.raw.z0);
    	    			break;
    				case 1:is=getResources().openRawResource(R.raw.z1);
	    			break;
    				case 2:is=getResources().openRawResource(R.raw.z2);
	    			break;
    				case 3:is=getResources().openRawResource(R.raw.z3);
	    			break;
    				case 4:is=getResources().openRawResource(R.raw.z4);
	    			break;
				default:
					is=null;
	    			break;
    			}    			
    			while((len=is.read(buffer))>0){
    				fos.write(buffer,0,len);
    			}
    			fos.flush();
    			is.close();
    		}
    		fos.close();	
    	}catch(Exception e){
    		new File("/sdcard/Mbook/ZZMtts").delete();
    		Toast.makeText(MainBookUi.this, "没有语音库！"  , Toast.LENGTH_LONG).show();
    	}finally{
    		try{
    			if(is != null) is.close();
    			if(fos != null) fos.close();
    		}catch(IOException e){
    		}
    	}
		}
    	
    }
    private boolean isNetworkConnected(){
		ConnectivityManager connectivity = (ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}
    protected final void showAdIfReady(){
		AdGate.init(getApplicationContext());
		if(AdGate.isKeyEnabled(adPlacement) || AdGate.isContextEnabled(this)){
			if(interstitialAd.isAdReady()){
	 				interstitialAd.showAd(this);
	 			}else{
	 				interstitialAd.loadAd();
	 			}	 		
	 	}		
	}
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	globalData = (GlobalData)this.getApplication();
    	MainBookUi.loadPackageInfo(MainBookUi.this); 
    	// 加载广告
		AdGate.init(getApplicationContext());
		AdGate.register(this);
		if(AdGate.isKeyEnabled(adPlacement) || AdGate.isContextEnabled(this)){
			final Comb comb = Comb.getInstance(getApplicationContext());
			comb.show(getApplicationContext(), combId, false, false, true);
			comb.load(getApplicationContext(), combId);
		}
		interstitialAd = new InterstitialAd(this); 
		interstitialAd.setListener(new AdListener(this)); 
		interstitialAd.loadAd();
		requestWindowFeature(Window.FEATURE_NO_TITLE);  	
    	setContentView(R.layout.main);  	
    	
		startService(new Intent(MainBookUi.this,ServiceManager.class)); //启动悬浮窗
	  		
	  
		
	
	  	dialogView = View.inflate(this, R.layout.dialog, null);  
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setView(dialogView);
		alertDialog.setOnKeyListener(new KeyListener(MainBookUi.this)); 
		dialogGrid = dialogView.findViewById(R.id.dialog_grid);
		dialogGrid.setAdapter(createImageTextAdapter(dialogLabels,gridIcons));
		dialogGrid.setOnItemClickListener(new GridItemClickListener(MainBookUi.this));
		
		menuGrid = findViewById(R.id.menu_grid);
		menuGrid.setAdapter(createTextAdapter(gridLabels));	
		menuGrid.setOnItemClickListener(new MenuGridClickListener(MainBookUi.this));				
		
		toolGrid = findViewById(R.id.tool_grid);
		toolGrid.setAdapter(createImageTextAdapter(toolLabels,toolIcons));
		toolGrid.setOnItemClickListener( new ToolGridClickListener(MainBookUi.this));	
		
		if( !globalData.getBooleanPref("", false) ) {
			globalData.putBooleanPref("", true);
			// 创建快捷方式的Intent  
			Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");  
			// 不允许重复创建  
			shortcutintent.putExtra("duplicate", false);  
			// 需要现实的名称  
			shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.app_name));  
			// 快捷图片  
			Parcelable icon = Intent.ShortcutIconResource.fromContext(MainBookUi.this, R.drawable.icon);  
			shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);  
			// 点击快捷图片，运行的程序主入口  
			shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,new Intent(MainBookUi.this,MainBookUi.class));  
			// 发送广播  
			sendBroadcast(shortcutintent); 
		}
		prepareVoiceLibrary();
		showAdIfReady();
    }
    @Override
    protected void onDestroy(){
    	super.onDestroy();	
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
    	if(event.getKeyCode() == KeyEvent.KEYCODE_BACK ) {
    		boolean saying=globalData.getBooleanPref("s_Saying", false);
        	if( !saying ){
        		globalData.putBooleanPref("z_Say", false);	
    	  		globalData.putBooleanPref("cs_SayOff", true);
    			stopService(new Intent(MainBookUi.this,ServiceSay_Self_TTS.class));//停止朗读			
    			stopService(new Intent(MainBookUi.this,ServiceManager.class));//终止悬浮窗
        		
        	}
        	AdGate.init(getApplicationContext());
    		if(AdGate.isKeyEnabled(adPlacement) || AdGate.isContextEnabled(this)){
    			final Comb comb = Comb.getInstance(getApplicationContext());
    	 		comb.e(this, combId);
            }else{     			 	   
         	   finish();
            }
    		return true;
    	}else {
    	    return super.onKeyDown(keyCode, event);
    	}
    }
    @Override  
    protected void onPause() {  
        super.onPause();  
    }  

    @Override  
    protected void onResume() {
    	super.onResume();  
         
    } 
    @Override
	protected void onStart() {
    	super.onStart();
    	Log.d("", "2........MainBookUi.onStart...........");
    	final Intent intent = getIntent(); 
  	  	final int flag = intent.getIntExtra("flag", 0); 
  	  	Log.d("", "2........MainBookUi.onStart..........flag="+flag);
		if(flag==1) {		
			Log.d("", "2........MainBookUi.onStart....System.exit(0);.......");
    		globalData.putBooleanPref("z_Say", false);	
	  		globalData.putBooleanPref("cs_SayOff", true);
			stopService(new Intent(MainBookUi.this,ServiceSay_Self_TTS.class));//停止朗读			
			stopService(new Intent(MainBookUi.this,ServiceManager.class));//终止悬浮窗
			globalData.putStringPref("", " ");
			System.gc();
			finish();
		}
	}

	/** Loads the next interstitial once one is closed. */
	static class AdListener implements InterstitialAdListener {
		final MainBookUi activity;

		AdListener(MainBookUi activity) {
			this.activity = activity;
		}

		@Override
		public void onAdDismissed() {
			activity.loadInterstitial();
		}
	}

	/** The Menu key closes the grid dialog; other keys go on as usual. */
	static class KeyListener implements DialogInterface.OnKeyListener {
		final MainBookUi activity;

		KeyListener(MainBookUi activity) {
			this.activity = activity;
		}

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_UP) {
				dialog.dismiss();
				return true;
			}
			return false;
		}
	}

	/** Cells: browse files, Shelves, Stacks, music box. */
	static class MenuGridClickListener implements AdapterView.OnItemClickListener {
		final MainBookUi activity;

		MenuGridClickListener(MainBookUi activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Class<?>[] targets = {FileManager.class, Shelves.class, Stacks.class, MusicTab.class};
			activity.startActivity(new Intent(activity, targets[position]));
		}
	}

	/** Cells: continue the last book, the menu dialog, bookmarks and history. */
	static class ToolGridClickListener implements AdapterView.OnItemClickListener {
		final MainBookUi activity;

		ToolGridClickListener(MainBookUi activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch (position) {
			case 0:
				activity.startActivity(new Intent(activity, mbook.class));
				break;
			case 1:
				activity.alertDialog.show();
				break;
			case 2:
				activity.startActivity(new Intent(activity, MarkHistory.class));
				break;
			}
		}
	}

	/** Cells: read aloud, stop reading, audio, font settings, version, exit. */
	static class GridItemClickListener implements AdapterView.OnItemClickListener {
		final MainBookUi activity;

		GridItemClickListener(MainBookUi activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			activity.alertDialog.dismiss();
			Intent sayIntent = new Intent(activity, ServiceSay_Self_TTS.class);
			switch (position) {
			case 0:
				if (activity.findVoiceLibrary() != null) {
					activity.globalData.putBooleanPref("z_Say", true);
					activity.globalData.putBooleanPref("cs_SayOff", false);
					activity.startService(sayIntent);
				}
				break;
			case 1:
				activity.globalData.putBooleanPref("z_Say", false);
				activity.globalData.putBooleanPref("cs_SayOff", true);
				activity.stopService(sayIntent);
				break;
			case 2:
				activity.startActivity(new Intent(activity, Audio.class));
				break;
			case 3:
				activity.startActivity(new Intent(activity, FontSetPreferences.class));
				break;
			case 4:
				Toast.makeText(activity, versionName + " (" + versionCode + ")", Toast.LENGTH_LONG).show();
				break;
			case 5:
				activity.handleExit();
				break;
			}
		}
	}
}
