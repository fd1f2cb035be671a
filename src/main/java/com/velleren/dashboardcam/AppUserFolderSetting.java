/*
 * Lets the user pick a storage folder with the system folder picker, or clear the choice. onCreate
 * loads the saved preferences and makes sure the app folders exist before prepareApp shows the
 * current choice and wires the buttons. The picker's answer comes back through onActivityResult,
 * which saves the folder's tree URI string as the pref_user_folder_key preference and in
 * AppShared.PrefUserFolder, then keeps access to it. Reset stores an empty value and points both
 * root folder globals back to the default folder on external storage.
 */
package com.velleren.dashboardcam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class AppUserFolderSetting extends AppCompatActivity {

    /**
     * Static references to the latest instance, set in prepareApp and used by the click listeners
     * and onActivityResult.
     */
    private static Context mContext;
    private static Activity mActivity;
    private static TextView textViewCurrentFolder;

    /**
     * Tags the picker request so onActivityResult can tell its answer from other results.
     */
    private static final int REQUEST_CODE_STORAGE_ACCESS = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_user_folder_setting);

        //loading shared preference
        Util.LoadPreferenceSetting(this);

        //checking and creating all folder for application
        Util.CheckAndCreateAppFolders();

        // Runs after the preferences are loaded, since it displays AppShared.PrefUserFolder.
        prepareApp();
    }



    private void prepareApp() {
        try {
            mContext = this;
            mActivity = this;

            Log.i("DBG", AppShared.PrefUserFolder);

            textViewCurrentFolder = (TextView) findViewById(R.id.textViewCurrentFolder);
            // A null or empty folder is shown as "NA".
            if (AppShared.PrefUserFolder != null && AppShared.PrefUserFolder.length() > 0)
                textViewCurrentFolder.setText(AppShared.PrefUserFolder);
            else
                textViewCurrentFolder.setText("NA");

            Button buttonSelectFolder = findViewById(R.id.buttonSelectFolder);
            buttonSelectFolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    // The chosen folder arrives in onActivityResult under this request code.
                    startActivityForResult(intent, REQUEST_CODE_STORAGE_ACCESS); //CALL EXTERNAL ACTIVITY FOR RESULT
                }
            });

            Button buttonReset = findViewById(R.id.buttonResetFolder);
            buttonReset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Util.SavePreferenceSetting(mContext, "pref_user_folder_key", "");

                    //loading shared preference
                    Util.LoadPreferenceSetting(mContext);

                    // These are set directly after the reload, so the globals hold the default
                    // whatever values the reload produced.
                    AppShared.PrefUserFolder = "";
                    AppShared.RootFolder = Environment.getExternalStorageDirectory().toString() + "/dashboardcam/";
                    AppShared.gRootFolder = Environment.getExternalStorageDirectory().toString() + "/dashboardcam/";
                    textViewCurrentFolder.setText("NA");
                    textViewCurrentFolder.invalidate();
                }
            });

            final ImageButton floatingActionButton = (ImageButton) findViewById(R.id.floatingActionButton);
            floatingActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://www.dashcam-help.example/userfoldersettings.aspx"));
                    startActivity(intent);
                }
            });

        }catch (Exception ex) {ex.printStackTrace();}
    }



    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Cancelling the picker fails this test and leaves the previous folder in place; super is
        // called in every case.
        if (requestCode == REQUEST_CODE_STORAGE_ACCESS && resultCode == Activity.RESULT_OK) {
            Uri treeUri = resultData.getData();
            // The stored value is a content URI string, not a file-system path.
            String treePath = treeUri.toString();

            //Save shared preference
            AppShared.PrefUserFolder = treePath;
            // Saved before the reload so that the reload reads the new folder.
            Util.SavePreferenceSetting(mContext, "pref_user_folder_key", treePath);

            //loading shared preference
            Util.LoadPreferenceSetting(mContext);

            //update text view
            textViewCurrentFolder.setText(treePath);
            textViewCurrentFolder.invalidate();

            //keep read/write access to the selected folder across restarts
            mActivity.getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        super.onActivityResult(requestCode, resultCode, resultData);
    }
}
