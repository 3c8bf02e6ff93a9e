/*
 * Stand-in for Firebase Instance ID's FirebaseInstanceIdService (firebase-iid), which no registry
 * here serves. A plain Service; nothing calls onTokenRefresh by itself: a caller (a test) invokes
 * it directly when it wants a token refresh handled.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    /** Called when the instance token changes. */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
