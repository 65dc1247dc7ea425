package com.selnoto.emu.freends.ui;

import android.app.Instrumentation;

/** 保存插槽选取触发按键 */
class StateMenuKeyPressThread extends Thread {
    
    /** 按键 */
    final int keyCode;
    
    /** 状态菜单实例 */
    final StateMenu menu;

    /**
     * 构造方法
     * @param menu 状态菜单实例
     * @param keyCode 按键
     */
    StateMenuKeyPressThread(StateMenu menu, int keyCode){
        super();
        this.menu = menu;
        this.keyCode = keyCode;
    }
    
    /** 执行点击 */
    @Override
    public void run() {
        // Synchronous key injection through Instrumentation cannot run on the main thread, which
        // is why this is a separate Thread.
        new Instrumentation().sendKeyDownUpSync(keyCode);
    }
}
