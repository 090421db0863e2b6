/*
 * Application-wide key-value store over SharedPreferences, reached by casting getApplication().
 * Every getter and setter opens a private preferences file named after the key itself and reads or
 * writes that single key in it, so each key lives in its own file. The setters commit
 * synchronously, so a read right after a put sees the new value. Typed pairs cover int, long,
 * String and boolean publicly, with float kept private.
 */
package sup.say.zzm.tts;

import android.app.Application;
import android.content.SharedPreferences;

public class GlobalData extends Application {  
	 
	private float getFloatPref(String key, float defaultVal)
	{
		  SharedPreferences settings = super.getSharedPreferences(key, MODE_PRIVATE);
		  return settings.getFloat(key, defaultVal);
	}

	private void loadPrefs(String key)
	{
		  // The map from getAll is not kept; the call only loads the key's file.
		  SharedPreferences settings = super.getSharedPreferences(key, MODE_PRIVATE);
		  settings.getAll();
	}



	
	private void putFloatPref(String key, float var)
	{
		  SharedPreferences settings = super.getSharedPreferences(key, MODE_PRIVATE);
		  SharedPreferences.Editor editor = settings.edit();
		  editor.putFloat(key, var);
		  // commit blocks until the value is written; its success flag is ignored here and in
		  // every setter.
		  editor.commit();

	}
	
	public final int getIntPref(String key, int defaultVal)
	{
		  // The default is returned when the key's file has no entry; a value stored under the key
		  // with another type makes getInt throw ClassCastException.
		  SharedPreferences settings = super.getSharedPreferences(key, MODE_PRIVATE);
		  return settings.getInt(key, defaultVal);
	}
	public final long getLongPref(String key, long defaultVal)
	{
		  SharedPreferences settings = super.getSharedPreferences(key, MODE_PRIVATE);
		  return settings.getLong(key, defaultVal);
	}
	

	public final String getStringPref(String key, String defaultVal)
	{
		  SharedPreferences settings = super.getSharedPreferences(key, MODE_PRIVATE);
		  
		  
		  // The default comes back only when no value is stored under the key.
		  return settings.getString(key, defaultVal);
	}
	

	public final boolean getBooleanPref(String key, boolean defaultVal)
	{
		  SharedPreferences settings = super.getSharedPreferences(key, MODE_PRIVATE);
		  return settings.getBoolean(key, defaultVal);
	}
	


	public final void putIntPref(String key, int var)
	{
		  SharedPreferences settings = super.getSharedPreferences(key, MODE_PRIVATE);
		  SharedPreferences.Editor editor = settings.edit();
		  editor.putInt(key, var);
		  editor.commit();
	}
	public final void putLongPref(String key, long var)
	{
		  SharedPreferences settings = super.getSharedPreferences(key, MODE_PRIVATE);
		  SharedPreferences.Editor editor = settings.edit();
		  editor.putLong(key, var);
		  editor.commit();
	}
	

	public final void putStringPref(String key, String var)
	{
		  SharedPreferences settings = super.getSharedPreferences(key, MODE_PRIVATE);
		  SharedPreferences.Editor editor = settings.edit();
		  editor.putString(key, var);
		  editor.commit();
	}
	


	
	public final void putBooleanPref(String key, boolean var)
	{
		  SharedPreferences settings = super.getSharedPreferences(key, MODE_PRIVATE);
		  SharedPreferences.Editor editor = settings.edit();
		  editor.putBoolean(key, var);
		  editor.commit();
	}
    
}
