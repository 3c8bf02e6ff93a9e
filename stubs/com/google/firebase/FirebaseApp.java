/*
 * Stand-in for Firebase's FirebaseApp (firebase-common), which no registry here serves.
 * It only keeps the list of initialised apps, so that a caller that initialises Firebase when the
 * list is empty does so once. Nothing is contacted.
 */
package com.google.firebase;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FirebaseApp {

    private static final List<FirebaseApp> APPS = new ArrayList<>();

    private FirebaseApp() {
    }

    /** The apps initialised so far in this process (a copy). */
    public static List<FirebaseApp> getApps(Context context) {
        synchronized (APPS) {
            return new ArrayList<>(APPS);
        }
    }

    /** Initialises the default app once; later calls return the same app. */
    public static FirebaseApp initializeApp(Context context) {
        synchronized (APPS) {
            if (APPS.isEmpty()) {
                APPS.add(new FirebaseApp());
            }
            return APPS.get(0);
        }
    }
}
