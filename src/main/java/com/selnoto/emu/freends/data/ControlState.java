package com.selnoto.emu.freends.data;

/**
 * Touch regions for each on-screen control plus display options. Every Bounds is allocated up
 * front, so these fields start non-null.
 */
public class ControlState
{
	public Bounds			dpadUp				= new Bounds();
	public Bounds			dpadDown			= new Bounds();
	public Bounds			dpadLeft			= new Bounds();
	public Bounds			dpadRight			= new Bounds();
	public Bounds			buttonA				= new Bounds();
	public Bounds			buttonB				= new Bounds();
	public Bounds			buttonX				= new Bounds();
	public Bounds			buttonY				= new Bounds();
	public Bounds			buttonStart			= new Bounds();
	
	public boolean			fullscreen;
	public boolean			showFps;
	public boolean			vsync;
	public boolean			pauseOnFocusLoss;
	
}
