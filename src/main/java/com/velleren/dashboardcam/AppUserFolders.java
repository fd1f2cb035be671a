/*
 * Shows the contents of a user-chosen Storage Access Framework tree, whose URI string is saved in
 * AppShared.PrefUserFolder, as a scrolling list of cards. From the list the user can walk into
 * subfolders, go back up, and open, share or delete entries. onCreate resolves the root, its
 * "thumbs" child and the starting folder into static fields. onStart, the sort button, back
 * navigation, folder taps and deletes all reach reloadDocuments, which lists mCurrentFile, sorts
 * it and installs a new ItemListAdapter. Each bound row starts LoadRecordInfoTask for its text,
 * plus a thumbnail task for images or videos; each task compares a view tag with its own file
 * before touching the row. Thumbnails come from the thumbs folder, are created through UriUtil
 * when missing, and fall back to a built-in icon.
 */
package com.velleren.dashboardcam;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velleren.dashboardcam.classes.MyImageView3;
import com.velleren.dashboardcam.util.UriUtil;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Most state is static, so a second instance of this activity shares and overwrites the first
 * one's root, current folder, views and sort mode, and the static thumbnail helpers rely on
 * onCreate having set mThumbFolder and mActivity.
 */
public class AppUserFolders extends AppCompatActivity {

    private static ImageView imageViewSort;
    /**
     * 0 sorts ascending and 1 descending, and the sort button flips between them. Starting at 1
     * means the first listing is newest first in an images folder and reverse by name elsewhere;
     * being static, the choice survives to later instances in the same process.
     */
    private static int SortModeFiles=1;
    public static RecyclerView mRecyclerView;
    public static LinearLayoutManager mLinearLayoutManager;
    public ItemListAdapter mItemListAdapter;
    private static Context mContext;
    private static Activity mActivity;
    private static Uri mRootUri;
    /**
     * mRootDocument is the tree root, mThumbFolder its "thumbs" child (null when not found), and
     * mCurrentFile the folder now listed. All three are null when no user folder is set, and a
     * null mCurrentFile makes reloadDocuments return without listing.
     */
    private static DocumentFile mRootDocument,mThumbFolder,mCurrentFile;
    /**
     * Replaced by reloadDocuments with the sorted array that the adapter shows; LoadImagesTask
     * also reads it.
     */
    public DocumentFile[] mDocumentFileList;
    private static TextView textViewFolder;
    private ProgressDialog progressDialog;
    /**
     * Filled only by LoadImagesTask, which replaces the whole list on each run.
     */
    private static ArrayList<MyImageView3> mImageLists = new ArrayList<MyImageView3>();
    /**
     * Bitmap cache keyed by file name. It is cleared on every reload, read by ShowVideoThumbTask
     * and written through addToImagesMap.
     */
    public static Map<String, Bitmap> imagesMap = new HashMap<String, Bitmap>();
    private AdView adView;

    /**
     * Pairs a listed file with its modified time and name, captured once at construction, so the
     * comparators in reloadDocuments read plain fields.
     */
    private class DocumentDates {
        public DocumentFile File;
        public long ModifiedDate;
        public String Name;

        public DocumentDates(long lastModifiedDate, DocumentFile file) {
            ModifiedDate = lastModifiedDate;
            File = file;
            Name = file.getName();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features and flags are set before super.onCreate and setContentView, because a
        // feature request has to come before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_user_folders);

        // Both static references are set before anything else, because the static thumbnail
        // helpers and every runOnUiThread call below reach the UI through them.
        mContext = this;
        mActivity = this;
        Util.LoadPreferenceSetting(mContext);
        Util.CheckAndCreateUserFolders(AppShared.PrefUserFolder);

        // Stays empty unless the starting intent has extras. getString returns null when the
        // bundle lacks the key, which the null check below allows for.
        String MyStartFolder="";
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            MyStartFolder = bundle.getString("StartFolder");
        }

        // A length of at least two is required, so an empty or one-character preference counts as
        // no folder and leaves every tree field null.
        if (AppShared.PrefUserFolder!=null && AppShared.PrefUserFolder.length()>1) {

            mRootUri = Uri.parse(AppShared.PrefUserFolder);
            mRootDocument = DocumentFile.fromTreeUri(AppShared.gContext, mRootUri);
            mThumbFolder = mRootDocument.findFile("thumbs");
            if (mThumbFolder == null) {
                Util.CheckAndCreateUserFolders(AppShared.PrefUserFolder);
            }

            // The current folder starts at the root, as a second DocumentFile built from the same
            // tree URI.
            mCurrentFile = DocumentFile.fromTreeUri(AppShared.gContext, mRootUri);

            if (MyStartFolder != null) {
                // Only the exact string "Reports" switches to the child named "reports". findFile
                // returns null when that child is absent, which leaves mCurrentFile null and the
                // list empty.
                if (MyStartFolder.equals("Reports")){
                    // open reports folder
                    mCurrentFile = mRootDocument.findFile("reports");
                }
            }
        } else {
            mRootUri = null;
            mRootDocument = null;
            mThumbFolder = null;
            mCurrentFile = null;
        }

