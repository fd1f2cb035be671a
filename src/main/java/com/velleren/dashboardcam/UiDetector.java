/*
 * Builds a full-screen overlay holding an AreaDetectorView and an OK button; it starts hidden, and
 * the button or the static Show and Hide calls toggle it. The views live in static fields, so each
 * new instance replaces them and the static methods act on the most recently built one. Calling
 * those methods before any instance exists fails on a null view.
 */
package com.velleren.dashboardcam;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

public class UiDetector extends FrameLayout {
	private static View mView;
	private static Resources mRes;
	private static FrameLayout layoutDetector = null;
    private static ImageButton btnDetectorOK = null;
	private static AreaDetectorView mDetector;

	public UiDetector(Context context) {
		super(context);
		loadLayout(context);
	}
	
	public UiDetector(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadLayout(context);
	}
	
	private void loadLayout(Context context) {
		mRes = context.getResources();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with a root returns that root, so mView is this view itself, and Show and Hide
		// change its visibility.
		mView = inflater.inflate(R.layout.layout_detector, this);
		layoutDetector = (FrameLayout) mView.findViewById(R.id.layoutDetectArea);
        btnDetectorOK = (ImageButton) mView.findViewById(R.id.btnDetectorOk);
		mDetector = new AreaDetectorView(context, null);
		// The detector is sized to the full display; adding the button after it puts the button
		// above the detector in the FrameLayout's drawing order.
		LayoutParams params = new LayoutParams(AppShared.gDisplay.getWidth(), (int) ((AppShared.gDisplay.getHeight()) ), Gravity.FILL);
		params.setMargins(0, 0, 0, 0);
		mDetector.setLayoutParams(params);
		mDetector.invalidate();
		layoutDetector.removeAllViews();
		layoutDetector.addView(mDetector);
		layoutDetector.addView(btnDetectorOK);
        btnDetectorOK.setOnClickListener(btnDetectorOkListener);
        // Hide sets GONE, so the overlay takes no space until Show is called.
        Hide();
	}

	public static void ReloadDetector(Context context) {
	}

    View.OnClickListener btnDetectorOkListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            if (mView.getVisibility() == View.VISIBLE) { 
            	Hide(); }
        }
    };	

	public static void SetDetectionArea() {
	}
	
	public static void Show() {
	    if (mView.getVisibility() != View.VISIBLE) {
	        mView.setVisibility(View.VISIBLE);
	    }
	}
	
	public static void Hide() {
	    if (mView.getVisibility() == View.VISIBLE) {
	        mView.setVisibility(View.GONE);
	    }
	}
	
	public static boolean IsShowing() {
	    return (mView.getVisibility() == View.VISIBLE);
	}
}
