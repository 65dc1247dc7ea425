/*
 * Stores the picked firmware language code and shows its name from set_fw_languages.
 */
package com.selnoto.emu.freends.ui;

import android.content.DialogInterface;
import android.widget.TextView;

import com.selnoto.emu.freends.data.EmulatorSettings;
import com.selnoto.free.dsemulator.R;

class LanguageListener implements DialogInterface.OnClickListener {
   final Settings settings;

   LanguageListener(Settings settings) {
      this.settings = settings;
   }

   public void onClick(DialogInterface dialog, int which) {
      String[] languages = this.settings.getResources().getStringArray(R.array.set_fw_languages);
      // A position that passes the check is stored as the language code. With no array or a
      // negative position, the code falls back to 1 and the label to the literal "English",
      // whatever the array holds.
      if (languages != null && which >= 0 && which <= languages.length) {
         EmulatorSettings.firmwareLanguage = which;
         ((TextView)this.settings.findViewById(R.id.set_selection_language)).setText(languages[which]);
      } else {
         EmulatorSettings.firmwareLanguage = 1;
         ((TextView)this.settings.findViewById(R.id.set_selection_language)).setText("English");
      }

   }
}
