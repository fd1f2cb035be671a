/*
 * Builds a driving report and shows it as a totals card plus a list of per-day totals. It has two
 * modes: it either scans record folders and reads each folder's GPS statistics, or it reads back a
 * text report saved earlier by this same screen. onCreate reads the intent extras, and prepareApp
 * finds the views and starts LoadRecordsTask. The task's background step fills mReports, or fills
 * mReportTotal and mDailyItems. Its onPostExecute runs on the UI thread, where it totals the data,
 * groups it by day and binds the adapter. The save action writes the same line layout that the
 * loader later parses by position.
 */
package com.velleren.dashboardcam.appx.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velleren.dashboardcam.AppGpsStatInfo;
import com.velleren.dashboardcam.AppShared;
import com.velleren.dashboardcam.AppUserFolders;
import com.velleren.dashboardcam.R;
import com.velleren.dashboardcam.Util;
import com.velleren.dashboardcam.Util;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

public class AppXRecordReport extends AppCompatActivity {

    /**
     * Static references set in onCreate. The adapter's inflater, the layout managers and the
     * background task's runOnUiThread calls all go through them.
     */
    static Activity mActivity=null;
    static Context mContext=null;

    Toolbar toolbar;
    static int screenOrientation;
    LinearLayoutManager layoutManager;
    GridLayoutManager layoutManagerGrid;
    TextView progressText;
    /**
     * Set on the background thread for each daily item read from a saved report. The posted UI
     * runnable reads it when it runs, so it may show a later item's value.
     */
    String lineDate;
    TextView dateStart;
    TextView dateEnd;
    TextView duration;
    TextView distance;
    TextView fuel;
    TextView cost;
    CardView cardViewTotal;
    RelativeLayout panelLoading;
    RecyclerView recyclerView;

    private String mStartDate =null;
    private String mEndDate =null;
    /**
     * Holds one entry per scanned record folder that had a GPS file. Only the folder-scan mode
     * fills it, and getTotal() and getDailyItems read it after loading ends.
     */
    private ArrayList<ReportModel> mReports;
    /**
     * Per-day totals shown in the list and written by saveToFile. getDailyItems computes them in
     * folder-scan mode, and the saved-file parser fills them in load mode. They stay null if a
     * named report file is not found.
     */
    private ArrayList<ReportModel> mDailyItems;
    private ReportMode mReportMode = ReportMode.Daily;
    /**
     * A non-null value selects load mode. That choice is made in doInBackground, displayReport and
     * onPostExecute alike.
     */
    private String mReportNameToLoad = null;
    /**
     * Renders a date as abbreviated month, day, year, then the weekday in parentheses, using the
     * default locale. Every ReportModel date text uses it.
     */
    private SimpleDateFormat mReportDateFormat =
            new SimpleDateFormat("MMM d, yyyy (EEEE)", Locale.getDefault());
    private ArrayList<DocumentFile> mRecordFolders;
    /**
     * Overall totals. displayReport replaces this with getTotal() in folder-scan mode, and the
     * parser replaces it in load mode. saveToFile reads it, including its dates for the file name.
     */
    private ReportModel mReportTotal;

    /**
     * Progress counters for the loading text. counts is set to the folder count before scanning,
     * and index is only incremented inside runnables posted to the UI thread.
     */
    int counts=0;
    int index=0;

    private enum ReportMode {
        Daily,
        Weekly,
        Monthly,
        Yearly
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_xrecord_report);

        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mActivity=this;
        mContext=this;

        // Publishes this activity to the shared globals. Later calls such as saveToFile,
        // showReportList and the loader read AppShared.gContext instead of this.
        AppShared.gContext =this;
        AppShared.gActivity =this;
        AppShared.gResources=getResources();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        AppShared.gDisplay = wm.getDefaultDisplay();
        AppShared.display=AppShared.gDisplay;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setTitle("Driving Report");

        // The launching intent must carry extras, because getExtras returns null without them and
        // the next call would throw. It must carry either ReportFileName, or StartDate and
        // EndDate.
        Bundle bundle = getIntent().getExtras();

