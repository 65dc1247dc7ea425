/*
 * Fullscreen screen that shows one help string, chosen by the resource id in the "CONTEXTHELPID"
 * extra, in the shared typeface. A click on the help box or any key-down closes it.
 */
package com.selnoto.emu.freends.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.selnoto.free.dsemulator.R;

public class ContextHelp extends Activity implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.context_help);

        ((TextView)findViewById(R.id.ui_helphint)).setTypeface(TypefaceHelper.getTypeface(getApplicationContext()));

        TextView tv = (TextView)findViewById(R.id.ui_helpbox);
        tv.setTypeface(TypefaceHelper.getTypeface(getApplicationContext()));
        // The extra must be present; getExtras() returns null when the intent carries none, and
        // getInt would then throw.
        int rid = getIntent().getExtras().getInt("CONTEXTHELPID");
        tv.setText(getResources().getString(rid));

        View lay = findViewById(R.id.help_box);
        lay.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event) {
        // Returning true consumes every key, Back included, after finishing.
        finish();
        return true;
    }
}
