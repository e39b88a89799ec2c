package com.raldanor.sublib.wrappers;

import android.os.IInterface;
import android.view.Display;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Wrapper class for hidden android DisplayManager.
 */

public final class DisplayManager {
    private final IInterface manager;

    public DisplayManager(IInterface manager) {
        this.manager = manager;
    }

    /**
     * Fills the given metrics in place from the default display's logical size and rotation, read
     * by reflection because the interface is hidden.
     */
    public void getDisplayMetrics(DisplayMetrics displayMetrics) {
        try {
            Method getDisplayInfoMethod = manager.getClass().getMethod("getDisplayInfo", int.class);
            Object info = getDisplayInfoMethod.invoke(manager, Display.DEFAULT_DISPLAY);
            Class<?> infoClass = info.getClass();
            Field logicalWidthField = infoClass.getDeclaredField("logicalWidth");
            displayMetrics.widthPixels = logicalWidthField.getInt(info);
            Field logicalHeightField = infoClass.getDeclaredField("logicalHeight");
            displayMetrics.heightPixels = logicalHeightField.getInt(info);
            Field rotationField = infoClass.getDeclaredField("rotation");
            displayMetrics.setRotation(rotationField.getInt(info));
        } catch (Exception e) {
            // Any missing method or field surfaces as an unchecked AssertionError, so callers get
            // no checked exception.
            throw new AssertionError(e);
        }
    }
}
