/*
 * Checks InternalStorageContentProvider through the app's ContentResolver under Robolectric. Every
 * URI of its authority is expected to reach the one file img_temp.jpg in the app's files folder.
 * The type comes from the path's ending, and opening fails once that file is gone.
 */
package com.quarotia.smaproject;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class InternalStorageContentProviderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    private final Uri uri = InternalStorageContentProvider.CONTENT_URI;

    @Test
    public void servesTheFileForAnyUriOfItsAuthority() throws Exception {
        try (OutputStream out = resolver.openOutputStream(uri)) {
            out.write(new byte[] {1, 2, 3});
        }
        assertEquals(3, new File(app.getFilesDir(), "img_temp.jpg").length());
        // A different path under the same authority reads back the same bytes, so the provider is
        // expected to ignore the path.
        try (InputStream in = resolver.openInputStream(Uri.withAppendedPath(uri, "any/other.png"))) {
            assertArrayEquals(new byte[] {1, 2, 3}, in.readAllBytes());
        }
    }

    @Test
    public void typeByEndingAndMissingFile() {
        assertEquals("image/jpeg", resolver.getType(Uri.withAppendedPath(uri, "a.jpg")));
        assertEquals("image/jpeg", resolver.getType(Uri.withAppendedPath(uri, "a.jpeg")));
        assertNull(resolver.getType(Uri.withAppendedPath(uri, "a.png")));
        assertNull(resolver.getType(uri));

        // The delete must succeed although this test writes nothing, so the file is expected to
        // exist already; afterwards, opening for writing throws instead of creating it.
        assertTrue(new File(app.getFilesDir(), "img_temp.jpg").delete());
        assertThrows(FileNotFoundException.class, () -> resolver.openOutputStream(uri));
    }
}
