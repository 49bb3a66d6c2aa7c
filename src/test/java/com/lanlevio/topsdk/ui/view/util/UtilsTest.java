/*
 * Encodes five bytes with Android's Base64, passes the text to Utils.base64ToFile and reads the
 * returned file back, expecting the same bytes. The test creates no folder first, so base64ToFile
 * must make one itself.
 */
package com.lanlevio.topsdk.ui.view.util;

import static org.junit.Assert.assertArrayEquals;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** Saving decoded data to a file. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void base64IsSavedWhereNoFolderWasYet() throws Exception {
        byte[] audio = {1, 2, 3, 4, 5};
        File file = Utils.base64ToFile(Base64.encodeToString(audio, Base64.DEFAULT));
        assertArrayEquals(audio, Files.readAllBytes(file.toPath()));
    }
}
