/*
 * Drives MainLog, MainScreens and DropScreens through Robolectric. Log rows are inserted through
 * the provider, and the results are read back from the activities' RecyclerView, options menus and
 * toasts. The seeded data brings one log entry, "3 parameters and 4 images seeded", which every
 * log count here includes. Menu clicks go through the activity shadow, and
 * ShadowLooper.idleMainLooper runs the work they queue before the checks.
 */
package org.veltelix.sketchpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.veltelix.sketchpad.TestData.column;
import static org.veltelix.sketchpad.TestData.resolver;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The event log, the version dialog, the menus' navigation and the screen cursor adapter. */
@RunWith(RobolectricTestRunner.class)
public class LogAndMenusTest {

    /**
     * Inserts a log row with a fixed process name; the tests set the order through dateCreated, a
     * text stamp.
     */
    private static void log(String message, String dateCreated) {
        ContentValues values = new ContentValues();
        values.put("process", "test");
        values.put("message", message);
        values.put("dateCreated", dateCreated);
        resolver().insert(DataContentProvider.LOG_CONTENT_URI, values);
    }

    @Test
    public void displayLogListsTheRowsNewestFirst() {
        log("old", "2001-01-01 10:00");
        // These two rows share one stamp, and the later insert is expected first, so a tie lists
        // the newest insert on top.
        log("new", "2099-01-01 10:00");
        log("newer in the same minute", "2099-01-01 10:00");

        MainLog activity = Robolectric.buildActivity(MainLog.class).setup().get();
        // Runs the main-thread work left by setup before the adapter is read.
        ShadowLooper.idleMainLooper();

        RecyclerView list = activity.findViewById(R.id.my_recycler_view);
        RecyclerView.Adapter adapter = list.getAdapter();
        String[] messages = new String[adapter.getItemCount()];
        for (int i = 0; i < messages.length; i++) {
            // Each position is bound into a fresh holder, so every item is read whether or not the
            // layout placed it on screen.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(row, i);
            messages[i] = ((TextView) row.itemView.findViewById(R.id.message)).getText().toString();
        }
        // Expected order: the two 2099 rows, later insert first, then the seeded entry, then the
        // 2001 row.
        assertEquals(Arrays.asList("newer in the same minute", "new", "3 parameters and 4 images seeded",
                "old"), Arrays.asList(messages));
    }

    @Test
    public void clearLogDeletesEveryRow() {
        log("one more", "2001-01-01 10:00");
        MainLog activity = Robolectric.buildActivity(MainLog.class).setup().get();

        // Clear log should delete the row added here and the seeded one, hence a toast count of 2.
        shadowOf(activity).clickMenuItem(R.id.action_clear_log);

        assertEquals(0, column(DataContentProvider.LOG_CONTENT_URI, "message", null).size());
        assertEquals("2 log entries deleted", ShadowToast.getTextOfLatestToast());
        // The list on screen is emptied as well as the table.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.my_recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void versionShowsTheDialogUntilReturn() {
        MainScreens activity = Robolectric.buildActivity(MainScreens.class).setup().get();

        // The looper runs so that the dialog fragment is added before it is looked up by its
        // "versionDialog" tag.
        shadowOf(activity).clickMenuItem(R.id.action_version);
        ShadowLooper.idleMainLooper();
        DialogFragment version = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("versionDialog");
        AlertDialog dialog = (AlertDialog) version.getDialog();
        assertTrue(dialog.isShowing());
        // The dialog's negative button is labelled Return.
        assertEquals("Return", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        // After Return the dialog is closed and the fragment back stack holds no entries.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void secondMenuOpensTheOtherActivitiesAndDisablesItsOwn() {
        // In each activity its own item in the second menu is disabled, and every other item must
        // start the matching activity.
        navigate(MainScreens.class, R.id.action_select_screen);
        navigate(MainLog.class, R.id.action_display_log);
        navigate(DropScreens.class, R.id.action_drop_screen);
    }

    /**
     * items and opened are parallel arrays: the item at index i must start the class at index i,
     * so homeScreen leads to MainActivity.
     */
    private static void navigate(Class<? extends AppCompatActivity> type, int ownItem) {
        int[] items = {R.id.homeScreen, R.id.action_select_screen, R.id.action_display_log,
                R.id.action_drop_screen};
        Class<?>[] opened = {MainActivity.class, MainScreens.class, MainLog.class, DropScreens.class};

        AppCompatActivity activity = Robolectric.buildActivity(type).setup().get();
        ShadowLooper.idleMainLooper();
        Menu menu = shadowOf(activity).getOptionsMenu();
        for (int i = 0; i < items.length; i++) {
            // An item is enabled exactly when it is not the activity's own, e.g. in MainLog only
            // action_display_log is off.
            assertEquals(items[i] != ownItem, menu.findItem(items[i]).isEnabled());
            if (items[i] != ownItem) {
                shadowOf(activity).clickMenuItem(items[i]);
                // getNextStartedActivity takes the intent started by this click off Robolectric's
                // queue, so each click is checked against its own start.
                assertEquals(opened[i].getName(),
                        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            }
        }
    }

    @Test
    public void screenCursorAdapterShowsTheNameAndTagsTheRowWithTheScreenId() {
        Context context = RuntimeEnvironment.getApplication();
        // The cursor is limited to screen 2, so adapter position 0 is the "Sample" row.
        Cursor screens = resolver().query(DataContentProvider.SCREEN_CONTENT_URI, null, "screenId = ?",
                new String[]{"2"}, null);
        ScreenCursorAdapter adapter = new ScreenCursorAdapter(context, screens, 0);

        // With no view to reuse, the adapter inflates and binds a new row.
        View row = adapter.getView(0, null, new FrameLayout(context));

        // The row's tag holds the screen id as text, while its visible text is the name.
        assertEquals("2", row.getTag());
        assertEquals("Sample", ((TextView) row.findViewById(R.id.screenName)).getText().toString());
        // The test opened this cursor itself, so it closes it.
        screens.close();
    }
}
