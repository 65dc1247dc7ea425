/*
 * Yes button of the delete prompt for an invalid slot: it deletes that slot's saved state through
 * the menu, removes the slot from the adapter, which redraws the list, then closes the dialog.
 */
package com.selnoto.emu.freends.ui;

import android.content.DialogInterface;

class DeleteConfirmListener implements
		DialogInterface.OnClickListener {
	final SlotSelectClickListener parent;
	final SaveSlotInfo slot;
	final SaveSlotAdapter adapter;
	DeleteConfirmListener(SlotSelectClickListener parent, SaveSlotInfo slot, SaveSlotAdapter adapter){
		super();
		this.parent = parent;
		this.slot = slot;
		this.adapter = adapter;
	}
	public void onClick(DialogInterface dialog, int id) {
		// Uses the slot captured when the prompt opened, not the menu's selected slot, since an
		// invalid tap never changes the selection.
		StateMenu.deleteSlotStatic(parent.menu, slot.slotNumber);
		adapter.removeSlot(slot.slotNumber);
		dialog.cancel();
	}
}
