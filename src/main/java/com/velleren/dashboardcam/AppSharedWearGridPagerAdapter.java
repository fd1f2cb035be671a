/*
 * Presents a one-row, three-column wearable grid whose pages are a live GPS readout, a record-mode
 * picker and a map viewer, each served as one cached static fragment instance. Incoming phone data
 * is read from AppSharedWear fields and pushed onto screens through static methods and Handlers
 * that use the static view references captured in each onCreateView. User actions build a path and
 * a numeric command string, then send it on a background thread to every node that the hosting
 * AppSplashWear activity returns. The settings and map pages run a 1.5 second
 * DelayedConfirmationView after each action, and on the settings page its end re-syncs the
 * highlighted mode.
 */
package com.velleren.dashboardcam;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.wearable.view.DelayedConfirmationView;
import android.support.wearable.view.FragmentGridPagerAdapter;
import android.support.wearable.view.WearableListView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

@SuppressLint("NewApi")
public class AppSharedWearGridPagerAdapter extends FragmentGridPagerAdapter {
	/**
	 * Shared 24-hour clock format that stamps the main page on each GPS update, for example
	 * 14:05:09.
	 */
	public static SimpleDateFormat formatDate = new SimpleDateFormat("HH:mm:ss");
	/**
	 * Static so the nested fragments can build adapters and Toasts without their own context; each
	 * new adapter instance overwrites it.
	 */
	public static Context mContext;
	/**
	 * getFragment maps only columns 0, 1 and 2, so these counts must stay in step with its
	 * branches.
	 */
	public final int COLUMNS = 3;
	public final int ROWS = 1;
	
	
	/**
	 * Stores the context in the static field before any fragment is created, so the settings page
	 * can use it when it inflates.
	 */
	public AppSharedWearGridPagerAdapter(Context ctx, FragmentManager fm) {
		super(fm);
		mContext = ctx;	
	}
	
	@Override
	public Fragment getFragment(int row, int col) {
		// Any column outside 0..2 leaves this null, and null is what the pager receives.
		Fragment fragment = null;
		try {
			if (col == 0) { //MAIN			
					fragment = MainFragment.getInstance();
			} else if (col == 1) { //SETTINGS
					fragment = SettingFragment.getInstance();
			} else if (col == 2) { //ACTIONS
					fragment = ActionsFragment.getInstance();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return fragment;
	}

	@Override
	public int getRowCount() {
		return ROWS;
	}

	@Override
	public int getColumnCount(int i) {
		return COLUMNS;
	}
	
	/**********************************
	APPWEAR MAIN FRAGMENT
	**********************************/
	public static class MainFragment extends Fragment {
		/**
		 * Cached instance, so the pager gets the same fragment object every time column 0 is
		 * requested.
		 */
		private static MainFragment mainFragment = null;
		/**
		 * Static so SetGpsDataValues can reach them from outside. Each onCreateView overwrites
		 * them with the newest inflated views.
		 */
		public static TextView speedMode, direction, speed, speedBg, altitude, currentTime;
		public static ImageView gpsStatus, btnStart;
		/**
		 * Written by the click handler and then read by the worker thread it starts.
		 */
		private static String mPath = "/action", mCommand = "";		
		private String NAME = "MAIN";
		private TextView txtInfo = null;

		//GET ONLY ONE INSTANCE
		public static MainFragment getInstance() {
			if (mainFragment == null) {
				mainFragment = new MainFragment();
			}
			
			return mainFragment;
		}
		
		@Override
		public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {			
			final View v;			
			// Without a container no layout is inflated, and the static view fields keep their
			// previous values.
			if (container == null) {
				v = null;
			} else {
				if (AppSharedWear.gIsRound)
					v = inflater.inflate(R.layout.fragment_app_splash_wear_main_round, container, false);
				else 
					v = inflater.inflate(R.layout.fragment_app_splash_wear_main, container, false);
				
				txtInfo = (TextView)v.findViewById(R.id.textViewInfo);
				txtInfo.setText(NAME);
				
				speedMode = (TextView)v.findViewById(R.id.textViewSpeedMode);
				direction = (TextView)v.findViewById(R.id.textViewDirection);
				speedBg = (TextView)v.findViewById(R.id.textViewSpeedBg);
				speed = (TextView)v.findViewById(R.id.textViewSpeed);
				altitude = (TextView)v.findViewById(R.id.textViewAltitude);
				gpsStatus = (ImageView)v.findViewById(R.id.imageViewGpsFixed);				
				
				// setLetterSpacing needs API 21 or later. Build.VERSION.SDK is a string, so it is
				// parsed before the comparison.
				if (Integer.parseInt(Build.VERSION.SDK) >= 21) {
					speedBg.setLetterSpacing(0.05f);
					speed.setLetterSpacing(0.05f);
				}
				
				currentTime = (TextView)v.findViewById(R.id.textViewTime);
				
				btnStart = (ImageView) v.findViewById(R.id.imageViewStart);				
				btnStart.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						///SEND GPS COMMAND
						if (AppSharedWear.WearGpsData != null) {
							mPath = "/action";
							
							// Toggles recording: while WearGpsData reports recording it sends the
							// stop command, otherwise the start command, each as its numeric
							// constant turned into text.
							if (AppSharedWear.WearGpsData.RecordingStatus)
								mCommand = String.valueOf(WearListenerService.ACTION_COMMAND_STOP_RECORDING);
							else
								mCommand = String.valueOf(WearListenerService.ACTION_COMMAND_START_RECORDING);
							
							// Sending runs off the UI thread. The activity is looked up inside the
							// thread, and every connected node gets the same path and command.
							Thread t = new Thread() {
					            public void run() {
					                AppSplashWear mActivity = (AppSplashWear)getActivity();
					                Collection<String> nodes = mActivity.getNodes();
					                for (String node : nodes) {
					                	WearListenerService.SendWearMessage(node, mPath, mCommand);
					                }
					            }
					        };
					        t.start();
						}
					}
				});				
			}
			return v;
		}	
		
