/*
 * Lists saved screens from the screen table of DataContentProvider and lets the user pick one to
 * open. onCreate loads all screen rows, ordered by screenId, into lv_screenList and gives that
 * list to MyAdapter. Tapping a row's name writes its screenId into the parameter row whose
 * parameterId is 6, then starts MainActivity. The options menu matches MainLog's: it moves to
 * other activities, clears the log table, or shows the version and screen name dialogs, whose
 * finish methods act on the instance last stored. getParameter reads one parameter value back by
 * its id.
 */
package org.veltelix.sketchpad;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class MainScreens extends AppCompatActivity implements MainCallBack {
    private static final String TAG = "MainScreens";
    /**
     * getListData reads these columns by index 0 to 2 in this order, so any reordering must be
     * matched there.
     */
    private static final String[] PROJECTION =
            new String[] { "_Id", "screenId", "screenName" };
    /**
     * Shared with MyAdapter: its count comes from the adapter's values while binding reads this
     * field, so both must stay the same list object.
     */
    List<myScreenEntry> lv_screenList;
    ContentResolver cr;
    /**
     * Screen width in pixels, passed to each dialog's newInstance.
     */
    private int mWidth;
    private int mHeight;
    /**
     * Set by the display methods and used by the finish callbacks; each is null until its dialog
     * has been shown once.
     */
    private ScreenEnterDialog screenDialog;
    private DialogDisplayVersion versionDialog;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Request code sent with the storage permission request.
     */
    private final int REQUEST_PERMISSION_READ_EXTERNAL_STORAGE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because window features cannot be requested after
        // content is set.
        getWindow().requestFeature( Window.FEATURE_ACTION_BAR );

        // Done early so mWidth is ready before any menu action opens a dialog.
        getScreenDimensions();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainscreens);

        // update banner text
        String text = this.getString(R.string.menu_select_screen);
        // The shared header view gets the select-screen menu title, so the banner names this list.
        TextView titleTextView = findViewById(R.id.header);
        titleTextView.setText(text);

        // Needed by getListData, callSelectDetails, clearLog and getParameter.
        cr = this.getContentResolver();

        // Must run before the adapter is created from lv_screenList.
        getListData();

        mAdapter = new MyAdapter(lv_screenList);
        recyclerView = findViewById(R.id.my_recycler_view);
        // Content changes do not resize the RecyclerView, so it can skip full relayouts.
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // No item animator means rows change without the default animations.
        recyclerView.setItemAnimator(null);

        // specify an adapter
        recyclerView.setAdapter(mAdapter);

    }

    /**
     * Copies every screen row into lv_screenList in ascending screenId order. An empty table gives
     * an empty list and a blank screen.
     */
    private void getListData() {
        Cursor cursor = cr.query(DataContentProvider.SCREEN_CONTENT_URI,
                PROJECTION,
                null,
                null,
                "screenId ");

        lv_screenList = new ArrayList<myScreenEntry>();
        while(cursor.moveToNext()) {
            // Index 0 is the row id as an int; screenId at index 1 is kept as a string because it
            // is later stored as a parameter value.
            int    id         = cursor.getInt(0);
            String screenId   = cursor.getString(1);
            String name       = cursor.getString(2);

            myScreenEntry screenEntry = new myScreenEntry(id, screenId, name);
            lv_screenList.add(screenEntry);
        }

        // Closed once copied, so only plain entries remain.
        cursor.close();
    }

    /**
     * Binds one myScreenEntry per row and shows only its name.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private List<myScreenEntry> values;
        private static final String TAG = "MyAdapter";
        private Context mContext;

        // Provide a reference to the views for each data item
        // Complex data items may need more than one view per item, and
        // you provide access to all the views for a data item in a view holder
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView name;

            /**
             * Looks up the name view once per inflated rowscreen layout.
             */
            public ViewHolder(View v) {
                super(v);
                name = v.findViewById(R.id.screenName);
            }
        }

        // Provide a suitable constructor (depends on the kind of dataset)
        public MyAdapter(List<myScreenEntry> values) {
            this.values = values;
            // getContext returns the enclosing MainScreens activity.
            mContext = getContext();
        }

        // Create new views (invoked by the layout manager)
        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                       int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.rowscreen, parent, false);

            // The row is inflated with attachToRoot false, because RecyclerView attaches it
            // itself.
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // Valid because lv_screenList and the adapter's values are the same list.
            final myScreenEntry lv_screenEntry = lv_screenList.get(position);

            holder.name.setText(lv_screenEntry.getName());
            // Only the name TextView is clickable. Each bind replaces the listener on a recycled
            // holder, so a tap always selects the entry bound last; lv_screenEntry is final so the
            // listener can capture it.
            holder.name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callSelectDetails(lv_screenEntry);
                }
            });
        }

        // Return the size of your data set (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return values.size();
        }
    }
    /**
     * Stores the chosen screen's id and opens MainActivity. An entry with a null screenId is
     * ignored entirely: no update and no navigation. For example, screenId "7" sets parameterValue
     * to "7" on the row whose parameterId is 6.
     */
    private void callSelectDetails(myScreenEntry lv_screenEntry) {
        String screenId = lv_screenEntry.getScreenId();

        if (screenId != null) {
            ContentValues updateValues = new ContentValues();
            updateValues.put("parameterValue", screenId);
            // The update runs synchronously through the resolver, so it has finished before
            // MainActivity is started.
            cr.update(DataContentProvider.PARAM_CONTENT_URI,
                    updateValues,
                    "parameterId = 6",
                    null);

            // call main screen
            Intent intent = new Intent(this, MainActivity.class);

            startActivity(intent);
        }
    }

    /**
     * Value holder for one screen row; its fields are set only in the constructor.
     */
    class myScreenEntry {
        private myScreenEntry(int id, String screenId, String name) {
            this.rowId      = id;
            this.screenId   = screenId;
            this.name       = name;
        }
        protected int getId()   { return rowId; }
        protected String getScreenId() { return screenId; }
        protected String getName() { return name; }

        private int    rowId;
        private String screenId;
        private String name;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Disables this activity's own entry so the screen list cannot reopen itself.
        getMenuInflater().inflate(R.menu.menu_second, menu);
        // disable Select screen
        menu.findItem(R.id.action_select_screen).setEnabled(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // All items, including unmatched ids, end at return true, marking the event as handled.
        switch (item.getItemId()) {

            case R.id.homeScreen:
                displayHomePage();
                break;
            case R.id.action_version:
                displayVersionDialog();
                break;
            case R.id.action_load_screen:
                showReadExternalStoragePermission();
                break;
            // Only this menu offers the log, since MainLog disables its own entry instead.
            case R.id.action_display_log:
                displayLog();
                break;
            case R.id.action_drop_screen:
                dropScreen();
                break;
            case R.id.action_clear_log:
                clearLog();
                break;
        }
        return true;
    }
    /**
     * Starts a new MainActivity with no flags, stacking it on top of this activity.
     */
    private void displayHomePage() {
        Intent intent = new Intent(this, MainActivity.class);

        startActivity(intent);
    }

    private void clearLog() {
        // A null selection deletes every log row; the count is formatted into message11, so 3
        // deleted rows give message11 filled with 3.
        int rows = cr.delete(DataContentProvider.LOG_CONTENT_URI, null, null);
        String message = String.format(getApplicationContext().getResources().getString(R.string.message11), rows);
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    private void getScreenDimensions() {
        // Fills size with the display's pixel width and height.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        mWidth = size.x;
        mHeight = size.y;
    }
    /**
     * Opens the log list as a new activity on top of this one.
     */
    private void displayLog() {
        Intent intent = new Intent(this, MainLog.class);

        startActivity(intent);
    }
    private void dropScreen() {
        Intent intent = new Intent(this, DropScreens.class);

        startActivity(intent);
    }

    /**
     * Shows a version dialog sized from mWidth under the tag "versionDialog".
     */
    private void displayVersionDialog() {
        versionDialog = DialogDisplayVersion.newInstance(mWidth);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.addToBackStack(null);
        versionDialog.show(ft, "versionDialog");
    }

    /**
     * Requires that displayVersionDialog has run, otherwise versionDialog is null.
     */
    public void dialogVersionFinished() {
        versionDialog.dismiss();
    }

    /**
     * Shows a screen name dialog sized from mWidth under the tag "screenDialog".
     */
    private void displayScreenDialog() {
        screenDialog = ScreenEnterDialog.newInstance(mWidth);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.addToBackStack(null);
        screenDialog.show(ft, "screenDialog");
    }

    /**
     * The name is read before dismiss and sent to the DataInput service only for the positive
     * button; every button closes the dialog.
     */
    public void dialogScreenFinished(int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // Ok enter new data
            String name = screenDialog.getScreenValue();
            Intent intent = new Intent(this, DataInput.class);
            intent.putExtra("name", name );

            startService(intent);
        }
        screenDialog.dismiss();
    }

    /**
     * Builds the selection by joining the int id into the text, so no quoting is needed; for
     * example, id 6 gives "parameterId = 6". If several rows match, the value of the last one is
     * returned. It returns null when no row matches or the cursor is null.
     */
    public String getParameter(int id) {
        String parameterValue = null;

        String[] projection = {"parameterId", "parameterValue"};
        String selection = "parameterId" + " = " + id;
        Cursor cursor = cr.query(DataContentProvider.PARAM_CONTENT_URI,
                projection,
                selection,
                null,
                null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Indexes follow the projection: 0 is parameterId and 1 is parameterValue.
                parameterValue = cursor.getString(1);
            }
            // Closed only on the non-null branch, since there is nothing to close otherwise.
            cursor.close();
        }
        return parameterValue;
    }
    /**
     * If read storage permission is granted, the screen dialog opens directly. Otherwise the
     * permission is requested, with an explanation first when the platform asks for a rationale.
     */
    private void showReadExternalStoragePermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE);

        // check the result
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                showExplanation("Permission Needed", "Rationale", Manifest.permission.READ_EXTERNAL_STORAGE,
                        REQUEST_PERMISSION_READ_EXTERNAL_STORAGE);
            } else {
                requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                        REQUEST_PERMISSION_READ_EXTERNAL_STORAGE);
            }
        } else {
            // display screen selection
            displayScreenDialog();
        }
    }
    /**
     * The OK button forwards to requestPermission; closing the alert any other way requests
     * nothing.
     */
    private void showExplanation(String title, String message, final String permission,
                                 final int permissionRequestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        requestPermission(permission, permissionRequestCode);
                    }
                });
        builder.create().show();
    }

    /**
     * The screen name dialog opens from onRequestPermissionsResult, after the user grants the
     * permission.
     */
    private void requestPermission(String permissionName, int permissionRequestCode) {
        ActivityCompat.requestPermissions(this, new String[]{permissionName}, permissionRequestCode);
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

    /**
     * Returns this activity, used as MyAdapter's context.
     */
    protected Context getContext() {
        return this;
    }

}
