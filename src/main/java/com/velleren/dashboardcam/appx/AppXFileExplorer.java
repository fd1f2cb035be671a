/*
 * Activity that lists one folder at a time in a RecyclerView, with folders above files, sorted by
 * one of four modes, and lets the user open, share or delete entries. The current folder lives in
 * AppShared.SelectedFilePath, and each listing is published through the static
 * MyListAdapters.FileInfoListRootFile and FileInfoArrayList. onCreate sets the static context and
 * globals, then prepareApp reads the launch extras and calls LoadFileInfoList. Every later
 * navigation, sort change or delete calls LoadFileInfoList again. In picker mode, tapping a
 * matching file finishes with RESULT_OK, and the caller finds the choice in AppShared rather than
 * in the result Intent.
 */
package com.velleren.dashboardcam.appx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velleren.dashboardcam.AdService;
import com.velleren.dashboardcam.AppShared;
import com.velleren.dashboardcam.R;
import com.velleren.dashboardcam.Util;
import com.velleren.dashboardcam.classes.MyListAdapters;
import com.velleren.dashboardcam.util.UriUtil;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class AppXFileExplorer extends AppCompatActivity {

    /**
     * Static handles assigned in onCreate that point at the most recently created instance.
     * AdBannerRunnable reads mContext, and the item listeners use mActivity to set the result and
     * finish.
     */
    static Context mContext;
    private static Activity mActivity;

    /**
     * The dialog is shown elsewhere and only closed here. It is cancelled and dismissed at the end
     * of each list load and before a picker finishes, and it is set to null only on the picker
     * paths.
     */
    public static ProgressDialog mProgress = null;

    /**
     * -1 when the Intent has no extras, and 0 when the extras lack the REQUESTFILEPATH key,
     * because getInt defaults to 0.
     */
    private static int FilePathRequest = -1;
    /**
     * Static, so the chosen order carries over to later instances in the same process. The Sort
     * menu item cycles it 0, 1, 2, 3, 0.
     */
    private static int SortModeFiles = 0;    //0: By Name Ascending; 1: By Name Descending; 2: By Date Ascending; 3: By Date Descending
    /**
     * Null means plain browsing, where tapping a file opens a viewer. A non-null value selects the
     * listing filter and what a file tap does; it is compared case-insensitively.
     */
    private String mRequestFileMode = null;

    private LinearLayoutManager layoutManagerFileInfoList = null;
    private GridLayoutManager layoutManagerGrid = null;
    private MyListAdapters.FileExplorerListAdapter mFileInfoListAdapter = null;

    private TextView textViewFolderName = null;
    private CollapsingToolbarLayout toolbarLayout = null;
    private static RelativeLayout layoutFileList = null;
    private static RecyclerView recyclerViewFileList = null;

    private MyListAdapters myListAdaptersFile = null;

    private AdView adView;
    private InterstitialAd fullscreenAd;
    /**
     * Assigned by AdBannerRunnable when it installs a banner.
     */
    AdService.BannerFragment adFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_xfile_explorer);

        // The statics are assigned first so that everything run afterwards, including
        // AdBannerRunnable, sees this instance.
        mContext = this;
        mActivity = this;

        AppShared.gContext = this;
        AppShared.gResources = getResources();

        // Preferences and app folders are prepared before prepareApp, whose listing reads
        // AppShared.SelectedFilePath and may fall back to AppShared.gRootFolder.
        Util.LoadPreferenceSetting(this);
        Util.CheckAndCreateAppFolders();

        prepareApp();

        loadAd();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_app_file_explorer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Each Sort tap advances the mode and reloads the list. For example, mode 3 becomes 4,
        // which wraps to 0 (name ascending).
        if (id == R.id.action_sort) {
            ++SortModeFiles;
            if (SortModeFiles > 3) {
                SortModeFiles = 0;
            }
            LoadFileInfoList();
        }
        else if (id == R.id.action_info) {
            // Shows the current path, anchored to the folder-name view. The action has no label,
            // and its listener does nothing.
            Snackbar snackbar = Snackbar
                    .make(textViewFolderName, AppShared.SelectedFilePath, Snackbar.LENGTH_LONG)
                    .setActionTextColor(getResources().getColor(R.color.bwee))
                    .setAction(null, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
            snackbar.show();
        }
        else if (id == R.id.action_delete_thumbs) {
            ActionDeleteThumbs();
        }

        // Every item, including those handled above, falls through to the base class, so its
        // return value is what the menu receives.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Requests one banner into the layout's AdView. Any failure is printed and ignored, so the
     * screen still opens without the ad.
     */
    private void loadAd() {
        try {
            adView = findViewById(R.id.adView);
            AdRequest.Builder adRequest = new AdRequest.Builder();
            AdRequest adRequestResult = adRequest.build();
            adView.loadAd(adRequestResult);
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception exInner) {
            }
        }
    }
    private void requestFullscreenAd() { }

    /**
     * Chooses between browsing and picking from the launch Intent, wires the up-one-level button
     * and loads the first listing. With no extras, browsing resumes at the last SelectedFilePath,
     * or at the root folder when that path is null or empty.
     */
    private void prepareApp()
    {
        try {
            Bundle extras = this.getIntent().getExtras();
            if (extras == null) {
                FilePathRequest = -1;
                mRequestFileMode = null;
                if (AppShared.SelectedFilePath == null || AppShared.SelectedFilePath.length() < 1) {
                    AppShared.SelectedFilePath = AppShared.gRootFolder;
                }
            } else {
                // A REQUESTFILEPATH extra makes the screen a picker; AppPlay passes only
                // STARTFOLDER and FileViewPrevious, to browse. Bundle.getInt gives 0 for a missing key.
                FilePathRequest = extras.getInt("REQUESTFILEPATH");
                String startFolder = extras.getString("STARTFOLDER");
                if (startFolder != null && startFolder.length() > 0) {
                    AppShared.SelectedFilePath = startFolder;
                }
                // Copied into AppShared as given; it is 0 when the extra is absent.
                AppShared.FileViewPrevious = extras.getInt("FileViewPrevious");
                // Picker mode depends on whether the key is present, not on its value, because
                // getInt cannot tell a stored 0 from a missing key.
                mRequestFileMode = extras.containsKey("REQUESTFILEPATH") ? "RequestFilePath" : null;
            }

            // The FAB moves up one level from the listed folder. At the file-system root getParent
            // returns null, so the tap does nothing.
            FloatingActionButton fabDisabled = (FloatingActionButton) findViewById(R.id.fab);
            fabDisabled.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Starts from the folder last listed, not from SelectedFilePath, which a
                    // picker tap may have pointed at a file.
                    String parentPath = MyListAdapters.FileInfoListRootFile.getParent();
                    if (parentPath != null && parentPath.trim().length() >= 1) {
                        AppShared.SelectedFilePath = parentPath;
                        LoadFileInfoList();
                    }
                }
            });

            textViewFolderName = (TextView) findViewById(R.id.textViewFolderName);
            toolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);

            recyclerViewFileList = (RecyclerView) findViewById(R.id.recyclerViewFileList);

            LoadFileInfoList();
        }
        catch (Exception ex) { ex.printStackTrace(); }
    }
    /**
     * Deletes each entry of the listed folder that passes AppShared.FileListFilter, shows a toast
     * saying whether every delete succeeded, then reloads. A non-empty folder cannot be deleted by
     * File.delete and counts as a failure. If an exception occurs, the toast still reports success
     * when no delete had failed before it.
     */
    private void DeleteAllFiles() {
        boolean allSuccess = true;
        try {
            File[] sourceFiles = MyListAdapters.FileInfoListRootFile.listFiles(AppShared.FileListFilter);
            if (sourceFiles != null && sourceFiles.length > 0) {
                for (File fileDelete : sourceFiles) {
                    if (!fileDelete.delete()) {
                        allSuccess = false;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (allSuccess) {
                Toast.makeText(mContext, "All files are deleted successfully.", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, "Some file(s) are not deleted, please try again.", Toast.LENGTH_SHORT).show();
            }
            LoadFileInfoList();
        }
    }
    /**
     * Name order: when both entries are files and the text before the first dot is numeric, they
     * compare as numbers, so "9.mp4" comes before "10.mp4" while a plain string compare would put
     * "10.mp4" first. Such files come before all other entries, and the other entries compare by
     * name in lower case.
     */
    private static int CompareByName(File object1, File object2) {
        // Only the text before the first dot is tested, so "0012.mp4" and "12.gps" both parse as
        // 12 and compare equal. A name with no dot is tested whole.
        boolean num1 = object1.isFile() && Util.IsNumeric(object1.getName().toLowerCase().split("\\.")[0]);
        boolean num2 = object2.isFile() && Util.IsNumeric(object2.getName().toLowerCase().split("\\.")[0]);
        if (num1 && num2) {
            long longVal1 = Long.parseLong(object1.getName().toLowerCase().split("\\.")[0]);
            long longVal2 = Long.parseLong(object2.getName().toLowerCase().split("\\.")[0]);
            return Long.valueOf(longVal1).compareTo(Long.valueOf(longVal2));
        } else if (num1 != num2) {
            return num1 ? -1 : 1;
        }
        // Reached when neither side is a numerically named file; for example, "B.mp4" and "a.mp4"
        // sort as "a.mp4" then "B.mp4".
        return object1.getName().toLowerCase().compareTo(object2.getName().toLowerCase());
    }

    /**
     * Rebuilds the whole listing for AppShared.SelectedFilePath. It replaces the layout manager
     * and adapter, repoints the shared root and FileInfoArrayList, filters by mode, sorts, and
     * adds folders then files. Failures are printed, and the finally block still closes a showing
     * progress dialog.
     */
    private void LoadFileInfoList() {
        try {

            if (myListAdaptersFile == null) {
                myListAdaptersFile = MyListAdapters.getInstance();
            }

            if (recyclerViewFileList == null) {
                recyclerViewFileList = (RecyclerView) findViewById(R.id.recyclerViewFileList);
            }
            recyclerViewFileList.setHasFixedSize(true);
            // A one-column grid, created anew on each call.
            layoutManagerGrid = new GridLayoutManager(mContext, 1);
            recyclerViewFileList.setLayoutManager(layoutManagerGrid);
            recyclerViewFileList.setItemAnimator(new DefaultItemAnimator());

            File fileRoot = MyListAdapters.FileInfoListRootFile;
            // The shared root is updated before listing because the FAB and DeleteAllFiles read it
            // later as the current folder.
            MyListAdapters.FileInfoListRootFile = new File(AppShared.SelectedFilePath);

            textViewFolderName.setText(AppShared.SelectedFilePath);

            MyListAdapters.FileInfoArrayList = new ArrayList<MyListAdapters.FileInfo>();
            File[] fileFiles = null;
            // Null or "requestfilepath" uses FileListFilter, "requestfilepathdc" uses
            // GpsFileListFilter, and "requestfilepathol" uses ImageFileListFilter. Any other value
            // also falls through to FileListFilter.
            if (mRequestFileMode == null || !mRequestFileMode.toLowerCase().equals("requestfilepath")) {
                if (mRequestFileMode == null || !mRequestFileMode.toLowerCase().equals("requestfilepathdc")) {
                    if (mRequestFileMode == null || !mRequestFileMode.toLowerCase().equals("requestfilepathol")) {
                        fileFiles = MyListAdapters.FileInfoListRootFile.listFiles(AppShared.FileListFilter);
                    }
                    else {
                        fileFiles = MyListAdapters.FileInfoListRootFile.listFiles(AppShared.ImageFileListFilter);
                    }
                }
                else {
                    fileFiles = MyListAdapters.FileInfoListRootFile.listFiles(AppShared.GpsFileListFilter);
                }
            }
            else {
                fileFiles = MyListAdapters.FileInfoListRootFile.listFiles(AppShared.FileListFilter);
            }
            // listFiles gives null when the path is not a readable folder. The list then stays
            // empty, but the adapter is still set, so the screen shows no rows.
            if (fileFiles != null && fileFiles.length > 0) {
                // SortModeFiles is read inside each comparison, so the order follows the mode
                // current at the time of this call.
                Arrays.sort(fileFiles, new Comparator<File>() {
                    @Override
                    public int compare(File object1, File object2) {
                        int ret = 0;
                        if (AppXFileExplorer.SortModeFiles == 0) {
                            //Name ascending.
                            ret = CompareByName(object1, object2);
                        } else if (AppXFileExplorer.SortModeFiles == 1) {
                            //Name descending.
                            ret = CompareByName(object2, object1);
                        } else if (AppXFileExplorer.SortModeFiles == 2) {
                            //Date ascending.
                            ret = Long.valueOf(object1.lastModified()).compareTo(Long.valueOf(object2.lastModified()));
                        } else if (AppXFileExplorer.SortModeFiles == 3) {
                            //Date descending.
                            ret = Long.valueOf(object2.lastModified()).compareTo(Long.valueOf(object1.lastModified()));
                        }
                        return ret;
                    }
                });
                // Two passes keep all folders above all files while each group keeps the sorted
                // order. For example, with date descending, the newest folder is still listed
                // before the newest file.
                for (File f : fileFiles) {
                    if (f.isDirectory()) {
                        MyListAdapters.FileInfo fileInfoChild = myListAdaptersFile.new FileInfo(f, false);
                        MyListAdapters.FileInfoArrayList.add(fileInfoChild);
                    }
                }
                for (File f : fileFiles) {
                    if (f.isFile()) {
                        MyListAdapters.FileInfo fileInfoChild = myListAdaptersFile.new FileInfo(f, false);
                        MyListAdapters.FileInfoArrayList.add(fileInfoChild);
                    }
                }
            }

            // A new adapter and listener set are created on each load. The listeners call
            // LoadFileInfoList, which replaces them in turn.
            mFileInfoListAdapter = myListAdaptersFile.new FileExplorerListAdapter(mContext, MyListAdapters.FileInfoArrayList);
            recyclerViewFileList.setAdapter(mFileInfoListAdapter);
            mFileInfoListAdapter.SetItemEvents(new MyListAdapters.AdapterItemEvents() {
                @Override
                public void ItemViewClicked(MyListAdapters.FileInfo fileInfoItem) {
                    try {
                        File itemFile = fileInfoItem.GetFile();
                        // Folders are always entered, whatever the mode; only file taps depend on
                        // the mode.
                        if (itemFile.isDirectory()) {
                            AppShared.SelectedFilePath = itemFile.getPath();
                            LoadFileInfoList();
                        } else if (mRequestFileMode != null && mRequestFileMode.toLowerCase().equals("requestfilepath")) {
                            AppShared.SelectedFilePath = itemFile.getPath();
                            if (AppShared.SelectedFilePath.toLowerCase().endsWith(".jpg") ||
                                    AppShared.SelectedFilePath.toLowerCase().endsWith(".png") ||
                                    AppShared.SelectedFilePath.toLowerCase().endsWith(".mp4")) {
                                Intent resultIntent = new Intent();
                                mActivity.setResult(RESULT_OK, resultIntent);
                                if (mProgress != null && mProgress.isShowing()) {
                                    mProgress.cancel();
                                    mProgress.dismiss();
                                    mProgress = null;
                                }
                                mActivity.finish();
                                return;
                            }
                        } else if (mRequestFileMode != null && mRequestFileMode.toLowerCase().equals("requestfilepathdc")) {
                            // Tapping "/x/5.gps" gives SelectedFilePath "/x/5.mp4" and
                            // SelectedGpsPath "/x/5.gps", while "/x/5.summary" leaves both paths
                            // on the summary file. replace acts on every occurrence in the whole
                            // path, folder names included.
                            AppShared.SelectedFilePath = itemFile.getPath();
                            if (AppShared.SelectedFilePath.toLowerCase().endsWith(".mp4") ||
                                    AppShared.SelectedFilePath.toLowerCase().endsWith(".gps") ||
                                    AppShared.SelectedFilePath.toLowerCase().endsWith(".summary")) {
                                AppShared.SelectedFilePath = AppShared.SelectedFilePath.replace(".gps", ".mp4");
                                AppShared.SelectedGpsPath = AppShared.SelectedFilePath.replace(".mp4", ".gps");
                                Intent resultIntent = new Intent();
                                mActivity.setResult(RESULT_OK, resultIntent);
                                if (mProgress != null && mProgress.isShowing()) {
                                    mProgress.cancel();
                                    mProgress.dismiss();
                                    mProgress = null;
                                }
                                mActivity.finish();
                                return;
                            }
                        } else if (mRequestFileMode != null && mRequestFileMode.toLowerCase().equals("requestfilepath")) {
                            AppShared.SelectedFilePath = itemFile.getPath();
                            if (AppShared.SelectedFilePath.toLowerCase().endsWith(".mp4")) {
                                Intent resultIntent = new Intent();
                                mActivity.setResult(RESULT_OK, resultIntent);
                                if (mProgress != null && mProgress.isShowing()) {
                                    mProgress.cancel();
                                    mProgress.dismiss();
                                    mProgress = null;
                                }
                                mActivity.finish();
                                return;
                            }
                        } else {
                            Uri contentUri = Uri.fromFile(itemFile);
                            String extension = MimeTypeMap.getFileExtensionFromUrl(itemFile.getAbsolutePath().toLowerCase());
                            // GPS, summary and GPX files are offered as plain text.
                            if (extension.toLowerCase().endsWith("gps") || extension.toLowerCase().endsWith("summary") || extension.toLowerCase().endsWith("gpx")) {
                                extension = "txt";
                            }

                            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                            // The PDF and DNG overrides also check how the full path ends, so they
                            // apply even when the extension lookup found nothing.
                            if (extension == "pdf" || itemFile.getAbsolutePath().toLowerCase().endsWith("pdf")) {
                                mime = "application/pdf";
                            }
                            if (extension == "dng" || itemFile.getAbsolutePath().toLowerCase().endsWith(".dng")) {
                                mime = "image/*";
                            }
                            Intent shareIntent = new Intent(Intent.ACTION_VIEW);
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "SHARE");
                            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            if ((mime != null && mime.length() > 0) || itemFile.getName().endsWith(".dng")) {
                                shareIntent.setDataAndType(contentUri, mime);
                                UriUtil.DisableDeathOnFileUriException();
                                mContext.startActivity(Intent.createChooser(shareIntent, "Select Viewer"));
                            }
                        }
                    } catch (final Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // Deletion takes two steps: this method only checks the entry and shows a
                // Snackbar. The entry is removed only if its DELETE action is tapped while the
                // Snackbar is visible.
                @Override
                public void ItemDeleteClicked(MyListAdapters.FileInfo fileInfoItem) {
                    try {
                        final File fileDelete = fileInfoItem.GetFile();
                        if (!fileDelete.exists()) { return; }

                        // Only folders without sub-folders may be deleted. For example, a folder
                        // holding ten clips passes, while one holding a single empty sub-folder is
                        // refused with a toast.
                        if (fileDelete.isDirectory()) {
                            File[] files = fileDelete.listFiles();
                            boolean hasFolder = false;
                            for (File f : files) {
                                if (f.isDirectory()) {
                                    hasFolder = true;
                                    break;
                                }
                            }
                            if (hasFolder) {
                                Toast.makeText(mContext, "Folder has sub folder (directory), please delete sub folder(s) and try again.", Toast.LENGTH_LONG).show();
                                return;
                            }
                        }

                        Snackbar snackbar = Snackbar.make(recyclerViewFileList, "Delete file (folder): " + fileDelete.getName(), Snackbar.LENGTH_LONG)
                                .setActionTextColor(Color.WHITE)
                                .setAction("DELETE", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            // Checked again because the entry may have disappeared
                                            // between the prompt and the tap.
                                            if (!fileDelete.exists()) {
                                                return;
                                            }
                                            // A folder's files are removed first because
                                            // File.delete fails on a non-empty folder. Their
                                            // results are ignored, and the list is reloaded only
                                            // if the entry itself was deleted.
                                            if (fileDelete.isDirectory()) {
                                                File[] files = fileDelete.listFiles();
                                                for (File f : files) {
                                                    f.delete();
                                                }
                                            }
                                            if (fileDelete.delete()) {
                                                LoadFileInfoList();
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                        snackbar.show();
                    } catch (final Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // Sends one file through an ACTION_SEND chooser; folders are ignored.
                @Override
                public void ItemShareClicked(MyListAdapters.FileInfo fileInfoItem) {
                    try {
                        File itemFile = fileInfoItem.GetFile();
                        if (itemFile.isDirectory()) {
                            return;
                        }

                        Uri contentUri = Uri.fromFile(itemFile);

                        String mime = Util.GetFileMimeType2(contentUri.toString());
                        String extension = MimeTypeMap.getFileExtensionFromUrl(itemFile.getAbsolutePath().toLowerCase());
                        if (extension.toLowerCase().endsWith("gps") || extension.toLowerCase().endsWith("summary") || extension.toLowerCase().endsWith("gpx")) {
                            extension = "txt";
                        }

                        mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                        if (extension == "pdf" || itemFile.getAbsolutePath().toLowerCase().endsWith("pdf")) {
                            mime = "application/pdf";
                        }
                        if (extension == "dng" || itemFile.getAbsolutePath().toLowerCase().endsWith(".dng")) {
                            mime = "image/*";
                        }
                        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "SHARE");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // setType is used instead of setDataAndType because ACTION_SEND carries
                        // the file in EXTRA_STREAM.
                        if ((mime != null && mime.length() > 0) || itemFile.getName().endsWith(".dng")) {
                            shareIntent.setType(mime);
                            UriUtil.DisableDeathOnFileUriException();
                            mContext.startActivity(Intent.createChooser(shareIntent, "Send To"));
                        }
                    } catch (final Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
        catch (Exception ex) { ex.printStackTrace(); }
        finally {
            // Runs after success or failure, so a progress dialog shown by whoever started the
            // load gets closed. Unlike on the picker paths, the field is not reset to null here.
            if (mProgress != null && mProgress.isShowing()) {
                mProgress.cancel();
                mProgress.dismiss();
            }
        }
    }

    /**
     * Clears the thumbnail images through Util, then reloads, which rebuilds the adapter so the
     * rows are bound again.
     */
    private void ActionDeleteThumbs() {
        try {
            Util.ClearThumbImages();
            LoadFileInfoList();
        }
        catch (Exception ex) { ex.printStackTrace(); }
    }
}
