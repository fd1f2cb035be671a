/*
 * Forwards Android's device-storage-low and storage-ok broadcasts to whatever handler is held in
 * Shared.gStorageStatusEvent. Start drops any earlier receiver, registers a new one for both
 * actions on the shared context, then loads storage status data through FileManager. Refresh
 * reloads that data without touching the receiver.
 */
package com.velleren.dashboardcam.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.velleren.dashboardcam.appx.FileManager;
import com.velleren.dashboardcam.appx.Shared;

public class StorageStatusService
{
    private StorageStatusReceiver mStorageStatusReceiver;
    private Intent StorageStatusIntent;
    private IntentFilter StorageStatusFilter;

    public void Start()
    {
        StorageStatusService gStorageStatusService = Shared.gStorageStatusService;

        // Stopping first means repeated Start calls never leave an earlier receiver registered
        // alongside the new one.
        Stop();

        mStorageStatusReceiver = new StorageStatusReceiver();

        StorageStatusFilter = new IntentFilter();
        StorageStatusFilter.addAction(Intent.ACTION_DEVICE_STORAGE_LOW);
        StorageStatusFilter.addAction(Intent.ACTION_DEVICE_STORAGE_OK);

        // registerReceiver returns the current sticky broadcast matching the filter, or null if
        // there is none.
        StorageStatusIntent = Shared.gContext.registerReceiver(mStorageStatusReceiver, StorageStatusFilter);

        FileManager.LoadStorageStatusData();
    }

    public void Stop()
    {
        try
        {
            if (mStorageStatusReceiver != null)
                Shared.gContext.unregisterReceiver(mStorageStatusReceiver);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Cleared in finally so that even when unregistering throws, a later Stop does not try
            // to unregister the same receiver again.
            mStorageStatusReceiver = null;
        }
    }

    public void Refresh()
    {
        FileManager.LoadStorageStatusData();
    }

    /**
     * Callbacks the receiver calls through Shared.gStorageStatusEvent, one for each broadcast
     * action.
     */
    public interface StorageStatusEvent
    {
        void StorageLow();
        void StorageOk();
    }

    private class StorageStatusReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            // Any action other than the two registered ones is ignored, and both branches drop the
            // broadcast when no handler is set.
            if (action.equalsIgnoreCase(Intent.ACTION_DEVICE_STORAGE_LOW) )
            {
                if (Shared.gStorageStatusEvent != null)
                    Shared.gStorageStatusEvent.StorageLow();
            } else if (action.equalsIgnoreCase(Intent.ACTION_DEVICE_STORAGE_OK) )
            {
                if (Shared.gStorageStatusEvent != null)
                    Shared.gStorageStatusEvent.StorageOk();
            }
        }
    }

}
