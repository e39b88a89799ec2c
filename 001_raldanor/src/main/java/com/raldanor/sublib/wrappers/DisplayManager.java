package com.raldanor.sublib.wrappers;

import android.os.IInterface;
import android.view.Display;

import java.lang.reflect.Method;

/**
 * Wrapper class for IDisplayManager
 */
public final class DisplayManager {

    private final IInterface manager;

    public DisplayManager(IInterface manager) {
        this.manager = manager;
    }

    /**
     * Fills metrics with the default display's logical width, height and rotation, read by
     * reflection from the object that getDisplayInfo returns.
     */
    public void getDisplayMetrics(DisplayMetrics metrics) {
        try {
            Method method = manager.getClass().getMethod("getDisplayInfo", int.class);
            Object displayInfo = method.invoke(manager, Display.DEFAULT_DISPLAY);
            Class clazz = displayInfo.getClass();

            metrics.widthPixels = clazz.getDeclaredField("logicalWidth").getInt(displayInfo);
            metrics.heightPixels = clazz.getDeclaredField("logicalHeight").getInt(displayInfo);
            metrics.setRotation(clazz.getDeclaredField("rotation").getInt(displayInfo));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