        mReportNameToLoad = bundle.getString("ReportFileName");
        if(mReportNameToLoad == null) {
            // default report
            mStartDate = bundle.getString("StartDate");
            mEndDate = bundle.getString("EndDate");
            // Only folder-scan mode needs the folder list. In load mode mRecordFolders stays null.
            mRecordFolders = AppXMyRecordsUserFolder.ReportFolderList();
        }

        prepareApp();
    }

    /**
     * Runs once from onCreate. It loads preferences, looks up views, shows the loading panel and
     * keeps the totals card invisible until displayReport runs, then starts loading. Any exception
     * is logged, and the screen stays in whatever state it had reached.
     */
    private void prepareApp() {
        try{

            Util.LoadPreferenceSetting(this);
            Util.CheckAndCreateAppFolders();

            dateStart = (TextView) findViewById(R.id.textViewStart);
            dateEnd = (TextView) findViewById(R.id.textViewEnd);
            duration = (TextView) findViewById(R.id.textViewDuration);
            distance = (TextView) findViewById(R.id.textViewDistance);
            fuel = (TextView) findViewById(R.id.textViewFuel);
            cost = (TextView) findViewById(R.id.textViewCost);
            cardViewTotal = (CardView) findViewById(R.id.cardViewTotal);

            panelLoading = (RelativeLayout) findViewById(R.id.panelLoading);
            progressText = (TextView) findViewById(R.id.textViewProgress);
            cardViewTotal.setVisibility(View.INVISIBLE);
            panelLoading.setVisibility(View.VISIBLE);

            recyclerView = (RecyclerView) findViewById(R.id.recyclerViewItems);

            screenOrientation = getResources().getConfiguration().orientation;

            layoutManager = new LinearLayoutManager(AppXRecordReport.mContext, LinearLayoutManager.VERTICAL, false);
            int span = 1;
            // With a span of 1 and horizontal orientation, landscape shows the items as one row
            // that scrolls sideways. Portrait uses the vertical list.
            layoutManagerGrid = new GridLayoutManager(AppXRecordReport.mContext, span, LinearLayoutManager.HORIZONTAL, false);
            if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                recyclerView.setLayoutManager(layoutManagerGrid);
            } else {
                recyclerView.setLayoutManager(layoutManager);
            }

            mReportTotal = new ReportModel();

            // Must exist before loadData, because the background task appends to it.
            mReports = new ArrayList<ReportModel>();

            loadData();
        }
        catch(Exception err){
            Log.e("ERROR", err.toString());
        }
    }

    // ==========================================================================================
    // Options Menu
    // ==========================================================================================

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.app_xrecordreport,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Both actions fall through to the superclass call after running.
        if (id == R.id.action_report_save) {
            saveToFile();
        }
        else if (id == R.id.action_report_folder) {
            showReportList();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts the loader. On API levels with executeOnExecutor it runs on the thread pool instead
     * of the default serial executor. Failures to start are ignored.
     */
    private void loadData(){

        try {
            AsyncTask loadingTask = new  AppXRecordReport.LoadRecordsTask(panelLoading);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                loadingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                loadingTask.execute();
            }
        } catch(Exception e) {
        }
    }

    /**
     * Groups records by calendar day over the range from mReportTotal.DateStart to DateEnd. It
     * therefore relies on displayReport having set mReportTotal first, which onPostExecute does.
     * If the list is empty, get(0) throws, the catch logs it and an empty list is returned.
     * Example: records spanning three calendar days give three loop passes, and a day with no
     * records adds nothing.
     */
    private ArrayList<ReportModel> getDailyItems(ArrayList<ReportModel> items ) {

        ArrayList<ReportModel> dailyItems = new ArrayList<ReportModel>();

        try {
            ReportModel item = items.get(0);
            Date dateStart = mReportTotal.DateStart;
            Date dateEnd = mReportTotal.DateEnd;
            Date date;
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

            Calendar cal = Calendar.getInstance(Locale.getDefault());
            cal.setTime(dateStart);
            // Formatting to yyyy-MM-dd and parsing back truncates the time to local midnight. The
            // loop can then compare whole days against date2.
            date = dateFormat.parse(dateFormat.format(cal.getTime()));

            Calendar cal2 = Calendar.getInstance(Locale.getDefault());
            cal2.setTime(dateEnd);
            Date date2 = dateFormat.parse(dateFormat.format(cal2.getTime()));

            // walk day by day and total the records started on each day
            while (date.compareTo(date2) <= 0)
            {
                Date date1 = date;
                java.util.List<ReportModel> dayItems =
                        items.stream().filter(
                                    u -> u.DateStart.getYear() == date1.getYear() &&
                                            u.DateStart.getMonth() == date1.getMonth() &&
                                            u.DateStart.getDate() == date1.getDate())
                                .collect(Collectors.toList());
                if(dayItems!=null && dayItems.size()>0) {
                    // Each day is totalled by getTotal(list), so a daily item's DateStart and
                    // DateEnd are the earliest and latest record times within that day.
                    dailyItems.add(getTotal((ArrayList<ReportModel>) dayItems));
                }
                // The calendar keeps the original start time of day while it advances, and each
                // new date is truncated to midnight again.
                cal.add(Calendar.DATE, 1);
                date = dateFormat.parse(dateFormat.format(cal.getTime()));
            }

        } catch (Exception ex) {
            Log.e("ERROR", ex.toString());
        }

        return dailyItems;
    }

    /**
     * Reads the statistics for one record folder from a file named after the folder plus ".gps".
     * It returns null when that file is absent, so the caller skips the folder. On an exception
     * after that point, the partly filled item is still returned and counted. As a side effect it
     * writes AppShared.SpeedMode to match the unit setting.
     */
    private ReportModel analyzeDataUserFolder(DocumentFile subFolder){

        ReportModel item = new ReportModel();

        try {

            String userFolderName = subFolder.getName();
            String gpsFilename = userFolderName + ".gps";

            DocumentFile file = subFolder.findFile(gpsFilename);

            if(file == null) {
                // no GPS file in this folder
                return null;
            }

            // Both dates come from the GPS file's last-modified time, so each folder counts as a
            // single moment for day grouping.
            item.DateStart = item.DateEnd = new Date(file.lastModified());
            AppGpsStatInfo stat = Util.GetGpsStatInformationUserFolder(file);
            if(AppShared.RecordUnit == 2) {
                // Metric unit
                AppShared.SpeedMode=2; // metric unit
                // TotalDistance is divided by 1000 and labelled Km. Example: 25000 with
                // FuelDistancePerUnit 12.5 gives 25 km, 2 liters and a cost of 2 × FuelCost.
                double liters = (stat.TotalDistance/1000.0f)/AppShared.FuelDistancePerUnit;
                item.Distance = stat.TotalDistance/1000.0f;
                item.Duration = stat.TotalTimeMili;
                item.Fuel = liters;
                item.Cost = liters * AppShared.FuelCost;
            }
            else {
                // English unit
                AppShared.SpeedMode=1; // english unit
                // Kilometres are turned into miles with the factor 0.621371, so 10000 m gives about
                // 6.214 miles. Fuel and cost then follow as in the metric branch.
                double gallon = ((stat.TotalDistance/1000.0f)*0.621371)/AppShared.FuelDistancePerUnit ;
                item.Distance = (stat.TotalDistance / 1000.0f) * 0.621371;
                item.Duration = stat.TotalTimeMili;
                item.Fuel = gallon;
                item.Cost = gallon * AppShared.FuelCost;
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }

        return item;
    }

    /**
     * In load mode the parsed mReportTotal is shown as it is. Otherwise it is first rebuilt from
     * mReports. The card becomes visible even if filling the text then fails.
     */
    private void displayReport(){

        try {
            cardViewTotal.setVisibility(View.VISIBLE);

            if(mReportNameToLoad == null) {
                mReportTotal = getTotal();
            }

            distance.setText(mReportTotal.DistanceText());
            duration.setText(mReportTotal.DurationText());
            fuel.setText(mReportTotal.FuelText());
            cost.setText(mReportTotal.CostText());
            dateStart.setText(mReportTotal.DateStartText());
            dateEnd.setText(mReportTotal.DateEndText());
        } catch (Exception ex2) {
            Log.e("Error", ex2.toString());
        }
    }

    /**
     * Sums every field of mReports. On an empty list the sums are 0, but max().get() throws
     * NoSuchElementException, which is caught. The dates then stay null, and the date texts fall
     * back to their fixed string.
     */
    private ReportModel getTotal() {
        ReportModel total=new ReportModel();

        try {
            total.Duration = mReports.stream().mapToLong(u -> u.Duration).sum();
            total.Distance = mReports.stream().mapToDouble(u -> u.Distance).sum();
            total.Fuel = mReports.stream().mapToDouble(u -> u.Fuel).sum();
            total.Cost = mReports.stream().mapToDouble(u -> u.Cost).sum();
            total.DateEnd = mReports.stream().map(u -> u.DateEnd).max(Date::compareTo).get();
            total.DateStart = mReports.stream().map(u -> u.DateStart).min(Date::compareTo).get();
        }
        catch(Exception err){
            Log.e("ERROR", err.toString());
        }

        return total;
    }

    /**
     * Same totalling as getTotal() but over the given list. getDailyItems uses it for each day's
     * records.
     */
    private ReportModel getTotal( final ArrayList<ReportModel> reports) {
        ReportModel total=new ReportModel();

        try {
            total.Duration = reports.stream().mapToLong(u -> u.Duration).sum();
            total.Distance = reports.stream().mapToDouble(u -> u.Distance).sum();
            total.Fuel = reports.stream().mapToDouble(u -> u.Fuel).sum();
            total.Cost = reports.stream().mapToDouble(u -> u.Cost).sum();
            total.DateEnd = reports.stream().map(u -> u.DateEnd).max(Date::compareTo).get();
            total.DateStart = reports.stream().map(u -> u.DateStart).min(Date::compareTo).get();
        }
        catch(Exception err){
            Log.e("ERROR", err.toString());
        }

        return total;
    }

    /**
     * Finds the "reports" folder under the user tree URI, creating the user folders and looking
     * again if it is missing. It then opens AppUserFolders with the start folder "Reports". Any
     * exception is ignored.
     */
    private void showReportFolder(){

        try{
            Uri uri;
            DocumentFile folder, newfile;
            String startFolder = "Reports";

            uri= Uri.parse(AppShared.PrefUserFolder);
            folder = DocumentFile.fromTreeUri(AppShared.gContext, uri).findFile("reports");
            if (folder==null) {
                Util.CheckAndCreateUserFolders(AppShared.PrefUserFolder);
                folder = DocumentFile.fromTreeUri(AppShared.gContext, uri).findFile("reports");
            }
            newfile = DocumentFile.fromTreeUri(AppShared.gContext, folder.getUri());
            Intent i=new Intent(AppXRecordReport.mContext, AppUserFolders.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target activity on the
            // back stack instead of stacking a new one.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);
            Bundle bundle = new Bundle();
            bundle.putString("StartFolder", startFolder);
            i.putExtras(bundle);
            startActivity(i);
        }
        catch(Exception err){
        }
    }

    private void showReportList(){

        try{

            Intent intent = new Intent(AppShared.gContext, AppXReportList.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);

        }
        catch(Exception err){
        }
    }

    /**
     * Writes the current totals and daily items as plain "Key:value" lines. The name is the start
     * day and end day as yyyyMMdd, then "created_", then the current yyyyMMddHHmmss, then ".txt".
     * The loader parses this exact line order by position, so any added, removed or reordered line
     * must be matched there. The toast in the finally block reports the outcome either way.
     */
    private void saveToFile() {
        ParcelFileDescriptor pfd = null;
        FileOutputStream stream = null;
        boolean saved = false;

        try {

            DocumentFile folder, file;
            Uri uri= Uri.parse(AppShared.PrefUserFolder);
            folder = DocumentFile.fromTreeUri(AppShared.gContext, uri).findFile("reports");
            if (folder==null) {
                Util.CheckAndCreateUserFolders(AppShared.PrefUserFolder);
                folder = DocumentFile.fromTreeUri(AppShared.gContext, uri).findFile("reports");
            }

            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            String reportName = sdf1.format(mReportTotal.DateStart) + "_" +
                    sdf1.format(mReportTotal.DateEnd) + "_" + "created_" +
                    sdf2.format(new Date());

            file  = folder.createFile("text",  reportName + ".txt");
            pfd = AppShared.gActivity.getContentResolver().openFileDescriptor(file.getUri(), "w");
            FileDescriptor fd=pfd.getFileDescriptor();
            stream = new FileOutputStream(fd);

            // Polls every 40 ms, and the loop only ends once canWrite returns true.
            while(true) {
                if(file.canWrite()) break;
                Thread.sleep(40);
            }

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

            // getBytes encodes with the platform default charset, which is the same one
            // InputStreamReader uses when the file is read back.
            stream.write("Total\n".getBytes());
            stream.write(("Date Start:" + dateFormat.format(mReportTotal.DateStart) + "\n").getBytes());
            stream.write(("Date End:" + dateFormat.format(mReportTotal.DateEnd) + "\n").getBytes());
            // Raw values carry no unit. Duration is in milliseconds, and distance and fuel are in
            // whatever units RecordUnit selected when they were computed. A loaded report is
            // labelled with the unit setting current at load time.
            stream.write(("Duration:" + String.valueOf(mReportTotal.Duration) + "\n").getBytes());
            stream.write(("Distance:" + String.valueOf(mReportTotal.Distance) + "\n").getBytes());
            stream.write(("Fuel:" + String.valueOf(mReportTotal.Fuel) + "\n").getBytes());
            stream.write(("Cost:" + String.valueOf(mReportTotal.Cost) + "\n").getBytes());

            // These formatted lines contain colons, such as in the duration text. The loader skips
            // them rather than splitting them.
            stream.write(("Duration Value:" + mReportTotal.DurationText() + "\n").getBytes());
            stream.write(("Distance Value:" + mReportTotal.DistanceText() + "\n").getBytes());
            stream.write(("Fuel Value:" + mReportTotal.FuelText() + "\n").getBytes());
            stream.write(("Cost Value:" + mReportTotal.CostText() + "\n").getBytes());

            stream.write(("Daily Items\n").getBytes());

            if(mDailyItems!=null && mDailyItems.size()>0) {
                for(ReportModel item : mDailyItems) {
                    // Each item starts with this "Date:" line. The loader uses it as the item
                    // marker and as the progress text.
                    stream.write(("Date:" + dateFormat.format(item.DateStart) + "\n").getBytes());
                    stream.write(("Date Start:" + dateFormat.format(item.DateStart) + "\n").getBytes());
                    stream.write(("Date End:" + dateFormat.format(item.DateEnd) + "\n").getBytes());
                    stream.write(("Duration:" + String.valueOf(item.Duration) + "\n").getBytes());
                    stream.write(("Distance:" + String.valueOf(item.Distance) + "\n").getBytes());
                    stream.write(("Fuel:" + String.valueOf(item.Fuel) + "\n").getBytes());
                    stream.write(("Cost:" + String.valueOf(item.Cost) + "\n").getBytes());

                    stream.write(("Duration Value:" + item.DurationText() + "\n").getBytes());
                    stream.write(("Distance Value:" + item.DistanceText() + "\n").getBytes());
                    stream.write(("Fuel Value:" + item.FuelText() + "\n").getBytes());
                    stream.write(("Cost Value:" + item.CostText() + "\n").getBytes());
                }
            }

            stream.flush();
            // The finally block closes the stream again, which has no effect on a FileOutputStream
            // that is already closed.
            stream.close();

            // Polls every 20 ms until the file is readable. saved becomes true only after this.
            while(true) {
                if(file.canRead()) break;
                Thread.sleep(20);
            }
            saved = true;
        }
        catch(Exception err)
        {
            Log.e("ERROR", err.toString());
        }
        finally {
            try { if (stream != null) stream.close(); } catch (Exception e) { }
            try { if (pfd != null) pfd.close(); } catch (Exception e) { }
            Toast.makeText(AppShared.gContext, saved ? "Report file saved." : "Report file could not be saved.", Toast.LENGTH_SHORT).show();
        }
    }

    // ==========================================================================================
    // RecyclerView Adapter for report item list
    // ==========================================================================================

    public class RecordItemsAdapter extends RecyclerView.Adapter<ItemViewHolder> {
        /**
         * May be null in load mode if the report file was not found, and getItemCount then reports
         * 0.
         */
        ArrayList<ReportModel> mReportList;

        public RecordItemsAdapter(ArrayList<ReportModel> list) {
            mReportList = list;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Returns null if inflation fails. onBindViewHolder checks for that first.
            ItemViewHolder vh = null;
            View contactView=null;
            try {
                LayoutInflater inflater = LayoutInflater.from(AppXRecordReport.mContext);
                contactView = inflater.inflate(R.layout.cardview_report_list_item, parent, false);
                vh = new ItemViewHolder(contactView);
            }
            catch(Exception err){
            }

            return vh;
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            if(holder==null) return ;
            try {

                holder.SetPosition(position);
                // Each row shows one daily total with its start date as the row date.
                ReportModel model = mReportList.get(position);
                holder.Duration.setText(model.DurationText());
                holder.Distance.setText(model.DistanceText());
                holder.Fuel.setText(model.FuelText());
                holder.Cost.setText(model.CostText());
                holder.Date.setText(model.DateStartText());

            }
            catch(Exception err){
                err.printStackTrace();
            }

        }

        @Override
        public int getItemCount() {
            return mReportList==null? 0 : mReportList.size();
        }
    }

    // ==========================================================================================
    // ViewHolder for report item list
    // ==========================================================================================

    public class ItemViewHolder extends RecyclerView.ViewHolder  {

        /**
         * Row view references looked up once per inflated card, so binding only sets text.
         */
        public int Position;
        public TextView Duration;
        public TextView Distance;
        public TextView Fuel;
        public TextView Cost;
        public TextView Date;

        public ItemViewHolder(View v) {
            super(v);

            Date = (TextView)v.findViewById(R.id.textViewItemDate);
            Duration = (TextView)v.findViewById(R.id.textViewItemDuration);
            Distance = (TextView)v.findViewById(R.id.textViewItemDistance);
            Fuel = (TextView)v.findViewById(R.id.textViewItemFuel);
            Cost = (TextView)v.findViewById(R.id.textViewItemCost);
        }

        public void SetPosition(int pos) { Position=pos; }
    }

    // ==========================================================================================
    // Report data model
    // ==========================================================================================

    private class ReportModel {
        /**
         * Duration is in milliseconds. Distance and fuel are in km and liters, or miles and
         * gallons, depending on AppShared.RecordUnit at computation time. The dates stay null for
         * a total built from an empty list.
         */
        public Date DateStart;
        public Date DateEnd;
        public double Distance = 0;
        public long Duration = 0;
        public double Fuel = 0;
        public double Cost = 0;

        /**
         * If formatting fails, for example on a null date, the error is logged and a fixed
         * placeholder string is returned.
         */
        public String DateStartText() {
            try {
                return mReportDateFormat.format(DateStart);
            }
            catch(Exception ex) { Log.e("ERROR", ex.toString()); }
            return "Jan. 1 1900";
        }

        public String DateEndText() {
            try {
                return mReportDateFormat.format(DateEnd);
            }
            catch(Exception ex) { Log.e("ERROR", ex.toString()); }
            return "Jan. 1 1900";


        }
        /**
         * The unit label follows RecordUnit at call time. String.format uses the default locale,
         * so the decimal separator can be a comma, unlike the String.valueOf values written to
         * files.
         */
        public String DistanceText() {
            try {
                if(AppShared.RecordUnit == 2) {
                    return String.format("%.1f Km", Distance);
                }
                else return String.format("%.1f Miles", Distance);
            }
            catch(Exception ex) { return "0"; }
        }

        /**
         * Splits milliseconds into hours, minutes and seconds. Example: 3,725,000 ms gives 1 h
         * with 125,000 ms left, then 2 min with 5,000 ms left, then 5 s, shown as "01:02:05".
         * Hours above 99 print with more digits.
         */
        public String DurationText() {
            try {
                long millis = Duration;
                long hours = TimeUnit.MILLISECONDS.toHours(millis);
                millis -= TimeUnit.HOURS.toMillis(hours);
                long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
                millis -= TimeUnit.MINUTES.toMillis(minutes);
                long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);
                return String.format("%02d:%02d:%02d", hours, minutes, seconds);
            }
            catch(Exception ex) { return "0"; }
        }

        public String FuelText() {
            try {
                if(AppShared.RecordUnit == 2) {
                    return String.format("%.2f Liters", Fuel);
                }
                else return String.format("%.2f Gallon", Fuel);
            }
            catch(Exception ex) { return "0"; }
        }

        /**
         * Two decimals with no currency sign.
         */
        public String CostText() {
            try {
                return String.format("%.2f", Cost);
            }
            catch(Exception ex) { return "0"; }
        }
    }

    /**
     * A raw AsyncTask. doInBackground runs off the UI thread and only posts progress text through
     * runOnUiThread, and onPostExecute does all view updates.
     */
    public class LoadRecordsTask extends AsyncTask {

        private RelativeLayout mLoading;

        /**
         * Shows the loading panel as soon as the task is built, before it runs.
         */
        public LoadRecordsTask(View loadingPanel){

            try {
                mLoading = (RelativeLayout) loadingPanel;
                if (mLoading != null) mLoading.setVisibility(View.VISIBLE);

            } catch(Exception err){
                err.printStackTrace();
            }}

        @Override
        protected Boolean doInBackground(Object[] objects) {
            InputStream is = null;
            BufferedReader reader = null;

            try {
                if(mReportNameToLoad!=null) {
                    Uri uri;
                    DocumentFile folder, newfile;
                    uri= Uri.parse(AppShared.PrefUserFolder);
                    folder = DocumentFile.fromTreeUri(AppShared.gContext, uri).findFile("reports");
                    if (folder==null) {
                        Util.CheckAndCreateUserFolders(AppShared.PrefUserFolder);
                        folder = DocumentFile.fromTreeUri(AppShared.gContext, uri).findFile("reports");
                    }
                    // If the named file is absent, nothing is parsed. mReportTotal then stays the
                    // empty model from prepareApp, and mDailyItems stays null.
                    newfile = folder.findFile(mReportNameToLoad);
                    if(newfile != null) {
                        is = AppShared.gContext.getContentResolver().openInputStream(newfile.getUri());
                        reader = new BufferedReader(new InputStreamReader(is));
                        String line;
                        String[] tokens;

                        // Discards the "Total" header line.
                        line = reader.readLine();
                        mReportTotal = new ReportModel();
                        line = reader.readLine();
                        // Every field line is split on ":" and index 1 is taken, so the values
                        // must not contain a colon. Dashes in the yyyy-MM-dd text become slashes
                        // before the deprecated Date(String) constructor parses it. Loaded dates
                        // keep only day precision.
                        tokens = line.split(":");
                        mReportTotal.DateStart = new Date(tokens[1].replace("-", "/"));

                        line = reader.readLine();
                        tokens = line.split(":");
                        mReportTotal.DateEnd = new Date(tokens[1].replace("-", "/"));

                        line = reader.readLine();
                        tokens = line.split(":");
                        // A malformed number throws here and the catch ends parsing. The fields
                        // set so far are kept.
                        mReportTotal.Duration = Long.parseLong(tokens[1]);

                        line = reader.readLine();
                        tokens = line.split(":");
                        mReportTotal.Distance = Double.parseDouble(tokens[1]);

                        line = reader.readLine();
                        tokens = line.split(":");
                        mReportTotal.Fuel = Double.parseDouble(tokens[1]);

                        line = reader.readLine();
                        tokens = line.split(":");
                        mReportTotal.Cost = Double.parseDouble(tokens[1]);

                        // skip the formatted value lines and the "Daily Items" header
                        line = reader.readLine();
                        line = reader.readLine();
                        line = reader.readLine();
                        line = reader.readLine();
                        line = reader.readLine();

                        // Each pass reads one 11-line item: the "Date:" marker, six raw fields and
                        // four formatted lines. A file ending mid-item makes readLine return null,
                        // split then throws, and items already added are kept.
                        mDailyItems = new ArrayList<ReportModel>();
                        while (true) {
                            line = reader.readLine();
                            if (line == null) break;

                            tokens = line.split(":");
                            // The value after the colon in the "Date:" marker line becomes the
                            // progress text.
                            lineDate = tokens[1];

                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        index++;
                                        String str = String.format("%s",lineDate);
                                        progressText.setText(str);
                                    }
                                    catch(Exception err){
                                        Log.e("ERROR", err.toString());
                                    }
                                }
                            });

                            ReportModel item = new ReportModel();

                            line = reader.readLine();
                            tokens = line.split(":");
                            item.DateStart = new Date(tokens[1].replace("-", "/"));

                            line = reader.readLine();
                            tokens = line.split(":");
                            item.DateEnd = new Date(tokens[1].replace("-", "/"));

                            line = reader.readLine();
                            tokens = line.split(":");
                            item.Duration = Long.parseLong(tokens[1]);

                            line = reader.readLine();
                            tokens = line.split(":");
                            item.Distance = Double.parseDouble(tokens[1]);

                            line = reader.readLine();
                            tokens = line.split(":");
                            item.Fuel = Double.parseDouble(tokens[1]);

                            line = reader.readLine();
                            tokens = line.split(":");
                            item.Cost = Double.parseDouble(tokens[1]);

                            // Skips the four formatted value lines of the item.
                            line = reader.readLine();
                            line = reader.readLine();
                            line = reader.readLine();
                            line = reader.readLine();

                            mDailyItems.add(item);
                        }
                        reader.close();
                        if(is!=null) is.close();
                    }
                }
                else
                {
                    // default report
                    counts = mRecordFolders.size();
                    // counts is set before the loop so each posted message reads "(n of N)
                    // folderName". A null folder list throws and is caught.
                    for (final  DocumentFile subFolder : mRecordFolders) {
                        // index is incremented on the UI thread, so the progress numbers follow
                        // the order in which the runnables were posted.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    index++;
                                    String str = String.format("(%d of %d) %s", index, counts, subFolder.getName());
                                    progressText.setText(str);
                                }
                                catch(Exception err){
                                    Log.e("ERROR", err.toString());
                                }
                            }
                        });

                        // Folders without a GPS file return null and are left out. The UI thread
                        // does not read mReports until onPostExecute.
                        ReportModel item = analyzeDataUserFolder(subFolder);
                        if(item!=null)
                            mReports.add(item);
                    }
                }
            }
            catch(Exception err){
                err.printStackTrace();
            }
            finally {
                try { if (reader != null) reader.close(); } catch (Exception e) { }
                try { if (is != null) is.close(); } catch (Exception e) { }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Object o) {
            // displayReport must run before getDailyItems, because it sets the mReportTotal dates
            // that bound the day loop.
            try {
                displayReport();
                if(mReportNameToLoad==null) {
                    mDailyItems = getDailyItems(mReports);
                }
                // In load mode this binds the parsed items directly. In folder-scan mode it binds
                // the days grouped just above.
                mAdapter = new RecordItemsAdapter(mDailyItems);
                recyclerView.setAdapter(mAdapter);

                // The loading panel hides only after the adapter is set.
                if (mLoading != null) mLoading.setVisibility(View.GONE);
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
        }
    }

    // ==========================================================================================
    // Member Variables
    // ==========================================================================================

    private RecordItemsAdapter mAdapter = null;

}
