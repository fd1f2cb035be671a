// Stand-in for the Google Maps v1 add-on: the activity base class that hosts a MapView.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	// Whether the activity is showing route information; subclasses must answer.
	protected abstract boolean isRouteDisplayed();
}
