/*
 * Draws a bubble-level dial from two tilt angles in whole degrees: a filled half-disc and an oval
 * turned toward the tilt direction, then the combined tilt as text, then a shade bitmap over the
 * dial and a base bitmap under it. setyVal and setzVal only store truncated values, so the caller
 * must invalidate to redraw. onMeasure derives the radius, the center and the bitmap destination
 * rectangles from the measured size, and onDraw reads them. mCanvas holds the current canvas while
 * drawCircle and drawCenterText run.
 */
package com.telvilor.telescope.ui.gradienter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.telvilor.telescope.R;
import com.telvilor.telescope.util.UiUtil;

public class GradienterView extends View {
	
	private int width,height;
	private int levelCircleRadius;
	private Canvas mCanvas;
	
	private Paint imgPaint=new Paint();
	private Bitmap shaderBit,bottomBit;
	private Rect shaderDestRect=new Rect(),bottomDestRect=new Rect();
	private Rect shaderSrcRect,bottomSrcRect;
	
	RectF rectf=new RectF();
	RectF arcRectf=new RectF();
	/**
	 * Tilt in whole degrees, read in drawCircle: zVal shifts the drawing horizontally and yVal
	 * vertically.
	 */
	private int zVal=0;
	private int yVal=0;
	private Paint whitePaint=new Paint(),whiteFillPaint,grayPaint,grayboardPaint;
	
	private Rect mCenterTextRect;
	private Paint mCenterPaint;
	int x0;
	int y0;
	private int bottomMargin;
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

