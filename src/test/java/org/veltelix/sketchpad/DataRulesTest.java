/*
 * Exercises DataContentProvider through the application's ContentResolver, starting from the
 * seeded screens 1 "Primary" and 2 "Sample". It also runs the DataInput service directly against a
 * temporary image folder. The TestData helpers read every result back as a list of strings per
 * column, so no test holds a cursor open.
 */
package org.veltelix.sketchpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.veltelix.sketchpad.TestData.column;
import static org.veltelix.sketchpad.TestData.imageFolder;
import static org.veltelix.sketchpad.TestData.logged;
import static org.veltelix.sketchpad.TestData.parameter;
import static org.veltelix.sketchpad.TestData.resolver;
import static org.veltelix.sketchpad.TestData.runUntil;
import static org.veltelix.sketchpad.TestData.setParameter;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The provider's URIs and DataInput's scan of the image folder. */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

    @Rule
    public TemporaryFolder temporaryFolder = new TemporaryFolder();

    /**
     * Path "other" on the provider's authority: the test below expects every operation on it to be
     * refused with null or 0.
     */
    private static final Uri UNMATCHED =
            Uri.parse("content://org.veltelix.sketchpad.DataContentProvider/other");

    /**
     * Builds a screen row holding only an id and a name, both as text.
     */
    private static ContentValues screen(String screenId, String name) {
        ContentValues values = new ContentValues();
        values.put("screenId", screenId);
        values.put("screenName", name);
        return values;
    }

    /**
     * Reads the provider's max(screenId) projection and takes its single row; with the seeded ids
     * 1 and 2 it gives "2".
     */
    private static String maxScreenId() {
        return column(DataContentProvider.MAX_SCREEN_CONTENT_URI, "max(screenId)", null).get(0);
    }

    @Test
    public void maxScreensGivesTheHighestScreenId() {
        assertEquals("2", maxScreenId());

        // Inserting id 7 leaves a gap after 2, showing the result is the highest id and not a
        // count of rows.
        resolver().insert(DataContentProvider.SCREEN_CONTENT_URI, screen("7", "Seventh"));

        assertEquals("7", maxScreenId());
    }

    @Test
    public void onlyRegisteredPathsAreServed() {
        ContentValues values = screen("9", "Nowhere");
        // An unmatched path gives null for query and insert and 0 rows for update and delete, with
        // no exception.
        assertNull(resolver().query(UNMATCHED, null, null, null, null));
        assertNull(resolver().insert(UNMATCHED, values));
        assertEquals(0, resolver().update(UNMATCHED, values, null, null));
        assertEquals(0, resolver().delete(UNMATCHED, null, null));
        // Parameters take no inserts and images no updates.
        assertNull(resolver().insert(DataContentProvider.PARAM_CONTENT_URI, values));
        assertEquals(0, resolver().update(DataContentProvider.IMAGE_CONTENT_URI, values, null, null));
        // The screen list still holds only the two seeded names, so none of the refused writes
        // reached a table.
        assertEquals(Arrays.asList("Primary", "Sample"),
                column(DataContentProvider.SCREEN_CONTENT_URI, "screenName", null));
    }

    @Test
    public void onlyTheLogHasAType() {
        // getType is called on the provider object itself, since the test needs the
        // IllegalArgumentException it throws.
        ContentProvider provider = resolver()
                .acquireContentProviderClient(DataContentProvider.LOG_CONTENT_URI).getLocalContentProvider();

        assertEquals("vnd.android.cursor.dir/vnd.veltelix.basic", provider.getType(DataContentProvider.LOG_CONTENT_URI));
        // Screens are a served path, yet getType rejects them just like an unmatched URI.
        assertThrows(IllegalArgumentException.class, () -> provider.getType(DataContentProvider.SCREEN_CONTENT_URI));
        assertThrows(IllegalArgumentException.class, () -> provider.getType(UNMATCHED));
    }

    @Test
    public void updatesChangeTheMatchingParameterAndScreenRowsOnly() {
        // Parameter 8 changes while parameter 6 keeps "1", so the update touches only the row
        // named.
        setParameter(8, "/elsewhere/");
        assertEquals("/elsewhere/", parameter(8));
        assertEquals("1", parameter(6));

        ContentValues display = new ContentValues();
        display.put("displayId", "5");
        // The where clause selects screen 2, so exactly one row changes; no screen 8 exists, and
        // the same update reports 0 rows.
        assertEquals(1, resolver().update(DataContentProvider.SCREEN_CONTENT_URI, display, "screenId = ?",
                new String[]{"2"}));
        assertEquals(0, resolver().update(DataContentProvider.SCREEN_CONTENT_URI, display, "screenId = ?",
                new String[]{"8"}));
        assertEquals(Arrays.asList("1", "5"), column(DataContentProvider.SCREEN_CONTENT_URI, "displayId", null));
    }

    @Test
    public void dataInputStopsAtTheFirstMissingFile() throws Exception {
        // The third file slot is null, so the scan finds two files and must stop there even though
        // a fourth file follows the gap.
        imageFolder(temporaryFolder, "seeda0001", "seeda0001", null, "seeda0001");

        Intent load = new Intent(RuntimeEnvironment.getApplication(), DataInput.class).putExtra("name", "Gap");
        // The service is started directly, with the screen name in the "name" extra.
        Robolectric.buildService(DataInput.class, load).create().startCommand(0, 1);

        // Loading finishes asynchronously, so the test polls until the log reports the two images.
        assertTrue(runUntil(() -> logged("2 images loaded"), 10000));
        assertEquals(Arrays.asList("2"),
                column(DataContentProvider.SCREEN_CONTENT_URI, "noImages", "screenName = ?", "Gap"));
        // The new screen takes id 3, one above the seeded maximum; its image ids run 0001 and
        // 0002, one per file found before the gap.
        assertEquals(Arrays.asList("0001", "0002"),
                column(DataContentProvider.IMAGE_CONTENT_URI, "imageId", "screenId = ?", "3"));
    }
}
