/*
 * BaseDrawView that, once a PickColorPlugin is attached, passes touches to it with both the view
 * position and the matching bitmap pixel. The pixel is found through the inverse of the display
 * matrix. Each event goes to the base class first so that pinch zoom keeps working.
 */
package com.telvilor.telescope.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.telvilor.telescope.plugin.PickColorPlugin;

/**
 * 可吸取颜色的画图 View
 */
public class DrawView extends BaseDrawView {
    private PickColorPlugin pickColorPlugin;
    private final Matrix inverse = new Matrix();

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPickColorPlugin(PickColorPlugin plugin) {
        pickColorPlugin = plugin;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // 单指取色:view 坐标经逆矩阵换成图片坐标;缩放后抬起也要关掉取色窗
        if (pickColorPlugin != null && mDrawBitmap != null
                && (!isRateMode || event.getActionMasked() == MotionEvent.ACTION_UP)) {
            float[] point = {event.getX(), event.getY()};
            // The inverse is rebuilt on every event because pinch zoom may have changed the
            // matrix. Example: scale 2 with translate (0, 250) maps a touch at (100, 450) to
            // bitmap pixel (50, 100).
            matrix.invert(inverse);
            inverse.mapPoints(point);
            // getAction is passed unmasked, so on multi-pointer actions it includes the
            // pointer-index bits.
            pickColorPlugin.getColorMode(mDrawBitmap, event.getX(), event.getY(), point[0], point[1],
                    event.getAction());
        }
        return true;
    }
}
