/*
 * Hosts the app's launch screen, where a navigation drawer and three grids of mode tiles each turn
 * a tap into a numeric AppShared.AdAction code that is run through Util.ProcessUserAction.
 * onCreate publishes this activity into static fields, then either skips ads or checks the in-app
 * purchase inventory, and every path of that check ends in loadAd. loadAd sets up banner, native
 * and interstitial ads on staggered delays when ShowAdView is true. Each tap runs its action at
 * once unless an interstitial is loaded; in that case the ad is shown and the action waits in
 * AdAction until the ad's onAdClosed callback runs it and preloads the next ad.
 */
package com.velleren.dashboardcam;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.velleren.dashboardcam.util.IabHelper;
import com.velleren.dashboardcam.util.IabResult;
import com.velleren.dashboardcam.util.Inventory;
import com.velleren.dashboardcam.util.Purchase;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.ArrayList;

/**
 * Launch activity that builds the drawer and mode grids, decides whether ads are shown, and routes
 * taps either straight to the chosen action or through the interstitial ad first.
 */
public class AppSplash extends AppCompatActivity {
	/**
	 * Set in onCreate before any listener or adapter runs, so the callbacks and Util calls below
	 * can reach this activity without holding a reference of their own.
	 */
	public static Activity mActivity;
	public static Context mContext;
	public static Resources mRes;

	private AdService.BannerFragment adFragment;
	/**
	 * Stays null until loadAd's delayed runnable finds the device online, so every tap-handler
	 * null check sends the action straight through when offline or ad-free.
	 */
	private InterstitialAd fullscreenAd;
	private ListView mListView;
	RelativeLayout layoutContainer;
	LinearLayout layoutAdView1, layoutAdView2, layoutAdView3;
	NativeExpressAdView adView1, adView3;
	private AppSplashListAdapter mListAdapter;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private static Toolbar mToolbar;
	private static ActionBar mActionBar;

	private TextView mVersion;
	private MyDrawerAdapter myDrawerAdapter;
	private ArrayList<MyDrawerItem> myDrawerItems;

	// needed for in-app billing payment module
	IabHelper mHelper;
	/**
	 * Set only from the inventory result, where it equals whether a "premium_no_ad" purchase was
	 * found and accepted.
	 */
	boolean mIsPremium = false;

	/**
	 * Each list backs one grid in loadMenuItems, and an item's index in its list is the position
	 * the matching click listener switches on.
	 */
	private static ArrayList<SplashListItem> mMainModes;
	private static ArrayList<SplashListItem> mExtraModes;
	private static ArrayList<SplashListItem> mAppTools;
	private static MenuItemsAdapter mItemsAdapterMainModes;
	private static MenuItemsAdapter mItemsAdapterExtraModes;
	private static MenuItemsAdapter mItemsAdapterAppTools;
	private static GridView gridViewMainMode;
	private static GridView gridViewExtraMode;
	private static GridView gridViewTools;

	private static ScrollView scrollViewSplash;

	/**
	 * Listener that handles results from the query to find the user's
	 * purchased items
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			// With no helper or a failed query, ads are loaded using whatever ShowAdView was read
			// from preferences in onCreate.
			if (mHelper == null) {
				loadAd();
				return;
            }

			if (result.isFailure()) {
				loadAd();
				return;
			}

			// A purchase counts only if it exists and passes verifyDeveloperPayload; for example,
			// no "premium_no_ad" purchase gives null, so mIsPremium is false and ShowAdView is
			// true.
			Purchase removeAds = inventory.getPurchase("premium_no_ad");
			boolean hasPremiumPurchase = (removeAds != null && verifyDeveloperPayload(removeAds));
			mIsPremium = hasPremiumPurchase;
			AppShared.ShowAdView = !mIsPremium;
			// The flag is persisted so later launches read the same value; when ads are off, the
			// time and the pro flag are saved alongside it.
			Util.SavePreferenceSetting(mContext, "show_ad", AppShared.ShowAdView);
			if (!AppShared.ShowAdView) {
				Util.SavePreferenceSetting(mContext, "show_ad_time", Long.valueOf(System.currentTimeMillis()));
				Util.SavePreferenceSetting(mContext, "show_ad_from_pro", false);
			}

			loadAd();
		}
	};

	private AdapterView.OnItemClickListener ListViewItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			switch (position) {
			case 0:
				AppShared.AdAction = 1;
				break;
			case 1:
				AppShared.AdAction = 2;
				break;
			case 2:
				AppShared.AdAction = 11;
				break;
			case 3:
				AppShared.AdAction = 3;
				break;
			case 4:
				AppShared.AdAction = 4;
				break;
			case 5:
				AppShared.AdAction = 5;
				break;
			case 333:
				AppShared.AdAction = 8;
				break;
			default:
				break;
			}

			if (fullscreenAd != null && fullscreenAd.isLoaded()) {
				fullscreenAd.show();
			} else {
				Util.ProcessUserAction(mActivity, mContext, AppShared.AdAction);
			}
		}
	};

	/**
	 * Verifies the developer payload of a purchase.
	 */
	boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();

