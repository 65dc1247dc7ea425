/* Stand-in for the MOGA controller library (com.bda.controller): a change of the controller's state:
 * which state (1 connection, 4 product version) and its new value (for the connection 1 = connected). */
package com.bda.controller;

public final class StateEvent {
    private final int state;
    private final int action;

    public StateEvent(int state, int action) {
        this.state = state;
        this.action = action;
    }

    public int getState() {
        return state;
    }

    public int getAction() {
        return action;
    }
}
