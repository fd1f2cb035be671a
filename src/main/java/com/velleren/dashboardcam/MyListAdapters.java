/*
 * Binds a list of files to RecyclerView card rows and forwards row clicks to a single static
 * listener. FileInfo and FileInfoListAdapter are inner classes, so they are created through the
 * instance that getInstance supplies. Each bind gives a FileInfo a fresh MyImageView2 sized
 * ImageWidth × ImageHeight and places it in the row's image container. It then fills the name, the
 * date or the child counts, the size, and share and delete buttons when those views exist. Every
 * click goes to the FileListEvent set through SetFileEvent.
 */
package com.velleren.dashboardcam;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class MyListAdapters {
    /**
     * Created on the first getInstance call and reused afterwards; it serves as the enclosing
     * instance the inner classes need.
     */
    private static MyListAdapters mMyListAdapters = null;
    /**
     * One listener shared by every adapter. Click handlers read it at click time, so a later
     * SetFileEvent also affects rows bound earlier; while it is null, clicks do nothing.
     */
    private static FileListEvent mFileEvent;
    public static ArrayList<FileInfo> FileInfoArrayList = new ArrayList<>();
    public static ArrayList<FileInfo> ImagesArrayList = new ArrayList<>();
    /**
     * Evaluated once when the class loads, through Util.GetDisplayPixel with AppShared.gContext,
     * so that context has to be ready before the class is first touched.
     */
    public static int ImageWidth = Util.GetDisplayPixel(AppShared.gContext, 104);
    public static int ImageHeight = Util.GetDisplayPixel(AppShared.gContext, 80);
    public static File FileInfoListRootFile = null;
    public int ThumbSize = Util.GetDisplayPixel(AppShared.gContext, 64);
    public int IconSize = Util.GetDisplayPixel(AppShared.gContext, 64);

    public static MyListAdapters getInstance() {
        if (mMyListAdapters == null)
            mMyListAdapters = new MyListAdapters();
        return mMyListAdapters;
    }

    public static void SetFileEvent(FileListEvent event) {
        mFileEvent = event;
    }

    public interface FileListEvent {
        void FileInfoClick(int position, FileInfo info);
        void FileListImageClick(int position, FileInfo info);
        void FileShareClick(int position, FileInfo info);
        void FileDeleteClick(int position, FileInfo info);
    }

    public static void AddNewFileInfo(File file, boolean remove) {
    }

    /**
     * One listed file with its selection flag and the MyImageView2 that currently shows it.
     */
    public class FileInfo implements Serializable {
        private File mFile = null;
        private boolean mSelected = false;
        private MyImageView2 mMyImageView = null;
        private int mImageWidth = 0;
        private int mImageHeight = 0;
        private boolean mUseIcon = false;

        public FileInfo(File file, boolean useicon) {
            mFile = file;
            mSelected = false;
            mUseIcon = useicon;
        }

        public FileInfo(String filepath, boolean useicon) {
            mFile = new File(filepath);
            mSelected = false;
            mUseIcon = useicon;
        }

        public File GetFile() {
            return mFile;
        }

        public String Path() {
            if (mFile == null)
                return "";
            return mFile.getAbsolutePath();
        }

        public boolean IsSelected() {
            return mSelected;
        }

        public void Selected(boolean val) {
            mSelected = val;
        }

        /**
         * Each call stores the size, forces icon mode for directories, and replaces mMyImageView
         * with a new MyImageView2. Passing -1 as the icon makes the view choose one by extension
         * and schedule its own thumbnail load. If construction throws, the previous view is kept.
         */
        public void SetImageProperties(int width, int height) {
            mImageWidth = width;
            mImageHeight = height;
            try {
                if (mFile.isDirectory()) mUseIcon = true;
                mMyImageView = new MyImageView2(AppShared.gContext, mFile, mUseIcon, -1, width, height);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * When uiView already has a parent, SetImageProperties runs at once with the parent's
         * current size. That replaces the stored view with a new one, so GetMyImageView then
         * returns the new view, not uiView.
         */
        public void SetMyImageView(MyImageView2 uiView) {
            mMyImageView = uiView;
            View parent = (View)mMyImageView.getParent();
            if (parent != null)
                SetImageProperties(parent.getWidth(), parent.getHeight());
        }

        public MyImageView2 GetMyImageView() {
            return mMyImageView;
        }

        public int ImageWidth() {
            return mImageWidth;
        }

        public int ImageHeight() {
            return mImageHeight;
        }
    }

    public class FileInfoListAdapter extends RecyclerView.Adapter<FileInfoListAdapter.ViewHolder> {
        private ArrayList<FileInfo> mList;
        private Context mContext;

        /**
         * Takes a raw ArrayList, so nothing checks that its items are FileInfo until
         * onBindViewHolder reads them.
         */
        public FileInfoListAdapter(Context context, ArrayList fileInfoList) {
            mList = fileInfoList;
            mContext = context;
        }

        /**
         * Inflates without attaching, because RecyclerView attaches the row itself. If inflation
         * throws, the method returns null.
         */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder viewHolder = null;
            try {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                View view = inflater.inflate(R.layout.cardview_fileinfo_explorer_list_item, parent, false);
                viewHolder = new ViewHolder(view);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int listPosition) {
            try {
                final FileInfo fileInfo = mList.get(listPosition);

                if (viewHolder.ImageContainer != null) {
                    // Rows are recycled, so the previous item's image view is removed before this
                    // item's is added.
                    if (viewHolder.ImageContainer.getChildCount() > 0)
                        viewHolder.ImageContainer.removeAllViews();
                    RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ImageWidth, ImageHeight);
                    viewHolder.ImageContainer.setLayoutParams(param);

                    // each image will lay inside ImageContainer
                    fileInfo.SetImageProperties(ImageWidth, ImageHeight);
                    // SetImageProperties has just built a new view, so every bind, including a
                    // rebind while scrolling, starts another delayed thumbnail load.
                    MyImageView2 myImageView = fileInfo.GetMyImageView();
                    myImageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                    // Runs after the view's constructor set FIT_CENTER, so it wins: folders keep
                    // their icon centred, and file thumbnails are stretched to fill the box.
                    if (fileInfo.GetFile().isDirectory())
                        myImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    else
                        myImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    // The position is captured at bind time and reported as it was then.
                    myImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mFileEvent != null)
                                mFileEvent.FileListImageClick(listPosition, fileInfo);
                        }
                    });
                    viewHolder.ImageContainer.addView(fileInfo.GetMyImageView());
                }

                if (viewHolder.FileName != null) {
                    if (fileInfo.GetFile().isFile()) {
                        viewHolder.FileName.setText(fileInfo.GetFile().getName());
                    } else {
                        viewHolder.FileName.setText(fileInfo.GetFile().getName());
                    }
                }
                if (viewHolder.DateTime != null)
                {
                    // Files show their last-modified time in AppShared.formatDate. Folders show
                    // counts of their direct children, for example "2 folders, 3 files" for two
                    // subfolders and three files.
                    if (fileInfo.GetFile().isFile()) {
                        Date modDate = new Date(fileInfo.GetFile().lastModified());
                        String sModDate = AppShared.formatDate.format(modDate);
                        viewHolder.DateTime.setText(sModDate);
                    } else {
                        Integer fileCount = 0;
                        Integer folderCount = 0;
                        for (File f : fileInfo.GetFile().listFiles()) {
                            if (f.isDirectory()) folderCount++; else fileCount++;
                        }
                        viewHolder.DateTime.setText(folderCount + " folders, " + fileCount + " files");
                    }
                    // Filled only inside the DateTime block, so this field is left alone when
                    // DateTime is null.
                    if (viewHolder.FileCount != null)
                        viewHolder.FileCount.setText(GetChildrenCountOrSizeString(fileInfo.GetFile()));
                }

                if (viewHolder.ShareButton != null)
                {
                    // Visibility is set in both branches because a recycled row may still carry
                    // the previous item's state. Folders hide the button.
                    if (fileInfo.GetFile().isFile()) {
                        viewHolder.ShareButton.setVisibility(View.VISIBLE);
                        viewHolder.ShareButton.setTag(fileInfo);
                        viewHolder.ShareButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The file is checked again at click time, so a file that is no
                                // longer there is ignored.
                                if (mFileEvent != null && fileInfo.GetFile().isFile())
                                    mFileEvent.FileShareClick(listPosition, fileInfo);
                            }
                        });
                    } else {
                        viewHolder.ShareButton.setVisibility(View.GONE);
                    }
                }
                if (viewHolder.DeleteButton != null)
                {
                    if (fileInfo.GetFile().isFile()) {
                        viewHolder.DeleteButton.setVisibility(View.VISIBLE);
                        viewHolder.DeleteButton.setTag(fileInfo);
                        viewHolder.DeleteButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mFileEvent != null && fileInfo.GetFile().isFile())
                                    mFileEvent.FileDeleteClick(listPosition, fileInfo);
                            }
                        });
                    } else {
                        viewHolder.DeleteButton.setVisibility(View.GONE);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Folders give "". Files above 516 bytes are shown in KB with one decimal, using the
         * default locale, and smaller ones in bytes. Examples: 516 gives "516 B", 600 gives "0.6
         * KB", 2048 gives "2.0 KB".
         */
        public String GetChildrenCountOrSizeString(File entry) {
            String fileCountOrSize = "";
            try {
                if (!entry.isDirectory()) {
                    long size = entry.length();
                    fileCountOrSize = (size > 516) ? String.format("%1$.1f KB", size / 1024.0) : String.valueOf(size) + " B";
                }
            } catch (Exception ex) { ex.printStackTrace(); }
            return fileCountOrSize;
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        /**
         * Only ImageContainer is assigned in this constructor. onBindViewHolder checks every field
         * for null and skips any left unset.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView FileName;
            public TextView DateTime;
            public TextView FileCount;
            public LinearLayout ImageContainer;
            public ImageButton ShareButton;
            public ImageButton DeleteButton;
            public ViewHolder(View itemView) {
                super(itemView);
                ImageContainer = (LinearLayout) itemView.findViewById(R.id.layoutImageContainer);
            }
        }
    }
}
