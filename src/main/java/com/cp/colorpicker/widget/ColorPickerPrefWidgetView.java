/*
 * Draws a square outline as a small fixed-size marker: a 24dp box with a white stroke about 1dp
 * wide, both converted to whole pixels once in the constructor and reused on every draw.
 */
package com.cp.colorpicker.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ColorPickerPrefWidgetView extends View {

	Paint paint;
	float rectSize;
	float strokeWidth;
	
	public ColorPickerPrefWidgetView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		float density = context.getResources().getDisplayMetrics().density;
		// Converts dp to pixels, rounded to the nearest whole pixel: at density 1.5, 24*1.5+0.5 =
		// 36.5 floors to 36; at density 2 it gives 48.
		rectSize = (float)Math.floor(24*density+0.5f);
		strokeWidth = (float)Math.floor(1*density+0.5f);
		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
	}

    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
        // The stroke is centred on the rectangle's edge, so insetting by the stroke width keeps
        // the line inside the rectSize square; at density 2 the rectangle runs from 2 to 46 px.
        canvas.drawRect(strokeWidth, strokeWidth, rectSize-strokeWidth, rectSize-strokeWidth, paint);
    }

}
