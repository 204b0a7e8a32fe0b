package com.cytatro.android.uscarhire;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * Radio button that paints its own label and border. Checked is white text on black, unchecked is
 * black on white.
 */
public class SegmentedControlButton extends RadioButton
{
	private static final float TEXT_SIZE = 16;
	private float mX;

	public SegmentedControlButton(Context context) 
	{
		super(context);
	}

	public SegmentedControlButton(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}

	public SegmentedControlButton(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	
	@Override
    public void onDraw(Canvas canvas) 
	{       

		String text = getText().toString();
		        
		Paint paint = new Paint();
    	paint.setAntiAlias(true);
    	
        paint.setTextSize(this.getTextSize());
        paint.setTextAlign(Paint.Align.CENTER);
        
        // Measured after the text size is set, because measureText depends on it.
        float textHeight = paint.measureText("x");
        
    	// If button is checked, draw a black rect with white letters 
		if (this.isChecked() == true)
		{
			// The background follows the checked state on every redraw.
			this.setBackgroundColor(Color.BLACK);
			paint.setColor(Color.WHITE);
		}
		else // If button is not checked, draw a white rect with black letters
		{
			this.setBackgroundColor(Color.WHITE);
			paint.setColor(Color.BLACK);
		}
		
		// Center string on button
    	// The baseline sits below the vertical middle by the measured width of "x" plus 5 px.
    	float baselineY = (this.getHeight()/2)+textHeight+5;
		// With CENTER alignment, mX is the centre of the text. A 200 px wide button draws at x
		// 100.
		canvas.drawText(text, mX, baselineY, paint);

        // Draw the border
        Paint border = new Paint();
        border.setColor(Color.BLACK);
        border.setStyle(Paint.Style.STROKE);
        // STROKE draws only the outline; the hairline's right and bottom sides go on the last
        // pixel column and row.
        canvas.drawRect(new Rect(0, 0, getWidth() - 1, getHeight() - 1), border);
    }  

	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh) {
		super.onSizeChanged(w, h, ow, oh);
		// Stores the horizontal centre used by onDraw.
		mX = w * 0.5f;
	}
}
