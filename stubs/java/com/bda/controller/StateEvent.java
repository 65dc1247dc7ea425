/* Stand-in for the MOGA controller library (com.bda.controller): a change of the controller's state. */
package com.bda.controller;

public final class StateEvent {
    private final int state;

    public StateEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
