/*
 * The watch's opening screen. It builds a shared Wearable GoogleApiClient in AppSharedWear, shows
 * a GridViewPager with three page indicators, and offers a phone button that runs a 2-second
 * confirmation timer and sends a start message to every node from WearListenerService.getNodes on
 * a background thread. onStart and onResume connect the client; finish, onStop and onDestroy send
 * a close message to every node while it is connected. A static WearHandler, created in onStart,
 * turns message codes into actions on this screen. The views and the activity sit in static
 * fields, so the static handlers, runnables and methods always act on the most recently created
 * instance.
 */
package com.velleren.dashboardcam;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.IntentSender;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.wearable.view.DelayedConfirmationView;
import android.support.wearable.view.DismissOverlayView;
import android.support.wearable.view.GridViewPager;
import android.view.GestureDetector;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.Wearable;

import java.util.Collection;

public class AppSplashWear extends Activity 
	implements   
		CapabilityApi.CapabilityListener, 
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener,
		DelayedConfirmationView.DelayedConfirmationListener
{

	private final int NUM_SECONDS = 1;
    /**
     * Request code passed both to startResolutionForResult and to the Play services error dialog.
     */
    private static final int REQUEST_RESOLVE_ERROR = 1000;
    private static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;

    /**
     * Built once by initWearSplashHandler from onStart and left in place while non-null; other
     * code posts message codes to it.
     */
    public static Handler WearHandler = null;
    private static HandlerThread mWearHandlerThread = null;

	/**
	 * Once true, onConnectionFailed skips both launching a resolution and showing the error
	 * dialog.
	 */
	private boolean mResolvingError = false;
	/**
	 * Static so that the static handlers, runnables and display methods can reach the activity;
	 * each onCreate overwrites it with the newest instance.
	 */
	private static Context mContext;
	private static Activity mActivity;
    private static Resources mResources;
	
	private static GridViewPager mPager;
	private static ImageView mPageMainIndicator;
	private static ImageView mPageSettingIndicator;
	private static ImageView mPageActionsIndicator;


    private GestureDetector mGestureDetector;
    private DelayedConfirmationView delayedConfirmationView;

	public static TextView mTextInfo;
	public static FrameLayout mLayoutPhone;
	private static ImageView mButtonPhone;
	private TextView mTextView;

	/**
	 * Path and payload used by the lifecycle senders; the threads in finish, onStop and onDestroy
	 * read these statics when they run, not when they are started.
	 */
	private static String mPath = "/action";
	private static String mCommand = "";

	private DismissOverlayView mDismissOverlayView;



	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	        setContentView(R.layout.activity_app_splash_wear);

	        mContext = this;
	        mActivity = this;
			mResources = getResources();
			
			//SHARED
	        AppSharedWear.gContext = this;
			AppSharedWear.gActivity = this;
			AppSharedWear.gResources = mResources;

			// Status starts cleared with only bit 0x400 set; onConnected later replaces the whole
			// value with 2.
			AppSharedWear.AppStatus = 0;
			AppSharedWear.AppStatus |= 0x400;

			// Disconnects any client left by an earlier instance before replacing it, so the
			// shared client carries this instance's callbacks.
			if (AppSharedWear.googleClient != null) AppSharedWear.googleClient.disconnect();
			AppSharedWear.googleClient = new GoogleApiClient.Builder(this)
					.addApi(Wearable.API)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.build();

			delayedConfirmationView = (DelayedConfirmationView)findViewById(R.id.timer);
			
	        mTextInfo = (TextView) findViewById(R.id.textViewInfo);        
			mTextInfo.setVisibility(View.GONE);
	        
	        mLayoutPhone = (FrameLayout)findViewById(R.id.layoutPhone);
	        mLayoutPhone.setVisibility(View.VISIBLE);
	        
	        mButtonPhone = (ImageView) findViewById(R.id.imageViewPhone);
	        mButtonPhone.setImageResource(R.drawable.common_full_open_on_phone);
	        mButtonPhone.setOnClickListener(handlePhone);

			mPageMainIndicator = (ImageView) findViewById(R.id.indicator_0);
	        mPageSettingIndicator = (ImageView) findViewById(R.id.indicator_1);
	        mPageActionsIndicator = (ImageView) findViewById(R.id.indicator_2);
 
	        mPager = (GridViewPager) findViewById(R.id.pager);
	    	mPager.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
				@Override
				public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
					// Records whether the screen is round for other code, then hands the insets to
					// the pager so its own layout still gets them.
					AppSharedWear.gIsRound = insets.isRound();
                    mPager.onApplyWindowInsets(insets);
					return insets;
				}
			});
    	
	        mPager.setOnPageChangeListener(new GridViewPager.OnPageChangeListener() {
	        	
			    @Override
			    public void onPageScrolled(int row, int column, float rowOffset, float columnOffset, int rowOffsetPixels, int columnOffsetPixels) {
			    }
			
			    @Override
			    public void onPageSelected(int row, int col) {
			        // Columns 0, 1 and 2 light the main, setting and actions indicators; any other
			        // column only updates gCurrentPage.
			        setPageIndicator(col);
                    // leaving the actions page turns the auto switch off
                    if(col != 2) {
                        // The switch is null until the actions fragment has created it.
                        if (AppSharedWearGridPagerAdapter.ActionsFragment.switchAuto != null)
                            if (AppSharedWearGridPagerAdapter.ActionsFragment.switchAuto.isChecked())
                                AppSharedWearGridPagerAdapter.ActionsFragment.switchAuto.setChecked(false);
                    }
                }

			    @Override
			    public void onPageScrollStateChanged(int state) { }
			    
	        });
	        
	        mPager.setAdapter(new AppSharedWearGridPagerAdapter(this, getFragmentManager()));
		
	}
    /**
     * The listener is this activity, so onTimerFinished hides the view again once the 2000 ms run
     * ends.
     */
    public void ShowTimer() {
        delayedConfirmationView.setVisibility(View.VISIBLE);
        delayedConfirmationView.setTotalTimeMs(2000L);
        delayedConfirmationView.setListener(this);
        delayedConfirmationView.start();
    }
	@Override
	public void onTimerFinished(View view) {
        delayedConfirmationView.setVisibility(View.GONE);
	}
	
	@Override
	public void onTimerSelected(View view) {
	}	
    /** The connected nodes of the app's client; the lookup is WearListenerService.getNodes. */
    public static Collection<String> getNodes() {
        return WearListenerService.getNodes();
    }
    
    @Override
    public void onConnected(Bundle connectionHint) {
    	try
    	{
			AppSharedWear.AppStatus = 2;
	        Wearable.CapabilityApi.addListener(AppSharedWear.googleClient, this, Uri.parse("wear://"), CapabilityApi.FILTER_PREFIX);
       	} catch(Exception e) {
            e.printStackTrace();
    	}	
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    // A peer that connects or disconnects changes the nodes that the capabilities reach.
    @Override
    public void onCapabilityChanged(CapabilityInfo capabilityInfo) {
    }
    
    @Override
    public void onConnectionFailed(ConnectionResult result) {
		try
		{
			// Resets status, shows the phone button again, unregisters the capability listener and
			// shows "Connection failed." for 1.5 s.
			AppSharedWear.AppStatus = 0;
			mLayoutPhone.setVisibility(View.VISIBLE);
			mButtonPhone.setImageResource(R.drawable.common_full_open_on_phone);
			
	        Wearable.CapabilityApi.removeListener(AppSharedWear.googleClient, this);
	        displayMessage("Connection failed."); 
	            
	        if (!mResolvingError) {  // Already attempting to resolve an error.
	            if (result.hasResolution()) {
	                try {
	                    mResolvingError = true;
	                    // Launches the Play services resolution UI; if its intent cannot be sent,
	                    // the catch block simply reconnects.
	                    result.startResolutionForResult(this, REQUEST_RESOLVE_ERROR);
	                } catch (IntentSender.SendIntentException e) {
	                    // There was an error with the resolution intent. Try again.
	                    AppSharedWear.googleClient.connect();
	                }
	            } else {
	            	// With no resolution available, the error code picks the Play services dialog,
	            	// which is shown with the same request code.
	            	int iError = result.getErrorCode();
		    		
		    		Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
		    				iError, 
		    				mActivity, REQUEST_RESOLVE_ERROR);
		                
		    		dialog.show();
		
		        }
	        }

	 	}
	 	catch(Exception e) {
			e.printStackTrace();
		}   	
    }


    @Override
    protected void onStart() {
        super.onStart();
        
		try
		{
            // The handler is bound to the thread running onStart, because initWearSplashHandler
            // uses the no-argument Handler constructor.
            if( WearHandler == null ) initWearSplashHandler();

			if(AppSharedWear.googleClient == null) AppSharedWear.googleClient = new GoogleApiClient.Builder(this)
					.addApi(Wearable.API)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.build();

	        // Connecting triggers either onConnected or onConnectionFailed.
	        if((AppSharedWear.googleClient != null) && (!AppSharedWear.googleClient.isConnected())) {
	        	AppSharedWear.googleClient.connect();
			}
	        
			if(AppSharedWear.gActivityFromSettings) {
				AppSharedWear.gActivityFromSettings = false;
			}
	        
			// When bit 8 is set, bits 8 and 16 are cleared and bit 4 is set; for example 0x40A
			// becomes 0x402 and then 0x406.
			if( (AppSharedWear.AppStatus & 8) == 8 ) {
	
				AppSharedWear.AppStatus &= ~0x18;
				AppSharedWear.AppStatus |= 4;
				
	             mPath = "/action";
	             mCommand = String.valueOf(20002);
	             Thread thread = new Thread() { 
	                 public void run() { 
						Collection<String> nodesList = getNodes(); 
						for (String node : nodesList) {
						}
	                 }
	             };thread.start(); 
         }
		} catch (Exception e) {
			e.printStackTrace();    
		}
    	
    }
   
    @Override
    public void finish() {
    	
    	// super.finish runs first, and the notification to the nodes follows it.
    	super.finish();
    	
		try
		{
			AppSharedWear.AppStatus = 0;
	
			// Only a connected client sends the close message and removes the listener; otherwise
			// the status reset is the only effect.
			if( (AppSharedWear.googleClient != null) && (AppSharedWear.googleClient.isConnected()) ) { 
				mPath = "/close-activity";
	            mCommand = String.valueOf(WearListenerService.ACTION_CLOSE_FROM_WEAR);
	            Thread thread = new Thread() { 
	                public void run() { 
						Collection<String> nodesList = getNodes(); 
						for (String node : nodesList) {
							WearListenerService.SendWearMessage(node, mPath, mCommand);
						}
                     }
	            };thread.start(); 

                Wearable.CapabilityApi.removeListener(AppSharedWear.googleClient, this);			
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
    }
    
    @Override
    protected void onResume() {
        super.onResume();
       
		try
		{
 			// Reconnects a client that dropped while the activity was in the background.
 			if( (AppSharedWear.googleClient != null) && (!AppSharedWear.googleClient.isConnected()) ) {
				AppSharedWear.googleClient.connect();
 			} 
		} catch(Exception e) {
			e.printStackTrace();    
		}
    	
    }
  
    @Override
    protected void onPause() {
        super.onPause();
    }
  
    @Override
    protected void onStop() {

        super.onStop();
		try
		{
			// Clears status the same way finish does, then unregisters and, when connected, sends
			// the close message to each node.
			AppSharedWear.AppStatus = 0;
              

            Wearable.CapabilityApi.removeListener(AppSharedWear.googleClient, this);			
			
			if( (AppSharedWear.googleClient != null) && (AppSharedWear.googleClient.isConnected()) ) {
				mPath = "/close-activity";
	            mCommand = String.valueOf(WearListenerService.ACTION_CLOSE_FROM_WEAR);
	            Thread thread = new Thread() { 
                     public void run() { 
						Collection<String> nodesList = getNodes(); 
						for (String node : nodesList) {
							WearListenerService.SendWearMessage(node, mPath, mCommand);
                        }
                    }
	            };thread.start(); 

			}
		}
		catch(Exception e) {
			e.printStackTrace();   
		}
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
		try
		{
			// The close message is only sent if the client is still connected when the activity is
			// destroyed.
			AppSharedWear.AppStatus = 0;
            
			if( (AppSharedWear.googleClient != null) && (AppSharedWear.googleClient.isConnected()) ) { 
				mPath = "/close-activity";
	            mCommand = String.valueOf(WearListenerService.ACTION_CLOSE_FROM_WEAR);
	            Thread thread = new Thread() { 
                     public void run() { 
						Collection<String> nodesList = getNodes(); 
                        for (String node : nodesList) {
							WearListenerService.SendWearMessage(node, mPath, mCommand);
	                    }
	                }
	            };thread.start(); 
			}

		}
		catch(Exception e) {
			e.printStackTrace();  
		}
	}
	
    /**
     * Starts the confirmation animation and asks each connected node to start its activity.
     */
    View.OnClickListener handlePhone = new View.OnClickListener() {
		public void onClick(View v) {
				try {
                    ShowTimer();
                    mPath = "/start-activity";
                    mCommand = String.valueOf(WearListenerService.ACTION_START_FROM_WEAR);
                    // Copies the statics into finals, so the thread sends these values even if a
                    // lifecycle method reassigns mPath or mCommand first.
                    final String path = mPath;
                    final String command = mCommand;

                    Thread thread = new Thread() {
                        public void run() {

                            Collection<String> nodesList = getNodes();
                            for (String node : nodesList) {
                                WearListenerService.SendWearMessage(node, path, command);

                            }
                        }
                    };
                    thread.start();
                } catch (Exception e) {
                    e.printStackTrace();

                }
			}
		   };
    
    /**
     * Any previous handler thread is stopped first: quitSafely lets messages that are already due
     * run, and quit is the fallback if it throws.
     */
    public static void initWearSplashHandler(){

        if( mWearHandlerThread != null) {
            try { mWearHandlerThread.quitSafely(); } catch(Exception e1) { mWearHandlerThread.quit(); }
        }
		
        mWearHandlerThread = new HandlerThread("WearHandlerThread");
        mWearHandlerThread.start();

        WearHandler = new Handler() {

            public void handleMessage(Message msg) {
                
              // Messages that arrive before any instance has set mActivity are dropped.
              if(mActivity != null) {
				switch(msg.what) {
	
					case AppSharedWear.MESSAGE_CLOSE_ACTIVITY: 
						mActivity.finish();    
						break;

					case AppSharedWear.MESSAGE_GPS_DATA_READY:
						displayGpsData();
						break;

                    // Forwards the preview-ready signal to the actions fragment as an empty
                    // message with code 0.
                    case AppSharedWear.MESSAGE_PREVIEW_DATA_READY:
                        AppSharedWearGridPagerAdapter.ActionsFragment.UpdateMapHandler.sendEmptyMessage(0);
                        break;

					case AppSharedWear.MESSAGE_STATUS_MESSAGE:
                        String WearTimeout = msg.getData().getString("message");
                        // The status text is compared, ignoring case, with the decimal string of
                        // ACTION_READY_FROM_MOBILE; on a match, any queued hide is removed and
                        // exactly one is posted.
                        if(WearTimeout.equalsIgnoreCase(String.valueOf(WearListenerService.ACTION_READY_FROM_MOBILE))) {
                            mHidePhoneHandler.removeCallbacks(mHidePhoneRunnable);
                            mHidePhoneHandler.post(mHidePhoneRunnable);
                        }
						break;

					case AppSharedWear.MESSAGE_DISPLAY_MESSAGE:		
						Bundle bundle = msg.getData();
						bundle.getBoolean("messageStatic");
						bundle.getString("message");
						
						mActivity.runOnUiThread(new Runnable() { 
			                public void run() {
			                }
			            });
						break;
						
					case AppSharedWear.MESSAGE_SETTINGS_VALUES:
						msg.getData().getString("message");
						
						mActivity.runOnUiThread(new Runnable() { 
			                public void run() {
			                }
			            });	
						break;

					default:
						break;
				}
               }												      
		  }         
		};	
    }

    /**
     * Bound to the looper of the thread that initialises this class.
     */
    public static Handler mHidePhoneHandler = new Handler(); 
    public static Runnable mHidePhoneRunnable = new Runnable() {
        public void run() { 
        	try{
 	            // Hides the phone layout only while it is visible; an exception, such as a layout
 	            // not yet assigned, is printed rather than thrown.
 	            if(mLayoutPhone.getVisibility()==View.VISIBLE){
 	            	mLayoutPhone.setVisibility(View.GONE);	
 	            }
        	}
        	catch (Exception e) {e.printStackTrace();}
	    }
	};
  
    /**
     * The page is stored in gCurrentPage for any value, but only 0, 1 and 2 change the indicator
     * images.
     */
    private static void setPageIndicator(int Page) {
        try {
            AppSharedWear.gCurrentPage = Page;
            if (Page == 0) {
                mPageMainIndicator.setImageResource(R.drawable.selected);
                mPageSettingIndicator.setImageResource(R.drawable.not_selected);
                mPageActionsIndicator.setImageResource(R.drawable.not_selected);
            } else if (Page == 1) {
                mPageMainIndicator.setImageResource(R.drawable.not_selected);
                mPageSettingIndicator.setImageResource(R.drawable.selected);
                mPageActionsIndicator.setImageResource(R.drawable.not_selected);
            } else if (Page == 2) {
                mPageMainIndicator.setImageResource(R.drawable.not_selected);
                mPageSettingIndicator.setImageResource(R.drawable.not_selected);
                mPageActionsIndicator.setImageResource(R.drawable.selected);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

    public static Handler hideMessageHandler = new Handler();
    public static Runnable hideMessageRunnable = new Runnable() {
        public void run() {
            mTextInfo.setVisibility(View.GONE);
        }
    };

    /**
     * Runs on the UI thread. Removing the pending hide first makes each new message restart the
     * 1500 ms window: two messages posted 1 s apart keep the text visible for 2.5 s in total.
     */
    public static void displayMessage(final String message) {
        final String msg = message;
		try
		{
			mActivity.runOnUiThread(new Runnable() { 
				public void run() {
                    mTextInfo.setText(msg);
                    mTextInfo.setVisibility(View.VISIBLE);
                    hideMessageHandler.removeCallbacks(hideMessageRunnable);
                    hideMessageHandler.postDelayed(hideMessageRunnable, 1500L);
                }
			});
       } catch (Exception e) {
			e.printStackTrace();    
		}
	}
   
    public static void displayGpsData() {
        try {
            // With no GPS data nothing is posted; otherwise the main fragment is looked up and
            // then refreshed on the UI thread.
            if (AppSharedWear.WearGpsData != null) {
        
                 mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        AppSharedWearGridPagerAdapter.MainFragment.getInstance();
                        AppSharedWearGridPagerAdapter.MainFragment.SetGpsDataValues();
                    }
                });
            }
 		} catch (Exception e) {
			e.printStackTrace();    
		}
	}


}
