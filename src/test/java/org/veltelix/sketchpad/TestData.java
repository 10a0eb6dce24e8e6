package org.veltelix.sketchpad;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Reads and sets the provider's rows, and runs the main looper in step with real time. */
final class TestData {

    private TestData() {
    }

    static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** The values of one column of the rows that match, in the provider's order. */
    static List<String> column(Uri uri, String column, String where, String... whereArgs) {
        List<String> values = new ArrayList<>();
        try (Cursor cursor = resolver().query(uri, new String[]{column}, where, whereArgs, null)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        }
        return values;
    }

    static String parameter(int parameterId) {
        return column(DataContentProvider.PARAM_CONTENT_URI, "parameterValue", "parameterId = ?",
                Integer.toString(parameterId)).get(0);
    }

    static void setParameter(int parameterId, String value) {
        ContentValues values = new ContentValues();
        values.put("parameterValue", value);
        resolver().update(DataContentProvider.PARAM_CONTENT_URI, values, "parameterId = ?",
                new String[]{Integer.toString(parameterId)});
    }

    /** Stores a screen row with just its id and name, as a load begins it. */
    static void addScreen(String screenId, String screenName) {
        ContentValues screen = new ContentValues();
        screen.put("screenId", screenId);
        screen.put("screenName", screenName);
        resolver().insert(DataContentProvider.SCREEN_CONTENT_URI, screen);
    }

    /**
     * Points parameter 8 at a new folder holding the given seed images under the names Load screen
     * reads, spa0001.png and on; a null leaves that number out.
     */
    static File imageFolder(TemporaryFolder temporaryFolder, String... images) throws IOException {
        File folder = temporaryFolder.newFolder();
        for (int i = 0; i < images.length; i++) {
            if (images[i] != null) {
                Files.copy(new File("src/main/res/drawable", images[i] + ".png").toPath(),
                        new File(folder, String.format("spa%04d.png", i + 1)).toPath());
            }
        }
        setParameter(8, folder.getPath() + "/");
        return folder;
    }

    static boolean logged(String message) {
        return column(DataContentProvider.LOG_CONTENT_URI, "message", null).contains(message);
    }

    /** Runs the main looper as real time passes until the condition holds or the time is up. */
    static boolean runUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long begin = System.currentTimeMillis();
        long last = begin;
        ShadowLooper.idleMainLooper();
        while (!condition.getAsBoolean()) {
            if (last - begin > timeoutMillis) {
                return false;
            }
            Thread.sleep(20);
            long now = System.currentTimeMillis();
            ShadowLooper.idleMainLooper(now - last, TimeUnit.MILLISECONDS);
            last = now;
        }
        return true;
    }
}
