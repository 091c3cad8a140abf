/*
 * Reads the color of the bitmap pixel under a touch, reports it through PickColorCallback, and
 * shows a small swatch popup just above the touch point tinted with that color. startPickColor
 * shows the popup at the starting point. After that, getColorMode is called for each touch event:
 * DOWN and MOVE retint, move and report, and UP dismisses. The popup, its ImageView and the window
 * offset are static fields, so every instance of the plugin shares one popup.
 */
package com.telvilor.telescope.plugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.telvilor.telescope.R;
import com.telvilor.telescope.util.UiUtil;
import com.telvilor.telescope.view.DrawView;

/**
 * 吸取颜色,将坐标转化为相应的color
 */
public class PickColorPlugin {
    Context mContext;
    PickColorCallback callback;
    DrawView drawView;
    /**
     * Side length of the square popup, 120dp converted to pixels.
     */
    int popSize;
    int x,y;
    public int getX(){
        return x;
    }
    public int getY(){
        return y;
    }
    public PickColorPlugin(Context context, PickColorCallback callback, DrawView view,int centerX,int centerY){
        this.mContext=context;
        this.callback=callback;
        this.drawView=view;
        // The starting popup point is half of each given value, and getX/getY read it back until
        // the first touch replaces it.
        x=centerX/2;
        y=centerY/2;
        popSize=UiUtil.dp2px(context,120.0F);
    }
    public void startPickColor(){
        showPickColorPopWindow(mContext,drawView,x,y);
    }
    public void getColorMode(Bitmap mDrawBitmap, float x0, float y0,float event0X,
                             float event0Y, int eventAction) {
        // Clamps the sample point inside the bitmap so getPixel never gets a coordinate out of
        // range. For a width of 500, 620 becomes 499 and -3 becomes 1; exactly 0 also becomes 1.
        if (event0X <= 0) {
            event0X = 1;
        }
        if (event0X >= mDrawBitmap.getWidth()) {
            event0X = mDrawBitmap.getWidth() - 1;
        }
        if (event0Y <= 0) {
            event0Y = 1;
        }
        if (event0Y >= mDrawBitmap.getHeight()) {
            event0Y = mDrawBitmap.getHeight() - 1;
        }
        // The color is sampled at the bitmap coordinates event0X/event0Y, but the popup is placed
        // at x0/y0, so the two pairs can differ.
        int mColor=mDrawBitmap.getPixel((int) event0X, (int) event0Y);
        x= (int) x0;
        y= (int) y0;
        switch (eventAction) {
            case MotionEvent.ACTION_DOWN:
                updatePickColorPopWindow(mContext, drawView, (int) x0, (int) y0, mColor);
                if (callback!=null){
                    callback.pickColor(mColor);
                }
                break;
            case MotionEvent.ACTION_UP:
                dismissPickColorPopWindow();
                break;
            case MotionEvent.ACTION_MOVE:
                updatePickColorPopWindow(mContext, drawView, (int) x0, (int) y0, mColor);
                if (callback!=null){
                    callback.pickColor(mColor);
                }
                break;
        }
    }
    /**
     * Static, so dismissing from any instance removes the popup that every other instance is
     * showing.
     */
    private static PopupWindow getColorPopWindow;
    private static ImageView iv;
    private static int[] pVLocation = new int[2];
    private void showPickColorPopWindow(Context context,final DrawView paintView,
                                        int centerX, int centerY) {
        // showAtLocation works in window coordinates, so the view's position in the window is
        // added to the view-relative center.
        paintView.getLocationInWindow(pVLocation);
        View view = LayoutInflater.from(context).inflate(R.layout.get_color_pop,
                null);
        iv = (ImageView) view.findViewById(R.id.getcolor_color);

        // Any earlier popup is dismissed before the static field is replaced, so only one stays on
        // screen.
        dismissPickColorPopWindow();
        // The popup is not focusable and not touchable, so touches go through to the drawing view.
        // With clipping off, it can extend past the screen edge.
        getColorPopWindow = new PopupWindow(view, popSize, popSize, false);
        getColorPopWindow.setClippingEnabled(false);
        getColorPopWindow.setTouchable(false);
        // The popup is centered on the point horizontally, with its bottom edge on the point. With
        // a 360px popup, centerX 200, centerY 500 and the view at window (0,150): x = 200-180+0 =
        // 20 and y = 500-360+150 = 290.
        int x = centerX - getColorPopWindow.getWidth() / 2 + pVLocation[0];
        int y = centerY - getColorPopWindow.getHeight() + pVLocation[1];
        getColorPopWindow.showAtLocation(paintView, Gravity.NO_GRAVITY, x, y);
    }
    private void updatePickColorPopWindow(Context context, final DrawView paintView,int centerX, int centerY, int color) {
        if (getColorPopWindow != null) {
            int x = centerX - getColorPopWindow.getWidth() / 2 + pVLocation[0];
            int y = centerY - getColorPopWindow.getHeight() + pVLocation[1];
            iv.setColorFilter(color);
            if (getColorPopWindow.isShowing()) {
                // Passing -1 for width and height keeps the current size and moves only the
                // position.
                getColorPopWindow.update(x, y, -1, -1);
            } else {
                getColorPopWindow.showAtLocation(paintView, Gravity.NO_GRAVITY, x, y);
            }
        } else {
            // The new popup gets no color filter on this call, so the tint appears on the next
            // update.
            showPickColorPopWindow(context, paintView, centerX, centerY);
        }
    }
    /**
     * The field is cleared only when the popup was showing; a popup that exists but is hidden is
     * kept and shown again by the next update.
     */
    public void dismissPickColorPopWindow() {
        if (getColorPopWindow != null && getColorPopWindow.isShowing()) {
            getColorPopWindow.dismiss();
            getColorPopWindow = null;
        }
    }
    public interface PickColorCallback{
        void pickColor(int color);
    }
}
