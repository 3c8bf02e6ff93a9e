package com.bravitra.agplove53.y2014.jinjubus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/**
 * The app's start here (README, "Start the app"), with Robolectric as its host: starts the
 * stand-in server, launches InitActivity on a fresh install, goes past the first-run permission
 * notice, downloads and unzips the route database, reaches MainActivity, prints the text on the
 * screen and saves a screenshot to target/main-screen.png. Not a test (surefire runs *Test
 * classes only): main() runs it through JUnit, which sets up Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure f : result.getFailures())
            System.err.println(f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1); // Robolectric's threads would keep the JVM up
    }

    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer();
        server.start(0);
        server.useAsProxy();
        try {
            Activity init = Robolectric.buildActivity(InitActivity.class).setup().get();
            Activity notice = Robolectric.buildActivity(PermissionNotice.class, next(init)).setup().get();
            System.out.println("first run: the permission notice; OK");
            notice.findViewById(R.id.btnOK).performClick();
            init = Robolectric.buildActivity(InitActivity.class, next(notice)).setup().get();
            System.out.println("no route database: download");
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            init = Robolectric.buildActivity(InitActivity.class, next(init)).setup().get();
            System.out.println("downloaded and unzipped: " + server.getRequests());
            Activity main = Robolectric.buildActivity(MainActivity.class, next(init)).setup().get();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            View screen = main.getWindow().getDecorView();
            System.out.println("MainActivity shows:");
            print(screen);
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target/main-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /** The activity that the given one starts, waiting for its background work up to 30 s. */
    private static Intent next(Activity activity) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null)
                return intent;
            Thread.sleep(100);
        }
        throw new IllegalStateException(activity.getClass().getSimpleName() + " started nothing");
    }

    private static void print(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect()))
            return; // hidden, or a tab page off the screen
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewPager && ((ViewPager) view).getAdapter() != null) {
            ViewPager pager = (ViewPager) view; // its titles are drawn by the TitlePageIndicator
            StringBuilder tabs = new StringBuilder("  tabs:");
            for (int i = 0; i < pager.getAdapter().getCount(); i++)
                tabs.append(i == pager.getCurrentItem() ? " [" : " ").append(pager.getAdapter().getPageTitle(i)).append(i == pager.getCurrentItem() ? "]" : "");
            System.out.println(tabs);
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
