// Stand-in for the Wear support library: the watch's pager of fragment pages, one shown at a time, changed by a swipe.
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Shows the page (row, column) of its adapter. A drag moves the page with the finger; let go past a
 * third of the width (or height) it moves to the next column (or row), otherwise it springs back.
 */
public class GridViewPager extends ViewGroup {
	public interface OnPageChangeListener {
		// The page at (row, column) is offset by the given fraction/pixels toward the next one.
		void onPageScrolled(int row, int column, float rowOffset, float columnOffset, int rowOffsetPixels, int columnOffsetPixels);

		void onPageSelected(int row, int column);

		void onPageScrollStateChanged(int state);
	}

	private static final int SCROLL_STATE_IDLE = 0;
	private static final int SCROLL_STATE_DRAGGING = 1;

	private FragmentGridPagerAdapter mAdapter;
	private OnPageChangeListener mListener;
	private int mRow = 0;
	private int mColumn = 0;
	private final int mTouchSlop;
	private float mDownX, mDownY;
	private boolean mDragging = false;
	private boolean mDragHorizontal;
	private int mDragPixels;

	public GridViewPager(Context context) {
		this(context, null);
	}

	public GridViewPager(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GridViewPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	// Shows the adapter's first page; the pager needs an id for its fragments, so it gets one if it has none.
	public void setAdapter(FragmentGridPagerAdapter adapter) {
		mAdapter = adapter;
		mRow = 0;
		mColumn = 0;
		if (getId() == View.NO_ID)
			setId(View.generateViewId());
		if (adapter != null && adapter.getRowCount() > 0 && adapter.getColumnCount(0) > 0)
			adapter.showPage(this, 0, 0);
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				mDragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!mDragging)
					startDragIfPastSlop(ev);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mDragging = false;
				break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				mDragging = false;
				return true;
			case MotionEvent.ACTION_MOVE:
				if (!mDragging)
					startDragIfPastSlop(ev);
				if (mDragging)
					drag(ev);
				return true;
			case MotionEvent.ACTION_UP:
				if (mDragging)
					endDrag(true);
				return true;
			case MotionEvent.ACTION_CANCEL:
				if (mDragging)
					endDrag(false);
				return true;
		}
		return true;
	}

	// A drag starts along the axis that has moved past the slop and has another page to go to.
	private void startDragIfPastSlop(MotionEvent ev) {
		if (mAdapter == null)
			return;
		float dx = Math.abs(ev.getX() - mDownX);
		float dy = Math.abs(ev.getY() - mDownY);
		if (dx > mTouchSlop && dx > dy && mAdapter.getColumnCount(mRow) > 1)
			mDragHorizontal = true;
		else if (dy > mTouchSlop && dy > dx && mAdapter.getRowCount() > 1)
			mDragHorizontal = false;
		else
			return;
		mDragging = true;
		mDragPixels = 0;
		getParent().requestDisallowInterceptTouchEvent(true);
		if (mListener != null)
			mListener.onPageScrollStateChanged(SCROLL_STATE_DRAGGING);
	}

	private void drag(MotionEvent ev) {
		int size = mDragHorizontal ? getWidth() : getHeight();
		int last = mDragHorizontal ? mAdapter.getColumnCount(mRow) - 1 : mAdapter.getRowCount() - 1;
		int index = mDragHorizontal ? mColumn : mRow;
		// Positive pixels pull in the next page; there is nothing to pull past either end.
		int pixels = Math.round(mDragHorizontal ? mDownX - ev.getX() : mDownY - ev.getY());
		if ((pixels > 0 && index == last) || (pixels < 0 && index == 0))
			pixels = 0;
		mDragPixels = Math.max(-size, Math.min(size, pixels));
		for (int i = 0; i < getChildCount(); i++) {
			if (mDragHorizontal)
				getChildAt(i).setTranslationX(-mDragPixels);
			else
				getChildAt(i).setTranslationY(-mDragPixels);
		}
		if (mListener == null || size == 0)
			return;
		// Reported as the left (or upper) page of the two on screen and how far the next one is in.
		int offsetPixels = mDragPixels >= 0 ? mDragPixels : size + mDragPixels;
		int position = mDragPixels >= 0 ? index : index - 1;
		float offset = (float) offsetPixels / size;
		if (mDragHorizontal)
			mListener.onPageScrolled(mRow, position, 0f, offset, 0, offsetPixels);
		else
			mListener.onPageScrolled(position, mColumn, offset, 0f, offsetPixels, 0);
	}

	private void endDrag(boolean released) {
		mDragging = false;
		int size = mDragHorizontal ? getWidth() : getHeight();
		int step = 0;
		if (released && Math.abs(mDragPixels) > size / 3)
			step = mDragPixels > 0 ? 1 : -1;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setTranslationX(0f);
			getChildAt(i).setTranslationY(0f);
		}
		if (mListener != null)
			mListener.onPageScrollStateChanged(SCROLL_STATE_IDLE);
		if (step == 0)
			return;
		if (mDragHorizontal) {
			mColumn += step;
		} else {
			mRow += step;
			mColumn = Math.max(0, Math.min(mColumn, mAdapter.getColumnCount(mRow) - 1));
		}
		mAdapter.showPage(this, mRow, mColumn);
		if (mListener != null)
			mListener.onPageSelected(mRow, mColumn);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);
		int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).measure(childWidth, childHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).layout(0, 0, r - l, b - t);
	}
}
