/*
 * Circular touch region that tests a point against a fixed center and radius, comparing squared
 * distances so no square root is needed.
 */
package com.selnoto.emu.freends.ui.keymap;

public class CircleRegion extends TouchRegion
{
	private int centerX, centerY, radiusSquared;
	
	public CircleRegion(int x, int y, int radius)
	{
		this.centerX = x;
		this.centerY = y;
		this.radiusSquared = radius * radius;
	}
	
	@Override
	public boolean contains(int x, int y)
	{
		// check if the point is contained in the circle
		int distanceX = x - centerX;
		int distanceY = y - centerY;
		// The edge counts as inside: center (10,10), radius 5 and point (13,14) give 9+16=25,
		// equal to 25.
		return ((distanceX * distanceX + distanceY * distanceY) <= radiusSquared);
	}
}
