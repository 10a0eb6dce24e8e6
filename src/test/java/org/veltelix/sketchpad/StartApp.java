/*
 * The start (see README), not a test: the plain test run leaves it out (pom.xml). On a fresh
 * install under Robolectric it builds MainActivity from the launcher's intent through create,
 * start and resume, runs the main looper in step with real time for -Dseconds=N, and saves the
 * window, drawn for real, as PNG screenshots under target/screenshots every two seconds.
 */
package org.veltelix.sketchpad;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        long seconds = Long.parseLong(System.getProperty("seconds", "20"));
        File folder = new File(System.getProperty("screenshots", "target/screenshots"));
        folder.mkdirs();

        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, launch).create().start().resume().visible();
        MainActivity activity = controller.get();
        System.out.println("Title: " + activity.getTitle());

        long begin = System.currentTimeMillis();
        long last = begin;
        int shot = 0;
        while (last - begin < seconds * 1000) {
            Thread.sleep(50);
            long now = System.currentTimeMillis();
            ShadowLooper.idleMainLooper(now - last, TimeUnit.MILLISECONDS);
            last = now;
            if (last - begin >= shot * 2000L) {
                screenshot(activity.getWindow().getDecorView(), new File(folder, "screen" + shot + ".png"));
                shot++;
            }
        }
        controller.pause().stop().destroy();
    }

    private static void screenshot(View window, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getPath());
    }
}
