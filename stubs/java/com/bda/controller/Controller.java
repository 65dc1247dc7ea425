/*
 * Stand-in for the MOGA controller library (com.bda.controller): a controller service that is not
 * installed and a device that is never connected. init() fails, every state reads 0
 * (disconnected), every key reads 1 (up), every axis 0; a listener is never called.
 */
package com.bda.controller;

import android.content.Context;
import android.os.Handler;

public final class Controller {
    private Controller() {
    }

    public static Controller getInstance(Context context) {
        return new Controller();
    }

    public boolean init() {
        return false;
    }

    public void setListener(ControllerListener listener, Handler handler) {
    }

    public int getState(int state) {
        return 0;
    }

    public int getKeyCode(int keyCode) {
        return 1;
    }

    public float getAxisValue(int axis) {
        return 0.0f;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void exit() {
    }
}
