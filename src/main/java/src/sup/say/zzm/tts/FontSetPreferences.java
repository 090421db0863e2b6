/*
 * Settings screen for the reader's text style: font size, text and background colours, and italic,
 * bold and underline flags. onCreate loads size and colours from GlobalData into fields and hooks
 * one PreferenceChangeListener to those three preferences, so edits land only in the fields. The
 * style flags live in the preference screen's own storage under fonti, fontb and fontu; clicking
 * one re-reads all three and restyles the app-name preview row. Nothing reaches GlobalData until
 * Back, when onKeyDown writes size, colours and the three flags under their d_ keys and finishes
 * with RESULT_OK.
 */
package sup.say.zzm.tts;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.Html;
import android.view.KeyEvent;

public class FontSetPreferences extends PreferenceActivity {
	
	
			/**
			 * Style flags as last read from the screen's preferences; updatePreviewTitle refreshes
			 * them.
			 */
			boolean italic;
			boolean bold;
			boolean underline;

	        
	        private GlobalData globalData;
	        /**
	         * Loaded from GlobalData in onCreate, then replaced by the screen's values on Back
	         * just before they are stored.
	         */
	        private boolean savedItalic;
			private boolean savedBold;
			private boolean savedUnderline;
	        
	        
			Preference fontItalicPref;
			Preference fontBoldPref;
			Preference fontUnderlinePref;
			Preference appNamePref;
			/**
			 * Pending values: they start from GlobalData, change through PreferenceChangeListener
			 * and are stored only on Back.
			 */
			int fontSize;
			int fontColor;
			int backgroundColor;
			
	        /**
	         * Re-reads the three flags and wraps the app name in matching HTML tags; for example
	         * italic plus underline without bold gives <i><u>name</u></i>. The eight tests cover
	         * every combination once, so exactly one title is set per call.
	         */
	        private void updatePreviewTitle(Preference preference)
			{
				
				italic = fontItalicPref.getSharedPreferences().getBoolean("fonti",
						false);
				bold = fontBoldPref.getSharedPreferences().getBoolean("fontb", false);
				underline = fontUnderlinePref.getSharedPreferences().getBoolean("fontu",
						false);

				if (italic && !bold && !underline)
					preference.setTitle(Html.fromHtml("<i>"
							+ getResources().getString(R.string.app_name) + "</i>"));
				if (italic && bold && underline)
					preference.setTitle(Html.fromHtml("<i><b><u>"
							+ getResources().getString(R.string.app_name) + "</u></b></i>"));
				if (italic && !bold && underline)
					preference.setTitle(Html.fromHtml("<i><u>"
							+ getResources().getString(R.string.app_name) + "</u></i>"));
				if (!italic && bold && !underline)
					preference.setTitle(Html.fromHtml("<b>"
							+ getResources().getString(R.string.app_name) + "</b>"));
				if (!italic && bold && underline)
					preference.setTitle(Html.fromHtml("<b><u>"
							+ getResources().getString(R.string.app_name) + "</u></b>"));
				if (!italic && !bold && underline)
					preference.setTitle(Html.fromHtml("<u>"
							+ getResources().getString(R.string.app_name) + "<u>"));
				if (italic && bold && !underline)
					preference.setTitle(Html.fromHtml("<i><b>"
							+ getResources().getString(R.string.app_name) + "</b></i>"));
				if (!italic && !bold && !underline)
					preference.setTitle(Html.fromHtml(getResources().getString(
							R.string.app_name)));

			}

	    @Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			globalData = (GlobalData) getApplication();
			// Defaults when nothing is stored: size 25, white text on black.
			fontSize = globalData.getIntPref("d_fontSize", 25);
			fontColor = globalData.getIntPref("d_fontColor", Color.WHITE);
			backgroundColor = globalData.getIntPref("d_backgroundColor", Color.BLACK);
			savedItalic = globalData.getBooleanPref("d_BOOKI", false);
			savedBold = globalData.getBooleanPref("d_BOOKB", false);
			savedUnderline = globalData.getBooleanPref("d_BOOKU", false);
			
			
			// Must run before the findPreference calls, which find nothing until the screen's
			// preferences are added.
			addPreferencesFromResource(R.xml.prefs);
			
