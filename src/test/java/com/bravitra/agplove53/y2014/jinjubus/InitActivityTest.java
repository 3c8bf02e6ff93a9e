package com.bravitra.agplove53.y2014.jinjubus;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitActivityTest {

    @Test
    public void launcherShowsItsVersion() {
        InitActivity activity = Robolectric.buildActivity(InitActivity.class).create().get();
        assertEquals("2018.7.1.0", ((TextView) activity.findViewById(R.id.tvVersion)).getText().toString());
    }
}
