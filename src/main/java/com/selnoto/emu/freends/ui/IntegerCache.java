/*
 * Holds a private Integer-to-Integer HashMap that the shown code can only empty.
 */
package com.selnoto.emu.freends.ui;

import java.util.HashMap;
import java.util.Map;

public class IntegerCache {
    private Map<Integer, Integer> cache = new HashMap<>();
    public void clear() {
        cache.clear();
    }
}
