/*
 * An expandable-list adapter over the folder list it shares with the Cheats screen. Counts, items
 * and rows are read from that list on every call, so changes to those folder and cheat objects
 * show on the next redraw. Ids are list positions. syncGroupExpansion pushes each folder's
 * expanded flag into the list view.
 */
package com.selnoto.emu.freends.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnoto.free.dsemulator.R;

import java.util.ArrayList;

/**
 * Shows the cheat folders as groups (R.layout.cheat_folder) and their cheats as children
 * (R.layout.cheat_item). Rows are redrawn from the folder and cheat fields on every refresh, so
 * a cheat switched off by a tap elsewhere in its folder shows at once.
 */
class CheatListAdapter extends BaseExpandableListAdapter {
    final Cheats cheats;
    private final LayoutInflater inflater;
    private final ExpandableListView listView;
    /**
     * The caller's own list object, read live by every count and row method.
     */
    private final ArrayList<CheatFolder> folders;

    CheatListAdapter(Cheats cheats, Context context, ExpandableListView listView, ArrayList<CheatFolder> folders) {
        this.cheats = cheats;
        this.inflater = LayoutInflater.from(context);
        this.listView = listView;
        this.folders = folders;
    }

    /**
     * Opens or closes each folder in the list as its expanded flag says.
     */
    void syncGroupExpansion() {
        // Group positions equal indexes in folders, so index i addresses the same folder in both.
        for (int i = 0; i < folders.size(); i++) {
            if (folders.get(i).expanded) {
                listView.expandGroup(i);
            } else {
                listView.collapseGroup(i);
            }
        }
    }

    @Override
    public int getGroupCount() {
        return folders.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each folder's cheats list must be non-null, or counting its children throws.
        return folders.get(groupPosition).cheats.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return folders.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return folders.get(groupPosition).cheats.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions and change when folders are added or removed; hasStableIds returning
        // false tells the list not to rely on them.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled row is reused with every field set again, so nothing of the folder it showed
        // before remains; a null note becomes an empty text.
        View view = convertView != null ? convertView : inflater.inflate(R.layout.cheat_folder, parent, false);
        CheatFolder folder = folders.get(groupPosition);
        ((TextView) view.findViewById(R.id.tw_cheatfolder)).setText(folder.name);
        ((TextView) view.findViewById(R.id.tw_cheatfoldernote)).setText(folder.note != null ? folder.note : "");
        ((ImageView) view.findViewById(R.id.iv_expandicon)).setBackgroundResource(
                isExpanded ? R.drawable.list_indicator_expanded : R.drawable.list_indicator_closed);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Same reuse as for folders; the icon shows entry.enabled at the moment of the redraw,
        // cheat_1 for on and cheat_0 for off.
        View view = convertView != null ? convertView : inflater.inflate(R.layout.cheat_item, parent, false);
        CheatEntry entry = folders.get(groupPosition).cheats.get(childPosition);
        ((TextView) view.findViewById(R.id.tw_cheatname)).setText(entry.name);
        ((TextView) view.findViewById(R.id.tw_cheatnote)).setText(entry.note);
        ((ImageView) view.findViewById(R.id.iv_cheatenabled)).setBackgroundResource(
                entry.enabled ? R.drawable.cheat_1 : R.drawable.cheat_0);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children must be selectable, or the list never reports a tap on a cheat.
        return true;
    }
}
