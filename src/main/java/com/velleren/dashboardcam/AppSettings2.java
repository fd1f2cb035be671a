package com.velleren.dashboardcam;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.List;

/**
 * A single-pane settings screen built from several XML resources. AppShared.DisplayOption is a bit
 * mask of visible items: 2 camera, 4 map, 8 analog speedo, 0x10 digital speedo, 0x20 date/time,
 * 0x40 altitude/direction. After each toggle the whole mask is saved under "pref_display_key".
 */
public class AppSettings2 extends PreferenceActivity {
	
    // Preference listener; Updates the preference summary to reflect its value.
    private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener 
												= new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            String stringValue = value.toString();
            
            // This also runs every time the screen is built, because bindPreferenceSummaryToValue
            // calls this listener directly with the stored value. The camera view position is
            // therefore reset to "0" only when the new size differs from the stored one.
            if (preference.getKey().equalsIgnoreCase("pref_safemode_size_key")
            		&& !stringValue.equals(PreferenceManager.getDefaultSharedPreferences(preference.getContext())
            				.getString(preference.getKey(), ""))) {
            	// when size preference is changed, set position to default (0)
            	Util.SavePreferenceSetting(AppShared.gContext, "pref_cameraview_location_key", "0");
            }

            if (preference instanceof ListPreference) {
                // For list preferences, look up the correct display value in the preference's 'entries' list.
                ListPreference listPreference = (ListPreference) preference;
                // findIndexOfValue returns -1 for any value not among the entry values, including
                // the "" default passed during binding. In that case the summary is cleared.
                int index = listPreference.findIndexOfValue(stringValue);

                // Set the summary to reflect the new value.
                preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);

            } else if (preference instanceof RingtonePreference) {
                // For ringtone preferences, look up the correct display value using RingtoneManager.
                // Empty values correspond to 'silent' (no ringtone) and leave the summary unchanged.
                if (!TextUtils.isEmpty(stringValue)) {
                    Ringtone ringtone = RingtoneManager.getRingtone(
                            preference.getContext(), Uri.parse(stringValue));
                    if (ringtone == null) {
                        // Clear the summary if the ringtone could not be looked up.
                        preference.setSummary(null);
                    } else {
                        // Set the summary to reflect the new ringtone display name.
                        String name = ringtone.getTitle(preference.getContext());
                        preference.setSummary(name);
                    }
                }
            } else {
                // For all other preferences, set the summary to the value's simple string representation.
                preference.setSummary(stringValue);
            }
            // Returning true accepts the new value so it is persisted; returning false would
            // reject the change.
            return true;
        }
    };

    // Determines whether the simplified settings UI should be shown
    private static boolean isSimplePreferences(Context context) {
        // The context is ignored and the result is fixed by ALWAYS_SIMPLE_PREFS. The header and
        // multi-pane paths are therefore never taken.
        return ALWAYS_SIMPLE_PREFS;
    }

    // The simplified, single-pane settings UI is always used.
    private static final boolean ALWAYS_SIMPLE_PREFS = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Runs before onPostCreate, so the settings it loads are in place before the screen is
        // built.
        Util.LoadPreferenceSetting(AppShared.gContext);
    }

    @Override 
    protected void onPostCreate(Bundle inBundle) {
        super.onPostCreate(inBundle);

    	// This must run first because it inflates the preference XML. Every findPreference call
    	// below returns null until then, and the listener setup would then throw
    	// NullPointerException.
    	setupSimplePreferencesScreen();
    	
        //**************************************************************************************
        // reset display items preferences
        //**************************************************************************************
        Preference varButton = findPreference("pref_items_reset");        
        // Restores default item visibility and moves every overlay item back to position "0".
        varButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
        	@Override
            public boolean onPreferenceClick(Preference preference) {
        		AppShared.DisplayOption = Util.GetDefaultDisplayOption();
    			Util.SavePreferenceSetting(AppShared.gContext, "pref_display_key", AppShared.DisplayOption);
    			
    			Util.SavePreferenceSetting(AppShared.gContext, "pref_map_location_key", "0");
    			Util.SavePreferenceSetting(AppShared.gContext, "pref_speedoa_location_key", "0");
    			Util.SavePreferenceSetting(AppShared.gContext, "pref_speedod_location_key", "0");
    			Util.SavePreferenceSetting(AppShared.gContext, "pref_time_location_key", "0");
    			Util.SavePreferenceSetting(AppShared.gContext, "pref_altdir_location_key", "0");
    			Util.SavePreferenceSetting(AppShared.gContext, "pref_recbutton_location_key", "0");
    			Util.SavePreferenceSetting(AppShared.gContext, "pref_zoombutton_location_key", "0");
    			Util.SavePreferenceSetting(AppShared.gContext, "pref_status_location_key", "0");
    			Util.SavePreferenceSetting(AppShared.gContext, "pref_cameraview_location_key", "0");
    			Util.SavePreferenceSetting(AppShared.gContext, "pref_setting_location_key", "0");

    			// Reloads shared state from the values just written, so the in-memory settings
    			// match the reset.
    			Util.LoadPreferenceSetting(AppShared.gContext);
    			
    			if (Util.isUserFolderMode())
    				Util.CheckAndCreateUserFolders(AppShared.PrefUserFolder);
             	
             	// These changes come after "pref_display_key" was saved above, so they alter only
             	// the in-memory mask until a later toggle saves it. Afterwards bits 2, 4, 8, 0x20
             	// and 0x40 are set and 0x10 is clear, and other bits are left as they were.
             	// Starting from 0, the result is 0x6E (110).
             	AppShared.DisplayOption |= AppShared.DISPLAY_CAMERA; 		// camera
             	AppShared.DisplayOption |= AppShared.DISPLAY_MAP; 	  	// map
             	AppShared.DisplayOption &= ~AppShared.DISPLAY_SPEEDO_DIGI; 	// digital speedo
             	AppShared.DisplayOption |= AppShared.DISPLAY_SPEEDO_ANAL; 		// analog speedo
             	AppShared.DisplayOption |= AppShared.DISPLAY_TIME; 	// date/time
             	AppShared.DisplayOption |= AppShared.DISPLAY_ALTDIR; 	// altitude/direction

             	Toast.makeText(getApplicationContext(), "Items display reset." , Toast.LENGTH_SHORT).show();
                return true;
            }
        });	
        
        //**************************************************************************************
        // toggle hide/show camera view
        //**************************************************************************************
        Preference varButton_camera = findPreference("pref_display_key_camera");        
        // Each toggle sets or clears only its own bit and then saves the whole mask, so toggles
        // can change in any order. The value is compared through toString(), so Boolean true and
        // "true" in any case both count as on.
        varButton_camera.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
        	@Override
            public boolean onPreferenceChange(Preference preference, Object objVal) {
            	if (objVal.toString().equalsIgnoreCase("true")) 
            		AppShared.DisplayOption |= AppShared.DISPLAY_CAMERA;
            	else 
            		AppShared.DisplayOption &= ~AppShared.DISPLAY_CAMERA; 
            
            	Util.SavePreferenceSetting(AppShared.gContext, "pref_display_key", AppShared.DisplayOption);
            	
                return true;
            }
        });
        
        //**************************************************************************************
        // toggle hide/show map view
        //**************************************************************************************
        Preference varButton_map = findPreference("pref_display_key_map");        
        varButton_map.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
        	@Override
            public boolean onPreferenceChange(Preference preference, Object objVal) {
            	if (objVal.toString().equalsIgnoreCase("true")) 
            		AppShared.DisplayOption |= AppShared.DISPLAY_MAP;
            	else 
            		AppShared.DisplayOption &= ~AppShared.DISPLAY_MAP; 
            
            	Util.SavePreferenceSetting(AppShared.gContext, "pref_display_key", AppShared.DisplayOption);
            	
                return true;
            }
        });
        
        //**************************************************************************************
        // toggle hide/show speedo analog view
        //**************************************************************************************
        Preference varButton_analog = findPreference("pref_display_key_speedo_analog");        
        varButton_analog.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
        	@Override
            public boolean onPreferenceChange(Preference preference, Object objVal) {
            	if (objVal.toString().equalsIgnoreCase("true")) 
            		AppShared.DisplayOption |= AppShared.DISPLAY_SPEEDO_ANAL;
            	else 
            		AppShared.DisplayOption &= ~AppShared.DISPLAY_SPEEDO_ANAL; 
            
            	Util.SavePreferenceSetting(AppShared.gContext, "pref_display_key", AppShared.DisplayOption);
            	
                return true;
            }
        });
        
        //**************************************************************************************
        // toggle hide/show speedo digital view
        //**************************************************************************************
        Preference varButton_digital = findPreference(AppShared.PREF_DISPLAY_SPEEDO_DIGITAL_KEY);        
        // 0x10 is the one item bit that the reset above clears rather than sets.
        varButton_digital.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
        	@Override
            public boolean onPreferenceChange(Preference preference, Object objVal) {
            	if (objVal.toString().equalsIgnoreCase("true")) 
            		AppShared.DisplayOption |= AppShared.DISPLAY_SPEEDO_DIGI;
            	else 
            		AppShared.DisplayOption &= ~AppShared.DISPLAY_SPEEDO_DIGI; 
            
            	Util.SavePreferenceSetting(AppShared.gContext, "pref_display_key", AppShared.DisplayOption);
            	
                return true;
            }
        });
        
        //**************************************************************************************
        // toggle hide/show time view
        //**************************************************************************************
        Preference varButton_time = findPreference("pref_display_key_time");        
        varButton_time.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
        	@Override
            public boolean onPreferenceChange(Preference preference, Object objVal) {
            	if (objVal.toString().equalsIgnoreCase("true")) 
            		AppShared.DisplayOption |= AppShared.DISPLAY_TIME;
            	else 
            		AppShared.DisplayOption &= ~AppShared.DISPLAY_TIME; 
            
            	Util.SavePreferenceSetting(AppShared.gContext, "pref_display_key", AppShared.DisplayOption);
            	
                return true;
            }
        });
        
        //**************************************************************************************
        // toggle hide/show altitude direction view
        //**************************************************************************************
        Preference varButton_altdir = findPreference("pref_display_key_altitude_direction");        
        varButton_altdir.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
        	@Override
            public boolean onPreferenceChange(Preference preference, Object objVal) {
            	if (objVal.toString().equalsIgnoreCase("true")) 
            		AppShared.DisplayOption |= AppShared.DISPLAY_ALTDIR;
            	else 
            		AppShared.DisplayOption &= ~AppShared.DISPLAY_ALTDIR; 
            
            	Util.SavePreferenceSetting(AppShared.gContext, "pref_display_key", AppShared.DisplayOption);
            	
                return true;
            }
        });
        
        //**************************************************************************************
        // load video size preference list and set default video size
        //**************************************************************************************
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(AppShared.gContext);
       	// Runs before the list is filled, because the entries and values set below are read from
       	// AppShared.
       	Util.LoadVideoSizePreference(AppShared.gContext, defaultPrefs);
        // At bind time the summary was built from the XML entries. The entries are replaced here,
        // so the summary is set again below.
        ListPreference lp = (ListPreference) findPreference("pref_camera_videosize_key");
        lp.setEntries(AppShared.gVideoSizeEntries);
        lp.setEntryValues(AppShared.gVideoSizeValues);
        
        // The summary shows the entry label matching the stored value, or the raw value when no
        // entry matches. When nothing is stored, the string resource default is used.
        AppShared.RecordVideoSize = defaultPrefs.getString("pref_camera_videosize_key",
        		AppShared.gContext.getString(R.string.pref_camera_videosize_default));
        int sizeIndex = lp.findIndexOfValue(AppShared.RecordVideoSize);
        lp.setSummary(sizeIndex >= 0 ? lp.getEntries()[sizeIndex] : AppShared.RecordVideoSize);
        
    }

    /**
     * Shows the simplified settings UI if the device configuration dictates that a simplified, single-pane UI should be shown
     * 
     */
    private void setupSimplePreferencesScreen() {
	
        // Always false while ALWAYS_SIMPLE_PREFS is true, so the screen is always built here.
        if (!isSimplePreferences(this)) {
            return;
        }
        
        // In the simplified UI, fragments are not used at all and we instead use the older PreferenceActivity APIs.
        // Add display preferences.
        addPreferencesFromResource(R.xml.setting_pref_display);
	        	      
	    // Bind the summaries of EditText/List/Dialog/Ringtone preferences to their values. When their values change, their summaries are updated
        // to reflect the new value, per the Android Design guidelines.
	        	    
        // display settings  
        bindPreferenceSummaryToValue(findPreference("pref_safemode_size_key"));
        bindPreferenceSummaryToValue(findPreference("pref_safemode_bg_key"));

        // items display settings  
        addPreferencesFromResource(R.xml.setting_pref_items);    
    	        	
        // record settings  
  	    addPreferencesFromResource(R.xml.setting_pref_record);
  	    // Only keys stored as strings can be bound here. bindPreferenceSummaryToValue reads the
  	    // value with getString, which throws ClassCastException for a stored boolean or int. The
  	    // item toggles and the compass compatibility flag are never bound.
  	    bindPreferenceSummaryToValue(findPreference("pref_record_mode_key"));
  	    bindPreferenceSummaryToValue(findPreference("pref_split_record_key"));
  	    bindPreferenceSummaryToValue(findPreference("pref_continuous_focusmode_key"));
  	    bindPreferenceSummaryToValue(findPreference("pref_camera_videosize_key"));
  	    
        // speedo settings  
        addPreferencesFromResource(R.xml.setting_pref_speed);
        bindPreferenceSummaryToValue(findPreference("pref_speed_mode_key"));
        bindPreferenceSummaryToValue(findPreference("pref_speedo_color_key"));
        bindPreferenceSummaryToValue(findPreference("pref_text_color_key"));
        bindPreferenceSummaryToValue(findPreference("pref_needle_color_key"));
        
    	// map view settings
        addPreferencesFromResource(R.xml.setting_pref_map);
        
        // set compass compatibility value, an int saved as a String as AppSettings saves it
        if (AppShared.CompassComp == 1) 
        	Util.SavePreferenceSetting(AppShared.gContext, "pref_compass_comp_key", AppShared.COMPASS_COMP_ON);
        else
        	Util.SavePreferenceSetting(AppShared.gContext, "pref_compass_comp_key", AppShared.COMPASS_COMP_OFF);
        
        // compass settings  
        addPreferencesFromResource(R.xml.setting_pref_compass);
        // On every open, pref_compass_comp_key above is overwritten from AppShared.CompassComp. A
        // value of 1 saves "1" (on); any other value saves "2" (off).
        bindPreferenceSummaryToValue(findPreference("pref_compass_mode_key"));
        bindPreferenceSummaryToValue(findPreference("pref_compass_skin_key"));

        // image file extension settings  
        addPreferencesFromResource(R.xml.setting_pref_image);
        bindPreferenceSummaryToValue(findPreference("pref_image_ext_key"));
        bindPreferenceSummaryToValue(findPreference("pref_jpg_quality_key"));

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onIsMultiPane() {
        // Always false here, because isSimplePreferences returns true.
        return isXLargeTablet(this) && !isSimplePreferences(this);
    }
    
    /**
     * Helper method to determine if the device has an extra-large screen. For example, 10" tablets are extra-large.
     */
    private static boolean isXLargeTablet(Context context) {
        // screenLayout packs several fields together. The mask isolates the size class, and >=
        // makes XLARGE and any larger class count.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onBuildHeaders(List<Header> target) {
        if (!isSimplePreferences(this)) {
            // Never reached while ALWAYS_SIMPLE_PREFS is true, so no headers are built.
            loadHeadersFromResource(R.xml.pref_headers, target);
        }
    }

    /**
     * Binds a preference's summary to its value. More specifically, when the preference's value is changed, its summary (line of text below the
     * preference title) is updated to reflect the value. The summary is also immediately updated upon calling this method. The exact display format is
     * dependent on the type of preference.
     */
    private static void bindPreferenceSummaryToValue(Preference preference) {
        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);
        // Trigger the listener immediately with the preference's current value.
        sBindPreferenceSummaryToValueListener.onPreferenceChange(
                preference,
                PreferenceManager.getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), ""));
    }
   
}
