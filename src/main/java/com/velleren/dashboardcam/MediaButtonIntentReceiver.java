/*
 * Receives broadcasts and takes no action on them, since onReceive has an empty body.
 */
package com.velleren.dashboardcam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MediaButtonIntentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

        }

}
