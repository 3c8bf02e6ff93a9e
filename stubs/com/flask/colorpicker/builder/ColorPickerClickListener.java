/*
 * Stand-in for the colour picker library's button listener (com.flask.colorpicker), which no
 * registry here serves. Called when the picker dialog's positive button is pressed, with the colour
 * chosen; this picker holds one colour, so allColors has that one entry.
 */
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int lastSelectedColor, Integer[] allColors);
}
