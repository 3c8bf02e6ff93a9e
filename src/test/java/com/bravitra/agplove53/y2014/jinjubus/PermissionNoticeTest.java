/*
 * Opens PermissionNotice with TYPE INIT or MAIN and checks its buttons. In INIT the storage and
 * location buttons request permissions and OK moves on to InitActivity, while in MAIN OK only
 * finishes. The test answers a request itself by calling onRequestPermissionsResult with the
 * result it wants.
 */
package com.bravitra.agplove53.y2014.jinjubus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PermissionNoticeTest {

    private static PermissionNotice open(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PermissionNotice.class).putExtra("TYPE", type);
        return TestEnv.open(PermissionNotice.class, intent);
    }

    @After
    public void tearDown() {
        TestEnv.closeActivities();
    }

    @Test
    public void initAsksForStorageAndLocationThenGoesOnToInitActivity() {
        PermissionNotice notice = open("INIT");
        ShadowActivity shadow = shadowOf(notice);

        // btn6 asks for storage alone, under request code 100.
        notice.findViewById(R.id.btn6).performClick();
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, shadow.getLastRequestedPermission().requestedPermissions);
        assertEquals(100, shadow.getLastRequestedPermission().requestCode);
        // Answering request 100 as granted shows msg_permission_allow in a Snackbar once the
        // looper has run.
        notice.onRequestPermissionsResult(100, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();
        TextView snack = notice.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(notice.getString(R.string.msg_permission_allow), snack.getText().toString());

        notice.findViewById(R.id.btn7).performClick();
        // FINE (12) is asked first, then COARSE (11); the shadow keeps the last request.
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_COARSE_LOCATION}, shadow.getLastRequestedPermission().requestedPermissions);
        assertEquals(11, shadow.getLastRequestedPermission().requestCode);

        notice.onBackPressed(); // the first back only tells how to leave
        assertEquals(notice.getString(R.string.msg_initToastBack), ShadowToast.getTextOfLatestToast());
        assertFalse(notice.isFinishing());
        // OK starts InitActivity and finishes the notice.
        notice.findViewById(R.id.btnOK).performClick();
        assertEquals(InitActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(notice.isFinishing());
    }

    @Test
    public void mainClosesWithoutStartingAnything() {
        PermissionNotice notice = open("MAIN");
        notice.findViewById(R.id.btnOK).performClick();
        assertTrue(notice.isFinishing());
        assertNull(shadowOf(notice).getNextStartedActivity());
    }
}
