/*
 * Applies the key map chosen in a dialog and sets the Settings buttons to match. The list position
 * is turned into a key map id and passed to EmulatorSettings.selectKeyMap. Then the input-config,
 * extra-config and input-name buttons are enabled or greyed out, and the key map label is
 * rewritten. The controller case (id -1) and the numbered maps take separate branches.
 */
package com.selnoto.emu.freends.ui;

import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import com.selnoto.emu.freends.data.EmulatorSettings;
import com.selnoto.free.dsemulator.R;

class KeymapSelectionListener implements DialogInterface.OnClickListener {
   final Settings settings;

   KeymapSelectionListener(Settings settings) {
      this.settings = settings;
   }

   public void onClick(DialogInterface dialog, int which) {
      byte keyMapId;
      // Position 0 and any unexpected position become -1. Positions 1 to 3 become key map ids 0 to
      // 2; for example, position 3 selects id 2.
      switch(which) {
      case 1:
         keyMapId = 0;
         break;
      case 2:
         keyMapId = 1;
         break;
      case 3:
         keyMapId = 2;
         break;
      default:
         keyMapId = -1;
      }

      // Selection runs before any button is changed, and the EmulatorSettings fields below are
      // read only after it returns.
      EmulatorSettings.selectKeyMap(keyMapId);
      // For -1, the extra-config and name buttons are always greyed out. The config button stays
      // usable only when hasControllerKeyMap is set, and then shows str_set_keymap_show. The label
      // shows controllerName.
      if (keyMapId == -1) {
         // Logs hasControllerKeyMap under the EmuDebug tag, so the branch taken can be checked in
         // logcat.
         Log.w("EmuDebug", "KeymapSelectionListener - hasControllerKeyMap = " + EmulatorSettings.hasControllerKeyMap);
         // Enabled buttons are red; 1442840574 is 0x55FFFFFE, a translucent near-white, for
         // disabled ones.
         if (EmulatorSettings.hasControllerKeyMap) {
            ((Button)this.settings.findViewById(R.id.btn_inputconfig)).setEnabled(true);
            ((Button)this.settings.findViewById(R.id.btn_inputconfig)).setTextColor(Color.RED);
            ((Button)this.settings.findViewById(R.id.btn_inputconfig)).setText(R.string.str_set_keymap_show);
         } else {
            ((Button)this.settings.findViewById(R.id.btn_inputconfig)).setEnabled(false);
            ((Button)this.settings.findViewById(R.id.btn_inputconfig)).setTextColor(1442840574);
            ((Button)this.settings.findViewById(R.id.btn_inputconfig)).setText(R.string.str_set_keymap);
         }

         ((Button)this.settings.findViewById(R.id.btn_inputconfig_extra)).setEnabled(false);
         ((Button)this.settings.findViewById(R.id.btn_inputconfig_extra)).setTextColor(1442840574);
         ((Button)this.settings.findViewById(R.id.btn_inputname)).setEnabled(false);
         ((Button)this.settings.findViewById(R.id.btn_inputname)).setTextColor(1442840574);
         ((TextView)this.settings.findViewById(R.id.set_selection_keymapid)).setText(EmulatorSettings.controllerName);
      } else {
         ((Button)this.settings.findViewById(R.id.btn_inputconfig)).setEnabled(true);
         ((Button)this.settings.findViewById(R.id.btn_inputconfig)).setTextColor(Color.RED);
         ((Button)this.settings.findViewById(R.id.btn_inputconfig)).setText(R.string.str_set_keymap);
         ((Button)this.settings.findViewById(R.id.btn_inputconfig_extra)).setEnabled(true);
         ((Button)this.settings.findViewById(R.id.btn_inputconfig_extra)).setTextColor(Color.RED);
         // A numbered map always enables both config buttons. Without a device name, the name
         // button is greyed out and the label shows str_set_keymapnull. Otherwise the name button
         // is enabled and the label shows the device name.
         if (EmulatorSettings.getKeyMapDevice(keyMapId) == null) {
            ((Button)this.settings.findViewById(R.id.btn_inputname)).setEnabled(false);
            ((Button)this.settings.findViewById(R.id.btn_inputname)).setTextColor(1442840574);
            ((TextView)this.settings.findViewById(R.id.set_selection_keymapid)).setText(R.string.str_set_keymapnull);
         } else {
            ((Button)this.settings.findViewById(R.id.btn_inputname)).setEnabled(true);
            ((Button)this.settings.findViewById(R.id.btn_inputname)).setTextColor(Color.RED);
            ((TextView)this.settings.findViewById(R.id.set_selection_keymapid)).setText(EmulatorSettings.getKeyMapDevice(keyMapId));
         }
      }

   }
}
