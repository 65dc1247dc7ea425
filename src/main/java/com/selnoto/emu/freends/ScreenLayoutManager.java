package com.selnoto.emu.freends;

import android.content.Context;

import com.selnoto.emu.freends.data.Bounds;
import com.selnoto.emu.freends.data.ColorVector;
import com.selnoto.emu.freends.data.ControlState;
import com.selnoto.emu.freends.data.EmulatorSettings;
import com.selnoto.emu.freends.data.StateHolder;
import com.selnoto.emu.freends.ui.keymap.VirtualController;

/**
 * Screen rectangles and on-screen control layout of one layout mode for a view size. Modes: 0 two
 * equal screens stacked in the middle (landscape), 1 a large top screen beside a small bottom one
 * (landscape), 2 two equal screens stacked (portrait), 3 one screen at 4:3, 4 one screen filling
 * the view. Rectangles are in pixels of the view, x/y the top-left corner; first is the top
 * screen, second the bottom one, used only with showSubScreen. The Customizer's layouts are
 * stored in LC_<mode>[_<game>].dat through EmulatorSettings.
 */
public class ScreenLayoutManager
{
	private final Context context;
	private final int width;
	private final int height;
	
	private StateHolder layoutState;
	private ControlState viewport;
	
	public ScreenLayoutManager(Context context, int width, int height)
	{
		this.context = context;
		this.width = width;
		this.height = height;
	}
	
	/**
	 * Only modes 0-4 exist; the screens can be swapped in each of them.
	 */
	public static boolean supportsSwap(int mode)
	{
		return (mode >= 0) && (mode <= 4);
	}
	
	private static void setRect(Bounds b, int x, int y, int w, int h)
	{
		b.x = x;
		b.y = y;
		b.width = w;
		b.height = h;
		b.active = true;
	}
	
	/**
	 * Default screens and controls of the mode, with nothing read from a file.
	 */
	public void setScreenMode(int mode)
	{
		StateHolder state = new StateHolder();
		int w, h;
		
		switch(mode)
		{
			case 1:
				// The bottom screen is a quarter of the width at the top right; the top screen
				// takes the largest 4:3 size left of it.
				int smallW = width / 4;
				w = Math.min(width - smallW, height * 4 / 3);
				h = w * 3 / 4;
				setRect(state.first, (width - smallW - w) / 2, (height - h) / 2, w, h);
				setRect(state.second, width - smallW, 0, smallW, smallW * 3 / 4);
				state.showSubScreen = true;
				break;
				
			case 2:
				w = Math.min(width, height / 2 * 4 / 3);
				h = w * 3 / 4;
				setRect(state.first, (width - w) / 2, 0, w, h);
				setRect(state.second, (width - w) / 2, h, w, h);
				state.showSubScreen = true;
				break;
				
			case 3:
				w = Math.min(width, height * 4 / 3);
				h = w * 3 / 4;
				setRect(state.first, (width - w) / 2, (height - h) / 2, w, h);
				state.showSubScreen = false;
				break;
				
			case 4:
				setRect(state.first, 0, 0, width, height);
				state.showSubScreen = false;
				break;
				
			default:
				h = Math.min(height / 2, width * 3 / 4);
				w = h * 4 / 3;
				setRect(state.first, (width - w) / 2, height / 2 - h, w, h);
				setRect(state.second, (width - w) / 2, height / 2, w, h);
				state.showSubScreen = true;
				break;
		}
		
		layoutState = state;
		viewport = VirtualController.createLayout(context, width, height, mode == 2);
	}
	
	/**
	 * Defaults of the mode overlaid with its saved layout: the per-game one when forGame is set and
	 * it exists, else the global one.
	 */
	public void setModeWithRefresh(int mode, boolean forGame)
	{
		setScreenMode(mode);
		EmulatorSettings.loadLayoutConfig(mode, layoutState, viewport, forGame);
	}
	
	/**
	 * Saves the current layout as the mode's global or per-game layout.
	 */
	public void saveLayout(boolean forGame, int mode)
	{
		EmulatorSettings.saveLayoutConfig(mode, layoutState, viewport, forGame);
	}
	
	/**
	 * Deletes the mode's per-game layout.
	 */
	public void deleteGameLayout(int mode)
	{
		EmulatorSettings.deleteConfigSlot(mode);
	}
	
	public StateHolder getLayoutState()
	{
		return layoutState;
	}
	
	public void setLayoutState(StateHolder state)
	{
		layoutState = state;
	}
	
	public ControlState getViewport()
	{
		return viewport;
	}
	
	public void setViewport(ControlState state)
	{
		viewport = state;
	}
	
	public float getScreenWidth()
	{
		return width;
	}
	
	public float getScreenHeight()
	{
		return height;
	}
	
	/**
	 * The screens as quads in normalized device coordinates (-1..1, y up) of the view. A 1920 wide
	 * view maps x 480 to -0.5.
	 */
	public ColorVector getScreenRects()
	{
		ColorVector rects = new ColorVector();
		Bounds a = layoutState.first;
		Bounds b = layoutState.second;
		
		rects.showSubScreen = layoutState.showSubScreen;
		
		rects.mainLeft = 2.0f * a.x / width - 1.0f;
		rects.mainRight = 2.0f * (a.x + a.width) / width - 1.0f;
		rects.mainTop = 1.0f - 2.0f * a.y / height;
		rects.mainBottom = 1.0f - 2.0f * (a.y + a.height) / height;
		
		rects.subLeft = 2.0f * b.x / width - 1.0f;
		rects.subRight = 2.0f * (b.x + b.width) / width - 1.0f;
		rects.subTop = 1.0f - 2.0f * b.y / height;
		rects.subBottom = 1.0f - 2.0f * (b.y + b.height) / height;
		
		return rects;
	}
}
