/*
 * Shows every row of the log table from DataContentProvider as a scrolling list, and offers the
 * shared menu of navigation and screen actions. onCreate loads the rows once into lv_logList
 * through getListData, then hands that same list to MyAdapter, which fills one rowlog layout per
 * entry. Menu choices start another activity, empty the log table, or open a dialog fragment.
 * dialogScreenFinished and dialogVersionFinished act on the dialog last stored in screenDialog or
 * versionDialog. Loading a screen first checks the external storage read permission before the
 * screen name dialog is shown.
 */
package org.veltelix.sketchpad;

import android.Manifest;
import android.content.ContentResolver;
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

public class MainLog extends AppCompatActivity implements MainCallBack {
    private static final String TAG = "MainLog";
    /**
     * Column order matters: getListData reads values by index 0 to 3 in exactly this order, so any
     * change here must be matched there.
     */
    private static final String[] PROJECTION =
            new String[] { "_id", "process", "message", "dateCreated" };
    /**
     * Shared with MyAdapter: getItemCount sizes from the adapter's values reference while
     * onBindViewHolder reads this field, so both must refer to the same list.
     */
    List<myLogEntry> lv_logList;
    ContentResolver cr;
    /**
     * Display width in pixels, captured in onCreate and passed to each dialog's newInstance.
     */
    private int mWidth;
    private int mHeight;
    /**
     * Holds the most recently shown screen dialog so dialogScreenFinished can read its value and
     * dismiss it; it stays null until displayScreenDialog runs.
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
        // Window features must be requested before any content view is set, so this runs ahead of
        // setContentView.
        getWindow().requestFeature( Window.FEATURE_ACTION_BAR );

        // Measured before anything else so that mWidth is ready before any dialog can be opened
        // from the menu.
        getScreenDimensions();

        super.onCreate(savedInstanceState);
        // The resolver must exist before getListData, which queries through it.
        cr = this.getContentResolver();
        setContentView(R.layout.mainlog);

        // Must run before the adapter is built, because the adapter is given lv_logList.
        getListData();

        mAdapter = new MyAdapter(lv_logList);
        recyclerView = findViewById(R.id.my_recycler_view);
        // Tells RecyclerView that changes to the adapter's content do not change its own size, so
        // it can skip a full relayout.
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // With no item animator, rows appear and change without the default add, remove and change
        // animations.
        recyclerView.setItemAnimator(null);

        // specify an adapter
        recyclerView.setAdapter(mAdapter);

    }

    /**
     * Copies the whole log table into lv_logList, newest first by dateCreated, with _id breaking
     * ties. For example, ids 4 and 5 with equal dateCreated are listed as 5 then 4. An empty table
     * yields an empty list.
     */
    private void getListData() {
        Cursor cursor = cr.query(DataContentProvider.LOG_CONTENT_URI,
                PROJECTION,
                null,
                null,
                "dateCreated DESC, _id DESC ");

        lv_logList = new ArrayList<myLogEntry>();
        // The cursor starts before the first row, so this loop visits each row once and ends at
        // once on an empty result.
        while(cursor.moveToNext()) {
            int    logId       = cursor.getInt(0);
            String process     = cursor.getString(1);
            String message     = cursor.getString(2);
            String dateCreated = cursor.getString(3);

            myLogEntry logEntry = new myLogEntry(logId, process, message, dateCreated);
            lv_logList.add(logEntry);
        }

        // Closed after copying, so the list holds plain objects and no cursor outlives this
        // method.
        cursor.close();
    }

