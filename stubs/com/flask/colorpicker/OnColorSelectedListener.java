/*
 * Stand-in for the colour picker library's listener (com.flask.colorpicker), which no registry
 * here serves. Told the colour each time the user changes it in the picker.
 */
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
