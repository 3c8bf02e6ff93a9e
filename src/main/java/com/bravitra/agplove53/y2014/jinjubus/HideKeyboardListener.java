/*
 * Declares the same single no-argument callHideKeyboard method as a separate interface.
 */
package com.bravitra.agplove53.y2014.jinjubus;

public interface HideKeyboardListener {
	public void callHideKeyboard();
}
