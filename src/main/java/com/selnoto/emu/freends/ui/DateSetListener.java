package com.selnoto.emu.freends.ui;

import android.app.DatePickerDialog;
import android.text.format.DateFormat;
import android.widget.DatePicker;
import android.widget.TextView;

import com.selnoto.emu.freends.data.EmulatorSettings;
import com.selnoto.free.dsemulator.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

class DateSetListener implements DatePickerDialog.OnDateSetListener {
   final Settings settings;

   DateSetListener(Settings var1) {
      this.settings = var1;
   }

   /**
    * Clamps the year to 2000..2037, then stores that day at 00:00 local time as epoch millis.
    */
   public void onDateSet(DatePicker var1, int var2, int var3, int var4) {
      if (var2 < 2000) {
         var2 = 2000;
      }

      try {
         if (var2 > 2037) {
            var2 = 2037;
         }

         Calendar var5 = Calendar.getInstance(Locale.getDefault());
         // The month is zero-based, as the picker passes it; seconds and milliseconds keep their
         // values from getInstance.
         var5.set(var2, var3, var4, 0, 0);
         EmulatorSettings.customDate = var5.getTimeInMillis();
         ((TextView)this.settings.findViewById(R.id.set_selection_custom_date)).setText(DateFormat.getDateFormat(this.settings.getApplicationContext()).format(new Date(EmulatorSettings.customDate)));
      } catch (Exception var6) {
         ;
      }

   }
}
