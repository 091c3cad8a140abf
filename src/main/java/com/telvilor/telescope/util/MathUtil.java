/*
 * Two-finger gesture geometry read from pointer indexes 0 and 1 of a MotionEvent, so callers need
 * at least two pointers down.
 */
package com.telvilor.telescope.util;

import android.graphics.PointF;
import android.view.MotionEvent;

public class MathUtil {
    /**
     * 两指间距离
     */
    public static float spacing(MotionEvent event) {
        return distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
    }

    /**
     * 两指中点
     */
    public static void midPoint(PointF point, MotionEvent event) {
        // Writes into the caller's point instead of returning a new one.
        point.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
    }

    public static float distance(float x0, float y0, float x1, float y1) {
        // hypot gives the straight-line distance: (0,0) to (3,4) is 5.
        return (float) Math.hypot(x1 - x0, y1 - y0);
    }
}
