/* Stand-in for the MOGA controller library (com.bda.controller): controller callbacks, never called by the stand-in. */
package com.bda.controller;

public interface ControllerListener {
    void onKeyEvent(KeyEvent event);

    void onMotionEvent(MotionEvent event);

    void onStateEvent(StateEvent event);
}
