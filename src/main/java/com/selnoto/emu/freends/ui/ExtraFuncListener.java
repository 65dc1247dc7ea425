package com.selnoto.emu.freends.ui;

import android.content.DialogInterface;
import android.widget.TextView;

import com.selnoto.emu.freends.data.EmulatorSettings;
import com.selnoto.free.dsemulator.R;

/**
 * Each instance is bound to one slot of extraFuncs and its view; index must be within extraFuncs.
 * Out-of-range picks are ignored.
 */
class ExtraFuncListener implements DialogInterface.OnClickListener {
   final Settings settings;
   final int index;
   final int viewId;

   ExtraFuncListener(Settings var1, int var2, int var3) {
      this.settings = var1;
      this.index = var2;
      this.viewId = var3;
   }

   public void onClick(DialogInterface var1, int var2) {
      String[] var3 = this.settings.getResources().getStringArray(R.array.set_extra_funcs);
      if (var3 != null && var2 >= 0 && var2 < var3.length) {
         EmulatorSettings.extraFuncs[this.index] = var2;
         ((TextView)this.settings.findViewById(this.viewId)).setText(var3[var2]);
      }

   }
}