        // 1. get a reference to recyclerView
        mRecyclerView = (RecyclerView)findViewById(R.id.recyclerViewList);

        // 2. set layoutManger
        mLinearLayoutManager = new LinearLayoutManager(mContext);

        textViewFolder= (TextView)findViewById(R.id.textViewFolder);

        // The sort button toggles the direction and then reloads the current folder, which lists
        // it again from the provider rather than reordering the existing array.
        imageViewSort= (ImageView) findViewById(R.id.imageViewSort) ;
        imageViewSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                try {
                    // Increment then wrap: 1 becomes 2 and wraps to 0, and 0 becomes 1, so each
                    // tap toggles between the two modes.
                    SortModeFiles++;
                    if (SortModeFiles>1) SortModeFiles=0;
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            {
                                AsyncTask<Object, Void, Boolean> mAsyncTask = new ReloadDocumentsTask();

                                // THREAD_POOL_EXECUTOR lets these tasks run side by side instead
                                // of queueing on AsyncTask's serial default executor, which
                                // matters because every bound row starts tasks of its own.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                    mAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                } else {
                                    new ReloadDocumentsTask().execute();
                                }
                            }
                        }
                    });

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        loadAd();
    }

    @Override
    public void onStart() {
        // Reloads each time the activity becomes visible, so returning from a viewer or the share
        // chooser shows files changed in the meantime.
        super.onStart();

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                {
                    AsyncTask<Object, Void, Boolean> mAsyncTask = new ReloadDocumentsTask();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        mAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        new ReloadDocumentsTask().execute();
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        try {
            // Folders are compared by URI string, ignoring case. At the root the activity
            // finishes; in any other folder it moves up one level and returns early, so the
            // default back handling doesn't also close the screen.
            if (mCurrentFile.getUri().toString().equalsIgnoreCase(mRootDocument.getUri().toString())) {
                // End Activity
                finish();
            } else {
                // Parent Folder
                mCurrentFile = mCurrentFile.getParentFile();
                // getParentFile gives back the folder that listed this one, so each back press
                // retraces the path the user tapped through. A start in "reports" leads back to
                // mRootDocument itself.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        {
                            AsyncTask<Object, Void, Boolean> mAsyncTask = new ReloadDocumentsTask();

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                mAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                new ReloadDocumentsTask().execute();
                            }
                        }
                    }
                });
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Reached after finish at the root, or when an exception is caught, for example with a
        // null current folder; either way the screen closes.
        super.onBackPressed();
    }

    /**
     * Posted to the UI thread so it can be called from any thread. Each call replaces the field
     * with a new dialog, so hideProgressDialog dismisses only the latest one.
     */
    private void showProgressDialog(final String strMessage) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog = ProgressDialog.show(mContext, null, strMessage);
            }
        });
    }

    private void hideProgressDialog() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Called from ReloadDocumentsTask's background thread and from DeleteItemTask's onPostExecute.
     * It only posts a runnable, so the listing, sorting and adapter swap all run on the UI thread
     * in the order they were posted.
     */
    private void reloadDocuments() {

        try {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (mCurrentFile == null) {
                        return;
                    }
                    textViewFolder.setText(mCurrentFile.getUri().getPath());
                    mLinearLayoutManager.setSmoothScrollbarEnabled(true);
                    mRecyclerView.setLayoutManager(mLinearLayoutManager);

                    // The map is cleared on each reload, so bitmaps cached under a file name don't
                    // carry over to a fresh listing.
                    if (imagesMap != null) {
                        imagesMap.clear();
                    }

                    mDocumentFileList = mCurrentFile.listFiles();
                    // mList gets the listing's length, leaving one slot for each listed entry.
                    DocumentFile mList[] = new DocumentFile[mDocumentFileList.length];

                    // sort in modified date order
                    int counter = mDocumentFileList.length;
                    DocumentDates mDocumentDatesList[] = new DocumentDates[counter];

                    DocumentFile mThumbsFile = null;
                    // The root is recognised by comparing folder names ignoring case, not URIs, so
                    // the thumbs handling applies to any folder whose name matches the root's.
                    if (mCurrentFile.getName().equalsIgnoreCase(mRootDocument.getName())) {
                        // root folder
                        // 1st: find and remove thumbs folder
                        int n = 0;
                        // Example: a root listing of [a, thumbs, b] fills the dates list as [a, b,
                        // null] and keeps thumbs aside for the final slot.
                        for (int i = 0; i < mDocumentFileList.length; i++) {
                            DocumentFile mFile = mDocumentFileList[i];
                            // The thumbs folder gets no DocumentDates entry and the others are
                            // packed to the front, so the one null slot is the last. Both
                            // comparators treat a null slot as equal to anything, and the sort
                            // leaves it last.
                            if (mFile.getName().equalsIgnoreCase(mThumbFolder.getName())) {
                                mThumbsFile = mFile;
                            } else {
                                mDocumentDatesList[n++] = new DocumentDates(mDocumentFileList[i].lastModified(), mDocumentFileList[i]);
                            }
                        }
                    } else {
                        for (int i = 0; i < mDocumentFileList.length; i++) {
                            mDocumentDatesList[i] = new DocumentDates(mDocumentFileList[i].lastModified(), mDocumentFileList[i]);
                        }
                    }

                    // Only a folder named "images", in any case, sorts by modified time. Every
                    // other folder, the root included, sorts by name.
                    if (mCurrentFile.getName().equalsIgnoreCase("images")) {
                        Arrays.sort(mDocumentDatesList, new Comparator<DocumentDates>() {
                            @Override
                            public int compare(DocumentDates t1, DocumentDates t2) {
                                int mCompare=0;
                                if (((t1 != null) && (t2 != null))) {
                                    if (SortModeFiles == 0) {
                                        // Example: files modified at 100, 300 and 200 come out as
                                        // 100, 200, 300 in mode 0 and as 300, 200, 100 in mode 1.
                                        mCompare = Long.valueOf(t1.ModifiedDate).compareTo(t2.ModifiedDate);
                                    }
                                    else if (SortModeFiles == 1) {
                                        mCompare = Long.valueOf(t2.ModifiedDate).compareTo(t1.ModifiedDate);
                                    }
                                }
                                return mCompare;
                            }
                        });
                    } else {
                        Arrays.sort(mDocumentDatesList, new Comparator<DocumentDates>() {
                            @Override
                            public int compare(DocumentDates t1, DocumentDates t2) {
                                int mCompare=0;
                                if (((t1 != null) && (t2 != null))) {
                                    if (SortModeFiles == 0) {
                                        // String.compareTo is case-sensitive, so in mode 0
                                        // uppercase names come before lowercase ones, for instance
                                        // "Zed" before "apple".
                                        mCompare = t1.Name.compareTo(t2.Name);
                                    }
                                    else if (SortModeFiles == 1) {
                                        mCompare = t2.Name.compareTo(t1.Name);
                                    }
                                }
                                return mCompare;
                            }
                        });
                    }

                    // Sorted entries are copied by index into mList. When no thumbs entry was
                    // found, the packing left no null slot and every index is filled.
                    if (mCurrentFile.getName().equalsIgnoreCase(mRootDocument.getName())) {
                        for (int i = 0; i < mDocumentDatesList.length; i++) {
                            if (mDocumentDatesList[i] != null) {
                                mList[i] = mDocumentDatesList[i].File;
                            }
                        }

                        // The thumbs folder goes into the last index, which is the slot left empty
                        // when it was kept out of the dates list.
                        if (mThumbsFile != null) {
                            // move thumbs folder to last
                            mList[mList.length - 1] = mThumbsFile;
                        }
                    } else {
                        // Outside the root every slot holds an entry, so no null check is needed
                        // here.
                        for (int i = 0; i < mDocumentDatesList.length; i++) {
                            mList[i] = mDocumentDatesList[i].File;
                        }
                    }

                    // mDocumentFileList now holds the sorted order, and a brand-new adapter is
                    // installed on it rather than updating the old one.
                    mDocumentFileList = mList;

                    ItemListAdapter itemListAdapter = new ItemListAdapter(mDocumentFileList);
                    mRecyclerView.setAdapter(itemListAdapter);
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // This check runs on the calling thread straight after the runnable is posted, so it can
        // run before the posted listing does.
        if (progressDialog!=null) {
            if (progressDialog.isShowing()) {
                hideProgressDialog();
            }
        }
    }

    /**
     * Looks up or builds an image thumbnail. A file that sits inside the thumbs folder is decoded
     * directly. Any other file is looked up in the thumbs folder by its name, then created through
     * UriUtil when missing, and finally replaced by the picture icon.
     */
    public static Bitmap GetImageThumb(DocumentFile documentFile) {
        try {
            Bitmap imageThumb = null;
            if (documentFile.getParentFile().getName().equalsIgnoreCase(mThumbFolder.getName())) {
                imageThumb = UriUtil.getThumbnailFromDocumentUri(documentFile.getUri());
            } else {
                String mImageName = documentFile.getName();
                // String.replace is case-sensitive and replaces every match: "IMG_1.dng" becomes
                // "IMG_1.jpg", while "IMG_1.DNG" keeps its name.
                mImageName = mImageName.replace(".dng", ".jpg");
                DocumentFile documentFile2=mThumbFolder.findFile(mImageName);
                if (documentFile2!=null && documentFile2.exists()) {
                    imageThumb = UriUtil.getThumbnailFromDocumentUri(documentFile2.getUri());
                }
                if (imageThumb == null) {
                    // create thumb
                    imageThumb = UriUtil.GetThumbBitmapFromDocumentUri(mThumbFolder, documentFile);
                }
            }

            if (imageThumb == null) {
                // we failed to get image even after creating it, we now use a default one
                imageThumb = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.ic_action_picture);
            }
            return imageThumb;
        } catch (Exception ex) {
            // Any exception on the way also yields the default picture icon, so callers always get
            // a bitmap.
            Bitmap imageThumb = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.ic_action_picture);
            return imageThumb;
        }
    }

    /**
     * Same lookup order as GetImageThumb, with ".mp4" turned into ".jpg" for the thumb name, for
     * example "clip.mp4" to "clip.jpg". Both the exception path and a null result end with the
     * video icon.
     */
    public static Bitmap GetVideoThumb(DocumentFile documentFile) {
        Bitmap videoBitmap=null;
        try {
            if (documentFile.getParentFile().getName().equalsIgnoreCase(mThumbFolder.getName())) {
                videoBitmap= UriUtil.getThumbnailFromDocumentUri(documentFile.getUri());
            } else {
                String mVideoName=documentFile.getName();
                mVideoName=mVideoName.replace(".mp4",".jpg");
                DocumentFile documentFile2=mThumbFolder.findFile(mVideoName);
                if (documentFile2!=null && documentFile2.exists()) {
                    videoBitmap= UriUtil.getThumbnailFromDocumentUri(documentFile2.getUri());
                }
                if (videoBitmap==null) {
                    // create thumb
                    videoBitmap = UriUtil.GetThumbBitmapFromDocumentUri(mThumbFolder, documentFile);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            videoBitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.ic_action_video);
        }
        if (videoBitmap==null)
        {
            // we failed to get image even after creating it, we now use a default one
            videoBitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.ic_action_video);
        }
        return videoBitmap;
    }

    /**
     * Returns null both for a missing key and for an empty or absent map, so callers treat null as
     * "not cached".
     */
    public static Bitmap findFromImagesMap(String key) {
        try {
            if (imagesMap != null) {
                if (!imagesMap.isEmpty()) {
                    return imagesMap.get(key);
                }
            }
            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Keeps the first non-null bitmap stored for a key. Calling it with "a" and bitmap X, then "a"
     * and bitmap Y, leaves X in place.
     */
    public static void addToImagesMap(String key, Bitmap value) {
        try {
            // Add the Bitmap into the Map if needed
            if (imagesMap != null) {
                if (imagesMap.get(key) == null) {
                    imagesMap.put(key, value);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Deletes depth first: a folder's children are deleted before the folder itself.
     */
    private static void deleteFile(DocumentFile file) {
        try {
            if (file.isFile()) {
                file.delete();
            } else {
                // A failure inside one child is caught in that child's own call, so its siblings
                // are still processed and the folder's own delete is still attempted.
                DocumentFile[] fileList = file.listFiles();
                for (int i = 0; i < fileList.length; i++) {
                    deleteFile(fileList[i]);
                }
                file.delete();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Hides the ad view when AppShared.ShowAdView is false; otherwise shows it and requests an ad.
     * A layout without the view is tolerated in both cases.
     */
    private void loadAd() {
        try {
            adView = (AdView) findViewById(R.id.adView);
            if (!AppShared.ShowAdView) {
                if (adView !=null) {
                    adView.setVisibility(View.GONE);
                }
                return;
            }

            if (adView !=null) {
                adView.setVisibility(View.VISIBLE);
            }

            if (adView ==null) {
                return;
            }

            AdRequest.Builder builder = new AdRequest.Builder();

            // Request for ads.
            adView.loadAd(builder.build());
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Looks up the row's child views once per inflated row. position is filled in on each bind.
     */
    public class ListItemHolder extends RecyclerView.ViewHolder {

        public FrameLayout imageContainer;
        public CardView cardViewItem;
        public TextView textViewName;
        public TextView textViewDate;
        public ImageView imageViewPreview;
        public ImageView imageViewVideo;
        public ImageButton imageButtonDelete;
        public ImageView imageViewShare;
        public RelativeLayout loadingPanel;
        public MyImageView3 imageView3;
        public int position;

        public ListItemHolder(View itemView) {
            super(itemView);

            cardViewItem = (CardView) itemView.findViewById(R.id.cardViewItem);
            textViewName = (TextView) itemView.findViewById(R.id.textViewItemName);
            imageButtonDelete = (ImageButton) itemView.findViewById(R.id.imageButtonDelete);
            loadingPanel = (RelativeLayout) itemView.findViewById(R.id.loadingPanel);
            textViewDate = (TextView) itemView.findViewById(R.id.textViewDate);
            imageViewShare = (ImageView) itemView.findViewById(R.id.imgFileShare2);
            imageViewPreview = (ImageView) itemView.findViewById(R.id.imageViewPreview);
            imageContainer = (FrameLayout) itemView.findViewById(R.id.layout_image_container);
            imageViewVideo = (ImageView) itemView.findViewById(R.id.imageViewVideo);

        }
    }



    public class ItemListAdapter extends RecyclerView.Adapter<ListItemHolder> {

        public DocumentFile[] mDocumentFiles;

        /**
         * Holds the array reference it is given; rows show entries by index, and the item count is
         * the array length.
         */
        public ItemListAdapter(DocumentFile[] documentFiles) {
            mDocumentFiles = documentFiles;
        }

        @Override
        public ListItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_user_folder_item, parent, false);
            ListItemHolder vh = new ListItemHolder(view);
            return vh;
        }

        @Override
        public void onBindViewHolder(ListItemHolder holder, final int position) {
            try {
                // The card, share, delete and preview tags are set here. Share and delete read their file
                // from their own view tags, which LoadRecordInfoTask sets again in onPostExecute.
                final DocumentFile documentFile = mDocumentFiles[position];

                // Tags are compared by reference in the async tasks, so a row rebound to another
                // file makes earlier tasks skip their update.
                holder.cardViewItem.setTag(documentFile);
                holder.imageButtonDelete.setTag(documentFile);
                holder.imageViewShare.setTag(documentFile);
                holder.imageViewPreview.setTag(documentFile);
                holder.position = position;

                Util.GetDisplayPixel(AppShared.gContext,72);
                Util.GetDisplayPixel(AppShared.gContext,72);

                {
                    // Created on the UI thread, so its constructor hides the preview and shows the
                    // loading panel straight away.
                    AsyncTask<Object, Void, String[]> mLoadRecordInfoTask = new LoadRecordInfoTask(holder, documentFile);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        mLoadRecordInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        new ReloadDocumentsTask().execute();
                    }
                }

                // Thumbnail tasks start only for files whose MIME type contains "image" or
                // "video". Icons for .gps, .summary and .txt files come from LoadRecordInfoTask
                // instead.
                if (documentFile.isFile()) {
                    {
                        if (documentFile.getType().contains("image")) {
                            AsyncTask<Object, Void, Object> mTask = new ShowImageThumbTask(documentFile, holder.imageViewPreview, null);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                new ReloadDocumentsTask().execute();
                            }
                        } else if (documentFile.getType().contains("video")) {
                            AsyncTask<Object, Void, Object> mTask = new ShowVideoThumbTask(documentFile, holder.imageViewPreview, null);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                new ReloadDocumentsTask().execute();
                            }
                        } else {
                            documentFile.getType().contains("text");
                        }
                    }
                }

                holder.imageViewShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // The file is read from the share view's tag at click time, not from
                            // the bind-time variable.
                            final DocumentFile documentFile = (DocumentFile) view.getTag();
                            Uri fileUri = documentFile.getUri();

                            String fileType = Util.GetFileMimeType2(fileUri.toString());

                            Intent ii = new Intent(Intent.ACTION_SEND);
                            ii.putExtra(Intent.EXTRA_SUBJECT, "SHARE");
                            ii.putExtra(Intent.EXTRA_STREAM, fileUri);
                            ii.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            // The chooser opens only when a MIME type was found or the name ends
                            // in ".dng"; otherwise the tap does nothing.
                            if ((fileType != null && fileType.length() > 0) || documentFile.getName().endsWith(".dng")) {
                                ii.setType(fileType);
                                mContext.startActivity(Intent.createChooser(ii, "Send To"));
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

                holder.imageButtonDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String logX = "imageButtonDelete clicked: position(" + String.valueOf(position) + ")";
                        Log.i("DBG", logX);

                        // The tag only chooses the prompt text. The DELETE action removes the
                        // documentFile captured when the row was bound.
                        DocumentFile fileToDelete = (DocumentFile) view.getTag();
                        String mMessage = "Delete file?";
                        if (fileToDelete.isDirectory()) {
                            mMessage = "Delete folder and sub files?";
                        }

                        // Nothing is deleted unless DELETE is tapped before the long Snackbar
                        // disappears.
                        Snackbar mSnackBar = Snackbar
                                .make(mRecyclerView, mMessage, Snackbar.LENGTH_LONG)
                                .setActionTextColor(Color.WHITE)
                                .setAction("DELETE", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        {

                                            AsyncTask<Object, Void, Object> mAsyncTask = new DeleteItemTask(documentFile);

                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                                mAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                            } else {
                                                new ReloadDocumentsTask().execute();
                                            }
                                        }
                                    }
                                });
                        mSnackBar.show();

                    }
                });


                holder.cardViewItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String logX = "cardViewIte clicked: position(" + String.valueOf(position) + ")";
                        Log.i("DBG", logX);

                        DocumentFile documentFile2 = (DocumentFile) view.getTag();

                        // Tapping a folder makes it the current folder and reloads the list. A
                        // card whose URI equals the root's is ignored.
                        if (documentFile2.isDirectory()) {
                            if (documentFile2 != null) {
                                if (!mRootDocument.getUri().equals(documentFile2.getUri())) {
                                    {
                                        mCurrentFile = documentFile2;

                                        mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                {
                                                    AsyncTask<Object, Void, Boolean> mAsyncTask = new ReloadDocumentsTask();

                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                                        mAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                                    } else {
                                                        new ReloadDocumentsTask().execute();
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        } else {
                            // The extension comes from the lowercased URI. Example: "trip.GPX"
                            // gives "gpx", which is mapped to "txt" and so opens as "text/plain".
                            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(documentFile2.getUri().toString().toLowerCase());
                            // DNG files are offered to viewers with the JPEG MIME type,
                            // "image/jpeg".
                            if (fileExtension.toLowerCase().endsWith("dng")) {
                                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("jpg");
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(documentFile2.getUri(), mimeType);
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                mContext.startActivity(Intent.createChooser(intent, "Select Viewer"));
                            } else {
                                // identify a gps file by extension and override by existing mimetype
                                if (fileExtension.toLowerCase().endsWith("gps") || fileExtension.toLowerCase().endsWith("gpx")) {
                                    fileExtension = "txt";
                                }
                                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(documentFile2.getUri(), mimeType);
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                mContext.startActivity(Intent.createChooser(intent, "Select Viewer"));
                            }
                        }
                    }
                });



            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }



        @Override
        public int getItemCount() {
            return mDocumentFiles.length;
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }
    }

    /**
     * Builds a MyImageView3 for each entry of the activity's mDocumentFileList at the current
     * UriUtil thumb size, collecting them into a fresh mImageLists.
     */
    public class LoadImagesTask extends AsyncTask<Void, Void, Boolean> {

        private DocumentFile[] mDocumentFile;

        public LoadImagesTask(DocumentFile[] df) {
            mDocumentFile = df;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                mImageLists = new ArrayList<MyImageView3>();

                for (int p = 0; p < mDocumentFileList.length; p++) {
                    MyImageView3 iv = new MyImageView3(mContext, mDocumentFileList[p], UriUtil.ThumbWith, UriUtil.ThumbHeight);
                    mImageLists.add(iv);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
        }
    }

    /**
     * Fills a row's text off the UI thread and then updates the row, unless the row has since been
     * bound to a different file.
     */
    public class LoadRecordInfoTask extends AsyncTask {
        DocumentFile mFile;
        ListItemHolder mHolder;
        String folderInfo="";
        String imageSize="";
        String sizeLength="";
        /**
         * Slot 0 holds folder counts, slot 1 image size details or a plain file size, and slot 2
         * video size and length details.
         */
        String[] fileInfo={"","",""};
        Bitmap bitmapImage=null;
        Bitmap bitmapVideo=null;

        public LoadRecordInfoTask(ListItemHolder holder, DocumentFile mList) {
            mHolder = holder;
            mFile = mList;

            mHolder.imageViewPreview.setVisibility(View.GONE);
            mHolder.loadingPanel.setVisibility(View.VISIBLE);
        }

        @Override
        protected String[] doInBackground(Object[] params) {
            try {
                // A folder's direct children are counted, giving text such as "2 folders, 5 files"
                // followed by two line breaks.
                if (mFile.isDirectory()) {
                    DocumentFile[] folderContents =  mFile.listFiles();
                    if (folderContents != null) {
                        int folders = 0;
                        int files = 0;
                        for (DocumentFile file : folderContents) {
                            if (file.isDirectory()) {
                                folders++;
                            } else {
                                files++;
                            }
                        }
                        folderInfo=String.valueOf(folders) + " folders, " + String.valueOf(files) + " files\n\n";
                    }
                }

                if (mFile.isFile()) {
                    if (mFile.getType().contains("image")) {
                        imageSize=Util.GetImageSizeUri(mFile.getUri());
                        imageSize = imageSize + "   " + Util.GetFileSizeString(mFile.length());
                    } else {
                        if (mFile.getType().contains("video")) {
                            DocumentFile mParent = mFile.getParentFile();
                            // A video stored in a folder named "thumbs" gets "0x0" instead of
                            // being probed for its size and length.
                            if (mParent != null && mParent.getName().toLowerCase().equalsIgnoreCase("thumbs".toLowerCase())) {
                                sizeLength="0x0";
                            } else {
                                sizeLength=Util.GetVideoSizeLengthUri(mFile.getUri());
                            }

                            sizeLength = sizeLength + "   " + Util.GetFileSizeString(mFile.length());
                        } else {
                            // Files that are neither image nor video show only their size, in slot
                            // 1.
                            imageSize = imageSize + Util.GetFileSizeString(mFile.length());
                        }
                    }
                }

                fileInfo[0]=folderInfo;
                fileInfo[1]=imageSize;
                fileInfo[2]=sizeLength;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // fileInfo is filled only at the end, so an exception returns three empty strings.
            return fileInfo;
        }

        @Override
        protected void onPostExecute(Object info) {
            try {
                // The card's tag is compared by reference with this task's file; a recycled or
                // rebound row is left untouched.
                if (mHolder.cardViewItem.getTag() != mFile) {
                    return;
                }
                Date lastModifiedDate = new Date(mFile.lastModified());

                Util.GetDisplayPixel(AppShared.gContext,72);
                Util.GetDisplayPixel(AppShared.gContext,72);

                mHolder.textViewName.setText(mFile.getName());
                mHolder.textViewDate.setText(AppShared.formatDate.format(lastModifiedDate));
                mHolder.imageButtonDelete.setTag(mFile);
                mHolder.imageViewShare.setTag(mFile);
                mHolder.imageViewShare.setVisibility(View.VISIBLE);
                mHolder.imageViewPreview.setVisibility(View.VISIBLE);

                // Folders show their counts before the date, hide sharing and use a half-size
                // preview.
                if (mFile.isDirectory()) {
                    mHolder.imageButtonDelete.setEnabled(true);
                    mHolder.imageViewShare.setVisibility(View.GONE);
                    mHolder.imageViewPreview.setScaleX(0.5f);
                    mHolder.imageViewPreview.setScaleY(0.5f);
                    mHolder.textViewDate.setText(((String[])info)[0] + AppShared.formatDate.format(lastModifiedDate));
                } else {
                    if (mFile.getType().contains("image")) {
                        mHolder.imageButtonDelete.setEnabled(true);
                        mHolder.imageViewVideo.setVisibility(View.GONE);
                        mHolder.textViewDate.setText(((String[])info)[1] + "\n\n" + AppShared.formatDate.format(lastModifiedDate));
                    } else {
                        if (mFile.getType().contains("video")) {
                            mHolder.imageButtonDelete.setEnabled(true);
                            mHolder.imageViewVideo.setVisibility(View.VISIBLE);
                            mHolder.textViewDate.setText(((String[])info)[2] + "\n\n" + AppShared.formatDate.format(lastModifiedDate));
                        } else {
                            // A .dng whose reported type is neither image nor video keeps the
                            // date-only text set above.
                            if (mFile.getName().endsWith(".dng")) {
                                mHolder.imageButtonDelete.setEnabled(true);
                            } else {
                                mHolder.textViewDate.setText(((String[])info)[1] + "\n\n" + AppShared.formatDate.format(lastModifiedDate));
                            }
                        }
                    }

                    mHolder.imageViewPreview.setScaleX(1);
                    mHolder.imageViewPreview.setScaleY(1);
                    mHolder.imageViewPreview.setScaleType(ImageView.ScaleType.FIT_XY);

                    // GPS and summary files show a place icon at half size; .txt files get the
                    // assessment icon instead.
                    if (mFile.getName().endsWith(".gps") || mFile.getName().endsWith(".summary")) {
                        mHolder.imageViewPreview.setImageResource(R.drawable.ic_action_place);
                        mHolder.imageButtonDelete.setEnabled(true);
                        mHolder.imageViewPreview.setScaleX(0.5f);
                        mHolder.imageViewPreview.setScaleY(0.5f);
                        mHolder.imageViewPreview.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    } else {
                        if (mFile.getName().endsWith(".txt")) {
                            mHolder.imageViewPreview.setImageResource(R.drawable.ic_assessment_white_48dp);
                            mHolder.imageButtonDelete.setEnabled(true);
                            mHolder.imageViewPreview.setScaleX(0.5f);
                            mHolder.imageViewPreview.setScaleY(0.5f);
                            mHolder.imageViewPreview.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        }
                    }

                    // The preview fills its container whatever scale was chosen above.
                    mHolder.imageViewPreview.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
                    mHolder.imageViewShare.setVisibility(View.VISIBLE);
                }

                mHolder.loadingPanel.setVisibility(View.GONE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * doInBackground only calls reloadDocuments, which posts the real work back to the UI thread.
     */
    public class ReloadDocumentsTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Object[] params) {
            reloadDocuments();
            return true;
        }

        @Override
        protected void onPostExecute(Object info) {
            super.onPostExecute(info);
        }
    }

    public class ShowImageThumbTask extends AsyncTask {
        private DocumentFile mFile;
        private ImageView mImageView;

        public ShowImageThumbTask(DocumentFile mList, ImageView imageView, RelativeLayout loadingPanel) {
            mFile = mList;
            mImageView = imageView;

            // Sets the shared static thumb size to 196 by 196 before any background work.
            // LoadImagesTask reads the same fields.
            UriUtil.ThumbWith=196;
            UriUtil.ThumbHeight=196;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            Bitmap imageBitmap = null;
            try {
                if (mFile.getParentFile().getName().equalsIgnoreCase(mThumbFolder.getName())) {
                    imageBitmap=UriUtil.getThumbnailFromDocumentUri(mFile.getUri());
                } else {
                    String mImageName=mFile.getName();
                    mImageName=mImageName.replace(".dng",".jpg");

                    // The thumb's URI is built directly as the thumbs folder URI plus an encoded
                    // slash and the name, then checked with fromSingleUri instead of a findFile
                    // search.
                    Uri fileUri =  Uri.parse(mThumbFolder.getUri()+ Uri.encode("/") + mImageName);
                    DocumentFile documentFile2=DocumentFile.fromSingleUri(AppShared.gContext,fileUri);

                    if (documentFile2!=null && documentFile2.exists()) {
                        imageBitmap = UriUtil.getThumbnailFromDocumentUri(documentFile2.getUri());
                    }
                    if (imageBitmap == null) {
                        // create thumb
                        imageBitmap = UriUtil.GetThumbBitmapFromDocumentUri(mThumbFolder, mFile);
                    }
                }

                if (imageBitmap == null) {
                    // we failed to get image even after creating it, we now use a default one
                    imageBitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.ic_action_picture);
                }

            } catch (Exception ex) {
                imageBitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.ic_action_picture);
            }

            return imageBitmap;
        }

        @Override
        protected void onPreExecute() {
            mImageView.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(Object info) {
            // The preview's tag is compared by reference, so a thumbnail for a row that has since
            // been rebound is dropped.
            if (mImageView.getTag() != mFile) return;
            mImageView.setVisibility(View.VISIBLE);
            mImageView.setImageBitmap((Bitmap)info);
            mImageView.invalidate();
            super.onPostExecute(info);
        }
    }

    public class ShowVideoThumbTask extends AsyncTask {
        private DocumentFile mFile;
        private ImageView mImageView;

        public ShowVideoThumbTask(DocumentFile mList, ImageView imageView, RelativeLayout loadingPanel) {
            mFile = mList;
            mImageView = imageView;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                Bitmap videoBitmap = null;

                String keyValue=mFile.getName();
                // A bitmap cached under the file name is used before any thumbs-folder lookup;
                // this task reads the cache but doesn't add to it.
                Bitmap bitmap=findFromImagesMap(keyValue);

                if (bitmap!=null){
                    videoBitmap=bitmap;
                } else {
                    if (mFile.getParentFile().getName().equalsIgnoreCase(mThumbFolder.getName())) {
                        videoBitmap = UriUtil.getThumbnailFromDocumentUri(mFile.getUri());
                    } else {
                        String mVideoName=mFile.getName();
                        mVideoName=mVideoName.replace(".mp4",".jpg");

                        Uri fileUri =  Uri.parse(mThumbFolder.getUri()+ Uri.encode("/") + mVideoName);
                        DocumentFile documentFile2=DocumentFile.fromSingleUri(AppShared.gContext,fileUri);

                        if (documentFile2!=null && documentFile2.exists()) {
                            videoBitmap= UriUtil.getThumbnailFromDocumentUri(documentFile2.getUri());
                        }
                        if (videoBitmap==null) {
                            // create thumb
                            videoBitmap = UriUtil.GetThumbBitmapFromDocumentUri(mThumbFolder, mFile);
                        }
                    }
                    // The video icon is used when neither the cache, the thumbs folder nor thumb
                    // creation produced a bitmap.
                    if (videoBitmap==null) videoBitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.ic_action_video);
                }
                return videoBitmap;
            } catch (Exception ex) {
                Bitmap videoBitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.ic_action_video);
                return videoBitmap;
            }
        }

        @Override
        protected void onPreExecute() {
            mImageView.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(Object info) {
            super.onPostExecute(info);
            if (mImageView.getTag() != mFile) return;
            mImageView.setVisibility(View.VISIBLE);
            mImageView.setImageBitmap((Bitmap)info);
            mImageView.invalidate();
        }
    }

    /**
     * Deletes one file or folder tree in the background behind a progress dialog, then reloads the
     * list.
     */
    public class DeleteItemTask extends AsyncTask {
        private ImageView mImageView;
        private DocumentFile mDocumentFile;

        public DeleteItemTask(DocumentFile df) {
            mDocumentFile=df;
        }

        @Override
        protected Object doInBackground(final Object[] params) {
            try {
                DocumentFile mParent=mDocumentFile.getParentFile();
                DocumentFile[] fileList = mParent.listFiles();
                // When the item is its parent's only child, the parent becomes the current folder
                // before the reload.
                if (fileList.length==1) {
                    // last item in list
                    deleteFile(mDocumentFile);
                    mCurrentFile=mParent;
                } else {
                    deleteFile(mDocumentFile);
                }
            } catch (Exception ex) {
            }

            return true;
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog("Deleting...");
        }

        @Override
        protected void onPostExecute(Object bitmap) {
            hideProgressDialog();
            // The user folders are checked and created again before reloading, so a deleted
            // standard folder can come back before the list is rebuilt.
            Util.CheckAndCreateUserFolders(AppShared.PrefUserFolder);
            reloadDocuments();

            super.onPostExecute(bitmap);
        }
    }



}
