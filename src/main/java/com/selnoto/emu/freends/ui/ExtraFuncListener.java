/*
 * Assigns an extra function to one slot. A single class serves every slot: index chooses the
 * extraFuncs entry and viewId chooses the label to update.
 */
package com.selnoto.emu.freends.ui;

import android.content.DialogInterface;
import android.widget.TextView;

import com.selnoto.emu.freends.data.EmulatorSettings;
import com.selnoto.free.dsemulator.R;

class ExtraFuncListener implements DialogInterface.OnClickListener {
   final Settings settings;
   final int index;
   final int viewId;

   ExtraFuncListener(Settings settings, int index, int viewId) {
      this.settings = settings;
      this.index = index;
      this.viewId = viewId;
   }

   public void onClick(DialogInterface dialog, int which) {
      String[] funcs = this.settings.getResources().getStringArray(R.array.set_extra_funcs);
      // The position is stored as is. For example, index 2 and which 5 set extraFuncs[2] to 5 and
      // show funcs[5]. Out-of-range positions are ignored.
      if (funcs != null && which >= 0 && which < funcs.length) {
         EmulatorSettings.extraFuncs[this.index] = which;
         ((TextView)this.settings.findViewById(this.viewId)).setText(funcs[which]);
      }

   }
}
