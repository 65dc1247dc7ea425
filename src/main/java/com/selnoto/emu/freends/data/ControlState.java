package com.selnoto.emu.freends.data;

/**
 * Touch regions for each on-screen control plus which of A, B, X and Y are shown. Every Bounds
 * is allocated up front, so these fields start non-null.
 */
public class ControlState
{
	public Bounds			dpad				= new Bounds();
	public Bounds			buttons				= new Bounds();
	public Bounds			leftShoulder		= new Bounds();
	public Bounds			rightShoulder		= new Bounds();
	public Bounds			start				= new Bounds();
	public Bounds			select				= new Bounds();
	public Bounds			option1				= new Bounds();
	public Bounds			option2				= new Bounds();
	public Bounds			option3				= new Bounds();
	
	public boolean			showX;
	public boolean			showA;
	public boolean			showB;
	public boolean			showY;
	
}
