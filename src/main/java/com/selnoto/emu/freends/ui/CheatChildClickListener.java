/*
 * Handles a tap on a cheat row in the Cheats screen. It flips that cheat, passes its index and new
 * state to NLoadJNI.dbwwzebiluayiup, marks the activity's cheats as changed, and redraws the row
 * icon and the list. In a folder whose checked flag is false, every other enabled cheat in that
 * folder is switched off first, each with its own NLoadJNI call, whichever way the tapped cheat
 * goes.
 */
package com.selnoto.emu.freends.ui;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Toast;

import com.selnoto.emu.freends.NLoadJNI;
import com.selnoto.free.dsemulator.R;

import java.util.Iterator;

class CheatChildClickListener implements ExpandableListView.OnChildClickListener {
    final Cheats cheatsActivity;

    CheatChildClickListener(Cheats cheatsActivity) {
        this.cheatsActivity = cheatsActivity;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        boolean enabled;
        CheatListAdapter adapter = (CheatListAdapter) parent.getExpandableListAdapter();
        CheatEntry child = (CheatEntry) adapter.getChild(groupPosition, childPosition);
        CheatFolder folder = (CheatFolder) adapter.getGroup(groupPosition);
        if (!folder.checked) {
            int disabledCount = 0;
            Iterator<CheatEntry> it = folder.cheats.iterator();
            while (it.hasNext()) {
                CheatEntry other = it.next();
                if (!other.equals(child) && other.enabled) {
                    other.enabled = false;
                    NLoadJNI.dbwwzebiluayiup(other.index, false);
                    disabledCount++;
                }
            }
            // The notice appears only when more than one cheat was switched off. For example, with
            // A and B on, tapping C disables both and shows it, while a single disabled cheat
            // passes silently.
            if (disabledCount > 1) {
                Cheats.relayMessage(this.cheatsActivity, this.cheatsActivity.getResources().getString(R.string.str_gm_cheats_ondisabled), Toast.LENGTH_LONG);
            }
        }
        if (child.enabled) {
            enabled = false;
        } else {
            enabled = true;
        }
        child.enabled = enabled;
        NLoadJNI.dbwwzebiluayiup(child.index, child.enabled);
        Cheats.setCheatsChanged(this.cheatsActivity, true);
        ((ImageView) v.findViewById(R.id.iv_cheatenabled)).setBackgroundResource(child.enabled ? R.drawable.cheat_1 : R.drawable.cheat_0);
        adapter.notifyDataSetChanged();
        // Returning true marks the child click as handled.
        return true;
    }
}
