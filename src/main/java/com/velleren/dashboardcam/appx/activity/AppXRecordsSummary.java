/*
 * Shows a summary of one recorded trip. onStart zeroes the running totals and, depending on
 * Util.isUserFolderMode, reads GPS statistics from a File folder or a DocumentFile folder. It
 * fills the duration, distance, fuel, cost, speed and event text views in kilometres or miles,
 * then shows a map image that comes either from a cached .map.png or from a Volley download that
 * is then cached. Callers hand the record over through the static setters before the activity
 * starts, and the analysis, charts and address lookup all read the static mRecordData. Three
 * buttons open a speed chart, a sensor chart or an address panel, and each first hides the others.
 * Tapping an open chart or panel slides it up by its height and hides it, and chart snapshots are
 * stored beside the record as .speed.png and .sensor.png.
 */
package com.velleren.dashboardcam.appx.activity;

import android.animation.Animator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.documentfile.provider.DocumentFile;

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

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class AppXRecordsSummary extends AppCompatActivity {
    /**
     * Folder used in file-path mode, set by SetRecordFolder. loadMapImage passes this static
     * folder, not the one inside mRecordData, when it has to download the map.
     */
    public static File mRecordFolder;
    /**
     * DocumentFile folder used when Util.isUserFolderMode is on, set by SetRecordFolderUserFolder.
     */
    public static DocumentFile mRecordFolder2;
    /**
     * Date range, filter mode and record list handed over by SetRecordsData are kept in these
     * statics next to the single-record fields.
     */
    static Calendar mStartDate;
    static Calendar mEndDate;
    /**
     * Static references to the running activity, assigned in onCreate. The address thread, the map
     * loader and the analysis reach views and services through them, so they always point at the
     * most recently created instance.
     */
    static Context mContext;
    static Activity mActivity;
    public static MyRecordsHelper.RecordData[] mRecordDataList;
    /**
     * The one record whose figures, charts and addresses this screen shows. Either static setter
     * builds it, and every analysis, chart and address method dereferences it. It has to be set
     * before the activity starts, otherwise those methods end in their catch blocks with the
     * placeholders still showing.
     */
    public static MyRecordsHelper.RecordData mRecordData;
    /**
     * Week is the default until SetRecordsData replaces it.
     */
    static MyRecordsHelper.DateFilterMode mDateFilterMode = MyRecordsHelper.DateFilterMode.Week;
    ActionBar actionBar;
    public TextView StartAddress, EndAddress, StartTime, EndTime;
    public Button AddressButton;
    public LinearLayout addressesPanel;
    private AdView adView;
    public Button SpeedButton, SensorButton;
    /**
     * Data sets of the most recently built charts. loadChartSpeed replaces DataSet, and
     * loadChartSensor replaces the X, Y, Z and G sets each time it runs.
     */
    public LineDataSet DataSet = null;
    public LineDataSet DataSetX = null;
    public LineDataSet DataSetY = null;
    public LineDataSet DataSetZ = null;
    public LineDataSet DataSetG = null;
    /**
     * Accumulators filled by analyzeData or analyzeDataUserFolder. Distance and fuel are stored
     * already in the display unit (kilometres and litres, or miles and gallons), and totalDuration
     * is in milliseconds until the formatting step consumes it.
     */
    double totalDistance = 0;
    long totalDuration = 0;
    double totalFuel = 0;
    double totalCost = 0;
    float maxSpeed = 0;
    int totalSensor = 0;
    int totalHardStop = 0;
    int totalHardAccel = 0;
    /**
     * Each analysis adds exactly one record after onStart zeroes these, so avgSpeedCount ends at 1
     * and the shown average equals that record's own AvgSpeed.
     */
    int avgSpeedCount = 0;
    float avgSpeedTotal = 0;
    public LineChart ChartSpeed, ChartSensor;
    public ImageView SpeedImage, SensorImage;
    public RelativeLayout LoadingPanel;
    TextView duration, distance, fuel, cost, max, avg, dates, sensor, hardstop, hardaccel;
    public ImageView MapImage;

    /**
     * Closes the speed chart. If a cached speed image exists, that image is the view that slides
     * out. Otherwise a snapshot of the chart is saved first and the chart itself slides out.
     */
    View.OnClickListener chartSpeedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            try {
                // Slide distance: the view moves up by exactly its own height while its alpha
                // falls to 0.
                float h = ChartSpeed.getHeight();
                boolean imageExists;

                // The .speed.png cache lives in the record's DocumentFile folder or File folder
                // depending on the storage mode. Every cache check, load and save in this activity
                // uses the same split.
                if (Util.isUserFolderMode()) {
                    imageExists = MyRecordsHelper.DataImageExistUserFolder(mRecordData.RecordFolder2, ".speed.png");
                } else {
                    imageExists = MyRecordsHelper.DataImageExist(mRecordData.RecordFolder, ".speed.png");
                }

                // With a cached snapshot, the image is animated out, and both it and the chart are
                // set GONE when the animation ends.
                if (imageExists == true) {
                    SpeedImage.animate().translationY(-h).alpha(0.0f).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            SpeedImage.setVisibility(View.GONE);
                            ChartSpeed.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                } else {

                    // Without a cache, a snapshot is taken before the chart leaves. Posting with
                    // zero delay runs the capture after this click handler has returned on the
                    // main looper.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bmp = ChartSpeed.getChartBitmap();
                            if (bmp != null) {
                                // Only a bitmap with positive width and height is written to the
                                // cache, so a chart that has no size yet leaves no file behind.
                                if (bmp.getWidth() > 0 && bmp.getHeight() > 0) {
                                    if (Util.isUserFolderMode()) {
                                        MyRecordsHelper.SaveDataImageUserFolder(mRecordData.RecordFolder2, bmp, ".speed.png");
                                    } else {
                                        MyRecordsHelper.SaveDataImage(mRecordData.RecordFolder, bmp, ".speed.png");
                                    }
                                }
                            }
                        }
                    }, 0);

                    // GONE is set only when the slide ends, so the chart stays visible while it
                    // moves up and fades.
                    ChartSpeed.animate().translationY(-h).alpha(0.0f).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            ChartSpeed.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Opens the speed chart. It hides the sensor chart, the sensor image and the address panel,
     * rebuilds the speed data, and slides the chart back into place.
     */
    View.OnClickListener buttonSpeedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // Only the views that are currently visible are switched to GONE. Views that are
                // already hidden are left alone.
                if (ChartSensor.getVisibility() == View.VISIBLE) {
                    ChartSensor.setVisibility(View.GONE);
                }
                if (addressesPanel.getVisibility() == View.VISIBLE) {
                    addressesPanel.setVisibility(View.GONE);
                }
                if (SensorImage.getVisibility() == View.VISIBLE) {
                    SensorImage.setVisibility(View.GONE);
                }

                // The speed data is rebuilt on every open, whether or not a cached snapshot
                // exists, so the live chart is what appears.
                loadChartSpeed();

                boolean imageExists;
                if (Util.isUserFolderMode()) {
                    imageExists = MyRecordsHelper.DataImageExistUserFolder(mRecordData.RecordFolder2, ".speed.png");
                } else {
                    imageExists = MyRecordsHelper.DataImageExist(mRecordData.RecordFolder, ".speed.png");
                }

                // A snapshot is scheduled only when no cache exists. The chart is still GONE at
                // this point and becomes visible a few lines below, so the 1000 ms delay gives it
                // time to be laid out and drawn before getChartBitmap reads it.
                if (imageExists == false) {
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bmp = ChartSpeed.getChartBitmap();
                            if (bmp != null) {
                                if (bmp.getWidth() > 0 && bmp.getHeight() > 0) {
                                    if (Util.isUserFolderMode()) {
                                        MyRecordsHelper.SaveDataImageUserFolder(mRecordData.RecordFolder2, bmp, ".speed.png");
                                    } else {
                                        MyRecordsHelper.SaveDataImage(mRecordData.RecordFolder, bmp, ".speed.png");
                                    }
                                }
                            }
                        }
                    }, 1000);
                }

                // The cached-image view is made visible at alpha 0. It shares
                // chartSpeedClickListener, and when a cached image exists that listener fades it
                // and then hides both it and the chart.
                SpeedImage.setVisibility(View.VISIBLE);
                SpeedImage.setAlpha(0.0f);

                ChartSpeed.setVisibility(View.VISIBLE);
                ChartSpeed.setAlpha(1f);

                // Alpha is already 1 here, so the animation only moves the chart back to
                // translationY 0 after an earlier close slid it up.
                ChartSpeed.animate().translationY(0f).alpha(1.0f).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        ChartSpeed.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Opens the sensor view. It hides the speed chart, the speed image and the address panel, then
     * shows either the cached sensor snapshot or a freshly built sensor chart.
     */
    View.OnClickListener buttonSensorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                if (ChartSpeed.getVisibility() == View.VISIBLE) {
                    ChartSpeed.setVisibility(View.GONE);
                }
                if (addressesPanel.getVisibility() == View.VISIBLE) {
                    addressesPanel.setVisibility(View.GONE);
                }
                if (SpeedImage.getVisibility() == View.VISIBLE) {
                    SpeedImage.setVisibility(View.GONE);
                }

                boolean imageExists;
                if (Util.isUserFolderMode()) {
                    imageExists = MyRecordsHelper.DataImageExistUserFolder(mRecordData.RecordFolder2, ".sensor.png");
                } else {
                    imageExists = MyRecordsHelper.DataImageExist(mRecordData.RecordFolder, ".sensor.png");
                }

                // Unlike the speed button, a cached sensor snapshot replaces the chart entirely.
                // The image is loaded and faded in, and loadChartSensor is not called.
                if (imageExists == true) {
                    if (Util.isUserFolderMode()) {
                        SensorImage.setImageBitmap(MyRecordsHelper.LoadDataImageUserFolder(mRecordData.RecordFolder2, ".sensor.png"));
                    } else {
                        SensorImage.setImageBitmap(MyRecordsHelper.LoadDataImage(mRecordData.RecordFolder, ".sensor.png"));
                    }
                    SensorImage.setVisibility(View.VISIBLE);
                    SensorImage.setAlpha(0.0f);
                    SensorImage.animate().translationY(0f).alpha(1.0f).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            SensorImage.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                } else {
                    // Without a cache, the chart data is built and a snapshot is scheduled 1000 ms
                    // later, after the chart below has been made visible. Once that file is saved,
                    // the next open takes the cached-image branch.
                    loadChartSensor();
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bmp = ChartSensor.getChartBitmap();
                            if (bmp != null) {
                                if (bmp.getWidth() > 0 && bmp.getHeight() > 0) {
                                    if (Util.isUserFolderMode()) {
                                        MyRecordsHelper.SaveDataImageUserFolder(mRecordData.RecordFolder2, bmp, ".sensor.png");
                                    } else {
                                        MyRecordsHelper.SaveDataImage(mRecordData.RecordFolder, bmp, ".sensor.png");
                                    }
                                }
                            }
                        }
                    }, 1000);

                    // The chart starts at alpha 0 and fades to 1 while translationY returns to 0.
                    ChartSensor.setVisibility(View.VISIBLE);
                    ChartSensor.setAlpha(0f);
                    ChartSensor.animate().translationY(0f).alpha(1.0f).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            ChartSensor.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Closes the sensor view. Like the speed close, it animates the cached image when one exists,
     * and otherwise snapshots the chart first and slides the chart out.
     */
    View.OnClickListener chartSensorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            try {

                // The view slides up by the chart's height in both branches, including when it is
                // the image that moves.
                float h = ChartSensor.getHeight();
                boolean imageExists;
                if (Util.isUserFolderMode()) {
                    imageExists = MyRecordsHelper.DataImageExistUserFolder(mRecordData.RecordFolder2, ".sensor.png");
                } else {
                    imageExists = MyRecordsHelper.DataImageExist(mRecordData.RecordFolder, ".sensor.png");
                }

                // When a cached snapshot exists, the image is what is on screen. It slides out,
                // and then both the chart and the image are set GONE.
                if (imageExists == true) {
                    SensorImage.animate().translationY(-h).alpha(0.0f).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            ChartSensor.setVisibility(View.GONE);
                            SensorImage.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                } else {
                    // The zero-delay post captures the chart after this handler returns, before
                    // the slide-out below has moved it far.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bmp = ChartSensor.getChartBitmap();
                            if (bmp != null) {
                                if (bmp.getWidth() > 0 && bmp.getHeight() > 0) {
                                    if (Util.isUserFolderMode()) {
                                        MyRecordsHelper.SaveDataImageUserFolder(mRecordData.RecordFolder2, bmp, ".sensor.png");
                                    } else {
                                        MyRecordsHelper.SaveDataImage(mRecordData.RecordFolder, bmp, ".sensor.png");
                                    }
                                }
                            }
                        }
                    }, 0);

                    // At the end of this slide, both sensor views are set GONE and the three open
                    // buttons are set visible.
                    ChartSensor.animate().translationY(-h).alpha(0f).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            ChartSensor.setVisibility(View.GONE);
                            SensorImage.setVisibility(View.GONE);

                            SpeedButton.setVisibility(View.VISIBLE);
                            SensorButton.setVisibility(View.VISIBLE);
                            AddressButton.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Opens the address panel after hiding both charts and both cached images.
     */
    View.OnClickListener buttonAddressClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                if (ChartSensor.getVisibility() == View.VISIBLE) {
                    ChartSensor.setVisibility(View.GONE);
                }
                if (ChartSpeed.getVisibility() == View.VISIBLE) {
                    ChartSpeed.setVisibility(View.GONE);
                }
                if (SensorImage.getVisibility() == View.VISIBLE) {
                    SensorImage.setVisibility(View.GONE);
                }
                if (SpeedImage.getVisibility() == View.VISIBLE) {
                    SpeedImage.setVisibility(View.GONE);
                }

                // The times are filled before the panel becomes visible; the addresses follow once
                // their lookups return.
                loadAddresses();
                // The panel starts transparent and fades in while translationY returns to 0, which
                // undoes the upward slide from addressPanelClickListener.
                addressesPanel.setVisibility(View.VISIBLE);
                addressesPanel.setAlpha(0f);
                addressesPanel.animate().translationY(0f).alpha(1.0f).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        addressesPanel.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Closes the address panel by sliding it up by its height and fading it. When the animation
     * ends, the panel is GONE and the three open buttons are set visible.
     */
    View.OnClickListener addressPanelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                float h = addressesPanel.getHeight();
                addressesPanel.animate().translationY(-h).alpha(0f).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        addressesPanel.setVisibility(View.GONE);
                        SpeedButton.setVisibility(View.VISIBLE);
                        SensorButton.setVisibility(View.VISIBLE);
                        AddressButton.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Sets the static references and the AppShared globals before prepareApp, so helpers that read
     * AppShared.gContext, gActivity or gResources see this activity. The toolbar title is a
     * placeholder until the analysis in onStart replaces it with the record's date.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_xrecords_summary);

        mActivity = this;
        mContext = this;
        AppShared.gContext = this;
        AppShared.gActivity = this;
        AppShared.gResources = this.getResources();
        // AppShared.gDisplay and AppShared.display end up referring to the same default Display.
        AppShared.gDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        AppShared.display = AppShared.gDisplay;

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setTitle("Record Summary");

        // prepareApp looks up the views and attaches the listeners. loadAd runs after it and only
        // touches the ad view.
        prepareApp();
        loadAd();
    }

    /**
     * Looks up the views, writes zero placeholders in the unit chosen by AppShared.RecordUnit,
     * hides the charts, cached images and address panel, and attaches the click listeners. An
     * exception part way through leaves the later fields unassigned, and the printed stack trace
     * is the only trace of it.
     */
    private void prepareApp() {
        try {

            duration = findViewById(R.id.textViewDuration);
            distance = findViewById(R.id.textViewDistance);
            fuel = findViewById(R.id.textViewFuel);
            cost = findViewById(R.id.textViewCost);
            max = findViewById(R.id.textViewMax);
            avg = findViewById(R.id.textViewAvg);
            sensor = findViewById(R.id.textViewSensor);
            hardstop = findViewById(R.id.textViewHardStop);
            hardaccel = findViewById(R.id.textViewHardAccel);

            // RecordUnit 1 selects the mile labels here. The analysis methods test for 2 instead,
            // so the two agree for the values 1 and 2.
            if (AppShared.RecordUnit == 1) {
                duration.setText("00:00:00");
                distance.setText("0 Miles");
                fuel.setText("0 Gallons");
                cost.setText("0.00");
                max.setText("0 MPH");
                avg.setText("0 MPH");
                sensor.setText("0");
                hardstop.setText("0");
                hardaccel.setText("0");
            } else {
                duration.setText("00:00:00");
                distance.setText("0 KM");
                fuel.setText("0 Litters");
                cost.setText("0.00");
                max.setText("0 KPH");
                avg.setText("0 KPH");
                sensor.setText("0");
                hardstop.setText("0");
                hardaccel.setText("0");
            }

            // Both charts and the address panel start GONE. The open buttons make them visible and
            // animate translationY back to 0.
            ChartSpeed = findViewById(R.id.lineChartSpeed);
            ChartSpeed.setY(-ChartSpeed.getHeight());
            ChartSpeed.setVisibility(View.GONE);

            ChartSensor = findViewById(R.id.lineChartSensor);
            ChartSensor.setY(-ChartSensor.getHeight());
            ChartSensor.setVisibility(View.GONE);

            addressesPanel = findViewById(R.id.layoutAddresses);
            addressesPanel.setY(-addressesPanel.getHeight());
            addressesPanel.setVisibility(View.GONE);

            StartAddress = findViewById(R.id.textViewStartAddress);
            EndAddress = findViewById(R.id.textViewEndAddress);
            StartTime = findViewById(R.id.textViewStartTime);
            EndTime = findViewById(R.id.textViewEndTime);

            AddressButton = findViewById(R.id.buttonLocations);

            MapImage = findViewById(R.id.mapImage);
            SpeedImage = findViewById(R.id.speedImage);
            SensorImage = findViewById(R.id.sensorImage);

            SpeedImage.setVisibility(View.GONE);
            SensorImage.setVisibility(View.GONE);

            LoadingPanel = findViewById(R.id.panelLoading);

            SpeedButton = findViewById(R.id.buttonChartSpeed);
            SensorButton = findViewById(R.id.buttonChartSensor);

            // Each chart and its cached-image view share one close listener, so tapping either one
            // closes the view the same way.
            ChartSpeed.setOnClickListener(chartSpeedClickListener);
            SpeedButton.setOnClickListener(buttonSpeedClickListener);

            ChartSensor.setOnClickListener(chartSensorClickListener);
            SensorButton.setOnClickListener(buttonSensorClickListener);

            addressesPanel.setOnClickListener(addressPanelClickListener);
            AddressButton.setOnClickListener(buttonAddressClickListener);

            // Tapping a cached image runs the same close path as tapping the chart it stands for.
            SpeedImage.setOnClickListener(chartSpeedClickListener);
            SensorImage.setOnClickListener(chartSensorClickListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static hand-over for file-path mode: stores the folder and builds the RecordData that
     * onStart reads. If the RecordData constructor throws, mRecordFolder is already updated but
     * mRecordData keeps its previous value.
     */
    public static void SetRecordFolder(File folder) {
        try {
            mRecordFolder = folder;
            MyRecordsHelper rh = new MyRecordsHelper();
            // RecordData is an inner class of MyRecordsHelper, so a helper instance is needed to
            // construct it.
            mRecordData = rh.new RecordData(mRecordFolder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same hand-over for a DocumentFile folder. Only mRecordFolder2 and mRecordData change, and
     * mRecordFolder keeps whatever it held before.
     */
    public static void SetRecordFolderUserFolder(DocumentFile folder) {
        try {
            mRecordFolder2 = folder;
            MyRecordsHelper rh = new MyRecordsHelper();
            mRecordData = rh.new RecordData(mRecordFolder2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the record list, filter mode and date range by reference. The caller's array and
     * Calendar objects are shared, not copied.
     */
    public static void SetRecordsData(MyRecordsHelper.RecordData[] recordDataList, MyRecordsHelper.DateFilterMode dateFilterMode, Calendar startDate, Calendar endDate) {
        try {
            mRecordDataList = recordDataList;
            mDateFilterMode = dateFilterMode;
            mStartDate = startDate;
            mEndDate = endDate;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Analysis runs on every onStart, not once in onCreate, so the totals are cleared first and a
     * return to this screen shows the same figures.
     */
    @Override
    public void onStart() {
        try {
            super.onStart();
            // Each chained assignment runs right to left, so the 0 only ever widens: float to
            // double in this statement and int to long in the next. Putting a wider field to the
            // right of a narrower one would not compile.
            totalDistance = totalFuel = totalCost = maxSpeed = avgSpeedTotal = 0;
            totalDuration = totalSensor = totalHardStop = totalHardAccel = avgSpeedCount = 0;

            // The storage mode decides which analysis runs. Both add the one record to the zeroed
            // totals, write the figures and then load the map image.
            if (Util.isUserFolderMode()) {
                analyzeDataUserFolder();
            } else {
                analyzeData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the record in mRecordData to the totals, writes the figures into the text views and
     * shows the map. It runs on the main thread from onStart. When the record has no GPS file, it
     * returns before touching any text or the map, so the placeholders from prepareApp stay.
     */
    private void analyzeData() {
        try {

            File gpsFile = mRecordData.Data.GpsFile;
            SimpleDateFormat sdf = new SimpleDateFormat("MMMM d, yyyy hh:mm a", Locale.getDefault());

            if (gpsFile == null)
                return;

            // The title becomes the GPS file's last-modified time, formatted in the default locale
            // with full month name, day, year and 12-hour time.
            final String dates = sdf.format(new Date(gpsFile.lastModified()));

            // runOnUiThread runs the action at once when already on the main thread, as it is from
            // onStart. It posts the action when called from AnalyzeDataTask's worker thread.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    actionBar.setTitle(dates);
                }
            });

            // Statistics are read from the path string stored in the record, not from the GpsFile
            // object checked above.
            AppGpsStatInfo gpsStat = Util.GetGpsStatInformation(mRecordData.GpsFilePath);

            // RecordUnit 2 selects kilometres and litres and sets AppShared.SpeedMode to 2. Any
            // other value selects miles and gallons and sets it to 1.
            if (AppShared.RecordUnit == 2) {
                AppShared.SpeedMode = 2;
                // Metres become kilometres here: a TotalDistance of 50,000 adds 50 km.
                totalDistance += gpsStat.TotalDistance / 1000; // KMs
                totalDuration += gpsStat.TotalTimeMili; // Milliseconds
                // Fuel is distance divided by AppShared.FuelDistancePerUnit, and cost is fuel
                // times AppShared.FuelCost. For example, 50 km at 12.5 km per litre is 4 litres,
                // and at a cost of 1.5 per litre that adds 6.00.
                double fuel = gpsStat.TotalDistance / 1000 / AppShared.FuelDistancePerUnit; // KM / KM per liter = liters
                totalFuel += fuel; // Liters
                totalCost += (fuel * AppShared.FuelCost);
                // maxSpeed and avgSpeedTotal keep the unscaled values in both branches. The mile
                // display multiplies by 0.621371 only when formatting.
                maxSpeed = (gpsStat.MaxSpeed > maxSpeed) ? gpsStat.MaxSpeed : maxSpeed;

                // Each call adds one AvgSpeed and one count, so after onStart's reset the average
                // shown is this record's own value.
                avgSpeedTotal += gpsStat.AvgSpeed;
                ++avgSpeedCount;
                // Event counts come from the record's stored summary, not from gpsStat.
                totalSensor += mRecordData.Data.Summary.VehicleEvents;
                totalHardAccel += mRecordData.Data.Summary.HardAcceleration;
                totalHardStop += mRecordData.Data.Summary.HardStop;
            } else {
                AppShared.SpeedMode = 1;
                // Kilometres are scaled by 0.621371 to give miles. For example, 10 km becomes 6.214,
                // and at FuelDistancePerUnit 25 that is about 0.25 of a fuel unit.
                totalDistance += ((gpsStat.TotalDistance / 1000) * 0.621371); // Miles
                totalDuration += gpsStat.TotalTimeMili; // Milliseconds
                double fuel = (gpsStat.TotalDistance / 1000) * 0.621371 / AppShared.FuelDistancePerUnit; // miles / miles per gallon = gallons
                totalFuel += fuel; // Gallons
                totalCost += (fuel * AppShared.FuelCost);
                maxSpeed = (gpsStat.MaxSpeed > maxSpeed) ? gpsStat.MaxSpeed : maxSpeed;

                avgSpeedTotal += gpsStat.AvgSpeed;
                ++avgSpeedCount;
                totalSensor += mRecordData.Data.Summary.VehicleEvents;
                totalHardAccel += mRecordData.Data.Summary.HardAcceleration;
                totalHardStop += mRecordData.Data.Summary.HardStop;
            }

            // Splits the total into hours, minutes and seconds by subtracting each whole part. For
            // example, 3,725,000 ms gives hh 1, leaves 125,000 ms for mm 2, and leaves 5,000 ms
            // for ss 5, shown as 01:02:05. Afterwards totalDuration holds only the leftover under
            // one minute.
            long hh = TimeUnit.MILLISECONDS.toHours(totalDuration);
            totalDuration -= TimeUnit.HOURS.toMillis(hh);
            long mm = TimeUnit.MILLISECONDS.toMinutes(totalDuration);
            totalDuration -= TimeUnit.MINUTES.toMillis(mm);
            long ss = TimeUnit.MILLISECONDS.toSeconds(totalDuration);

            // %02d pads to at least two digits but does not cap the hours, so 100 hours prints as
            // 100:00:00.
            final String dur = String.format("%02d:%02d:%02d", hh, mm, ss);
            if (AppShared.RecordUnit == 2) {
                duration.setText(dur);
                distance.setText(String.format("%.1f KM", totalDistance));
                fuel.setText(String.format("%.2f Liters", totalFuel));
                cost.setText(String.format("%.2f", totalCost));
                max.setText(String.format("%.0f KPH", maxSpeed));
                // Float division by avgSpeedCount, then %.0f rounds, so an average of 54.6 shows
                // as 55 KPH.
                avg.setText(String.format("%.0f KPH", avgSpeedTotal / avgSpeedCount));
                sensor.setText(String.valueOf(totalSensor));
                hardstop.setText(String.valueOf(totalHardStop));
                hardaccel.setText(String.valueOf(totalHardAccel));
            } else {
                duration.setText(dur);
                distance.setText(String.format("%.1f Miles", totalDistance));
                fuel.setText(String.format("%.2f Gallon", totalFuel));
                cost.setText(String.format("%.2f", totalCost));
                // Mile mode converts speeds only at display time: a stored maximum of 100 prints
                // as 62 MPH, and the average goes through the same factor.
                max.setText(String.format("%.0f MPH", maxSpeed * 0.621371));
                avg.setText(String.format("%.0f MPH", (avgSpeedTotal / avgSpeedCount) * 0.621371));
                sensor.setText(String.valueOf(totalSensor));
                hardstop.setText(String.valueOf(totalHardStop));
                hardaccel.setText(String.valueOf(totalHardAccel));
            }

            // The file-path map loader matches the File-based record read above.
            loadMapImage();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Same steps as analyzeData for a DocumentFile record. There is no early return for a null
     * GpsFile2; in that case lastModified throws, and the catch skips the figures and the map.
     */
    private void analyzeDataUserFolder() {
        try {

            DocumentFile gpsFile = mRecordData.Data.GpsFile2;
            SimpleDateFormat sdf = new SimpleDateFormat("MMMM d, yyyy hh:mm a", Locale.getDefault());
            final String dates = sdf.format(new Date(gpsFile.lastModified()));

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    actionBar.setTitle(dates);
                }
            });

            // Statistics here come from GetGpsStatInformationUserFolder, which is given the
            // record's GpsFile member.
            AppGpsStatInfo gpsStat = Util.GetGpsStatInformationUserFolder(mRecordData.GpsFile);
            if (AppShared.RecordUnit == 2) {
                AppShared.SpeedMode = 2;
                totalDistance += gpsStat.TotalDistance / 1000; // KMs
                totalDuration += gpsStat.TotalTimeMili; // Milliseconds
                double fuel = gpsStat.TotalDistance / 1000 / AppShared.FuelDistancePerUnit; // KM / KM per liter = liters
                totalFuel += fuel; // Liters
                totalCost += (fuel * AppShared.FuelCost);
                maxSpeed = (gpsStat.MaxSpeed > maxSpeed) ? gpsStat.MaxSpeed : maxSpeed;

                avgSpeedTotal += gpsStat.AvgSpeed;
                ++avgSpeedCount;
                totalSensor += mRecordData.Data.Summary.VehicleEvents;
                totalHardAccel += mRecordData.Data.Summary.HardAcceleration;
                totalHardStop += mRecordData.Data.Summary.HardStop;

            } else {
                AppShared.SpeedMode = 1;
                totalDistance += ((gpsStat.TotalDistance / 1000) * 0.621371); // Miles
                totalDuration += gpsStat.TotalTimeMili; // Milliseconds
                double fuel = (gpsStat.TotalDistance / 1000) * 0.621371 / AppShared.FuelDistancePerUnit; // miles / miles per gallon = gallons
                totalFuel += fuel; // Gallons
                totalCost += (fuel * AppShared.FuelCost);
                maxSpeed = (gpsStat.MaxSpeed > maxSpeed) ? gpsStat.MaxSpeed : maxSpeed;

                avgSpeedTotal += gpsStat.AvgSpeed;
                ++avgSpeedCount;
                totalSensor += mRecordData.Data.Summary.VehicleEvents;
                totalHardAccel += mRecordData.Data.Summary.HardAcceleration;
                totalHardStop += mRecordData.Data.Summary.HardStop;
            }

            long hh = TimeUnit.MILLISECONDS.toHours(totalDuration);
            totalDuration -= TimeUnit.HOURS.toMillis(hh);
            long mm = TimeUnit.MILLISECONDS.toMinutes(totalDuration);
            totalDuration -= TimeUnit.MINUTES.toMillis(mm);
            long ss = TimeUnit.MILLISECONDS.toSeconds(totalDuration);

            final String dur = String.format("%02d:%02d:%02d", hh, mm, ss);
            if (AppShared.RecordUnit == 2) {
                duration.setText(dur);
                distance.setText(String.format("%.1f KM", totalDistance));
                fuel.setText(String.format("%.2f Liters", totalFuel));
                cost.setText(String.format("%.2f", totalCost));
                max.setText(String.format("%.0f KPH", maxSpeed));
                avg.setText(String.format("%.0f KPH", avgSpeedTotal / avgSpeedCount));
                sensor.setText(String.valueOf(totalSensor));
                hardstop.setText(String.valueOf(totalHardStop));
                hardaccel.setText(String.valueOf(totalHardAccel));
            } else {
                duration.setText(dur);
                distance.setText(String.format("%.1f Miles", totalDistance));
                fuel.setText(String.format("%.2f Gallon", totalFuel));
                cost.setText(String.format("%.2f", totalCost));
                max.setText(String.format("%.0f MPH", maxSpeed * 0.621371));
                avg.setText(String.format("%.0f MPH", (avgSpeedTotal / avgSpeedCount) * 0.621371));
                sensor.setText(String.valueOf(totalSensor));
                hardstop.setText(String.valueOf(totalHardStop));
                hardaccel.setText(String.valueOf(totalHardAccel));
            }

            // onStart calls this method only when user-folder mode is on, so this check picks
            // loadMapImageUserFolder unless the mode changes in between.
            if (Util.isUserFolderMode()) {
                loadMapImageUserFolder();
            } else {
                loadMapImage();
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * AsyncTask that runs analyzeData in doInBackground and then, on the main thread in
     * onPostExecute, formats the totals into the text views again.
     */
    public class AnalyzeDataTask extends AsyncTask {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                analyzeData();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Same hours, minutes and seconds split as in analyzeData, applied to whatever
            // totalDuration holds when the task finishes.
            long hh = TimeUnit.MILLISECONDS.toHours(totalDuration);
            totalDuration -= TimeUnit.HOURS.toMillis(hh);
            long mm = TimeUnit.MILLISECONDS.toMinutes(totalDuration);
            totalDuration -= TimeUnit.MINUTES.toMillis(mm);
            long ss = TimeUnit.MILLISECONDS.toSeconds(totalDuration);

            String dur = String.format("%02d:%02d:%02d", hh, mm, ss);
            if (AppShared.RecordUnit == 2) {
                duration.setText(dur);
                distance.setText(String.format("%.1f KM", totalDistance));
                fuel.setText(String.format("%.2f Liters", totalFuel));
                cost.setText(String.format("%.2f", totalCost));
                max.setText(String.format("%.0f KPH", maxSpeed));
                avg.setText(String.format("%.0f KPH", avgSpeedTotal / avgSpeedCount));
                sensor.setText(String.valueOf(totalSensor));
                hardstop.setText(String.valueOf(totalHardStop));
                hardaccel.setText(String.valueOf(totalHardAccel));
            } else {
                duration.setText(dur);
                distance.setText(String.format("%.1f Miles", totalDistance));
                fuel.setText(String.format("%.2f Gallon", totalFuel));
                cost.setText(String.format("%.2f", totalCost));
                max.setText(String.format("%.0f MPH", maxSpeed * 0.621371));
                avg.setText(String.format("%.0f MPH", (avgSpeedTotal / avgSpeedCount) * 0.621371));
                sensor.setText(String.valueOf(totalSensor));
                hardstop.setText(String.valueOf(totalHardStop));
                hardaccel.setText(String.valueOf(totalHardAccel));
            }
        }
    }

    /**
     * Shows the cached .map.png from the record's File folder and hides the loading panel when the
     * file exists. Otherwise it starts a download that saves the image for next time.
     */
    private void loadMapImage() {
        try {
            if (MyRecordsHelper.DataImageExist(mRecordData.RecordFolder, ".map.png") == true) {
                MapImage.setImageBitmap(MyRecordsHelper.LoadDataImage(mRecordData.RecordFolder, ".map.png"));
                LoadingPanel.setVisibility(View.GONE);
                MapImage.setVisibility(View.VISIBLE);
            } else {
                loadAndSaveMapImage(mRecordFolder);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * DocumentFile version of loadMapImage: it uses the same cached-file check and falls back to
     * the user-folder download.
     */
    private void loadMapImageUserFolder() {
        try {
            if (MyRecordsHelper.DataImageExistUserFolder(mRecordData.RecordFolder2, ".map.png") == true) {
                MapImage.setImageBitmap(MyRecordsHelper.LoadDataImageUserFolder(mRecordData.RecordFolder2, ".map.png"));
                LoadingPanel.setVisibility(View.GONE);
                MapImage.setVisibility(View.VISIBLE);
            } else {
                loadAndSaveMapImageUserFolder(mRecordFolder2);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a map image URL from the record folder and loads it with Volley. On success the image
     * is saved as .map.png, so the next loadMapImage takes the cached branch. On a request error
     * the stock map icon is shown and nothing is saved.
     */
    private void loadAndSaveMapImage(final File recordFolder) {
        try {
            String imageUrl = MyRecordsHelper.GenerateMapImageUrl(recordFolder);
            Log.i("DBG", imageUrl);

            // Each call creates its own bitmap cache, while all map loads share one request
            // queue.
            ImageLoader imageLoader = new ImageLoader(MyRecordsHelper.GetMapQueue(mContext), new LruBitmapCache(mContext));
            // Volley's ImageLoader.get has to be called on the main thread and delivers its
            // callbacks there, so the listener can update views directly.
            imageLoader.get(imageUrl, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                    try {
                        Bitmap bmp = response.getBitmap();
                        // ImageLoader calls onResponse at once with a null bitmap when the image
                        // is not in its cache. Returning here keeps the loading panel up until the
                        // real response arrives.
                        if (bmp == null) {
                            return;
                        }
                        // The bitmap is written to the record folder first, then shown, and the
                        // loading panel is hidden.
                        MyRecordsHelper.SaveDataImage(recordFolder, bmp, ".map.png");
                        MapImage.setImageBitmap(bmp);
                        LoadingPanel.setVisibility(View.GONE);
                        MapImage.setVisibility(View.VISIBLE);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError arg0) {
                    // On a request error, the drawable icon takes the map's place so the screen
                    // does not stay on the loading panel.
                    MapImage.setImageResource(R.drawable.ic_action_map);
                    LoadingPanel.setVisibility(View.GONE);
                    MapImage.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception ex) {
            // If building the URL or starting the request throws, the stock map icon is shown
            // and the loading panel is hidden.
            ex.printStackTrace();
            MapImage.setImageResource(R.drawable.ic_action_map);
            LoadingPanel.setVisibility(View.GONE);
            MapImage.setVisibility(View.VISIBLE);
            return;
        }

    }

    /**
     * DocumentFile version of the map download. It saves through SaveDataImageUserFolder and uses
     * the same null-bitmap and error handling.
     */
    private void loadAndSaveMapImageUserFolder(final DocumentFile recordFolder) {
        try {
            String imageUrl = MyRecordsHelper.GenerateMapImageUrlUserFolder(recordFolder);
            Log.i("DBG", imageUrl);

            ImageLoader imageLoader = new ImageLoader(MyRecordsHelper.GetMapQueue(mContext), new LruBitmapCache(mContext));
            imageLoader.get(imageUrl, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                    try {
                        Bitmap bmp = response.getBitmap();
                        if (bmp == null) {
                            return;
                        }

                        // The saved file lets loadMapImageUserFolder show the image from the
                        // folder on the next visit without a request.
                        MyRecordsHelper.SaveDataImageUserFolder(recordFolder, bmp, ".map.png");
                        MapImage.setImageBitmap(bmp);
                        LoadingPanel.setVisibility(View.GONE);
                        MapImage.setVisibility(View.VISIBLE);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError arg0) {
                    MapImage.setImageResource(R.drawable.ic_action_map);
                    LoadingPanel.setVisibility(View.GONE);
                    MapImage.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception ex) {
            // Same outcome as the file-path version when setup throws.
            ex.printStackTrace();
            MapImage.setImageResource(R.drawable.ic_action_map);
            LoadingPanel.setVisibility(View.GONE);
            MapImage.setVisibility(View.VISIBLE);
            return;
        }

    }

    /**
     * AsyncTask form of the address lookup. onPreExecute writes placeholder texts, doInBackground
     * reads the first and last GPS entries and posts the lookups and time formatting to the main
     * thread, and onPostExecute copies the four result fields into the views.
     */
    public class LoadAddressTask extends AsyncTask {

        /**
         * Results are kept in fields so the runnable posted from doInBackground and the later
         * onPostExecute can share them.
         */
        String startAddress, endAddress, startTime, endTime;

        @Override
        protected void onPreExecute() {
            StartAddress.setText("NA");
            EndAddress.setText("NA");
            StartTime.setText("Start time:");
            EndTime.setText("End time:");
        }

        protected Void doInBackground(Object[] arg0) {
            try {
                int count = mRecordData.Data.GpsEntries.size();
                // Entry 0 and entry count are taken as the trip's start and end, the same pair
                // that loadAddresses and both charts use.
                final AppGps.Gps startGps = mRecordData.Data.GetGpsEntry(0);
                final AppGps.Gps endGps = mRecordData.Data.GetGpsEntry(count);

                mActivity.runOnUiThread(new Runnable() {
                    public void run() {

                        startAddress = MyRecordsHelper.GetAddressFromLocation(mContext, startGps.latitude, startGps.longitude, null);
                        endAddress = MyRecordsHelper.GetAddressFromLocation(mContext, endGps.latitude, endGps.longitude, null);

                        // Times are formatted in the default locale with full month name, seconds
                        // and a 12-hour clock.
                        SimpleDateFormat sdf = new SimpleDateFormat("MMMM d, yyyy h:mm:ss a", Locale.getDefault());
                        startTime = "" + sdf.format(new Date(startGps.time));
                        endTime = "" + sdf.format(new Date(endGps.time));
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Any field still null at this point is passed to setText as it stands.
         */
        protected void onPostExecute(Object result) {
            try {
                StartAddress.setText(startAddress);
                EndAddress.setText(endAddress);
                StartTime.setText(startTime);
                EndTime.setText(endTime);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Wraps loadChartSpeed in an AsyncTask. Its onPreExecute and onPostExecute are empty.
     */
    public class LoadChartSpeedTask extends AsyncTask {

        protected void onPreExecute() {


        }

        protected Object doInBackground(Object[] arg0) {

            loadChartSpeed();


            return null;
        }

        protected void onPostExecute(Object result) {


        }
    }

    /**
     * Configures ChartSpeed and fills it with one speed series from mRecordData. The x axis turns
     * the entry index into elapsed time, and the left axis runs from 0 to a quarter above the
     * record's maximum speed. An exception before setData is printed, and the chart keeps its
     * earlier data.
     */
    private void loadChartSpeed() {
        try {

            ChartSpeed.getDescription().setEnabled(false);
            // Touch stays on while drag and scale are off, so the chart cannot be panned or
            // zoomed.
            ChartSpeed.setTouchEnabled(true);
            ChartSpeed.setDragDecelerationFrictionCoef(0.9f);
            ChartSpeed.setDragEnabled(false);
            ChartSpeed.setScaleEnabled(false);
            ChartSpeed.setDrawGridBackground(false);
            ChartSpeed.setHighlightPerDragEnabled(true);
            ChartSpeed.setBackgroundColor(Color.WHITE);

            // With zero viewport offsets the plot fills the whole view, and the axis labels are
            // placed inside the chart area.
            ChartSpeed.setViewPortOffsets(0.0f, 0.0f, 0.0f, 0.0f);
            Legend legendS = ChartSpeed.getLegend();
            legendS.setEnabled(true);
            legendS.setPosition(Legend.LegendPosition.BELOW_CHART_RIGHT);
            legendS.setFormSize(10f);
            legendS.setForm(Legend.LegendForm.SQUARE);
            legendS.setTextColor(ColorTemplate.getHoloBlue());
            legendS.setXEntrySpace(5f);
            legendS.setYEntrySpace(5f);

            XAxis xAxis = ChartSpeed.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.TOP_INSIDE);
            xAxis.setTextSize(10f);
            // This white label colour is replaced by the dark grey set a few lines below.
            xAxis.setTextColor(Color.WHITE);
            xAxis.setDrawAxisLine(false);
            xAxis.setDrawGridLines(true);

            xAxis.setTextColor(Color.rgb(60, 60, 60));
            xAxis.setCenterAxisLabels(true);

            // count is the number of stored GPS entries. It sizes the loop below and divides the
            // time span. A count of 0 makes the interval division throw ArithmeticException, which
            // ends in the catch with no data set.
            int count = mRecordData.Data.GpsEntries.size();
            final AppGps.Gps startGps = mRecordData.Data.GetGpsEntry(0);
            final AppGps.Gps endGps = mRecordData.Data.GetGpsEntry(count);

            // average time per entry, used to turn entry indexes into elapsed time labels
            final long interval = (endGps.time - startGps.time) / count;
            // For example, a 600,000 ms span over 300 entries gives an interval of 2,000 ms. The x
            // value 45 becomes 90,000 ms, which sdf2 prints as 00:01:30 in a time zone whose
            // offset is a whole number of hours.
            final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            final SimpleDateFormat sdf2 = new SimpleDateFormat("00:mm:ss");
            // Only sdf is set to UTC, so its hour field shows elapsed hours from the epoch-based
            // Date rather than a local clock hour.
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            xAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    long t = (long) (value * interval);
                    // Below one hour of elapsed time, sdf2 prints a literal 00 for the hours,
                    // because digits in a SimpleDateFormat pattern are not pattern letters. From
                    // one hour on, sdf prints an hour field.
                    if (t >= TimeUnit.HOURS.toMillis(1)) {
                        return sdf.format(new Date(t));
                    } else {
                        return sdf2.format(new Date(t));
                    }
                }
            });

            YAxis leftAxis = ChartSpeed.getAxisLeft();
            leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
            leftAxis.setTextColor(ColorTemplate.getHoloBlue());
            leftAxis.setDrawGridLines(true);
            leftAxis.setAxisMinimum(0f);

            // The axis top is 25% above the record's maximum speed, so 80 becomes 100. In mile
            // mode a 100 kph maximum is first scaled to 62.14, which gives a top of about 77.7.
            float maxSpeed = mRecordData.Data.Summary.MaxSpeed;
            float avgSpeed = mRecordData.Data.Summary.AvgSpeed;

            if (AppShared.RecordUnit == 1) {
                maxSpeed *= 0.621371f;
            }

            leftAxis.setAxisMaximum(maxSpeed + (maxSpeed / 4));
            leftAxis.setYOffset(-9f);
            leftAxis.setTextColor(Color.rgb(60, 60, 60));

            YAxis rightAxis = ChartSpeed.getAxisRight();
            rightAxis.setEnabled(false);

            ArrayList<Entry> valuesS = new ArrayList<Entry>();
            // Points come from entries 1 through count and are plotted at x 0 through count - 1.
            // The axis formatter multiplies those x values by interval.
            for (int i = 0; i < count; i++) {
                AppGps.Gps gpsT = mRecordData.Data.GetGpsEntry(i + 1);
                float val = gpsT.speed;
                // Each point gets the same 0.621371 scaling as the axis maximum. Without it,
                // mile-mode points could run past the axis top.
                if (AppShared.RecordUnit == 1) {
                    val *= 0.621371;
                }
                valuesS.add(new Entry(i, val));
            }

            // The legend label names the unit so that it matches the scaling applied to the
            // points.
            String speedLabel = "";
            if (AppShared.RecordUnit == 1) {
                speedLabel = "Speed";
                speedLabel += " (mph)";
            } else {
                speedLabel = "Speed";
                speedLabel += " (kph)";
            }

            DataSet = new LineDataSet(valuesS, speedLabel);
            DataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            DataSet.setColor(ColorTemplate.getHoloBlue());
            DataSet.setValueTextColor(ColorTemplate.getHoloBlue());

            DataSet.setLineWidth(1.5f);
            DataSet.setDrawCircles(false);
            DataSet.setDrawValues(false);
            DataSet.setFillAlpha(65);
            DataSet.setFillColor(ColorTemplate.getHoloBlue());
            DataSet.setHighLightColor(Color.rgb(244, 117, 117));
            DataSet.setDrawCircleHole(false);

            DataSet.setHighlightLineWidth(1.5f);
            // This second highlight colour has alpha 0 and replaces the red set above, so the
            // highlight line is drawn fully transparent.
            DataSet.setHighLightColor(Color.argb(0, 60, 60, 60));

            // The chart gets a single-series LineData, and setData replaces whatever the chart
            // held before.
            LineData data = new LineData(DataSet);
            data.setValueTextColor(Color.WHITE);
            data.setValueTextSize(9f);

            ChartSpeed.setData(data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Wraps loadChartSensor in an AsyncTask. Its onPreExecute and onPostExecute are empty.
     */
    public class LoadChartSensorTask extends AsyncTask {

        protected void onPreExecute() {


        }

        protected Object doInBackground(Object[] arg0) {

            loadChartSensor();


            return null;
        }

        protected void onPostExecute(Object result) {


        }
    }

    /**
     * Configures ChartSensor like the speed chart and plots four series from each GPS entry: dx,
     * dy, dz and g. No fixed y range is set, so the axis fits the data. An exception before
     * setData leaves the previous data in place.
     */
    private void loadChartSensor() {
        try {

            ChartSensor.getDescription().setEnabled(false);
            ChartSensor.setTouchEnabled(true);
            ChartSensor.setDragDecelerationFrictionCoef(0.9f);
            ChartSensor.setDragEnabled(false);
            ChartSensor.setScaleEnabled(false);
            ChartSensor.setDrawGridBackground(false);
            ChartSensor.setHighlightPerDragEnabled(true);
            ChartSensor.setBackgroundColor(Color.WHITE);

            ChartSensor.setViewPortOffsets(0.0f, 0.0f, 0.0f, 0.0f);
            // getLegend returns the chart's one Legend, so leg1 through leg5 are the same object
            // and each later block reapplies the same settings.
            Legend leg1 = ChartSensor.getLegend();
            leg1.setEnabled(true);
            leg1.setPosition(Legend.LegendPosition.BELOW_CHART_RIGHT);
            leg1.setFormSize(10f);
            leg1.setForm(Legend.LegendForm.SQUARE);
            leg1.setXEntrySpace(5f);
            leg1.setYEntrySpace(5f);

            Legend leg2 = ChartSensor.getLegend();
            leg2.setEnabled(true);
            leg2.setPosition(Legend.LegendPosition.BELOW_CHART_RIGHT);
            leg2.setFormSize(10f);
            leg2.setForm(Legend.LegendForm.SQUARE);
            leg2.setXEntrySpace(5f);
            leg2.setYEntrySpace(5f);

            Legend leg3 = ChartSensor.getLegend();
            leg3.setEnabled(true);
            leg3.setPosition(Legend.LegendPosition.BELOW_CHART_RIGHT);
            leg3.setFormSize(10f);
            leg3.setForm(Legend.LegendForm.SQUARE);
            leg3.setXEntrySpace(5f);
            leg3.setYEntrySpace(5f);

            Legend leg5 = ChartSensor.getLegend();
            leg5.setEnabled(true);
            leg5.setPosition(Legend.LegendPosition.BELOW_CHART_RIGHT);
            leg5.setFormSize(10f);
            leg5.setForm(Legend.LegendForm.SQUARE);
            leg5.setXEntrySpace(5f);
            leg5.setYEntrySpace(5f);

            XAxis xAxis = ChartSensor.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.TOP_INSIDE);
            xAxis.setTextSize(10f);
            xAxis.setTextColor(Color.WHITE);
            xAxis.setDrawAxisLine(false);
            xAxis.setDrawGridLines(true);

            xAxis.setTextColor(Color.rgb(60, 60, 60));
            xAxis.setCenterAxisLabels(true);

            // Same start, end and interval rule as the speed chart, so both charts label a given x
            // value with the same elapsed time. A count of 0 likewise ends in the catch.
            int count = mRecordData.Data.GpsEntries.size();
            final AppGps.Gps startGps = mRecordData.Data.GetGpsEntry(0);
            final AppGps.Gps endGps = mRecordData.Data.GetGpsEntry(count);

            // average time per entry, used to turn entry indexes into elapsed time labels
            final long interval = (endGps.time - startGps.time) / count;
            final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            final SimpleDateFormat sdf2 = new SimpleDateFormat("00:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            xAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    long t = (long) (value * interval);
                    if (t >= TimeUnit.HOURS.toMillis(1)) {
                        return sdf.format(new Date(t));
                    } else {
                        return sdf2.format(new Date(t));
                    }
                }
            });

            // This axis gets no minimum or maximum, unlike the speed chart's, so its range follows
            // the four series.
            YAxis leftAxis = ChartSensor.getAxisLeft();
            leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
            leftAxis.setTextColor(ColorTemplate.getHoloBlue());
            leftAxis.setDrawGridLines(true);
            leftAxis.setYOffset(-9f);
            leftAxis.setTextColor(Color.rgb(60, 60, 60));

            YAxis rightAxis = ChartSensor.getAxisRight();
            rightAxis.setEnabled(false);

            ArrayList<Entry> valuesX = new ArrayList<Entry>();
            ArrayList<Entry> valuesY = new ArrayList<Entry>();
            ArrayList<Entry> valuesZ = new ArrayList<Entry>();
            ArrayList<Entry> valuesG = new ArrayList<Entry>();

            // All four lists get one point per entry at the same x, so the series stay aligned
            // with each other and with the time labels.
            for (int i = 0; i < count; i++) {
                AppGps.Gps gpsT = mRecordData.Data.GetGpsEntry(i + 1);
                valuesX.add(new Entry(i, gpsT.dx));
                valuesY.add(new Entry(i, gpsT.dy));
                valuesZ.add(new Entry(i, gpsT.dz));
                valuesG.add(new Entry(i, gpsT.g));
            }

            DataSetX = new LineDataSet(valuesX, "X");
            DataSetY = new LineDataSet(valuesY, "Y");
            DataSetZ = new LineDataSet(valuesZ, "Z");
            DataSetG = new LineDataSet(valuesG, "G");

            DataSetX.setAxisDependency(YAxis.AxisDependency.LEFT);
            // X, Y and Z are drawn at alpha 80 and G at alpha 160, so the G line is the most
            // opaque of the four.
            DataSetX.setColor(Color.argb(80, 0, 160, 255));
            DataSetX.setValueTextColor(Color.argb(80, 0, 160, 255));
            DataSetX.setLineWidth(1.5f);
            DataSetX.setDrawCircles(false);
            DataSetX.setDrawValues(false);
            DataSetX.setFillAlpha(65);
            DataSetX.setFillColor(Color.argb(80, 0, 160, 255));
            DataSetX.setHighLightColor(Color.rgb(244, 117, 117));
            DataSetX.setDrawCircleHole(false);

            DataSetY.setAxisDependency(YAxis.AxisDependency.LEFT);
            DataSetY.setColor(Color.argb(80, 100, 255, 0));
            DataSetY.setValueTextColor(Color.argb(80, 100, 255, 0));
            DataSetY.setLineWidth(1.5f);
            DataSetY.setDrawCircles(false);
            DataSetY.setDrawValues(false);
            DataSetY.setFillAlpha(65);
            DataSetY.setFillColor(Color.argb(80, 100, 255, 0));
            DataSetY.setHighLightColor(Color.rgb(244, 117, 117));
            DataSetY.setDrawCircleHole(false);

            DataSetZ.setAxisDependency(YAxis.AxisDependency.LEFT);
            DataSetZ.setColor(Color.argb(80, 255, 140, 0));
            DataSetZ.setValueTextColor(Color.argb(80, 255, 140, 0));
            DataSetZ.setLineWidth(1.5f);
            DataSetZ.setDrawCircles(false);
            DataSetZ.setDrawValues(false);
            DataSetZ.setFillAlpha(65);
            DataSetZ.setFillColor(Color.argb(80, 255, 140, 0));
            DataSetZ.setHighLightColor(Color.rgb(244, 117, 117));
            DataSetZ.setDrawCircleHole(false);

            DataSetG.setAxisDependency(YAxis.AxisDependency.LEFT);
            DataSetG.setColor(Color.argb(160, 255, 0, 0));
            DataSetG.setValueTextColor(Color.argb(160, 255, 0, 0));
            DataSetG.setLineWidth(1.5f);
            DataSetG.setDrawCircles(false);
            DataSetG.setDrawValues(false);
            DataSetG.setFillAlpha(65);
            DataSetG.setFillColor(Color.argb(160, 255, 0, 0));
            DataSetG.setHighLightColor(Color.rgb(244, 117, 117));
            DataSetG.setDrawCircleHole(false);

            DataSetX.setHighlightLineWidth(1.5f);
            DataSetY.setHighlightLineWidth(1.5f);
            DataSetZ.setHighlightLineWidth(1.5f);
            DataSetG.setHighlightLineWidth(1.5f);

            // Alpha 0 replaces the red highlight set earlier, so highlight lines on all four
            // series are drawn transparent.
            DataSetX.setHighLightColor(Color.argb(0, 60, 60, 60));
            DataSetY.setHighLightColor(Color.argb(0, 60, 60, 60));
            DataSetZ.setHighLightColor(Color.argb(0, 60, 60, 60));
            DataSetG.setHighLightColor(Color.argb(0, 60, 60, 60));

            // The order of the series here is the order in which they appear in the legend: X, Y,
            // Z, G.
            LineData data = new LineData(DataSetX, DataSetY, DataSetZ, DataSetG);
            data.setValueTextColor(Color.WHITE);
            data.setValueTextSize(9f);

            ChartSensor.setData(data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fills the times on the calling thread and looks up the addresses on a worker thread. It uses
     * the first and last GPS entries as the trip's start and end.
     */
    private void loadAddresses() {
        try {
            int count = mRecordData.Data.GpsEntries.size();
            final AppGps.Gps startGps = mRecordData.Data.GetGpsEntry(0);
            final AppGps.Gps endGps = mRecordData.Data.GetGpsEntry(count);

            mActivity.runOnUiThread(new Runnable() {
                public void run() {

                }
            });

            // Address lookups run on a worker thread, and the address texts are set once both
            // have returned.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // Both lookups run one after the other on this thread. If either throws,
                        // neither address text is changed and the views keep their previous text.
                        final String startAddress = MyRecordsHelper.GetAddressFromLocation(mContext, startGps.latitude, startGps.longitude, null);
                        final String endAddress = MyRecordsHelper.GetAddressFromLocation(mContext, endGps.latitude, endGps.longitude, null);
                        // Views may only be changed on the main thread, so the two results are
                        // posted back to it together.
                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                StartAddress.setText(startAddress);
                                EndAddress.setText(endAddress);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();

            // Formatted in the default locale with month name, seconds and a 12-hour clock. These
            // texts are set while the address thread may still be running.
            SimpleDateFormat sdf = new SimpleDateFormat("MMMM d, yyyy h:mm:ss a", Locale.getDefault());
            String startTime = "" + sdf.format(new Date(startGps.time));
            String endTime = "" + sdf.format(new Date(endGps.time));

            StartTime.setText(startTime);
            EndTime.setText(endTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the ad view and returns when AppShared.ShowAdView is false. Otherwise it shows the
     * view and requests an ad. A layout without the adView id leaves nothing to show or load.
     */
    private void loadAd() {
        try {

            adView = (AdView) findViewById(R.id.adView);
            if (AppShared.ShowAdView == false) {
                if (adView != null)
                    adView.setVisibility(View.GONE);
                return;
            } else {
                if (adView != null)
                    adView.setVisibility(View.VISIBLE);
            }
            if (adView == null)
                return;

            // A plain request built with no extra settings on the builder.
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            adView.loadAd(adRequestBuilder.build());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
