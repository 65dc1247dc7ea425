package com.selnoto.emu.freends.ui;

import android.content.DialogInterface;
import android.widget.TextView;

import com.selnoto.emu.freends.data.EmulatorSettings;
import com.selnoto.free.dsemulator.R;

class LanguageListener implements DialogInterface.OnClickListener {
   final Settings settings;

   LanguageListener(Settings var1) {
      this.settings = var1;
   }

   /**
    * A chosen index is stored and its label shown.
    */
   public void onClick(DialogInterface var1, int var2) {
      String[] var3 = this.settings.getResources().getStringArray(R.array.set_fw_languages);
      if (var3 != null && var2 >= 0 && var2 <= var3.length) {
         EmulatorSettings.firmwareLanguage = var2;
         ((TextView)this.settings.findViewById(R.id.set_selection_language)).setText(var3[var2]);
      } else {
         // A null array or negative index falls back to value 1, labelled with the fixed text
         // "English".
         EmulatorSettings.firmwareLanguage = 1;
         ((TextView)this.settings.findViewById(R.id.set_selection_language)).setText("English");
      }

   }
}
