/*
 * Tests DisplayManager against a fake system manager in plain JUnit. getDisplayMetrics is expected
 * to copy the width and height from what getDisplayInfo returns. It is expected to fail with an
 * AssertionError when the manager has no getDisplayInfo.
 */
package com.raldanor.sublib.wrappers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import org.junit.Test;

public class DisplayManagerTest {

    public static class Info {
        int logicalWidth = 1080;
        int logicalHeight = 1920;
        /**
         * Rotation is filled in but never asserted.
         */
        int rotation = 1;
    }

    public static class Manager implements IInterface {
        public Info getDisplayInfo(int displayId) {
            return new Info();
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    @Test
    public void readsTheSizeOfTheDefaultDisplay() {
        DisplayMetrics metrics = new DisplayMetrics();
        new DisplayManager(new Manager()).getDisplayMetrics(metrics);
        assertEquals(1080, metrics.widthPixels);
        assertEquals(1920, metrics.heightPixels);
    }

    @Test
    public void aManagerWithoutGetDisplayInfoFails() {
        // The lambda implements only asBinder, so this manager has no getDisplayInfo for
        // DisplayManager to find.
        IInterface other = () -> new Binder();
        assertThrows(AssertionError.class,
                () -> new DisplayManager(other).getDisplayMetrics(new DisplayMetrics()));
    }
}
