/*
 * Swipe-to-refresh callback that forwards each pull gesture to the owning AppXMyRecordsUserFolder,
 * which then reloads its record folders.
 */
package com.velleren.dashboardcam.appx.activity;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

class RecordFoldersRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final AppXMyRecordsUserFolder folder;

    RecordFoldersRefreshListener(AppXMyRecordsUserFolder folder) {
        this.folder = folder;
    }

    @Override
    public void onRefresh() {
        folder.loadRecordFolders();
    }
}
