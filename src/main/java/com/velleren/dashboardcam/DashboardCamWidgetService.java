/*
 * On each start, applies one layout's RemoteViews to every widget id passed in the
 * EXTRA_APPWIDGET_IDS extra, using AppShared.gContext instead of the service itself.
 */
package com.velleren.dashboardcam;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

public class DashboardCamWidgetService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}

    @Override
	public void onCreate() {
    }
    
    @Override
	public void onStart(Intent intent, int startId) {
    	Log.i("DBG", "widget service onStart");

    	try {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(AppShared.gContext);
			new ComponentName(AppShared.gContext, DashboardCamWidget.class);
			// With no ids extra nothing is updated and the service is not stopped.
			int[] _widgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
			RemoteViews remoteView = new RemoteViews(AppShared.gContext.getPackageName(), R.layout.dashboardcamwidget_ui); 
			Intent _intent = new Intent(AppShared.gContext, DashboardCamWidget.class);

			if (_widgetIds != null) {
				for (int _id : _widgetIds) {
					appWidgetManager.updateAppWidget(_id, remoteView);
					stopSelf();
					super.onStartCommand(_intent,PendingIntent.FLAG_UPDATE_CURRENT,startId);
				}
			}
		} catch(Exception e) {
			// Any failure is logged, and the start returns normally.
			Log.e("DBG", "widget service update failed", e);
		}
    }
}
