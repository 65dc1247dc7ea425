/*
 * Lets the user set the device name of the key map chosen by EmulatorSettings.keyMapId. onCreate
 * fills the text field with that map's current name and fills the list with the names of input
 * devices attached at that moment, wiring the list to DeviceClickListener. Pressing OK puts the
 * field's text into the launching intent and returns that same intent to the caller.
 */
package com.selnoto.emu.freends.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.InputDevice;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.selnoto.emu.freends.data.EmulatorSettings;
import com.selnoto.free.dsemulator.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Names the device of the selected key map. The name is typed, or picked from the input devices
 * attached now. OK returns 4112 with DEVICENAME.
 */
public class KeyNamer extends Activity implements View.OnClickListener
{
	private EditText nameInput;
	
	/**
	 * Package-level accessor for the private field, so helper classes in this package can reach
	 * the text field.
	 */
	static EditText getNameInput(KeyNamer keyNamer)
	{
		return keyNamer.nameInput;
	}
	
	/**
	 * Names as KeyMapper records them (InputDevice.getName), each listed once.
	 */
	private static Object[] getDeviceNames()
	{
		List<String> names = new ArrayList<String>();
		
		// Only devices attached when the list is built are shown; devices plugged in later do not
		// appear until the activity is recreated.
		for(int id : InputDevice.getDeviceIds())
		{
			InputDevice device = InputDevice.getDevice(id);
			// InputDevice.getDevice returns null for an id that is no longer valid, so those are
			// skipped; contains keeps two devices with the same name to one row.
			if(device != null && !names.contains(device.getName()))
				names.add(device.getName());
		}
		
		// Returned as Object[] because that is the type DeviceListAdapter takes here.
		return names.toArray();
	}
	
	public void onClick(View v)
	{
		// The launching intent is reused as the result, so any extras it came in with are returned
		// too.
		this.getIntent().putExtra("DEVICENAME", nameInput.getText().toString());
		this.setResult(4112, this.getIntent());
		this.finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		ViewGroup layout = (ViewGroup)getLayoutInflater().inflate(R.layout.keynamer, null, false);
		TypefaceHelper.applyTypeface(TypefaceHelper.getTypeface(this.getApplicationContext()), layout);
		this.setContentView(layout);
		
		// Starts from the name the selected map has now.
		nameInput = (EditText)this.findViewById(R.id.devicename);
		// When the map has no name yet the field keeps whatever text the layout gives it.
		String current = EmulatorSettings.getKeyMapDevice(EmulatorSettings.keyMapId);
		if(current != null)
			nameInput.setText(current);
		
		ListView picker = (ListView)this.findViewById(R.id.devicepicker);
		picker.setAdapter(new DeviceListAdapter(this, this, getDeviceNames()));
		picker.setOnItemClickListener(new DeviceClickListener(this));
		
		((Button)this.findViewById(R.id.btn_inputname_ok)).setOnClickListener(this);
	}
}
