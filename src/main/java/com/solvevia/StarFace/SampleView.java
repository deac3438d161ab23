/*
 * Custom view that paints a bitmap on a black background, outlines face rectangles over it in blue
 * and writes a status line centred 60 pixels above the bottom edge. setBM and setStatus only store
 * their values and do not call invalidate, so their values show at the next draw.
 */
package com.solvevia.StarFace;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class SampleView extends View {
	private Bitmap bm;
	private Rect[] rect = null;
	private Paint mPaint;
	private Paint rPaint;
	private String status;

	public SampleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(16);
		mPaint.setColor(0xFFFFFFFF);
		mPaint.setTypeface(Typeface.SERIF);

		// Stroke style makes the status text draw as outlined letters.
		mPaint.setStyle(Style.STROKE);
		mPaint.setTextAlign(Paint.Align.CENTER);

		rPaint = new Paint();
		rPaint.setColor(0xFF0000FF);
		rPaint.setStyle(Style.STROKE);
	}

	/**
	 * A null bitmap is taken as a failed load, and the given text is replaced by an out-of-memory
	 * message.
	 */
	public void setBM(Bitmap bmImg, String st) {
		bm = bmImg;
		if (bmImg == null) {
			this.status = "OutOfMemory, Please Exit!";
		} else {
			this.status = st;
		}

	}

	public void setStatus(String st, Rect[] bmFaces) {
		this.status = st;
		rect = bmFaces;
	}

	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.BLACK);

		// The bitmap and the rectangles share this offset, so face boxes given in bitmap
		// coordinates land on the matching pixels.
		int posX = 0;
		int posY = 0;
		// A recycled bitmap is skipped, since drawing it would throw.
		if (bm != null && !bm.isRecycled()) {
			canvas.drawBitmap(bm, posX, posY, null);
		}

		if (rect != null) {
			for (int i = 0; i < rect.length; i++) {
				int left = rect[i].left + posX;
				int top = rect[i].top + posY;
				int right = rect[i].right + posX;
				int bottom = rect[i].bottom + posY;
				Rect myRect = new Rect(left, top, right, bottom);
				canvas.drawRect(myRect, rPaint);
			}
		}
		canvas.drawText(status, canvas.getWidth() / 2, canvas.getHeight() - 60,
				mPaint);
	}
}
