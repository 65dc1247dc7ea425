/*
 * Stand-in for the MOGA controller library (com.bda.controller): a stick movement. The axis
 * numbers are android.view.MotionEvent's.
 */
package com.bda.controller;

public final class MotionEvent {
    public static final int AXIS_X = 0;
    public static final int AXIS_Y = 1;

    private final float x;
    private final float y;

    public MotionEvent(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getAxisValue(int axis) {
        switch (axis) {
            case AXIS_X:
                return x;
            case AXIS_Y:
                return y;
            default:
                return 0.0f;
        }
    }
}
