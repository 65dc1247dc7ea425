/*
 * Lists screen layouts as rows with an icon drawable, a name from the set_gm_layouts string array,
 * and a marker that shows when a custom config exists for that position. The row count follows the
 * icons array alone. Names are optional: when their count differs from the icons, they are
 * dropped, and a row's name text is then left as inflated or as a recycled view last set it.
 */
package com.selnoto.emu.freends.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnoto.emu.freends.data.EmulatorSettings;
import com.selnoto.free.dsemulator.R;

/**
 *  레이아웃 목록 어댑터
 */
public class LayoutAdapter extends BaseAdapter {

   /**
    * Five layout icon drawables in a fixed order, usable as the icons argument.
    */
   public static final int[] LAYOUT_ICONS = new int[]{R.drawable.ic_layout_ls_11,
                                                      R.drawable.ic_layout_ls_x1,
                                                      R.drawable.ic_layout_p11,
                                                      R.drawable.ic_layout_lsas,
                                                      R.drawable.ic_layout_lsfs};

   private String[] names;

   private int[] icons;
   private LayoutInflater inflater;

   public LayoutAdapter (Context context, int[] icons) {

      inflater = LayoutInflater.from(context);

      this.icons = icons;
      Resources resources = context.getResources();
      names = resources.getStringArray(R.array.set_gm_layouts);
      // With 5 icons but 4 names, names becomes null, so getView never indexes past the names
      // array.
      if (names != null && icons != null && names.length != icons.length) {
         names = null;
      }
   }

   @Override
   public int getCount () {
      return this.icons.length;
   }

   @Override
   public Object getItem (int position) {
      // The item is the icon's drawable resource id, boxed.
      return Integer.valueOf(this.icons[position]);
   }

   @Override
   public long getItemId (int position) {
      return (long)position;
   }

   @Override
   public View getView (int position, View convertView, ViewGroup parent) {


      LayoutViewHolder holder;
      // Views are found once per inflated row and kept in a LayoutViewHolder tag for reuse.
      if (convertView == null) {
         convertView = this.inflater.inflate(R.layout.layout_view, null);

         holder = new LayoutViewHolder(this);

         holder.icon = convertView.findViewById(R.id.list_layout_icon);
         holder.nameText = (TextView)convertView.findViewById(R.id.list_layout_name);
         holder.customMarker = convertView.findViewById(R.id.list_layout_custom);
         convertView.setTag(holder);
      } else {
         holder = (LayoutViewHolder)convertView.getTag();
      }

      // The icon is set as the view's background, not as image content.
      holder.icon.setBackgroundResource(this.icons[position]);
      if (this.names != null) {
         holder.nameText.setText(this.names[position]);
      }

      int visibility;
      // INVISIBLE hides the marker but keeps its space.
      if (EmulatorSettings.layoutConfigExists(position, true)) {
         visibility = View.VISIBLE;
      } else {
         visibility = View.INVISIBLE;
      }

      holder.customMarker.setVisibility(visibility);
      return convertView;
   }
}
