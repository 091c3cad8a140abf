/*
 * Shows one bitmap through a shared Matrix. setBitmap fits and centres it, onDraw applies the
 * matrix, and touch events drive ScalePlugin, which edits the same matrix. isRateMode is the
 * handoff between them: it is cleared on each first touch, set once scaling begins, and checked
 * here and by subclasses.
 */
package com.telvilor.telescope.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.telvilor.telescope.plugin.ScalePlugin;

/**
 * 通过 Matrix 画一张图,两指缩放移动交给 ScalePlugin
 */
public class BaseDrawView extends View {
    /**
     * 两指缩放中,ScalePlugin 置为 true,新的一次按下时清除
     */
    public boolean isRateMode;
    protected Bitmap mDrawBitmap;
    protected Matrix matrix = new Matrix();
    private ScalePlugin scalePlugin;

    public BaseDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scalePlugin = new ScalePlugin(this, matrix);
    }

    public void setBitmap(Bitmap bitmap) {
        mDrawBitmap = bitmap;
        // 缩放到完整显示并居中
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDrawBitmap != null) {
            canvas.drawBitmap(mDrawBitmap, matrix, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                isRateMode = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger hands the event to the plugin to begin two-finger handling.
                scalePlugin.scaleMode(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves reach the plugin only after scaling has begun and while at least two
                // fingers are down. Single-finger moves are left to subclasses.
                if (isRateMode && event.getPointerCount() > 1) {
                    scalePlugin.scaleMode(event);
                }
                break;
        }
        // Returning true keeps the rest of each gesture coming to this view.
        return true;
    }
}
