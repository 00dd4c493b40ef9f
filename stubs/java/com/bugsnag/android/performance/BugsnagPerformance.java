// Stand-in for Bugsnag's performance monitoring library (bugsnag-android-performance), which no
// package registry here serves. Performance data has nowhere to go, so starting it does nothing
// beyond noting that it was asked for. Only the member the app calls.
package com.bugsnag.android.performance;

import android.content.Context;
import android.util.Log;

public final class BugsnagPerformance {

    private BugsnagPerformance() {
    }

    public static void start(Context context) {
        Log.i("BugsnagPerformance", "performance monitoring not available; start ignored");
    }
}
