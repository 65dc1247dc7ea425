/*
 * Handles taps on the device list: the tapped item, cast to String, replaces any text in the name
 * input reached through the KeyNamer held here.
 */
package com.selnoto.emu.freends.ui;

import android.view.View;
import android.widget.AdapterView;

class DeviceClickListener implements AdapterView.OnItemClickListener {

   final KeyNamer keyNamer
      ;

   DeviceClickListener (KeyNamer keyNamer) {
      this.keyNamer = keyNamer;
   }

   @Override
   public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
      String deviceName = (String)parent.getItemAtPosition(position);
      KeyNamer.getNameInput(this.keyNamer).setText(deviceName);
   }
}
