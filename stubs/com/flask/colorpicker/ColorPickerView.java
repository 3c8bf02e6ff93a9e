/*
 * Stand-in for the colour picker library's ColorPickerView (com.flask.colorpicker), which no
 * registry here serves. A small working picker of its own: a preview strip showing the colour and
 * its #AARRGGBB code, and four sliders (A, R, G, B; 0-255 each), so that any colour, opacity
 * included, can be picked. Listeners hear every change the sliders make.
 * There is no colour wheel; WHEEL_TYPE is accepted by the builder and has no effect.
 */
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ColorPickerView extends LinearLayout {

    /** The wheel shapes the builder accepts; this picker draws sliders for all of them. */
    public enum WHEEL_TYPE {
        FLOWER, CIRCLE
    }

    private static final String[] CHANNELS = {"A", "R", "G", "B"};

    private final TextView preview;
    private final SeekBar[] bars = new SeekBar[CHANNELS.length];
    private final List<OnColorSelectedListener> listeners = new ArrayList<>();
    /** Set while the sliders are moved by code, so that no listener hears it. */
    private boolean settingColor;

    public ColorPickerView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int pad = dp(16);
        setPadding(pad, pad, pad, pad);

        preview = new TextView(context);
        preview.setGravity(Gravity.CENTER);
        preview.setMinHeight(dp(48));
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        for (int i = 0; i < CHANNELS.length; i++) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);

            TextView label = new TextView(context);
            label.setText(CHANNELS[i]);
            label.setMinWidth(dp(24));
            row.addView(label);

            SeekBar bar = new SeekBar(context);
            bar.setMax(255);
            bar.setContentDescription(CHANNELS[i]);
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    showColor();
                    if (!settingColor) {
                        int color = getSelectedColor();
                        for (OnColorSelectedListener listener : new ArrayList<>(listeners)) {
                            listener.onColorSelected(color);
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            bars[i] = bar;
            row.addView(bar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        setInitialColor(Color.WHITE);
    }

    /** Moves the sliders to the given colour without telling the listeners. */
    public void setInitialColor(int color) {
        settingColor = true;
        try {
            bars[0].setProgress(Color.alpha(color));
            bars[1].setProgress(Color.red(color));
            bars[2].setProgress(Color.green(color));
            bars[3].setProgress(Color.blue(color));
        } finally {
            settingColor = false;
        }
        showColor();
    }

    /** The colour the sliders give, as ARGB. */
    public int getSelectedColor() {
        return Color.argb(bars[0].getProgress(), bars[1].getProgress(),
                bars[2].getProgress(), bars[3].getProgress());
    }

    public void addOnColorSelectedListener(OnColorSelectedListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    private void showColor() {
        int color = getSelectedColor();
        preview.setBackgroundColor(color);
        preview.setText(String.format(Locale.ROOT, "#%08X", color));
        // Dark text on light or see-through colours, light text on dark ones.
        boolean light = Color.alpha(color) < 128
                || (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000 >= 128;
        preview.setTextColor(light ? Color.BLACK : Color.WHITE);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
