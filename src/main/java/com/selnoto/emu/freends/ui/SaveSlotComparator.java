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
     * @return 0 if both timestamps are equal, -1 if s1 is the first free
	 *         slot or is newer than s2, else 1.
     */
	public int compareSaveSlots(SaveSlotInfo s1, SaveSlotInfo s2){
		int compareResult = 1;
		
		// Equal timestamps compare equal before the free-slot check, so such slots keep their
		// relative order in the stable Collections.sort.
		if (s1.timestamp == s2.timestamp) {
			// same time
			compareResult = 0;
		} else {
			if (s1.slotNumber == StateMenu.getFirstFreeSlot(menu)) {
				compareResult = -1;
			} else {
				if (s2.slotNumber == StateMenu.getFirstFreeSlot(menu)) {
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
     * @return 0 if both timestamps are equal, -1 if s1 is the first free
	 *         slot or is newer than s2, else 1.
     */
	@Override
	public int compare(SaveSlotInfo s1, SaveSlotInfo s2) {//基本逆向排序
		return compareSaveSlots(s1, s2);
	}
}
