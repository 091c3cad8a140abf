/*
 * Draws a compact square bubble level with no bitmaps or text. An outline circle is drawn in every
 * case; when either tilt angle is nonzero, a filled half-disc and a bordered oval are added,
 * rotated toward the tilt using the same offset, flattening and angle rules as GradienterView. The
 * setters store truncated values that onDraw reads, so the caller must invalidate. onMeasure fixes
 * the center and radius that drawing relies on.
 */
package com.telvilor.telescope.ui.gradienter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.telvilor.telescope.R;
import com.telvilor.telescope.util.UiUtil;

public class SmallGradienterView extends View {
	
	private int width;
	private int levelCircleRadius;
	private Canvas mCanvas;
	
	RectF rectf=new RectF();
	RectF arcRectf=new RectF();
	private int zVal=0;
	private int yVal=0;
	private Paint whitePaint=new Paint(),whiteFillPaint,grayPaint,grayboardPaint;
	
	private Rect mCenterTextRect;
	private Paint mCenterPaint;
	int x0;
	int y0;
	public int getzVal() {
		return zVal;
	}
	public void setzVal(float zVal) {
		this.zVal = (int)zVal;
	}
	public int getyVal() {
		return yVal;
	}
	public void setyVal(float yVal) {
		this.yVal = (int)yVal;
	}

	public SmallGradienterView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}
	public SmallGradienterView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		whitePaint.setStyle(Paint.Style.STROKE);
		whitePaint.setAntiAlias(true);
		whitePaint.setStrokeWidth(2);
		whitePaint.setColor(context.getResources().getColor(R.color.white));
		
		whiteFillPaint=new Paint();
		whiteFillPaint.setStyle(Paint.Style.FILL);
		whiteFillPaint.setAntiAlias(true);
		whiteFillPaint.setColor(0xFF018DCA);
		
		grayPaint=new Paint();
		grayPaint.setStyle(Paint.Style.FILL);
		grayPaint.setAntiAlias(true);
		grayPaint.setColor(0xFF80CBF6);
		
		grayboardPaint=new Paint();
		grayboardPaint.setStyle(Paint.Style.STROKE);
		grayboardPaint.setAntiAlias(true);
		grayboardPaint.setStrokeWidth(2);
		grayboardPaint.setColor(context.getResources().getColor(R.color.deepGray));

		mCenterTextRect=new Rect();
		mCenterPaint=new Paint();
		mCenterPaint.setStyle(Paint.Style.STROKE);
		mCenterPaint.setAntiAlias(true);
		mCenterPaint.setTextSize(UiUtil.sp2px(context, 19));
		mCenterPaint.setColor(0xFFC10000);
	}
	public SmallGradienterView(Context context) {
		this(context,null);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mCanvas = canvas;
		drawCircle();
	}
	private void drawCircle() {
		mCanvas.save();
		// The outline is drawn before the rotation and in every case, so a level device shows only
		// the empty circle.
		mCanvas.drawCircle(x0, y0, levelCircleRadius, whitePaint);
		if(zVal !=0||yVal !=0)
		{
			float tempX=x0-levelCircleRadius;
			float tempY=y0-levelCircleRadius;
			if(zVal!=0)
			{
				// The distance rule is the same: with radius 195 and zVal 45, tempX is x0 +
				// 195*(1-0.25) = x0 + 146.25.
				tempX=x0+zVal/Math.abs(zVal)*levelCircleRadius*(1-Math.abs(zVal)*1f/180);
			}
			if(yVal!=0)
			{
				tempY=y0+yVal/Math.abs(yVal)*levelCircleRadius*(1-Math.abs(yVal)*1f/180);
			}
			float valTran = 0;
			if(Math.abs(zVal)>Math.abs(yVal))
			{	
				float lengthX=x0-tempX;
				valTran =Math.abs(lengthX);
			}else
			{
				float lengthY=y0-tempY;
				valTran =Math.abs(lengthY);
			}
			float rotateAngle;


			// The oval is inset by 2 pixels horizontally, matching the inset of the arc drawn
			// below.
			rectf.set(x0-levelCircleRadius+2, y0-valTran, x0+levelCircleRadius-2, y0+valTran);
			if(yVal==0)
			{
				if(zVal>0)
				{
					rotateAngle = 90;
				}else
				{
					rotateAngle = -90;
				}
			}else if(zVal==0)
			{
				if(yVal<0)
				{
					rotateAngle = 0;
				}else
				{
					rotateAngle = 180;
				}
			}else
			{
				// Both angles are nonzero here. atan covers yVal below zero, and adding or
				// subtracting 180 by the sign of zVal handles yVal above zero.
				rotateAngle=(float) Math.toDegrees((float) Math.atan(-zVal *1f/yVal));
				if(yVal>0)
				{
					if(zVal>0)
					{
						rotateAngle += 180;
					}else
					{
						rotateAngle += -180;
					}
				}
			}
			mCanvas.rotate(rotateAngle, x0, y0);
			arcRectf.set(x0-levelCircleRadius+2,y0-levelCircleRadius+2, x0+levelCircleRadius-2, y0+levelCircleRadius-2);
			mCanvas.drawArc(arcRectf, 0, 180, true,whiteFillPaint );
			
			// The same oval is filled and then outlined so its edge shows against the half-disc.
			mCanvas.drawOval(rectf, grayPaint);
			mCanvas.drawOval(rectf, grayboardPaint);
			
		}
		mCanvas.restore();
	}
	private void drawCenterText(int value) {
		String centerText=value+"°";
		mCenterPaint.getTextBounds(centerText, 0, centerText.length(), mCenterTextRect);
		int centerTextWidth =mCenterTextRect.width();
		int centerTextHeight = mCenterTextRect.height();
		mCanvas.drawText(centerText, x0-centerTextWidth/2, y0-centerTextHeight/2, mCenterPaint);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
		int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
		// Uses the smaller of the offered sizes and reports a square. With 400 by 600 offered, the
		// view is 400 square, the radius is 195 and the center is (200, 200). The 5 pixels
		// subtracted from the radius keep the 2 pixel outline stroke inside the bounds.
		width = Math.min(sizeWidth, sizeHeight);
		levelCircleRadius=width/2-5;
		x0=width/2;
		y0=x0;
		setMeasuredDimension(width, width);
	}
}
