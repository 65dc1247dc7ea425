package com.selnoto.emu.freends.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.bda.controller.Controller;
import com.bda.controller.ControllerListener;
import com.bda.controller.MotionEvent;
import com.bda.controller.StateEvent;
import com.selnoto.free.dsemulator.R;

/**
 * Shows a built-in key map, read only: the string array MAPPINGID, one "device button;DS function"
 * per row, under the title MAPPINGNAME. A MOGA controller's keys and stick are passed on as
 * Android key presses, so it can scroll the list and go back.
 */
public class MappingInfo extends Activity implements View.OnClickListener, ControllerListener
{
	private Controller controller;
	private boolean stickHeld;
	
	public void onClick(View v)
	{
		this.finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		ViewGroup layout = (ViewGroup)getLayoutInflater().inflate(R.layout.mapping_info, null, false);
		TypefaceHelper.applyTypeface(TypefaceHelper.getTypeface(this.getApplicationContext()), layout);
		this.setContentView(layout);
		
		Bundle extras = this.getIntent().getExtras();
		((TextView)this.findViewById(R.id.title_mapping_info)).setText(extras.getString("MAPPINGNAME"));
		((ListView)this.findViewById(R.id.mapping_info_list)).setAdapter(new MappingListAdapter(this, this,
				getResources().getStringArray(extras.getInt("MAPPINGID"))));
		
		this.findViewById(R.id.btn_back_mapping_info).setOnClickListener(this);
		
		controller = Controller.getInstance(this.getApplicationContext());
		if(controller != null && controller.init())
			controller.setListener(this, new Handler());
		stickHeld = false;
	}
	
	@Override
	public void onDestroy()
	{
		if(controller != null)
			controller.exit();
		super.onDestroy();
	}
	
	@Override
	public void onPause()
	{
		if(controller != null)
			controller.onPause();
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		if(controller != null)
			controller.onResume();
		super.onResume();
	}
	
	/**
	 * On press, the D-pad keeps its codes, A becomes Enter and B becomes Back.
	 */
	@Override
	public void onKeyEvent(com.bda.controller.KeyEvent event)
	{
		if(event.getAction() != com.bda.controller.KeyEvent.ACTION_DOWN)
			return;
		
		int code = -1;
		switch(event.getKeyCode())
		{
		case com.bda.controller.KeyEvent.KEYCODE_DPAD_UP:
		case com.bda.controller.KeyEvent.KEYCODE_DPAD_DOWN:
		case com.bda.controller.KeyEvent.KEYCODE_DPAD_LEFT:
		case com.bda.controller.KeyEvent.KEYCODE_DPAD_RIGHT:
			code = event.getKeyCode();
			break;
		case com.bda.controller.KeyEvent.KEYCODE_BUTTON_A:
			code = KeyEvent.KEYCODE_ENTER;
			break;
		case com.bda.controller.KeyEvent.KEYCODE_BUTTON_B:
			code = KeyEvent.KEYCODE_BACK;
			break;
		}
		
		if(code != -1)
			new MappingKeyTask(this, code).start();
	}
	
	/**
	 * One Up or Down press per push of the stick past 0.5; it must come back before the next.
	 */
	@Override
	public void onMotionEvent(MotionEvent event)
	{
		float y = event.getAxisValue(MotionEvent.AXIS_Y);
		int code = -1;
		
		if(y > 0.5f || y < -0.5f)
		{
			if(!stickHeld)
			{
				code = (y > 0.5f) ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_DPAD_UP;
				stickHeld = true;
			}
		}
		else
			stickHeld = false;
		
		if(code != -1)
			new MappingMotionTask(this, code).start();
	}
	
	@Override
	public void onStateEvent(StateEvent event)
	{
	}
}
