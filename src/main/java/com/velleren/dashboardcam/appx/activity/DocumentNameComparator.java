/*
 * Comparator that orders DocumentFile entries by name, largest first, keeping a reference to an
 * AppXMyRecordsUserFolder.
 */
package com.velleren.dashboardcam.appx.activity;

import androidx.documentfile.provider.DocumentFile;

import java.util.Comparator;

class DocumentNameComparator implements Comparator<DocumentFile> {
    final AppXMyRecordsUserFolder folder;

    DocumentNameComparator(AppXMyRecordsUserFolder folder) {
        this.folder = folder;
    }

    // Sorts by name, descending
    @Override
    public int compare(DocumentFile o1, DocumentFile o2)
    {
        // Uses case-sensitive String.compareTo with the arguments swapped: compare(a, b) on names
        // a and b is positive, so b sorts first. A null name throws.
        return o2.getName().compareTo(o1.getName());
    }
}
