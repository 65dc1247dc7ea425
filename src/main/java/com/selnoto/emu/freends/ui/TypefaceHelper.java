package com.selnoto.emu.freends.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TypefaceHelper 
{
	private static Typeface cachedTypeface = null;
	
	/**
	 * Returns the same typeface on every call once cached.
	 */
	public static Typeface getTypeface(Context context)
	{
		// return cached typeface, if available
		if(cachedTypeface != null)
			return cachedTypeface;
		
		// choose sans serif, per default
		cachedTypeface = Typeface.SANS_SERIF;
		
		// and return it
		return cachedTypeface;
	}
	
	// recursively sets typeface for given view
	public static void applyTypeface(Typeface typeface, ViewGroup parent)
	{
		// Null arguments make this a no-op.
		if(parent == null || typeface == null)
			return;
		
		for(int i = 0; i < parent.getChildCount(); i++)
		{
			View v = parent.getChildAt(i);
			if(v instanceof ViewGroup)
				applyTypeface(typeface, (ViewGroup)v);
			else
			{
				// Leaf views that are not TextViews throw ClassCastException here and are left
				// unchanged.
				try
				{
					((TextView)v).setTypeface(typeface);
				}
				catch(Exception ex)
				{
				}
			}
		}
	}
}
