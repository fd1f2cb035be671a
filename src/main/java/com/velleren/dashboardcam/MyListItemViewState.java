/*
 * List row layout that inflates its title view into itself and adds a custom active drawable state
 * on top of the usual states. SetState stores the flag and calls refreshDrawableState. Android
 * then calls onCreateDrawableState, which merges state_active in, so the state-list background can
 * draw active rows differently.
 */
package com.velleren.dashboardcam;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MyListItemViewState extends RelativeLayout {
    private static final int[] STATE_ACTIVE = {R.attr.state_active};
    private boolean stateActive = false;
    private TextView txtTitle;
    public MyListItemViewState(Context context) {
        // Delegates so that every constructor path ends in loadView.
        this(context, null);
    }
    public MyListItemViewState(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadView();
    }
    public MyListItemViewState(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadView();
    }
    @SuppressWarnings("deprecation")
    private void loadView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing true attaches the inflated children to this layout, which makes findViewById
        // below find the title.
        layoutInflater.inflate(R.layout.layout_list_item_state, this, true);

        final int padding = Util.GetDisplayPixel(getContext(), 8);
        setPadding(padding, padding, padding, padding);
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

        // Use Drawable from the resources
        setBackgroundResource(R.drawable.list_item_state_backgroud);

        // Getting reference to 'txtTile' textview
        txtTitle = (TextView) findViewById(R.id.txtItemTitle);
    }
    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Making sure we return the drawable resource based on the state
        if (stateActive) {
            // Asks for one extra slot, so mergeDrawableStates has room for the active state.
            final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
            mergeDrawableStates(drawableState, STATE_ACTIVE);
            return drawableState;
        }
        return super.onCreateDrawableState(extraSpace);
    }
    public void SetTitle(String title) {
        txtTitle.setText(title);
    }
    public void SetState(boolean state) {
        // Skips the refresh when the state is unchanged.
        if (stateActive == state) return;
        stateActive = state;
        refreshDrawableState();
    }
}
