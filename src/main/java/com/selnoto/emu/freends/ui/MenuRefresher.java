package com.selnoto.emu.freends.ui;

/**
 * Callback that cancels the game through GameMenu.cancel when invoked.
 */
class MenuRefresher implements ActionCallback
{
	final GameMenu menu;
	
	MenuRefresher(GameMenu menu)
	{
		this.menu = menu;
	}
	
	@Override
	public void invoke()
	{
		GameMenu.cancel(menu);
	}
}
