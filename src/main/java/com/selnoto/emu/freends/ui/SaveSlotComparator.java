package com.selnoto.emu.freends.ui;

import java.util.Comparator;

/**
 * Orders newest first, with the first free slot ahead of the others.
 */
final class SaveSlotComparator implements Comparator<SaveSlotInfo> {
	
	final StateMenu menu;
	
	SaveSlotComparator(StateMenu menu){
		super();
		this.menu = menu;
	}
	
	/**
	 * @param s1 Slot 1
	 * @param s2 Slot 2
     * @return -1 if only s1 is the first free slot, 1 if only s2 is, else 0 if
	 *         both timestamps are equal, -1 if s1 is newer than s2, else 1.
     */
	public int compareSaveSlots(SaveSlotInfo s1, SaveSlotInfo s2){
		int compareResult = 1;
		int freeSlot = StateMenu.getFirstFreeSlot(menu);
		
		// Equal timestamps compare equal only when neither or both slots are the first free slot,
		// so the free slot still goes first and the order stays transitive; other slots with
		// equal timestamps keep their relative order in the stable Collections.sort.
		if (s1.timestamp == s2.timestamp && (s1.slotNumber == freeSlot) == (s2.slotNumber == freeSlot)) {
			// same time
			compareResult = 0;
		} else {
			if (s1.slotNumber == freeSlot && s2.slotNumber != freeSlot) {
				compareResult = -1;
			} else {
				if (s2.slotNumber == freeSlot && s1.slotNumber != freeSlot) {
					compareResult = 1;
				} else {
					// Descending order: timestamps 200 and 100 give -1, so 200 sorts first.
					if (s1.timestamp < s2.timestamp) {
						compareResult = 1;
					} else {
						compareResult = -1;
					}
				}
			}
		}
		
		return compareResult;
	}

	/**
	 * @param s1 Slot 1
	 * @param s2 Slot 2
     * @return -1 if only s1 is the first free slot, 1 if only s2 is, else 0 if
	 *         both timestamps are equal, -1 if s1 is newer than s2, else 1.
     */
	@Override
	public int compare(SaveSlotInfo s1, SaveSlotInfo s2) {//基本逆向排序
		return compareSaveSlots(s1, s2);
	}
}
