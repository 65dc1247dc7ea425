/*
 * Shows a help screen in a ViewAnimator with a button list and a text page. A button reads a raw
 * text resource into the page and switches to it, and back returns to the list or closes the
 * activity. Keys pass through ICadeMapper first and then to a SettingsNavigator over the help
 * buttons. goBack gives other classes in the package access to handleBack. The version label comes
 * from package info and falls back to a native value.
 */
package com.selnoto.emu.freends.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.selnoto.emu.freends.NLoadJNI;
import com.selnoto.emu.freends.ui.keymap.ICadeMapper;
import com.selnoto.free.dsemulator.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Help extends Activity implements View.OnClickListener
{
	private SettingsNavigator padInput;
	private TextView helpText;
	private ViewAnimator animator;
	private ICadeMapper inputFilter;
	
	/**
	 * Reads the resource line by line with the platform default charset and ends every line with
	 * '\n', so the text ends with a newline even if the resource didn't. On an IOException the
	 * partial text is dropped and null is returned.
	 */
	private static String readRawResource(Context context, int resourceId)
	{
		InputStream inputStream = context.getResources().openRawResource(resourceId);
		String line;
		StringBuilder text = new StringBuilder();
		
		try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream)))
		{
			while ((line = bufferedReader.readLine()) != null)
			{
				text.append(line);
				text.append('\n');
			}
		}
		catch (IOException e)
		{
			return null;
		}
		
		return text.toString();
	}
	
	/**
	 * Child 0 is the button list and child 1 is the text page. From the list, back finishes the
	 * activity; from the page, it clears the text and returns to the list.
	 */
	private void handleBack()
	{
		if(animator.getDisplayedChild() == 0)
		{
			this.finish();
		}
		else
		{
			helpText.setText("");
			animator.setDisplayedChild(0);
		}
	}
	
	static void goBack(Help help)
	{
		help.handleBack();
	}
	
	/**
	 * If the resource can't be read, the page is still shown with whatever text it held, which is
	 * empty after handleBack.
	 */
	private void showPage(int resourceId)
	{
		String text = readRawResource(this.getApplicationContext(), resourceId);
		
		if(text != null)
			helpText.setText(text);
		
		animator.setDisplayedChild(1);
	}
	
	/**
	 * One group of the four help buttons, handed to SettingsNavigator.
	 */
	private static final int[][] helpButtonIds = new int[][]
	{{
		R.id.btn_help_instructions,
		R.id.btn_help_faq,
		R.id.btn_help_changelog,
		R.id.btn_help_about
	}};
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// A null from translateKeyEvent means the event is consumed without dispatch.
		KeyEvent e = inputFilter.translateKeyEvent(event);
		
		return (e != null) ? super.dispatchKeyEvent(e) : true;
	}

	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.btn_help_back:
				handleBack();
				break;
			case R.id.btn_help_faq:
				showPage(R.raw.help_faq);
				break;
			case R.id.btn_help_changelog:
				showPage(R.raw.help_changelog);
				break;
			case R.id.btn_help_about:
				showPage(R.raw.help_about);
				break;
			default:
				break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		this.setContentView(R.layout.help);
		
		((LinearLayout)this.findViewById(R.id.btn_help_back)).setOnClickListener(this);
		
		animator = (ViewAnimator)this.findViewById(R.id.help_animator);
		Animation in = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		Animation out = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
		animator.setInAnimation(in);
		animator.setOutAnimation(out);
		
		helpText = (TextView)this.findViewById(R.id.tw_help);
		helpText.setTypeface(Typeface.MONOSPACE);
		
		((TextView)this.findViewById(R.id.btn_help_instructions)).setOnClickListener(this);
		((TextView)this.findViewById(R.id.btn_help_faq)).setOnClickListener(this);
		((TextView)this.findViewById(R.id.btn_help_changelog)).setOnClickListener(this);
		((TextView)this.findViewById(R.id.btn_help_about)).setOnClickListener(this);
		
		// The native value stays only when there is no PackageManager or PackageInfo. An exception
		// instead sets null, which leaves the label empty.
		CharSequence ver = NLoadJNI.fssupioqfunbvann(0);
    	
    	try
    	{
    		PackageManager mgr = this.getPackageManager();
    		
    		if(mgr != null)
    		{
    			PackageInfo info = mgr.getPackageInfo(this.getPackageName(), 0);
    			
    			if(info != null)
    			{
    				ver = info.versionName + " build 82";
    			}
    		}    		
    	}
    	catch(Exception e)
    	{
    		ver = null;
    	}
    	
    	((TextView)this.findViewById(R.id.help_version)).setText(ver);
		
		// Back from the gamepad goes through HelpCallback.
		padInput = new SettingsNavigator(this, helpButtonIds, new HelpCallback(this));
		inputFilter = ICadeMapper.getInstance();
	}
	
	@Override
	public void onDestroy()
	{
		padInput.release();
		
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return padInput.handleKey(event.getKeyCode());
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// 업버튼 동작 불허용.
		return false;
	}

	@Override
	public void onPause()
	{
		padInput.pause();
		
		super.onPause();
	}

	@Override
	public void onResume()
	{
		padInput.resume();
		
		super.onResume();
	}
}
