/*
 * Playback control bar anchored at the bottom centre of its parent, with previous, play/pause,
 * next, slower and faster buttons. The constructor inflates the layout and loads the play and
 * pause drawables into static fields, so the static status methods must only run after an instance
 * exists.
 */
package com.velleren.dashboardcam;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;

public class UiPlayButtons extends FrameLayout {
	private static View mView; 
	
	// Views
	public static ImageButton  btnPrevious, btnPlay, btnNext;
	public static Button btnSlower, btnFaster;
	
	// Mode
	private static boolean mEditMode;
	// resources
	private static Resources mRes;
	
	/**
	 * Loaded once per inflation and reused, so switching states does not re-read resources.
	 */
	private static Drawable imgPlay, imgPause;
	
	/**
	 * Returning true consumes long presses on the bar's root view.
	 */
	View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			return true;
		}		
	};
	
	public UiPlayButtons(Context context) {
		super(context);
		loadLayout(context);
	}

	public UiPlayButtons(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadLayout(context);
	}

	private void loadLayout(Context context) {
		mRes = context.getResources();
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.layout_playbuttons, this);
		
		btnPrevious = (ImageButton) mView.findViewById(R.id.imgbtnPrevious);
		btnPlay = (ImageButton) mView.findViewById(R.id.imgbtnPlay);
		btnNext = (ImageButton) mView.findViewById(R.id.imgbtnNext);
		btnSlower = (Button) mView.findViewById(R.id.btnSlower);
		btnFaster = (Button) mView.findViewById(R.id.btnFaster);
		
		imgPlay = mRes.getDrawable(R.drawable.ic_media_play);
		imgPause = mRes.getDrawable(R.drawable.ic_media_pause);
		
		mView.setOnLongClickListener(longClickListener);
		
		SetUiSizeLoc(context, false);
	}
	
	public static void SetUiSizeLoc(Context context, boolean editMode){
		mEditMode = editMode;		
		// Wrap-content size with no margins; unlike the map widgets, no saved rectangle or
		// edit-mode position is used.
		FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
		lp2.setMargins(0, 0, 0, 0);
		mView.setLayoutParams(lp2);
		mView.invalidate();
	}
	
	public static void SetPauseStatus(){
		// Shows the pause icon; both status methods enable previous and next, so neither state
		// disables them.
		btnPlay.setImageDrawable(imgPause);
		btnPrevious.setEnabled(true);
		btnNext.setEnabled(true);		
	}
	
	public static void SetPlayStatus(){
		btnPlay.setImageDrawable(imgPlay);		
		btnPrevious.setEnabled(true);
		btnNext.setEnabled(true);	
	}

	public static void Show(){
		if (mView.getVisibility() != View.VISIBLE) 
			mView.setVisibility(View.VISIBLE);
	}
	public static void Hide(){
		// GONE also frees the bar's layout space.
		if (mView.getVisibility() == View.VISIBLE)
			mView.setVisibility(View.GONE);
	}
	
	public static boolean IsShowing(){
		return mView.getVisibility() == View.VISIBLE;
	}
}