	public GradienterView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}
	public GradienterView(Context context, AttributeSet attrs,
						  int defStyle) {
		super(context, attrs, defStyle);
		whitePaint.setStyle(Paint.Style.STROKE);
		whitePaint.setAntiAlias(true);
		whitePaint.setStrokeWidth(3);
		whitePaint.setColor(context.getResources().getColor(R.color.white));
		
		whiteFillPaint=new Paint();
		whiteFillPaint.setStyle(Paint.Style.FILL);
		whiteFillPaint.setAntiAlias(true);
		whiteFillPaint.setColor(context.getResources().getColor(R.color.color_b091d7));
		
		
		grayPaint=new Paint();
		grayPaint.setStyle(Paint.Style.FILL);
		grayPaint.setAntiAlias(true);
		grayPaint.setColor(context.getResources().getColor(R.color.color_ceb6e8));
		
		
		grayboardPaint=new Paint();
		grayboardPaint.setStyle(Paint.Style.STROKE);
		grayboardPaint.setAntiAlias(true);
		grayboardPaint.setStrokeWidth(3);
		grayboardPaint.setColor(context.getResources().getColor(R.color.color_666));

		mCenterTextRect=new Rect();
		mCenterPaint=new Paint();
		mCenterPaint.setStyle(Paint.Style.STROKE);
		mCenterPaint.setAntiAlias(true);
		mCenterPaint.setTextSize(UiUtil.sp2px(context, 19));
		mCenterPaint.setColor(0xFFC10000);
		// Bitmaps are decoded once. Each source rectangle spans its whole bitmap, so drawBitmap
		// scales it into the destination rectangle set in onMeasure.
		shaderBit=BitmapFactory.decodeResource(context.getResources(), R.drawable.gradienter_shader);
		bottomBit=BitmapFactory.decodeResource(context.getResources(), R.drawable.gradienter_bottom);
		
		shaderSrcRect=new Rect(0,0,shaderBit.getWidth(),shaderBit.getHeight());
		bottomSrcRect=new Rect(0,0,bottomBit.getWidth(),bottomBit.getHeight());
		bottomMargin=UiUtil.dp2px(context, 3);
	}
	public GradienterView(Context context) {
		this(context,null);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mCanvas = canvas;
		drawCircle();
		canvas.drawBitmap(shaderBit, shaderSrcRect, shaderDestRect, imgPaint);
		canvas.drawBitmap(bottomBit, bottomSrcRect, bottomDestRect, imgPaint);
	}
	private void drawCircle() {
		mCanvas.save();
		
		// With no tilt, the whole dial is the oval color and no rotation is applied.
		if(zVal ==0&&yVal ==0)
		{
			rectf.set(x0-levelCircleRadius,y0-levelCircleRadius, x0+levelCircleRadius, y0+levelCircleRadius);
			mCanvas.drawOval(rectf, grayPaint);
		}else
		{
			float tempX=x0-levelCircleRadius;
			float tempY=y0-levelCircleRadius;
			if(zVal!=0)
			{
				// zVal/Math.abs(zVal) is integer division giving plus or minus one. The distance
				// shrinks linearly from the radius at 0 degrees to zero at 180. With radius 100
				// and zVal 30, tempX is x0 + 83.3.
				tempX=x0+zVal/Math.abs(zVal)*levelCircleRadius*(1-Math.abs(zVal)*1f/180);
			}
			if(yVal!=0)
			{
				tempY=y0+yVal/Math.abs(yVal)*levelCircleRadius*(1-Math.abs(yVal)*1f/180);
			}
			float valTran = 0;
			// The oval's half-height comes from whichever angle is larger in size, so the oval
			// flattens as tilt grows. With zVal 30 and yVal -10 it is 83.3 against radius 100. An
			// axis whose angle is zero never wins this test, so its default temp value is not
			// used.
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


			rectf.set(x0-levelCircleRadius, y0-valTran, x0+levelCircleRadius, y0+valTran);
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
				// atan gives -90 to 90 degrees, which covers yVal below zero. For yVal above zero,
				// 180 is added or subtracted by the sign of zVal. zVal 30 and yVal -10 give 71.6.
				// zVal 30 and yVal 10 give -71.6 + 180 = 108.4, which lies between the axis cases
				// 90 and 180.
				rotateAngle= (float) Math.toDegrees((float) Math.atan(-zVal *1f/yVal));//将弧度-PI/2-PI/2转化为角度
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
			// The rotation applies to everything drawn until the restore, so the degree text stays upright.
			mCanvas.rotate(rotateAngle, x0, y0);
			arcRectf.set(x0-levelCircleRadius+2,y0-levelCircleRadius+2, x0+levelCircleRadius-2, y0+levelCircleRadius-2);
			// A sweep from 0 to 180 degrees clockwise from three o'clock, center included, fills
			// the lower half of the inset disc in the rotated frame; the oval then covers its
			// middle.
			mCanvas.drawArc(arcRectf, 0, 180, true,whiteFillPaint );
			
			mCanvas.drawOval(rectf, grayPaint);
			
		}
		// Shows the combined tilt, truncated: zVal 30 and yVal -10 give sqrt(1000) = 31.6, drawn
		// as 31°.
		float tempDegree = (float)Math.sqrt(zVal*zVal+yVal*yVal);
		mCanvas.restore();
		drawCenterText((int) tempDegree);
	}
	private void drawCenterText(int value) {
		String centerText=value+"°";
		mCenterPaint.getTextBounds(centerText, 0, centerText.length(), mCenterTextRect);
		int centerTextWidth =mCenterTextRect.width();
		int centerTextHeight = mCenterTextRect.height();
		// The bounds width centers the text horizontally. The y value is the baseline, placed half
		// a text height above the center.
		mCanvas.drawText(centerText, x0-centerTextWidth/2, y0-centerTextHeight/2, mCenterPaint);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		width = getMeasuredWidth();
		height = getMeasuredHeight();
		// All integer math. For a view 900 wide: radius 300, x0 450, base width 400, and base
		// height 400*189/448 = 168. The center is lifted 168 above mid-height so the base image
		// fits below the dial.
		levelCircleRadius=width/3;
		x0=width/2;
		int bottomWidth = levelCircleRadius*4/3;
		int bottomHeight = bottomWidth*189/448;
		y0 = height/2 - bottomHeight;
		shaderDestRect.set(x0-levelCircleRadius, y0-levelCircleRadius, x0+levelCircleRadius, y0+levelCircleRadius);
		// The base rectangle starts bottomMargin above the dial's bottom edge, so the two images
		// overlap slightly.
		bottomDestRect.set(x0 - bottomWidth/2, y0+levelCircleRadius-bottomMargin, x0+bottomWidth/2, y0+levelCircleRadius+bottomHeight-bottomMargin);
		setMeasuredDimension(width, height);
	}
}
