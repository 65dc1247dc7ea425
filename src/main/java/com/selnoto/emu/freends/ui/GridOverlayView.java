package com.selnoto.emu.freends.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * The 20 px grid that smart edit snaps control centres to, shown in control edit mode.
 */
class GridOverlayView extends View
{
	final Customizer customizer;
	private final Paint paint = new Paint();
	
	GridOverlayView(Context context, Customizer customizer)
	{
		super(context);
		this.customizer = customizer;
		paint.setColor(0x40FFFFFF);
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		int w = getWidth();
		int h = getHeight();
		
		for(int x = 0; x < w; x += 20)
			canvas.drawLine(x, 0, x, h, paint);
		
		for(int y = 0; y < h; y += 20)
			canvas.drawLine(0, y, w, y, paint);
	}
}
