/*
 * Lists the stored screens from the content provider and lets the user delete one. Tapping a row
 * opens a DropDialog, and a positive answer deletes the screen's images and row, resets the
 * current-screen parameter if it named that screen, and updates the RecyclerView in place.
 * onCreate loads the list once into lv_screenList, and the adapter holds that same list, so edits
 * to it change getItemCount. The options menu also opens the version dialog, the log, other
 * screens and, after a storage permission check, a screen-name dialog whose positive result starts
 * the DataInput service. Each dialog reports back through the DropCallBack or MainCallBack method
 * this activity implements, and that method dismisses it.
 */
package org.veltelix.sketchpad;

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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class DropScreens extends AppCompatActivity implements DropCallBack, MainCallBack
{
    private static final String TAG = "DropScreens";

    /**
     * Column order fixes the indexes read in getListData: 0 row id, 1 screenId, 2 screenName, 3
     * delFlag.
     */
    private static final String[] PROJECTION = new String[] {
            "_Id",
            "screenId",
            "screenName",
            "delFlag"};

    /**
     * screenId of the row picked for deletion, kept from callDropDetails until the
     * dialogDropFinished callback.
     */
    private String mDropScreenId;

    ContentResolver cr;
    /**
     * Backing list for the adapter, filled by getListData and shortened by dialogDropFinished.
     */
    List<myScreenEntry> lv_screenList;
    private DialogDisplayVersion versionDialog;
    private ScreenEnterDialog screenDialog;
    /**
     * Request code sent with the storage permission request.
     */
    private final int REQUEST_PERMISSION_READ_EXTERNAL_STORAGE = 1;

    private RecyclerView recyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private DropDialog dropDialog;

    /**
     * Adapter position of the picked row; dialogDropFinished removes the list entry and the view
     * at this index.
     */
    private int mPosition;
    /**
     * Screen width in pixels from getScreenDimensions, passed to each dialog so it can cap its own
     * width.
     */
    private int mWidth;
    private int mHeight;

    /**
     * Returns the activity itself; MyAdapter's constructor uses it as its context.
     */
    protected Context getContext()
    {
        return this;
    }

    public void onCreate(Bundle savedInstanceState)
    {
        // A window feature must be requested before any content view is set, so this comes ahead
        // of setContentView.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        // get the height and width of the screen
        getScreenDimensions();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dropscreens);

        String text = getString(R.string.menu_drop_screen);
        TextView titleTextView = findViewById(R.id.header);
        titleTextView.setText( text );

        cr = this.getContentResolver();

        // Gets the data from the content provider
        getListData();

        // specify an adapter
        mAdapter = new MyAdapter(lv_screenList);

        recyclerView = findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(mAdapter);

    }

    /**
     * Rebuilds lv_screenList from every screen row, sorted by screenId, reading columns by their
     * PROJECTION index. The adapter must be created after this call, since it keeps a reference to
     * the list assigned here.
     */
    private void getListData()
    {
        Cursor cursor = cr.query(DataContentProvider.SCREEN_CONTENT_URI, PROJECTION, null,
                null ,  "screenId ");

        lv_screenList = new ArrayList<>();
        while (cursor.moveToNext())
        {
            int lcl_rowId = cursor.getInt(0);
            String lcl_screenId = cursor.getString(1);
            String lcl_screenName = cursor.getString(2);
            int lcl_delFlag = cursor.getInt(3);

            myScreenEntry lv_screenEntry = new myScreenEntry(lcl_rowId, lcl_screenId, lcl_screenName, lcl_delFlag);
            lv_screenList.add(lv_screenEntry);
        }

        cursor.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.menu_second, menu);

        // disable "Drop Screen" menu option (while viewing drop screen page)
        MenuItem item = menu.findItem(R.id.action_drop_screen);
        item.setEnabled(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_load_screen:
                showReadExternalStoragePermission();
                break;
            case R.id.action_select_screen:
                selectScreen();
                break;
            case R.id.action_display_log:
                displayLog();
                break;
            case R.id.action_clear_log:
                clearLog();
                break;
            case R.id.homeScreen:
                displayHomePage();
                break;
            case R.id.action_version:
                displayVersionDialog();
                break;
        }
        // Returns true for every item, including ids that match no case above.
        return true;
    }


    /**
     * One screen row as read in getListData; callDropDetails refuses to drop a screen whose
     * delFlag is 1.
     */
    class myScreenEntry
    {
        private int rowId;
        private String screenId;
        private String name;
        private int delFlag;

        private myScreenEntry(int rowId, String screenId, String name, int delFlag)
        {
            this.rowId = rowId;
            this.screenId = screenId;
            this.name = name;
            this.delFlag = delFlag;
        }

        protected int getId()
        {
            return rowId;
        }

        protected String getScreenId()
        {
            return screenId;
        }

        protected String getName()
        {
            return name;
        }

        protected int getDelFlag()
        {
            return delFlag;
        }

    }

    /**
     * Adapter over the shared screen list. Each row shows the screen name, and tapping the name
     * starts the drop flow for that entry.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder>
    {
        private static final String TAG = "MyAdapter";

        private List<myScreenEntry> values;
        private Context mContext;

        // Provide a suitable constructor (depends on the kind of dataset)
        public MyAdapter(List<myScreenEntry> myDataset)
        {
            values = myDataset;
            mContext = getContext();
        }

        // Create new views (invoked by the layout manager)
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // create a new view for each page in list
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rowscreen, parent, false);

            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(ViewHolder holder, final int position)
        {
            // Reads from lv_screenList rather than values. Both point to the same list object
            // passed in from onCreate, so they stay in step after a removal.
            final myScreenEntry lv_screenEntry = lv_screenList.get(position);
            // - get element from your dataset at this position
            // - replace the contents of the view with that element
            holder.name.setText(lv_screenEntry.getName());

            // The listener captures the position at bind time. After a removal,
            // notifyItemRangeChanged rebinds the rows from that index on, so deleting index 1 of 5
            // rebinds the old rows 2 to 4 with indexes 1 to 3.
            holder.name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    callDropDetails(lv_screenEntry, position);
                }
            });
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount()
        {
            return values.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder
        {
            public TextView name;

            public ViewHolder(View v)
            {
                super(v);
                name = v.findViewById(R.id.screenName);
            }

        }

    }

    /**
     * Rows with a null screenId are ignored, rows with delFlag 1 only get the message14 toast, and
     * any other row opens the drop dialog. The screenId and position are saved first so the
     * callback knows what to delete.
     */
    private void callDropDetails(myScreenEntry screen, int position)
    {
        mDropScreenId = screen.getScreenId();
        String name = screen.getName();
        int delFlag = screen.getDelFlag();
        mPosition = position;

        if (mDropScreenId != null)
        {
            if (delFlag == 1)
            {
                String message14 = String.format(getApplicationContext().getResources().getString(R.string.message14));
                Toast.makeText(getApplicationContext(), message14, Toast.LENGTH_LONG).show();
            }
            else
            {
                dropDetailsDialog(mDropScreenId, name);
            }
        }
    }

    // display drop dialog
    private void dropDetailsDialog(String id, String name)
    {

        // The dialog gets the screen width for sizing and the name for display; dialogDropFinished
        // handles its answer.
        dropDialog = DropDialog.newInstance(mWidth, name);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.addToBackStack(null);

        dropDialog.show(ft, "dropDialog");

    }

    @Override
    // callback from dropDialog
    public void dialogDropFinished(int id)
    {
        // Only the positive button deletes; any other id goes straight to dismissing the dialog.
        if (id == DialogInterface.BUTTON_POSITIVE)
        {
            // get the current screen
            // Parameter 6 holds the id of the current screen, or null when no such parameter row
            // exists.
            String currentScreen = getParameter(DataContentProvider.P_SCREEN_NO);

            // mDropScreenId is non-null here because callDropDetails only opens the dialog for a
            // non-null id. If the dropped screen is the current one, parameter 6 is set to "1" so
            // it no longer names the deleted screen.
            if (mDropScreenId.equals(currentScreen))
            {
                ContentValues myValues = new ContentValues();
                myValues.put("parameterValue", DataContentProvider.DEFAULT_SCREEN_ID);

                cr.update(DataContentProvider.PARAM_CONTENT_URI, myValues, "parameterId = " + DataContentProvider.P_SCREEN_NO, null);
            }

            // Both deletes match on screenId, the image rows first and then the screen row; the
            // two row counts fill message12.
            String[] whereArgs = {mDropScreenId};

            // delete the images of the screen
            int lcl_images = cr.delete(DataContentProvider.IMAGE_CONTENT_URI, "screenId = ? ", whereArgs);
            // delete the screen
            int lcl_screens = cr.delete(DataContentProvider.SCREEN_CONTENT_URI, "screenId = ? ", whereArgs);
            // The entry is removed before notifying, so getItemCount already reports the new size.
            lv_screenList.remove(mPosition);

            // inform recyclerView of changes to the list of screens; it removes the row's view
            // itself, whichever child holds it.
            mAdapter.notifyItemRemoved(mPosition);
            // Rebinds every row from the removed index on, so their click listeners capture the
            // updated positions.
            mAdapter.notifyItemRangeChanged(mPosition, lv_screenList.size());

            // display results of image delete
            String message12 = String.format(getApplicationContext().getResources().getString(R.string.message12), lcl_images, lcl_screens);
            Toast.makeText(getApplicationContext(), message12, Toast.LENGTH_LONG).show();
        }
        // dismiss the delete dialog
        dropDialog.dismiss();
    }

    /**
     * Starts MainActivity on top of this activity.
     */
    private void displayHomePage()
    {
        Intent intr = new Intent(this, MainActivity.class);
        startActivity(intr);
    }

    // clear log
    private void clearLog()
    {
        // delete all the log entries from table log
        int lcl_record = cr.delete(DataContentProvider.LOG_CONTENT_URI, null, null);

        // display results of log delete
        String message11 = String.format(getApplicationContext().getResources().getString(R.string.message11), lcl_record);
        Toast.makeText(getApplicationContext(), message11, Toast.LENGTH_LONG).show();
    }

    /**
     * Reads the default display's size in pixels into mWidth and mHeight.
     */
    private void getScreenDimensions()
    {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();

        display.getSize(size);

        mWidth = size.x;
        mHeight = size.y;
    }

    private void displayLog()
    {
        Intent intr = new Intent(this, MainLog.class);
        startActivity(intr);

    }

    private void selectScreen()
    {
        Intent intr = new Intent(this, MainScreens.class);
        startActivity(intr);
    }

    /**
     * Keeps the dialog in versionDialog so that dialogVersionFinished dismisses the same instance.
     */
    private void displayVersionDialog()
    {
        // display version dialog
        versionDialog = DialogDisplayVersion.newInstance(mWidth);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.addToBackStack(null);

        versionDialog.show(ft, "versionDialog");
    }

    /**
     * Called from the version dialog's Return button; dismisses the instance stored by
     * displayVersionDialog.
     */
    @Override
    // callback from versionDialog
    public void dialogVersionFinished()
    {
        // dismiss the version dialog
        versionDialog.dismiss();

    }

    // display screen enter dialog (class ScreenEnterDialog)
    private void displayScreenDialog()
    {

        // display screen enter dialog
        screenDialog = ScreenEnterDialog.newInstance(mWidth);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.addToBackStack(null);

        screenDialog.show(ft, "screenDialog");
    }

    @Override
    // callback from ScreenEnterDialog
    public void dialogScreenFinished(int id)
    {
        // On the positive button the entered name is read before the dismiss below, while the
        // dialog instance is still live.
        if (id == DialogInterface.BUTTON_POSITIVE)
        {
            // get the screen name from ScreenEnterDialog
            String screenName = screenDialog.getScreenValue();

            // start the data input service for the screen
            Intent intr = new Intent(this, DataInput.class);
            intr.putExtra("name", screenName);
            // The name reaches DataInput as the "name" extra.
            startService(intr);

        }
        // dismiss the screen enter dialog
        screenDialog.dismiss();
    }

    /**
     * Returns the parameterValue of the row matching paramId. If several rows match, the last one
     * read wins, and the result is null when the query gives no cursor or no rows. paramId is
     * built into the selection string as an int.
     */
    private String getParameter(int paramId)
    {
        String parameterValue = null;

        String[] projection = new String[]{
                "parameterId",
                "parameterValue"};

        String selection = "parameterId = " + paramId;

        Cursor cursor = cr.query(DataContentProvider.PARAM_CONTENT_URI, projection, selection, null, null);

        if (cursor != null)
        {
            while (cursor.moveToNext())
            {
                parameterValue = cursor.getString(1);
            }
            cursor.close();
        }
        return parameterValue;

    }

    // get permission to read external storage
    private void showReadExternalStoragePermission()
    {
        String permission = android.Manifest.permission.READ_EXTERNAL_STORAGE;

        int permissionCheck = ContextCompat.checkSelfPermission(this, permission);

        // When the permission is already granted, the screen-name dialog opens at once. Otherwise
        // the explanation is shown first if the platform asks for a rationale, or else the
        // permission is requested directly.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
            {
                showExplanation("Permission Needed", "Rationale", permission, REQUEST_PERMISSION_READ_EXTERNAL_STORAGE);
            }
            else
            {
                requestPermission(permission, REQUEST_PERMISSION_READ_EXTERNAL_STORAGE);
            }
        }
        else
        {
            displayScreenDialog();
        }
    }

    /**
     * Shows a plain alert whose OK button sends the permission request; closing it any other way
     * requests nothing.
     */
    private void showExplanation(String title, String message, final String permission, final int permissionRequestCode)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        requestPermission(permission, permissionRequestCode);
                    }
                });

        builder.create().show();
    }

    /**
     * Asks for the permission; onRequestPermissionsResult opens the screen-name dialog once the
     * user grants it.
     */
    private void requestPermission(String permissionName, int requestCode)
    {
        ActivityCompat.requestPermissions(this, new String[]{permissionName}, requestCode);
    }

    /**
     * Opens the screen-name dialog once the user grants the storage permission; a refusal opens
     * nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_READ_EXTERNAL_STORAGE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            // show screen enter dialog
            displayScreenDialog();
        }
    }

}
