package com.selnoto.emu.freends.ui;

/**
 * Created by KeyMapper and NDSEmuActivity, which call init and onResume in their lifecycles.
 * Nothing in the app reads state from it, so it keeps none and both calls do nothing.
 */
public class UiController
{
	public void init()
	{
	}
	
	public void onResume()
	{
	}
}
