package com.selnoto.emu.freends.ui;

/**
 * Callback that cancels the game through GameMenu.cancel when invoked.
 */
class GameMenuCallback implements ActionCallback
{
	final GameMenu menu;
	
	GameMenuCallback(GameMenu menu)
	{
		this.menu = menu;
	}
	
	@Override
	public void invoke()
	{
		GameMenu.cancel(menu);
	}
}
