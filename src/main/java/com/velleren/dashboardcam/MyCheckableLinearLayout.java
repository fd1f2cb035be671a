/*
 * A LinearLayout that list views can mark as checked. It records the state and restyles a title
 * view and a container view, which get a transparent background and white text in both states.
 */
package com.velleren.dashboardcam;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MyCheckableLinearLayout extends LinearLayout implements Checkable {

    private boolean mChecked;
    /**
     * These run right after the superclass constructor, before any children are added, so mTitle
     * is looked up again in setChecked. mContainer resolves only if this view itself has that id,
     * since findViewById also checks the view it is called on.
     */
    private TextView mTitle = (TextView) findViewById(R.id.txtDrawer);
    private MyCheckableLinearLayout mContainer = (MyCheckableLinearLayout) findViewById(R.id.layoutListItemContainer_app_main2);

    public MyCheckableLinearLayout(Context context) {
        super(context);
    }

    public MyCheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns without storing the state when either view is missing, so isChecked then keeps the
     * old value.
     */
    public void setChecked(boolean checked) {
        if (mTitle == null) {
            mTitle = (TextView) findViewById(R.id.txtDrawer);
        }
        if (mTitle == null) {
            return;
        }
        if (mContainer == null)
            return;
        mChecked = checked;
        if (checked) {


            mContainer.setBackgroundColor(Color.TRANSPARENT);

            mTitle.setTextColor(Color.WHITE);

        }
        else {

            mContainer.setBackgroundColor(
                    getResources().getColor(android.R.color.transparent));


            mTitle.setTextColor(Color.WHITE);
        }
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void toggle() {
        setChecked(!mChecked);
    }

}
