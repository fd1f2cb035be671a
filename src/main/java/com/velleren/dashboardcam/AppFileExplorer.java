/*
 * Shows a browsable list of one folder's subfolders and files, and lets the user open, inspect,
 * share or delete files or, in a picking mode, return a chosen image path to the caller.
 * Navigation, re-sorting and display changes all follow one pattern: update the shared folder
 * state, show a progress dialog, then post PrepareFileList to a Handler, which rebuilds the list
 * and closes the dialog. The list state lives in static fields of MyListAdapters, and the views
 * and flags here are static too, so the static handlers can use them. onCreate must fill these
 * fields before any handler runs. A touch listener maps each tap to a share, delete, image or
 * whole-row action by comparing screen coordinates.
 */
package com.velleren.dashboardcam;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * One activity instance is expected at a time: onCreate points the static view and context fields
 * at the newest instance, and every static method works on those.
 */
public class AppFileExplorer extends AppCompatActivity {
	  /**
	   * Set in onCreate and used by the static handlers to show dialogs, read resources, start
	   * activities and finish with a result.
	   */
	  public static Activity mActivity = null;
	  public static Context mContext = null;
	  /**
	   * Holds Build.VERSION.SDK_INT so ShowFileInfo and HideFileInfo can choose between instant
	   * visibility and a fade animation.
	   */
	  public static int SDK = 0;
	  /**
	   * Shared progress dialog: navigation and refresh handlers open it, and PrepareFileList,
	   * DeleteThumbImages or a successful pick close it and set it back to null.
	   */
	  public static ProgressDialog mProgress; 
			  
	  private static FloatingActionButton imageButtonFolderUp;
	  private static TextView textViewFolderName;
	  private static TextView textViewFullPath;
	  private static RecyclerView recyclerViewFileList;
	  private static LinearLayoutManager mLinearLayoutManager = null;
	  private static MyListAdapters myListAdapters = null;
	  private static MyListAdapters.FileInfoListAdapter mFileInfoListAdapter = null;
	  private static RecyclerItemTouchListener mItemTouchListener = null;
	  private static Button buttonSort;
	  private static Button buttonRefresh;
	  private static Button buttonDisplayType;
	  private static int SortModeFiles = 0; //0 - A>Z, 1 - Z>A, 2 - Time ->, 3 - Time <-
	  private static int DisplayType = 1; //0 - Icon, 1 - Image thumb
	  private static boolean FileInfoClicked = false;
	  /**
	   * Comes from the "Mode" intent extra. When it equals "requestfilepath" (any case), tapping a
	   * .jpg or .png returns its path instead of opening it, and sharing is turned off.
	   */
	  private static String mRequestFileMode = null;
	  private static RelativeLayout layoutFileInfo;
	  private static TextView textViewFilePath;
	  private static TextView textViewFileSize;
	  private static TextView textViewMediaSize;
	  private static Button buttonCloseInfo;
	  
