// Stand-in for the Wear support library: the watch's vertical list of the settings page, reporting item clicks and scrolling.
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class WearableListView extends RecyclerView {
	public interface ClickListener {
		void onClick(ViewHolder viewHolder);

		// A tap above the first item.
		void onTopEmptyRegionClick();
	}

	public interface OnScrollListener {
		// Pixels scrolled since the last call; positive when the content moves up.
		void onScroll(int scroll);

		// Pixels the content is scrolled from its top.
		void onAbsoluteScrollChange(int scroll);

		void onScrollStateChanged(int scrollState);

		// Adapter position of the item now nearest the middle of the list.
		void onCentralPositionChanged(int centralPosition);
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public ViewHolder(View itemView) {
			super(itemView);
		}
	}

	public abstract static class Adapter extends RecyclerView.Adapter<ViewHolder> {
	}

	private ClickListener mClickListener;
	private final List<OnScrollListener> mScrollListeners = new ArrayList<OnScrollListener>();
	private int mCentralPosition = NO_POSITION;
	private boolean mGreedyTouchMode = false;
	private boolean mClaimed;
	private float mDownX, mDownY;
	private final int mTouchSlop;
	private final GestureDetector mTapDetector;

	public WearableListView(Context context) {
		this(context, null);
	}

	public WearableListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WearableListView(Context context, AttributeSet attrs, int defStyle) {
		// Unlike the Wear library's list, which snaps the nearest row to the middle when scrolling
		// stops, this stub lays rows out with a plain LinearLayoutManager, so a scroll leaves them
		// wherever it ends.
		super(context, attrs, defStyle);
		// Rows inflated without a parent get the full width, so a tap anywhere across a row hits it.
		setLayoutManager(new LinearLayoutManager(context) {
			@Override
			public RecyclerView.LayoutParams generateDefaultLayoutParams() {
				return new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			}
		});
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return dispatchClick(e.getY(), findChildViewUnder(e.getX(), e.getY()));
			}
		});
		super.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				int absolute = computeVerticalScrollOffset();
				for (OnScrollListener listener : new ArrayList<OnScrollListener>(mScrollListeners)) {
					listener.onScroll(dy);
					listener.onAbsoluteScrollChange(absolute);
				}
				updateCentralPosition();
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				for (OnScrollListener listener : new ArrayList<OnScrollListener>(mScrollListeners))
					listener.onScrollStateChanged(newState);
			}
		});
	}

	// When greedy, a gesture that turns out vertical stays with the list even if the list has nothing to scroll.
	public void setGreedyTouchMode(boolean greedy) {
		mGreedyTouchMode = greedy;
	}

	public void setClickListener(ClickListener listener) {
		mClickListener = listener;
	}

	public void addOnScrollListener(OnScrollListener listener) {
		mScrollListeners.add(listener);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				mClaimed = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = Math.abs(ev.getX() - mDownX);
				float dy = Math.abs(ev.getY() - mDownY);
				if (mGreedyTouchMode && !mClaimed && dy > mTouchSlop && dy > dx && getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
					mClaimed = true;
				}
				break;
		}
		if (mClickListener != null)
			mTapDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	private boolean dispatchClick(float y, View child) {
		if (mClickListener == null)
			return false;
		if (child != null) {
			mClickListener.onClick((ViewHolder) getChildViewHolder(child));
			return true;
		}
		RecyclerView.ViewHolder first = findViewHolderForAdapterPosition(0);
		if (first == null ? getChildCount() == 0 : y < first.itemView.getTop()) {
			mClickListener.onTopEmptyRegionClick();
			return true;
		}
		return false;
	}

	private void updateCentralPosition() {
		int middle = getHeight() / 2;
		int position = NO_POSITION;
		int nearest = Integer.MAX_VALUE;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int distance = Math.abs((child.getTop() + child.getBottom()) / 2 - middle);
			if (distance < nearest) {
				nearest = distance;
				position = getChildAdapterPosition(child);
			}
		}
		if (position == mCentralPosition)
			return;
		mCentralPosition = position;
		for (OnScrollListener listener : new ArrayList<OnScrollListener>(mScrollListeners))
			listener.onCentralPositionChanged(position);
	}
}
