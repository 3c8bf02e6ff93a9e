/*
 * Opens WebBrowser once per TYPE extra and checks the URL its WebView loaded last. Four types load
 * a page from the app's assets, and each of those pages must exist and be non-empty; appLink loads
 * a page on the web. Each load opens a new activity through TestEnv.open, and tearDown closes them
 * all.
 */
package com.bravitra.agplove53.y2014.jinjubus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class WebBrowserTest {

    /**
     * Returns the URL recorded by Robolectric's WebView shadow, since no page is rendered.
     */
    private static String load(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebBrowser.class).putExtra("TYPE", type);
        WebBrowser browser = TestEnv.open(WebBrowser.class, intent);
        return shadowOf((WebView) browser.findViewById(R.id.webBrowser)).getLastLoadedUrl();
    }

    @After
    public void tearDown() {
        TestEnv.closeActivities();
    }

    @Test
    public void eachTypeLoadsItsPage() throws Exception {
        String[][] pages = {{"help", "help.html"}, {"openSource", "OpenSource.html"},
                {"sourceTarget", "SourceTarget.html"}, {"LocationAgree", "LocationAgree.html"}};
        for (String[] page : pages) {
            assertEquals("file:///android_asset/" + page[1], load(page[0]));
            try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(page[1])) {
                // read() returns -1 on an empty file, so a zero-byte asset fails here and is named
                // in the message.
                assertTrue(page[1], in.read() >= 0);
            }
        }
        assertEquals("http://busapp.example/applink_new.html", load("appLink"));
    }
}
