package com.selnoto.emu.freends.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

/**
 * Colors a Customizer button's text while it is pressed. Returns false so the click still fires.
 */
class ButtonTouchListener implements View.OnTouchListener
{
	final Customizer customizer;
	
	ButtonTouchListener(Customizer customizer)
	{
		this.customizer = customizer;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		Button butt = (Button) v;
		
		switch(event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				butt.setTextColor(0xFFFF6600);
				break;
			case MotionEvent.ACTION_UP:
				butt.setTextColor(0xFFFFFFFE);
				break;
		}
		return false;
	}
}
