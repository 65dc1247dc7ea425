package com.selnoto.emu.freends.ui;

import android.app.Activity;
import android.os.Bundle;

import com.selnoto.free.dsemulator.R;

/**
 * Wait screen shown while the core is still writing a save; SaveWaitTask closes it once the
 * write has finished.
 */
public class SaveActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.saving_activity);
        new Thread(new SaveWaitTask(this)).start();
    }
}
