/*
 * Turns the date picked in a DatePickerDialog into EmulatorSettings.customDate as epoch
 * milliseconds, then shows it in the system date format.
 */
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

   DateSetListener(Settings settings) {
      this.settings = settings;
   }

   public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
      // The year is clamped to 2000..2037 before use, so 1995 becomes 2000 and 2050 becomes 2037.
      if (year < 2000) {
         year = 2000;
      }

      try {
         if (year > 2037) {
            year = 2037;
         }

         Calendar calendar = Calendar.getInstance(Locale.getDefault());
         // Month is zero-based in both DatePicker and Calendar. Hour and minute are set to zero,
         // while seconds and milliseconds keep the values of the current time.
         calendar.set(year, month, dayOfMonth, 0, 0);
         EmulatorSettings.customDate = calendar.getTimeInMillis();
         ((TextView)this.settings.findViewById(R.id.set_selection_custom_date)).setText(DateFormat.getDateFormat(this.settings.getApplicationContext()).format(new Date(EmulatorSettings.customDate)));
      } catch (Exception e) {
         // Any exception is swallowed. customDate may already be set while the label keeps its old
         // text.
         ;
      }

   }
}
