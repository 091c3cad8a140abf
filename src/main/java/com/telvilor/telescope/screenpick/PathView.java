/*
 * Circular magnifier view. It draws the latest screen bitmap shifted by the view's own screen
 * position so that the area under it lines up. The bitmap is scaled by factor about the centre,
 * clipped to a circle of RADIUS, and finished with a grey ring. RADIUS and factor are static, so a
 * change affects every instance at its next draw.
 */
package com.telvilor.telescope.screenpick;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.telvilor.telescope.Myapp;
import com.telvilor.telescope.util.UiUtil;

/**
 * 圆形放大镜:把中心下方的屏幕图像按 factor 放大,裁成半径 RADIUS 的圆
 */
public class PathView extends View {
    /**
     * 半径(px)
     */
    public static int RADIUS = UiUtil.dp2px(Myapp.mContext, 100);
    /**
     * 放大倍数
     */
    public static float factor = 2.0f;

    private Bitmap screenBitmap;
    private final Path path = new Path();
    private final Matrix matrix = new Matrix();
    /**
     * Reused by every onDraw so drawing allocates nothing.
     */
    private final int[] location = new int[2];
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PathView(Context context) {
        super(context);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(4);
        borderPaint.setColor(Color.GRAY);
    }

    public void setBitmap(Bitmap bitmap) {
        screenBitmap = bitmap;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        if (screenBitmap != null) {
            // 本 View 中心在屏幕上的位置
            getLocationOnScreen(location);
            canvas.save();
            path.reset();
            path.addCircle(cx, cy, RADIUS, Path.Direction.CW);
            canvas.clipPath(path);
            // 屏幕图像按本 View 的位置对齐,再以中心放大
            matrix.setTranslate(-location[0], -location[1]);
            matrix.postScale(factor, factor, cx, cy);
            canvas.drawBitmap(screenBitmap, matrix, null);
            canvas.restore();
        }
        // Drawn after restore so the ring is not clipped. A radius of RADIUS-2 with a 4 px stroke
        // puts the ring's outer edge exactly at RADIUS.
        canvas.drawCircle(cx, cy, RADIUS - 2, borderPaint);
    }
}