    /**
     * Binds one myLogEntry per row. getItemCount counts values, while binding reads lv_logList,
     * which is the same list object handed over in onCreate.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private List<myLogEntry> values;
        private static final String TAG = "MyAdapter";
        private Context mContext;

        // Provide a reference to the views for each data item
        // Complex data items may need more than one view per item, and
        // you provide access to all the views for a data item in a view holder
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView dateCreated;
            public TextView process;
            public TextView message;

            /**
             * Looks up the three TextViews once per inflated row, so binding can reuse them
             * without searching the view again.
             */
            public ViewHolder(View v) {
                super(v);
                dateCreated = v.findViewById(R.id.dateCreated);
                process = v.findViewById(R.id.process);
                message = v.findViewById(R.id.message);
            }
        }

        // Provide a suitable constructor (depends on the kind of dataset)
        public MyAdapter(List<myLogEntry> values) {
            this.values = values;
            // getContext returns the enclosing MainLog activity.
            mContext = getContext();
        }

        // Create new views (invoked by the layout manager)
        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                       int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.rowlog, parent, false);

            // The row was inflated with the parent only for its layout params (attachToRoot
            // false), because RecyclerView attaches the view itself.
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {

            // position runs from 0 to values.size() - 1, which is a valid index here only because
            // both names refer to the same list.
            final myLogEntry lv_logEntry = lv_logList.get(position);

            holder.process.setText(lv_logEntry.getProcess());
            holder.message.setText(lv_logEntry.getMessage());
            // The date is shown as the stored string, with no formatting.
            holder.dateCreated.setText(lv_logEntry.getDateCreated());
        }

        // Return the size of your data set (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return values.size();
        }
    }

    /**
     * Value holder for one log row copied out of the cursor; its fields are set only in the
     * constructor.
     */
    class myLogEntry {
        private myLogEntry(int logId, String process, String message, String dateCreated) {
            this.logId       = logId;
            this.process     = process;
            this.message     = message;
            this.dateCreated = dateCreated;
        }
        protected int getLogId()   { return logId; }
        protected String getProcess() { return process; }
        protected String getMessage() { return message; }
        protected String getDateCreated() { return dateCreated; }

        private int    logId;
        private String process;
        private String message;
        private String dateCreated;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Disables this activity's own menu entry so the log cannot be reopened from within
        // itself; returning true lets the menu show.
        getMenuInflater().inflate(R.menu.menu_second, menu);
        // disable Display Log
        menu.findItem(R.id.action_display_log).setEnabled(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, including unmatched ids, falls through to return true, marking the selection
        // as handled.
        switch (item.getItemId()) {

            case R.id.homeScreen:
                displayHomePage();
                break;
            case R.id.action_version:
                displayVersionDialog();
                break;
            case R.id.action_load_screen:
                // Loading a screen goes through the permission check, which opens the name dialog.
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
        }
        return true;
    }

    /**
     * Starts a new MainActivity with no intent flags, so it stacks on top of this activity.
     */
    private void displayHomePage() {
        Intent intent = new Intent(this, MainActivity.class);

        startActivity(intent);
    }
    private void selectScreen() {
        Intent intent = new Intent(this, MainScreens.class);

        startActivity(intent);
    }
    private void dropScreen() {
        Intent intent = new Intent(this, DropScreens.class);

        startActivity(intent);
    }
    private void clearLog() {
        // A null selection deletes every log row. The returned count is formatted into message11
        // for the toast, so 12 deleted rows produce message11 filled with 12.
        int rows = getContentResolver().delete(DataContentProvider.LOG_CONTENT_URI, null, null);
        // The shown list is emptied with the table.
        lv_logList.clear();
        mAdapter.notifyDataSetChanged();
        String message = String.format(getApplicationContext().getResources().getString(R.string.message11), rows);
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    private void getScreenDimensions() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // getSize fills the Point with the display's width and height in pixels.
        display.getSize(size);
        mWidth = size.x;
        mHeight = size.y;
    }

    private void displayVersionDialog() {
        // Creates the dialog sized from mWidth, then shows it in a back stack transaction of the
        // support fragment manager under the tag "versionDialog".
        versionDialog = DialogDisplayVersion.newInstance(mWidth);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.addToBackStack(null);
        versionDialog.show(ft, "versionDialog");
    }

    /**
     * Closes the dialog stored in versionDialog, so displayVersionDialog must have run first.
     */
    public void dialogVersionFinished() {
        versionDialog.dismiss();
    }

    private void displayScreenDialog() {
        screenDialog = ScreenEnterDialog.newInstance(mWidth);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.addToBackStack(null);
        screenDialog.show(ft, "screenDialog");
    }

    /**
     * Any button closes the dialog, but only the positive button starts the DataInput service,
     * passing the typed screen name as the "name" extra. The name is read before dismiss.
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
     * Shows the screen dialog at once if read storage permission is already granted. Otherwise it
     * asks for the permission, first showing an explanation dialog when the platform reports that
     * a rationale should be shown.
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
     * Builds an alert whose OK button forwards to requestPermission. It has no other button, so
     * closing it another way requests nothing.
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
     * Sends the system permission request; onRequestPermissionsResult opens the screen name dialog
     * when it is granted.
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
     * Returns this activity; MyAdapter's constructor uses it as its context.
     */
    protected Context getContext() {
        return this;
    }

}
