/*
 * Declares one callback, callHideKeyboard, which takes no arguments and returns nothing.
 */
package com.bravitra.agplove53.y2014.jinjubus;

public interface HideKeyboardCallback {
	public void callHideKeyboard();
}
