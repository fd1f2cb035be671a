/*
 * Hosts the app's settings screens by swapping one settings fragment at a time into a single
 * container, chosen either from the navigation drawer or from a list menu fragment. onCreate must
 * run first, because it publishes the activity, its context and resources into static fields that
 * the nested fragments, adapters, dialogs and popups reach later. Each settings fragment sets its
 * buttons from shared AppShared fields, then writes every change straight back through
 * Util.SavePreferenceSetting, with no confirm step. The record fragment also owns a folder-browser
 * dialog and a video-size popup. Both are held in static fields, so the activity's pause and
 * resume callbacks can close the dialog.
 */
package com.velleren.dashboardcam;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Implements the drawer callback so a drawer pick reaches ShowSettings through
 * onNavigationDrawerItemSelected; the menu fragment reaches the same fragments through its own
 * copy of that mapping.
 */
public class AppSettings extends AppCompatActivity 
	implements NavigationDrawerFragment_AppSettings.NavigationDrawerCallbacks {
	
    /**
     * Static handles to the live activity, assigned in onCreate. Nested static fragments use them
     * to get the fragment manager and to build dialogs without holding a reference of their own,
     * so they are only usable once onCreate has run.
     */
    public static Activity mActivity = null;
    public static Context mContext = null;
    private AdService.BannerFragment adFragment;

    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private NavigationDrawerFragment_AppSettings mNavigationDrawerFragment;

    /**
     * Used to store the last screen title. For use in {@link #restoreActionBar()}.
     */
    public static CharSequence mTitle;
    /**
     * Static so the nested SettingsMenuFragment.restoreActionBar can set the title too; reassigned
     * on each onCreate, and null if the theme supplies no action bar.
     */
    private static ActionBar mActionBar;
    /**
     * Folder picker dialog built by SettingsRecordFragment.ShowFolderSelect. It is static so
     * onResume and onPause here can close it, and it is set back to null whenever a dialog is
     * dismissed through these paths.
     */
    private static Dialog dialogFolderSelect;
    private static FrameLayout mFragmentContainer;
	public FragmentManager fragmentManager; 
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_settings);
        
		// The activity is published into these static fields and AppShared before any Util loader
		// runs, because every loader is handed this activity and the fragments created later read
		// AppShared.gContext, gActivity and gResources directly.
		mContext = this;
		mActivity = this;
        
		AppShared.gActivity = this;
		AppShared.gContext = this;
		AppShared.gResources = this.getResources();
        AppShared.gDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        AppShared.display = AppShared.gDisplay;
		Util.LoadDisplayWidthHeight(AppSettings.this);

        // check and load shared properties 
        Util.LoadPreferenceSetting(AppSettings.this);
        Util.CheckAndCreateAppFolders();
        Util.LoadSettingsProperties(AppSettings.this);
        
        // Kept as a field, but ShowSettings fetches its own manager each time rather than using
        // it.
        fragmentManager = getSupportFragmentManager();
        mActionBar = getSupportActionBar();

        // The drawer fragment comes from the inflated layout, not from a transaction. setUp then
        // ties it to the DrawerLayout, after which drawer picks arrive through
        // onNavigationDrawerItemSelected.
        mNavigationDrawerFragment = (NavigationDrawerFragment_AppSettings)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer_app_settings);
        // mTitle is static, so a section title set before the activity is recreated is kept; only
        // a null title falls back to the activity label.
        if (mTitle == null)
        	mTitle = getTitle();

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer_app_settings,
                (DrawerLayout) findViewById(R.id.drawer_layout));

        mFragmentContainer = (FrameLayout) findViewById(R.id.layout_container_app_settings);
    }
    
    @Override
    public void onRestart() {
    	super.onRestart();
    }

    @Override
    public void onResume() {
    	super.onResume();
        // Closes a folder dialog that is still showing. Because the reference is static it can
        // outlive the fragment that built it; a failure while dismissing is swallowed so resume
        // still completes.
        try {
			if (dialogFolderSelect != null && dialogFolderSelect.isShowing()) {
				dialogFolderSelect.dismiss();
				dialogFolderSelect = null;
			}
		} 
		catch (Exception e) { }
    }
    
    @Override
    public void onPause() {
    	super.onPause();
        // Same clean-up on pause, and the reference is cleared so the next ShowFolderSelect builds
        // a fresh dialog instead of toggling an old one closed.
        try {
			if (dialogFolderSelect != null && dialogFolderSelect.isShowing()) {
				dialogFolderSelect.dismiss();
				dialogFolderSelect = null;
			}
		} 
		catch (Exception e) { }
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // The fragment is swapped first because ShowSettings sets mTitle; restoreActionBar then
        // copies that new title into the action bar.
        ShowSettings(position);
    	restoreActionBar();
    }

    /**
     * Maps a position to a section: -1 is the list menu, 0 Display, 1 Components, 2 Record, 3
     * Speedo, 4 Map, 5 Compass and 6 File. For positions 0 and up the title is read from
     * AppShared.DrawerTitlesSettings at the same index, so that array's order must match this
     * mapping. A position above 6 builds no fragment.
     */
    public void ShowSettings(int position) {
        // update the main content by replacing fragments
    	if (position > -1)
    		mTitle = AppShared.DrawerTitlesSettings[position];
    	else
            mTitle = getTitle();

        FragmentManager fragmentManager = getSupportFragmentManager();
    	// Each branch creates a new instance and replaces whatever is in
    	// layout_container_app_settings with a fade, so a section's fields start over and its
    	// onCreateView reloads preferences every time it is shown.
    	if (position == -1) {
            SettingsMenuFragment display = SettingsMenuFragment.newInstance();
    		FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.layout_container_app_settings, display);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commit();
    	}
    	else if (position == 0) {
            SettingsDisplayFragment display = SettingsDisplayFragment.newInstance();
    		FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.layout_container_app_settings, display);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commit();
    	}
    	else if (position == 1) {
            SettingsComponentsFragment display = SettingsComponentsFragment.newInstance();
    		FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.layout_container_app_settings, display);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commit();
    	}
    	else if (position == 2) {
            SettingsRecordFragment display = SettingsRecordFragment.newInstance();
    		FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.layout_container_app_settings, display);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commit();
    	}
    	else if (position == 3) {
            SettingsSpeedoFragment display = SettingsSpeedoFragment.newInstance();
    		FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.layout_container_app_settings, display);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commit();
    	}
    	else if (position == 4) {
            SettingsMapFragment display = SettingsMapFragment.newInstance();
    		FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.layout_container_app_settings, display);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commit();
    	}
    	else if (position == 5) {
            SettingsCompassFragment display = SettingsCompassFragment.newInstance();
    		FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.layout_container_app_settings, display);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commit();
    	}
    	else if (position == 6) {
            SettingsFileFragment display = SettingsFileFragment.newInstance();
    		FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.layout_container_app_settings, display);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commit();
    	}
    }
    
    /**
     * Section numbers arrive 1-based, so index number - 1 is used: a PlaceholderFragment created
     * with section 3 sets the title from index 2 of DrawerTitlesSettings.
     */
    public void onSectionAttached(int number) {
    	if (number > -1)
    		mTitle = AppShared.DrawerTitlesSettings[number - 1];
    }

    /**
     * Shows whatever mTitle holds, so callers set mTitle first; with no action bar this call does
     * nothing.
     */
    public void restoreActionBar() {
    	if (mActionBar != null) {
	        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	        mActionBar.setDisplayShowTitleEnabled(true);
	        mActionBar.setTitle(mTitle);
    	}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.
            getMenuInflater().inflate(R.menu.menu_app_settings, menu);
            // The title is reapplied each time the menu is built, so it stays in step after the
            // drawer closes.
            restoreActionBar();
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The back item returns to the list menu instead of leaving the activity. The drawer's
        // static selection is set to -1 first so it agrees with the menu being shown.
        if (item.getItemId() == R.id.action_settings_back) {
        	NavigationDrawerFragment_AppSettings.mCurrentSelectedPosition = -1;
        	ShowSettings(-1);
        	restoreActionBar();
        	return true;
        }

        // Every other item goes to the app-wide handler and then still to the superclass, so both
        // can react to the same item.
        Util.GlobalMenuItemClickListener(AppSettings.this, AppSettings.this, item);
        
        return super.onOptionsItemSelected(item);
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            // The section number travels in the argument bundle, so it is still there if the
            // fragment is recreated from saved state.
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_app_settings, container, false);
            return rootView;
        }

        @Override
        public void onAttach(Activity activity) {
            // Assumes the host is AppSettings; the cast fails under any other activity. Attaching
            // updates the shared title from the section number.
            super.onAttach(activity);
            ((AppSettings) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
        }
    }

    /**
     * Lists every settings section as a row; tapping a row replaces this fragment with the chosen
     * section. This is the screen shown for position -1.
     */
    public static class SettingsMenuFragment extends Fragment {
    	
    	private ListView mListView;
    	private AppSettingsListAdapter mListAdapter;
    	
		/*
		 * For list view
		 */
		private AdapterView.OnItemClickListener ListViewItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
	        	// The list is hidden at once so it is not seen while the replace is pending. The
	        	// position is then stored in the drawer's static field so both navigation paths
	        	// agree, before the fragment is swapped and the title is updated.
	        	if (mListView != null)
	        		mListView.setVisibility(View.INVISIBLE);
				NavigationDrawerFragment_AppSettings.mCurrentSelectedPosition = position;
	        	showSettings(position);
				restoreActionBar();
			}
		};
    	
    	public static SettingsMenuFragment newInstance() {
    		SettingsMenuFragment f = new SettingsMenuFragment();
    		return f;
    	}

        public void restoreActionBar() {
	        // Uses the static mActionBar that AppSettings.onCreate assigned, and does not check it
	        // for null.
	        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	        mActionBar.setDisplayShowTitleEnabled(true);
	        mActionBar.setTitle(mTitle);
        }
        
        /**
         * Same position mapping as AppSettings.ShowSettings, but it gets the manager through the
         * static AppSettings.mActivity and uses the fixed title "App Settings" for -1. A change to
         * the mapping has to be made in both methods.
         */
        private void showSettings(int position) {
        	// update the main content by replacing fragments
        	if (position > -1)
        		mTitle = AppShared.DrawerTitlesSettings[position];
        	else
        		mTitle = "App Settings";

            FragmentManager fragmentManager = ((AppCompatActivity) AppSettings.mActivity).getSupportFragmentManager();
        	if (position == -1) {
                SettingsMenuFragment display = SettingsMenuFragment.newInstance();
        		FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.replace(R.id.layout_container_app_settings, display);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.commit();
        	}
        	else if (position == 0) {
                SettingsDisplayFragment display = SettingsDisplayFragment.newInstance();
        		FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.replace(R.id.layout_container_app_settings, display);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.commit();
        	}
        	else if (position == 1) {
                SettingsComponentsFragment display = SettingsComponentsFragment.newInstance();
        		FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.replace(R.id.layout_container_app_settings, display);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.commit();
        	}
        	else if (position == 2) {
                SettingsRecordFragment display = SettingsRecordFragment.newInstance();
        		FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.replace(R.id.layout_container_app_settings, display);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.commit();
        	}
        	else if (position == 3) {
                SettingsSpeedoFragment display = SettingsSpeedoFragment.newInstance();
        		FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.replace(R.id.layout_container_app_settings, display);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.commit();
        	}
        	else if (position == 4) {
                SettingsMapFragment display = SettingsMapFragment.newInstance();
        		FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.replace(R.id.layout_container_app_settings, display);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.commit();
        	}
        	else if (position == 5) {
                SettingsCompassFragment display = SettingsCompassFragment.newInstance();
        		FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.replace(R.id.layout_container_app_settings, display);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.commit();
        	}
        	else if (position == 6) {
                SettingsFileFragment display = SettingsFileFragment.newInstance();
        		FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.replace(R.id.layout_container_app_settings, display);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.commit();
        	}
        }
    	
		@Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
			View v = null;
	        if (container == null) {
	            // We have different layouts, and in one of them this
	            // fragment's containing frame doesn't exist.  The fragment
	            // may still be created from its saved state, but there is
	            // no reason to try to create its view hierarchy because it
	            // won't be displayed.  Note this is not needed -- we could
	            // just run the code below, where we would create and return
	            // the view hierarchy; it would just never be used.
	            return null;
	        }
	
            v = inflater.inflate(R.layout.fragment_app_settings, container, false);
            // Three parallel arrays feed the adapter. The titles set the row count, while details
            // and icons are read at the same index, so both need at least as many entries as there
            // are titles.
            mListAdapter = new AppSettingsListAdapter(AppSettings.mContext, R.layout.layout_app_splash_list_item, AppShared.DrawerTitlesSettings, AppShared.ListDetailsSettings, AppShared.DrawerIconsSettings);
            mListView = (ListView)v.findViewById(R.id.listViewSettings);
            mListView.setAdapter(mListAdapter);
            // The item listener is attached only after the adapter is set, so row taps always
            // index a populated list.
            mListView.setOnItemClickListener(ListViewItemClickListener);

            return v;
		}
		
		/**
		 * Static nested adapter, so it holds no reference to the fragment; rows are inflated
		 * through AppShared.gActivity.
		 */
		private static class AppSettingsListAdapter extends ArrayAdapter
		{
			private Context mContext;
			private String[] mTitles;
			private String[] mDetails;
			private int[] mIcons;
			
			public AppSettingsListAdapter(Context context, int textViewResourceId, String[] titles, String[] details, int[] icons) {
				super(context, textViewResourceId, titles);
				mContext = context;
				mTitles = titles;
				mDetails = details;
				mIcons = icons;
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses a recycled row when one is given. Title, detail and icon are all
				// rewritten for each position, so a recycled row keeps nothing from its previous
				// item.
				View v = convertView;
	
				if (v == null) {
					LayoutInflater inflater = (LayoutInflater) AppShared.gActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = inflater.inflate(R.layout.layout_app_settings_list_item, null);
				}
	
				TextView txtTitle = (TextView) v.findViewById(R.id.textViewTitle);
				TextView txtDetail = (TextView) v.findViewById(R.id.textViewDetails);
				ImageView img = (ImageView) v.findViewById(R.id.imageViewItem);
	
				txtTitle.setText(mTitles[position]);
				txtDetail.setText(mDetails[position]);
				img.setImageResource(mIcons[position]);
				
				return v;
			}
		}
    }

    /**
     * Edits safe-mode appearance and screen options; every button writes its preference the moment
     * it changes.
     */
    public static class SettingsDisplayFragment extends Fragment {
    	
    	private CheckBox chkScreenLock = null;
    	private CheckBox chkSafeMode = null;
    	private RadioButton radioDefault = null;
    	private RadioButton radioBrown = null;
    	private RadioButton radioGreen = null;
    	private RadioButton radioBlue = null;
    	private RadioButton radioYellow = null;
    	private RadioButton radioOrange = null;
    	private RadioButton radioRed = null;
    	private RadioButton radioSmall = null;
    	private RadioButton radioMedium = null;
    	private RadioButton radioLarge = null;
    	private CheckBox chkOpenMain = null;

		/**
		 * One listener serves every button on this screen; SaveDisplayPref tells them apart by
		 * view id.
		 */
		CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() { 
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SaveDisplayPref((CompoundButton)buttonView, isChecked);
			}
		};

    	public static SettingsDisplayFragment newInstance() {
    		SettingsDisplayFragment f = new SettingsDisplayFragment();
    		return f;
    	}
    	
		@Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
			View v = null;
	        if (container == null) {
	            // We have different layouts, and in one of them this
	            // fragment's containing frame doesn't exist.  The fragment
	            // may still be created from its saved state, but there is
	            // no reason to try to create its view hierarchy because it
	            // won't be displayed.  Note this is not needed -- we could
	            // just run the code below, where we would create and return
	            // the view hierarchy; it would just never be used.
	            return null;
	        }

	        // Preferences are loaded before the AppShared fields below are read to set the
	        // buttons.
	        Util.LoadPreferenceSetting(AppShared.gContext);
            v = inflater.inflate(R.layout.fragment_displaysetting, container, false);
            
            radioDefault = (RadioButton) v.findViewById(R.id.radioDefaultBg);
            radioBrown = (RadioButton) v.findViewById(R.id.radioBrownBg);
            radioGreen = (RadioButton) v.findViewById(R.id.radioGreenBg);
            radioBlue = (RadioButton) v.findViewById(R.id.radioBlueBg);
            radioYellow = (RadioButton) v.findViewById(R.id.radioYellowBg);
            radioOrange = (RadioButton) v.findViewById(R.id.radioOrangeBg);
            radioRed = (RadioButton) v.findViewById(R.id.radioRedBg);
            radioSmall = (RadioButton) v.findViewById(R.id.radioSmallSize);
            radioMedium = (RadioButton) v.findViewById(R.id.radioMediumSize);
            radioLarge = (RadioButton) v.findViewById(R.id.radioLargeSize);

            // Background codes 1 to 7 map in order to default, brown, green, blue, yellow, orange
            // and red, and size codes 1 to 3 to small, medium and large. A stored code outside
            // those ranges leaves its whole group unchecked.
            radioDefault.setChecked(AppShared.SafeModeBg == 1 ? true : false);
            radioBrown.setChecked(AppShared.SafeModeBg == 2 ? true : false);
            radioGreen.setChecked(AppShared.SafeModeBg == 3 ? true : false);
            radioBlue.setChecked(AppShared.SafeModeBg == 4 ? true : false);
            radioYellow.setChecked(AppShared.SafeModeBg == 5 ? true : false);
            radioOrange.setChecked(AppShared.SafeModeBg == 6 ? true : false);
            radioRed.setChecked(AppShared.SafeModeBg == 7 ? true : false);
            radioSmall.setChecked(AppShared.SafeModeSize == 1 ? true : false);
            radioMedium.setChecked(AppShared.SafeModeSize == 2 ? true : false);
            radioLarge.setChecked(AppShared.SafeModeSize == 3 ? true : false);
            
            // Listeners are attached only after the initial setChecked calls, so loading the
            // stored state does not fire a save.
            radioDefault.setOnCheckedChangeListener(checkChangeListener);
            radioBrown.setOnCheckedChangeListener(checkChangeListener);
            radioGreen.setOnCheckedChangeListener(checkChangeListener);
            radioBlue.setOnCheckedChangeListener(checkChangeListener);
            radioYellow.setOnCheckedChangeListener(checkChangeListener);
            radioOrange.setOnCheckedChangeListener(checkChangeListener);
            radioRed.setOnCheckedChangeListener(checkChangeListener);
            radioSmall.setOnCheckedChangeListener(checkChangeListener);
            radioMedium.setOnCheckedChangeListener(checkChangeListener);
            radioLarge.setOnCheckedChangeListener(checkChangeListener);

            chkSafeMode = (CheckBox) v.findViewById(R.id.checkSafeMode);
            chkSafeMode.setChecked(AppShared.SafeMode ? true : false);
            chkSafeMode.setOnCheckedChangeListener(checkChangeListener);

            chkScreenLock = (CheckBox) v.findViewById(R.id.checkLockScreen);
            chkScreenLock.setChecked(AppShared.LockScreen ? true : false);
            chkScreenLock.setOnCheckedChangeListener(checkChangeListener);

            chkOpenMain = (CheckBox) v.findViewById(R.id.checkOpenMain);
            chkOpenMain.setChecked(AppShared.OpenMain ? true : false);
            chkOpenMain.setOnCheckedChangeListener(checkChangeListener);

            return v;
		}
		
		private void SaveDisplayPref(CompoundButton check, boolean isChecked) 
		{
			// Radio branches act only on the newly checked button, so the event for the button
			// being unchecked matches nothing and saves nothing; the three checkboxes save both
			// states. Only preferences are written here and AppShared fields are left as they
			// were. A size pick writes two keys, e.g. choosing large stores size 3 together with
			// "0" under pref_cameraview_location_key.
			if (check.getId() == radioDefault.getId() && isChecked) {
				Util.SavePreferenceSetting(AppShared.gContext, "pref_safemode_bg_key", 1);
			} else if (check.getId() == radioBrown.getId() && isChecked) {
				Util.SavePreferenceSetting(AppShared.gContext, "pref_safemode_bg_key", 2);
			} else if (check.getId() == radioGreen.getId() && isChecked) {
				Util.SavePreferenceSetting(AppShared.gContext, "pref_safemode_bg_key", 3);
			} else if (check.getId() == radioBlue.getId() && isChecked) {
				Util.SavePreferenceSetting(AppShared.gContext, "pref_safemode_bg_key", 4);
			} else if (check.getId() == radioYellow.getId() && isChecked) {
				Util.SavePreferenceSetting(AppShared.gContext, "pref_safemode_bg_key", 5);
			} else if (check.getId() == radioOrange.getId() && isChecked) {
				Util.SavePreferenceSetting(AppShared.gContext, "pref_safemode_bg_key", 6);
			} else if (check.getId() == radioRed.getId() && isChecked) {
				Util.SavePreferenceSetting(AppShared.gContext, "pref_safemode_bg_key", 7);
			} else if (check.getId() == chkScreenLock.getId()) {
				Util.SavePreferenceSetting(AppShared.gContext, "pref_lock_screen_key", isChecked);
			} else if (check.getId() == chkSafeMode.getId()) { 
				Util.SavePreferenceSetting(AppShared.gContext, "pref_safe_mode_key", isChecked);
			} else if (check.getId() == radioSmall.getId() && isChecked) {
				Util.SavePreferenceSetting(AppShared.gContext, "pref_safemode_size_key", 1);
                Util.SavePreferenceSetting(AppShared.gContext, "pref_cameraview_location_key", "0");	// reset camera preview location
			} else if (check.getId() == radioMedium.getId() && isChecked) {
				Util.SavePreferenceSetting(AppShared.gContext, "pref_safemode_size_key", 2);
                Util.SavePreferenceSetting(AppShared.gContext, "pref_cameraview_location_key", "0");	// reset camera preview location
			} else if (check.getId() == radioLarge.getId() && isChecked) {
				Util.SavePreferenceSetting(AppShared.gContext, "pref_safemode_size_key", 3);
                Util.SavePreferenceSetting(AppShared.gContext, "pref_cameraview_location_key", "0");	// reset camera preview location
			} else if (check.getId() == chkOpenMain.getId()) { 
				Util.SavePreferenceSetting(AppShared.gContext, "pref_openmain_key", isChecked);
			}
		}
    }

    /**
     * Chooses which dashboard components are displayed. The choices are bits in the single int
     * AppShared.DisplayOption, stored whole under pref_display_key. The screen also has a reset
     * for the component set and their positions.
     */
    public static class SettingsComponentsFragment extends Fragment {

    	private ImageButton btnReset = null;
    	private CheckBox chkPreview = null;
    	private CheckBox chkMap = null;
    	private CheckBox chkSpeedoA = null;
    	private CheckBox chkSpeedoD = null;
    	private CheckBox chkTime = null;
    	private CheckBox chkAltDir = null;

		/**
		 * The cast to CheckBox is fine here because every button given this listener is a
		 * CheckBox.
		 */
		CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() { 
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SaveDisplayPref((CheckBox)buttonView, isChecked);
			}
		};

    	public static SettingsComponentsFragment newInstance() {
    		SettingsComponentsFragment f = new SettingsComponentsFragment();
    		return f;
    	}
    	
		@Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
	        View v = null;

	        if (container == null) {
	            // We have different layouts, and in one of them this
	            // fragment's containing frame doesn't exist.  The fragment
	            // may still be created from its saved state, but there is
	            // no reason to try to create its view hierarchy because it
	            // won't be displayed.  Note this is not needed -- we could
	            // just run the code below, where we would create and return
	            // the view hierarchy; it would just never be used.
	            return null;
	        }

            AppShared.gResources = this.getResources();
	        Util.LoadPreferenceSetting(AppShared.gContext);
            v = inflater.inflate(R.layout.fragment_components, container, false);
            
            chkPreview = (CheckBox) v.findViewById(R.id.checkPreview);
            chkMap = (CheckBox) v.findViewById(R.id.checkMap);
            chkSpeedoA = (CheckBox) v.findViewById(R.id.checkSpeedoAnalog);
            chkSpeedoD = (CheckBox) v.findViewById(R.id.checkSpeedoDigi);
            chkTime = (CheckBox) v.findViewById(R.id.checkTime);
            chkAltDir = (CheckBox) v.findViewById(R.id.checkAltDir);
            
            // A box starts checked only when all bits of its mask are set in DisplayOption; if
            // only the DISPLAY_MAP bits are set, just chkMap starts checked.
            chkPreview.setChecked((AppShared.DisplayOption & AppShared.DISPLAY_CAMERA) == AppShared.DISPLAY_CAMERA ? true : false);
            chkMap.setChecked((AppShared.DisplayOption & AppShared.DISPLAY_MAP) == AppShared.DISPLAY_MAP ? true : false);
            chkSpeedoA.setChecked((AppShared.DisplayOption & AppShared.DISPLAY_SPEEDO_ANAL) == AppShared.DISPLAY_SPEEDO_ANAL ? true : false);
            chkSpeedoD.setChecked((AppShared.DisplayOption & AppShared.DISPLAY_SPEEDO_DIGI) == AppShared.DISPLAY_SPEEDO_DIGI ? true : false);
            chkTime.setChecked((AppShared.DisplayOption & AppShared.DISPLAY_TIME) == AppShared.DISPLAY_TIME ? true : false);
            chkAltDir.setChecked((AppShared.DisplayOption & AppShared.DISPLAY_ALTDIR) == AppShared.DISPLAY_ALTDIR ? true : false);
		
            // Listeners go on after the initial state is set, so showing the screen writes
            // nothing.
            chkPreview.setOnCheckedChangeListener(checkChangeListener);
            chkMap.setOnCheckedChangeListener(checkChangeListener);
            chkSpeedoA.setOnCheckedChangeListener(checkChangeListener);
            chkSpeedoD.setOnCheckedChangeListener(checkChangeListener);
            chkTime.setOnCheckedChangeListener(checkChangeListener);
            chkAltDir.setOnCheckedChangeListener(checkChangeListener);

			btnReset = (ImageButton) v.findViewById(R.id.btnResetSizeLoc);
			btnReset.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Restores the default option set and stores it, then writes "0" to ten
					// component location keys, from the map through the settings button.
					AppShared.DisplayOption = Util.GetDefaultDisplayOption();
					Util.SavePreferenceSetting(AppShared.gContext, "pref_display_key", AppShared.DisplayOption);

		            // Reset component locations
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
		            
	                // After preferences are reloaded, the flags are changed in memory only:
	                // camera, map, analog speedo, time and altdir bits are set and the digital
	                // speedo bit cleared. This result is not written to preferences here, and the
	                // boxes on screen keep their current ticks.
	                Util.LoadPreferenceSetting(AppShared.gContext);
					AppShared.DisplayOption |= AppShared.DISPLAY_CAMERA;
					AppShared.DisplayOption |= AppShared.DISPLAY_MAP;
					AppShared.DisplayOption &= ~AppShared.DISPLAY_SPEEDO_DIGI;
					AppShared.DisplayOption |= AppShared.DISPLAY_SPEEDO_ANAL;
					AppShared.DisplayOption |= AppShared.DISPLAY_TIME;
					AppShared.DisplayOption |= AppShared.DISPLAY_ALTDIR;
				}
			});

            return v;
		}
		
		private void SaveDisplayPref(CheckBox check, boolean isChecked) 
		{
			// bit flag of the component in DisplayOption
			int value = 0;
			
			// Maps the box to a literal bit, sets or clears it, then stores the whole int.
			// Example: DisplayOption 6 with the map box (4) unchecked gives 6 & ~4 = 2. An
			// unmatched id leaves value at 0, so the int is unchanged but saved again.
			if (check.getId() == chkPreview.getId()) value = 2;
			else if (check.getId() == chkMap.getId()) value = 4;
			else if (check.getId() == chkSpeedoA.getId()) value = 8;
			else if (check.getId() == chkSpeedoD.getId()) value = 16;
			else if (check.getId() == chkTime.getId()) value = 32;
			else if (check.getId() == chkAltDir.getId()) value = 64;

			if (isChecked)
				AppShared.DisplayOption |= value;
			else 
				AppShared.DisplayOption &= ~value;
			
			// onCreateView reads the boxes through the AppShared DISPLAY_* masks, so a box reloads
			// as it was saved only while each literal above equals its mask.
			Util.SavePreferenceSetting(AppShared.gContext, "pref_display_key", AppShared.DisplayOption);
		}
    }
    
    /**
     * Edits recording options and owns two overlays: a folder-browser dialog for choosing the
     * app's root folder, and a popup for picking the video size.
     */
    public static class SettingsRecordFragment extends Fragment {

    	private RadioButton radioFull = null;
    	private RadioButton radioPL = null;
    	private RadioButton radioPMSG = null;
    	private RadioButton radioPG = null;
    	private RadioButton radioG = null;
    	private RadioButton radioVLG = null;
    	private RadioButton radioVHG = null;
    	private RadioButton radioNoSplit = null;
    	private RadioButton radioSplit5 = null;
    	private RadioButton radioSplit10 = null;
    	private RadioButton radioSplit15 = null;
    	private RadioButton radioSplit20 = null;
    	private CheckBox check1Min = null;
    	private CheckBox checkGpsOnly = null;
    	private Button btnChangeVSize = null;
    	private ImageButton btnFolderSelect = null;
    	private EditText rootFolder = null;
    	/**
    	 * Static so the static popup adapter can show a newly chosen size here; it points at the
    	 * label of the most recently created view.
    	 */
    	public static TextView txtVideoSize = null;
    	/**
    	 * Static so the static ShowSettingsPopup and the adapter's click handler close the same
    	 * popup. ShowFolderSelect and the folder dialog's cancel button close it too, so the two
    	 * overlays do not stack.
    	 */
    	private static PopupWindow myPopup = null;
        /**
         * Loading dialog opened by ListFolders and dismissed once the listing finishes or fails;
         * null when none is showing.
         */
        private ProgressDialog mProgress = null;
        /**
         * Sort orders cycled by the sort button: 0 newest first by modification time, 1 oldest
         * first, 2 name A to Z and 3 name Z to A, with names compared in lower case.
         */
        private static final int Sort_DZA = 0;
        private static final int Sort_DAZ = 1;
        private static final int Sort_AZ = 2;
        private static final int Sort_ZA = 3;
        /**
         * Static, so the chosen order carries over to every later instance of this fragment in the
         * process.
         */
        private static int mSort = 0;
        /**
         * Filled on each folder row tap with the row's screen position, then its width, height and
         * the left edge of its name text.
         */
        private int[] mItemLocation = new int[2];
        private int[] mItemInfo = new int[3];
        private static int CurrentSettingRequest;
        private static String CurrentSettingValue = "";
        
        /**
         * Pixel sizes for row images, computed from Util.GetDisplayPixel the first time a
         * FileListAdapter is built for this fragment; 0 means not yet computed.
         */
        public int mThumbsize = 0;
        public int mIconsize = 0;
        
    	private RadioButton radioFocusingNone = null;
    	private RadioButton radioFocusingFast = null;
    	private RadioButton radioFocusingSlow = null;

		CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() { 
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SaveDisplayPref((CompoundButton)buttonView, isChecked);
			}
		};
		
    	public static SettingsRecordFragment newInstance() {
    		SettingsRecordFragment f = new SettingsRecordFragment();
    		return f;
    	}

		private View.OnClickListener parentFolderListener = new View.OnClickListener() {
    		@Override
			public void onClick(View v) {
			    // Moves one level up. For "/a/b/" the parent is "/a", since java.io.File drops the
			    // trailing slash. At the filesystem root the parent is null, and an empty parent
			    // is also rejected, so the click changes nothing in either case.
			    AppShared.FvParentFolder = new File(AppShared.FvCurrentFolder).getParent();
			    if(AppShared.FvParentFolder == null)
			    	return;
			    if(AppShared.FvParentFolder.trim().length() < 1) {
			    	return;
			    }
			    AppShared.FvCurrentFolder = AppShared.FvParentFolder;
			    ListFolders(AppShared.FvCurrentFolder);
			}
    	};

    	private View.OnClickListener btnSortListener = new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			// Advances the sort order and wraps after 3: 3 becomes 4, which is past Sort_ZA,
    			// so it goes back to 0. The current folder is then listed again in the new order.
    			mSort ++;
    			if (mSort > Sort_ZA)
    				mSort = Sort_DZA;

    			ListFolders(AppShared.FvCurrentFolder);
    		}
    	};

    	private View.OnClickListener btnResetListener = new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
                // Restores the default root AppShared.RootFolder, saves it, and points the browser
                // position, the parent, the text field and the listing at it.
                Util.SavePreferenceSetting(AppShared.gContext, "pref_root_folder_key", AppShared.RootFolder);
                AppShared.gRootFolder = AppShared.RootFolder;
                AppShared.FvCurrentFolder = AppShared.gRootFolder;
                AppShared.FvParentFolder = AppShared.gRootFolder;
                rootFolder.setText(AppShared.gRootFolder);
    			ListFolders(AppShared.FvCurrentFolder);
    		}  		
    	};
    	
    	private View.OnClickListener btnTestListener = new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			try {
	    			// Tests the browsed folder by creating and removing a fresh subfolder named
	    			// after the current time in milliseconds, e.g. "/x/Cam" is tested as
	    			// "/x/Cam/12345/". Only a message is shown; nothing is saved, and any
	    			// exception is swallowed.
	    			String testFolder = AppShared.FvCurrentFolder;
	    			if (!testFolder.endsWith("/"))
	    				testFolder += "/";
	    			testFolder += String.valueOf(System.currentTimeMillis()) + "/";
	    			boolean result = TestFolderWritable(testFolder);
	    			if (result)
	    				Toast.makeText(AppShared.gContext, "Folder test passed, folder could be used as app folder.", Toast.LENGTH_LONG).show();
	    			else
	    				Toast.makeText(AppShared.gContext, "Folder test failed, please select another folder.", Toast.LENGTH_LONG).show();
    			}
    			catch (Exception e) {}
    		}  		
    	};
    	
    	private View.OnClickListener btnSetListener = new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			// Runs the same test. On success the browsed folder becomes the root, stored with
    			// a trailing "/" added when missing, and the browser lists it again; on failure no
    			// setting changes.
    			String testFolder = AppShared.FvCurrentFolder;
    			if (!testFolder.endsWith("/"))
    				testFolder += "/";
    			testFolder += String.valueOf(System.currentTimeMillis()) + "/";
    			boolean result = TestFolderWritable(testFolder);
    			if (result) {
    				Toast.makeText(AppShared.gContext, "App folder set to " + AppShared.FvCurrentFolder, Toast.LENGTH_LONG).show();
                    AppShared.gRootFolder = AppShared.FvCurrentFolder;
                    if (!AppShared.gRootFolder.endsWith("/"))
                    	AppShared.gRootFolder += "/";
                    Util.SavePreferenceSetting(AppShared.gContext, "pref_root_folder_key", AppShared.gRootFolder);
                    AppShared.FvCurrentFolder = AppShared.gRootFolder;
                    AppShared.FvParentFolder = AppShared.gRootFolder;
                    rootFolder.setText(AppShared.gRootFolder);
        			ListFolders(AppShared.FvCurrentFolder);
    			}
    			else
    				Toast.makeText(AppShared.gContext, "Folder test failed, please select another folder.", Toast.LENGTH_LONG).show();
    		}  		
    	};
    	
		@Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
			View v = null;
	        if (container == null) {
	            // We have different layouts, and in one of them this
	            // fragment's containing frame doesn't exist.  The fragment
	            // may still be created from its saved state, but there is
	            // no reason to try to create its view hierarchy because it
	            // won't be displayed.  Note this is not needed -- we could
	            // just run the code below, where we would create and return
	            // the view hierarchy; it would just never be used.
	            return null;
	        }

	        // Preferences are loaded before any AppShared field below is read or checked.
	        Util.LoadPreferenceSetting(AppShared.gContext);
            v = inflater.inflate(R.layout.fragment_recordsetting, container, false);
            
            radioFull = (RadioButton) v.findViewById(R.id.radioFull);
            radioPL = (RadioButton) v.findViewById(R.id.radioPhotoLarge);
            radioPMSG = (RadioButton) v.findViewById(R.id.radioPMSG);
            radioPG = (RadioButton) v.findViewById(R.id.radioPG);
            radioG = (RadioButton) v.findViewById(R.id.radioG);
            radioVLG = (RadioButton) v.findViewById(R.id.radioVLG);
            radioVHG = (RadioButton) v.findViewById(R.id.radioVHG);
            check1Min = (CheckBox) v.findViewById(R.id.check1Min);
            checkGpsOnly = (CheckBox) v.findViewById(R.id.checkGpsOnly);
            radioSplit5 = (RadioButton) v.findViewById(R.id.radio5Min);
            radioSplit10 = (RadioButton) v.findViewById(R.id.radio10Min);
            radioSplit15 = (RadioButton) v.findViewById(R.id.radio15Min);
            // Split code 1 is not offered on this screen. It becomes 2, in memory and in
            // preferences, and then codes 2, 3 and 4 check the 5, 10 and 15 minute buttons.
            if (AppShared.RecordSplit == 1) {
            	AppShared.RecordSplit = 2;
            	// reset an unsupported value to the default
                Util.SavePreferenceSetting(AppShared.gContext, "pref_split_record_key", 2);
            }
            radioSplit5.setChecked(AppShared.RecordSplit == 2 ? true : false);
            radioSplit10.setChecked(AppShared.RecordSplit == 3 ? true : false);
            radioSplit15.setChecked(AppShared.RecordSplit == 4 ? true : false);
            radioSplit5.setOnCheckedChangeListener(checkChangeListener);
            radioSplit10.setOnCheckedChangeListener(checkChangeListener);
            radioSplit15.setOnCheckedChangeListener(checkChangeListener);
            
            radioFull.setChecked(AppShared.RecordButtonAction == 1 ? true : false);
            radioPL.setChecked(AppShared.RecordButtonAction == 4 ? true : false);
            if (AppShared.RecordButtonAction != 1 && AppShared.RecordButtonAction != 4) {
            	AppShared.RecordButtonAction = 1;
            	// reset an unsupported value to the default
                Util.SavePreferenceSetting(AppShared.gContext, "pref_record_button_action_key", 1);
            }
            // Mode codes 2 to 6 map to the PMSG, PG, G, VLG and VHG buttons; any other stored mode
            // becomes 3.
            radioPMSG.setChecked(AppShared.RecordMode == 2 ? true : false);
            radioPG.setChecked(AppShared.RecordMode == 3 ? true : false);
            radioG.setChecked(AppShared.RecordMode == 4 ? true : false);
            radioVLG.setChecked(AppShared.RecordMode == 5 ? true : false);
            radioVHG.setChecked(AppShared.RecordMode == 6 ? true : false);
            if (AppShared.RecordMode != 2 && AppShared.RecordMode != 3 && AppShared.RecordMode != 4 && AppShared.RecordMode != 5 && AppShared.RecordMode != 6) {
            	AppShared.RecordMode = 3;
            	// reset an unsupported value to the default
                Util.SavePreferenceSetting(AppShared.gContext, "pref_record_mode_key", 3);
            }
            check1Min.setChecked(AppShared.Record1PS ? true : false);
            checkGpsOnly.setChecked(AppShared.GpsOnlyBatterySave ? true : false);
            
            // Listeners are attached after the initial state and the code repairs above, so
            // opening the screen saves only those repairs.
            radioFull.setOnCheckedChangeListener(checkChangeListener);
            radioPL.setOnCheckedChangeListener(checkChangeListener);
            radioPMSG.setOnCheckedChangeListener(checkChangeListener);
            radioPG.setOnCheckedChangeListener(checkChangeListener);
            radioG.setOnCheckedChangeListener(checkChangeListener);
            check1Min.setOnCheckedChangeListener(checkChangeListener);
            checkGpsOnly.setOnCheckedChangeListener(checkChangeListener);
            radioVLG.setOnCheckedChangeListener(checkChangeListener);
            radioVHG.setOnCheckedChangeListener(checkChangeListener);
            
            radioFocusingNone = (RadioButton) v.findViewById(R.id.radioFocusingNone);
            radioFocusingFast = (RadioButton) v.findViewById(R.id.radioFocusingFast);
            radioFocusingSlow = (RadioButton) v.findViewById(R.id.radioFocusingSlow);
            // Focusing codes 1, 2 and 3 map to none, fast and slow.
            radioFocusingNone.setChecked(AppShared.ContinuousFocusing == 1 ? true : false);
            radioFocusingFast.setChecked(AppShared.ContinuousFocusing == 2 ? true : false);
            radioFocusingSlow.setChecked(AppShared.ContinuousFocusing == 3 ? true : false);
            radioFocusingNone.setOnCheckedChangeListener(checkChangeListener);
            radioFocusingFast.setOnCheckedChangeListener(checkChangeListener);
            radioFocusingSlow.setOnCheckedChangeListener(checkChangeListener);

            final TextView txtTimelapse = (TextView) v.findViewById(R.id.txtTimelapseValue);
            final SeekBar seekTimelapse = (SeekBar) v.findViewById(R.id.seekTimelapse);
            txtTimelapse.setText(String.valueOf(AppShared.TimelapseValue));
            seekTimelapse.setProgress(AppShared.TimelapseValue);
            seekTimelapse.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekbar) { }
				@Override
				public void onStartTrackingTouch(SeekBar seekbar) { }
				@Override
				public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
					// Values below 10 are pushed back up: dragging to 4 sets the bar to 10, which
					// fires this listener again with 10 and takes the else branch. The lowest
					// value stored is therefore 10, and each call, including that second one,
					// saves the current value.
					if (progress < 10) {
						seekTimelapse.setProgress(10);
						AppShared.TimelapseValue = 10;
						txtTimelapse.setText(String.valueOf(10));
					}
					else { 
						AppShared.TimelapseValue = progress;
						txtTimelapse.setText(String.valueOf(progress));
					}
					seekTimelapse.invalidate();

					// save setting
                    Util.SavePreferenceSetting(AppShared.gContext, "pref_timelapse_value_key", AppShared.TimelapseValue);
				}
            });

            rootFolder = (EditText) v.findViewById(R.id.editRecFolder);
            // Shows the current root; the browser's reset and set buttons rewrite this field when
            // they change the root.
            rootFolder.setText(AppShared.gRootFolder);
            // The button opens or closes the folder browser through ShowFolderSelect.
            btnFolderSelect = (ImageButton) v.findViewById(R.id.btnFolderSelect);
            btnFolderSelect.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				ShowFolderSelect();
    			}
            });

            txtVideoSize = (TextView) v.findViewById(R.id.txtVideoSize);
            txtVideoSize.setText(AppShared.RecordVideoSize);
            btnChangeVSize = (Button) v.findViewById(R.id.btnChangeVideoSize);
            btnChangeVSize.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				// Reloads the stored size and the video-size preference data before
    				// ShowSettingsPopup builds its list from AppShared.gVideoSizes.
    				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppShared.gContext);
    				AppShared.RecordVideoSize = prefs.getString("pref_camera_videosize_key", AppShared.gContext.getString(R.string.pref_camera_videosize_default));
    				Util.LoadVideoSizePreference(AppShared.gContext, prefs);
    				ShowSettingsPopup();
    			}
            });

            return v;
		}
		
		private void SaveDisplayPref(CompoundButton check, boolean isChecked) 
		{
			// Unlike the other settings fragments, this method updates both the preference and the
			// AppShared field, so the checks further down see a new value at once. Choosing record
			// action 4 also forces mode 3 and ticks radioPG.
			if (check.getId() == radioFull.getId() && isChecked) {
				Util.SavePreferenceSetting(AppShared.gContext, "pref_record_button_action_key", 1);
				AppShared.RecordButtonAction = 1;
			} else if (check.getId() == radioPL.getId() && isChecked) {
				Util.SavePreferenceSetting(AppShared.gContext, "pref_record_button_action_key", 4);
				AppShared.RecordButtonAction = 4;
				Util.SavePreferenceSetting(AppShared.gContext, "pref_record_mode_key", 3);
				AppShared.RecordMode = 3;
				radioPG.setChecked(true);
			} else if (check.getId() == check1Min.getId()) {
				Util.SavePreferenceSetting(AppShared.gContext, "pref_record_1ps_key", isChecked);
			} else if (check.getId() == checkGpsOnly.getId()) {
				Util.SavePreferenceSetting(AppShared.gContext, "pref_gpsonly_battery_save_key", isChecked);
			} else if (check.getId() == radioSplit5.getId() && isChecked) {
				Util.SavePreferenceSetting(AppShared.gContext, "pref_split_record_key", 2);
				AppShared.RecordSplit = 2;
			} else if (check.getId() == radioSplit10.getId() && isChecked) {
				Util.SavePreferenceSetting(AppShared.gContext, "pref_split_record_key", 3);
				AppShared.RecordSplit = 3;
			} else if (check.getId() == radioSplit15.getId() && isChecked) {
				Util.SavePreferenceSetting(AppShared.gContext, "pref_split_record_key", 4);
				AppShared.RecordSplit = 4;
			} else if (check.getId() == radioFocusingNone.getId() && isChecked) {
				Util.SavePreferenceSetting(AppShared.gContext, "pref_continuous_focusmode_key", 1);
				AppShared.ContinuousFocusing = 1;
			} else if (check.getId() == radioFocusingFast.getId() && isChecked) {
				Util.SavePreferenceSetting(AppShared.gContext, "pref_continuous_focusmode_key", 2);
				AppShared.ContinuousFocusing = 2;
			} else if (check.getId() == radioFocusingSlow.getId() && isChecked) {
				Util.SavePreferenceSetting(AppShared.gContext, "pref_continuous_focusmode_key", 3);
				AppShared.ContinuousFocusing = 3;
			} 
			
			else { 
				// Any event that no earlier branch took ends up here, including a button being
				// unchecked. While action 4 is active the sender is unchecked and radioPG ticked
				// again, which keeps mode 3 as the only mode that action allows. Otherwise a newly
				// checked mode is saved, and radioPG is unticked by hand for modes 2, 4, 5 and 6.
				if (AppShared.RecordButtonAction != 4) {
					if (check.getId() == radioPMSG.getId() && isChecked) {
						Util.SavePreferenceSetting(AppShared.gContext, "pref_record_mode_key", 2);
						AppShared.RecordMode = 2;
						radioPG.setChecked(false);
					} else if (check.getId() == radioPG.getId() && isChecked) {
						Util.SavePreferenceSetting(AppShared.gContext, "pref_record_mode_key", 3);
						AppShared.RecordMode = 3;
					} else if (check.getId() == radioG.getId() && isChecked) {
						Util.SavePreferenceSetting(AppShared.gContext, "pref_record_mode_key", 4);
						AppShared.RecordMode = 4;
						radioPG.setChecked(false);
					} else if (check.getId() == radioVLG.getId() && isChecked) {
						Util.SavePreferenceSetting(AppShared.gContext, "pref_record_mode_key", 5);
						AppShared.RecordMode = 5;
						radioPG.setChecked(false);
					} else if (check.getId() == radioVHG.getId() && isChecked) {
						Util.SavePreferenceSetting(AppShared.gContext, "pref_record_mode_key", 6);
						AppShared.RecordMode = 6;
						radioPG.setChecked(false);
					}
				}
				else {
					check.setChecked(false);
					radioPG.setChecked(true);
				}
			}
		}
		
		/**
		 * Acts as a toggle. When a folder dialog is already showing, it is only dismissed and cleared,
		 * and a second call builds a new one. Any open video-size popup is closed first so the two
		 * never overlap.
		 */
		private void ShowFolderSelect()
		{
			// dismiss other window if already open 
			if (myPopup != null) {
				try {
					myPopup.dismiss();
				}
				catch (Exception e) { }
			}

			try {
				if (dialogFolderSelect != null && dialogFolderSelect.isShowing()) {
					dialogFolderSelect.dismiss();
					dialogFolderSelect = null;
					return;
				}
				else {
		    		// A full-screen translucent dialog without a title bar, which can be closed
		    		// with back or a touch outside.
		    		dialogFolderSelect = new Dialog(AppSettings.mContext, android.R.style.Theme_Translucent_NoTitleBar);  
					Window window = dialogFolderSelect.getWindow();
					window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
					window.setGravity(Gravity.CENTER);
					window.setBackgroundDrawable(new BitmapDrawable());
					dialogFolderSelect.setCancelable(true);
					dialogFolderSelect.setCanceledOnTouchOutside(true);
					dialogFolderSelect.setContentView(R.layout.popupfolderselect);
				}
			}
			catch (Exception e) { e.printStackTrace(); return; }
			
            // Browsing starts at the current root, with a trailing "/" added when missing:
            // "/x/Cam" becomes "/x/Cam/".
            AppShared.FvCurrentFolder = AppShared.gRootFolder;
            if (!AppShared.FvCurrentFolder.endsWith("/"))
            	AppShared.FvCurrentFolder += "/";
 
			File file = new File(AppShared.FvCurrentFolder);
			// listFiles returns null when the path is not a readable directory. The root is then
			// reset to AppShared.RootFolder and saved, and the dialog built above is not shown in
			// this call.
			if (file.listFiles() == null) 
			{
                Util.SavePreferenceSetting(AppShared.gContext, "pref_root_folder_key", AppShared.RootFolder);
                AppShared.gRootFolder = AppShared.RootFolder;
                AppShared.FvCurrentFolder = AppShared.gRootFolder;
                AppShared.FvParentFolder = AppShared.gRootFolder;
                rootFolder.setText(AppShared.gRootFolder);
    			Toast.makeText(AppShared.gContext, "Record folder not found, folder is reset to default.", Toast.LENGTH_LONG).show();
			}
			else 
			{
				File[] files = new File(AppShared.FvCurrentFolder).listFiles();
				Arrays.sort(files, new Comparator<File>(){
					public int compare(File f1, File f2) {
						if (mSort == Sort_AZ)
							return f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase());
						else if (mSort == Sort_ZA)
							return f2.getName().toLowerCase().compareTo(f1.getName().toLowerCase());
						else if (mSort == Sort_DAZ) {
        					return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
						}
						else if (mSort == Sort_DZA) {
        					return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified()); 
						}
						else
							return 0;
					} });
	
				// The views are looked up in the new dialog and kept in fragment fields, because
				// ListFolders and getFolderFileList update them after this method returns.
				lstFolders = (ListView) dialogFolderSelect.findViewById(R.id.lstFileList);
	            txtCurrentFolder = (TextView) dialogFolderSelect.findViewById(R.id.txtCurrentFolder);
	            txtCurrentFolder.setText(AppShared.FvCurrentFolder);
	            txtCurrentFolderPath = (TextView) dialogFolderSelect.findViewById(R.id.txtCurrentFolderPath);
                btnCancelFolder = (Button) dialogFolderSelect.findViewById(R.id.btnFolderCancel);
                btnCancelFolder.setOnClickListener(new View.OnClickListener() {
        			@Override
        			public void onClick(View v) {
        				// Also closes the size popup, then clears the static dialog reference so
        				// the next ShowFolderSelect builds a new dialog instead of toggling.
        				if (myPopup != null) {
        					myPopup.dismiss();
        				}
        				dialogFolderSelect.cancel();
						dialogFolderSelect.dismiss();
        				dialogFolderSelect = null;
        			}		
                });
                btnPrevFolder = (ImageButton) dialogFolderSelect.findViewById(R.id.btnGoPreviousFolder);
				btnPrevFolder.setOnClickListener(parentFolderListener);
				btnSort = (ImageButton) dialogFolderSelect.findViewById(R.id.imgbtnSort);
				btnSort.setOnClickListener(btnSortListener);

                btnResetFolder = (Button) dialogFolderSelect.findViewById(R.id.btnFolderReset);
                btnResetFolder.setOnClickListener(btnResetListener);

                btnTestFolder = (Button) dialogFolderSelect.findViewById(R.id.btnFolderTest);
                btnTestFolder.setOnClickListener(btnTestListener);

                btnSetFolder = (Button) dialogFolderSelect.findViewById(R.id.btnFolderSet);
                btnSetFolder.setOnClickListener(btnSetListener);

                // The listing is started before show; ListFolders only queues the file scan, which
                // runs after this method returns.
                ListFolders(AppShared.FvCurrentFolder);

				if(!dialogFolderSelect.isShowing()) {
					dialogFolderSelect.show();
				}
			}
		}

		private boolean TestFolderWritable(String path)
		{
			// Returns true only if the path did not yet exist and mkdir created it; the new folder
			// is then deleted again. An existing path, a missing parent folder or an exception all
			// give false.
			boolean success = false;
			try {
				File folder = new File(path);
				if (!folder.exists()) {
					success = folder.mkdir();
					if (success)
						folder.delete();
				}
			}
			catch (Exception e) { }
			return success;
		}
		
        private void ListFolders(String currentfolder)
        {
        	// Needs the label views set up by ShowFolderSelect. The folder's name and full path go
        	// to the two labels before the loading dialog appears.
        	AppShared.FvCurrentFolder = currentfolder;
			File f = new File(AppShared.FvCurrentFolder);
            txtCurrentFolder.setText(f.getName().toString());
            txtCurrentFolderPath.setText(AppShared.FvCurrentFolder);
    		mProgress = ProgressDialog.show(AppShared.gContext, AppShared.gResources.getString(R.string.str_loading),
    				AppShared.gResources.getString(R.string.str_please_wait), true);

            // A Handler built with no arguments posts to the calling thread's looper, so the scan
            // runs after the current click or setup code has returned.
            Handler h = new Handler();
    		h.post(listFolderRun);
        }
        
        private Runnable listFolderRun = new Runnable() {
			public void run() {
	    		// Reads AppShared.FvCurrentFolder when it runs, not when it was posted. For a path
	    		// that cannot be listed, it only dismisses the loading dialog and leaves the
	    		// previous list in place.
	    		File[] files = new File(AppShared.FvCurrentFolder).listFiles();
	    		if (files != null) {
		    		Arrays.sort(files, new Comparator<File>(){
		    			public int compare(File f1, File f2) {
		    				if (mSort == Sort_AZ)
		    					return f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase());
		    				else if (mSort == Sort_ZA)
		    					return f2.getName().toLowerCase().compareTo(f1.getName().toLowerCase());
		    				else if (mSort == Sort_DAZ) {
		    					return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
		    				}
		    				else if (mSort == Sort_DZA) {
		    					return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
		    				}
		    				else
		    					return 0;
		    			} 
		    		});
		    
		    		getFolderFileList(files);
	    		}
	    		else if (mProgress != null) {
	    			mProgress.dismiss();
	    			mProgress = null;
	    		}
	    	}
	    };

        private boolean getFolderFileList(File[] files)
        {
    		boolean retValue = true;
    		try {
	    		final ArrayList<File> arr = new ArrayList<File>();
	    		// Only readable directories become rows, so files are not shown; a folder holding
	    		// two subfolders and a photo yields two rows.
	    		for (File file : files) {
	    			if (file.canRead()) {
		    			if (file.isDirectory())
		    				arr.add(file);
	    			}
	    		}
	
	    		// A new adapter and click listener replace the old ones on each listing, and the
	    		// listener works on this call's list of folders.
	    		lstFolders.setItemsCanFocus(false);
	    		lstFolders.setAdapter(new FileListAdapter(AppShared.gContext, R.layout.filelist, arr));
	    		lstFolders.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
	    	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    	        	view.getLocationOnScreen(mItemLocation);
	    	        	TextView text1 = (TextView)view.findViewById(R.id.txtFileFolderName);
	    				mItemInfo[0] =  view.getWidth();
	    				mItemInfo[1] =  view.getHeight();
	    				mItemInfo[2] =  text1.getLeft();

		    	        int selindex = (int)id;	// we bind id to index
		    	        // ArrayAdapter reports each row's id as its position, so the id indexes
		    	        // arr directly.
		    	        File file = arr.get(selindex);
	
		    	        if (!file.canWrite()) {
	                	}
		                
	                	if (file.isDirectory()) {
	                		// Descends into the tapped folder: the current path becomes the
	                		// parent, then the child's name is appended and that folder is listed.
	                		AppShared.FvParentFolder = AppShared.FvCurrentFolder;
    						// Joins the folder's own name (the row shows it in lower case) with
    						// exactly one "/", whether or not the current path already ends with one.
    						if (AppShared.FvCurrentFolder.endsWith("/"))
    							AppShared.FvCurrentFolder += file.getName();
    						else
    							AppShared.FvCurrentFolder += "/" + file.getName();
    						ListFolders(AppShared.FvCurrentFolder);
	    				}
	    	        }
	    	    });
    		}
    		catch (Exception e) {
    			// Any exception while building the list makes the method return false; the loading
    			// dialog is still dismissed by the finally block.
    			retValue = false;
    		}
    		finally {
    			if (mProgress != null && mProgress.isShowing()) {
    				try {
    					mProgress.dismiss();
    					mProgress = null;
    				}
    				catch (Exception e) { }
    			}
    		}

    		return retValue;
        }
        
        /**
         * An inner class rather than static, because its constructor fills the fragment's
         * mThumbsize and mIconsize on first use.
         */
        private class FileListAdapter extends ArrayAdapter
        {
		    private List files;
	        
        	public FileListAdapter(Context context, int textViewResourceId, List objects) {
		        super(context, textViewResourceId, objects);
		        files = objects;
				if (mThumbsize < 1)
					mThumbsize = Util.GetDisplayPixel(AppShared.gContext, 48);
		        if (mIconsize < 1)
		        	mIconsize = Util.GetDisplayPixel(AppShared.gContext, 32);
	        }
	        
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
		        
		        View v = convertView;
		        // Reuses a recycled row when given one; name, size, date and icon are all set
		        // again for the row's file.
		        if (v == null) {
		            LayoutInflater inflater = (LayoutInflater) AppShared.gActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		            v = inflater.inflate(R.layout.filelist, null);
		        }
		        File f = (File) files.get(position);
		        String fileName = f.getName().toLowerCase(); 

		        if (fileName != null) {
		        	TextView txtFile = (TextView) v.findViewById(R.id.txtFileFolderName);
		        	if (position == 0)
		        		txtFile.setText(fileName);
		        	else {
		        		txtFile.setText(fileName);
		        	}

		        	TextView fileSize = (TextView) v.findViewById(R.id.txtFileSize);
		        	TextView fileDate = (TextView) v.findViewById(R.id.txtFileDate);
		        	
	        		if (f.isFile()) {
        				// Sizes above 516 bytes are shown in KB with one decimal, so 2048 bytes
        				// gives 2.0 KB; smaller sizes are shown in bytes, e.g. 300 B.
        				if (f.length() > 516)
        					fileSize.setText(String.format("%1$.1f KB", (double)f.length() / 1024.0));
        				else
        					fileSize.setText(String.valueOf(f.length() + " B"));
	        		}
	        		else if (f.isDirectory()) {
        				// The count covers every entry in the directory, files and subfolders
        				// alike. A folder that can't be listed counts 0.
        				File[] entries = f.listFiles();
        				int count = (entries != null) ? entries.length : 0;
        				fileSize.setText(String.valueOf(count + " file(s)"));
        			}
	        			
        			// Files and folders both get their modification date, formatted with
        			// AppShared.formatDate.
        			Date dt = new Date(f.lastModified());
        			fileDate.setText(AppShared.formatDate.format(dt));
		
        			ImageView imgType = (ImageView) v.findViewById(R.id.imgFileType);
        			LinearLayout layout = (LinearLayout)v.findViewById(R.id.layoutImage);
        			layout.setPadding(1, 1, 1, 1);
        			LinearLayout.LayoutParams paramIcon = new LinearLayout.LayoutParams(mIconsize, mIconsize);
        			LinearLayout.LayoutParams paramImage = new LinearLayout.LayoutParams(mThumbsize, mThumbsize);
        			
		        	if (position < 0) {
	        			paramIcon.gravity = Gravity.CENTER;
	        			layout.setLayoutParams(paramIcon);
			        	imgType.setImageResource(R.drawable.ic_action_back);
		        	}
		        	else {
		        		// Folders get the archive icon and anything else the playlist icon, each
		        		// in a centred frame of icon size.
		        		if (!f.isDirectory()) {
			        		paramIcon.gravity = Gravity.CENTER;
		        			layout.setLayoutParams(paramIcon);
				        	imgType.setImageResource(R.drawable.ic_menu_clear_playlist);
		        		}
		        		else {
		        			paramIcon.gravity = Gravity.CENTER;
			        		layout.setLayoutParams(paramIcon);
		        			if (f.isDirectory())
		        				imgType.setImageResource(R.drawable.ic_menu_archive);
		        			else
		        				imgType.setImageResource(R.drawable.ic_menu_clear_playlist);
		        		}
		        	}
		        }
		        return v;
			}
        }
        
        /**
         * Static so the static ShowSettingsPopup can build it. The adapter is the click listener
         * for both the row frame and its radio button.
         */
        private static class SettingsPopupAdapter extends ArrayAdapter implements View.OnClickListener {
        	
            private List settingList;

        	public SettingsPopupAdapter(Context context, int textViewResourceId, List objects) {
		        super(context, textViewResourceId, objects);
		        settingList = objects;
	        }
        	
        	public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			if (v == null) {
				LayoutInflater inflater = (LayoutInflater) AppShared.gActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.settingslist, null);
			}

			// split strings by ","; it is to put both text and value in same format
			String setting = (String)settingList.get(position);
			// Each entry needs at least three comma-separated fields: label, value and a current
			// flag. Example: "Label,val,1" shows Label, tags both views with val and ticks the
			// radio because the third field is "1".
			String[] settingValues = setting.trim().split(",");

			FrameLayout layoutItem = (FrameLayout)v.findViewById(R.id.layoutItem);
			layoutItem.setTag(settingValues[1]);
			layoutItem.setOnClickListener(this);

			TextView settingEntry = (TextView) v.findViewById(R.id.txtSettingEntry);
			settingEntry.setText(settingValues[0]);
			
			RadioButton currentValue = (RadioButton) v.findViewById(R.id.radioCurrentValue);
			currentValue.setTag(settingValues[1]);
			if (settingValues[2].equals("1"))
				currentValue.setChecked(true);
			else
				currentValue.setChecked(false);
			currentValue.setOnClickListener(this);
			
			return v;
			} 

			@Override
			public void onClick(View v) 
			{
	    		// The tag set in getView carries the chosen value. It is stored in
	    		// AppShared.RecordVideoSize, saved under pref_camera_videosize_key and shown in
	    		// the record fragment's static label, and then the popup closes.
	    		CurrentSettingValue = (String)v.getTag();
                AppShared.RecordVideoSize = CurrentSettingValue;
                Util.SavePreferenceSetting(getContext(), "pref_camera_videosize_key", CurrentSettingValue);
	    		txtVideoSize.setText(AppShared.RecordVideoSize);

	    		// Close the popup window
				if (myPopup != null) {
					myPopup.dismiss();
				}
			}
        }
        
    	private static void ShowSettingsPopup() 
    	{
    		// Any older popup is dismissed first, so only the newest one stays open.
    		if (myPopup != null)
    			myPopup.dismiss();
    		
        	LayoutInflater inflater = AppShared.gActivity.getLayoutInflater();
            View pv = AppShared.gActivity.getWindow().getDecorView();
        	
        	int w = Util.GetDisplayPixel(AppShared.gContext, 250);
        	int h = Util.GetDisplayPixel(AppShared.gContext, 300);
        	
        	View view = inflater.inflate(R.layout.popupsettings, null, false);
        	// A focusable popup of 250 by 300, both converted by Util.GetDisplayPixel, centred
        	// over the activity's decor view with the dialog animation.
        	myPopup = new PopupWindow(view, w, h, true);
        	myPopup.setAnimationStyle(android.R.style.Animation_Dialog);
        	myPopup.showAtLocation(pv, Gravity.CENTER, 0, 0);
	
        	ListView listView = (ListView) view.findViewById(R.id.lstvwSettingEntries);
	        // The list is filled from AppShared.gVideoSizes after the popup is shown, and update
	        // is called last so the popup takes in the final content.
	        settingsAdapter = new SettingsPopupAdapter(AppShared.gContext, R.layout.settingslist, AppShared.gVideoSizes);
			listView.setAdapter(settingsAdapter);
        		
        	Button btnCancel = (Button) view.findViewById(R.id.btnCancelSetting);
			btnCancel.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				if (myPopup != null) {
    					myPopup.dismiss();
    				}
    			}		
            });

			TextView txtTitle = (TextView) view.findViewById(R.id.txtSettingTitle);
    		txtTitle.setText(AppShared.gResources.getString(R.string.pref_camera_videosize_dialogtitle));

			myPopup.update();
		}
    	
		/**
		 * Static because the static ShowSettingsPopup creates it; a new one replaces it each time
		 * the popup opens.
		 */
		private static SettingsPopupAdapter settingsAdapter;

        private ImageButton btnSort;
        private ImageButton btnPrevFolder;
        private ImageButton btnShowHelp;
        private ImageButton btnCloseHelp;
        private Button btnCancelFolder;
        private Button btnResetFolder;
        private Button btnTestFolder;
        private Button btnSetFolder;
        private ListView lstFolders;
        private TextView txtCurrentFolder;
        private TextView txtCurrentFolderPath;
        private LinearLayout layoutHelp;
    }
    
    /**
     * Stores image format and quality choices: JPG is code 1 and PNG 2 under pref_image_ext_key,
     * quality low, medium and high are 1, 2 and 3, and PNG transparency is a plain boolean.
     */
    public static class SettingsFileFragment extends Fragment {

    	private RadioButton radioJpg = null;
    	private RadioButton radioPng = null;
    	private RadioButton radioLow = null;
    	private RadioButton radioMedium = null;
    	private RadioButton radioHigh = null;
    	private CheckBox checkPngTransparency = null;

		CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() { 
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SaveDisplayPref((CompoundButton)buttonView, isChecked);
			}
		};
    	
    	public static SettingsFileFragment newInstance() {
    		SettingsFileFragment f = new SettingsFileFragment();
    		return f;
    	}
    	
		@Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
			View v = null;
	        if (container == null) {
	            // We have different layouts, and in one of them this
	            // fragment's containing frame doesn't exist.  The fragment
	            // may still be created from its saved state, but there is
	            // no reason to try to create its view hierarchy because it
	            // won't be displayed.  Note this is not needed -- we could
	            // just run the code below, where we would create and return
	            // the view hierarchy; it would just never be used.
	            return null;
	        }

	        Util.LoadPreferenceSetting(AppShared.gContext);
            v = inflater.inflate(R.layout.fragment_filesetting, container, false);
            
            checkPngTransparency = (CheckBox) v.findViewById(R.id.checkPngTransparency);
            radioJpg = (RadioButton) v.findViewById(R.id.radioJpg);
            radioPng = (RadioButton) v.findViewById(R.id.radioPng);
            radioLow = (RadioButton) v.findViewById(R.id.radioLow);
            radioMedium = (RadioButton) v.findViewById(R.id.radioMedium);
            radioHigh = (RadioButton) v.findViewById(R.id.radioHigh);
            
            // The buttons are set from AppShared before their listeners are attached, so showing
            // the screen writes nothing.
            checkPngTransparency.setChecked(AppShared.PngTransparency ? true : false);
            radioJpg.setChecked(AppShared.FileExtension == 1 ? true : false);
            radioPng.setChecked(AppShared.FileExtension == 2 ? true : false);
            radioLow.setChecked(AppShared.JpgQuality == 1 ? true : false);
            radioMedium.setChecked(AppShared.JpgQuality == 2 ? true : false);
            radioHigh.setChecked(AppShared.JpgQuality == 3 ? true : false);

	        checkPngTransparency.setOnCheckedChangeListener(checkChangeListener);
	        radioJpg.setOnCheckedChangeListener(checkChangeListener);
	        radioPng.setOnCheckedChangeListener(checkChangeListener);
	        radioLow.setOnCheckedChangeListener(checkChangeListener);
	        radioMedium.setOnCheckedChangeListener(checkChangeListener);
	        radioHigh.setOnCheckedChangeListener(checkChangeListener);
            
            return v;
		}
		
		private void SaveDisplayPref(CompoundButton check, boolean isChecked) 
		{
			// The transparency box saves both states; the radios save only when newly checked, so
			// their unchecked partner's event is ignored.
			if (check.getId() == checkPngTransparency.getId()) {				
				Util.SavePreferenceSetting(AppShared.gContext, "pref_png_transparency_key", isChecked);
			}
			else if (check.getId() == radioJpg.getId() && isChecked) {
				Util.SavePreferenceSetting(AppShared.gContext, "pref_image_ext_key", 1);
			} 
			else if (check.getId() == radioPng.getId() && isChecked) {
				Util.SavePreferenceSetting(AppShared.gContext, "pref_image_ext_key", 2);
			} 
			else if (check.getId() == radioLow.getId() && isChecked) {
				Util.SavePreferenceSetting(AppShared.gContext, "pref_jpg_quality_key", 1);
			} 
			else if (check.getId() == radioMedium.getId() && isChecked) {
				Util.SavePreferenceSetting(AppShared.gContext, "pref_jpg_quality_key", 2);
			} 
			else if (check.getId() == radioHigh.getId() && isChecked) {
				Util.SavePreferenceSetting(AppShared.gContext, "pref_jpg_quality_key", 3);
			} 
		}
    }
    
    /**
     * Stores map display options: five on/off checkboxes and an opacity value from the seek bar.
     */
    public static class SettingsMapFragment extends Fragment {

    	private CheckBox checkSatellite;
    	private CheckBox checkTraffic;
    	private CheckBox checkTransluentMap;
    	private CheckBox checkMapRotation;
    	private CheckBox checkSquareMap;
    	
		CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() { 
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SaveDisplayPref((CompoundButton)buttonView, isChecked);
			}
		};
    	
    	public static SettingsMapFragment newInstance() {
    		SettingsMapFragment f = new SettingsMapFragment();
    		return f;
    	}
    	
		@Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
			View v = null;
	        if (container == null) {
	            // We have different layouts, and in one of them this
	            // fragment's containing frame doesn't exist.  The fragment
	            // may still be created from its saved state, but there is
	            // no reason to try to create its view hierarchy because it
	            // won't be displayed.  Note this is not needed -- we could
	            // just run the code below, where we would create and return
	            // the view hierarchy; it would just never be used.
	            return null;
	        }

	        Util.LoadPreferenceSetting(AppShared.gContext);
            v = inflater.inflate(R.layout.fragment_mapsetting, container, false);
            
            checkTransluentMap = (CheckBox) v.findViewById(R.id.checkTranslucent);
            checkMapRotation = (CheckBox) v.findViewById(R.id.checkMapRotation);
            checkSatellite = (CheckBox) v.findViewById(R.id.checkSatellite);
            checkTraffic = (CheckBox) v.findViewById(R.id.checkTraffic);
            checkSquareMap = (CheckBox) v.findViewById(R.id.checkUseSquareMap);
            final TextView txtOpacity = (TextView) v.findViewById(R.id.txtOpacity);
            final SeekBar seekOpacity = (SeekBar) v.findViewById(R.id.seekOpacity);
        	txtOpacity.setText(String.valueOf(AppShared.TranslucentMapValue));
        	seekOpacity.setProgress(AppShared.TranslucentMapValue);
        	// Attached after the bar's initial progress is set, so loading does not save. After
        	// that, each step of a drag stores the value, saves it and shows the same number in
        	// the label.
        	seekOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				public void onStopTrackingTouch(SeekBar seekbar) { }
				public void onStartTrackingTouch(SeekBar seekbar) { }
				public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
					AppShared.TranslucentMapValue = progress;
					txtOpacity.setText(String.valueOf(progress));
					txtOpacity.invalidate();
					Util.SavePreferenceSetting(AppShared.gContext, "pref_translucent_map_value_key", AppShared.TranslucentMapValue);
				}
        	});
            
            checkTransluentMap.setChecked(AppShared.TranslucentMap ? true : false);
            checkMapRotation.setChecked(AppShared.MapRotation ? true : false);
            checkSatellite.setChecked(AppShared.MapOverlaySatellite ? true : false);
            checkTraffic.setChecked(AppShared.MapOverlayTraffic ? true : false);
            checkSquareMap.setChecked(AppShared.MapSquare ? true : false);
            
            // Listeners are attached after the stored states are applied, so opening the screen
            // does not write them back.
            checkTransluentMap.setOnCheckedChangeListener(checkChangeListener);
            checkMapRotation.setOnCheckedChangeListener(checkChangeListener);
            checkSatellite.setOnCheckedChangeListener(checkChangeListener);
            checkTraffic.setOnCheckedChangeListener(checkChangeListener);
            checkSquareMap.setOnCheckedChangeListener(checkChangeListener);
            
            return v;
		}
		
		private void SaveDisplayPref(CompoundButton check, boolean isChecked) 
		{
			// Each box has its own key and saves both states; AppShared fields are not changed
			// here.
			if (check.getId() == checkTraffic.getId()) {				
				Util.SavePreferenceSetting(AppShared.gContext, "pref_map_overlay_traffic_key", isChecked);
			}
			else if (check.getId() == checkSatellite.getId()) {				
				Util.SavePreferenceSetting(AppShared.gContext, "pref_map_overlay_satellite_key", isChecked);
			}
			else if (check.getId() == checkMapRotation.getId()) {				
				Util.SavePreferenceSetting(AppShared.gContext, "pref_map_rotation_key", isChecked);
			}
			else if (check.getId() == checkTransluentMap.getId()) {				
				Util.SavePreferenceSetting(AppShared.gContext, "pref_translucent_map_key", isChecked);
			}	
			else if (check.getId() == checkSquareMap.getId()) {				
				Util.SavePreferenceSetting(AppShared.gContext, "pref_map_square_key", isChecked);
			}
		}
    }
    
    /**
     * Stores compass options: a compensation toggle, the mode, GPS-assisted (1) or compass only
     * (2), and the skin, numeric (1), simple (2) or plain (3).
     */
    public static class SettingsCompassFragment extends Fragment {

    	private RadioButton radioGpsAssited = null;
    	private RadioButton radioCompass = null;
    	private RadioButton radioNumeric = null;
    	private RadioButton radioSimple = null;
    	private RadioButton radioPlain = null;
    	private CheckBox checkCompensate = null;
    	
		CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() { 
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SaveDisplayPref((CompoundButton)buttonView, isChecked);
			}
		};
    	
    	public static SettingsCompassFragment newInstance() {
    		SettingsCompassFragment f = new SettingsCompassFragment();
    		return f;
    	}
    	
		@Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
			View v = null;
	        if (container == null) {
	            // We have different layouts, and in one of them this
	            // fragment's containing frame doesn't exist.  The fragment
	            // may still be created from its saved state, but there is
	            // no reason to try to create its view hierarchy because it
	            // won't be displayed.  Note this is not needed -- we could
	            // just run the code below, where we would create and return
	            // the view hierarchy; it would just never be used.
	            return null;
	        }

	        Util.LoadPreferenceSetting(AppShared.gContext);
            v = inflater.inflate(R.layout.fragment_compasssetting, container, false);
            
            checkCompensate = (CheckBox) v.findViewById(R.id.checkCompassComp);
            radioGpsAssited = (RadioButton) v.findViewById(R.id.radioGpsAssisted);
            radioCompass = (RadioButton) v.findViewById(R.id.radioCompassOnly);
            radioNumeric = (RadioButton) v.findViewById(R.id.radioSkinNumeric);
            radioSimple = (RadioButton) v.findViewById(R.id.radioSkinSimple);
            radioPlain = (RadioButton) v.findViewById(R.id.radioSkinOrg);
            
            checkCompensate.setChecked(AppShared.CompassComp == 1 ? true : false);
            radioGpsAssited.setChecked(AppShared.CompassMode == 1 ? true : false);
            radioCompass.setChecked(AppShared.CompassMode == 2 ? true : false);
            radioNumeric.setChecked(AppShared.CompassSkin == 1 ? true : false);
            radioSimple.setChecked(AppShared.CompassSkin == 2 ? true : false);
            radioPlain.setChecked(AppShared.CompassSkin == 3 ? true : false);

	       	// Listeners are attached only after the buttons show the stored values.
	       	checkCompensate.setOnCheckedChangeListener(checkChangeListener);
	        radioGpsAssited.setOnCheckedChangeListener(checkChangeListener);
	        radioCompass.setOnCheckedChangeListener(checkChangeListener);
	        radioNumeric.setOnCheckedChangeListener(checkChangeListener);
	        radioSimple.setOnCheckedChangeListener(checkChangeListener);
	        radioPlain.setOnCheckedChangeListener(checkChangeListener);
            
            return v;
		}
		
		private void SaveDisplayPref(CompoundButton check, boolean isChecked) 
		{
			if (check.getId() == checkCompensate.getId()) {				
				// Compensation is saved as a code rather than a boolean, 1 when checked and 2 when
				// not, which matches the CompassComp == 1 test that restores the box.
				Util.SavePreferenceSetting(AppShared.gContext, "pref_compass_comp_key", isChecked ? 1 : 2);
			}
			else if (check.getId() == radioGpsAssited.getId() && isChecked) {
				Util.SavePreferenceSetting(AppShared.gContext, "pref_compass_mode_key", 1);
			} 
			else if (check.getId() == radioCompass.getId() && isChecked) {
				Util.SavePreferenceSetting(AppShared.gContext, "pref_compass_mode_key", 2);
			} 
			else if (check.getId() == radioNumeric.getId() && isChecked) {
				Util.SavePreferenceSetting(AppShared.gContext, "pref_compass_skin_key", 1);
			} 
			else if (check.getId() == radioSimple.getId() && isChecked) {
				Util.SavePreferenceSetting(AppShared.gContext, "pref_compass_skin_key", 2);
			} 
			else if (check.getId() == radioPlain.getId() && isChecked) {
				Util.SavePreferenceSetting(AppShared.gContext, "pref_compass_skin_key", 3);
			} 
		}
    }
    
    /**
     * Stores speedometer options: speed unit, needle, text and dial colours, a white-panel toggle,
     * and a panel hue chosen on a seek bar and previewed on a button.
     */
    public static class SettingsSpeedoFragment extends Fragment {

    	private RadioButton radioMph = null;
    	private RadioButton radioKph = null;
    	private RadioButton radioKnt = null;
    	private RadioButton radioFps = null;
    	private RadioButton radioHandRed = null;
    	private RadioButton radioHandBlack = null;
    	private RadioButton radioHandWhite = null;
    	private RadioButton radioHandBlue = null;
    	private RadioButton radioHandYellow = null;
    	private RadioButton radioHandGreen = null;
    	private RadioButton radioTextWhite = null;
    	private RadioButton radioTextBlack = null;
    	private CheckBox checkPanelWhite = null;
    	private SeekBar seekHue = null;
    	private RadioButton radioSpeedoWhite = null;
    	private RadioButton radioSpeedoBlack = null;
    	
		CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() { 
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SaveDisplayPref((CompoundButton)buttonView, isChecked);
			}
		};
    	
    	public static SettingsSpeedoFragment newInstance() {
    		SettingsSpeedoFragment f = new SettingsSpeedoFragment();
    		return f;
    	}
    	
		@Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
			View v = null;
	        if (container == null) {
	            // We have different layouts, and in one of them this
	            // fragment's containing frame doesn't exist.  The fragment
	            // may still be created from its saved state, but there is
	            // no reason to try to create its view hierarchy because it
	            // won't be displayed.  Note this is not needed -- we could
	            // just run the code below, where we would create and return
	            // the view hierarchy; it would just never be used.
	            return null;
	        }

	        Util.LoadPreferenceSetting(AppShared.gContext);
            v = inflater.inflate(R.layout.fragment_speedosetting, container, false);
            
            checkPanelWhite = (CheckBox) v.findViewById(R.id.checkPanelWhite);
            radioMph = (RadioButton) v.findViewById(R.id.radioMph);
            radioKph = (RadioButton) v.findViewById(R.id.radioKph);
            radioKnt = (RadioButton) v.findViewById(R.id.radioKnots);
            radioFps = (RadioButton) v.findViewById(R.id.radioFps);
            radioHandRed = (RadioButton) v.findViewById(R.id.radioRedHand);
            radioHandBlack = (RadioButton) v.findViewById(R.id.radioBlackHand);
            radioHandWhite = (RadioButton) v.findViewById(R.id.radioWhiteHand);
            radioHandBlue = (RadioButton) v.findViewById(R.id.radioBlueHand);
            radioHandYellow = (RadioButton) v.findViewById(R.id.radioYellowHand);
            radioHandGreen = (RadioButton) v.findViewById(R.id.radioGreenHand);
            radioTextWhite = (RadioButton) v.findViewById(R.id.radioWhiteText);
            radioTextBlack = (RadioButton) v.findViewById(R.id.radioBlackText);
            radioSpeedoWhite = (RadioButton) v.findViewById(R.id.radioSpeedoColorWhite);
            radioSpeedoBlack = (RadioButton) v.findViewById(R.id.radioSpeedoColorBlack);
            final TextView txtHue = (TextView) v.findViewById(R.id.txtHue);
            seekHue = (SeekBar) v.findViewById(R.id.seekHue);
            final ImageButton btnHue = (ImageButton) v.findViewById(R.id.btnHue);

            txtHue.setText(String.valueOf(AppShared.PanelColor));
            // The preview colour comes from Util.getHsvToColor with PanelColor and two fixed
            // arguments of 1. It is rebuilt and the button redrawn on every seek change, and each
            // change is saved under pref_panel_color_key.
            int iColor = Util.getHsvToColor(AppShared.PanelColor, 1, 1);
            btnHue.setBackgroundColor(iColor);
        	seekHue.setProgress(AppShared.PanelColor);
        	seekHue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				public void onStopTrackingTouch(SeekBar seekbar) { }
				public void onStartTrackingTouch(SeekBar seekbar) { }
				public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
					AppShared.PanelColor = progress;
					txtHue.setText(String.valueOf(progress));
		            int iColor = Util.getHsvToColor(AppShared.PanelColor, 1, 1);
		            btnHue.setBackgroundColor(iColor);
		            btnHue.invalidate();
					Util.SavePreferenceSetting(AppShared.gContext, "pref_panel_color_key", AppShared.PanelColor);
				}
        	});
            
            checkPanelWhite.setChecked(AppShared.PanelColorWhite ? true : false);
            // Speed units are restored against the AppShared SM_* constants but saved as literals
            // 1 to 4 in SaveDisplayPref, so each literal must equal its constant for the choice to
            // reload.
            radioMph.setChecked(AppShared.SpeedMode == AppShared.SM_MPH ? true : false);
            radioKph.setChecked(AppShared.SpeedMode == AppShared.SM_KPH ? true : false);
            radioKnt.setChecked(AppShared.SpeedMode == AppShared.SM_KNT ? true : false);
            radioFps.setChecked(AppShared.SpeedMode == AppShared.SM_FPS ? true : false);
            // Colour codes are shared across groups: white is 1 and black 6 for needle, text and
            // dial, while green 2, red 3, blue 4 and yellow 5 exist for the needle only.
            radioHandRed.setChecked(AppShared.NeedleColor == 3 ? true : false);
            radioHandBlack.setChecked(AppShared.NeedleColor == 6 ? true : false);
            radioHandWhite.setChecked(AppShared.NeedleColor == 1 ? true : false);
            radioHandBlue.setChecked(AppShared.NeedleColor == 4 ? true : false);
            radioHandYellow.setChecked(AppShared.NeedleColor == 5 ? true : false);
            radioHandGreen.setChecked(AppShared.NeedleColor == 2 ? true : false);
            radioTextWhite.setChecked(AppShared.TextColor == 1 ? true : false);
            radioTextBlack.setChecked(AppShared.TextColor == 6 ? true : false);
            radioSpeedoWhite.setChecked(AppShared.SpeedoColor == 1 ? true : false);
            radioSpeedoBlack.setChecked(AppShared.SpeedoColor == 6 ? true : false);
	     
            // Listeners are attached after the stored state is applied, so showing the screen
            // saves nothing.
            checkPanelWhite.setOnCheckedChangeListener(checkChangeListener);
	        radioMph.setOnCheckedChangeListener(checkChangeListener);
	        radioKph.setOnCheckedChangeListener(checkChangeListener);
	        radioKnt.setOnCheckedChangeListener(checkChangeListener);
	        radioFps.setOnCheckedChangeListener(checkChangeListener);
	        radioHandRed.setOnCheckedChangeListener(checkChangeListener);
	        radioHandBlack.setOnCheckedChangeListener(checkChangeListener);
	        radioHandWhite.setOnCheckedChangeListener(checkChangeListener);
	        radioHandBlue.setOnCheckedChangeListener(checkChangeListener);
	        radioHandYellow.setOnCheckedChangeListener(checkChangeListener);
	        radioHandGreen.setOnCheckedChangeListener(checkChangeListener);
	        radioTextWhite.setOnCheckedChangeListener(checkChangeListener);
	        radioTextBlack.setOnCheckedChangeListener(checkChangeListener);
	        radioSpeedoWhite.setOnCheckedChangeListener(checkChangeListener);
	        radioSpeedoBlack.setOnCheckedChangeListener(checkChangeListener);
            
            return v;
		}
		
		private void SaveDisplayPref(CompoundButton check, boolean isChecked) 
		{
			// Radio branches save only the newly checked button, and the white-panel box saves
			// both states; this method writes only preferences.
			if (check.getId() == radioMph.getId() && isChecked) {
				Util.SavePreferenceSetting(AppShared.gContext, "pref_speed_mode_key", 1);
			} 
			else if (check.getId() == radioKph.getId() && isChecked) {
				Util.SavePreferenceSetting(AppShared.gContext, "pref_speed_mode_key", 2);
			} 
			else if (check.getId() == radioKnt.getId() && isChecked) {
				Util.SavePreferenceSetting(AppShared.gContext, "pref_speed_mode_key", 3);
			} 
			else if (check.getId() == radioFps.getId() && isChecked) {
				Util.SavePreferenceSetting(AppShared.gContext, "pref_speed_mode_key", 4);
			} 
			else if (check.getId() == radioHandRed.getId() && isChecked) {
				Util.SavePreferenceSetting(AppShared.gContext, "pref_needle_color_key", 3);
			} 
			else if (check.getId() == radioHandBlack.getId() && isChecked) {
				Util.SavePreferenceSetting(AppShared.gContext, "pref_needle_color_key", 6);
			}
			else if (check.getId() == radioHandWhite.getId() && isChecked) {
				Util.SavePreferenceSetting(AppShared.gContext, "pref_needle_color_key", 1);
			} 
			else if (check.getId() == radioHandBlue.getId() && isChecked) {
				Util.SavePreferenceSetting(AppShared.gContext, "pref_needle_color_key", 4);
			} 
			else if (check.getId() == radioHandYellow.getId() && isChecked) {
				Util.SavePreferenceSetting(AppShared.gContext, "pref_needle_color_key", 5);
			} 
			else if (check.getId() == radioHandGreen.getId() && isChecked) {
				Util.SavePreferenceSetting(AppShared.gContext, "pref_needle_color_key", 2);
			} 
			else if (check.getId() == radioTextWhite.getId() && isChecked) {
				Util.SavePreferenceSetting(AppShared.gContext, "pref_text_color_key", 1);
			} 
			else if (check.getId() == radioTextBlack.getId() && isChecked) {
				Util.SavePreferenceSetting(AppShared.gContext, "pref_text_color_key", 6);
			} 
			else if (check.getId() == checkPanelWhite.getId()) {				
				Util.SavePreferenceSetting(AppShared.gContext, "pref_panel_white_key", isChecked);
			}
			else if (check.getId() == radioSpeedoWhite.getId() && isChecked) {
				Util.SavePreferenceSetting(AppShared.gContext, "pref_speedo_color_key", 1);
			}
			else if (check.getId() == radioSpeedoBlack.getId() && isChecked) {
				Util.SavePreferenceSetting(AppShared.gContext, "pref_speedo_color_key", 6);
			}			
		}
    }
}
