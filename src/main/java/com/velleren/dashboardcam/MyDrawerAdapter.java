package com.velleren.dashboardcam;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Draws the rows of a navigation drawer from MyDrawerItem: headers as bold text without an icon,
 * rows and the logo row with their icon. Headers can't be picked.
 */
public class MyDrawerAdapter extends ArrayAdapter<MyDrawerItem> {

	private final ArrayList<MyDrawerItem> mItems;
	private final int mLayoutId;

	public MyDrawerAdapter(Context context, int layoutResourceId, ArrayList<MyDrawerItem> items) {
		super(context, layoutResourceId, items);
		mItems = items;
		mLayoutId = layoutResourceId;
	}

	@Override
	public boolean isEnabled(int position) {
		return mItems.get(position).Type != MyDrawerItem.TYPE_HEADER;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = LayoutInflater.from(getContext()).inflate(mLayoutId, parent, false);
		}
		MyDrawerItem item = mItems.get(position);
		TextView txtTitle = (TextView) v.findViewById(R.id.txtDrawerItemTitle);
		ImageView imgIcon = (ImageView) v.findViewById(R.id.imgDrawerItemIcon);

		txtTitle.setText(item.Title);
		if (item.Type == MyDrawerItem.TYPE_HEADER) {
			txtTitle.setTypeface(null, Typeface.BOLD);
			imgIcon.setVisibility(View.GONE);
		} else {
			txtTitle.setTypeface(null, Typeface.NORMAL);
			imgIcon.setImageResource(item.IconId);
			imgIcon.setVisibility(View.VISIBLE);
		}
		return v;
	}
}
