/*
 * Checks that Utils.runOnUiThread posts its task to the main looper instead of running it at once,
 * even when called on the main thread: the flag stays false until the looper is idled.
 */
package com.unity3d.scar.adapter.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void runOnUiThreadDefersEvenFromTheMainThread() {
        boolean[] ran = {false};
        Utils.runOnUiThread(() -> ran[0] = true);
        assertFalse(ran[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ran[0]);
    }
}