		/**
		 * Copies the current WearGpsData into whichever main-page views exist. Any exception,
		 * including a null WearGpsData, is caught and printed, and the views not yet reached keep
		 * their old text.
		 */
		public static void SetGpsDataValues() {
			try {
				if (speedMode != null) speedMode.setText(AppSharedWear.WearGpsData.SpeedMode);
				if (direction != null) direction.setText(AppSharedWear.WearGpsData.Direction);
				
				//Update speed, dropping up to two leading zeros on the front text
				if (speed != null) {
					// The background view shows the full string while the front view drops at most
					// two leading zeros. "007" gives 007 behind and 7 in front, "050" gives 50,
					// and "000" gives 0. An empty string throws inside substring and is caught.
					speedBg.setText(AppSharedWear.WearGpsData.Speed);
					
					String sTmp = AppSharedWear.WearGpsData.Speed;
					if (sTmp.substring(0,1).equals("0")) sTmp = sTmp.substring(1);
					if (sTmp.substring(0,1).equals("0")) sTmp = sTmp.substring(1);
					speed.setText(sTmp);
				}
				
				// Altitude is shown with a " M" suffix, so 120 appears as "120 M".
				if (altitude != null) altitude.setText(AppSharedWear.WearGpsData.Altitude + " M");
				
				if (btnStart != null) {
					if (AppSharedWear.WearGpsData.RecordingStatus)
						btnStart.setImageResource(R.drawable.img_stop);
					else
						btnStart.setImageResource(R.drawable.img_start_my_record);
				}
				
				if (gpsStatus != null) {
					if (AppSharedWear.WearGpsData.GpsFixed==true)
						gpsStatus.setImageResource(R.drawable.ic_action_location_found);
					else
						gpsStatus.setImageResource(R.drawable.ic_action_location_off);
				}
				
				// The clock is refreshed from the device time on each call, so it only advances
				// when GPS data arrives.
				Date currDate = new Date(System.currentTimeMillis());
				currentTime.setText(formatDate.format(currDate));
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**********************************
	APPWEAR SETTINGS FRAGMENT
	**********************************/
	public static class SettingFragment extends Fragment implements WearableListView.ClickListener, DelayedConfirmationView.DelayedConfirmationListener {
		private static SettingFragment settingFragment = null;
		/**
		 * Static and shared with the worker thread that SendSettingsRequest starts.
		 */
		private static String mCommand = "", mPath = "/settings-set";
		/**
		 * Last record mode that the list was synced to. It stays null until the first sync.
		 */
		public static String mCurrentMode;
		/**
		 * Static so UpdateModeValue can redraw the list from outside the fragment.
		 */
		public static SettingsListAdapter mAdapter;
		
		private String NAME = "RECORD MODE";
		private TextView txtInfo = null;
		private DelayedConfirmationView delayedConfirmationView;
		/**
		 * ShowTimer multiplies this by 1500, giving a 1500 ms countdown.
		 */
		private final int NUM_SECONDS = 1;	
		/**
		 * Parallel to mModeValues: the label at index i is sent as the code at the same index, so
		 * "GPS + PHOTO" becomes "gp".
		 */
		private String[] mModes = {"GPS", "GPS + VIDEO", "GPS + PHOTO", "GPS + OVERLAY"}; 
		private String[] mModeValues = {"g","gv","gp","go"}; 
		private static WearableListView listViewModes;
		
		public SettingFragment() { }

		//GET ONLY ONE INSTANCE
		public static SettingFragment getInstance() {		
			if (settingFragment == null) {
				settingFragment = new SettingFragment();
			}			
			return settingFragment;
		}
		
		@Override
		public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {			
			final View v;			
			if (container == null) {
				v = null;
			} else {
				if (AppSharedWear.gIsRound)
					v = inflater.inflate(R.layout.fragment_app_splash_wear_setting_round, container, false);
				else 
					v = inflater.inflate(R.layout.fragment_app_splash_wear_setting, container, false);
				
				txtInfo = (TextView)v.findViewById(R.id.textViewInfo);
				txtInfo.setText(NAME);
				
				delayedConfirmationView = (DelayedConfirmationView)v.findViewById(R.id.timer);
				
				listViewModes = (WearableListView)v.findViewById(R.id.list_setting_modes);		
				listViewModes.setGreedyTouchMode(true);  
				
				// Needs AppSharedWear.WearGpsData to be non-null here, because onCreateView does
				// not catch exceptions. The adapter starts with the current RecordMode.
				mAdapter = new SettingsListAdapter(mContext, mModes, mModeValues, AppSharedWear.WearGpsData.RecordMode);			        
				listViewModes.setAdapter(mAdapter);				
				listViewModes.setClickListener((WearableListView.ClickListener) this);				
				// All four scroll callbacks are empty, so scrolling has no side effects.
				listViewModes.addOnScrollListener(new WearableListView.OnScrollListener() {
					@Override
					public void onCentralPositionChanged(int arg0) {  }
			
					@Override
					public void onScroll(int arg0) { }		
					
					@Override
					public void onScrollStateChanged(int arg0) {  }				
					
					@Override
					public void onAbsoluteScrollChange(int arg0) { }			
				});				
			}
			return v;
		}	
		
		@Override
		public void onClick(WearableListView.ViewHolder viewHolder) {
			// Takes the mode before the request is sent, so UpdateModeValue can later see whether
			// the phone changed it.
			mCurrentMode = AppSharedWear.WearGpsData.RecordMode;			
			ShowTimer();		
			// The clicked row's position is read from its view tag and used as the index into
			// mModeValues.
			Integer pos = (Integer) viewHolder.itemView.getTag();
			
			switch (pos) {
				case 0:
					break;
				case 1:
					break;
				case 2:
					break;
				case 3:
					break;
				case 4:
					break;
			} 
			
			SendSettingsRequest(pos);
		}

		@Override
		public void onTopEmptyRegionClick() {
			
		}	
		
		/**
		 * Sends the mode code at the given position, unless WearGpsData says recording is active,
		 * in which case it shows a Toast instead. An out-of-range position throws on the array
		 * read and is caught.
		 */
		public void SendSettingsRequest(int position) {
			try {
				ShowTimer();
				mPath = "/settings-set";
				String nuevoModo = mModeValues[position];
				if (AppSharedWear.WearGpsData != null) {
					mPath = "/settings-set";
					if (AppSharedWear.WearGpsData.RecordingStatus)
						Toast.makeText(mContext, "Stop Recording, and try again.", Toast.LENGTH_LONG).show();
					else {
						mCommand = String.valueOf(WearListenerService.ACTION_COMMAND_SET_RECORD_MODE);
						// The command is the action number, then ":::", then the mode code.
						// Position 1 gives "<ACTION_COMMAND_SET_RECORD_MODE>:::gv".
						mCommand += ":::" + nuevoModo;
						
						Thread t = new Thread() {
					        public void run() {
					            AppSplashWear mActivity = (AppSplashWear)getActivity();
					            Collection<String> nodes = mActivity.getNodes();
					            for (String node : nodes) {
					            	WearListenerService.SendWearMessage(node, mPath, mCommand);
					            }
					        }
					    };
					    t.start();
					}
				}				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		//UPDATE MODES
		public static void UpdateModeValue() {
			try {
				if (mAdapter != null) {
					if (mCurrentMode == null) {
						mCurrentMode = AppSharedWear.WearGpsData.RecordMode;
						mAdapter.mCurrentData = AppSharedWear.WearGpsData.RecordMode;
						mAdapter.notifyDataSetChanged();
					} else {
						if (!mCurrentMode.equals(AppSharedWear.WearGpsData.RecordMode)) {
							mAdapter.mCurrentData = AppSharedWear.WearGpsData.RecordMode;
							mAdapter.notifyDataSetChanged();
							mCurrentMode = AppSharedWear.WearGpsData.RecordMode;
						} 						
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Created with no-argument Handler(), so messages run on the looper of the thread that
		 * initialised the class. This lets other threads trigger UpdateModeValue on that thread.
		 */
		public static Handler UpdateModeHandler = new Handler() {  
	        @Override  
	        public void handleMessage(Message msg) {
	        	UpdateModeValue();
	        };
	    };
	    
		/**
		 * Needs the fragment's view to be inflated, because delayedConfirmationView is set only in
		 * onCreateView. Calling it again restarts the 1500 ms countdown.
		 */
		public void ShowTimer() {
			delayedConfirmationView.setVisibility(View.VISIBLE);
			delayedConfirmationView.setTotalTimeMs(NUM_SECONDS * 1500);
			delayedConfirmationView.setListener(this);
			delayedConfirmationView.start();
		}

		@Override
		public void onTimerFinished(View v) {
			// When the countdown ends, it hides the timer and re-syncs the list, giving the phone
			// time to answer the mode request first.
			delayedConfirmationView.setVisibility(View.GONE);
			UpdateModeValue();
		}

		@Override
		public void onTimerSelected(View v) {
		}	
		
		/**
		 * Builds its four TextViews once, in the constructor, and getView hands out those same
		 * instances rather than inflating new rows.
		 */
		public class RecordModeAdapter extends BaseAdapter {
	        private Context mContext;
	        private String[] mModes = {"GPS", "GPS + VIDEO", "GPS + PHOTO", "GPS + OVERLAY"};
	        /**
	         * Capacity matches the four labels, and loadTextViews fills positions 0 to 3 in label
	         * order.
	         */
	        private ArrayList<TextView> mModesTextView = new ArrayList<>(mModes.length);
	            
	        public RecordModeAdapter(Context c) {
	            mContext = c;
	            
	            loadTextViews();
	        }
	        
	        private void loadTextViews() {
	        	try {
	        		if (mModesTextView == null)
	        			mModesTextView = new ArrayList<>(mModes.length);
	        		
	        		TextView textView1 = new TextView(mContext);
					TextView textView2 = new TextView(mContext);
					TextView textView3 = new TextView(mContext);
					TextView textView4 = new TextView(mContext);
					
					textView1.setText(mModes[0]);
					textView2.setText(mModes[1]);
					textView3.setText(mModes[2]);
					textView4.setText(mModes[3]);
					
					// Insertion indices match mModes, so getItem(i) returns the view for the label
					// at i.
					mModesTextView.add(0, textView1);
					mModesTextView.add(1, textView2);
					mModesTextView.add(2, textView3);
					mModesTextView.add(3, textView4);
	        	} catch (Exception e) {
	        		e.printStackTrace();
	        	}
	        }

	        public int getCount() {
	            return mModes.length;
	        }

	        public Object getItem(int position) {
	            return mModesTextView.get(position);
	        }

	        public long getItemId(int position) {
	            return position;
	        }

	        // return the prepared TextView for each item referenced by the Adapter
	        public View getView(int position, View convertView, ViewGroup parent) {
	        	// With no convertView, the prebuilt view for the position gets full-width layout,
	        	// 18sp text and a 48 px left indent. A recycled view is returned unchanged.
	        	TextView textView = null;
	            try {           	
					if (convertView == null) {
						textView = mModesTextView.get(position);						
			            textView.setLayoutParams(new AbsListView.LayoutParams(
			                    ViewGroup.LayoutParams.MATCH_PARENT, 
			                    ViewGroup.LayoutParams.WRAP_CONTENT));         
			            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			            textView.setPadding(48, 4, 4, 0);           
					} else {
						textView = (TextView) convertView;
					}
	            } catch (Exception e) {
					e.printStackTrace();
				}
	            
	            return textView;
	        } 
		}		
	}
	
	/**********************************
	APPWEAR ACTIONS FRAGMENT
	**********************************/
	public static class ActionsFragment extends Fragment implements DelayedConfirmationView.DelayedConfirmationListener {
		private static ActionsFragment actionsFragment = null;
		/**
		 * Saved at the first inflation so the static sendRefreshMessage can reach the activity
		 * without getActivity.
		 */
		public static Activity mActivity;
		public static ImageView imageMap;
		private static ImageButton imageRefresh;
		public static Switch switchAuto;
		private static String mPath="/image", mCommand="";
		/**
		 * Created when the class loads. It drives the auto-refresh loop through
		 * sendRefreshRunnable.
		 */
		private static Handler sendRefreshHandler = new Handler();
		private static Runnable sendRefreshRunnable = new Runnable() {
	        public void run() {
	        	sendRefreshMessage();
	        }
		};
		
		private String NAME = "GPS MAP";
		private TextView txtInfo = null;
		private DelayedConfirmationView delayedConfirmationView;
		private final int NUM_SECONDS = 1;	
			
		public ActionsFragment() { }

		//GET ONLY ONE INSTANCE
		public static ActionsFragment getInstance() {
			if (actionsFragment == null) {
				actionsFragment = new ActionsFragment();
			}			
			return actionsFragment;
		}
		
		@Override
		public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
				Bundle savedInstanceState) {			
			final View v;			
			if (container == null) {
				v = null;
			} else {
				// Only the first activity seen is kept, and later inflations do not replace it.
				if (mActivity == null)
					mActivity = (Activity)getActivity();
				
				if (AppSharedWear.gIsRound)
					v = inflater.inflate(R.layout.fragment_app_splash_wear_actions_round, container, false);
				else 
					v = inflater.inflate(R.layout.fragment_app_splash_wear_actions, container, false);
				
				txtInfo = (TextView)v.findViewById(R.id.textViewInfo);
				txtInfo.setText(NAME);
				
				delayedConfirmationView = (DelayedConfirmationView)v.findViewById(R.id.timer);
				
				imageMap = (ImageView) v.findViewById(R.id.imageViewActions);
				// A tap asks the phone to zoom the map in, and a long press, below, asks it to
				// zoom out.
				imageMap.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							ShowTimer();
							
							//SEND MOBILE COMMAND
							if (AppSharedWear.WearGpsData != null) {
								mPath = "/action";
								
								if (AppSharedWear.WearGpsData.RecordingStatus) {
								}
								mCommand = String.valueOf(WearListenerService.ACTION_REQUEST_MAP_ZOOM_IN);
								// Copies the static values into finals, so the worker thread sends
								// this click's command even if another action rewrites mPath or
								// mCommand first.
								final String path = mPath, command = mCommand;
								
								Thread t = new Thread() {
						            public void run() {
						                AppSplashWear mActivity = (AppSplashWear)getActivity();
						                Collection<String> nodes = mActivity.getNodes();
						                for (String node : nodes) {
						                	WearListenerService.SendWearMessage(node, path, command);
						                }
						            }
						        };
						        t.start();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				
				imageMap.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						try {
							ShowTimer();
							
							//SEND MOBILE COMMAND
							if (AppSharedWear.WearGpsData != null) {
								mPath = "/action";
								
								if (AppSharedWear.WearGpsData.RecordingStatus) {
								}
								mCommand = String.valueOf(WearListenerService.ACTION_REQUEST_MAP_ZOOM_OUT);
								final String path = mPath, command = mCommand;
								
								Thread t = new Thread() {
						            public void run() {
						                AppSplashWear mActivity = (AppSplashWear)getActivity();
						                Collection<String> nodes = mActivity.getNodes();
						                for (String node : nodes) {
						                	WearListenerService.SendWearMessage(node, path, command);
						                }
						            }
						        };
						        t.start();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Returning true consumes the long press, so the plain click listener does
						// not also fire.
						return true;
					}						
				});
						
				imageRefresh = (ImageButton) v.findViewById(R.id.imageButtonRefreshMap);
				imageRefresh.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							ShowTimer();
							// Removing before posting keeps at most one refresh queued, however
							// fast the button is tapped.
							sendRefreshHandler.removeCallbacks(sendRefreshRunnable);
							sendRefreshHandler.post(sendRefreshRunnable);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}					
				});
				
				switchAuto = (Switch) v.findViewById(R.id.switchAuto);
				// Turning the switch on starts the refresh loop. Turning it off stops it, because
				// the loop reschedules only while the switch is checked.
				switchAuto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							sendRefreshMessage();
						}
					}					
				});
			}
			
			return v;
		}			
		
		/**
		 * Requests a map image on path "/image" from each node. While the auto switch is on, it
		 * queues itself to run again through sendRefreshHandler.
		 */
		private static void sendRefreshMessage() {
			try {
				if (AppSharedWear.WearGpsData != null) {
					mPath = "/image";
					
					if (AppSharedWear.WearGpsData.RecordingStatus) {
					}
					mCommand = String.valueOf(WearListenerService.ACTION_REQUEST_MAP_IMAGE);
					final String path = mPath, command = mCommand;
					
					Thread t = new Thread() {
			            public void run() {				            	
			                AppSplashWear mActivity = (AppSplashWear)ActionsFragment.mActivity;
			                Collection<String> nodes = mActivity.getNodes();
			                for (String node : nodes) {
			                	WearListenerService.SendWearMessage(node, path, command);
			                	
			                	//Schedule the next refresh while auto mode is on
			                	if (switchAuto.isChecked()) {
				                	// Clearing before postDelayed keeps a single pending refresh,
				                	// so requests repeat about every 2000 ms while auto is on.
				                	// Posting from the worker thread still runs the runnable on
				                	// the handler's looper.
				                	sendRefreshHandler.removeCallbacks(sendRefreshRunnable);
									sendRefreshHandler.postDelayed(sendRefreshRunnable, 2000);
									
									Thread s = new Thread() {
							            public void run() { }
							        };
							        s.start();
			                	}
			                }
			            }
			        };
			        t.start();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			// Unchecking the switch and removing the pending runnable ends the auto-refresh loop
			// when the fragment is destroyed.
			if (switchAuto != null) switchAuto.setChecked(false);
			sendRefreshHandler.removeCallbacks(sendRefreshRunnable);
		}
		
		/**
		 * Shows the latest preview bitmap received from the phone, cropped to fill the view.
		 * Nothing happens before the map view has been inflated.
		 */
		public static void UpdateMapImage() {
			try {
				if (imageMap != null) {
					imageMap.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imageMap.setImageBitmap(AppSharedWear.gPreviewFromMobile);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Lets a sender on another thread post a message so UpdateMapImage runs on the looper that
		 * owns this handler.
		 */
		public static Handler UpdateMapHandler = new Handler() {  
	        @Override  
	        public void handleMessage(Message msg) {
	        	UpdateMapImage();
	        };
	    };
		
		/**
		 * Gives the same 1500 ms confirmation countdown as the settings page, and each map action
		 * restarts it.
		 */
		public void ShowTimer() {
			delayedConfirmationView.setVisibility(View.VISIBLE);
			delayedConfirmationView.setTotalTimeMs(NUM_SECONDS * 1500);
			delayedConfirmationView.setListener(this);
			delayedConfirmationView.start();
		}

		@Override
		public void onTimerFinished(View v) {
			// Unlike the settings page, finishing the countdown only hides it and triggers no
			// refresh.
			delayedConfirmationView.setVisibility(View.GONE);
		}

		@Override
		public void onTimerSelected(View v) {
		}
	}
}
