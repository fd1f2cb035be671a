// Stand-in for the Wear support library: the watch's confirmation timer image, calling back when its time is up.
package android.support.wearable.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * start() runs the timer for the total time, drawing the elapsed part as a ring, then calls
 * onTimerFinished. A tap on the view while it runs calls onTimerSelected.
 */
public class DelayedConfirmationView extends ImageView {
	public interface DelayedConfirmationListener {
		void onTimerFinished(View view);

		void onTimerSelected(View view);
	}

	private DelayedConfirmationListener mListener;
	private long mTotalTimeMs = 0;
	// Uptime at start(), or -1 while the timer is not running.
	private long mStartTime = -1;
	private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRingRect = new RectF();
	private final Runnable mFinish = new Runnable() {
		public void run() {
			mStartTime = -1;
			invalidate();
			if (mListener != null)
				mListener.onTimerFinished(DelayedConfirmationView.this);
		}
	};

	public DelayedConfirmationView(Context context) {
		this(context, null);
	}

	public DelayedConfirmationView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DelayedConfirmationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setStrokeWidth(6f * getResources().getDisplayMetrics().density);
		mRingPaint.setColor(0xff4fc3f7);
		setClickable(true);
	}

	public void setTotalTimeMs(long totalTimeMs) {
		mTotalTimeMs = totalTimeMs;
	}

	public void setListener(DelayedConfirmationListener listener) {
		mListener = listener;
	}

	// Starts the timer afresh; a run already going is dropped without calling back.
	public void start() {
		removeCallbacks(mFinish);
		mStartTime = SystemClock.uptimeMillis();
		postDelayed(mFinish, Math.max(0, mTotalTimeMs));
		invalidate();
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		if (mStartTime >= 0 && mListener != null) {
			mListener.onTimerSelected(this);
			return true;
		}
		return handled;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mStartTime < 0 || mTotalTimeMs <= 0)
			return;
		float done = Math.min(1f, (float) (SystemClock.uptimeMillis() - mStartTime) / mTotalTimeMs);
		float inset = mRingPaint.getStrokeWidth() / 2;
		mRingRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
		canvas.drawArc(mRingRect, -90f, 360f * done, false, mRingPaint);
		postInvalidateOnAnimation();
	}

	// A view taken off the screen calls no one back.
	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mFinish);
		mStartTime = -1;
		super.onDetachedFromWindow();
	}
}
