/*
 * Walks the screen features through the real activities: MainScreens for choosing the current
 * screen, DropScreens with its drop dialog, and the Load screen menu item with its storage
 * request, name dialog and the DataInput service it starts. Every activity built through start is
 * kept in controllers and torn down after each test. The helpers run the main looper after each
 * step, so dialogs are shown or dismissed and callbacks have run before the checks. Loading reads
 * PNGs named spa plus a four-digit number from a temporary folder and is awaited with runUntil,
 * since it finishes asynchronously. The seeded data holds screens 1 "Primary" and 2 "Sample", with
 * two images each.
 */
package org.veltelix.sketchpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.veltelix.sketchpad.TestData.addScreen;
import static org.veltelix.sketchpad.TestData.column;
import static org.veltelix.sketchpad.TestData.imageFolder;
import static org.veltelix.sketchpad.TestData.logged;
import static org.veltelix.sketchpad.TestData.parameter;
import static org.veltelix.sketchpad.TestData.runUntil;
import static org.veltelix.sketchpad.TestData.setParameter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Select, drop and load screens, through the activities' own lists, menus and dialogs. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * A fresh folder for each test holds the image files that DataInput loads.
     */
    @Rule
    public TemporaryFolder temporaryFolder = new TemporaryFolder();

    /**
     * Every activity that start builds, so that stopActivities can pause, stop and destroy each
     * one after the test.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @After
    public void stopActivities() {
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Builds and sets up the activity with the given intent (null in most tests), records its
     * controller, and runs the looper so the list and menus are ready.
     */
    private <T extends AppCompatActivity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /**
     * findViewHolderForAdapterPosition finds only rows that are laid out, so a test scrolls first
     * when the row may lie off screen.
     */
    private static View row(AppCompatActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.my_recycler_view);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * A fragment found by its tag counts only while it is added, so a dismissed dialog reads as
     * null.
     */
    private static DialogFragment dialog(AppCompatActivity activity, String tag) {
        ShadowLooper.idleMainLooper();
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return dialog != null && dialog.isAdded() ? (DialogFragment) dialog : null;
    }

    /**
     * Clicks a button of the fragment's AlertDialog, then runs the looper so the host's callback
     * and the dismissal take effect.
     */
    private static void press(DialogFragment dialog, int button) {
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void selectScreenMakesTheTappedScreenCurrent() {
        MainScreens screens = start(MainScreens.class, null);

        // Position 1 is screen 2, "Sample".
        row(screens, 1).performClick();

        // Tapping the row stores its id "2" in parameter 6.
        assertEquals("2", parameter(6));
        // MainScreens' started intent launches MainActivity, which then shows "Sample" as its
        // title in a MainFrag8.
        MainActivity main = start(MainActivity.class, shadowOf(screens).getNextStartedActivity());
        assertEquals("Sample", main.getTitle().toString());
        assertEquals(MainFrag8.class,
                main.getSupportFragmentManager().findFragmentById(R.id.frag_container).getClass());
    }

    @Test
    public void dropScreenDropsOnOkOnlyAndNeverTheProtectedScreen() {
        // Screen 2 is made current first, so dropping it later shows parameter 6 falling back to
        // "1", while row 0, screen 1, is refused although it is not current.
        setParameter(6, "2");
        DropScreens drop = start(DropScreens.class, null);

        row(drop, 0).performClick();
        // Tapping screen 1 shows only a toast and opens no dialog.
        assertEquals("This screen is protected and cannot be dropped", ShadowToast.getTextOfLatestToast());
        assertNull(dialog(drop, "dropDialog"));

        row(drop, 1).performClick();
        // Cancel closes the dialog and leaves both screens in place.
        press(dialog(drop, "dropDialog"), DialogInterface.BUTTON_NEGATIVE);
        assertNull(dialog(drop, "dropDialog"));
        assertEquals(Arrays.asList("1", "2"), column(DataContentProvider.SCREEN_CONTENT_URI, "screenId", null));

        row(drop, 1).performClick();
        // OK drops screen 2 and its two images and resets parameter 6 to "1"; the toast counts 2
        // images and 1 screen.
        press(dialog(drop, "dropDialog"), DialogInterface.BUTTON_POSITIVE);
        assertNull(dialog(drop, "dropDialog"));
        assertEquals(Arrays.asList("1"), column(DataContentProvider.SCREEN_CONTENT_URI, "screenId", null));
        assertEquals(Arrays.asList("1", "1"), column(DataContentProvider.IMAGE_CONTENT_URI, "screenId", null));
        assertEquals("1", parameter(6));
        assertEquals("2 images and 1 screens deleted", ShadowToast.getTextOfLatestToast());
        // The list is refreshed to the one remaining row.
        assertEquals(1, ((RecyclerView) drop.findViewById(R.id.my_recycler_view)).getAdapter().getItemCount());
    }

    /** Answers the storage permission request that Load screen made, as the user would. */
    private static void answerStorageRequest(AppCompatActivity activity, int result) {
        // Answers Robolectric's last recorded permission request with its own request code and
        // permissions and the given result.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
    }

    @Test
    public void loadScreenOpensTheNameDialogOnlyOnceStorageIsGranted() {
        // Load screen is offered in all four activities, and in each it must wait for the
        // permission answer before asking for the name.
        for (Class<? extends AppCompatActivity> type : Arrays.asList(MainActivity.class, MainScreens.class,
                MainLog.class, DropScreens.class)) {
            AppCompatActivity activity = start(type, null);

            shadowOf(activity).clickMenuItem(R.id.action_load_screen);
            // A denied request opens no name dialog.
            answerStorageRequest(activity, PackageManager.PERMISSION_DENIED);
            assertNull(dialog(activity, "screenDialog"));

            shadowOf(activity).clickMenuItem(R.id.action_load_screen);
            // The same item again, now granted, shows the "screenDialog" fragment.
            answerStorageRequest(activity, PackageManager.PERMISSION_GRANTED);
            assertNotNull(dialog(activity, "screenDialog"));
        }
    }

    @Test
    public void dropScreenDropsTheTappedScreenOfAScrolledList() {
        // Screens 3 to 40 join the seeded two, giving 40 rows, so the end of the list has to be
        // scrolled to.
        for (int screenId = 3; screenId <= 40; screenId++) {
            addScreen(Integer.toString(screenId), "Screen " + screenId);
        }
        DropScreens drop = start(DropScreens.class, null);
        RecyclerView list = drop.findViewById(R.id.my_recycler_view);
        // Scrolling to the last position, 39, lays out the row at 38.
        list.scrollToPosition(39);
        ShadowLooper.idleMainLooper();

        // Positions start at 0 with screen 1, so position 38 is screen 39.
        row(drop, 38).performClick();
        press(dialog(drop, "dropDialog"), DialogInterface.BUTTON_POSITIVE);

        // One of the 40 rows is gone, and it is screen 39.
        assertEquals(39, list.getAdapter().getItemCount());
        assertTrue(column(DataContentProvider.SCREEN_CONTENT_URI, "screenId", "screenId = ?", "39").isEmpty());
        // The RecyclerView and its layout manager agree on the child count and each child still
        // has a holder, so the removal left no stray views.
        assertEquals(list.getChildCount(), list.getLayoutManager().getChildCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            assertNotNull(list.getChildViewHolder(list.getChildAt(i)));
        }
    }

    /** Types the name into Load screen's dialog, presses the button and runs what it starts. */
    private static Intent loadScreen(AppCompatActivity activity, String name, int button) {
        // Load screen asks for storage first, so the request is granted before the name dialog is
        // looked up.
        shadowOf(activity).clickMenuItem(R.id.action_load_screen);
        answerStorageRequest(activity, PackageManager.PERMISSION_GRANTED);
        DialogFragment dialog = dialog(activity, "screenDialog");
        ((EditText) dialog.getDialog().findViewById(R.id.screenValue)).setText(name);
        press(dialog, button);
        assertNull(dialog(activity, "screenDialog"));
        // Cancel starts no service, so null comes back; otherwise the started intent is run as
        // DataInput.
        Intent service = shadowOf(activity).getNextStartedService();
        if (service != null) {
            // The service is built from the intent the host started, so the "name" typed in the
            // dialog reaches it.
            Robolectric.buildService(DataInput.class, service).create().startCommand(0, 1);
        }
        return service;
    }

    /** The centre pixel of a PNG, as drawn for real under native graphics. */
    private static int centrePixel(Bitmap bitmap) {
        // Images are compared by their middle pixel, so a stored blob matches its file when both
        // decode to the same colour there.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void loadScreenAddsTheNamedScreenWithTheFolderImages() throws Exception {
        // Two image files, which the load should store as screen 3's images 0001 and 0002.
        File folder = imageFolder(temporaryFolder, "seeda0001", "seedb0002");
        MainActivity main = start(MainActivity.class, null);

        // With OK pressed, the host starts DataInput with the name "Loaded".
        loadScreen(main, "Loaded", DialogInterface.BUTTON_POSITIVE);

        // Waits for the service to log that both images were loaded.
        assertTrue(runUntil(() -> logged("2 images loaded"), 10000));
        assertEquals(Arrays.asList("Loaded"),
                column(DataContentProvider.SCREEN_CONTENT_URI, "screenName", "screenId = ?", "3"));
        assertEquals(Arrays.asList("2"),
                column(DataContentProvider.SCREEN_CONTENT_URI, "noImages", "screenId = ?", "3"));
        assertEquals(Arrays.asList("0001", "0002"),
                column(DataContentProvider.IMAGE_CONTENT_URI, "imageId", "screenId = ?", "3"));
        for (String imageId : Arrays.asList("0001", "0002")) {
            try (Cursor cursor = TestData.resolver().query(DataContentProvider.IMAGE_CONTENT_URI,
                    new String[]{"image"}, "screenId = ? AND imageId = ?", new String[]{"3", imageId}, null)) {
                cursor.moveToFirst();
                byte[] stored = cursor.getBlob(0);
                // Each stored blob is checked against the file named spa plus its image id, so
                // 0001 reads spa0001.png.
                Bitmap loaded = BitmapFactory.decodeFile(new File(folder, "spa" + imageId + ".png").getPath());
                assertEquals(centrePixel(loaded),
                        centrePixel(BitmapFactory.decodeByteArray(stored, 0, stored.length)));
            }
        }
    }

    @Test
    public void twoLoadsStartedTogetherEachAddTheirOwnScreenAfterScreenTen() throws Exception {
        imageFolder(temporaryFolder, "seeda0001");
        // Screen 10 raises the highest id to 10, so the two loads must take 11 and 12, not 3.
        addScreen("10", "Tenth");
        Context context = RuntimeEnvironment.getApplication();

        // One service receives two start commands, ids 1 and 2, straight after each other, each
        // with its own name.
        Robolectric.buildService(DataInput.class, new Intent(context, DataInput.class).putExtra("name", "First"))
                .create().startCommand(0, 1)
                .withIntent(new Intent(context, DataInput.class).putExtra("name", "Second")).startCommand(0, 2);

        // Waits until screen 12, the second added, reports its one image.
        assertTrue(runUntil(() -> Arrays.asList("1").equals(
                column(DataContentProvider.SCREEN_CONTENT_URI, "noImages", "screenId = ?", "12")), 10000));
        assertEquals(Arrays.asList("Primary", "Sample", "Tenth", "First", "Second"),
                column(DataContentProvider.SCREEN_CONTENT_URI, "screenName", null));
        // Each load takes its own id, in the order the loads were started, with no id shared.
        assertEquals(Arrays.asList("1", "2", "10", "11", "12"),
                column(DataContentProvider.SCREEN_CONTENT_URI, "screenId", null));
    }

    @Test
    public void loadScreenAddsNothingOnCancelOrWithoutTheFirstImage() throws Exception {
        // The first file slot is null, so only image 0002 exists and loading fails at spa0001.png.
        imageFolder(temporaryFolder, null, "seedb0002");
        MainLog log = start(MainLog.class, null);

        // Cancel starts no service, so loadScreen returns null.
        assertNull(loadScreen(log, "Cancelled", DialogInterface.BUTTON_NEGATIVE));

        loadScreen(log, "Empty", DialogInterface.BUTTON_POSITIVE);
        // Only the seeded screens remain: a load whose first image is missing adds no screen at
        // all.
        assertTrue(runUntil(() -> logged("File not found: spa0001.png") && Arrays.asList("Primary", "Sample")
                .equals(column(DataContentProvider.SCREEN_CONTENT_URI, "screenName", null)), 10000));
    }
}