      /**
       * Created in loadAd only when the device is online, so it stays null until then.
       */
      private InterstitialAd fullscreenAd;
      private AdService.BannerFragment adFragment;	

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// The window feature is requested before super.onCreate and setContentView, because
			// Android rejects feature requests once content has been set.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
								      WindowManager.LayoutParams.FLAG_FULLSCREEN);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_app_file_explorer);
			// These statics must be set before PrepareFileList runs below, since it builds the
			// layout manager and adapter from mContext.
			mActivity = this;
			mContext  = this;
			
			// Publishes this activity, context and resources through AppShared so helper classes
			// such as Util can use them.
			AppShared.gActivity = this;
			AppShared.gContext = this;
			AppShared.gResources = this.getResources();
			SDK = android.os.Build.VERSION.SDK_INT;
			Util.CheckAndCreateAppFolders();
					
			textViewFolderName = (TextView)findViewById(R.id.textViewFolderName);
			textViewFullPath = (TextView)findViewById(R.id.textViewFullPath);
			buttonSort = (Button)findViewById(R.id.buttonSortModeFiles);
			imageButtonFolderUp = (FloatingActionButton)findViewById(R.id.fab);
			recyclerViewFileList = (RecyclerView)findViewById(R.id.recyclerViewFileList);
			buttonRefresh = (Button)findViewById(R.id.buttonRefreshThumb);
			buttonDisplayType = (Button)findViewById(R.id.buttonDisplayType);
			imageButtonFolderUp.setOnClickListener(folderUpClickListener);
			buttonSort.setOnClickListener(sortFilesClickListener);
			buttonRefresh.setOnClickListener(refreshThumbClickListener);
			buttonDisplayType.setOnClickListener(displayTypeClickListener);

			//--File info object
			layoutFileInfo = (RelativeLayout)this.findViewById(R.id.layoutFileInfo);
			textViewFilePath = (TextView)this.findViewById(R.id.textViewFilePath);
			textViewFileSize = (TextView)this.findViewById(R.id.textViewFileSize);
			textViewMediaSize = (TextView)this.findViewById(R.id.textViewMediaSize);
			buttonCloseInfo = (Button)this.findViewById(R.id.buttonCloseInfo);
			buttonCloseInfo.setOnClickListener(closeInfoClickListener);
			
	        // Starts in the "STARTFOLDER" extra when it is present and not empty, and otherwise in
	        // AppShared.FvCurrentFolder. Without any extras, the picking mode is cleared.
	        Bundle extras = getIntent().getExtras();
	        if (extras == null)  {
	        	MyListAdapters.FileInfoListRootFile = new File(AppShared.FvCurrentFolder);
	        	PrepareFileList();
	        	mRequestFileMode = null;
	        }	        
	        else {
	        	String folderToStart = extras.getString("STARTFOLDER");
	        	if (folderToStart == null || folderToStart.length() <= 0) {
	        		MyListAdapters.FileInfoListRootFile = new File(AppShared.FvCurrentFolder);
		        	PrepareFileList();
	        	} else {
	        		MyListAdapters.FileInfoListRootFile = new File(folderToStart);
	        		PrepareFileList();
	        	}
	        	// Read even when STARTFOLDER was missing, so a caller can ask for picking mode in
	        	// the default folder.
	        	mRequestFileMode = extras.getString("Mode");
	        }
		}

		@Override
		public void onStart()
		{
			// Ad loading errors are caught and printed, so a failure there cannot stop the
			// activity from starting.
			try {
				loadAd();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			super.onStart();
		}
		
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Returns true without inflating a menu, so no items are added here.
			return true;
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// Handle action bar item clicks here.
			int id = item.getItemId();

			//noinspection SimplifiableIfStatement
			if (id == R.id.action_settings) {
			    return true;
		    }

			return super.onOptionsItemSelected(item);
		}

		/**
		 * Rebuilds the whole list for MyListAdapters.FileInfoListRootFile: listeners, layout
		 * manager, header text, the sorted entries and a new adapter. Callers set the root folder
		 * first and usually post this call after showing mProgress. Any exception is printed, and
		 * the finally block still closes the dialog.
		 */
		private static void PrepareFileList()
	    {
	    	try {
		        if (myListAdapters == null)
		        	myListAdapters = MyListAdapters.getInstance();
		    	
		    	// Replaces the adapter's event callbacks on each rebuild. Only FileInfoClick does
		    	// anything, and it just sets the FileInfoClicked flag.
		    	MyListAdapters.SetFileEvent(new MyListAdapters.FileListEvent() {
					@Override
					public void FileListImageClick(int position, MyListAdapters.FileInfo fileInfo) {
					}
					@Override
					public void FileInfoClick(int position, MyListAdapters.FileInfo fileInfo) {
						FileInfoClicked = true;
					}
					@Override
					public void FileDeleteClick(int position, MyListAdapters.FileInfo fileInfo) {
					}
					@Override
					public void FileShareClick(int position, MyListAdapters.FileInfo fileInfo) {
						
					}
		    	});
		    	// use a linear layout manager
		    	
		    	mLinearLayoutManager = new LinearLayoutManager(mContext);
		    	recyclerViewFileList.setHasFixedSize(true);
		    	recyclerViewFileList.setLayoutManager(mLinearLayoutManager);
		    	recyclerViewFileList.setItemAnimator(new DefaultItemAnimator());
		    	// The old touch listener is removed before the new one is added. Without this,
		    	// each rebuild would stack one more listener and a single tap would run its action
		    	// several times.
		    	if (mItemTouchListener != null)
		    		recyclerViewFileList.removeOnItemTouchListener(mItemTouchListener);
		    	recyclerViewFileList.addOnItemTouchListener(mItemTouchListener = new RecyclerItemTouchListener(mContext, new RecyclerItemClickListener() {
					@Override
					public void onInfoClick(final View view, final int position) {
						try {
							ActionInfoClick(view, position);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onDeleteClick(final View view, final int position) {
						try {
							ActionDeleteClick(view, position);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onImageClick(final View view, final int position) {
						try {
							ActionImageClick(view, position);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onItemClick(final View view, final int position) {
						try {
							ActionItemClick(view, position);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onShareClick(final View view, final int position) {
						try {
							ActionShareClick(view, position);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}));
		    	
		        // Falls back to AppShared.RootFolder when no folder has been chosen yet, so the
		        // header and listing below always have a File to work on.
		        if (MyListAdapters.FileInfoListRootFile == null) {
		            MyListAdapters.FileInfoListRootFile = new File(AppShared.RootFolder);
		        }

		        textViewFolderName.setText(MyListAdapters.FileInfoListRootFile.getName());
		        textViewFullPath.setText(MyListAdapters.FileInfoListRootFile.getAbsolutePath());

		        // The list is replaced before listing. If listFiles returns null (path missing or
		        // not a readable directory), an empty list is shown and the click handlers then
		        // find an empty list and return early. The finally still
		        // closes the progress dialog.
		        MyListAdapters.FileInfoArrayList = new ArrayList<>();
		        File[] files = MyListAdapters.FileInfoListRootFile.listFiles();
		        if (files == null)
		            files = new File[0];

				// Sorts by the current SortModeFiles value: 0 and 1 compare lowercase names up and
				// down, 2 and 3 compare lastModified oldest first and newest first. Any other
				// value returns 0, and because object sorting is stable this keeps the order
				// listFiles gave.
				Arrays.sort(files, new Comparator<File>() {
					public int compare(File f1, File f2) {
						int compare = 0;
						if (SortModeFiles == 0) {
							compare = f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase());
						} else if (SortModeFiles == 1) {
							compare = f2.getName().toLowerCase().compareTo(f1.getName().toLowerCase());					
						} else if (SortModeFiles == 2) {
							compare = Long.valueOf(f1.lastModified()).compareTo(Long.valueOf(f2.lastModified()));
						} else if (SortModeFiles == 3) {
							compare = Long.valueOf(f2.lastModified()).compareTo(Long.valueOf(f1.lastModified()));
						}
				        return compare;
				    }
		        });

		        // Two passes over the same sorted array put all directories before all files, each
		        // group in sort order. Entries that are neither, such as broken links, are left
		        // out.
		        for (File f : files) {
		            if (f.isDirectory()) {
		                MyListAdapters.FileInfo item = myListAdapters.new FileInfo(f,true);
		                MyListAdapters.FileInfoArrayList.add(item);
		            } 
		        }

		        for (File f : files) {
		            if (f.isFile()) {
		                // The second FileInfo argument is true for directories and, for files,
		                // true in icon mode (DisplayType 0) and false in thumbnail mode
		                // (DisplayType 1).
		                MyListAdapters.FileInfo item = myListAdapters.new FileInfo(f,(DisplayType == 1? false: true));
		                MyListAdapters.FileInfoArrayList.add(item);            		       
		            }
		        }

				// A new adapter is made for each rebuild and kept in mFileInfoListAdapter, so
				// ClearThumbImages can notify it.
				mFileInfoListAdapter = myListAdapters.new FileInfoListAdapter(mContext, MyListAdapters.FileInfoArrayList);
		        recyclerViewFileList.setAdapter(mFileInfoListAdapter);
		    } catch (Exception ex) {
		    	ex.printStackTrace();
		    } finally {
		    	// Closes the dialog whichever way the rebuild ended. The isShowing check makes
		    	// this a no-op when the caller showed no dialog, as in onCreate or after a delete.
		    	if (mProgress != null && mProgress.isShowing()) {
          		    mProgress.cancel();
        		    mProgress.dismiss();
        		    mProgress = null;
		    	}
		    }
		}
		
    	/**
    	 * Turns raw touches on list rows into RecyclerItemClickListener calls by finding which
    	 * child control of the tapped row lies under the touch point.
    	 */
    	public static  class RecyclerItemTouchListener implements RecyclerView.OnItemTouchListener {

    		private RecyclerItemClickListener mListener;
    	    GestureDetector mGestureDetector;
    	 
    	 
    	    public RecyclerItemTouchListener(Context context, RecyclerItemClickListener listener) {
    	        mListener = listener;
    	        // The detector reports true only for a finished single tap, so scrolls and flings
    	        // pass through to the RecyclerView untouched.
    	        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
    	            @Override
    	            public boolean onSingleTapUp(MotionEvent e) {
    	                return true;
    	            }
    	        });
    	    }
    	 
    	    /**
    	     * Acts only when the touch lands on a row, a listener is set and the gesture is a
    	     * completed tap. It then returns true, so the RecyclerView does not handle that event
    	     * as well.
    	     */
    	    @Override public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
    	        View child = view.findChildViewUnder(e.getX(), e.getY());
    	        if (child != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
                    // The cast requires the list to be backed by
                    // MyListAdapters.FileInfoListAdapter, which PrepareFileList always installs.
                    MyListAdapters.FileInfoListAdapter.ViewHolder vh = (MyListAdapters.FileInfoListAdapter.ViewHolder) view.findViewHolderForPosition(view.getChildPosition(child));
	     	        int[] shareButtonLocation = new int[2];
	     	        int[] imageContainerLocation= new int[2];
	     	        int[] deleteButtonLocation= new int[2];
	        	    vh.ShareButton.getLocationOnScreen(shareButtonLocation);
	        	    final int shareButtonX = shareButtonLocation[0];
	        	    final int shareButtonY = shareButtonLocation[1];
	        	    final int shareButtonWidth = vh.ShareButton.getWidth();
	        	    final int shareButtonHeight = vh.ShareButton.getHeight();
	        	    
	        	    vh.ImageContainer.getLocationOnScreen(imageContainerLocation);
	        	    final int imageButtonX = imageContainerLocation[0];
	        	    final int imageButtonY = imageContainerLocation[1];
	        	    final int imageButtonWidth = vh.ImageContainer.getWidth();
	        	    final int imageButtonHeight = vh.ImageContainer.getHeight();

	        	    vh.DeleteButton.getLocationOnScreen(deleteButtonLocation);
	        	    final int deleteButtonX = deleteButtonLocation[0];
	        	    final int deleteButtonY = deleteButtonLocation[1];
	        	    final int deleteButtonWidth = vh.DeleteButton.getWidth();
	        	    final int deleteButtonHeight = vh.DeleteButton.getHeight();
	        	    
	        	    // Raw coordinates are used because getLocationOnScreen gives screen positions,
	        	    // so both sides of each comparison are in the same space.
	        	    final int touchX = (int)e.getRawX();
	        	    final int touchY = (int)e.getRawY();
	        	    
	        	    // Bounds include both edges. For example, a share button at screen x 900 with
	        	    // width 120 catches touchX from 900 to 1020. Share is tested first, then
	        	    // delete, then the image area, and the first match wins.
	        	    if (touchX >= shareButtonX && touchX <= shareButtonX + shareButtonWidth) {
	        	    	if (touchY >= shareButtonY && touchY <= shareButtonY + shareButtonHeight) {
		        	        mListener.onShareClick(child, view.getChildPosition(child));	
	        	    		return true;
	        	    	}
	        	    }
	        	    if (touchX >= deleteButtonX && touchX <= deleteButtonX + deleteButtonWidth) {
	        	    	if (touchY >= deleteButtonY && touchY <= deleteButtonY + deleteButtonHeight) {
		        	        mListener.onDeleteClick(child, view.getChildPosition(child));	
	        	    		return true;
	        	    	}
	        	    }
	        	    if (touchX >= imageButtonX && touchX <= imageButtonX + imageButtonWidth) {
	        	    	if (touchY >= imageButtonY && touchY <= imageButtonY + imageButtonHeight) {
		        	        mListener.onImageClick(child, view.getChildPosition(child));	
	        	    		return true;
	        	    	}
	        	    }

	        	    if (mRequestFileMode != null && !mRequestFileMode.toLowerCase().equals("requestfilepath")) {
		        	    
	        	    }
    	        	// A tap outside all three controls counts as a whole-row click.
    	        	mListener.onItemClick(child, view.getChildPosition(child));	
    	        	return true;
    	        }
    	        return false;
    	    }
    	 
    	    /**
    	     * Nothing happens here, because every tap is handled and consumed in
    	     * onInterceptTouchEvent.
    	     */
    	    @Override public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {}
    	    @Override public void onRequestDisallowInterceptTouchEvent(boolean b) {}
    	}    	
    	/**
    	 * Callbacks for the row controls, each given the row's child view and its adapter
    	 * position.
    	 */
    	public static  interface RecyclerItemClickListener {
    	    public void onInfoClick(View view, int position);
    	    public void onDeleteClick(View view, int position);
    	    public void onItemClick(View view, int position);
    	    public void onShareClick(View view, int position);
    	    public void onImageClick(View view, int position);
    	}
	    
    	/**
    	 * A directory becomes the new folder and is loaded on the next message-loop turn. A file
    	 * opens the info panel. The method relies on position being a valid index and guards only
    	 * against a null or empty list.
    	 */
    	private static void ActionInfoClick(View view, int position) {
    	     try {
    	        if (MyListAdapters.FileInfoArrayList == null || MyListAdapters.FileInfoArrayList.size() < 1)
    	            return;
    	        
    	        MyListAdapters.FileInfo fileInfo = MyListAdapters.FileInfoArrayList.get(position);
    	        File file = fileInfo.GetFile();
    	        if (file.isDirectory()) {
    	            AppShared.FvCurrentFolder = file.getAbsolutePath();
    	            MyListAdapters.FileInfoListRootFile = file;
    	            if (file != null && file.getAbsolutePath().trim().length() >= 1) {
            	        // The dialog is shown first and the rebuild is posted, so the dialog can
            	        // draw before the listing work runs on the same main thread.
            	        // PrepareFileList's finally block closes it.
            	        mProgress = ProgressDialog.show(mContext, mActivity.getResources().getString(R.string.str_loading), 
            	        		mActivity.getResources().getString(R.string.str_please_wait), true);
            	        Handler handler = new Handler();
        		        handler.post(new Runnable() {
        		            public void run() {
            		            PrepareFileList();
        		            }
        		        });
    	            }
    	        } else {
    	        	ShowFileInfo(fileInfo);
    	        }
    	    } catch (Exception ex) {
    	    	ex.printStackTrace();
    	    }
    	}
    	
    	/**
    	 * Goes into directories the same way ActionInfoClick does, and opens files in an external
    	 * viewer through ViewFile.
    	 */
    	private static void ActionImageClick(View view, int position) {
   	     try {
       	        if (MyListAdapters.FileInfoArrayList == null || MyListAdapters.FileInfoArrayList.size() < 1)
       	            return;
       	        
       	        MyListAdapters.FileInfo fileInfo = MyListAdapters.FileInfoArrayList.get(position);
       	        File file = fileInfo.GetFile();
       	        if (file.isDirectory()) {
       	            AppShared.FvCurrentFolder = file.getAbsolutePath();
       	            MyListAdapters.FileInfoListRootFile = file;
       	            if (file != null && file.getAbsolutePath().trim().length() >= 1) {
		            	view.getId();
	            	    mProgress = ProgressDialog.show(mContext, mActivity.getResources().getString(R.string.str_loading), 
	            	    		mActivity.getResources().getString(R.string.str_please_wait), true);
	            	    Handler handler = new Handler();
	    		        handler.post(new Runnable() {
	    		            public void run() {
	          	    		    PrepareFileList();
	    		            }
	    		        });
       	            }
       	        } else {
       	        	ViewFile(fileInfo);
       	        }
   	     } catch (Exception ex) {
   	    	ex.printStackTrace();
   	     }
    	}

    	/**
    	 * Offers deletion only for files. A tap on a directory row's delete control does nothing
    	 * here.
    	 */
    	private static void ActionDeleteClick(View view, int position) {
      	     try {
           	        if (MyListAdapters.FileInfoArrayList == null || MyListAdapters.FileInfoArrayList.size() < 1)
           	            return;
           	        
           	        MyListAdapters.FileInfo fileInfo = MyListAdapters.FileInfoArrayList.get(position);
           	        File file = fileInfo.GetFile();
           	        if (file.isDirectory()) {
           	        } else {	       
           	        	ShowFileDeleteConfirm(fileInfo);
           	        }
      	     } catch (Exception ex) {
      	    	ex.printStackTrace();
      	     }
       	}

    	/**
    	 * Directories are entered as with the other actions. For a file, picking mode either
    	 * returns the path (only .jpg or .png) or ignores the tap, and normal mode opens the file
    	 * by delegating to ActionImageClick.
    	 */
    	private static void ActionItemClick(View view, int position) {
     	     try {
       	        if (MyListAdapters.FileInfoArrayList == null || MyListAdapters.FileInfoArrayList.size() < 1)
       	            return;
       	        
       	        MyListAdapters.FileInfo fileInfo = MyListAdapters.FileInfoArrayList.get(position);
       	        File file = fileInfo.GetFile();
       	        if (file.isDirectory()) {
       	            AppShared.FvCurrentFolder = file.getAbsolutePath();
       	            MyListAdapters.FileInfoListRootFile = file;
       	            if (file != null && file.getAbsolutePath().trim().length() >= 1) {
       	            	view.getId();
 	            	    mProgress = ProgressDialog.show(mContext, mActivity.getResources().getString(R.string.str_loading), 
 	            	    		mActivity.getResources().getString(R.string.str_please_wait), true);
 	            	    Handler handler = new Handler();
 	    		        handler.post(new Runnable() {
 	    		            public void run() {
	          	    		    PrepareFileList();
 	    		            }
 	    		        });
       	            }
       	        } else {
       	        	String filePath = file.getAbsolutePath();
       	        	if (filePath.length() > 0) {
       	        		// In picking mode, files other than .jpg or .png are ignored silently, so
       	        		// the activity stays open.
       	        		if (mRequestFileMode != null && mRequestFileMode.toLowerCase().equals("requestfilepath")) {
       	        			if (filePath.toLowerCase().endsWith(".jpg") ||
       	        			    filePath.toLowerCase().endsWith(".png")) {
       	        			    
       	        				// The chosen path goes back through AppShared.SelectedFilePath
       	        				// rather than the result intent, which carries no data. Any open
       	        				// progress dialog is closed before finish so it does not outlive
       	        				// the activity.
       	        				AppShared.SelectedFilePath = filePath;
       	        				Intent intent = new Intent();
       	        				mActivity.setResult(Activity.RESULT_OK, intent);
       		            	    if (mProgress != null && mProgress.isShowing()) {
       		            		    mProgress.cancel();
       		            		    mProgress.dismiss();
       		            		    mProgress = null;
       		            	    }
       	        				mActivity.finish();
       	        			}
       	        		} else {
       	        			// Reaches the else branch of ActionImageClick, since this path only
       	        			// runs for non-directories.
       	        			ActionImageClick(view, position);
       	        		}
       	        	}
       	        }
    		} catch (Exception ex) {
      	    	ex.printStackTrace();
    		}
    	}
    	  
    	private static void ActionShareClick(View view, int position) {
    		try {
    	        if (MyListAdapters.FileInfoArrayList == null || MyListAdapters.FileInfoArrayList.size() < 1)
    	            return;
    	        
    	        MyListAdapters.FileInfo fileInfo = MyListAdapters.FileInfoArrayList.get(position);
    	        File file = fileInfo.GetFile();
    	        if (file != null && !file.isDirectory()) {
       	        	String filePath = file.getAbsolutePath();
       	        	if (filePath.length() > 0) {
       	        		// Sharing is turned off while the activity is picking a file for a caller.
       	        		if (mRequestFileMode == null || !mRequestFileMode.toLowerCase().equals("requestfilepath")) {
       	        			Uri uri = Uri.fromFile(file);
       	        			String type = Util.GetFileMimeType2(uri.toString());
        	        		Intent shareIntent = new Intent(Intent.ACTION_SEND);
	        	    	    shareIntent.putExtra(Intent.EXTRA_SUBJECT, mContext.getResources().getString(R.string.str_share_file));
	        	    	    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
	        	    	    // The chooser opens only when Util.GetFileMimeType2 gives a non-empty
	        	    	    // type. Otherwise the tap does nothing.
	        	    	    if (type != null && type.length() > 0) {
		        	    	    shareIntent.setType(type);
		        	    	    mContext.startActivity(Intent.createChooser(shareIntent, mContext.getResources().getString(R.string.str_send_to)));
	        	    	    }
       	        		}
       	        	}
    	        }
      	     } catch (Exception ex) {
     	    	ex.printStackTrace();
     	     }
      	}

    	  
	    
		/**
		 * Moves one level up. At the filesystem root getParentFile returns null, so the tap is
		 * ignored and the state stays unchanged.
		 */
		View.OnClickListener folderUpClickListener = new View.OnClickListener() {
			public void onClick(View v) {
			   try {
				   File parent = MyListAdapters.FileInfoListRootFile.getParentFile();
				   if (parent == null || parent.getAbsolutePath().trim().length() < 1)
					   return;

				   AppShared.FvCurrentFolder = parent.getAbsolutePath();
				   MyListAdapters.FileInfoListRootFile = parent;
		           mProgress = ProgressDialog.show(mContext, getResources().getString(R.string.str_loading), 
		        		   getResources().getString(R.string.str_please_wait), true);
		           Handler handler = new Handler();
		           handler.post(new Runnable() {
		               public void run() {
	    	            PrepareFileList();
		               }
		           });
			   } catch (Exception ex) {
			    	ex.printStackTrace();
			   }
			} 
		};

		/**
		 * Label for the sort button. Values outside 0 to 3 fall back to "A > Z".
		 */
		private String getSortModeString () {
			String sort = "A > Z";
			if (SortModeFiles == 0) {
				sort = "A > Z";
			} else if (SortModeFiles == 1) {
				sort = "Z > A";
			} else if (SortModeFiles == 2) {
				sort = "T ASC";
			} else if (SortModeFiles == 3) {
				sort = "T DESC";
			}
			return sort;
		}

		/**
		 * Each tap moves to the next sort mode, 0 → 1 → 2 → 3 → 0, and reloads the current folder
		 * with it.
		 */
		View.OnClickListener sortFilesClickListener = new View.OnClickListener() {
				public void onClick(View v) {
				   try {
					   if (SortModeFiles == 0) {
						   SortModeFiles = 1;
					   } else if (SortModeFiles == 1) {
						   SortModeFiles = 2;
					   } else if (SortModeFiles == 2) {
						   SortModeFiles = 3;
					   } else if (SortModeFiles == 3) {
						   SortModeFiles = 0;			   }
					   
					   // The label and mode change even when the list is empty. Only the reload is
					   // skipped, and the new mode applies on the next rebuild.
					   buttonSort.setText(getSortModeString());			   
					   if (MyListAdapters.FileInfoArrayList == null || MyListAdapters.FileInfoArrayList.size() < 1)
						   return;
	
			           mProgress = ProgressDialog.show(mContext, getResources().getString(R.string.str_loading), 
			        		   getResources().getString(R.string.str_please_wait), true);
			           Handler handler = new Handler();
			           handler.post(new Runnable() {
			               public void run() {
		    	            PrepareFileList();
			               }
			           });
				   } catch (Exception ex) {
				    	ex.printStackTrace();
				   }
				} 
			};
			
		/**
		 * Label for the display-type button: "IMG" for thumbnails (1), "ICO" for icons (0), and
		 * "IMG" for any other value.
		 */
		private String getDisplayTypeString () {
	        	String display = "IMG";
	        	if (DisplayType == 1) {
	        		display = "IMG";
	        	} else if (DisplayType == 0) {
	        		display = "ICO";
	        	}
	        	return display;
	    }

		
	    /**
	     * Switches DisplayType between 0 and 1 and rebuilds the list, so each file's FileInfo is
	     * created with the new flag.
	     */
	    View.OnClickListener displayTypeClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				   try {
					   if (DisplayType == 0) {
						   DisplayType = 1;
					   } else if (DisplayType == 1) {
						   DisplayType = 0;
					   }
						   
					   buttonDisplayType.setText(getDisplayTypeString());			   
					   if (MyListAdapters.FileInfoArrayList == null || MyListAdapters.FileInfoArrayList.size() < 1)
						   return;
		
			           mProgress = ProgressDialog.show(mContext, getResources().getString(R.string.str_loading), 
			        		   getResources().getString(R.string.str_please_wait), true);
			           Handler handler = new Handler();
			           handler.post(new Runnable() {
			               public void run() {
		    	            PrepareFileList();
			               }
			           });
				   } catch (Exception ex) {
				    	ex.printStackTrace();
				   }
				} 
			};
			
		  /**
		   * Clears the cached thumbnails unless the current folder's path starts with the thumbs
		   * folder path. This is a plain text prefix test on the absolute path. With no current
		   * folder, it always clears.
		   */
		  View.OnClickListener refreshThumbClickListener = new View.OnClickListener() {
				public void onClick(View v) {
				   try {
					   String thumbPath = AppShared.RootFolder + "thumbs";
					   String rootFilePath = "";
					   if (MyListAdapters.FileInfoListRootFile != null) {
						   rootFilePath = MyListAdapters.FileInfoListRootFile.getAbsolutePath();
						   // Uses the same RootFolder plus "thumbs" path that DeleteThumbImages
						   // empties.
						   if (!rootFilePath.startsWith(thumbPath)) {
							   ClearThumbImages();
						   }
					   } else {
						   ClearThumbImages();
					   }
				   } catch (Exception ex) {
					    ex.printStackTrace();
				   }
				} 
			};

			/**
			 * Shows a processing dialog and, after a 1000 ms delay, deletes the thumbnails, tells
			 * the current adapter that its data changed and rebuilds the list.
			 */
			private void ClearThumbImages() {
			   try {
		           mProgress = ProgressDialog.show(mContext, getResources().getString(R.string.str_processing), 
		        		   getResources().getString(R.string.str_please_wait), true);
		           Handler handler = new Handler();
		           // postDelayed runs this on the main thread, so the adapter call and the view
		           // rebuild are on the UI thread.
		           handler.postDelayed(new Runnable() {
		               public void run() {
		        		   DeleteThumbImages();
            			   mFileInfoListAdapter.notifyDataSetChanged();
		                   PrepareFileList();
		               }
		           }, 1000);
			   } catch (Exception ex) {
				   ex.printStackTrace();
			   }				
			}
			
			/**
			 * Deletes the files in the thumbs folder that pass AppShared.ImageListFilter, and does
			 * nothing when the folder does not exist. Subfolders and files the filter rejects are
			 * kept.
			 */
			private void DeleteThumbImages() {
			   try {
				   String thumbImagePath = AppShared.RootFolder + "thumbs";
			       File folder = new File(thumbImagePath);
				   if (folder.exists()) {
					   File[] files = folder.listFiles(AppShared.ImageListFilter);
				       for(File file : files) {
				           file.delete();
				       }		       
				   }
			   } catch (Exception ex) {
				   ex.printStackTrace();
			   } finally {
			    	// Closes the dialog here, so the PrepareFileList call that follows in
			    	// ClearThumbImages finds mProgress null and skips its own close.
			    	if (mProgress != null && mProgress.isShowing()) {
	            		    mProgress.cancel();
	            		    mProgress.dismiss();
	            		    mProgress = null;
			    	}
			    }
			}
			  
			private View.OnClickListener closeInfoClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					HideFileInfo();
				}
			};
		
			/**
			 * Opens a file in an external app through an ACTION_VIEW chooser, with a MIME type
			 * taken from the lowercase file extension. Failures, such as no matching viewer, are
			 * printed.
			 */
			public static void ViewFile(MyListAdapters.FileInfo fileInfo) {
				Intent intent = null;
				try
				{
					final File file = fileInfo.GetFile();
					Uri uri = Uri.fromFile(fileInfo.GetFile());

					String extension = MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath().toLowerCase());
					// GPS track files are shown as text. For example, "/x/route.GPX" gives
					// extension "gpx", which becomes "txt" and then the MIME type "text/plain".
					if (extension.toLowerCase().endsWith("gps") || extension.toLowerCase().endsWith("gpx"))
						extension = "txt";
					
					String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
					String fileName = file.getAbsolutePath();
					// Any path ending in "pdf" is forced to application/pdf, whatever the MIME
					// lookup returned.
					if (extension == "pdf" || fileName.toLowerCase().endsWith("pdf")) {
					   mimeType = "application/pdf";
					}
			        intent = new Intent(Intent.ACTION_VIEW);
			        intent.setDataAndType(uri, mimeType);			    	
					mContext.startActivity(Intent.createChooser(intent, "Select Viewer"));
				} catch (Exception leex) {
					leex.printStackTrace();
				}
			}
			
			/**
			 * Fills the info panel with the file's path, size and, for .jpg or .png files, pixel
			 * dimensions, then makes the panel visible, fading it in on SDK 12 and later.
			 */
			@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
			public static void ShowFileInfo(MyListAdapters.FileInfo fileInfo) {
				try {
					File f = fileInfo.GetFile();
					// 0x204 is 516 bytes. A 300-byte file shows "300 B", a 600-byte file shows
					// "0.6 KB" (600 / 1024, one decimal), and 2048 bytes shows "2.0 KB".
					if (f.length() > 0x204) {
						double sizekb = (double)f.length() / (double)1024;
					    String size = String.format("%1$.1f KB", sizekb);
						textViewFileSize.setText(size);
					} else {
						textViewFileSize.setText(String.valueOf(f.length() + " B"));
					}
					textViewFilePath.setText(f.getAbsolutePath());

					// Dimensions come from Util.GetImageSize and appear as, for example,
					// "1920x1080". For other files the line is hidden with GONE, so it takes no
					// space.
					if (f.getName().toLowerCase().endsWith(".jpg") || f.getName().toLowerCase().endsWith(".png")) {
						Point imageSize = Util.GetImageSize(f.getAbsolutePath());
						textViewMediaSize.setText(imageSize.x + "x" + imageSize.y);
						textViewMediaSize.setVisibility(View.VISIBLE);
					} else {
						textViewMediaSize.setVisibility(View.GONE);
					}
					
				    // SDK 12 matches the HONEYCOMB_MR1 target of the annotation, and below it the
				    // panel just appears without a fade.
				    if(SDK < 12) {
				    	layoutFileInfo.setVisibility(View.VISIBLE);
				    } else {
				    	layoutFileInfo.setVisibility(View.VISIBLE);
				    	// Animating back to alpha 1 matters because HideFileInfo leaves the panel
				    	// at alpha 0. Without this, the panel would be visible but fully
				    	// transparent.
				    	layoutFileInfo.animate().alpha(1.0f).setListener(new Animator.AnimatorListener() {
							@Override
							public void onAnimationStart(Animator animation) {
							}
							
							@Override
							public void onAnimationRepeat(Animator animation) {
							}
							
							@Override
							public void onAnimationEnd(Animator animation) {
								layoutFileInfo.setVisibility(View.VISIBLE);
							}
							
							@Override
							public void onAnimationCancel(Animator animation) {
							}
						});
				    }					
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			
			/**
			 * Hides the info panel, fading alpha to 0 first on SDK 12 and later. The panel becomes
			 * GONE only when the fade ends, so it keeps its space while fading.
			 */
			@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
			private static void HideFileInfo() {
				try {
				    if(SDK < 12) {
				    	layoutFileInfo.setVisibility(View.GONE);
				    } else {
				    	layoutFileInfo.animate().alpha(0.0f).setListener(new Animator.AnimatorListener() {
							@Override
							public void onAnimationStart(Animator animation) {
							}
							
							@Override
							public void onAnimationRepeat(Animator animation) {
							}
							
							@Override
							public void onAnimationEnd(Animator animation) {
								layoutFileInfo.setVisibility(View.GONE);
							}
							
							@Override
							public void onAnimationCancel(Animator animation) {
							}
						});
				    }					
				} catch (Exception ex) {
					ex.printStackTrace();
				}				
			}		

			/**
			 * Asks for confirmation in a full-screen translucent dialog titled with the file name.
			 * On OK it deletes the file and reloads the list. Back or a tap outside cancels.
			 */
			private static void ShowFileDeleteConfirm(MyListAdapters.FileInfo fileInfo) {
				try {
					final File file = fileInfo.GetFile();
					// A file already removed since the list was built gets no dialog.
					if (!file.exists())
						return;

			       // The dialog uses mContext, the current activity, because a Dialog needs an
			       // activity context for its window.
			       final Dialog dialogFileDelete = new Dialog(mContext, 
			    		                                     android.R.style.Theme_Translucent_NoTitleBar);

			       Window window = dialogFileDelete.getWindow(); 
			       window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
			    		            WindowManager.LayoutParams.MATCH_PARENT);
			       window.setGravity(Gravity.CENTER);
			       window.setBackgroundDrawable(new BitmapDrawable());
			       dialogFileDelete.setCancelable(true);
			       dialogFileDelete.setCanceledOnTouchOutside(true);

			       dialogFileDelete.setContentView(R.layout.layout_dialog_file_delete);

			       String fname = file.getName();
			       TextView fileName = (TextView)dialogFileDelete.findViewById(R.id.textViewTitle);
			       fileName.setText(fname);

			       Button btnCancel = (Button)dialogFileDelete.findViewById(R.id.buttonCancel);
			       btnCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
						    dialogFileDelete.cancel();
						    dialogFileDelete.dismiss();
						}
					});
				   Button btnOk = (Button)dialogFileDelete.findViewById(R.id.buttonOk);
			       // Deletion runs inside the click handler when the user confirms, after the
			       // dialog was built, so the file may have changed in between.
			       btnOk.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Only direct children are deleted before the directory itself. A
							// directory with subfolders that still hold files stays non-empty, and
							// File.delete then leaves it in place.
							if (file.isDirectory()) {
							    File[] children = file.listFiles();
								for(File f : children) {
								   f.delete();
								}
							}
							file.delete();
                            // PrepareFileList is called directly here, without a progress dialog,
                            // and rebuilds the list from the current folder.
                            PrepareFileList();
						    if (dialogFileDelete != null) {
							    dialogFileDelete.cancel();
							    dialogFileDelete.dismiss();
						    }
						}
					});			       
			       if(!dialogFileDelete.isShowing()) {
			    	    dialogFileDelete.show();
			       }
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}		
        /**
         * When AppShared.ShowAdView is set, waits 2000 ms, then, if the device is online, puts a
         * banner fragment into layoutAdFileExplorer and creates and loads a full-screen ad. Any
         * error is swallowed.
         */
        private void loadAd() {
        	
        	try {
        	if (AppShared.ShowAdView) {
	        	final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
				  @Override
				  public void run() {
					  
					  // The online check runs when the delayed task fires, not when loadAd is
					  // called, so a connection that appears during the delay is used.
					  if (UtilNetwork.IsOnline(mContext)) {
							try {
								adFragment = AdService.BannerFragment.newInstance();
								final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
								ft.replace(R.id.layoutAdFileExplorer, adFragment);
								ft.setTransition(FragmentTransaction.TRANSIT_NONE);
								ft.commit();
								fullscreenAd = new InterstitialAd(mContext);
								Util.LoadAd(null, getSupportFragmentManager(), -1, fullscreenAd);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
					  }
				  }
				}, 2000);
        	}        		
        } catch (Exception ex) {
        	
        }
    }		

		

}
