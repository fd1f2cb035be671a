/*
 * Activity that lists the entries of the reports subfolder inside the user-selected storage tree
 * and opens the chosen one in AppXRecordReport. onCreate stores the context, activity, resources
 * and display in AppShared, then reads the folder listing synchronously in prepareApp. onStart
 * starts a ReloadReportsTask whose background step posts the adapter setup to the UI thread. The
 * adapter shows mReportFiles in the order listFiles returned them, and a tap passes only the
 * file's name to the next screen.
 */
package com.velleren.dashboardcam.appx.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velleren.dashboardcam.AppShared;
import com.velleren.dashboardcam.R;
import com.velleren.dashboardcam.Util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AppXReportList extends AppCompatActivity {
    Toolbar toolbar;
    // Local Variables
    static Context mContext;
    static Activity mActivity;
    static int screenOrientation = 0;
    /**
     * Static view references, replaced in prepareApp each time the activity is created.
     */
    public static LinearLayoutManager mLinearLayoutManager;
    public static RecyclerView mRecyclerView;

    /**
     * The listing of the reports folder, filled once in prepareApp and null if that step failed.
     */
    DocumentFile[] mReportFiles;

    /**
     * Assigned only inside a UI-thread runnable in showProgressDialog and dismissed through
     * hideProgressDialog.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_xreport_list);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mActivity = this;
        mContext = this;
        // Publishes this activity's context and display in AppShared; prepareApp's DocumentFile
        // lookups read AppShared.gContext.
        AppShared.gContext = mContext;
        AppShared.gActivity = mActivity;
        AppShared.gResources = getResources();
        WindowManager wm = (WindowManager) getSystemService( Context.WINDOW_SERVICE );
        AppShared.gDisplay = wm.getDefaultDisplay();

        // Both display fields in AppShared end up holding the same object.
        AppShared.display = AppShared.gDisplay;


        toolbar = (Toolbar) findViewById(R.id.toolbar); // Attaching the layout to the toolbar object
        setSupportActionBar(toolbar);                   // Setting toolbar as the ActionBar with setSupportActionBar() call
        // getSupportActionBar returns the toolbar installed by the call just before.
        getSupportActionBar().setTitle("Select Report");

        // Runs on the main thread during onCreate, so the folder listing is ready before the first
        // onStart uses it.
        prepareApp();

    }

    private void prepareApp()
    {
        // Any failure, such as a bad URI, missing permission or absent folder, is logged and shown.
        // mReportFiles then stays null, which the adapter shows as an empty list.
        try {

            mRecyclerView = (RecyclerView)findViewById(R.id.recyclerViewItems);
            mLinearLayoutManager = new LinearLayoutManager(mContext);

            // PrefUserFolder is parsed as a URI and opened with fromTreeUri, which treats it as
            // the root of a document tree.
            Uri topLevel = Uri.parse(AppShared.PrefUserFolder);
            DocumentFile rootDir = DocumentFile.fromTreeUri(AppShared.gContext,topLevel);

            // findFile scans the root's children for an exact name match and returns null when
            // there is none.
            DocumentFile docRootReports = rootDir.findFile("reports");
            // When the folder is missing, the user folders are created and the lookup runs again;
            // if it still returns null, the getUri call below throws and the error lands in the
            // catch.
            if( docRootReports == null ) {
                // Create Directory
                Util.CheckAndCreateUserFolders(AppShared.PrefUserFolder);
                docRootReports = rootDir.findFile("reports");
            }



            DocumentFile.fromTreeUri(AppShared.gContext,docRootReports.getUri());
            // listFiles returns the folder's direct children, files and subfolders alike, without
            // filtering or sorting.
            mReportFiles = docRootReports.listFiles();

        }
        catch (Exception ex)
        {
            Log.e("ERROR", ex.toString());
            Toast.makeText(mContext, "Unable to open the reports folder", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onStart()
    {
        // onStart runs on the main thread, so runOnUiThread runs the runnable at once rather than
        // queueing it.
        super.onStart();

        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Reload Reports
                AsyncTask executionTask = new ReloadReportsTask();
                // From Honeycomb on, executeOnExecutor lets this task run alongside other
                // AsyncTasks; on older versions plain execute is used.
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
                    executionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else
                    new ReloadReportsTask().execute();
            }
        });
    }

    /**
     * Called from the background thread of ReloadReportsTask, this only posts the adapter setup to
     * the UI thread and returns at once, so the progress-dialog check below runs before that setup
     * has happened.
     */
    private void loadReportList()
    {
        try
        {
            mActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // The layout manager is attached together with the adapter so that the
                    // RecyclerView can lay out its rows.
                    mLinearLayoutManager.setSmoothScrollbarEnabled(true);
                    mRecyclerView.setLayoutManager(mLinearLayoutManager);

                    // A fresh adapter is attached each time, wrapping the same mReportFiles array.
                    ItemListAdapter itemListAdapter = new ItemListAdapter(mReportFiles);
                    mRecyclerView.setAdapter(itemListAdapter);
                }
            });

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // Dismisses a dialog that is still showing; hideProgressDialog posts the dismissal to the
        // UI thread.
        if(progressDialog != null && progressDialog.isShowing() )
            hideProgressDialog();
    }

    /**
     * The dialog is created inside the posted runnable, so progressDialog keeps its old value
     * until the UI thread runs it.
     */
    private void showProgressDialog(final String message)
    {
        mActivity.runOnUiThread(new Runnable() {
            public void run()
            {
                progressDialog = ProgressDialog.show(mContext, null, message);
            }
        });
    }

    /**
     * The null check runs on the UI thread, the same thread on which the field is assigned.
     */
    private void hideProgressDialog()
    {
        mActivity.runOnUiThread(new Runnable() {
            public void run()
            {
                if(progressDialog != null)
                    progressDialog.dismiss();
            }
        });
    }

    /**
     * Only the file's display name is passed on; AppXRecordReport receives it in the extras under
     * the key ReportFileName.
     */
    private void loadReport(DocumentFile reportName)
    {
        try {
            SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
            Intent intent = new Intent(AppShared.gContext, AppXRecordReport.class);
            Bundle b = new Bundle();
            b.putString("ReportFileName", reportName.getName());
            intent.putExtras(b);

            // A failure to start the activity is only logged, so the user stays on the list.
            startActivity(intent);

        }
        catch (Exception ex) {
            Log.e("ERROR", ex.toString());
        }
    }


    @SuppressLint("SimpleDateFormat")
    public class ItemListAdapter extends RecyclerView.Adapter<ListItemHolder> {

        /**
         * Holds the array as given; a null array yields zero rows through getItemCount.
         */
        public DocumentFile[] mDocumentFiles;
        public ItemListAdapter(DocumentFile[] documentFiles){
            this.mDocumentFiles = documentFiles;
        }


        @Override
        public ListItemHolder onCreateViewHolder(ViewGroup parent, int viewType){

            // attachToRoot is false because the RecyclerView adds the row view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_report_list_item,parent,false);
            return new ListItemHolder(view);
        }

        @Override
        public void onBindViewHolder(ListItemHolder holder, int position) {
            try {

                    // The row's file is stored as the card's tag, so the click handler gets the
                    // file from the clicked view rather than from a position that may have
                    // changed.
                    DocumentFile file = mDocumentFiles[position];
                    // DocumentFile.lastModified returns milliseconds since the epoch, or 0 when
                    // the time is unknown, which formats as the epoch date.
                    Date date = new Date(file.lastModified());

                    holder.cardViewItem.setTag(file);
                    holder.position = position;

                    holder.textViewName.setText(file.getName());
                    holder.textViewDate.setText(AppShared.formatDate.format(date));

                    // A new listener is set on every bind and replaces the one left from the row's
                    // previous use.
                    holder.cardViewItem.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            DocumentFile temp = (DocumentFile) v.getTag();

                            loadReport(temp);
                        }
                    });

            }
            catch (Exception ex) {
                ex.printStackTrace();
            }

        }
        @Override
        public  int getItemCount(){
            // This covers the case where prepareApp failed and left the array null, showing an
            // empty list instead of throwing.
            if (mDocumentFiles == null)
                return 0;
            return mDocumentFiles.length;
        }


        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);

        }

    }

    // LIST ITEM
    @SuppressLint("WrongViewCast")
    public class ListItemHolder extends RecyclerView.ViewHolder{
        public TextView textViewName;
        public TextView textViewDate;

        public CardView cardViewItem;
        public int position;

        /**
         * Looks up the three views once per holder, so binding only has to set their values.
         */
        public ListItemHolder(@NonNull View itemView){
            super(itemView);

            cardViewItem = (CardView) itemView.findViewById(R.id.cardViewItem);
            textViewName = itemView.findViewById(R.id.textViewItemName);
            textViewDate = itemView.findViewById(R.id.textViewDate);
        }
    }

    // Reload reports
    public class ReloadReportsTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Object... params) {

            loadReportList();

            // Always returns true, and onPostExecute adds nothing beyond the default behavior.
            return true;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
        }
    }

}
