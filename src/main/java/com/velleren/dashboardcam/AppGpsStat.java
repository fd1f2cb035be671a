package com.velleren.dashboardcam;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

/**
 * GPS statistics of the record that AppPlay plays (AppShared.RecordGps): MyGpsStatView2's speed
 * chart or its altitude chart over the record's time, with the totals it writes on the chart.
 */
public class AppGpsStat extends Activity {

	private MyGpsStatView2 mStatView = null;
	private int mMode = MyGpsStatView2.MODE_SPEED;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_gps_stat);

		mStatView = (MyGpsStatView2) findViewById(R.id.gpsStatView);
		// The chart is worked out for the view's size, so again whenever the size is set or changes.
		mStatView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom,
					int oldLeft, int oldTop, int oldRight, int oldBottom) {
				if ((right - left != oldRight - oldLeft) || (bottom - top != oldBottom - oldTop)) {
					mStatView.SetMode(mMode);
				}
			}
		});

		RadioGroup modes = (RadioGroup) findViewById(R.id.radioGroupStatMode);
		modes.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				mMode = (checkedId == R.id.radioStatAltitude) ? MyGpsStatView2.MODE_ALTITUDE : MyGpsStatView2.MODE_SPEED;
				mStatView.SetMode(mMode);
				mStatView.invalidate();
			}
		});
	}
}