		// The payload is not checked; every purchase is accepted.
		return true;
	}

	private void loadAd_old() {
		if (AppShared.OpenMain) {
			Intent _intent = new Intent(this, AppMain2.class);
			startActivity(_intent);
		} else {
			if (AppShared.ShowAdView) {
				adFragment = AdService.BannerFragment.newInstance();
				Util.LoadAd(adFragment, getSupportFragmentManager(), R.id.layoutAdSplash, null);
			}
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// The toggle is built in onCreate, so by this point it exists and syncState can match the
		// drawer icon to a drawer state restored from the bundle.
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	/**
	 * Positions follow the order of myDrawerItems built in onCreate: 0, 6 and 8 are header rows,
	 * and the rest map to AdAction codes in the switch below.
	 */
	private void selectItem(int position) {
		if (mDrawerList != null) {
		}
		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(mDrawerList);
		}

		// Headers and unknown positions hit default, which leaves AdAction as it was before the
		// click, and that value is still dispatched below.
		switch (position) {
		case 1:
			AppShared.AdAction = 1; // START MAIN APP
			break;

		case 2:
			int ver;
			// Build.VERSION.SDK is the API level as a string, so it is parsed; below level 18 the
			// code -1 is stored in place of 2.
			ver = Integer.parseInt(Build.VERSION.SDK);
			if (ver < 18) {
				AppShared.AdAction = -1;
			} else {
				AppShared.AdAction = 2; // START APP 2.0
			}
			break;

		case 3:
			AppShared.AdAction = 3; // START ON-TOP MODE
			break;

		case 4:
			AppShared.AdAction = 4; // START OBD MODE
			break;

		case 9:
			AppShared.AdAction = 9;
			break;

		// FileViewPrevious is set to 0 before the file list opens.
		case 5:
			AppShared.FileViewPrevious = 0;
			AppShared.AdAction = 5; // SHOW CAPTURED FILES
			break;

		case 10:
			AppShared.AdAction = 6;
			break;

		case 11:
			AppShared.AdAction = 10;
			break;

		case 7: // IMAGE AND VIDEO UTILITY
			AppShared.AdAction = 11; // FILE UTILITIES
			break;

		default:
			break;
		}
		// When an interstitial is ready, the action is not run here; onAdClosed in loadAd runs the
		// AdAction stored above once the ad is dismissed.
		if (fullscreenAd != null && fullscreenAd.isLoaded()) {
			fullscreenAd.show();
		} else {
			Util.ProcessUserAction(mActivity, mContext, AppShared.AdAction);
		}
	}

	/**
	 * Passes the drawer row position unchanged to selectItem.
	 */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			selectItem(position);
		}
	}

	private class AppSplashListAdapter extends ArrayAdapter {

		private String[] mTitles;
		private String[] mDetails;
		private int[] mIcons;
		private Context mContext;

		public AppSplashListAdapter(Context context, int textViewResourceId, String[] titles, String[] details,
				int[] icons) {
			super(context, textViewResourceId, titles);
			this.mContext = context;
			this.mTitles = titles;
			this.mDetails = details;
			this.mIcons = icons;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) AppShared.gActivity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.layout_app_splash_list_item, null);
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_splash);

		// These statics must be set first: the Util loaders, adapters and listeners below read
		// them, and MenuItemsAdapter inflates through AppShared.gActivity.
		mContext = this;
		mActivity = this;
		AppShared.gActivity = this;
		AppShared.gContext = this;
		AppShared.gResources = getResources();
		mRes = getResources();

		AppShared.OnTopServiceMode = false;

		// Loading preferences and properties here fills AppShared.ShowAdView and
		// AppShared.OpenMain, which the branch below reads.
		Util.LoadPreferenceSetting(this);
		Util.CheckAndCreateAppFolders();
		Util.LoadSplashProperties(this);
		Util.LoadSettingsProperties(this);

		layoutContainer = (RelativeLayout) findViewById(R.id.layoutAdContainer);

		boolean show_pro_panel_temp = Util.CheckPremiumPurchaseTime();

		// Only when ads are already off and the Util.CheckPremiumPurchaseTime check is false are
		// billing and ads skipped entirely; either flag being true takes the else path.
		if ((!AppShared.ShowAdView) && (!show_pro_panel_temp)) {
			if (AppShared.OpenMain) {
				Intent _intent = new Intent(this, AppMain2.class);
				startActivity(_intent);
			}

			layoutContainer.setVisibility(View.GONE);
		} else {
			// The billing check runs only when online; offline goes straight to loadAd with the
			// stored ShowAdView.
			if (UtilNetwork.IsOnline(mContext)) {
				String base64key = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

				mHelper = new IabHelper(this, base64key);

				mHelper.enableDebugLogging(false);

				// Setup is asynchronous: failure loads ads at once, while success starts the
				// inventory query whose listener calls loadAd once the query finishes.
				mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

					public void onIabSetupFinished(IabResult result) {

						if (!result.isSuccess()) {
							loadAd();
						} else {

							if (mHelper == null) {
								loadAd();
								return;
							}

							// IAB is fully set up. Now, let's get an
							// inventory of stuff we own.
							mHelper.queryInventoryAsync(mGotInventoryListener);
						}
					}
				});

			} // end if online
			else {
				loadAd();
			}
			// Shown right away; loadAd hides it again if ShowAdView turns out false.
			layoutContainer.setVisibility(View.VISIBLE);
		}

		mVersion = (TextView) findViewById(R.id.textViewVersion);
		mVersion.setText(Util.GetVersionName(this));

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout_splash);

		mToolbar = (Toolbar) findViewById(R.id.toolbar_splash);
		setSupportActionBar(mToolbar);
		mActionBar = getSupportActionBar();

		// The grids must be looked up before loadMenuItems, which sets their adapters; otherwise
		// that method's catch swallows the failure and the grids stay empty.
		gridViewMainMode = (GridView) findViewById(R.id.gridViewMainMode);
		gridViewExtraMode = (GridView) findViewById(R.id.gridViewExtraMode);
		gridViewTools = (GridView) findViewById(R.id.gridViewTools);
		scrollViewSplash = (ScrollView) findViewById(R.id.scrollViewSplash);

		// scroll to top after the first layout pass
		scrollViewSplash.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener removes itself so the scroll to the top happens only after the
				// first layout, once the grids have their height.
				scrollViewSplash.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				scrollViewSplash.fullScroll(View.FOCUS_UP);
			}
		});

		loadMenuItems();

		// Needs mDrawerLayout and mToolbar assigned above; mDrawerList can come later because the
		// toggle does not use it.
		PrepareDrawerToggle();

		mDrawerList = (ListView) findViewById(R.id.navigation_drawer_splash);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		myDrawerItems = new ArrayList<MyDrawerItem>();
		// Row order sets the positions selectItem switches on, so adding, removing or moving a row
		// here requires matching changes to that switch.
		myDrawerItems.add(new MyDrawerItem(R.drawable.btn_square_w1s_up_nb, getString(R.string.app_name_uc)));
		myDrawerItems
				.add(new MyDrawerItem(getString(R.string.title_drawer_splash_start_app), R.drawable.start_application_96));
		myDrawerItems.add(new MyDrawerItem(getString(R.string.title_drawer_app2_beta_uc), R.drawable.start_app2_96));
		myDrawerItems
				.add(new MyDrawerItem(getString(R.string.title_drawer_splash_ontop), R.drawable.btn_speedo_white_96));
		myDrawerItems.add(new MyDrawerItem(getString(R.string.title_drawer_splash_obd), R.drawable.start_obd_mode_96));
		myDrawerItems
				.add(new MyDrawerItem(getString(R.string.title_drawer_splash_my_records), R.drawable.play_record_96));
		// Single-string items are section headers, at positions 6 and 8.
		myDrawerItems.add(new MyDrawerItem(getString(R.string.str_tools_title)));
		myDrawerItems.add(new MyDrawerItem(getString(R.string.str_image_video_utility), R.drawable.record_setting_96));

		myDrawerItems.add(new MyDrawerItem(getString(R.string.title_drawer_play_header_app_options)));
		myDrawerItems.add(new MyDrawerItem(getString(R.string.title_drawer_main2_app_settings),
				R.drawable.ic_action_settings));
		myDrawerItems.add(new MyDrawerItem(getString(R.string.title_drawer_play_file_explorer),
				R.drawable.ic_action_view_as_list));
		myDrawerItems.add(new MyDrawerItem(getString(R.string.title_drawer_upgrade_app),
				R.drawable.ic_action_screen_locked_to_portrait));

		myDrawerAdapter = new MyDrawerAdapter(AppShared.gContext, R.layout.layout_drawer_app_play_list_item2,
				myDrawerItems);

		mDrawerList.setAdapter(myDrawerAdapter);

		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		FloatingActionButton fabRemoteDisplay = (FloatingActionButton) findViewById(R.id.fabRemoteDisplay);
		fabRemoteDisplay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent _intent = new Intent(mContext, AppRemoteDisplay.class);
				// CLEAR_TOP with SINGLE_TOP reuses an AppRemoteDisplay already in the task instead
				// of stacking a new one.
				_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(_intent);
			}
		});
	}

	private void loadAd() {
		try {
			// With OpenMain set, the main screen is started and no ad view is touched.
			if (AppShared.OpenMain) {
				Intent _intent = new Intent(this, AppMain2.class);
				startActivity(_intent);
			} else {
				layoutAdView1 = (LinearLayout) findViewById(R.id.layoutAdView1);
				layoutAdView2 = (LinearLayout) findViewById(R.id.layoutAdView2);
				layoutAdView3 = (LinearLayout) findViewById(R.id.layoutAdView3);

				// The layouts are shown at once, but the ads themselves load only after a 50 ms
				// delay and an online check.
				if (AppShared.ShowAdView) {
					layoutContainer.setVisibility(View.VISIBLE);
					layoutAdView1.setVisibility(View.VISIBLE);
					layoutAdView3.setVisibility(View.VISIBLE);

					// Exceptions thrown inside these posted runnables run later, outside this
					// method's try, and are not caught by it.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (UtilNetwork.IsOnline(mContext)) {
								adView1 = (NativeExpressAdView) layoutAdView1.findViewById(R.id.adView1);
								// Native ads are staggered: the first loads 100 ms and the third
								// 300 ms after the 50 ms step, so about 150 ms and 350 ms after
								// loadAd.
								Handler handler = new Handler();
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										adView1.loadAd(new AdRequest.Builder().build());
									}
								}, 100);

								adView3 = (NativeExpressAdView) layoutAdView3.findViewById(R.id.adView3);
								Handler handler3 = new Handler();
								handler3.postDelayed(new Runnable() {
									@Override
									public void run() {
										adView3.loadAd(new AdRequest.Builder().build());
									}
								}, 300);

								// The interstitial is created only here, so offline devices never
								// get one and the tap handlers fall back to running the action
								// directly.
								fullscreenAd = new InterstitialAd(mContext);
								adFragment = AdService.BannerFragment.newInstance();
								Util.LoadAd(adFragment, getSupportFragmentManager(), R.id.layoutAdSplash,
										null);
								fullscreenAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
								fullscreenAd.setAdListener(new AdListener() {
									@Override
									public void onAdClosed() {
										super.onAdClosed();
										// The action a tap chose is run only after the ad is
										// dismissed, then a fresh ad is requested so the next tap
										// can show one.
										Util.ProcessUserAction(mActivity, mContext, AppShared.AdAction);
										requestFullscreenAd();
									}

									@Override
									public void onAdLoaded() {
										super.onAdLoaded();
									}
								});
								// Preloads the first interstitial; isLoaded in the tap handlers
								// stays false until this request completes.
								requestFullscreenAd();
							}
						}
					}, 50);

				} else {
					// Ad-free users get all ad containers removed from layout.
					layoutContainer.setVisibility(View.GONE);
					layoutAdView1.setVisibility(View.GONE);
					layoutAdView3.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
		}
	}

	// Request a new fullscreen ad.
	private void requestFullscreenAd() {
		// A null fullscreenAd or a failed request ends in the catch, so the interstitial simply
		// stays unloaded.
		try {
			AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice("YOUR_TEST_DEVICE_ID")
					.build();
			fullscreenAd.loadAd(adRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	} // end method
	
	@Override
	public void finish() {
		try {
			// While screen sharing runs, finish does nothing and the activity stays open;
			// otherwise it finishes and then kills this app's own process.
			if (false == AppShared.IsScreenShareRunning) {
				super.finish();
				android.os.Process.killProcess(android.os.Process.myPid());
				System.gc();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.global, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Global menu handling is delegated to Util, and the superclass result is returned.
		Util.GlobalMenuItemClickListener(this, this, item);
		return super.onOptionsItemSelected(item);
	}
	
	private void PrepareDrawerToggle() {
		try {
			// Read once and captured as final so both drawer callbacks can branch on it.
			final int sdk = Integer.parseInt(Build.VERSION.SDK);

			mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar,
					R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
				@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
				public void onDrawerClosed(View view) {
					// Below API 12 there is no view property animation, so visibility is switched
					// directly.
					if (sdk < Build.VERSION_CODES.HONEYCOMB_MR1) {
						mToolbar.setVisibility(View.VISIBLE);
					} else {
						mToolbar.setVisibility(View.VISIBLE);
						// Starting from alpha 0 makes the toolbar fade back in, and setting a new
						// listener replaces the open animation's listener so its GONE step does
						// not run after closing.
						mToolbar.setAlpha(0.0f);
						mToolbar.animate().translationY(0).alpha(1.0f).setListener(new Animator.AnimatorListener() {
							@Override
							public void onAnimationStart(Animator animation) {
								// empty
							}
							@Override
							public void onAnimationEnd(Animator animation) {
								mToolbar.setVisibility(View.VISIBLE);
							}
							@Override
							public void onAnimationCancel(Animator animation) {
								// empty
							}
							@Override
							public void onAnimationRepeat(Animator animation) {
								// empty
							}
						});
					}
				}

				@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
				public void onDrawerOpened(View drawerView) {
					if (sdk < Build.VERSION_CODES.HONEYCOMB_MR1) {
						mToolbar.setVisibility(View.INVISIBLE);
					} else {
						// The toolbar slides up by its own height while fading out, then goes GONE
						// at the end, freeing its space while the drawer is open.
						float y = mToolbar.getHeight();
						mToolbar.animate().translationY(-y).alpha(0.0f).setListener(new Animator.AnimatorListener() {
							@Override
							public void onAnimationStart(Animator animation) {
								// empty
							}
							@Override
							public void onAnimationEnd(Animator animation) {
								mToolbar.setVisibility(View.GONE);
							}
							@Override
							public void onAnimationCancel(Animator animation) {
								// empty
							}
							@Override
							public void onAnimationRepeat(Animator animation) {
								// empty
							}
						});
					}
				}
			};
			mDrawerToggle.setDrawerIndicatorEnabled(true);
			// Registering the toggle as drawer listener makes the open and close callbacks above
			// fire and animates the indicator.
			mDrawerLayout.setDrawerListener(mDrawerToggle);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadMenuItems() {
		try {
			// Lists are rebuilt on every call, so a recreated activity does not add tiles twice.
			mMainModes = new ArrayList<SplashListItem>();
			mExtraModes = new ArrayList<SplashListItem>();
			mAppTools = new ArrayList<SplashListItem>();

			SplashListItem item1 = new SplashListItem(R.drawable.start_application_96, "Main App Mode",
					mRes.getString(R.string.detail_splash_start_app));
			mMainModes.add(item1);

			SplashListItem item2 = new SplashListItem(R.drawable.btn_speedo_white_96,
					mRes.getString(R.string.title_splash_on_top_mode), mRes.getString(R.string.detail_splash_on_top_mode));
			mMainModes.add(item2);

			SplashListItem item3 = new SplashListItem(R.drawable.image_start_folder,
					"FOLDER SETTINGS", "Set default recording folder (Lollipop and above)");
			mMainModes.add(item3);

			mItemsAdapterMainModes = new MenuItemsAdapter(mMainModes);
			gridViewMainMode.setAdapter(mItemsAdapterMainModes);
			gridViewMainMode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Positions match mMainModes order: 0 is code 1, 1 is code 3, and 2 is code 12
					// from API 21 up.
					switch (position) {
					case 0:
						AppShared.AdAction = 1;
						break;
					case 1:
						AppShared.AdAction = 3;
						break;
					case 2:
						// Below API 21 the tap shows a toast and returns before any ad or action,
						// so AdAction keeps its old value.
						if (android.os.Build.VERSION.SDK_INT < 21) {
							// requires lollipop and above
							Toast.makeText(mContext, "Requires Lollipop and above.", Toast.LENGTH_SHORT).show();
							return;
						}
						AppShared.AdAction = 12;
						break;
					}

					// Same dispatch as the drawer: a loaded interstitial delays the action until
					// onAdClosed.
					if (fullscreenAd != null && fullscreenAd.isLoaded()) {
						fullscreenAd.show();
					} else {
						Util.ProcessUserAction(mActivity, mContext, AppShared.AdAction);
					}
				}
			});

			item1 = new SplashListItem(R.drawable.start_app2_96, mRes.getString(R.string.title_drawer_app2_beta),
					mRes.getString(R.string.detail_splash_app2_beta));
			mExtraModes.add(item1);

			item2 = new SplashListItem(R.drawable.start_obd_mode_96, mRes.getString(R.string.title_splash_obd_mode),
					mRes.getString(R.string.detail_splash_obd_mode));
			mExtraModes.add(item2);

			mItemsAdapterExtraModes = new MenuItemsAdapter(mExtraModes);
			gridViewExtraMode.setAdapter(mItemsAdapterExtraModes);
			gridViewExtraMode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Positions match mExtraModes order: 0 stores code 2 and 1 stores code 4.
					switch (position) {
					case 0:
						AppShared.AdAction = 2;
						break;
					case 1:
						AppShared.AdAction = 4;
						break;
					}

					if (fullscreenAd != null && fullscreenAd.isLoaded()) {
						fullscreenAd.show();
					} else {
						Util.ProcessUserAction(mActivity, mContext, AppShared.AdAction);
					}
				}
			});

			item1 = new SplashListItem(R.drawable.play_record_96, mRes.getString(R.string.title_splash_my_records),
					mRes.getString(R.string.detail_splash_my_records));
			mAppTools.add(item1);

			item2 = new SplashListItem(R.drawable.record_setting_96, mRes.getString(R.string.str_image_video_utility),
					mRes.getString(R.string.detail_splash_tools));
			mAppTools.add(item2);

			mItemsAdapterAppTools = new MenuItemsAdapter(mAppTools);
			gridViewTools.setAdapter(mItemsAdapterAppTools);
			gridViewTools.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Positions match mAppTools order: 0 stores code 5 and 1 stores code 11.
					switch (position) {
					case 0: // RECORDING FILES
						AppShared.AdAction = 5;
						break;
					case 1: // FILE UTILITIES
						AppShared.AdAction = 11;
						break;
					}

					if (fullscreenAd != null && fullscreenAd.isLoaded()) {
						fullscreenAd.show();
					} else {
						Util.ProcessUserAction(mActivity, mContext, AppShared.AdAction);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds a SplashListItem list to a grid tile layout, reusing views through ViewHolder tags.
	 */
	private class MenuItemsAdapter extends BaseAdapter {

		private ArrayList<SplashListItem> mItems;
		private ViewHolder mHolder;

		private MenuItemsAdapter(ArrayList<SplashListItem> items) {
			mItems = items;
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so a grid shows nothing.
			return mItems == null ? 0 : mItems.size();
		}

		@Override
		public SplashListItem getItem(int i) {
			return mItems.get(i);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0; the click listeners use position, not id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup container) {

			View v = convertView;
			// New views get a holder with their child views looked up once; recycled views reuse
			// the holder stored in their tag.
			if (v == null) {
				v = LayoutInflater.from(AppShared.gActivity)
						.inflate(R.layout.layout_app_splash_list_item, container, false);

				mHolder = new ViewHolder();
				mHolder.Position = position;

				mHolder.Title = (TextView) v.findViewById(R.id.textViewTitle);
				mHolder.Description = (TextView) v.findViewById(R.id.textViewDetails);
				mHolder.Icon = (ImageView) v.findViewById(R.id.imageViewItem);

				v.setTag(mHolder);
			} else
				mHolder = (ViewHolder) v.getTag();

			SplashListItem item = mItems.get(position);

			// A null entry is skipped, leaving a recycled view showing its previous content.
			if (item != null) {
				mHolder.Title.setText(item.Title);
				mHolder.Description.setText(item.Description);
				mHolder.Icon.setImageResource(item.ImageId);
			}
			return v;
		}
	}

	/**
	 * Caches the child views of one tile so getView does not repeat findViewById on recycled
	 * views.
	 */
	public class ViewHolder {
		public int Position;
		public SplashListItem Item;
		public ImageView Icon;
		public TextView Title;
		public TextView Description;
	}

	/**
	 * One tile's data: a drawable resource id, a title and a description line.
	 */
	private class SplashListItem {
		public int ImageId;
		public String Title;
		public String Description;

		public SplashListItem(int imageId, String title, String description) {
			ImageId = imageId;
			Title = title;
			Description = description;
		}
	}
}
