/*
 * Adapter for a WearableListView of setting choices. Each row shows the label from data at its
 * position, and it is highlighted in red2D at 18sp when the value at the same position in
 * dataValues equals mCurrentData, otherwise drawn in bwee at 16sp. The item count comes from data,
 * so dataValues is indexed at the same positions and must be at least as long.
 */
package com.velleren.dashboardcam;

import android.content.Context;
import android.support.wearable.view.WearableListView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SettingsListAdapter extends WearableListView.Adapter {
    private String[] mData;
	private String[] mDataValues;
    private final Context mContext;
    private final LayoutInflater mInflater;
    /**
     * Public so a caller can change the selection; rows only change colour and size when they are
     * bound again.
     */
    public String mCurrentData;
 
    /**
    * Provide a reference to the type of views that you are using (custom ViewHolder)
    */
    public static class ItemViewHolder extends WearableListView.ViewHolder {
        private TextView textView;
        public ItemViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.txtSettingTitle);
        }
    }

    public SettingsListAdapter(Context context, String[] data, String[] dataValues, String currentSetting) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mData = data;
		mDataValues = dataValues;
		mCurrentData = currentSetting;        
    }
 
    @Override
    public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflates with a null parent, so the item root's layout parameters are not resolved
		// against the list.
		return new ItemViewHolder(
                                mInflater.inflate(
                                                R.layout.layout_settings_list_item, null));
    }
 
    @Override
    public void onBindViewHolder(WearableListView.ViewHolder holder, int position) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        TextView view = itemHolder.textView;
        String setting = mData[position];
        view.setText(setting);
		// The match uses the stored value at this position, not the displayed label.
		if(mCurrentData.equals(mDataValues[position])) {
		    view.setTextColor(mContext.getResources().getColor(R.color.red2D));
		    view.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
		}
		else {
		    view.setTextColor(mContext.getResources().getColor(R.color.bwee));
		    view.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
		}
		
		// Tags the row with its position so a click handler can read the index back from the view.
		holder.itemView.setTag(position);
    }
 
    @Override
    public int getItemCount() {
        return mData.length;
    }
    
}
