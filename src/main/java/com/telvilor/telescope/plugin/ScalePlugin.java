/*
 * Handles a two-finger gesture by adding step-by-step scale and pan changes to a Matrix supplied
 * by the caller, then invalidating the view. POINTER_DOWN records both pointer positions, their
 * distance and midpoint, and sets drawView.isRateMode. Each MOVE works out a scale factor and a
 * translation relative to the previous event and posts both onto the matrix, so changes build up
 * there. MOVE reads two pointers, so it expects a second finger to be down.
 */
package com.telvilor.telescope.plugin;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.telvilor.telescope.util.MathUtil;
import com.telvilor.telescope.view.BaseDrawView;

/**
 * 缩放移动插件
 */

public class ScalePlugin {
    private BaseDrawView drawView;
    private Matrix matrix;
    /**
     * Last seen positions of pointers 0 and 1; they are replaced on every MOVE.
     */
    public float x0, x1, y0, y1;
    float oldDist = 1f;
    PointF mid = new PointF();
    /**
     * Scale factor for the latest step only, not the total zoom; the total lives in the matrix.
     */
    public float scale=1;//缩放比例
    public ScalePlugin(BaseDrawView view, Matrix matrix) {
        this.drawView = view;
        this.matrix=matrix;
    }

    float tranX = 0;
    float tranY = 0;
    /**
     * Net count of pan steps in the positive direction minus the negative one; nothing in this
     * class resets them.
     */
    int xTranCount=0;
    int yTranCount=0;
    public void scaleMode(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                drawView.isRateMode = true;
                x0 = ev.getX(0);//开始的两个坐标
                y0 = ev.getY(0);
                x1 = ev.getX(1);
                y1 = ev.getY(1);
                oldDist = MathUtil.spacing(ev);//开始按下两个点的距离
                MathUtil.midPoint(mid, ev);
                break;

            case MotionEvent.ACTION_MOVE:
                float newX0 = ev.getX(0);
                float newY0 = ev.getY(0);
                float newX1 = ev.getX(1);
                float newY1 = ev.getY(1);

                double spacingChange = MathUtil.distance(newX0, newY0, newX1, newY1) -
                        MathUtil.distance(x0, y0, x1, y1);
                //判断当前两点距离与上次两点距离的大小防抖
                if(Math.abs(spacingChange)>4){
                    // 缩放状态
                    float newDist = MathUtil.spacing(ev);
                    // With oldDist 200 and newDist 220, scale is 1.1 and oldDist becomes 220.
                    // Steps inside the 4px dead band leave oldDist unchanged, so the next step
                    // that passes the threshold also covers the change that built up.
                    scale= newDist / oldDist;
                    oldDist=newDist;
                }else{
                    scale=1f;
                }
                //判断是否为平移,若平移则求出平移量
                if((newX0-x0)*(newX1-x1)>0){
                    // Both pointers moved the same way on this axis, so it counts as a pan. For
                    // example, if mid.x is 300 and the pointers go from 200/400 to 210/410, x is
                    // 310, tranX is 10 and xTranCount goes up.
                    float x=(newX0+newX1)/2;
                    //记录平移单位方向移动的次数
                    if(x>mid.x){
                        tranX=x-mid.x;
                        xTranCount++;
                    }else{
                        tranX=x-mid.x;
                        xTranCount--;
                    }
                    mid.x=x;
                }else{
                    // If the pointers moved in opposite directions, or one did not move on this
                    // axis, there is no pan on it.
                    tranX=0;
                }
                if((newY0-y0)*(newY1-y1)>0){
                    float y=(newY0+newY1)/2;
                    //记录平移单位方向移动的次数
                    if(y>mid.y){
                        tranY=y-mid.y;
                        yTranCount++;
                    }else{
                        tranY=y-mid.y;
                        yTranCount--;
                    }
                    mid.y=y;
                }else{
                    tranY=0;
                }
                x0 = newX0;
                x1 = newX1;
                y0 = newY0;
                y1 = newY1;
                //限制缩小放大
                if((matrix.mapRadius(1)<=0.1&&scale<1)||(matrix.mapRadius(1)>=800&&scale>1)){

                }else{
                    // mapRadius(1) gives the matrix's current overall scale. Scaling is skipped
                    // when it is already 0.1 or less and shrinking, or 800 or more and growing;
                    // the translation below is still applied in both cases.
                    matrix.postScale(scale, scale, mid.x, mid.y);
                }
                matrix.postTranslate(tranX, tranY);
                // Requests a redraw so the view draws with the updated matrix.
                drawView.invalidate();
                break;
            default:
                break;
        }
    }
}
