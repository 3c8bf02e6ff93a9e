/*
 * Checks that WidgetStationSettingColor stores the title and content colours picked for widget 42
 * as "#AARRGGBB" strings under keys ending in that id, and that it finishes on save. pick taps a
 * preview view to open the colour dialog, finds the four sliders by content description, sets them
 * and presses a button. A cancelled pick must leave the earlier choice in place.
 */
package com.bravitra.agplove53.y2014.jinjubus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.SeekBar;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WidgetStationSettingColorTest {

    @After
    public void tearDown() {
        TestEnv.closeActivities();
    }

    @Test
    public void savesTheChosenTitleAndContentColours() {
        Intent intent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 42);
        WidgetStationSettingColor screen = TestEnv.open(WidgetStationSettingColor.class, intent);

        // Alpha 255 with channels 0x33, 0x66 and 0x99 must be saved as "#FF336699".
        pick(screen, R.id.tvTitle, DialogInterface.BUTTON_POSITIVE, 255, 0x33, 0x66, 0x99);
        // Alpha 0x80 with black must be saved as "#80000000"; the cancelled red pick that follows
        // must not replace it.
        pick(screen, R.id.tvContent, DialogInterface.BUTTON_POSITIVE, 0x80, 0, 0, 0);
        // cancel keeps the colour chosen before
        pick(screen, R.id.tvContent, DialogInterface.BUTTON_NEGATIVE, 255, 255, 0, 0);
        // The save action is clicked as a view found by its icon id.
        screen.findViewById(R.id.ic_save_white_24dp).performClick();

        SharedPreferences prefs = screen.getSharedPreferences("widget_pref", Context.MODE_PRIVATE);
        assertEquals("#FF336699", prefs.getString("WIDGET_TITLE_COLOR_42", null));
        assertEquals("#80000000", prefs.getString("WIDGET_CONTENT_COLOR_42", null));
        assertTrue(screen.isFinishing());
    }

    /** Taps the preview, sets the picker's A, R, G, B sliders and presses the button. */
    private static void pick(WidgetStationSettingColor screen, int preview, int button, int... argb) {
        screen.findViewById(preview).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        int i = 0;
        // argb values are consumed in the order A, R, G, B, so callers pass alpha first.
        for (String channel : new String[]{"A", "R", "G", "B"}) {
            ArrayList<View> bar = new ArrayList<>();
            // findViewsWithText matches content descriptions that contain the text, ignoring case,
            // and the first match is taken for each channel.
            dialog.getWindow().getDecorView().findViewsWithText(bar, channel, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            ((SeekBar) bar.get(0)).setProgress(argb[i++]);
        }
        dialog.getButton(button).performClick();
        // Runs anything the button click posted before the next pick or the save.
        ShadowLooper.idleMainLooper();
    }

}
