/*
 * Installs a fresh banner ad fragment in the file explorer's ad container, but only while the
 * device is online. Offline, it changes nothing.
 */
package com.velleren.dashboardcam.appx;

import androidx.fragment.app.FragmentTransaction;

import com.velleren.dashboardcam.AdService;
import com.velleren.dashboardcam.R;
import com.velleren.dashboardcam.UtilNetwork;

class AdBannerRunnable implements Runnable {

    final AppXFileExplorer activity;

    AdBannerRunnable(AppXFileExplorer activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // This reads the static mContext that AppXFileExplorer.onCreate assigns, so it must run
        // after onCreate.
        if (UtilNetwork.IsOnline(AppXFileExplorer.mContext)) {
            activity.adFragment = AdService.BannerFragment.newInstance();
            FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
            // replace swaps out any fragment already in the container, so running this again still
            // leaves one banner.
            fragmentTransaction.replace(R.id.layoutAdFileExplorer, activity.adFragment);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
            fragmentTransaction.commit();
        }
    }
}
