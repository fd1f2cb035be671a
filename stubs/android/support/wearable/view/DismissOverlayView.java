// Stand-in for the Wear support library: the watch's dismiss overlay, which AppSplashWear only holds as a field type.
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class DismissOverlayView extends FrameLayout {
	public DismissOverlayView(Context context) {
		super(context);
	}

	public DismissOverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
