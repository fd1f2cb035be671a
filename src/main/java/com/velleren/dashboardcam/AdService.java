package com.velleren.dashboardcam;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * The app's ad views.
 */
public class AdService {

	/**
	 * A fragment that holds one banner AdView and requests an ad for it.
	 */
	public static class BannerFragment extends Fragment {

		public static BannerFragment newInstance() {
			return new BannerFragment();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			AdView adView = new AdView(getActivity());
			adView.setAdSize(AdSize.BANNER);
			adView.setAdUnitId(AppShared.AdId);
			adView.loadAd(new AdRequest.Builder().build());
			return adView;
		}
	}
}
