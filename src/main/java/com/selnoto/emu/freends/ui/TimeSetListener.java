package com.selnoto.emu.freends.ui;

import android.app.TimePickerDialog;
import android.text.format.DateFormat;
import android.widget.TextView;
import android.widget.TimePicker;

import com.selnoto.emu.freends.data.EmulatorSettings;
import com.selnoto.free.dsemulator.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
   final Settings settings;

   TimeSetListener(Settings var1) {
      this.settings = var1;
   }

   public void onTimeSet(TimePicker var1, int var2, int var3) {
      // Time of day as millis after midnight, computed in int; 13:30 gives (13*60+30)*60*1000 =
      // 48,600,000.
      long var4 = ((var2 * 60 + var3) * 60 * 1000);

      try {
         // Stored before the label is built, so a later failure still keeps the value.
         EmulatorSettings.customTime = var4;
         // The label shows the picked time of day, whether or not a date is set.
         Calendar var6 = Calendar.getInstance(Locale.getDefault());
         var6.set(Calendar.HOUR_OF_DAY, var2);
         var6.set(Calendar.MINUTE, var3);
         ((TextView)this.settings.findViewById(R.id.set_selection_custom_time)).setText(DateFormat.getTimeFormat(this.settings.getApplicationContext()).format(new Date(var6.getTimeInMillis())));
      } catch (Exception var7) {
         ;
      }

   }
}