	        	fontItalicPref = findPreference("fonti");
				fontBoldPref = findPreference("fontb");
				fontUnderlinePref = findPreference("fontu");
				appNamePref = findPreference("app_name");
				italic = fontItalicPref.getSharedPreferences().getBoolean("fonti",
						false);
				bold = fontBoldPref.getSharedPreferences().getBoolean("fontb", false);
				underline = fontUnderlinePref.getSharedPreferences().getBoolean("fontu",
						false);
				Preference fontColorPref = findPreference("fontcolorpiker");
				Preference fontSizePref = findPreference("font_size");
				Preference backgroundColorPref = findPreference("backgroundcolorpiker");
				
				// Sets the preview once so it matches the stored flags before any click.
				updatePreviewTitle(appNamePref);

				PreferenceChangeListener listener = new PreferenceChangeListener(this,
						fontColorPref, fontSizePref, backgroundColorPref);
		
				
				// Only size and the two colours get the listener; the style flags are handled in
				// onPreferenceTreeClick.
				fontSizePref.setOnPreferenceChangeListener(listener);
				fontColorPref.setOnPreferenceChangeListener(listener);
				backgroundColorPref.setOnPreferenceChangeListener(listener);
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean result = false;
			// replaces the default 'Back' button action
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				
				// Only this Back path copies the pending values into GlobalData; leaving the
				// screen any other way keeps the old values.
				globalData.putIntPref("d_fontSize", fontSize);
				globalData.putIntPref("d_fontColor", fontColor);
				globalData.putIntPref("d_backgroundColor", backgroundColor);
				
				// Flags come from the screen's preferences rather than the fields, so the stored
				// values reflect the latest clicks.
				savedItalic = fontItalicPref.getSharedPreferences().getBoolean("fonti", false);
				savedBold = fontBoldPref.getSharedPreferences().getBoolean("fontb", false);
				savedUnderline = fontUnderlinePref.getSharedPreferences().getBoolean("fontu", false);
				
				globalData.putBooleanPref("d_BOOKI", savedItalic);
				globalData.putBooleanPref("d_BOOKB", savedBold);
				globalData.putBooleanPref("d_BOOKU", savedUnderline);

				setResult(Activity.RESULT_OK, new Intent(this, mbook.class));
				finish();
			} else
				result = super.onKeyDown(keyCode, event);
			return result;
		}
		
		@Override
		public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
				Preference preference) {
			String key = preference.getKey();
			// Only the three style keys refresh the preview; every click still goes on to the
			// default handling.
			if ("fonti".equals(key) || "fontb".equals(key)
					|| "fontu".equals(key)) {
				updatePreviewTitle(appNamePref);
			}
			return super.onPreferenceTreeClick(preferenceScreen, preference);
		}

		/** Copies a changed size or colour into the activity's fields, which Back stores. */
		static class PreferenceChangeListener implements Preference.OnPreferenceChangeListener {
			final FontSetPreferences activity;
			final Preference fontColorPref, fontSizePref, backgroundColorPref;

			PreferenceChangeListener(FontSetPreferences activity, Preference fontColorPref,
					Preference fontSizePref, Preference backgroundColorPref) {
				this.activity = activity;
				this.fontColorPref = fontColorPref;
				this.fontSizePref = fontSizePref;
				this.backgroundColorPref = backgroundColorPref;
			}

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Preferences are told apart by identity against the three passed in at
				// construction.
				if (preference == fontColorPref) {
					// A colour must arrive as an Integer; any other type makes the cast throw.
					activity.fontColor = (Integer) newValue;
				} else if (preference == backgroundColorPref) {
					activity.backgroundColor = (Integer) newValue;
				} else if (preference == fontSizePref) {
					try {
						// The size arrives as text: " 18 " trims to 18, while "18px" throws, and
						// returning false rejects the change so the old size stays.
						activity.fontSize = Integer.valueOf(newValue.toString().trim());
					} catch (NumberFormatException e) {
						return false;
					}
				}
				return true;
			}
		}
}
