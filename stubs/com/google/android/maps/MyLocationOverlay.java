// Stand-in for the Google Maps v1 add-on: the my-location overlay, which callers only hold as a field type.
package com.google.android.maps;

public class MyLocationOverlay extends Overlay {
}
