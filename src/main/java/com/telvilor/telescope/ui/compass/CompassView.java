/*
 * Dial view whose state is pushed in through setters. Heading val turns the dial; saveVal is a
 * marked heading drawn as a tick and compared with val; yVal and zVal move a level bubble. Only
 * setSaveVal invalidates, so callers that set the heading or the tilts must request the redraw
 * themselves.
 */
package com.telvilor.telescope.ui.compass;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.telvilor.telescope.R;
import com.telvilor.telescope.util.UiUtil;

/**
 * 指南针表盘:按航向转动,中间显示度数和方位;标记的航向及偏差;俯仰、横滚移动水平泡
 */
public class CompassView extends View {
    private static final String[] DIRECTIONS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
    /**
     * Current heading in degrees. The dial is drawn rotated by its negative.
     */
    private float val;
    /**
     * Marked heading. 0 means no mark, so both the mark tick and the Δ line are skipped.
     */
    private float saveVal;
    /**
     * Tilts in degrees that drive the bubble. Beyond ±90 the bubble stays at its clamped limit.
     */
    private float yVal;
    private float zVal;
    private Paint dialPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dialPaint.setStyle(Paint.Style.STROKE);
        dialPaint.setStrokeWidth(UiUtil.dp2px(context, 2));
        dialPaint.setColor(context.getResources().getColor(R.color.color_666));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(UiUtil.sp2px(context, 16));
        markPaint.setStrokeWidth(UiUtil.dp2px(context, 3));
        markPaint.setColor(context.getResources().getColor(R.color.color_0aa1ed));
    }

    public float getVal() {
        return val;
    }

    public void setVal(float val) {
        this.val = val;
    }

    public float getSaveVal() {
        return saveVal;
    }

    public void setSaveVal(float saveVal) {
        this.saveVal = saveVal;
        invalidate();
    }

    public void setyVal(float yVal) {
        this.yVal = yVal;
    }

    public void setzVal(float zVal) {
        this.zVal = zVal;
    }

    /**
     * 方位:每 45° 一个,以正北为中心
     */
    public static String getDirection(float degree) {
        // Adding 22.5 centres each 45° sector on its direction. Example: 350 gives 372.5/45 = 8,
        // and 8 % 8 = 0, "N"; 30 gives 52.5/45 = 1, "NE".
        return DIRECTIONS[(int) ((degree + 22.5f) / 45) % 8];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) * 0.8f;
        canvas.drawCircle(cx, cy, radius, dialPaint);
        // 表盘随航向反向转动,正北刻度始终指向真北
        canvas.save();
        canvas.rotate(-val, cx, cy);
        // Twelve ticks, one every 30°. Labels appear only at 0, 90, 180 and 270, where i/45 gives
        // 0, 2, 4, 6, i.e. N, E, S, W.
        for (int i = 0; i < 360; i += 30) {
            canvas.drawLine(cx, cy - radius, cx, cy - radius * 0.9f, dialPaint);
            if (i % 90 == 0) {
                textPaint.setColor(i == 0 ? Color.RED : Color.DKGRAY);
                canvas.drawText(DIRECTIONS[i / 45], cx, cy - radius * 0.75f, textPaint);
            }
            // Rotations accumulate. After twelve turns of 30° the canvas is back at the -val
            // rotation, so the mark below is placed relative to north.
            canvas.rotate(30, cx, cy);
        }
        if (saveVal != 0) {
            // 标记的航向
            canvas.rotate(saveVal, cx, cy);
            canvas.drawLine(cx, cy - radius, cx, cy - radius * 1.1f, markPaint);
        }
        canvas.restore();
        // 机头方向
        canvas.drawLine(cx, cy - radius * 1.1f, cx, cy - radius * 0.95f, markPaint);
        textPaint.setColor(Color.BLACK);
        float textY = cy + radius * 0.4f;
        canvas.drawText((int) val + "° " + getDirection(val), cx, textY, textPaint);
        if (saveVal != 0) {
            // 偏差取 -180..180
            float diff = (val - saveVal + 540) % 360 - 180;
            canvas.drawText((int) saveVal + "° " + getDirection(saveVal) + "  Δ" + (int) diff + "°",
                    cx, textY + textPaint.getTextSize() * 1.5f, textPaint);
        }
        // 水平泡:倾斜 90° 时到达表盘边缘
        float bubbleX = cx + Math.max(-1, Math.min(1, zVal / 90)) * radius * 0.5f;
        float bubbleY = cy - Math.max(-1, Math.min(1, yVal / 90)) * radius * 0.5f;
        canvas.drawCircle(bubbleX, bubbleY, radius * 0.08f, markPaint);
    }
}
