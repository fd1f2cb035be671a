/*
 * Plays one video file on this SurfaceView through a MediaPlayer and reports its status to the
 * caller's Handler as the VIDEO_* codes. The view also serves as the MediaController's player
 * control. The constructor stores the path, sizes and Handler and registers the surface callback.
 * Once the surface exists, surfaceCreated loads the file, and onPrepared scales the view, seeks,
 * attaches the controller and sends VIDEO_READY. Every field is static, so all instances share one
 * player, one Handler and one position loop. A new instance replaces the previous one's state.
 */
package com.velleren.dashboardcam;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.os.Build;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.MediaController;

import java.io.File;
import java.io.IOException;

@SuppressLint({ "NewApi", "DefaultLocale" })
@TargetApi(19)
public class AppVideoView extends SurfaceView implements 
			OnBufferingUpdateListener, OnCompletionListener, OnPreparedListener,
			OnVideoSizeChangedListener, OnErrorListener, SurfaceHolder.Callback, 
			MediaController.MediaPlayerControl
{
	public static MediaPlayer mPlayer;
	public static SurfaceHolder mHolder;
	public static Context mContext;
	public static MediaController mController;
	public static View mParentView = null;

	public static String mVideoPath;
	public static File mVideoFile;
	public static Handler mVideoStatusHandler;
	// While true, SendVideoPosition reports nothing and schedules nothing, which ends the 250 ms
	// position loop; pause, completion, error and stop set it.
	public static boolean mPlayerStopped;
	public static AppGps.Gps mGpsItem;

	public static int mWidth;
	public static int mHeight;
	public static int mVideoWidth;
	public static int mVideoHeight;

	// Units differ: mVideoDuration holds whole seconds (getDuration() / 1000), while
	// SendVideoPosition stores mVideoPosition in milliseconds straight from getCurrentPosition.
	public static int mVideoDuration = 0;
	public static int mVideoPosition = 0;
	
	// Set by seekTo so that the next SendVideoPosition sends one report and then marks the player
	// stopped instead of looping.
	private static boolean SendPositionOnce = false;
	private static Handler mPositionHandler = null;
	
	// Used as the message 'what' in the empty messages sent to mVideoStatusHandler.
	public static final int VIDEO_ERROR = -1;
	public static final int VIDEO_READY = 1;
	public static final int VIDEO_COMPLETED = 2;
	public static final int VIDEO_POS_CHANGED = 3;
	public static final int VIDEO_STARTED = 4;
	public static final int VIDEO_STOPPED = 5;
	public static final int VIDEO_PAUSED = 6;
	

	@SuppressLint("NewApi")
	public AppVideoView(Context context, View parentView, 
			String videoPath, int surfaceWidth, int surfaceHeight, Handler vsHandler )
	{
		super(context);

		mContext = context;
		mParentView = parentView;
		mWidth = surfaceWidth;
		mHeight = surfaceHeight;
		
		mVideoPath = videoPath;
		if (videoPath != null)
			mVideoFile = new File(mVideoPath);
		
		mVideoStatusHandler = vsHandler;
		if (mContext == null)
			this.getParent(); 

		mHolder = this.getHolder();
		mHolder.addCallback((SurfaceHolder.Callback) this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// The surface buffer is fixed to the given surface size, not the video size;
		// resetVideoDimension later sizes the view itself.
		mHolder.setFixedSize(mWidth, mHeight);
		mHolder.setKeepScreenOn(true);
	}

	// Builds a new player for mVideoPath; on success, onPrepared later reports VIDEO_READY.
	@SuppressLint("NewApi")
	public void LoadVideo() 
			throws IllegalArgumentException, SecurityException, IllegalStateException, IOException
	{
		mPlayer = new MediaPlayer();
		mPlayer.setOnErrorListener((OnErrorListener) this);
		mPlayer.setOnBufferingUpdateListener((OnBufferingUpdateListener) this);
	    mPlayer.setOnCompletionListener((OnCompletionListener) this);
        mPlayer.setOnPreparedListener((OnPreparedListener) this);

        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	    // The display is attached before prepare, so frames render into this view's surface.
	    mPlayer.setDisplay(mHolder);

		try {
			mPlayer.setDataSource(mVideoPath);
		    mPlayer.prepare();
		} catch (Exception e) {
			// A failing setDataSource or prepare does not throw from here: the player is released,
			// marked stopped and VIDEO_ERROR is sent.
			mPlayer.release();
			mPlayer = null;
			mPlayerStopped = true;
			mVideoStatusHandler.sendEmptyMessage(VIDEO_ERROR);
		}
	}

	
	// Releases the player without sending any status message, unlike stop().
	public void Close()
	{
		if (mPlayer != null) {
			try {
		        mPlayer.release();
		        mPlayer = null;
			} catch (Exception e) {}
		}
	}
	
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
	{  }

	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// The player is created only here, once the surface exists, because LoadVideo hands
			// the holder to setDisplay; a missing file leaves no player.
			if (mVideoFile != null && mVideoFile.exists())
				LoadVideo();
			else if (mPlayer != null) {
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) 
	{
		// The surface the player draws on is gone, so the player is released; a later start()
		// rebuilds it through LoadVideo.
		if (mPlayer != null) {
			try {
				mPlayer.release();
				mPlayer = null;
			} catch (Exception e) {}
		}
	}


	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	
	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) 
	{
		mVideoWidth = width;
		mVideoHeight = height;
	}

	
	@Override
	public void onPrepared(MediaPlayer mp) 
	{
		mPlayerStopped = false;
		
		mVideoDuration = getDuration() / 1000;
		mVideoPosition = 0;
		mVideoWidth = mPlayer.getVideoWidth();
		mVideoHeight = mPlayer.getVideoHeight();
		
		resetVideoDimension();
		
		// Seeking to 1 ms triggers a single position report, so the caller gets position and
		// duration before playback begins.
		seekTo(mVideoPosition + 1);
		
		mController = new MediaController(mContext);
		mController.setMediaPlayer(this);
		mController.setEnabled(true);
		mController.setAnchorView(mParentView);
		mController.show();
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		}
		
		mVideoStatusHandler.sendEmptyMessage(VIDEO_READY);
		
	}

	
	// Reports the playback position; repeats every 250 ms until stopped, or once after a seek.
	private static void SendVideoPosition() 
	{
		if (mPlayer != null && !mPlayerStopped) {
			mVideoPosition = mPlayer.getCurrentPosition(); 
			mVideoDuration = mPlayer.getDuration() / 1000;
			mVideoStatusHandler.sendEmptyMessage(VIDEO_POS_CHANGED);
	
			// Example: seekTo sets the once flag, the posted run sends VIDEO_POS_CHANGED, and this
			// branch then sets mPlayerStopped so nothing more is scheduled.
			if (SendPositionOnce) {
				SendPositionOnce = false;
				mPlayerStopped = true;
			}
			else {
				try {
					// Created on the calling thread's Looper the first time, so later runs post
					// back to that thread.
					if (mPositionHandler == null)
						mPositionHandler = new Handler();
					mPositionHandler.postDelayed(new RunSendVideoPosition(), 250);
				} catch (Exception e) {}
			}
		}
	}
	
	private static class RunSendVideoPosition implements Runnable {
		@Override
		public void run() {
			SendVideoPosition();
		}
	}
	
	
	@Override
	public void onCompletion(MediaPlayer mp) 
	{
		if (mPlayer != null) {
			// Marking the player stopped ends the position loop; the player stays loaded, so
			// start() can replay.
			mPlayerStopped = true;
			mVideoStatusHandler.sendEmptyMessage(VIDEO_COMPLETED);
		}
	}


	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) 
	{
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
		
		mPlayerStopped = true;
		mVideoStatusHandler.sendEmptyMessage(VIDEO_ERROR);
        // Returning false makes MediaPlayer call onCompletion next, where mPlayer is already null,
        // so no second status message is sent.
        return false;
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public int getBufferPercentage() {
		return 0;
	}

	@Override
	public int getCurrentPosition() {
		return (mPlayer != null) ? mPlayer.getCurrentPosition() : 0;
	}

	@Override
	public int getDuration() {
		return (mPlayer != null) ? mPlayer.getDuration() : 0;
	}

	@Override
	public boolean isPlaying() {
		return (mPlayer != null) ? mPlayer.isPlaying() : false;
	}

	@Override
	public void pause() {
		if (mPlayer != null) {
			// The flag is set before pausing, so an already scheduled position run finds the
			// player stopped and does nothing.
			mPlayerStopped = true;
			mPlayer.pause();
			mVideoStatusHandler.sendEmptyMessage(VIDEO_PAUSED);
		}
	}

	@Override
	public void seekTo(int pos) 
	{
		if (mPlayer != null) {
			// Pausing first means a seek always leaves playback paused, and the caller receives
			// VIDEO_PAUSED before the one position report.
			if (isPlaying())
				pause();
			mPlayer.seekTo(pos);
			mPlayerStopped = false;
			SendPositionOnce = true;
			Handler h = new Handler();
			h.post(new RunSendVideoPosition());
		}
	}

	@Override
	public void start() 
	{
		if (mPlayer != null) {
			mPlayerStopped = false;
			mPlayer.start();
			mVideoStatusHandler.sendEmptyMessage(VIDEO_STARTED);
			// Pending position runs are cleared before a new loop starts, so two loops never
			// report at once.
			if (mPositionHandler != null)
				mPositionHandler.removeCallbacksAndMessages(null);
			mPositionHandler = new Handler();
			mPositionHandler.post(new RunSendVideoPosition());
		}
		else if (mVideoFile != null)
			try {
				LoadVideo();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	public void stop() 
	{
		try {
			if (mPlayer != null) {
				mPlayer.stop();
				mPlayerStopped = true;
				mPlayer.release();
				mPlayer = null;
			}
		} catch (Exception e) {}
		// VIDEO_STOPPED is sent even when there was no player to stop.
		mVideoStatusHandler.sendEmptyMessage(VIDEO_STOPPED);
	}

	@Override
	public int getAudioSessionId() {
		return 0;
	}

	
	public void showHideController(boolean show)
	{
		if (mController != null) {
			if (show)
				mController.show();
			else
				mController.hide();
		}
	}
	
	public boolean isVideoExists() 
	{
		return mVideoFile != null && mVideoFile.exists();
	}
	
	
	// Scale the video to fit within the surface dimensions.
	public void resetVideoDimension()
	{
		float wFactor, hFactor;
		
		hFactor = (float) mVideoHeight / (float) mHeight;
		wFactor = (float) mVideoWidth / mWidth;
		
		// Example: video 1920x1080 on a 800x480 surface gives hFactor 2.25 and wFactor 2.4;
		// dividing both sides by the larger 2.4 yields 800x450, which fits.
		if (hFactor > 1 || wFactor > 1) {
			if (hFactor > wFactor) {
				mVideoHeight = (int) Math.ceil(mVideoHeight / hFactor);
				mVideoWidth = (int) Math.ceil(mVideoWidth / hFactor);
			}
			else {
				mVideoHeight = (int) Math.ceil(mVideoHeight / wFactor);
				mVideoWidth = (int) Math.ceil(mVideoWidth / wFactor);
			}
		}
		else if (hFactor != 1 && wFactor != 1) { 
			hFactor = (float) mHeight / (float) mVideoHeight;
			wFactor = (float) mWidth / mVideoWidth;
			if (hFactor > wFactor) {
				mVideoHeight = (int) Math.ceil(mVideoHeight * hFactor);
				mVideoWidth = (int) Math.ceil(mVideoWidth * hFactor);
			}
			else {
				mVideoHeight = (int) Math.ceil(mVideoHeight * wFactor);
				mVideoWidth = (int) Math.ceil(mVideoWidth * wFactor);
			}
			if (mVideoHeight > mHeight || mVideoWidth > mWidth) {
				hFactor = (float) mVideoHeight / (float) mHeight;
				wFactor = (float) mVideoWidth / mWidth;
				if (hFactor > wFactor) {
					mVideoHeight = (int) Math.ceil(mVideoHeight / hFactor);
					mVideoWidth = (int) Math.ceil(mVideoWidth / hFactor);
				}
				else {
					mVideoHeight = (int) Math.ceil(mVideoHeight / wFactor);
					mVideoWidth = (int) Math.ceil(mVideoWidth / wFactor);
				}
			}
		}

		// The computed size becomes this view's layout size through LinearLayout parameters.
		setLayoutParams(new LinearLayout.LayoutParams(mVideoWidth, mVideoHeight));
	}

	
}
