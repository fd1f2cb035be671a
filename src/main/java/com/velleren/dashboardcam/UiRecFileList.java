/*
 * Builds a collapsible file-list panel: a toggle icon and a container holding a ListView, inflated
 * from a layout resource. Constructors publish the views in static fields, so the static Show,
 * Hide, ShowContents and HideContents calls act on the most recently built instance and need one
 * to exist first. A click on the icon or the panel flips the container between VISIBLE and GONE
 * and swaps the icon to match.
 */
package com.velleren.dashboardcam;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

public class UiRecFileList extends FrameLayout
{
	private static View        mView          = null;
	private static Resources   mRes           = null;
	private static boolean     mEditMode      = false;

	public static FrameLayout layoutContainer = null;
	public static ImageView imgToggle         = null;
	public static ListView lstRecFileList     = null;
	
	public UiRecFileList(Context context, AttributeSet attrs)
	{
        super(context, attrs);
        loadLayout(context);
	}

    public UiRecFileList(Context context)
    {
      super(context);
      loadLayout(context);
    }
    
    private void loadLayout(Context context) 
    {    	
    	mRes = context.getResources();

    	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With this as root, the layout is attached under this FrameLayout and inflate returns
        // this view, so mView is the panel itself.
        mView = inflater.inflate(R.layout.layout_recfilelist, this);  
        layoutContainer = (FrameLayout) mView.findViewById(R.id.recfilelistContainer);
        imgToggle = (ImageView)mView.findViewById(R.id.imgToggleRecFileList);
        // The listener fields are instance initializers, which Java runs after super() returns and
        // before this method, so they are already set here.
        imgToggle.setOnClickListener(mClickListener);
        lstRecFileList = (ListView)mView.findViewById(R.id.lstRecFileList);
        
        mView.setOnLongClickListener(longClickListener);
        mView.setOnClickListener(mClickListener);

        SetUiSizeLoc(context, false);
    }
    
    public static void SetUiSizeLoc(Context context, boolean editMode)
    {
    	mEditMode = editMode;
  	
    	// The panel always wraps its content at the parent's top-left corner with zero margins.
    	LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);

    	params2.setMargins(0, 0, 0, 0);
        mView.setLayoutParams(params2);
        mView.invalidate();

        mView.invalidate();
    }
    
    // toggles the visibility of the file list contents
    private View.OnClickListener mClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) 
        {
        	// Any state other than VISIBLE, including INVISIBLE, counts as hidden, so the next
        	// click shows the list.
        	if (layoutContainer.getVisibility() != View.VISIBLE) {
        		ShowContents();
        	} else {
        		HideContents();
        	}
        }
    };
    
    public static void ShowContents() 
    {
    	imgToggle.setImageDrawable(mRes.getDrawable(R.drawable.btn_stop_up));
    	layoutContainer.setVisibility(View.VISIBLE);
    }

    public static void HideContents() 
    {
    	imgToggle.setImageDrawable(mRes.getDrawable(R.drawable.btn_info_up));
    	// GONE rather than INVISIBLE, so the collapsed list takes no space inside the wrapping
    	// panel.
    	layoutContainer.setVisibility(View.GONE);
    }

    public static void Show() 
    {
    	if (mView.getVisibility() != View.VISIBLE) mView.setVisibility(View.VISIBLE);
    }
    
    public static void Hide() 
    {
    	if (mView.getVisibility() == View.VISIBLE) mView.setVisibility(View.GONE);
    }

    public static boolean IsShowing() 
    {
    	return (mView.getVisibility() == View.VISIBLE);
    }
    
	View.OnLongClickListener longClickListener = new View.OnLongClickListener()
	{
		@Override
		public boolean onLongClick(View v)
		{
			// Returning true consumes the long press, so no click follows and the list is not
			// toggled on release.
			return true;
		}
	};

}
