package com.rensara.smartsystem;

/**
 * Called when a button of the SDK's own screens is pressed.
 */
public interface SSButtonPressListener {
	void onPress();
}
