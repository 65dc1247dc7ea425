/*
 * Moves a selection through groups of an Activity's views, given as rows of view ids in
 * arrayLayout, in answer to Android key codes, the com.bda.controller Controller's buttons, and
 * its analog stick. Every input becomes a NavKey passed to triggerAction, which clicks the
 * selected view, calls the ActionCallback, moves the selection, or steps a SeekBar by one. The
 * selected view is marked with setPressed and scrolled into view inside its ScrollView. groupIndex
 * and childIndex together index arrayLayout, and selectGroup keeps viewCount and the scroll
 * container in step with the group.
 */
package com.selnoto.emu.freends.ui;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;

import com.bda.controller.Controller;
import com.bda.controller.ControllerListener;
import com.bda.controller.KeyEvent;
import com.bda.controller.MotionEvent;
import com.bda.controller.StateEvent;
import com.selnoto.emu.freends.data.EmulatorSettings;

public class SettingsNavigator
implements ControllerListener {
    /**
     * Current group; a row index into arrayLayout.
     */
    private int groupIndex = 0;
    /**
     * -1 means nothing is selected in the group; selectGroup only reselects when this is 0 or
     * more.
     */
    private int childIndex = -1;
    /**
     * One row of view ids per group; the views are looked up on the activity each time they are
     * needed.
     */
    private int[][] arrayLayout;
    private Activity parentActivity;
    private ActionCallback eventHandler;
    /**
     * Length of the current group's row, set by selectGroup and used as the wrap bound when
     * moving.
     */
    private int viewCount;
    private boolean controllerConnected;
    private Controller controller;
    /**
     * Latch so a tilted stick fires one action until both axes return within ±0.5.
     */
    private boolean axisActive;
    /**
     * ScrollView that holds the current group's first view; null when none was found.
     */
    private ScrollView containerScrollView;

    public SettingsNavigator(Activity ownerActivity, int[][] arrayLayout, ActionCallback eventHandler) {
        this.arrayLayout = arrayLayout;
        this.parentActivity = ownerActivity;
        this.eventHandler = eventHandler;

        this.viewCount = 0;
        this.controllerConnected = false;
        this.controller = Controller.getInstance(ownerActivity.getApplicationContext());
        // The listener is only registered when the instance exists and init returns true;
        // otherwise controllerConnected stays false.
        if (this.controller != null && this.controller.init()) {
            // new Handler() binds to the constructing thread's Looper, so the constructor needs a
            // thread with one, such as the UI thread.
            this.controller.setListener(this, new Handler());
            if (this.controller.getState(1) == 1) {
                this.controllerConnected = true;
            }
        }
        this.axisActive = false;
        this.containerScrollView = null;
        // With childIndex still -1, this sets viewCount and the scroll container but presses no
        // view until the first move.
        this.selectGroup(0);
    }

    /**
     * Scrolls containerScrollView by the least amount that shows the view. With scrollY 200 and
     * height 500, a view spanning 650 to 760 scrolls to 260 so its bottom meets the visible
     * bottom; a view with top 150 scrolls to 150; a fully visible view causes no scroll.
     */
    private void scrollTo(View view) {
        if (this.containerScrollView != null && view != null) {
            ViewParent viewParent;
            View target = view;
            // A SeekBar inside a RelativeLayout is scrolled by its parent, so the whole enclosing
            // layout comes into view.
            if (view instanceof SeekBar && (viewParent = view.getParent()) instanceof RelativeLayout) {
                target = (View)viewParent;
            }
            int scrollY = this.containerScrollView.getScrollY();
            int height = this.containerScrollView.getHeight();
            // Views whose nearest ScrollView is some other one, or that have none, are left alone.
            if (this.isInScroll(this.containerScrollView, target)) {
                if (target.getTop() < scrollY) {
                    this.containerScrollView.scrollTo(0, target.getTop());
                } else if (target.getBottom() > scrollY + height) {
                    this.containerScrollView.scrollTo(0, target.getBottom() - height);
                }
            }
        }
    }

    /**
     * Maps the NavKey through NavOrdinalMap to a case number; a number with no case does nothing.
     * The click and SeekBar cases first check that both indices lie inside arrayLayout, so with
     * childIndex -1 they are skipped.
     */
    private void triggerAction(NavKey navKey) {
        switch (NavOrdinalMap.navOrdinalMap[navKey.ordinal()]) {
            case 5: {
                if (this.arrayLayout == null || this.groupIndex < 0 || this.groupIndex >= this.arrayLayout.length || this.childIndex < 0 || this.childIndex >= this.arrayLayout[this.groupIndex].length) break;
                View view = this.parentActivity.findViewById(this.arrayLayout[this.groupIndex][this.childIndex]);
                // Missing or disabled views are not clicked.
                if (view == null || !view.isEnabled()) break;
                view.performClick();
                break;
            }
            case 6: {
                // Without an ActionCallback this action does nothing.
                if (this.eventHandler == null) break;
                this.eventHandler.invoke();
                break;
            }
            case 1: {
                this.movePrevious();
                break;
            }
            case 2: {
                this.moveNext();
                break;
            }
            case 3: {
                if (this.arrayLayout == null || this.groupIndex < 0 || this.groupIndex >= this.arrayLayout.length || this.childIndex < 0 || this.childIndex >= this.arrayLayout[this.groupIndex].length) break;
                View view = this.parentActivity.findViewById(this.arrayLayout[this.groupIndex][this.childIndex]);
                // Only a SeekBar is stepped; any other selected view ignores this action.
                if (view == null || !(view instanceof SeekBar)) break;
                ((SeekBar)view).incrementProgressBy(-1);
                break;
            }
            case 4: {
                if (this.arrayLayout == null || this.groupIndex < 0 || this.groupIndex >= this.arrayLayout.length || this.childIndex < 0 || this.childIndex >= this.arrayLayout[this.groupIndex].length) break;
                View view = this.parentActivity.findViewById(this.arrayLayout[this.groupIndex][this.childIndex]);
                if (view == null || !(view instanceof SeekBar)) break;
                ((SeekBar)view).incrementProgressBy(1);
                break;
            }
        }
    }

    /**
     * True only when the view's nearest ScrollView ancestor is viewGroup itself; a ScrollView
     * nested closer to the view makes it false.
     */
    private boolean isInScroll(ViewGroup viewGroup, View view) {
        ScrollView scrollView = this.findScrollView(view);
        if (scrollView != null) {
            return scrollView.equals(viewGroup);
        }
        return false;
    }

    /**
     * Walks up parents recursively and returns the first ScrollView, or null once a parent is not
     * a View, as at the view root.
     */
    private ScrollView findScrollView(View view) {
        if (view != null) {
            ViewParent viewParent = view.getParent();
            if (viewParent instanceof ScrollView) {
                return (ScrollView)viewParent;
            }
            if (viewParent instanceof View) {
                return this.findScrollView((View)viewParent);
            }
        }
        return null;
    }

    /**
     * After choosing, it sets pressed on the chosen view and scrolls to it, and clears pressed on
     * every other enabled view in the group.
     */
    public void moveNext() {
        // Finds the next enabled view, wrapping around; the selection stays if none is enabled.
        int index = this.childIndex + 1;
        // Trace: viewCount 4, childIndex 3, view 0 disabled. Index starts at 4, wraps to 0, skips
        // it, then selects 1. At most viewCount candidates are tried.
        for (int tries = 0; tries < this.viewCount; ++tries) {
            if (index >= this.viewCount) {
                index = 0;
            }
            View candidate = this.parentActivity.findViewById(this.arrayLayout[this.groupIndex][index]);
            if (candidate != null && candidate.isEnabled()) {
                this.childIndex = index;
                break;
            }
            ++index;
        }
        // Missing or disabled views are skipped in this refresh.
        for (index = 0; index < this.viewCount; ++index) {
            View view;
            if ((view = this.parentActivity.findViewById(this.arrayLayout[this.groupIndex][index])) == null || !view.isEnabled()) continue;
            if (index == this.childIndex) {
                view.setPressed(true);
                this.scrollTo(view);
                continue;
            }
            view.setPressed(false);
        }
    }

    /**
     * An out-of-range group or a null arrayLayout leaves everything as it was. When a view was
     * selected, the selection restarts from -1 so moveNext lands on the first enabled view of the
     * new group.
     */
    public void selectGroup(int group) {
        if (this.arrayLayout != null && group >= 0 && group < this.arrayLayout.length) {
            View view;
            this.groupIndex = group;
            this.viewCount = this.arrayLayout[this.groupIndex].length;
            // The scroll container comes from the group's first view; if that view is missing, the
            // previous container is kept.
            if (this.viewCount > 0 && (view = this.parentActivity.findViewById(this.arrayLayout[this.groupIndex][0])) != null) {
                this.containerScrollView = this.findScrollView(view);
            }
            if (this.childIndex >= 0) {
                this.childIndex = -1;
                this.moveNext();
            }
        }
    }

    public void movePrevious() {
        // Finds the previous enabled view, wrapping around; the selection stays if none is enabled.
        int index = this.childIndex - 1;
        for (int tries = 0; tries < this.viewCount; ++tries) {
            if (index < 0) {
                index = this.viewCount - 1;
            }
            View candidate = this.parentActivity.findViewById(this.arrayLayout[this.groupIndex][index]);
            if (candidate != null && candidate.isEnabled()) {
                this.childIndex = index;
                break;
            }
            --index;
        }
        // Same pressed-state refresh as in moveNext.
        for (index = 0; index < this.viewCount; ++index) {
            View view;
            if ((view = this.parentActivity.findViewById(this.arrayLayout[this.groupIndex][index])) == null || !view.isEnabled()) continue;
            if (index == this.childIndex) {
                view.setPressed(true);
                this.scrollTo(view);
                continue;
            }
            view.setPressed(false);
        }
    }

    /**
     * Returns true when the key became a navigation action and false otherwise, so callers can
     * pass unhandled keys on. Down is tested first, then up, left, right, confirm and cancel in
     * that order, each by its fixed Android code or its activeKeyMap slot.
     */
    public boolean handleKey(int keyCode) {
        // KEYCODE_DPAD_DOWN and activeKeyMap[14] both skip to NavDown below.
        if (keyCode != android.view.KeyEvent.KEYCODE_DPAD_DOWN) {
            // Any exception while reading activeKeyMap makes the key count as unhandled.
            try {
                if (keyCode != EmulatorSettings.activeKeyMap[14]) {
                    // Fixed Android codes come first. Each also matches a slot in activeKeyMap.
                    if (keyCode == android.view.KeyEvent.KEYCODE_DPAD_UP || keyCode == EmulatorSettings.activeKeyMap[12]) {
                        this.triggerAction(NavKey.NavUp);
                        return true;
                    }
                    if (keyCode == android.view.KeyEvent.KEYCODE_DPAD_LEFT || keyCode == EmulatorSettings.activeKeyMap[15]) {
                        this.triggerAction(NavKey.NavLeft);
                        return true;
                    }
                    if (keyCode == android.view.KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == EmulatorSettings.activeKeyMap[13]) {
                        this.triggerAction(NavKey.NavRight);
                        return true;
                    }
                    if (keyCode == android.view.KeyEvent.KEYCODE_ENTER || keyCode == EmulatorSettings.activeKeyMap[2]) {
                        this.triggerAction(NavKey.NavConfirm);
                        return true;
                    }
                    if (keyCode == android.view.KeyEvent.KEYCODE_BACK || keyCode == EmulatorSettings.activeKeyMap[3]) {
                        this.triggerAction(NavKey.NavCancel);
                        return true;
                    }
                    // A key matching none of the fixed codes or mapped slots is left for the
                    // caller.
                    return false;
                }
            }
            catch (Exception exception) {
                return false;
            }
        }
        this.triggerAction(NavKey.NavDown);
        return true;
    }

    /**
     * Always false for any key code; no held-key state is tracked.
     */
    public boolean isKeyHeld(int keyCode) {
        return false;
    }

    /**
     * Last connection state seen, set in the constructor and then updated by onStateEvent.
     */
    public boolean isControllerReady() {
        return this.controllerConnected;
    }

    /**
     * Uses controller directly, unlike pause and resume, so it throws a NullPointerException after
     * release or when no controller was obtained.
     */
    public boolean isMogaPro() {
        return this.controller.getState(4) == 1;
    }

    /**
     * Forwards the host's pause to the controller; does nothing after release.
     */
    public void pause() {
        if (this.controller != null) {
            this.controller.onPause();
        }
    }

    /**
     * Forwards the host's resume to the controller; does nothing after release.
     */
    public void resume() {
        if (this.controller != null) {
            this.controller.onResume();
        }
    }

    /**
     * Exits the controller and drops the reference, so later pause, resume and release calls do
     * nothing.
     */
    public void release() {
        if (this.controller != null) {
            this.controller.exit();
            this.controller = null;
        }
    }

    @Override
    public void onKeyEvent(KeyEvent keyEvent) {
        // Only ACTION_DOWN triggers navigation; other actions are ignored.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            // Controller buttons use the library's own key codes: A confirms, B cancels and the
            // d-pad moves; any other button is ignored.
            switch (keyEvent.getKeyCode()) {
                case KeyEvent.KEYCODE_BUTTON_A: {
                    this.triggerAction(NavKey.NavConfirm);
                    break;
                }
                case KeyEvent.KEYCODE_BUTTON_B: {
                    this.triggerAction(NavKey.NavCancel);
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_UP: {
                    this.triggerAction(NavKey.NavUp);
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_DOWN: {
                    this.triggerAction(NavKey.NavDown);
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_LEFT: {
                    this.triggerAction(NavKey.NavLeft);
                    break;
                }
                // Last case in the switch, so the missing break has no effect.
                case KeyEvent.KEYCODE_DPAD_RIGHT: {
                    this.triggerAction(NavKey.NavRight);
                }
            }
        }
    }

    /**
     * Turns stick tilt past 0.5 into one action per push. Y at 0.8 fires NavDown once and sets
     * axisActive; later events at 0.9 fire nothing until both axes come back within ±0.5 and clear
     * the latch. Y is tested before X, so a diagonal push of (0.7, 0.7) gives NavDown.
     */
    @Override
    public void onMotionEvent(MotionEvent motionEvent) {
        float axisX = motionEvent.getAxisValue(MotionEvent.AXIS_X);
        float axisY = motionEvent.getAxisValue(MotionEvent.AXIS_Y);
        if (axisY > 0.5f) {
            if (!this.axisActive) {
                this.triggerAction(NavKey.NavDown);
                this.axisActive = true;
            }
        } else if (axisY < -0.5f) {
            if (!this.axisActive) {
                this.triggerAction(NavKey.NavUp);
                this.axisActive = true;
            }
        } else if (axisX > 0.5f) {
            if (!this.axisActive) {
                this.triggerAction(NavKey.NavRight);
                this.axisActive = true;
            }
        } else if (axisX < -0.5f) {
            if (!this.axisActive) {
                this.triggerAction(NavKey.NavLeft);
                this.axisActive = true;
            }
        } else {
            this.axisActive = false;
        }
    }

    @Override
    public void onStateEvent(StateEvent stateEvent) {
        // State 1 is the connection; its action tells connected (1) from disconnected.
        if (stateEvent.getState() == 1) {
            this.controllerConnected = stateEvent.getAction() == 1;
        }
    }
}
