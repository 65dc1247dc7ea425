/*
 * Records a controller mapping one button at a time. Each released key fills the next slot of
 * keyCodes, and VirtualController.getLabel names the slot shown to the user. When the last slot is
 * filled, the codes are saved through EmulatorSettings and the activity returns 4106 with the
 * device name. Standard mode covers slots 0 to 15 and extended mode covers slots 16 to 27.
 */
package com.selnoto.emu.freends.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.selnoto.emu.freends.data.EmulatorSettings;
import com.selnoto.emu.freends.ui.keymap.ICadeMapper;
import com.selnoto.emu.freends.ui.keymap.VirtualController;
import com.selnoto.free.dsemulator.R;

public class KeyMapper extends Activity implements View.OnClickListener
{
	private UiController uiController;
	
	/**
	 * The last key pressed without repeat; onKeyUp records a key only when it matches this value.
	 */
	private int lastKeyCode;
	private int mappedCount;
	private String deviceName;
	private int startIndex;
	private int mapLimit;
	private int[] keyCodes;
	private ICadeMapper inputFilter;
	
	private TextView mappingLabel;
	
	/**
	 * A code of 0 or more that was already recorded this session is ignored, while -1 marks a
	 * skipped slot and is never deduplicated. A slot with no label is skipped by recursing with
	 * -1, so trailing unlabeled slots finish the mapping at once.
	 */
	private void recordKey(int code)
	{
		if(code >= 0)
		{
			for(int i=startIndex; i<mappedCount; i++) {
				if(keyCodes[i] == code)
					return;
			}
		}
		
		keyCodes[mappedCount] = code;
		mappedCount++;
		
		if(mappedCount >= mapLimit)
		{
			// In extended mode, with mapLimit 28 and startIndex 16, the twelfth key is stored at
			// index 27. That makes mappedCount 28 and triggers the save of slots 16 to 27.
			mappedCount = startIndex;
			
			EmulatorSettings.addKeyMapping(keyCodes, deviceName, startIndex, mapLimit);
			
			this.getIntent().putExtra("DEVICENAME", (deviceName != null) ? deviceName : "<unknown device>");
			
			this.setResult(4106, this.getIntent());
			this.finish();
		}
		else
		{
			String label = VirtualController.getLabel(mappedCount);
			
			if(label != null)
				mappingLabel.setText(label);
			else
				recordKey(-1);
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		KeyEvent e = inputFilter.translateKeyEvent(event);
		
		return (e != null) ? super.dispatchKeyEvent(e) : true;
	}
	
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.btn_cancel_keymap:
				// Closing here sets no result, so the caller sees the default canceled result.
				mappedCount = startIndex;
				this.finish();
				break;
			case R.id.btn_skip_keymap:
				recordKey(-1);
				break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Requires the launching intent to carry extras; INPUTTYPEEXT switches to the extended
		// slots.
		boolean extendedType = this.getIntent().getExtras().getBoolean("INPUTTYPEEXT", false);
		
		uiController = new UiController();
		uiController.init();
		
		mappedCount = 0;
		mapLimit = 16;
		lastKeyCode = -1;
		
		if(extendedType)
		{
			mappedCount = 16;
			mapLimit = 28;
		}
		
		startIndex = mappedCount;
		
		deviceName = null;
		// Sized for all 28 slots so both modes can index it directly; in extended mode, slots
		// before startIndex stay 0.
		keyCodes = new int[28];
		
		this.setContentView(R.layout.keymapper);
		
		ViewGroup root = (ViewGroup) this.findViewById(R.id.keymapper_root);
		
		TypefaceHelper.applyTypeface(TypefaceHelper.getTypeface(this.getApplicationContext()), root);
		
		this.setContentView(root);
		
		mappingLabel = (TextView)this.findViewById(R.id.tw_mapbutton);
		mappingLabel.setText(VirtualController.getLabel(mappedCount));
		
		((Button)this.findViewById(R.id.btn_cancel_keymap)).setOnClickListener(this);
		((Button)this.findViewById(R.id.btn_skip_keymap)).setOnClickListener(this);
		
		root.setFocusableInTouchMode(true);
		
		inputFilter = ICadeMapper.getInstance();
	}
	
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event)
	{
		// Repeats of a held key don't change lastKeyCode, and every key down is consumed.
		if (event.getRepeatCount() <= 0)
		{
			lastKeyCode = keyCode;
		}
		
		return true;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if (event.getRepeatCount() <= 0)
		{    	
			// Pressing A, then B, then releasing A records nothing, because lastKeyCode is B. The
			// device name comes from the event of the key that is recorded.
			if (lastKeyCode == keyCode)
			{		
				if (event.getDevice() != null)
				{
					deviceName = event.getDevice().getName();
				}
				
				recordKey(keyCode);
			}
		}
		
		return true;
	}
}
