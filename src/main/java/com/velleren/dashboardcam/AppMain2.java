package com.velleren.dashboardcam;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The main app mode. Its camera preview and overlays come with the main-screen issue.
 */
public class AppMain2 extends AppCompatActivity {
}
