/*
 * Reacts to a tap on a cheat folder header. It stores the folder's new expanded state, passes it
 * to native code for folders that are not marked, flags the cheats as active, and swaps the expand
 * indicator icon to match.
 */
package com.selnoto.emu.freends.ui;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.selnoto.emu.freends.NLoadJNI;
import com.selnoto.free.dsemulator.R;

class GroupClickListener implements ExpandableListView.OnGroupClickListener {

   final Cheats cheats
      ;
   final ExpandableListView listView
      ;

   GroupClickListener (Cheats cheats, ExpandableListView listView) {
      this.cheats = cheats;
      this.listView = listView;
   }

   @Override
   public boolean onGroupClick (ExpandableListView parent, View view, int groupPosition, long id) {
      CheatListAdapter adapter = (CheatListAdapter)parent.getExpandableListAdapter();
      CheatFolder folder = (CheatFolder)adapter.getGroup(groupPosition);
      boolean expanded;
      // The group state is read before the list toggles it, so the new state is the opposite of
      // what isGroupExpanded reports here.
      if (!this.listView.isGroupExpanded(groupPosition)) {
         expanded = true;
      } else {
         expanded = false;
      }

      folder.expanded = expanded;
      if (!folder.marked) {
         NLoadJNI.rmbihaycvgzooedwcyvdef(folder.index, folder.expanded);
      }

      Cheats.setCheatsActive(this.cheats, true);
      ImageView expandIcon = (ImageView)view.findViewById(R.id.iv_expandicon);
      expandIcon.setBackgroundResource(folder.expanded ? R.drawable.list_indicator_expanded : R.drawable.list_indicator_closed);
      // Returning false lets the ExpandableListView carry out the expand or collapse itself.
      return false;
   }
}
