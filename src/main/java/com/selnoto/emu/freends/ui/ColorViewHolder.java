/*
 * Caches one color row's swatch and name views, so ColorAdapter.getView can skip the view lookups
 * when a row is reused.
 */
package com.selnoto.emu.freends.ui;

import android.view.View;
import android.widget.TextView;

class ColorViewHolder {
   View colorView;
   TextView nameView;
   final ColorAdapter adapter;

   ColorViewHolder(ColorAdapter adapter) {
      this.adapter = adapter;
   }
}
