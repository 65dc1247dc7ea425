package com.selnoto.emu.freends.ui.radialmenu;

/**
 * Actions of the radial menu, implemented by NDSGlView.
 */
public interface CombinationButtonListener {
	/** Closes the menu. */
	void dismissMenu();

	/** The touch mode (0-3) was changed by the upper-left or upper-right slice. */
	void onTouchModeSelected(int touchMode);

	/** Centre button. */
	void onFastForwardToggled(boolean isEnabled);

	/** Top-left corner. */
	void onSoundToggled(boolean isEnabled);

	/** Top-right corner, held. */
	void onMicrophoneChanged(boolean on);

	/** Bottom-left corner, held. */
	void onSelectToggled(boolean isEnabled);

	/** Bottom-right corner, held. */
	void onStartToggled(boolean isEnabled);

	/** Left slice, only while the quick slot holds a save. */
	void onLoadAndContinue();

	/** Top slice. */
	void onExitMenu();

	/** Right slice. */
	void onSwitchRenderMode();

	/** Lower-right slice. */
	void onSaveAndContinue();

	/** Bottom slice. */
	void onResetPressed();

	/** Lower-left slice. */
	void onLayoutChanged();
}
