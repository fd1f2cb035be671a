/*
 * Holds the file list a file explorer screen shows and the adapter that displays it in a
 * RecyclerView. FileInfo pairs a File with the thumbnail or icon view built for it. The adapter
 * binds each FileInfo to a card with its name, date or child counts, size, and share and delete
 * buttons, and passes taps to the AdapterItemEvents the screen sets. FileInfo and the adapter are
 * inner classes, so they are created through the single lazily made instance from getInstance,
 * while the list and image size are static so the screen can use them directly.
 */
package com.velleren.dashboardcam.classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velleren.dashboardcam.AppShared;
import com.velleren.dashboardcam.MyImageView2;
import com.velleren.dashboardcam.R;
import com.velleren.dashboardcam.Util;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * The newer version of the root MyListAdapters, used by AppXFileExplorer: static list state shared
 * with the screen, a lazily created single instance, and a list adapter that reports row taps,
 * share and delete through AdapterItemEvents.
 */
public class MyListAdapters {
    /**
     * Only needed as the outer instance for creating FileInfo and adapter objects.
     */
    private static MyListAdapters mMyListAdapters = null;
    public static ArrayList<FileInfo> FileInfoArrayList = new ArrayList<>();
    /**
     * Converted from dp to pixels when the class is first loaded, so AppShared.gContext must be
     * set before then.
     */
    public static int ImageWidth = Util.GetDisplayPixel(AppShared.gContext, 104);
    /**
     * 80 dp for the height, converted at the same time as ImageWidth.
     */
    public static int ImageHeight = Util.GetDisplayPixel(AppShared.gContext, 80);
    public static File FileInfoListRootFile = null;

    public static MyListAdapters getInstance() {
        if (mMyListAdapters == null)
            mMyListAdapters = new MyListAdapters();
        return mMyListAdapters;
    }

    /**
     * Called only when set through SetItemEvents, for taps on a row or its image, the share button
     * and the delete button.
     */
    public interface AdapterItemEvents {
        void ItemViewClicked(FileInfo fileInfo);
        void ItemDeleteClicked(FileInfo fileInfo);
        void ItemShareClicked(FileInfo fileInfo);
    }

    /**
     * A non-static inner class, so it is created through an instance, e.g. getInstance().new
     * FileInfo(file, false).
     */
    public class FileInfo implements Serializable {
        private File mFile = null;
        private MyImageView2 mMyImageView = null;
        private boolean mUseIcon = false;

        public FileInfo(File file, boolean useicon) {
            mFile = file;
            // useicon asks for an icon instead of a thumbnail; it is forced on for directories
            // when the view is built.
            mUseIcon = useicon;
        }

        public File GetFile() {
            return mFile;
        }

