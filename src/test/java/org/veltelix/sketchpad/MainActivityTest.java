package org.veltelix.sketchpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.veltelix.sketchpad.TestData.column;
import static org.veltelix.sketchpad.TestData.parameter;
import static org.veltelix.sketchpad.TestData.runUntil;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

/** The start and the five display styles, drawn for real. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    // The middle pixel of screen 1's first image, a red circle.
    private static final int SCREEN_1_IMAGE = Color.rgb(211, 47, 47);

    private ActivityController<MainActivity> controller;

    @After
    public void stopActivity() {
        controller.pause().stop().destroy();
    }

    private MainActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        return controller.get();
    }

    private static Fragment shownFragment(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frag_container);
    }

    @Test
    public void freshInstallSeedsTheDataAndShowsTheCurrentScreen() {
        MainActivity activity = launch();

        assertEquals("1", parameter(6));
        assertTrue(parameter(8).endsWith("/"));
        assertEquals(Arrays.asList("Primary", "Sample"),
                column(DataContentProvider.SCREEN_CONTENT_URI, "screenName", null));
        assertEquals(Arrays.asList("1", "1", "2", "2"),
                column(DataContentProvider.IMAGE_CONTENT_URI, "screenId", null));
        assertEquals(Arrays.asList("3 parameters and 4 images seeded"),
                column(DataContentProvider.LOG_CONTENT_URI, "message", null));

        assertEquals("Primary", activity.getTitle().toString());
        assertEquals(MainFrag6.class, shownFragment(activity).getClass());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void displayStyle1() throws Exception {
        chooseDisplay(R.id.radioMenu1, "1", MainFrag6.class);
    }

    @Test
    public void displayStyle2() throws Exception {
        chooseDisplay(R.id.radioMenu2, "2", MainFrag7.class);
    }

    @Test
    public void displayStyle3() throws Exception {
        chooseDisplay(R.id.radioMenu3, "3", MainFrag8.class);
    }

    @Test
    public void displayStyle4() throws Exception {
        chooseDisplay(R.id.radioMenu4, "4", MainFrag9.class);
    }

    @Test
    public void displayStyle5() throws Exception {
        chooseDisplay(R.id.radioMenu5, "5", MainFrag10.class);
    }

    /**
     * Chooses a display style for screen 1, shown in style 1 (MainFrag6) at the start: the style is
     * stored and checked in the menu, and a new fragment of the style shows the screen's first
     * image with its drawing over it.
     */
    private void chooseDisplay(int radioMenu, String displayId, Class<? extends Fragment> fragment)
            throws Exception {
        MainActivity activity = launch();
        Fragment first = shownFragment(activity);

        choose(activity, radioMenu);

        assertEquals(Arrays.asList(displayId), column(DataContentProvider.SCREEN_CONTENT_URI,
                "displayId", "screenId = ?", "1"));
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(radioMenu).isChecked());
        Fragment shown = shownFragment(activity);
        assertEquals(fragment, shown.getClass());
        assertNotSame(first, shown);

        ImageView image = shown.getView().findViewById(R.id.backscreen);
        assertTrue(runUntil(() -> image.getDrawable() != null, 2000));
        assertEquals(SCREEN_1_IMAGE, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(60, 80));

        View drawing = shown.getView().findViewById(R.id.newscreen);
        assertTrue(runUntil(() -> drawsAnything(drawing), 12000));
    }

    /** Chooses a display style from the menu and runs what the choice queued. */
    private static void choose(MainActivity activity, int radioMenu) {
        shadowOf(activity).clickMenuItem(radioMenu);
        ShadowLooper.idleMainLooper();
    }

    /** The display cycle task that a MainFragN started in its onResume. */
    private static AsyncTask<?, ?, ?> cycle(Fragment fragment) throws Exception {
        return (AsyncTask<?, ?, ?>) fragment.getClass().getDeclaredField("mTask").get(fragment);
    }

    /**
     * Each style is chosen, paused and resumed, and chosen again, so that every fragment is replaced,
     * once by another style and once by a new fragment of its own, and resumed once: each replaced
     * or paused cycle ends at once and logs nothing, and only the shown fragment's new cycle runs on.
     */
    @Test
    public void aReplacedFragmentsCycleEndsWhenItPauses() throws Exception {
        MainActivity activity = launch();
        List<AsyncTask<?, ?, ?>> replaced = new ArrayList<>();
        for (int radioMenu : new int[]{R.id.radioMenu1, R.id.radioMenu2, R.id.radioMenu3,
                R.id.radioMenu4, R.id.radioMenu5}) {
            replaced.add(cycle(shownFragment(activity)));
            choose(activity, radioMenu);
            replaced.add(cycle(shownFragment(activity)));
            controller.pause().resume();
            replaced.add(cycle(shownFragment(activity)));
            choose(activity, radioMenu);
        }

        assertTrue(runUntil(() -> replaced.stream()
                .allMatch(task -> task.getStatus() == AsyncTask.Status.FINISHED), 5000));
        assertEquals(Arrays.asList("3 parameters and 4 images seeded"),
                column(DataContentProvider.LOG_CONTENT_URI, "message", null));
        assertEquals(MainFrag10.class, shownFragment(activity).getClass());
        assertEquals(AsyncTask.Status.RUNNING, cycle(shownFragment(activity)).getStatus());
    }

    /**
     * The style shown is chosen again while it draws. The replaced view's animation task sends one
     * more refresh after it wakes, which reaches the new view of the same class before that view
     * draws; it is sent here, so that it surely comes first. The new view skips it.
     */
    @Test
    public void choosingTheShownStyleAgainWhileItDraws() throws Exception {
        MainActivity activity = launch();
        int[] radioMenus = {R.id.radioMenu2, R.id.radioMenu3, R.id.radioMenu4};
        List<Supplier<Handler>> handlers = Arrays.asList(() -> MondrianView7.mHandler,
                () -> MondrianView8.mHandler, () -> MondrianView9.mHandler);
        for (int style = 0; style < radioMenus.length; style++) {
            choose(activity, radioMenus[style]);
            View drawing = shownFragment(activity).getView().findViewById(R.id.newscreen);
            assertTrue(runUntil(() -> drawsAnything(drawing), 12000));

            choose(activity, radioMenus[style]);
            Message refresh = new Message();
            refresh.arg1 = 100;
            handlers.get(style).get().sendMessage(refresh);
            ShadowLooper.idleMainLooper();

            assertNotSame(drawing, shownFragment(activity).getView().findViewById(R.id.newscreen));
        }
    }

    private static boolean drawsAnything(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int pixel : pixels) {
            if (Color.alpha(pixel) != 0) {
                return true;
            }
        }
        return false;
    }
}
