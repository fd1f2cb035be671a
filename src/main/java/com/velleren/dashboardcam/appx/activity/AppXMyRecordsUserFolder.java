/*
 * Lists recorded trip folders from a user-chosen storage tree, filters them by a date range, and
 * lets the user open, delete or report on them. onCreate resolves the tree's "records" and
 * "thumbs" children into static fields, then prepareApp sets the default range and calls
 * loadRecordFolders. That call's background task lists, sorts and date-filters the folders and
 * hands the result to a fresh RecordFoldersAdapter. Each bound row then starts its own task that
 * reads the folder's files, picks a mode icon and shows a cached or freshly fetched map image. The
 * options menu rewrites the static range fields and reloads. A second adapter with its own holder
 * shows per-record summary numbers, speed and sensor charts, and start and end addresses.
 */
package com.velleren.dashboardcam.appx.activity;

import android.animation.Animator;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.velleren.dashboardcam.AppGps;
import com.velleren.dashboardcam.AppGpsStatInfo;
import com.velleren.dashboardcam.AppShared;
import com.velleren.dashboardcam.R;
import com.velleren.dashboardcam.Util;
import com.velleren.dashboardcam.Util;
import com.velleren.dashboardcam.appx.helper.LruBitmapCache;
import com.velleren.dashboardcam.appx.helper.MyRecordsHelper;
import com.velleren.dashboardcam.util.UriUtil;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class AppXMyRecordsUserFolder extends AppCompatActivity {
    /**
     * Static handles to the most recently created instance. The static map loaders, the shared
     * image loader, row inflation and the address task use them for a Context or for UI-thread
     * work, so they point at whichever instance ran onCreate last.
     */
    static Activity mActivity;
    static Context mContext;
    static int screenOrientation;
    static MyRecordsHelper.RecordData[] mRecordDataList;

    /**
     * Date range state. These fields are static, so a chosen filter survives the activity being
     * recreated; prepareApp fills mStartDate and mEndDate only while they are still null. mToday
     * is reset to local midnight before it is used as a bound.
     */
    static Calendar mToday = Calendar.getInstance();
    static Calendar mStartDate;
    static Calendar mEndDate;
    /**
     * Decides how the range is read by updateTitle, by the date picker listeners and by the filter
     * in LoadRecordsTask. It starts as Today and is changed only by menu items here.
     */
    static MyRecordsHelper.DateFilterMode mDateFilterMode = MyRecordsHelper.DateFilterMode.Today;

    /**
     * Two layout managers are built so prepareApp can pick one by screen orientation without
     * building another later.
     */
    LinearLayoutManager layoutManager;
    GridLayoutManager layoutManagerGrid;
    Button recordsSummary;
    RecyclerView recyclerView;
    SwipeRefreshLayout refresher;
    TextView textTotalRecords;
    LinearLayout loading;

    /**
     * Every entry from the last finished listing, sorted newest name first. It is assigned before
     * date filtering, so it includes entries that fail the range and entries whose names did not
     * parse.
     */
    public static FolderSort[] RecordFolders = null;
    /**
     * Folders that passed the date filter in the last load. Only a finished load that built a list
     * replaces it, and ReportFolderList hands it out.
     */
    public static ArrayList<DocumentFile> mDocumentFolderList;

    /**
     * Tree Uri parsed from the saved user folder preference, or null when no folder is configured.
     */
    private static Uri mRootUri;

    /**
     * Raw, unsorted result of the last listFiles call on the records folder. It is written from
     * the background thread of LoadRecordsTask.
     */
    public DocumentFile[] mDocumentFolders;
    /**
     * Documents under the configured tree: the root, its "records" and "thumbs" children, and a
     * tree document reopened from the records Uri. onCreate clears all of them when no folder is
     * configured.
     */
    private static DocumentFile mRootDocument;
    private static DocumentFile mRecordFolder;
    private static DocumentFile mCurrentFile;
    private static DocumentFile mThumbFolder;
    /**
     * Created on first use by getImageLoader and shared by both loadAndSaveMapImage variants, so
     * every row reuses one request queue and one bitmap cache.
     */
    private static ImageLoader mImageLoader;

    Toolbar toolbar;

    /**
     * Replaced by a new adapter each time a load finishes, wrapping the new folder list.
     */
    RecordFoldersAdapter mFolderAdapter;
    private AdView adView;

    /**
     * Returns the static list itself rather than a copy. It is null until a load has finished, and
     * later loads replace the reference instead of changing the old list.
     */
    public static ArrayList<DocumentFile> ReportFolderList() {
        return mDocumentFolderList;
    }

    /**
     * Publishes this instance into the shared AppShared globals, loads preferences, makes sure the
     * user folders exist, resolves the records folder, then builds the list screen and the ad. The
     * order matters because the folder steps read the preference loaded just before them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_xmy_records);

        // Lets the system pick the orientation; prepareApp later reads the resulting orientation
        // to choose between the list and the grid manager.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        mActivity = this;
        mContext = this;

        // The shared globals are set before the Util calls below run, and the DocumentFile lookups
        // further down pass AppShared.gContext rather than this.
        AppShared.gContext = this;
        AppShared.gActivity = this;
        AppShared.gResources = this.getResources();

        AppShared.gDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        AppShared.display = AppShared.gDisplay;

        // The toolbar becomes the action bar so updateTitle can later replace this fixed title
        // with the range and record count.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("My Records");

        // Preferences must load first because the folder path tested next comes from
        // AppShared.PrefUserFolder.
        Util.LoadPreferenceSetting(this);

        Util.CheckAndCreateUserFolders(AppShared.PrefUserFolder);

        // A null path or one of length 0 or 1 counts as no folder: every document field and the
        // RecordFolders cache are cleared and no tree is opened.
        if (AppShared.PrefUserFolder == null || AppShared.PrefUserFolder.length() <= 1) {
            mRootUri = null;
            mRootDocument = null;
            mThumbFolder = null;
            mRecordFolder = null;
            mCurrentFile = null;
            AppXMyRecordsUserFolder.RecordFolders = null;
        }
        else {
            // The saved preference is a tree Uri string, parsed and opened as a DocumentFile tree
            // whose children are searched by display name.
            mRootUri = Uri.parse(AppShared.PrefUserFolder);
            mRootDocument = DocumentFile.fromTreeUri(AppShared.gContext, mRootUri);
            // findFile looks for a direct child with this display name and returns null when there
            // is none.
            mThumbFolder = mRootDocument.findFile("thumbs");
            mRecordFolder = mRootDocument.findFile("records");
            // A missing "thumbs" or "records" child triggers another call to the folder helper
            // with the same path.
            if (mThumbFolder == null || mRecordFolder == null) {
                Util.CheckAndCreateUserFolders(AppShared.PrefUserFolder);
            }
            // The records folder's Uri is reopened as a tree document and kept in mCurrentFile.
            mCurrentFile = DocumentFile.fromTreeUri(AppShared.gContext, mRecordFolder.getUri());
        }
        // prepareApp also starts the first folder load, so the list fills asynchronously after
        // onCreate returns.
        prepareApp();

        // The ad is set up last, after the list views exist.
        loadAd();
    }

    /**
     * Sets the default range, wires up the views and layout manager, then starts the first load.
     * Any exception is printed and the remaining setup steps are skipped.
     */
    private void prepareApp() {
        try {
            // mToday becomes today's date at 00:00:00.000 in the default zone. The range ends are
            // clones of it, so changing them later never moves mToday.
            mToday = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
            mToday.setTime(new Date());
            mToday.set(Calendar.HOUR_OF_DAY, 0);
            mToday.set(Calendar.MINUTE, 0);
            mToday.set(Calendar.SECOND, 0);
            mToday.set(Calendar.MILLISECOND, 0);

            // Filled only when null, so a range kept in the static fields from an earlier instance
            // is reused. The instance made by getInstance is replaced at once by the clone of
            // mToday.
            if (mEndDate == null) {
                mEndDate = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
                mEndDate = (Calendar) mToday.clone();
            }
            if (mStartDate == null) {
                mStartDate = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
                mStartDate = (Calendar) mToday.clone();
            }

            recordsSummary = (Button) findViewById(R.id.buttonRecordsSummary);
            // The listener body is empty, so tapping the summary button has no effect.
            recordsSummary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            textTotalRecords = (TextView) findViewById(R.id.textViewTotalRecords);

            recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

            // Landscape uses a horizontal grid with one span, which lays the cards out as a single
            // sideways-scrolling row; every other orientation gets a vertical list.
            screenOrientation = getResources().getConfiguration().orientation;
            layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
            layoutManagerGrid = new GridLayoutManager(mContext, 1, LinearLayoutManager.HORIZONTAL, false);
            if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                recyclerView.setLayoutManager(layoutManagerGrid);
            }
            else {
                recyclerView.setLayoutManager(layoutManager);
            }

            // Looked up through mActivity, which onCreate set to this instance. LoadRecordsTask
            // shows this view while it works and hides it when it finishes.
            loading = (LinearLayout) mActivity.findViewById(R.id.progressBarLoadRecords);

            // onPostExecute cannot run until this UI-thread call returns, so updateTitle below
            // sees the list from an earlier load, or null on the very first one, in which case it
            // leaves the title unchanged.
            loadRecordFolders();

            updateTitle();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // inflate menu
        MenuInflater inflater = getMenuInflater();
        // The menu holds the report actions and the date filter actions handled in
        // onOptionsItemSelected.
        inflater.inflate(R.menu.app_xmyrecords, menu);
        return true;
    }

    /**
     * Report items start another screen and return false at once. Date items rewrite the static
     * range and filter mode and reload; Week, Month and Year also open a picker whose result
     * narrows the range again.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_report_create) {
            loadReport();
            return false;
        }
        if (id == R.id.action_report_load) {
            showReportList();
            return false;
        }

        // mToday is reset to midnight of the current day on each selection, so a screen left open
        // past midnight filters against the new day.
        mToday.setTime(new Date());
        mToday.set(Calendar.HOUR_OF_DAY, 0);
        mToday.set(Calendar.MINUTE, 0);
        mToday.set(Calendar.SECOND, 0);
        mToday.set(Calendar.MILLISECOND, 0);

        int thisYear = mToday.get(Calendar.YEAR);
        int thisMonth = mToday.get(Calendar.MONTH);
        int today = mToday.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog;

        // Custom changes only the mode here; the range and the reload come from
        // mOnDateSetListener, so dismissing the picker keeps the previous range under the Custom
        // mode.
        if (id == R.id.action_filter_custom) {
            mDateFilterMode = MyRecordsHelper.DateFilterMode.Custom;
            dialog = new DatePickerDialog(mContext, mOnDateSetListener, thisYear, thisMonth, today);

            dialog.getWindow().setBackgroundDrawable(null);
            dialog.show();
        }
        else {
            // Today sets both ends to midnight of today; LoadRecordsTask pushes the end to
            // 23:59:59 so the whole day is covered.
            if (id == R.id.action_filter_today) {
                mEndDate = (Calendar) mToday.clone();
                mStartDate = (Calendar) mToday.clone();
                mDateFilterMode = MyRecordsHelper.DateFilterMode.Today;
            }
            else if (id == R.id.action_filter_week) {
                // Until a date is picked, the range is the last seven days: start is today minus
                // 6, and both end days count. mOnWeekSetListener later replaces it with the
                // Sunday-to-Saturday week that contains the picked day.
                mEndDate = (Calendar) mToday.clone();

                mStartDate = (Calendar) mToday.clone();
                mStartDate.add(Calendar.DATE, -6);

                mDateFilterMode = MyRecordsHelper.DateFilterMode.Week;
                dialog = new DatePickerDialog(mContext, mOnWeekSetListener, thisYear, thisMonth, today);
                dialog.getWindow().setBackgroundDrawable(null);
                dialog.show();

            }
            else if (id == R.id.action_filter_month) {
                mEndDate = (Calendar) mToday.clone();

                mStartDate = (Calendar) mToday.clone();
                // The default range is the last 30 days, today minus 29. The month picker then
                // replaces it with the chosen calendar month through mOnDateSetListener.
                mStartDate.add(Calendar.DATE, -29);

                mDateFilterMode = MyRecordsHelper.DateFilterMode.Month;
                // The Holo dialog theme gives spinner pickers, which is what lets the day spinner
                // be found and hidden below.
                dialog = new DatePickerDialog(mContext, android.R.style.Theme_Holo_Dialog, this.mOnDateSetListener, thisYear, thisMonth, today);
                dialog.getWindow().setBackgroundDrawable(null);

                // month picker: hide the day spinner
                int dayId = getResources().getIdentifier("day", "id", "android");
                View dayPicker = (View) dialog.getDatePicker().findViewById(dayId);
                dayPicker.setVisibility(View.GONE);

                dialog.getDatePicker().setCalendarViewShown(false);
                dialog.show();
            }
            else if (id == R.id.action_filter_year) {
                mEndDate = (Calendar) mToday.clone();
                // Only the date fields change, so mStartDate keeps the midnight time it was cloned
                // with and becomes the first day of this year.
                mStartDate.set(mToday.get(Calendar.YEAR), 0, 1);
                mDateFilterMode = MyRecordsHelper.DateFilterMode.Year;
                // The same spinner picker is used; its listener then covers the whole picked year.
                dialog = new DatePickerDialog(mContext, android.R.style.Theme_Holo_Dialog, this.mOnDateSetListener, thisYear, thisMonth, today);
                dialog.getWindow().setBackgroundDrawable(null);

                // year picker: hide the day and month spinners
                View dayPicker = (View) dialog.getDatePicker().findViewById(getResources().getIdentifier("day", "id", "android"));
                dayPicker.setVisibility(View.GONE);
                dayPicker = (View) dialog.getDatePicker().findViewById(getResources().getIdentifier("month", "id", "android"));
                dayPicker.setVisibility(View.GONE);

                dialog.getDatePicker().setCalendarViewShown(false);
                dialog.show();
            }
            else if (id == R.id.action_filter_alltimes) {
                mEndDate = (Calendar) mToday.clone();
                // The start set here is not read by the filter in All mode, which only drops
                // folders dated after today.
                mStartDate.set(1970, 0, 1);
                mDateFilterMode = MyRecordsHelper.DateFilterMode.All;
            }

            // Runs for every non-custom item before any picker result arrives, so Week, Month and
            // Year first load their default range and load again once a date is picked. Any other
            // item id also reaches this line and reloads with the range unchanged.
            loadRecordFolders();
        }
        // Non-report items fall through to the default handling after the reload has been queued.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the saved report list. CLEAR_TOP with SINGLE_TOP brings back an instance already in
     * the task, closing screens above it, instead of stacking a new one; a failure to start is
     * ignored.
     */
    private void showReportList() {
        try {
            Intent intent = new Intent(AppShared.gContext, AppXReportList.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            AppXMyRecordsUserFolder.this.startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Starts the report screen with the current range as StartDate and EndDate extras in
     * year-month-day text. Only the days are passed; the 23:59:59 end extension used by the folder
     * filter is not applied here.
     */
    private void loadReport() {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Intent intent = new Intent(AppShared.gContext, AppXRecordReport.class);

            Bundle extras = new Bundle();
            extras.putString("StartDate", dateFormat.format(mStartDate.getTime()));
            extras.putString("EndDate", dateFormat.format(mEndDate.getTime()));

            intent.putExtras(extras);
            AppXMyRecordsUserFolder.this.startActivity(intent);
        } catch (Exception error) {
            Log.e("ERROR", error.toString());
        }
    }

    /**
     * Builds a label from the filter mode and range and shows it with the number of folders from
     * the last load, for example Month mode shows the start's year and month followed by ":  12
     * Records" when twelve folders passed.
     */
    private void updateTitle() {
        try {
            SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat dateFormat2 = new SimpleDateFormat("MM-dd");
            SimpleDateFormat dateFormat3 = new SimpleDateFormat("yyyy-MM");
            SimpleDateFormat dateFormat4 = new SimpleDateFormat("yyyy");

            // "Today" is only a fallback label; the Today mode itself shows the start day in
            // year-month-day form.
            String title = "Today";
            if (mDateFilterMode == MyRecordsHelper.DateFilterMode.All) {
                title = "All times";
            } else if (mDateFilterMode == MyRecordsHelper.DateFilterMode.Today) {
                title = dateFormat1.format(mStartDate.getTime());
            } else if (mDateFilterMode == MyRecordsHelper.DateFilterMode.Yesterday) {
                title = "Yesterday";
            } else if (mDateFilterMode == MyRecordsHelper.DateFilterMode.Week) {
                // Week shows both ends, which after a picked date are the Sunday and Saturday
                // computed by mOnWeekSetListener.
                title = dateFormat1.format(mStartDate.getTime()) + " - " + dateFormat1.format(mEndDate.getTime());
            } else if (mDateFilterMode == MyRecordsHelper.DateFilterMode.Month) {
                title = dateFormat3.format(mStartDate.getTime());
            } else if (mDateFilterMode == MyRecordsHelper.DateFilterMode.Year) {
                title = dateFormat4.format(mStartDate.getTime());
            } else if (mDateFilterMode == MyRecordsHelper.DateFilterMode.LastYear) {
                title = "Last year";
            } else if (mDateFilterMode == MyRecordsHelper.DateFilterMode.Custom) {
                title = dateFormat1.format(mStartDate.getTime());
            }
            // Before any load has finished the list is null, and the title set in onCreate stays.
            if (mDocumentFolderList == null) return;
            getSupportActionBar().setTitle(title + ":  " + String.valueOf(mDocumentFolderList.size()) + " Records");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Serves the Custom, Month and Year pickers. The mode set before the dialog opened decides how
     * the picked values become a range, then the list reloads. DatePicker months are zero-based
     * like Calendar's, so they pass through unchanged.
     */
    private DatePickerDialog.OnDateSetListener mOnDateSetListener = new DatePickerDialog.OnDateSetListener() {

        // when dialog box is closed, below method will be called.
        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            try {
                if (mDateFilterMode == MyRecordsHelper.DateFilterMode.Month) {
                    Calendar cal = Calendar.getInstance();
                    cal.set(Calendar.YEAR, selectedYear);
                    cal.set(Calendar.MONTH, selectedMonth);
                    cal.set(Calendar.DATE, selectedDay);
                    int day = cal.get(Calendar.DATE);

                    // Moving to the first of the month gives firstDay, which is 1.
                    cal.set(Calendar.DAY_OF_MONTH, 1);
                    int firstDay = cal.get(Calendar.DATE);

                    // last day of the month: first day of next month minus one day
                    cal.add(Calendar.MONTH, 1);
                    cal.set(Calendar.DAY_OF_MONTH, 1);
                    cal.add(Calendar.DAY_OF_MONTH, -1);

                    // Next month's first day minus one day is this month's last day, e.g. 30 for a
                    // 30-day month and 28 for a February outside a leap year.
                    int lastDay = cal.get(Calendar.DATE);

                    // Calendar.set changes only the date fields, so both ends keep the midnight
                    // time they were cloned with.
                    mStartDate.set(selectedYear, selectedMonth, firstDay);
                    mEndDate.set(selectedYear, selectedMonth, lastDay);
                } else if (mDateFilterMode == MyRecordsHelper.DateFilterMode.Year) {
                    // Year mode covers the whole picked year; month 11 is December in Calendar's
                    // zero-based months.
                    mStartDate.set(selectedYear, 0, 1);
                    mEndDate.set(selectedYear, 11, 31);
                } else {
                    // Custom is a single day: both ends become the picked day, and the load's
                    // 23:59:59 extension covers all of it.
                    mStartDate.set(selectedYear, selectedMonth, selectedDay);
                    mEndDate.set(selectedYear, selectedMonth, selectedDay);
                }

                // Reloads with the new range; the title is refreshed when that load finishes.
                loadRecordFolders();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Turns any picked day into the Sunday-to-Saturday week that contains it and reloads.
     */
    private DatePickerDialog.OnDateSetListener mOnWeekSetListener = new DatePickerDialog.OnDateSetListener() {

        // when dialog box is closed, below method will be called.
        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            try {
                Calendar startOfWeek = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());

                startOfWeek.set(selectedYear, selectedMonth, selectedDay);
                // Reading fields here makes the calendar resolve the picked date before its day
                // of the week is read below.
                int day = startOfWeek.get(Calendar.DATE);

                int week = startOfWeek.get(Calendar.WEEK_OF_YEAR);

                // Step back to the Sunday on or before the picked day, whatever the locale's
                // first day of the week.
                startOfWeek.add(Calendar.DATE, Calendar.SUNDAY - startOfWeek.get(Calendar.DAY_OF_WEEK));
                // Example: a picked Wednesday has DAY_OF_WEEK 4 and SUNDAY is 1, so the add is -3
                // and lands on the Sunday before it. add carries across month and year boundaries,
                // which is why the fields are read back from startOfWeek.
                mStartDate.set(startOfWeek.get(Calendar.YEAR), startOfWeek.get(Calendar.MONTH), startOfWeek.get(Calendar.DATE));

                // Six more days reach the Saturday that closes the week; as with the start, only
                // the date fields are copied into mEndDate.
                startOfWeek.add(Calendar.DATE, 6);
                mEndDate.set(startOfWeek.get(Calendar.YEAR), startOfWeek.get(Calendar.MONTH), startOfWeek.get(Calendar.DATE));

                loadRecordFolders();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public void onStart() {
        super.onStart();

        // The display reference and the cached width and height are refreshed on every start, so
        // values read later match the display as it is now.
        AppShared.gDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        AppShared.display = AppShared.gDisplay;

        Util.LoadDisplayWidthHeight(mActivity);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Classifies a record folder by its contents: a file named after the folder with .mp4 means
     * video, otherwise an "images" child means photo, otherwise gps. For a folder R the video file
     * is R.mp4. An exception is printed and the mode reached so far is returned.
     */
    private String findRecordMode(DocumentFile mFolder) {
        String mode = "gps";
        try {
            DocumentFile mMp4 = mFolder.findFile(mFolder.getName() + ".mp4");
            if (mMp4 == null || !mMp4.exists()) {
                DocumentFile mImage = mFolder.findFile("images");
                if (mImage == null || !mImage.exists()) {
                    mode = "gps";
                } else {
                    mode = "photo";
                }
            } else {
                mode = "video";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return mode;
    }

    /**
     * Fetches the map image for a RecordData row through the shared loader. Each received bitmap
     * is saved as .map.png in the record's user folder and shown; on a request error the row gets
     * the generic map icon.
     */
    private static void loadAndSaveMapImage(MyRecordsHelper.RecordData mData, RecordViewHolder holder) {
        try {
            // MyRecordsHelper builds the map request URL from the record; it is logged before the
            // request.
            String url = MyRecordsHelper.GenerateMapImageUrl(mData);
            Log.i("DBG", url);
            final ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    try {
                        Bitmap bitmap = response.getBitmap();
                        // Volley's ImageLoader first calls onResponse immediately with a null
                        // bitmap when the image is not in the cache, so only a real bitmap is
                        // saved and shown.
                        if (bitmap != null) {
                            MyRecordsHelper.SaveDataImageUserFolder(mData.RecordFolder2, bitmap, ".map.png");
                            holder.MapImage.setImageBitmap(bitmap);
                            holder.LoadingPanel.setVisibility(View.GONE);
                            holder.MapImage.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the loading panel is replaced by the placeholder map icon, so the
                    // row does not keep spinning.
                    holder.MapImage.setImageResource(R.drawable.ic_action_map);
                    holder.LoadingPanel.setVisibility(View.GONE);
                    holder.MapImage.setVisibility(View.VISIBLE);
                }
            };
            // One request queue and bitmap cache are shared by every row and every call.
            getImageLoader().get(url, listener);
        } catch (Exception ignored) {
        }
    }

    /**
     * Folder-row version: builds the map URL from the folder's own files and, when no URL can be
     * built, shows the generic map icon without sending any request.
     */
    private static void loadAndSaveMapImage(DocumentFile mFolder, FolderViewHolder holder) {
        try {
            String url = MyRecordsHelper.GenerateMapImageUrlUserFolder(mFolder);
            Log.i("DBG", url);

            // A null or empty URL means nothing to fetch; the placeholder icon replaces the
            // spinner at once.
            if (url == null || url.length() < 1) {
                holder.MapImage.setImageResource(R.drawable.ic_action_map);
                holder.Loading.setVisibility(View.GONE);
                holder.MapImage.setVisibility(View.VISIBLE);
                return;
            }

            final ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    try {
                        Bitmap bitmap = response.getBitmap();
                        if (bitmap != null) {
                            // The image is saved before the row check, so the cache file is
                            // written for this folder even when the row now shows another folder.
                            MyRecordsHelper.SaveDataImageUserFolder(mFolder, bitmap, ".map.png");
                            // The tag, set by LoadRecordInfoTask when the row was bound, names the
                            // folder the row currently shows; a row rebound to another folder
                            // keeps its newer content.
                            if (holder.itemView.getTag() != mFolder) return;
                            holder.MapImage.setImageBitmap(bitmap);
                            holder.Loading.setVisibility(View.GONE);
                            holder.MapImage.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // The same check keeps an error for an old request from replacing a rebound
                    // row's image.
                    if (holder.itemView.getTag() != mFolder) return;
                    holder.MapImage.setImageResource(R.drawable.ic_action_map);
                    holder.Loading.setVisibility(View.GONE);
                    holder.MapImage.setVisibility(View.VISIBLE);
                }
            };
            getImageLoader().get(url, listener);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Created on first use with the map request queue from MyRecordsHelper and an LRU bitmap cache
     * built on the application context. Later calls return the same loader, so its cache lasts for
     * the process.
     */
    private static ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(MyRecordsHelper.GetMapQueue(mContext), new LruBitmapCache(mContext.getApplicationContext()));
        }
        return mImageLoader;
    }

    @Override
    public void finish() {
        try {
            this.finalize();
        } catch (Throwable e) {
            try {
                e.printStackTrace();
            } catch (Throwable e1) {
                super.finish();
                throw e1;
            }
        }
        super.finish();
    }

    /**
     * Starts a new LoadRecordsTask on each call. THREAD_POOL_EXECUTOR lets loads run side by side
     * instead of queuing, so the last load to finish decides the list that is shown.
     */
    final void loadRecordFolders() {
        try {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // The task's constructor shows the loading view at once, on the calling
                    // thread.
                    LoadRecordsTask mLoadTask = new LoadRecordsTask(mRecordFolder, loading);
                    mLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    AsyncTask mLoadTask = new LoadRecordsTask(mRecordFolder, loading);
                    mLoadTask.execute();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (final Throwable e) {
            throw e;
        }
    }

    private void loadAd() {
        adView = (AdView) this.findViewById(R.id.adView);

        try {
            // When ads are turned off in AppShared.ShowAdView the view is hidden and no request is
            // made.
            if (!AppShared.ShowAdView) {
                if (adView != null) {
                    adView.setVisibility(View.GONE);
                }
                return;
            }

            if (adView != null) {
                adView.setVisibility(View.VISIBLE);
            }

            // A layout without the ad view skips the request.
            if (adView == null) return;
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

            final AdRequest adRequest = adRequestBuilder.build();
            adView.loadAd(adRequest);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Lists the records folder in the background, sorts and date-filters the entries, then on the
     * UI thread swaps in the new list and a fresh adapter. The constructor shows the loading view
     * and onPostExecute hides it.
     */
    public class LoadRecordsTask extends AsyncTask {
        private DocumentFile mFolder = null;
        private LinearLayout mLoading;
        private ArrayList<DocumentFile> mFolderList = null;

        /**
         * myParent must be a LinearLayout or null; any other view type makes the cast throw, which
         * is printed and leaves mLoading null, so no loading view is toggled.
         */
        public LoadRecordsTask(DocumentFile mFolderGroup, View myParent) {
            try {
                mFolder = mFolderGroup;
                mLoading = (LinearLayout) myParent;
                if (mLoading != null)
                    mLoading.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            try {
                // Lists the static mRecordFolder. If that throws, the exception is printed,
                // mFolderList stays null, and onPostExecute keeps the previous list.
                final DocumentFile[] documentFolders = mRecordFolder.listFiles();
                mDocumentFolders = documentFolders;
                // The sorted folder list is rebuilt on every load. Each load fills its own array
                // and only then replaces the static RecordFolders cache, so loads running side by
                // side do not share a half-filled array.
                final FolderSort[] folders = new FolderSort[documentFolders.length];
                for (int i = 0; i < documentFolders.length; i++) {
                    // FolderSort parses a calendar from each name; Index keeps the entry's
                    // position in the unsorted listing.
                    folders[i] = new FolderSort(i, documentFolders[i], documentFolders[i].getName());
                }

                // newest first
                Arrays.sort(folders, new Comparator<FolderSort>() {
                    public int compare(FolderSort o1, FolderSort o2) {
                        // Comparing o2 to o1 reverses String order, so names that share a prefix
                        // and use equal-width date parts sort newest first, e.g. a part "10" sorts
                        // before "09".
                        return (((FolderSort) o2).FileName.compareTo(((FolderSort) o1).FileName));
                    }
                });

                // A fresh list for each load, which onPostExecute publishes as a whole.
                mFolderList = new ArrayList<DocumentFile>();
                RecordFolders = folders;
                for (FolderSort folderSort : folders) {
                    // Directories whose names did not parse are skipped, and plain files fail the
                    // next test, so only folders with a parsed date can reach the list.
                    if (folderSort.File.isDirectory() && folderSort.FileCalendar == null) {
                        continue;
                    }
                    if (folderSort.File.isDirectory()) {
                        Calendar cal = Calendar.getInstance();
                        // Today and Custom: start is midnight of the first day and the end is
                        // moved to 23:59:59 of the last day. Both comparisons are strict, and this
                        // is the same test the Week, Month and Year branch uses.
                        if (mDateFilterMode == MyRecordsHelper.DateFilterMode.Today || mDateFilterMode == MyRecordsHelper.DateFilterMode.Custom) {
                            Calendar endDate = (Calendar) mEndDate.clone();
                            endDate.add(Calendar.HOUR, 23);
                            endDate.add(Calendar.MINUTE, 59);
                            endDate.add(Calendar.SECOND, 59);
                            if (folderSort.FileCalendar.after(mStartDate) && folderSort.FileCalendar.before(endDate)) {
                                mFolderList.add(folderSort.File);
                            }
                        } else if (mDateFilterMode == MyRecordsHelper.DateFilterMode.All) {
                            // All times keeps every folder dated before tomorrow's midnight,
                            // dropping only names dated in the future.
                            Calendar endDate = (Calendar) mToday.clone();
                            endDate.add(Calendar.DATE, 1);
                            if (folderSort.FileCalendar.before(endDate)) {
                                mFolderList.add(folderSort.File);
                            }
                        } else {
                            // Example: for a range ending at midnight of day D, endDate becomes D
                            // at 23:59:59, so a folder stamped 22:00 on D passes while one from
                            // the next day does not.
                            Calendar endDate = (Calendar) mEndDate.clone();
                            endDate.add(Calendar.HOUR, 23);
                            endDate.add(Calendar.MINUTE, 59);
                            endDate.add(Calendar.SECOND, 59);
                            if (folderSort.FileCalendar.after(mStartDate) && folderSort.FileCalendar.before(endDate)) {
                                mFolderList.add(folderSort.File);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Returns true even after an exception; onPostExecute tells a failed load apart only
            // by mFolderList being null.
            return true;
        }

        /**
         * Runs on the UI thread. It attaches the pull-to-refresh listener, publishes the list, and
         * sets a new adapter, so the visible rows are bound again and each bound row starts its
         * own LoadRecordInfoTask.
         */
        protected void onPostExecute(Object json) {
            try {
                refresher = (SwipeRefreshLayout) AppXMyRecordsUserFolder.this.findViewById(R.id.refresher);
                refresher.setOnRefreshListener(new RecordFoldersRefreshListener(AppXMyRecordsUserFolder.this));
                // A failed load leaves mFolderList null, so the previous list stays and is wrapped
                // again by the new adapter.
                if (mFolderList != null)
                    mDocumentFolderList = mFolderList;
                mFolderAdapter = new RecordFoldersAdapter(mDocumentFolderList);
                recyclerView.setAdapter(mFolderAdapter);
                // Ends any pull-to-refresh spinner, whether or not this load was started by a
                // pull.
                refresher.setRefreshing(false);
                // The title is refreshed here, after the list is published, so it carries the new
                // record count.
                updateTitle();
                if (mLoading != null)
                    mLoading.setVisibility(View.GONE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Shows one card per record folder. The adapter holds the list it was given, which is the
     * static mDocumentFolderList itself.
     */
    public class RecordFoldersAdapter extends RecyclerView.Adapter<FolderViewHolder> {
        ArrayList<DocumentFile> mFolderList;

        public RecordFoldersAdapter(ArrayList<DocumentFile> mDataset) {
            mFolderList = mDataset;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            FolderViewHolder vh = null;
            // If inflation fails the holder is null, and onBindViewHolder skips that row.
            try {
                View v = LayoutInflater.from(mContext).inflate(R.layout.cardview_record_list_item, parent, false);
                vh = new FolderViewHolder(v);
            } catch (Exception ignored) {
            }
            return vh;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(final FolderViewHolder holder, final int position) {
            // A null holder only comes from a failed inflation.
            if (holder == null) return;
            try {
                holder.SetPosition(position);

                // Binding starts an info task for this folder; its constructor tags the row with
                // the folder, and later callbacks compare against that tag to drop results meant
                // for a row that has since been rebound.
                final DocumentFile mFolder = mFolderList.get(position);
                AsyncTask mTask = new LoadRecordInfoTask(holder, mFolder);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    mTask.execute();
                }

                // The listeners read the list at click time with the position captured at bind.
                // The folder reaches the next screen through a static setter called before the
                // screen starts, not through intent extras.
                holder.DetailsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppXRecordsSummary.SetRecordFolderUserFolder(mFolderList.get(position));
                        Intent intent = new Intent(mContext, AppXRecordsSummary.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        AppXMyRecordsUserFolder.this.startActivity(intent);
                    }
                });

                // Tapping the whole card and tapping the replay button both open the detail screen
                // for the same folder.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppXRecordDetail.SetRecordFolderUserFolder(mFolderList.get(position));
                        Intent intent = new Intent(mContext, AppXRecordDetail.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        AppXMyRecordsUserFolder.this.startActivity(intent);
                    }
                });

                holder.ImageReplay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppXRecordDetail.SetRecordFolderUserFolder(mFolderList.get(position));
                        Intent intent = new Intent(mContext, AppXRecordDetail.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        AppXMyRecordsUserFolder.this.startActivity(intent);
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // A null list, as before the first load, shows no rows.
            if (mFolderList == null) {
                return 0;
            }
            return mFolderList.size();
        }
    }

    /**
     * Views of one folder card; Position is rewritten on every bind and the views are found once,
     * in the constructor.
     */
    public class FolderViewHolder extends RecyclerView.ViewHolder {
        public ImageView MapImage;
        public Button DetailsButton;
        public ImageButton ImageReplay;
        public TextView Title;
        public TextView FileDate;
        public TextView FileDow;
        public ImageView DeleteButton;
        public int Position;
        public ProgressBar Loading;

        public FolderViewHolder(View view) {
            super(view);

            Title = (TextView) view.findViewById(R.id.textViewItemTitle);
            FileDate = (TextView) view.findViewById(R.id.textViewItemDateTime);
            FileDow = (TextView) view.findViewById(R.id.textViewDow);
            MapImage = (ImageView) view.findViewById(R.id.myImageView);
            DeleteButton = (ImageView) view.findViewById(R.id.imageViewDelete);
            Loading = (ProgressBar) view.findViewById(R.id.progressBarLoading);
            DetailsButton = (Button) view.findViewById(R.id.buttonDetails);
            ImageReplay = (ImageButton) view.findViewById(R.id.buttonReplay);
        }

        public void SetPosition(int i) {
            Position = i;
        }
    }

    /**
     * Per-row task: looks up the folder's .gps, .mp4, "images" and .map.png entries off the UI
     * thread, then on the UI thread fills title, weekday, name, delete button, map image and mode
     * icon.
     */
    public class LoadRecordInfoTask extends AsyncTask {
        FolderViewHolder mHolder;
        DocumentFile mFolder;
        DocumentFile mGps;
        DocumentFile mMp4;
        DocumentFile mImage;
        DocumentFile mMapImage;

        public LoadRecordInfoTask(FolderViewHolder holder, DocumentFile folder) {
            mHolder = holder;
            mFolder = folder;
            // The constructor runs during bind on the UI thread, so the tag is set before any
            // earlier task for this row can finish; those older tasks then find a different folder
            // and drop their result.
            mHolder.itemView.setTag(mFolder);
            mHolder.MapImage.setVisibility(View.GONE);
            mHolder.ImageReplay.setVisibility(View.GONE);
            mHolder.Loading.setVisibility(View.VISIBLE);
        }

        /**
         * The default gps mode is also what onPostExecute receives if the lookups throw.
         */
        String mMode = "gps";

        @Override
        protected String doInBackground(Object[] params) {
            try {
                final Uri fileUri = Uri.parse(mFolder.getUri().toString() + Uri.encode("/") + mFolder.getName() + ".gps");
                // Files are looked up by the folder's own name plus an extension, e.g. a folder
                // named R holds R.gps, R.mp4 and R.map.png.
                mGps = mFolder.findFile(mFolder.getName() + ".gps");
                mMp4 = mFolder.findFile(mFolder.getName() + ".mp4");
                mImage = mFolder.findFile("images");

                mMapImage = mFolder.findFile(mFolder.getName() + ".map.png");

                // Video takes precedence over photo, and photo over gps, as in findRecordMode.
                if (mMp4 != null && mMp4.exists()) {
                    mMode = "video";
                } else {
                    if (mImage != null && mImage.exists()) {
                        mMode = "photo";
                    } else {
                        mMode = "gps";
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return mMode;
        }

        @Override
        protected void onPostExecute(Object json) {
            try {
                final SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM d, yyyy hh:mm a", Locale.getDefault());
                final SimpleDateFormat fileFormat = new SimpleDateFormat("EEEE", Locale.getDefault());

                // a holder since rebound to another folder ignores this result
                if (mHolder.itemView.getTag() != mFolder) return;
                if (mGps != null) {
                    // Title and weekday come from the .gps file's last modified time, not from the
                    // folder name; without a .gps file these views keep whatever the reused row
                    // showed.
                    mHolder.Title.setText(dateFormat.format(new Date(mGps.lastModified())));
                    mHolder.FileDow.setText(fileFormat.format(new Date(mGps.lastModified())));
                }
                // The folder name itself is shown as the date line.
                mHolder.FileDate.setText(mFolder.getName());

                mHolder.Loading.setVisibility(View.VISIBLE);
                // The delete listener finds its folder through the button's tag, so one shared
                // listener serves every row.
                mHolder.DeleteButton.setTag(mFolder);
                mHolder.DeleteButton.setOnClickListener(deleteRecordClickListener);
                // A cached map image last modified before a fixed cutoff moment is deleted and
                // fetched again; a newer one is decoded from its Uri and shown directly.
                if (mMapImage != null && mMapImage.exists()) {
                    Date fileDate = new Date(mMapImage.lastModified());
                    Date modDate = new Date(121, 0, 11, 21, 0);
                    if (fileDate.compareTo(modDate) < 0) {
                        //fileDate < modDate, so reload new map images...
                        mMapImage.delete();
                        loadAndSaveMapImage(mFolder, mHolder);
                    } else {
                        Bitmap mapImage = UriUtil.getBitmapFromUri(mMapImage.getUri());
                        mHolder.MapImage.setImageBitmap(mapImage);
                    }
                } else {
                    // With no cached image, the fetch saves the image and shows it when it
                    // arrives, provided the row still shows this folder.
                    loadAndSaveMapImage(mFolder, mHolder);
                }

                // The mode string returned by doInBackground arrives here as json and picks the
                // replay icon.
                String mode = (String) json;
                if (mode.equalsIgnoreCase("video")) {
                    mHolder.ImageReplay.setImageResource(R.drawable.ic_action_video);
                } else if (mode.equalsIgnoreCase("photo")) {
                    mHolder.ImageReplay.setImageResource(R.drawable.ic_crop_original_white_48dp);
                } else {
                    mHolder.ImageReplay.setImageResource(R.drawable.ic_location_on_white_48dp);
                }

                // The spinner is hidden and the map and replay views are shown at the end of the
                // UI update.
                mHolder.MapImage.setVisibility(View.VISIBLE);
                mHolder.ImageReplay.setVisibility(View.VISIBLE);
                mHolder.Loading.setVisibility(View.GONE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Asks for confirmation with a Snackbar action before deleting the tagged record; nothing is
     * deleted unless DELETE is tapped while the bar is shown.
     */
    View.OnClickListener deleteRecordClickListener = new View.OnClickListener() {
        public void onClick(final View view) {
            try {
                // User folder mode reads the tag as a DocumentFile; the other mode reads it as a
                // java.io.File.
                if (Util.isUserFolderMode()) {
                    final DocumentFile folder = (DocumentFile) view.getTag();
                    if (!folder.exists()) return;
                    Snackbar.make(recyclerView, "Delete Record: " + folder.getName(), Snackbar.LENGTH_LONG)
                            .setActionTextColor(Color.WHITE)
                            .setAction("DELETE", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        // Existence is checked again when DELETE is tapped, since
                                        // the folder may have been removed while the bar was
                                        // showing.
                                        if (!folder.exists()) return;
                                        if (folder.isDirectory()) {
                                            // Each child is deleted, and for child folders their
                                            // direct children first; then the folder itself is
                                            // deleted.
                                            final DocumentFile[] files = folder.listFiles();
                                            for (final DocumentFile file : files) {
                                                if (file.isDirectory()) {
                                                    final DocumentFile[] childFiles = file.listFiles();
                                                    for (final DocumentFile childFile : childFiles) {
                                                        childFile.delete();
                                                    }
                                                }
                                                file.delete();
                                            }
                                        }
                                        // Only a successful delete of the folder triggers a reload
                                        // of the list.
                                        boolean success = folder.delete();
                                        if (success) {
                                            loadRecordFolders();
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }).show();
                } else {
                    final File folder = (File) view.getTag();
                    if (!folder.exists()) return;
                    Snackbar.make(recyclerView, "Delete Record: " + folder.getName(), Snackbar.LENGTH_LONG)
                            .setActionTextColor(Color.WHITE)
                            .setAction("DELETE", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        // The File branch deletes direct children only;
                                        // File.delete returns false for a folder that still has
                                        // contents, and in that case the list is not reloaded.
                                        if (!folder.exists()) return;
                                        if (folder.isDirectory()) {
                                            File[] files = folder.listFiles();
                                            for (File file : files) {
                                                file.delete();
                                            }
                                        }
                                        boolean success = folder.delete();
                                        if (success) {
                                            loadRecordFolders();
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }).show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Pairs a listed entry with its name and the calendar parsed from that name, for sorting and
     * date filtering. FileCalendar is null when the name has fewer than six dash-separated parts
     * or a part is not a number.
     */
    public class FolderSort {
        public Calendar FileCalendar;
        public String FileName;
        public DocumentFile File;
        public int Index;

        public FolderSort(int index, DocumentFile file, String fileName) {
            Index = index;
            File = file;
            FileName = fileName;
            try {
                // parseInt throws only NumberFormatException, which is the one exception caught
                // here.
                SetCalendar();
            } catch (NumberFormatException ex) {
                FileCalendar = null;
            }
        }

        // folder name parts after the first '-': year-month-day-hour-minute[-second]
        private void SetCalendar() {
            String[] fileNanos = FileName.split("-");
            // Fewer than six parts returns before FileCalendar is set, leaving it null, e.g. a
            // name with four dashes splits into five parts.
            if (fileNanos == null || fileNanos.length < 6) return;
            // Part 0 is skipped. A part that is not a number makes parseInt throw; the
            // constructor catches that and leaves FileCalendar null.
            final int year = Integer.parseInt(fileNanos[1]);
            final int month = Integer.parseInt(fileNanos[2]);
            final int day = Integer.parseInt(fileNanos[3]);
            final int hour = Integer.parseInt(fileNanos[4]);
            final int minute = Integer.parseInt(fileNanos[5]);
            int second = 0;
            // A seventh part, when present, is the second; otherwise seconds are 0, and parts
            // after the seventh are ignored.
            if (fileNanos.length > 6) {
                second = Integer.parseInt(fileNanos[6]);
            }

            FileCalendar = Calendar.getInstance(Locale.getDefault());
            // The month part counts from 1 and Calendar months from 0, so a part of 1 becomes
            // JANUARY. Calendar is lenient by default, so out-of-range parts roll over instead of
            // failing, e.g. minute 60 becomes the next hour.
            FileCalendar.set(year, month - 1, day, hour, minute, second);
        }
    }

    /**
     * Adapter for fully loaded records. Each card shows a map, summary numbers filled by
     * UpdateRecordInfoTask, and three panels (speed chart, sensor chart, addresses) opened one at
     * a time by the button listeners. Every control is tagged with its holder so the shared
     * listeners below can find their row.
     */
    public class RecordsAdapter2 extends RecyclerView.Adapter<RecordViewHolder> {
        MyRecordsHelper.RecordData[] mRecordData;

        public RecordsAdapter2(MyRecordsHelper.RecordData[] mDataset) {
            mRecordData = mDataset;
        }

        @Override
        public RecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            RecordViewHolder vh = null;
            // Inflation failure yields a null holder, which onBindViewHolder skips.
            try {
                View v = null;
                v = LayoutInflater.from(mContext).inflate(R.layout.cardview_record_item, parent, false);

                vh = new RecordViewHolder(v);
            } catch (Exception ignored) {
            }
            return vh;
        }

        @Override
        public void onBindViewHolder(RecordViewHolder holder, int i) {
            if (holder == null) return;
            try {
                holder.SetPosition(i);
                final MyRecordsHelper.RecordData mData = mRecordData[i];
                holder.SetData(mData);
                // The map stays hidden behind the loading panel until a cached image is decoded or
                // the fetch returns.
                holder.MapImage.setVisibility(View.GONE);
                holder.LoadingPanel.setVisibility(View.VISIBLE);
                // A .map.png already saved in the record's user folder is shown directly;
                // otherwise loadAndSaveMapImage fetches, saves and shows it.
                if (MyRecordsHelper.DataImageExistUserFolder(mData.RecordFolder2, ".map.png")) {
                    holder.MapImage.setImageBitmap(MyRecordsHelper.LoadDataImageUserFolder(mData.RecordFolder2, ".map.png"));
                    holder.LoadingPanel.setVisibility(View.GONE);
                    holder.MapImage.setVisibility(View.VISIBLE);
                } else {
                    loadAndSaveMapImage(mData, holder);
                }
                // mapClickListener reads the RecordData from this tag.
                holder.MapImage.setTag(mData);
                holder.MapImage.setOnClickListener(mapClickListener);

                // A saved speed image is decoded now, but SpeedImage is hidden further down and
                // only shown by the speed button.
                if (MyRecordsHelper.DataImageExistUserFolder(mData.RecordFolder2, ".speed.png")) {
                    holder.SpeedImage.setImageBitmap(MyRecordsHelper.LoadDataImageUserFolder(mData.RecordFolder2, ".speed.png"));
                    holder.SpeedImage.setOnClickListener(chartSpeedClickListener);
                }

                if (MyRecordsHelper.DataImageExist(mData.RecordFolder, ".sensor.png")) {
                    holder.SensorImage.setImageBitmap(MyRecordsHelper.LoadDataImageUserFolder(mData.RecordFolder2, ".sensor.png"));
                    holder.SensorImage.setOnClickListener(chartSensorClickListener);
                }

                // These panels start closed on every bind, so a reused card does not show a chart
                // or address panel left open for the record it showed before.
                holder.ChartSpeed.setVisibility(View.GONE);
                holder.ChartSensor.setVisibility(View.GONE);
                holder.addressesPanel.setVisibility(View.GONE);

                holder.SensorButton.setVisibility(View.VISIBLE);
                holder.SpeedButton.setVisibility(View.VISIBLE);
                holder.AddressButton.setVisibility(View.VISIBLE);
                holder.SensorImage.setVisibility(View.GONE);
                holder.SpeedImage.setVisibility(View.GONE);

                // Tagging each control with the holder lets one listener instance of each kind
                // serve every row.
                holder.ChartSensor.setTag(holder);
                holder.ChartSpeed.setTag(holder);
                holder.addressesPanel.setTag(holder);
                holder.SpeedButton.setTag(holder);
                holder.SensorButton.setTag(holder);
                holder.AddressButton.setTag(holder);
                holder.SpeedImage.setTag(holder);
                holder.SensorImage.setTag(holder);

                holder.ChartSpeed.setOnClickListener(chartSpeedClickListener);
                holder.SpeedButton.setOnClickListener(buttonSpeedClickListener);
                holder.ChartSensor.setOnClickListener(chartSensorClickListener);
                holder.SensorButton.setOnClickListener(buttonSensorClickListener);
                holder.addressesPanel.setOnClickListener(addressPanelClickListener);
                holder.AddressButton.setOnClickListener(buttonAddressClickListener);
                holder.SpeedImage.setOnClickListener(chartSpeedClickListener);
                holder.SensorImage.setOnClickListener(chartSensorClickListener);

                // Summary numbers are computed off the UI thread and written by updateHolderInfo
                // afterwards.
                AsyncTask mTask = new UpdateRecordInfoTask(holder);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    mTask.execute();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            if (mRecordDataList == null) return 0;
            return mRecordDataList.length;
        }

        /**
         * Opens the detail screen for the tagged record, handed over through a static setter
         * before the screen starts.
         */
        View.OnClickListener mapClickListener = new View.OnClickListener() {
            public void onClick(final View view) {
                try {
                    final MyRecordsHelper.RecordData mData = (MyRecordsHelper.RecordData) view.getTag();
                    AppXRecordDetail.SetRecordDataUserFolder(mData);
                    Intent intent = new Intent(mContext, AppXRecordDetail.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    AppXMyRecordsUserFolder.this.startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };

        /**
         * Shows the first GPS entry's date without time, and its weekday name.
         */
        private void updateItemTitle(RecordViewHolder holder) {
            try {
                final SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM d, yyyy", Locale.getDefault());
                final SimpleDateFormat fileFormat = new SimpleDateFormat("EEEE", Locale.getDefault());

                holder.Title.setText(dateFormat.format(new Date(holder.Data.Data.GetGpsEntry(0).time)));
                holder.DaysAgo.setText(fileFormat.format(new Date(holder.Data.Data.GetGpsEntry(0).time)));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Fills a card's numbers from the stats computed in the background or, when the record's
         * summary file exists, from its saved Summary. It also sets the shared AppShared.SpeedMode
         * to 2 for metric or 1 otherwise, which any other reader of that field then sees.
         */
        void updateHolderInfo(RecordViewHolder holder, AppGpsStatInfo stat) {
            try {
                final SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM d, yyyy hh:mm a", Locale.getDefault());
                final SimpleDateFormat fileFormat = new SimpleDateFormat("EEEE", Locale.getDefault());

                holder.Title.setText(dateFormat.format(new Date(holder.Data.Data.GetGpsEntry(0).time)));
                holder.DaysAgo.setText(fileFormat.format(new Date(holder.Data.Data.GetGpsEntry(0).time)));

                // Events is the sum of vehicle events, hard accelerations and hard stops, e.g. 2 +
                // 1 + 3 shows 6.
                final int total = holder.Data.Data.Summary.VehicleEvents + holder.Data.Data.Summary.HardAcceleration + holder.Data.Data.Summary.HardStop;
                holder.Events.setText(String.valueOf(total));
                // unit 2: metric, otherwise imperial
                if (AppShared.RecordUnit == 2) {
                    AppShared.SpeedMode = 2;
                    if (holder.Data.Data.SummaryFile == null || !holder.Data.Data.SummaryFile.exists()) {
                        // Distance is held in meters; dividing by 1000 gives km, and fuel is km
                        // over the configured distance per unit, e.g. 12000 m is 12.0 km and with
                        // 15 per unit 0.80 liters. Cost multiplies fuel by the global
                        // AppShared.FuelCost.
                        final double distance = stat.TotalDistance / 1000.0f;
                        final double fuelUsed = distance / AppShared.FuelDistancePerUnit;
                        holder.FuelUsed.setText(String.format("%.2f", fuelUsed));
                        holder.Distance.setText(String.format("%.1f", distance));
                        holder.FuelCost.setText(String.format("%.2f", fuelUsed * AppShared.FuelCost));
                        holder.AvgSpeed.setText(String.format("%.0f", stat.AvgSpeed));
                        holder.MaxSpeed.setText(String.format("%.0f", stat.MaxSpeed));
                    } else {
                        // With a summary file, the saved distance, speeds and the record's own
                        // fuel price are used instead of the computed stats and the global price.
                        final double distance = (double) holder.Data.Data.Summary.Distance / 1000;
                        final double fuelUsed = distance / AppShared.FuelDistancePerUnit;
                        holder.FuelUsed.setText(String.format("%.2f", fuelUsed));
                        holder.Distance.setText(String.format("%.1f", distance));
                        holder.FuelCost.setText(String.format("%.2f", fuelUsed * holder.Data.Data.Summary.FuelCost));
                        holder.AvgSpeed.setText(String.format("%.0f", holder.Data.Data.Summary.AvgSpeed));
                        holder.MaxSpeed.setText(String.format("%.0f", holder.Data.Data.Summary.MaxSpeed));
                    }
                    holder.FuelUsedUnit.setText("Liter");
                    holder.DistanceUnit.setText("KM");
                    holder.MaxSpeedUnit.setText("Max KPH");
                    holder.AvgSpeedUnit.setText("Avg KPH");
                    // Duration comes from the computed stats in both branches.
                    holder.Duration.setText(stat.TotalTimeString());
                } else {
                    AppShared.SpeedMode = 1;
                    if (holder.Data.Data.SummaryFile == null || !holder.Data.Data.SummaryFile.exists()) {
                        // The same factor is applied to distance, average speed and maximum speed,
                        // e.g. 10 km gives 6.214, shown as "6.2". Fuel divides this scaled
                        // distance by the same FuelDistancePerUnit.
                        final double distance = (stat.TotalDistance / 1000.0f) * 0.621371;
                        final double fuelUsed = distance / AppShared.FuelDistancePerUnit;
                        holder.FuelUsed.setText(String.format("%.2f", fuelUsed));
                        holder.Distance.setText(String.format("%.1f", distance));
                        holder.FuelCost.setText(String.format("%.2f", fuelUsed * AppShared.FuelCost));
                        holder.AvgSpeed.setText(String.format("%.0f", stat.AvgSpeed * 0.621371));
                        holder.MaxSpeed.setText(String.format("%.0f", stat.MaxSpeed * 0.621371));
                    } else {
                        // Same mile conversion applied to the saved summary values.
                        final double distance = (holder.Data.Data.Summary.Distance / 1000.0) * 0.621371;
                        final double fuelUsed = distance / AppShared.FuelDistancePerUnit;
                        holder.FuelUsed.setText(String.format("%.2f", fuelUsed));
                        holder.Distance.setText(String.format("%.1f", distance));
                        holder.FuelCost.setText(String.format("%.2f", fuelUsed * holder.Data.Data.Summary.FuelCost));
                        holder.AvgSpeed.setText(String.format("%.0f", holder.Data.Data.Summary.AvgSpeed * 0.621371));
                        holder.MaxSpeed.setText(String.format("%.0f", holder.Data.Data.Summary.MaxSpeed * 0.621371));
                    }

                    holder.FuelUsedUnit.setText("Gallon");
                    holder.DistanceUnit.setText("Miles");
                    holder.MaxSpeedUnit.setText("Max MPH");
                    holder.AvgSpeedUnit.setText("Avg MPH");
                    holder.Duration.setText(stat.TotalTimeString());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Configures the speed chart and fills it with one point per GPS entry, converted to mph
         * when RecordUnit is 1. With no entries it returns after axis setup, leaving the chart
         * without data.
         */
        private void loadChartSpeed(RecordViewHolder holder) {
            try {
                holder.ChartSpeed.getDescription().setEnabled(false);
                holder.ChartSpeed.setTouchEnabled(true);
                holder.ChartSpeed.setDragDecelerationFrictionCoef(0.9f);
                holder.ChartSpeed.setDragEnabled(false);
                holder.ChartSpeed.setScaleEnabled(false);
                holder.ChartSpeed.setDrawGridBackground(false);
                holder.ChartSpeed.setHighlightPerDragEnabled(true);
                holder.ChartSpeed.setBackgroundColor(Color.WHITE);
                holder.ChartSpeed.setViewPortOffsets(0f, 0f, 0f, 0f);

                Legend mLegend = holder.ChartSpeed.getLegend();
                mLegend.setEnabled(true);
                mLegend.setPosition(Legend.LegendPosition.BELOW_CHART_RIGHT);
                mLegend.setFormSize(10f);
                mLegend.setForm(Legend.LegendForm.SQUARE);
                mLegend.setTextColor(ColorTemplate.getHoloBlue());
                mLegend.setXEntrySpace(5f);
                mLegend.setYEntrySpace(5f);

                XAxis xAxis = holder.ChartSpeed.getXAxis();
                xAxis.setPosition(XAxis.XAxisPosition.TOP_INSIDE);
                xAxis.setTextSize(10f);
                xAxis.setTextColor(Color.WHITE);
                xAxis.setDrawAxisLine(false);
                xAxis.setDrawGridLines(true);
                xAxis.setTextColor(Color.rgb(60, 60, 60));
                xAxis.setCenterAxisLabels(true);

                if (holder.Data.Data.GpsEntries == null) return;

                final int total = holder.Data.Data.GpsEntries.size();
                if (total < 1) return;

                final AppGps.Gps start = holder.Data.Data.GetGpsEntry(0);
                final AppGps.Gps end = holder.Data.Data.GetGpsEntry(total);
                // interval is the average time per entry, and an x index times it gives the
                // elapsed time shown on the axis, e.g. 100 entries over 500000 ms give 5000 ms, so
                // index 30 is 150000 ms.
                final long interval = (end.time - start.time) / total;
                final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                // In the short pattern the 00 is literal text rather than a field, so times under
                // an hour show a fixed 00 hour. The long pattern is set to UTC so a millisecond
                // count prints as elapsed time, e.g. 3900000 ms shows 01:05:00.
                final SimpleDateFormat ssf = new SimpleDateFormat("00:mm:ss");
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                xAxis.setValueFormatter(new IAxisValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, AxisBase axis) {
                        final long millis = (long) (interval * value);
                        // The hour pattern is used only from one hour of elapsed time on.
                        if (millis >= 3600000L) {
                            return sdf.format(new Date(millis));
                        } else {
                            return ssf.format(new Date(millis));
                        }
                    }
                });

                YAxis leftAxis = holder.ChartSpeed.getAxisLeft();
                leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
                leftAxis.setTextColor(ColorTemplate.getHoloBlue());
                leftAxis.setDrawGridLines(true);
                leftAxis.setAxisMinimum(0f);
                // With a summary file the y axis tops out at the maximum speed plus a quarter,
                // e.g. 80 gives 100; otherwise the chart picks its own top.
                if (holder.Data.Data.SummaryFile.exists()) {
                    float max = holder.Data.Data.Summary.MaxSpeed;
                    float avg = holder.Data.Data.Summary.AvgSpeed;
                    if (AppShared.RecordUnit == 1) {
                        max *= 0.621371f;
                    }
                    leftAxis.setAxisMaximum(max + (max / 4));
                }
                leftAxis.setYOffset(-9f);
                leftAxis.setTextColor(Color.rgb(60, 60, 60));

                YAxis rightAxis = holder.ChartSpeed.getAxisRight();
                rightAxis.setEnabled(false);

                ArrayList<Entry> values1 = new ArrayList<Entry>();
                for (int i = 0; i < total; i++) {
                    // Points use entries 1 through total, placed at x positions 0 through total-1.
                    final float val = holder.Data.Data.GetGpsEntry(i + 1).speed;
                    values1.add(new Entry(i, AppShared.RecordUnit == 1 ? (float) (val * 0.621371) : val));
                }

                String label = "Speed";
                if (AppShared.RecordUnit == 1)
                    label += " (mph)";
                else
                    label += " (kph)";
                holder.DataSet = new LineDataSet(values1, label);
                holder.DataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
                holder.DataSet.setColor(ColorTemplate.getHoloBlue());
                holder.DataSet.setValueTextColor(ColorTemplate.getHoloBlue());
                holder.DataSet.setLineWidth(1.5f);
                holder.DataSet.setDrawCircles(false);
                holder.DataSet.setDrawValues(false);
                holder.DataSet.setFillAlpha(65);
                holder.DataSet.setFillColor(ColorTemplate.getHoloBlue());
                holder.DataSet.setHighLightColor(Color.rgb(244, 117, 117));
                holder.DataSet.setDrawCircleHole(false);
                holder.DataSet.setHighlightLineWidth(1.5f);
                // This second call replaces the highlight color set above with a fully transparent
                // one.
                holder.DataSet.setHighLightColor(Color.argb(0, 60, 60, 60));

                // The single dataset becomes the chart's data; setting it is the last step.
                LineData data = new LineData(holder.DataSet);
                data.setValueTextColor(Color.WHITE);
                data.setValueTextSize(9f);

                holder.ChartSpeed.setData(data);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Same layout as the speed chart but plots four lines per GPS entry, the dx, dy, dz and g
         * values, each as its own dataset on the left axis, with no fixed axis range.
         */
        private void loadChartSensor(RecordViewHolder holder) {
            try {
                holder.ChartSensor.getDescription().setEnabled(false);
                holder.ChartSensor.setTouchEnabled(true);
                holder.ChartSensor.setDragDecelerationFrictionCoef(0.9f);
                holder.ChartSensor.setDragEnabled(false);
                holder.ChartSensor.setScaleEnabled(false);
                holder.ChartSensor.setDrawGridBackground(false);
                holder.ChartSensor.setHighlightPerDragEnabled(true);
                holder.ChartSensor.setBackgroundColor(Color.WHITE);
                holder.ChartSensor.setViewPortOffsets(0f, 0f, 0f, 0f);

                Legend mLegend = holder.ChartSensor.getLegend();
                mLegend.setEnabled(true);
                mLegend.setPosition(Legend.LegendPosition.BELOW_CHART_RIGHT);
                mLegend.setFormSize(10f);
                mLegend.setForm(Legend.LegendForm.SQUARE);
                mLegend.setXEntrySpace(5f);
                mLegend.setYEntrySpace(5f);

                Legend mLegendX = holder.ChartSensor.getLegend();
                mLegendX.setEnabled(true);
                mLegendX.setPosition(Legend.LegendPosition.BELOW_CHART_RIGHT);
                mLegendX.setFormSize(10f);
                mLegendX.setForm(Legend.LegendForm.SQUARE);
                mLegendX.setXEntrySpace(5f);
                mLegendX.setYEntrySpace(5f);

                Legend mLegendY = holder.ChartSensor.getLegend();
                mLegendY.setEnabled(true);
                mLegendY.setPosition(Legend.LegendPosition.BELOW_CHART_RIGHT);
                mLegendY.setFormSize(10f);
                mLegendY.setForm(Legend.LegendForm.SQUARE);
                mLegendY.setXEntrySpace(5f);
                mLegendY.setYEntrySpace(5f);

                Legend mLegendZ = holder.ChartSensor.getLegend();
                mLegendZ.setEnabled(true);
                mLegendZ.setPosition(Legend.LegendPosition.BELOW_CHART_RIGHT);
                mLegendZ.setFormSize(10f);
                mLegendZ.setForm(Legend.LegendForm.SQUARE);
                mLegendZ.setXEntrySpace(5f);
                mLegendZ.setYEntrySpace(5f);

                XAxis xAxis = holder.ChartSensor.getXAxis();
                xAxis.setPosition(XAxis.XAxisPosition.TOP_INSIDE);
                xAxis.setTextSize(10f);
                xAxis.setTextColor(Color.WHITE);
                xAxis.setDrawAxisLine(false);
                xAxis.setDrawGridLines(true);
                xAxis.setTextColor(Color.rgb(60, 60, 60));
                xAxis.setCenterAxisLabels(true);

                if (holder.Data.Data.GpsEntries == null) return;

                final int total = holder.Data.Data.GpsEntries.size();
                if (total < 1) return;

                final AppGps.Gps start = holder.Data.Data.GetGpsEntry(0);
                final AppGps.Gps end = holder.Data.Data.GetGpsEntry(total);
                final long interval = (end.time - start.time) / total;
                final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                final SimpleDateFormat ssf = new SimpleDateFormat("00:mm:ss");
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                xAxis.setValueFormatter(new IAxisValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, AxisBase axis) {
                        final long millis = (long) (interval * value);
                        if (millis >= 3600000L) {
                            return sdf.format(new Date(millis));
                        } else {
                            return ssf.format(new Date(millis));
                        }
                    }
                });

                YAxis leftAxis = holder.ChartSensor.getAxisLeft();
                leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
                leftAxis.setTextColor(ColorTemplate.getHoloBlue());
                leftAxis.setDrawGridLines(true);
                leftAxis.setYOffset(-9f);
                leftAxis.setTextColor(Color.rgb(60, 60, 60));

                YAxis rightAxis = holder.ChartSensor.getAxisRight();
                rightAxis.setEnabled(false);

                ArrayList<Entry> values1 = new ArrayList<Entry>();
                ArrayList<Entry> values2 = new ArrayList<Entry>();
                ArrayList<Entry> values3 = new ArrayList<Entry>();
                ArrayList<Entry> values4 = new ArrayList<Entry>();
                AppGps.Gps dm;
                for (int i = 0; i < total; i++) {
                    // As in the speed chart, entries 1 through total are plotted at x 0 through
                    // total-1.
                    dm = holder.Data.Data.GetGpsEntry(i + 1);
                    values1.add(new Entry(i, dm.dx.floatValue()));
                    values2.add(new Entry(i, dm.dy.floatValue()));
                    values3.add(new Entry(i, dm.dz.floatValue()));
                    values4.add(new Entry(i, dm.g.floatValue()));
                }

                // create a dataset and give it a type
                holder.DataSetX = new LineDataSet(values1, "X");
                holder.DataSetY = new LineDataSet(values2, "Y");
                holder.DataSetZ = new LineDataSet(values3, "Z");
                holder.DataSetG = new LineDataSet(values4, "G");

                holder.DataSetX.setAxisDependency(YAxis.AxisDependency.LEFT);
                holder.DataSetX.setColor(Color.argb(80, 0, 160, 255));
                holder.DataSetX.setValueTextColor(Color.argb(80, 0, 160, 255));
                holder.DataSetX.setLineWidth(1.5f);
                holder.DataSetX.setDrawCircles(false);
                holder.DataSetX.setDrawValues(false);
                holder.DataSetX.setFillAlpha(65);
                holder.DataSetX.setFillColor(Color.argb(80, 0, 160, 255));
                holder.DataSetX.setHighLightColor(Color.rgb(244, 117, 117));
                holder.DataSetX.setDrawCircleHole(false);

                holder.DataSetY.setAxisDependency(YAxis.AxisDependency.LEFT);
                holder.DataSetY.setColor(Color.argb(80, 100, 255, 0));
                holder.DataSetY.setValueTextColor(Color.argb(80, 100, 255, 0));
                holder.DataSetY.setLineWidth(1.5f);
                holder.DataSetY.setDrawCircles(false);
                holder.DataSetY.setDrawValues(false);
                holder.DataSetY.setFillAlpha(65);
                holder.DataSetY.setFillColor(Color.argb(80, 100, 255, 0));
                holder.DataSetY.setHighLightColor(Color.rgb(244, 117, 117));
                holder.DataSetY.setDrawCircleHole(false);

                holder.DataSetZ.setAxisDependency(YAxis.AxisDependency.LEFT);
                holder.DataSetZ.setColor(Color.argb(80, 255, 140, 0));
                holder.DataSetZ.setValueTextColor(Color.argb(80, 255, 140, 0));
                holder.DataSetZ.setLineWidth(1.5f);
                holder.DataSetZ.setDrawCircles(false);
                holder.DataSetZ.setDrawValues(false);
                holder.DataSetZ.setFillAlpha(65);
                holder.DataSetZ.setFillColor(Color.argb(80, 255, 140, 0));
                holder.DataSetZ.setHighLightColor(Color.rgb(244, 117, 117));
                holder.DataSetZ.setDrawCircleHole(false);

                holder.DataSetG.setAxisDependency(YAxis.AxisDependency.LEFT);
                holder.DataSetG.setColor(Color.argb(160, 255, 0, 0));
                holder.DataSetG.setValueTextColor(Color.argb(160, 255, 0, 0));
                holder.DataSetG.setLineWidth(1.5f);
                holder.DataSetG.setDrawCircles(false);
                holder.DataSetG.setDrawValues(false);
                holder.DataSetG.setFillAlpha(65);
                holder.DataSetG.setFillColor(Color.argb(160, 255, 0, 0));
                holder.DataSetG.setHighLightColor(Color.rgb(244, 117, 117));
                holder.DataSetG.setDrawCircleHole(false);

                holder.DataSetX.setHighlightLineWidth(1.5f);
                holder.DataSetY.setHighlightLineWidth(1.5f);
                holder.DataSetZ.setHighlightLineWidth(1.5f);
                holder.DataSetG.setHighlightLineWidth(1.5f);
                // These transparent highlight colors replace the ones set in each dataset block
                // above.
                holder.DataSetX.setHighLightColor(Color.argb(0, 60, 60, 60));
                holder.DataSetY.setHighLightColor(Color.argb(0, 60, 60, 60));
                holder.DataSetZ.setHighLightColor(Color.argb(0, 60, 60, 60));
                holder.DataSetG.setHighLightColor(Color.argb(0, 60, 60, 60));

                // The four datasets share one LineData, so the chart draws them together and the
                // legend lists X, Y, Z and G.
                LineData data = new LineData(holder.DataSetX, holder.DataSetY, holder.DataSetZ, holder.DataSetG);
                data.setValueTextColor(Color.WHITE);
                data.setValueTextSize(9f);

                holder.ChartSensor.setData(data);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Closes the speed panel when the chart or the saved image is tapped: the panel slides up
         * by the chart's height while fading out and is hidden when the animation ends.
         */
        View.OnClickListener chartSpeedClickListener = new View.OnClickListener() {
            public void onClick(final View view) {
                try {
                    final RecordViewHolder holder = (RecordViewHolder) view.getTag();
                    final float panelHeight = holder.ChartSpeed.getHeight();
                    // With a saved image, the image is what is on screen, so it is animated; both
                    // views are hidden at the end.
                    if (MyRecordsHelper.DataImageExist(holder.Data.RecordFolder, ".speed.png")) {
                        holder.SpeedImage.animate().translationY(-panelHeight).alpha(0.0f).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(final Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(final Animator animation) {
                                holder.SpeedImage.setVisibility(View.GONE);
                                holder.ChartSpeed.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationCancel(final Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(final Animator animation) {
                            }
                        });
                    } else {
                        // cache the rendered chart as an image
                        new Handler().postDelayed(
                                new Runnable() {
                                    public void run() {
                                        // A zero delay still posts the save to the message queue,
                                        // so it runs after this click handler returns; empty or
                                        // zero-sized bitmaps are not saved.
                                        Bitmap bmp = holder.ChartSpeed.getChartBitmap();
                                        if (bmp != null && bmp.getWidth() > 0 && bmp.getHeight() > 0) {
                                            MyRecordsHelper.SaveDataImage(holder.Data.RecordFolder, bmp, ".speed.png");
                                        }
                                    }
                                }, 0);
                        holder.ChartSpeed.animate().translationY(-panelHeight).alpha(0.0f).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(final Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(final Animator animation) {
                                holder.ChartSpeed.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationCancel(final Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(final Animator animation) {
                            }
                        });
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };

        /**
         * Opens the speed panel after closing the sensor and address panels, so one panel shows at
         * a time.
         */
        View.OnClickListener buttonSpeedClickListener = new View.OnClickListener() {
            public void onClick(final View view) {
                try {
                    final RecordViewHolder holder = (RecordViewHolder) view.getTag();
                    if (holder.ChartSensor.getVisibility() == View.VISIBLE) {
                        holder.ChartSensor.setVisibility(View.GONE);
                    }
                    if (holder.addressesPanel.getVisibility() == View.VISIBLE) {
                        holder.addressesPanel.setVisibility(View.GONE);
                    }
                    if (holder.SensorImage.getVisibility() == View.VISIBLE) {
                        holder.SensorImage.setVisibility(View.GONE);
                    }
                    if (MyRecordsHelper.DataImageExist(holder.Data.RecordFolder, ".speed.png")) {
                        holder.SpeedImage.setImageBitmap(MyRecordsHelper.LoadDataImage(holder.Data.RecordFolder, ".speed.png"));
                        holder.SpeedImage.setVisibility(View.VISIBLE);

                        // Starting from alpha 0 and moving back to translation 0 reverses the
                        // slide-up used to close the panel.
                        holder.SpeedImage.setAlpha(0.0f);
                        holder.SpeedImage.animate().translationY(0.0f).alpha(1.0f).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(final Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(final Animator animation) {
                                holder.SpeedImage.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationCancel(final Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(final Animator animation) {
                            }
                        });
                    } else {
                        // Without a saved image, LoadChartSpeedTask builds the chart by calling
                        // loadChartSpeed from onPostExecute, on the UI thread.
                        AsyncTask mTask = new LoadChartSpeedTask(holder);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            mTask.execute();
                        }
                        // The chart is made visible and fades in while LoadChartSpeedTask fills
                        // its data on a later UI-thread turn.
                        holder.ChartSpeed.setVisibility(View.VISIBLE);
                        holder.ChartSpeed.setAlpha(0.0f);
                        holder.ChartSpeed.animate().translationY(0.0f).alpha(1.0f).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(final Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(final Animator animation) {
                                holder.ChartSpeed.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationCancel(final Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(final Animator animation) {
                            }
                        });
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };

        /**
         * Mirror of the speed button for the sensor panel: closes the other panels, then shows the
         * saved sensor image or builds the chart through LoadChartSensorTask.
         */
        View.OnClickListener buttonSensorClickListener = new View.OnClickListener() {
            public void onClick(final View view) {
                try {
                    final RecordViewHolder holder = (RecordViewHolder) view.getTag();
                    if (holder.ChartSpeed.getVisibility() == View.VISIBLE) {
                        holder.ChartSpeed.setVisibility(View.GONE);
                    }
                    if (holder.addressesPanel.getVisibility() == View.VISIBLE) {
                        holder.addressesPanel.setVisibility(View.GONE);
                    }
                    if (holder.SpeedImage.getVisibility() == View.VISIBLE) {
                        holder.SpeedImage.setVisibility(View.GONE);
                    }

                    if (MyRecordsHelper.DataImageExist(holder.Data.RecordFolder, ".sensor.png")) {
                        holder.SensorImage.setImageBitmap(MyRecordsHelper.LoadDataImage(holder.Data.RecordFolder, ".sensor.png"));
                        holder.SensorImage.setVisibility(View.VISIBLE);

                        holder.SensorImage.setAlpha(0.0f);
                        holder.SensorImage.animate().translationY(0.0f).alpha(1.0f).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(final Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(final Animator animation) {
                                holder.SensorImage.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationCancel(final Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(final Animator animation) {
                            }
                        });
                    } else {
                        AsyncTask mTask = new LoadChartSensorTask(holder);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            mTask.execute();
                        }
                        holder.ChartSensor.setVisibility(View.VISIBLE);
                        holder.ChartSensor.setAlpha(0.0f);
                        holder.ChartSensor.animate().translationY(0.0f).alpha(1.0f).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(final Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(final Animator animation) {
                                holder.ChartSensor.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationCancel(final Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(final Animator animation) {
                            }
                        });
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };

        /**
         * Closes the sensor panel, animating the saved image if present, otherwise the chart after
         * queuing a save of its rendered bitmap as .sensor.png.
         */
        View.OnClickListener chartSensorClickListener = new View.OnClickListener() {
            public void onClick(final View view) {
                try {
                    final RecordViewHolder holder = (RecordViewHolder) view.getTag();
                    final float panelHeight = holder.ChartSensor.getHeight();
                    if (MyRecordsHelper.DataImageExist(holder.Data.RecordFolder, ".sensor.png")) {
                        holder.SensorImage.animate().translationY(-panelHeight).alpha(0.0f).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(final Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(final Animator animation) {
                                holder.ChartSensor.setVisibility(View.GONE);
                                holder.SensorImage.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationCancel(final Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(final Animator animation) {
                            }
                        });
                    } else {
                        // cache the rendered chart as an image
                        new Handler().postDelayed(
                                new Runnable() {
                                    public void run() {
                                        Bitmap bmp = holder.ChartSensor.getChartBitmap();
                                        if (bmp != null && bmp.getWidth() > 0 && bmp.getHeight() > 0) {
                                            MyRecordsHelper.SaveDataImage(holder.Data.RecordFolder, bmp, ".sensor.png");
                                        }
                                    }
                                }, 0);
                        holder.ChartSensor.animate().translationY(-panelHeight).alpha(0.0f).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(final Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(final Animator animation) {
                                holder.ChartSensor.setVisibility(View.GONE);
                                holder.SensorImage.setVisibility(View.GONE);
                                // Closing through the chart also makes the three panel buttons
                                // visible again.
                                holder.SpeedButton.setVisibility(View.VISIBLE);
                                holder.SensorButton.setVisibility(View.VISIBLE);
                                holder.AddressButton.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationCancel(final Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(final Animator animation) {
                            }
                        });
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };

        /**
         * Closes the chart panels, starts LoadAddressTask for this record and fades the address
         * panel in; the panel shows placeholder text until the task writes its results.
         */
        View.OnClickListener buttonAddressClickListener = new View.OnClickListener() {
            public void onClick(final View view) {
                try {
                    final RecordViewHolder holder = (RecordViewHolder) view.getTag();

                    if (holder.ChartSensor.getVisibility() == View.VISIBLE) {
                        holder.ChartSensor.setVisibility(View.GONE);
                    }
                    if (holder.ChartSpeed.getVisibility() == View.VISIBLE) {
                        holder.ChartSpeed.setVisibility(View.GONE);
                    }
                    if (holder.SensorImage.getVisibility() == View.VISIBLE) {
                        holder.SensorImage.setVisibility(View.GONE);
                    }
                    if (holder.SpeedImage.getVisibility() == View.VISIBLE) {
                        holder.SpeedImage.setVisibility(View.GONE);
                    }

                    AsyncTask mTask = new LoadAddressTask(holder);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        mTask.execute();
                    }
                    holder.addressesPanel.setVisibility(View.VISIBLE);
                    holder.addressesPanel.setAlpha(0.0f);
                    holder.addressesPanel.animate().translationY(0.0f).alpha(1.0f).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(final Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(final Animator animation) {
                            holder.addressesPanel.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(final Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(final Animator animation) {
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };

        /**
         * Tapping the open address panel slides it up by its height, fades it out, hides it and
         * shows the three panel buttons again.
         */
        View.OnClickListener addressPanelClickListener = new View.OnClickListener() {
            public void onClick(final View view) {
                try {
                    final RecordViewHolder holder = (RecordViewHolder) view.getTag();
                    final float panelHeight = holder.addressesPanel.getHeight();
                    holder.addressesPanel.animate().translationY(-panelHeight).alpha(0.0f).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(final Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(final Animator animation) {
                            holder.addressesPanel.setVisibility(View.GONE);
                            holder.SpeedButton.setVisibility(View.VISIBLE);
                            holder.SensorButton.setVisibility(View.VISIBLE);
                            holder.AddressButton.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(final Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(final Animator animation) {
                        }
                    });

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };

        /**
         * doInBackground returns null at once, so this task only defers loadChartSpeed to a later
         * turn on the UI thread, where chart views may be changed.
         */
        public class LoadChartSpeedTask extends AsyncTask {
            RecordViewHolder mHolder;

            public LoadChartSpeedTask(RecordViewHolder holder) {
                this.mHolder = holder;
            }

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return null;
            }

            @Override
            protected void onPostExecute(Object json) {
                RecordsAdapter2.this.loadChartSpeed(mHolder);
            }
        }

        /**
         * Same deferral as LoadChartSpeedTask, for loadChartSensor.
         */
        public class LoadChartSensorTask extends AsyncTask {
            RecordViewHolder mHolder;

            public LoadChartSensorTask(RecordViewHolder holder) {
                this.mHolder = holder;
            }

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return null;
            }

            @Override
            protected void onPostExecute(Object json) {
                RecordsAdapter2.this.loadChartSensor(mHolder);
            }
        }

        /**
         * Resets the address panel to placeholders, then fills the start and end address and time
         * from the record's first and last GPS entries.
         */
        public class LoadAddressTask extends AsyncTask {
            RecordViewHolder mHolder;
            String startAddress;
            String endAddress;
            String startTime;
            String endTime;

            public LoadAddressTask(RecordViewHolder holder) {
                this.mHolder = holder;
            }

            @Override
            protected void onPreExecute() {
                // Placeholders replace any text left from an earlier record before the lookups
                // begin.
                mHolder.StartAddress.setText("NA");
                mHolder.EndAddress.setText("NA");
                mHolder.StartTime.setText("Start time:");
                mHolder.EndTime.setText("End time:");
                mHolder.progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Object[] params) {
                try {
                    final int total = mHolder.Data.Data.GpsEntries.size();
                    final AppGps.Gps gpsStart = mHolder.Data.Data.GetGpsEntry(0);
                    final AppGps.Gps gpsEnd = mHolder.Data.Data.GetGpsEntry(total);
                    // The address lookups and time formatting run in a runnable handed to the UI
                    // thread through mActivity, not on this background thread; they fill the
                    // fields that onPostExecute copies into the panel. The progress bar is passed
                    // to each lookup.
                    mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            startAddress = MyRecordsHelper.GetAddressFromLocation(mContext, gpsStart.latitude, gpsStart.longitude, mHolder.progressBar);
                            endAddress = MyRecordsHelper.GetAddressFromLocation(mContext, gpsEnd.latitude, gpsEnd.longitude, mHolder.progressBar);

                            // Times show date, seconds and am/pm in the default locale, e.g. hour
                            // 14 prints as 2.
                            final SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM d, yyyy h:mm:ss a", Locale.getDefault());
                            startTime = "" + dateFormat.format(new Date(gpsStart.time));
                            endTime = "" + dateFormat.format(new Date(gpsEnd.time));
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object json) {
                try {
                    mHolder.StartAddress.setText(startAddress);
                    mHolder.EndAddress.setText(endAddress);
                    mHolder.StartTime.setText(startTime);
                    mHolder.EndTime.setText(endTime);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        /**
         * Reads GPS statistics from the record's file off the UI thread, then lets
         * updateHolderInfo write them into the card.
         */
        public class UpdateRecordInfoTask extends AsyncTask {
            RecordViewHolder mHolder;
            AppGpsStatInfo mStat;

            public UpdateRecordInfoTask(RecordViewHolder holder) {
                this.mHolder = holder;
            }

            @Override
            protected Object doInBackground(Object[] params) {
                mStat = Util.GetGpsStatInformationUserFolder(mHolder.Data.GpsFile);
                return null;
            }

            @Override
            protected void onPostExecute(Object json) {
                try {
                    RecordsAdapter2.this.updateHolderInfo(mHolder, mStat);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Views of one record card plus the chart datasets built for it; the charts, address panel and
     * saved-image views start hidden, and Data is set on every bind.
     */
    public class RecordViewHolder extends RecyclerView.ViewHolder {
        public LineDataSet DataSet = null;
        public LineDataSet DataSetX = null;
        public LineDataSet DataSetY = null;
        public LineDataSet DataSetZ = null;
        public LineDataSet DataSetG = null;
        public int Position;
        public MyRecordsHelper.RecordData Data;
        public TextView Title;
        public TextView DaysAgo;
        public TextView Events;

        public TextView FuelUsed;
        public TextView FuelUsedUnit;
        public TextView Distance;
        public TextView DistanceUnit;
        public TextView Duration;
        public TextView FuelCost;
        public TextView MaxSpeed;
        public TextView AvgSpeed;
        public TextView MaxSpeedUnit;
        public TextView AvgSpeedUnit;
        public LineChart ChartSpeed;
        public LineChart ChartSensor;
        public LinearLayout addressesPanel;
        public TextView StartAddress;
        public TextView EndAddress;
        public TextView StartTime;
        public TextView EndTime;
        public Button AddressButton;
        public ProgressBar progressBar;
        public Button SpeedButton;
        public Button SensorButton;
        public ImageView SpeedImage;
        public ImageView SensorImage;

        public ImageView MapImage;
        public RelativeLayout LoadingPanel;

        public RecordViewHolder(View view) {
            super(view);

            Title = (TextView) view.findViewById(R.id.text_title);
            DaysAgo = (TextView) view.findViewById(R.id.text_date_ago);
            LoadingPanel = (RelativeLayout) view.findViewById(R.id.panelLoading);
            MapImage = (ImageView) view.findViewById(R.id.mapImage);
            Events = (TextView) view.findViewById(R.id.text_events);
            FuelUsed = (TextView) view.findViewById(R.id.text_consumption);
            FuelUsedUnit = (TextView) view.findViewById(R.id.text_consumption_units);
            Distance = (TextView) view.findViewById(R.id.text_distance);
            DistanceUnit = (TextView) view.findViewById(R.id.text_distance_units);
            Duration = (TextView) view.findViewById(R.id.text_time);
            SpeedButton = (Button) view.findViewById(R.id.buttonChartSpeed);
            SensorButton = (Button) view.findViewById(R.id.buttonChartSensor);
            FuelCost = (TextView) view.findViewById(R.id.text_cost);
            MaxSpeed = (TextView) view.findViewById(R.id.text_max);
            AvgSpeed = (TextView) view.findViewById(R.id.text_avg);
            MaxSpeedUnit = (TextView) view.findViewById(R.id.text_max_unit);
            AvgSpeedUnit = (TextView) view.findViewById(R.id.text_avg_unit);
            ChartSpeed = (LineChart) view.findViewById(R.id.lineChartSpeed);
            ChartSpeed.setY(-ChartSpeed.getHeight());
            ChartSpeed.setVisibility(View.GONE);
            ChartSensor = (LineChart) view.findViewById(R.id.lineChartSensor);
            ChartSensor.setY(-ChartSensor.getHeight());
            ChartSensor.setVisibility(View.GONE);
            addressesPanel = (LinearLayout) view.findViewById(R.id.layoutAddresses);
            addressesPanel.setY(-addressesPanel.getHeight());
            addressesPanel.setVisibility(View.GONE);
            StartAddress = (TextView) view.findViewById(R.id.textViewStartAddress);
            EndAddress = (TextView) view.findViewById(R.id.textViewEndAddress);
            StartTime = (TextView) view.findViewById(R.id.textViewStartTime);
            EndTime = (TextView) view.findViewById(R.id.textViewEndTime);
            AddressButton = (Button) view.findViewById(R.id.buttonLocations);
            progressBar = (ProgressBar) view.findViewById(R.id.progressLoading2);
            // LoadAddressTask shows this bar before the lookups and passes it to each of them.
            progressBar.setVisibility(View.GONE);
            SpeedImage = (ImageView) view.findViewById(R.id.speedImage);
            SensorImage = (ImageView) view.findViewById(R.id.sensorImage);
            SpeedImage.setVisibility(View.GONE);
            SensorImage.setVisibility(View.GONE);
        }

        public void SetPosition(int i) {
            Position = i;
        }

        public void SetData(MyRecordsHelper.RecordData mData) {
            Data = mData;
        }

        public void SetChartData() {
        }
    }

    /**
     * Runs findRecordMode off the UI thread and sets the replay icon on the holder; the mapping
     * from mode to icon matches LoadRecordInfoTask.
     */
    public class findRecordModeTask extends AsyncTask {
        FolderViewHolder mHolder;
        AppGpsStatInfo mStat;
        DocumentFile mFolder;

        public findRecordModeTask(FolderViewHolder holder, DocumentFile file) {
            this.mHolder = holder;
            this.mFolder = file;
        }

        @Override
        protected String doInBackground(Object[] params) {
            return findRecordMode(mFolder);
        }

        @Override
        protected void onPostExecute(Object json) {
            try {
                final String mode = (String) json;
                if (mode.equalsIgnoreCase("video")) {
                    mHolder.ImageReplay.setImageResource(R.drawable.ic_action_video);
                } else if (mode.equalsIgnoreCase("photo")) {
                    mHolder.ImageReplay.setImageResource(R.drawable.ic_crop_original_white_48dp);
                } else {
                    mHolder.ImageReplay.setImageResource(R.drawable.ic_location_on_white_48dp);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
