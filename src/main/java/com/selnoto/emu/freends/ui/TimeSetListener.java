/*
 * Stores the time picked in a TimePickerDialog as EmulatorSettings.customTime and shows it in the
 * system time format.
 */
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

   TimeSetListener(Settings settings) {
      this.settings = settings;
   }

   public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
      // This is milliseconds since midnight, computed in int and then widened to long. For
      // example, 13:30 gives (13*60+30)*60*1000 = 48,600,000. The largest value, 23:59, is
      // 86,340,000, well inside int range.
      long timeOfDay = ((hourOfDay * 60 + minute) * 60 * 1000);

      try {
         EmulatorSettings.customTime = timeOfDay;
         // The label shows the picked time of day, whether or not a date is set.
         Calendar calendar = Calendar.getInstance(Locale.getDefault());
         // Only hour and minute are replaced on the Calendar from getInstance, so it keeps today's
         // date and current seconds; the time format shows only the time part.
         calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
         calendar.set(Calendar.MINUTE, minute);
         ((TextView)this.settings.findViewById(R.id.set_selection_custom_time)).setText(DateFormat.getTimeFormat(this.settings.getApplicationContext()).format(new Date(calendar.getTimeInMillis())));
      } catch (Exception e) {
         // Exceptions are swallowed. customTime is already stored by this point, so only the label
         // can be left stale.
         ;
      }

   }
}
