/*
 * Simulates one press of keyCode, sending its down event and then its up event through
 * Instrumentation when the thread runs.
 */
package com.selnoto.emu.freends.ui;

import android.app.Instrumentation;

/** 即时作弊触发按键线程 */
class CheatsKeyPressThread extends Thread {
    
    /** 按键 */
    final int keyCode;
    
    /** 即时作弊界面实例 */
    final Cheats cheats;

    /**
     * 构造方法
     * @param cheats 即时作弊界面实例
     * @param keyCode 按键
     */
    CheatsKeyPressThread(Cheats cheats, int keyCode){
        super();
        this.cheats = cheats;
        this.keyCode = keyCode;
    }
    
    @Override
    public void run() {
        // sendKeyDownUpSync waits until the events are handled and cannot be called on the main
        // thread.
        new Instrumentation().sendKeyDownUpSync(keyCode);
    }
}
