package com.selnoto.emu.freends.ui.keymap;

/**
 * Matches only points inside both the circle and the rectangle, e.g. a circle clipped to a box.
 */
public class RectCircleRegion extends TouchRegion
{
	private int left, right, top, bottom, centerX, centerY, radiusSquared;
	
	public RectCircleRegion(int left, int top, int right, int bottom, int centerX, int centerY, int radius)
	{
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
		this.centerX = centerX;
		this.centerY = centerY;
		this.radiusSquared = radius * radius;
	}
	
	@Override
	public boolean contains(int x, int y)
	{
		// check if the point is contained in the circle
		int distanceX = x - centerX;
		int distanceY = y - centerY;
		boolean containsCircle = ((distanceX * distanceX + distanceY * distanceY) <= radiusSquared);
		
		// check if the point is contained in the rectangle		
		boolean containsRect = true;
		// Rectangle edges are inclusive, as is the circle boundary.
		if(x < left || x > right)
			containsRect = false;
		if(y < top || y > bottom)
			containsRect = false;
		
		return containsCircle && containsRect;
	}
}