        /**
         * Every call builds a new MyImageView2. Directories are forced to icons, and -1 lets the
         * view pick the icon by extension.
         */
        public void SetImageProperties(int width, int height) {
            try {
                // Once set for a directory the flag stays on.
                if (mFile.isDirectory()) mUseIcon = true;
                // If building throws, mMyImageView keeps its earlier value, null on the first
                // bind, and the caller's use of it then ends in onBindViewHolder's catch.
                mMyImageView = new MyImageView2(AppShared.gContext, mFile, mUseIcon, -1, width, height);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        public MyImageView2 GetMyImageView() {
            return mMyImageView;
        }
    }

    public class FileExplorerListAdapter extends RecyclerView.Adapter<FileExplorerListAdapter.ViewHolder> {
        private ArrayList<FileInfo> mList;
        private Context mContext;
        private AdapterItemEvents mItemEvents = null;

        public FileExplorerListAdapter(Context context, ArrayList<FileInfo> fileInfoList) {
            // The list is held by reference, so changes the screen makes to it show after the
            // adapter is notified.
            mList = fileInfoList;
            mContext = context;
        }

        /**
         * While no events are set, taps do nothing.
         */
        public void SetItemEvents(AdapterItemEvents itemEvents) {
            mItemEvents = itemEvents;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row itself.
            View view = LayoutInflater.from(mContext).inflate(R.layout.cardview_file_explorer_list_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int listPosition) {
            try {
                final FileInfo fileInfo = mList.get(listPosition);
                final File file = fileInfo.GetFile();

                // Rows are recycled, so the previous image view is removed before the new one
                // is added.
                viewHolder.ImageContainer.removeAllViews();
                // Each bind builds a new image view for the row at the fixed thumbnail size.
                fileInfo.SetImageProperties(ImageWidth, ImageHeight);
                MyImageView2 myImageView = fileInfo.GetMyImageView();
                myImageView.setLayoutParams(new LinearLayout.LayoutParams(ImageWidth, ImageHeight));
                // Folder icons keep their shape with FIT_CENTER; file thumbnails are stretched to
                // fill the slot with FIT_XY.
                myImageView.setScaleType(file.isDirectory() ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.FIT_XY);
                viewHolder.ImageContainer.addView(myImageView);

                viewHolder.FileName.setText(file.getName());
                if (file.isFile()) {
                    viewHolder.DateTime.setText(AppShared.formatDate.format(new Date(file.lastModified())));
                } else {
                    int fileCount = 0;
                    int folderCount = 0;
                    // Only direct children are counted; listFiles gives null for an unreadable
                    // folder, which shows as "0 folders, 0 files".
                    File[] children = file.listFiles();
                    if (children != null) {
                        for (File f : children) {
                            if (f.isDirectory()) folderCount++; else fileCount++;
                        }
                    }
                    // Example: "2 folders, 5 files".
                    viewHolder.DateTime.setText(folderCount + " folders, " + fileCount + " files");
                }
                // Empty for folders, since their counts are already on the date line.
                viewHolder.FileCount.setText(GetChildrenCountOrSizeString(file));

                // A folder can be deleted (the screen decides whether it may), but only files are
                // shared.
                viewHolder.ShareButton.setVisibility(file.isFile() ? View.VISIBLE : View.GONE);
                // A tap on the row or on its image reports the same view event; the listeners
                // capture this bind's fileInfo and are replaced on each rebind.
                View.OnClickListener viewClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mItemEvents != null) mItemEvents.ItemViewClicked(fileInfo);
                    }
                };
                viewHolder.itemView.setOnClickListener(viewClick);
                myImageView.setOnClickListener(viewClick);
                viewHolder.ShareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mItemEvents != null) mItemEvents.ItemShareClicked(fileInfo);
                    }
                });
                viewHolder.DeleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mItemEvents != null) mItemEvents.ItemDeleteClicked(fileInfo);
                    }
                });
            } catch (Exception ex) {
                // A failure here leaves the rest of the row as it was from its previous use.
                ex.printStackTrace();
            }
        }

        /**
         * Directories give "". Files over 516 bytes are shown in KB with one decimal (600 -> "0.6
         * KB", 2048 -> "2.0 KB"); smaller ones in bytes (400 -> "400 B").
         */
        public String GetChildrenCountOrSizeString(File entry) {
            String fileCountOrSize = "";
            if (!entry.isDirectory()) {
                long size = entry.length();
                // The cut at 516 means 516 gives "516 B" and 517 gives "0.5 KB"; the format uses
                // the default locale, so the decimal separator can be a comma.
                fileCountOrSize = (size > 516) ? String.format("%1$.1f KB", size / 1024.0) : String.valueOf(size) + " B";
            }
            return fileCountOrSize;
        }

        @Override
        public int getItemCount() {
            // Read from the shared list on each call, so it follows additions and removals to it.
            return mList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView FileName;
            public TextView DateTime;
            public TextView FileCount;
            public LinearLayout ImageContainer;
            public ImageButton ShareButton;
            public ImageButton DeleteButton;
            /**
             * Looks up the row's views once so each bind can reuse them.
             */
            public ViewHolder(View itemView) {
                super(itemView);
                FileName = (TextView) itemView.findViewById(R.id.textViewFileName);
                DateTime = (TextView) itemView.findViewById(R.id.textViewFileDate);
                FileCount = (TextView) itemView.findViewById(R.id.textViewFileSize);
                ImageContainer = (LinearLayout) itemView.findViewById(R.id.layoutImageContainer);
                ShareButton = (ImageButton) itemView.findViewById(R.id.imageButtonShare);
                DeleteButton = (ImageButton) itemView.findViewById(R.id.imageButtonDelete);
            }
        }
    }
}
