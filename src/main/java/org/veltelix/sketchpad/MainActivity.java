package org.veltelix.sketchpad;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

////////////////////////////////////////////////////////////////////////////////
// Abstract  :  MainActivity.java
// Remarks   : This activity is called from the menu column
//             It gets screen parameters and executes the screen menu option
////////////////////////////////////////////////////////////////////////////////

public class MainActivity extends AppCompatActivity
        implements MainCallBack {

    private static final String TAG = "MainActivity";

    private int mNoPages;
    private int mDelFlag;
    private int mDisplayTypeFlag;

    // Menu Item Screen id (param-6); the screen name is shown in the Title.
    private String mScreenId, mScreenName;
    private String mDisplayId;
    private static ContentResolver mCr;
    private int mWidth, mHeight;
    private float mDensity, mDensityDpi;

    private ScreenEnterDialog screenDialog;
    private DialogDisplayVersion versionDialog;
    private FragmentManager mFragmentManager;
    private ContentResolver cr;  // Content resolver used as a handle to the
                                         // content provider to read and update screen records.

    private final int REQUEST_PERMISSION_READ_EXTERNAL_STORAGE = 1;

    // Columns for the screen cursor.
    private static final String[] SCREEN_PROJECTION = new String[]{
            "screenName",
            "noImages",
            "displayId",
            "delFlag",
            "dispTypeFlag"
    };
    // Columns for the image cursor.
    private static final String[] IMAGE_PROJECTION = new String[]{
            "image"
    };


                /*
         * onCreate - called when the parent activity is first created.
         * This method initiates the frame element so that the correct layout is
         * placed on the stack.
         *
         *  Input Parameters:   Bundle instance state.
         *  Output paramaters:  n/a.
         *  Method Return Codes:  n/a.
         */

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Measured before the layout is set so the width and height are ready for the fragment
        // that is built at the end of this method.
        getScreenDimensions();

        setContentView(R.layout.mainactivity);

        // Kept in a static field because fragments and the static log writer read it through
        // getDisplayContentResolver; it is only set once an activity has been created.
        mCr = getContentResolver();

        // Parameter 6 holds the current screen id; when no parameter row exists the screen falls
        // back to "1".
        mScreenId = getParameter(DataContentProvider.P_SCREEN_NO);
        if (mScreenId == null) {
            mScreenId = DataContentProvider.DEFAULT_SCREEN_ID;

        }
        final String[] whereArgs = new String[]{mScreenId};



        cr = getContentResolver();
        // Reads the settings for the current screen. If no row matches, the name, page count and
        // flags keep their defaults (null and 0), and the title is set from a null name.
        Cursor cursor = cr.query(DataContentProvider.SCREEN_CONTENT_URI,
                SCREEN_PROJECTION,
                "screenId = ? ",
                whereArgs,
                null);

        // Only the first matching row is used.
        if (cursor != null && cursor.moveToFirst()) {
            mScreenName = cursor.getString(0);
            mNoPages = cursor.getInt(1);
            mDisplayId = cursor.getString(2);
            mDelFlag = cursor.getInt(3);
            mDisplayTypeFlag = cursor.getInt(4);
        }
        if (cursor != null) {
            cursor.close();
        }

        // Upload the current screen to the Title
        setTitle(mScreenName);

        // Create the Fragment if the Radiomenu is set
        if (mDisplayId != null) {
            // A null display id selects the first display, the same fallback used by
            // onPrepareOptionsMenu.
            replaceFragment(mDisplayId);
        } else {
            replaceFragment("1");
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /*
     * onCreateOptionsMenu - called when the menu is created. It creates a reference
     * to the menu so it can be modified from elsewhere.
     *
     *  Input Parameters:   Menu object.
     *  Output paramaters:  n/a.
     *  Method Return Codes:  boolean.
     */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        return true;
    }

    /*
     * onPrepareOptionsMenu - called when the menu is created. It selects the 
     * option on the menu.
     *
     *  Input Parameters:   Menu object.
     *  Output paramaters:  n/a.
     *  Method Return Codes:  boolean.
     */

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        int displayNo = -1;

        // Maps the stored display id "1" to "5" onto the five radio items. Any other value, and a
        // null id, checks the first item.
        switch (mDisplayId != null ? mDisplayId : "1") {
            case "1":
                displayNo = 0;
                break;
            case "2":
                displayNo = 1;
                break;
            case "3":
                displayNo = 2;
                break;
            case "4":
                displayNo = 3;
                break;
            case "5":
                displayNo = 4;
                break;
            default:
                displayNo = -1;
        }

        switch (displayNo) {
            case 0:
                menu.findItem(R.id.radioMenu1).setChecked(true);
                break;

            case 1:
                menu.findItem(R.id.radioMenu2).setChecked(true);
                break;

            case 2:
                menu.findItem(R.id.radioMenu3).setChecked(true);
                break;

            case 3:
                menu.findItem(R.id.radioMenu4).setChecked(true);
                break;

            case 4:
                menu.findItem(R.id.radioMenu5).setChecked(true);
                break;

            default:
                menu.findItem(R.id.radioMenu1).setChecked(true);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /*
     * onOptionsItemSelected - called when the menu option is selected
     *
     */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Asks for the menu to be rebuilt so onPrepareOptionsMenu sets the radio check again from
        // the display id.
        invalidateOptionsMenu();
        int id = item.getItemId();

        switch (id) {

            // The screen entry dialog opens once the storage permission is granted.
            case R.id.action_load_screen:
                // Check the storage permission, then ask for the screen to load.
                showReadExternalStoragePermission();
                break;
            case R.id.action_drop_screen:
                dropScreen();
                break;
            case R.id.action_select_screen:
                selectScreen();
                break;
            case R.id.action_clear_log:
                clearLog();
                break;
            case R.id.action_display_log:
                displayLog();
                break;
            case R.id.action_version:
                displayVersionDialog();
                break;

            // Each radio item saves its display id for the screen before it swaps the fragment, so
            // the choice is kept next time the activity starts.
            case R.id.radioMenu1:
                item.setChecked(true);
                updateScreens("1");
                replaceFragment("1");
                break;

            case R.id.radioMenu2:
                item.setChecked(true);
                updateScreens("2");
                replaceFragment("2");
                break;

            case R.id.radioMenu3:
                item.setChecked(true);
                updateScreens("3");
                replaceFragment("3");
                break;

            case R.id.radioMenu4:
                item.setChecked(true);
                updateScreens("4");
                replaceFragment("4");
                break;

            case R.id.radioMenu5:
                item.setChecked(true);
                updateScreens("5");
                replaceFragment("5");
                break;
        }

        return true;
    }

    /*
     * updateScreens table. This updates the screen display id
     *
     */
    private void updateScreens(final String displayValue) {
        // Updates only the row of the current screen id, and mDisplayId, which onPrepareOptionsMenu
        // checks the radio item from.
        mDisplayId = displayValue;
        final String[] whereArgs = new String[]{mScreenId};
        ContentValues values = new ContentValues();
        values.put("displayId", displayValue);
        cr.update(DataContentProvider.SCREEN_CONTENT_URI,values,"screenId = ? ",whereArgs);
    }


    /*
     * replaceFragment. This removes and places the correct fragment in the layout
     *
     */
    private void replaceFragment(final String displayId) {

        // Maps display ids "1" to "5" onto MainFrag6 to MainFrag10. An unknown id commits an empty
        // transaction and leaves the current fragment in place.
        mFragmentManager = getSupportFragmentManager();
        FragmentTransaction fragTransaction = mFragmentManager.beginTransaction();
        int displayNo = -1;

        switch (displayId) {
            case "1":
                displayNo = 0;
                break;
            case "2":
                displayNo = 1;
                break;
            case "3":
                displayNo = 2;
                break;
            case "4":
                displayNo = 3;
                break;
            case "5":
                displayNo = 4;
                break;
            default:
                displayNo = -1;
        }

        switch (displayNo) {
            case 0:
                fragTransaction.replace(R.id.frag_container, MainFrag6.newInstance(mScreenId, mNoPages, mDelFlag, mWidth, mHeight));
                break;

            case 1:
                fragTransaction.replace(R.id.frag_container, MainFrag7.newInstance(mScreenId, mNoPages, mDelFlag, mWidth, mHeight));
                break;

            case 2:
                fragTransaction.replace(R.id.frag_container, MainFrag8.newInstance(mScreenId, mNoPages, mDelFlag, mWidth, mHeight));
                break;

            case 3:
                fragTransaction.replace(R.id.frag_container, MainFrag9.newInstance(mScreenId, mNoPages, mDelFlag, mWidth, mHeight));
                break;

            case 4:
                fragTransaction.replace(R.id.frag_container, MainFrag10.newInstance(mScreenId, mNoPages, mDelFlag, mWidth, mHeight));
                break;

        }


        // Every swap after the first display is put on the back stack, so Back steps through
        // earlier displays before it leaves the activity.
        if (mFragmentManager.findFragmentById(R.id.frag_container) != null) {
            fragTransaction.addToBackStack(null);
        }
        fragTransaction.commit();
    }

    private void displayLog()    {

        final Intent logIntent = new Intent(this, MainLog.class);
        startActivity(logIntent);

    }

    /*
     * selectScreen - starts the selected activity
     *
     */
    private void selectScreen()    {

        final Intent screenIntent = new Intent(this, MainScreens.class);
        startActivity(screenIntent);

    }

    /*
     * dropScreen - starts the drop item activity
     *
     */
    private void dropScreen()    {
        final Intent dropIntent = new Intent(this, DropScreens.class);
        startActivity(dropIntent);

    }

    /*
     * clearLog - This deletes all records in the log
     */
    private void clearLog(){
        // A null where clause deletes every row in the log; the returned count is shown in the
        // message.
        int rows = getContentResolver().delete(DataContentProvider.LOG_CONTENT_URI, null, null);
        String message = String.format(getApplicationContext().getResources().getString(R.string.message11),rows);
        Toast.makeText(getApplicationContext(),message,Toast.LENGTH_LONG).show();

    }
    //==============================================================================================
    // The following methods manage the dialogs for the version and to enter a new screen.
    /*
         * Manage the screen version Dialog
         *
         */
    private void displayVersionDialog() {

        // The dialog is shown in a transaction on the back stack, which its dismiss pops again.
        versionDialog = DialogDisplayVersion.newInstance(mWidth);
        FragmentManager fragManager = getSupportFragmentManager();
        FragmentTransaction fragTransaction = fragManager.beginTransaction();
        fragTransaction.addToBackStack(null);

        // Launch the displayDialog
        versionDialog.show(fragTransaction, "versionDialog");
    }

    @Override
    public void dialogVersionFinished() {
        // versionDialog is set only by displayVersionDialog, so this callback must come after that
        // method.
        versionDialog.dismiss();
    }

    /*
     * Manage the screen enter Dialog
     *
     */
    private void displayScreenDialog() {

        screenDialog = ScreenEnterDialog.newInstance(mWidth);
        FragmentManager fragManager = getSupportFragmentManager();
        FragmentTransaction fragTransaction = fragManager.beginTransaction();
        fragTransaction.addToBackStack(null);

        // Launch the displayDialog
        screenDialog.show(fragTransaction, "screenDialog");


    }

    @Override
    public void dialogScreenFinished(int returnCode) {
        // Only the OK button starts the screen load.
        // OK_BUTTON is -1, the platform's positive button value. Any other code just closes the
        // dialog.
        if (returnCode == OK_BUTTON) {
            // The entered name goes to the DataInput service, which does the load away from this
            // screen.
            final Intent serviceIntent = new Intent(this, DataInput.class);
            serviceIntent.putExtra("name", screenDialog.getScreenValue());
            startService(serviceIntent);
        }
        screenDialog.dismiss();
    }

    /*
     * Get screen dimensions. Get the screen dimensions and screen density
     *
     */
    private void getScreenDimensions() {
        Display display = getWindowManager().getDefaultDisplay();
        Point dimension = new Point();
        display.getSize(dimension);

        mWidth = dimension.x;
        mHeight = dimension.y;

        // Density values are stored here but are not passed to the fragments.
        mDensity = getResources().getDisplayMetrics().density;
        mDensityDpi = getResources().getDisplayMetrics().densityDpi;

    }//end of getScreenDimension

    /*
     * getParameter - This looks up the value in the database
     *
     */
    private String getParameter(int parameterId) {

        String[] columns = {"parameterId",
                "parameterValue"
        };

        // The id is an int, so it is joined into the selection directly rather than bound as an
        // argument.
        String selectStatement = "parameterId = " + Integer.toString(parameterId);

        Cursor cursor = mCr.query(DataContentProvider.PARAM_CONTENT_URI,
                columns,
                selectStatement,
                null,
                null);

        String pValue=null;
        if (cursor != null) {
            // When several rows match, the value of the last row wins; with no rows the method
            // returns null.
            while (cursor.moveToNext()) {
                pValue = cursor.getString(1);
            }
            cursor.close();
        }
        return pValue;

    }
    //===============================================================================================
    // Content Resolver
    //  This method is invoked from the fragments
    public static ContentResolver getDisplayContentResolver(){
        return mCr;
    }
    //===============================================================================================
    /* Permissions Section for Android 6 and above
     * This section requests read storage permission dynamically for
     * Android 6 and above.
     */

    private void showReadExternalStoragePermission() {
        // With permission already granted, the entry dialog opens at once; otherwise a rationale
        // or a system request comes first.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {

                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                showExplanation("Permission Needed", "Rationale", Manifest.permission.READ_EXTERNAL_STORAGE, REQUEST_PERMISSION_READ_EXTERNAL_STORAGE);

            } else {

                // No explanation needed, we can request the permission.
                requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, REQUEST_PERMISSION_READ_EXTERNAL_STORAGE);

            }
        } else {
            displayScreenDialog();
        }
    }

    private void showExplanation(String title,
                                 String message,
                                 final String permission,
                                 final int permissionRequestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        requestPermission(permission, permissionRequestCode);
                    }
                });
        builder.create().show();
    }

    private void requestPermission(String permissionName, int permissionRequestCode) {
        // The request is asynchronous; the dialog opens from onRequestPermissionsResult once the
        // user has granted it.
        ActivityCompat.requestPermissions(this,
                new String[]{permissionName}, permissionRequestCode);
    }

    /**
     * Opens the screen name dialog once the user grants the storage permission; a refusal opens
     * nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_READ_EXTERNAL_STORAGE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            displayScreenDialog();
        }
    }

    /* outputLogEntry method handles writes to the log database from inside this
     * object. It creates the time and date field for input and then makes the
     * insert.
     */
    protected static void outputLogEntry(String process,String message){
        // Timestamps are in local time at minute precision, for example "2020-01-31 14:05".
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String dateCreated = sdf.format(calendar.getTime());

        ContentValues logValues = new ContentValues();

        logValues.put("process",process);
        logValues.put("message",message);
        logValues.put("dateCreated",dateCreated);

        // Uses the static resolver, so this must not run before an activity has run onCreate.
        mCr.insert(DataContentProvider.LOG_CONTENT_URI, logValues);
        logValues.clear();
    }  /* end of outputLogEntry method. */

} //END activity
