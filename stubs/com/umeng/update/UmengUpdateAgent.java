// Stand-in for the Umeng update SDK's UmengUpdateAgent: with no update server to ask, the check
// compares the app's own version code (from PackageManager) with the latest version code set
// through setLatestVersionCode (none set means no newer version).
package com.umeng.update;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

    // Status values passed to UmengUpdateListener.onUpdateReturned.
    private static final int STATUS_YES = 0;
    private static final int STATUS_NO = 1;
    private static final int STATUS_TIMEOUT = 3;

    private static volatile int sLatestVersionCode = Integer.MIN_VALUE;
    private static volatile UmengUpdateListener sListener;

    /**
     * Sets the version code that the update check treats as the newest one published.
     */
    public static void setLatestVersionCode(int versionCode) {
        sLatestVersionCode = versionCode;
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        sListener = listener;
    }

    /**
     * Runs the check and answers the listener on the main looper. The listener is read when the
     * answer is delivered, so one set right after this call still gets it.
     */
    public static void update(Context context) {
        UpdateResponse response;
        int status;
        try {
            int current = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;
            boolean hasUpdate = sLatestVersionCode > current;
            response = new UpdateResponse(hasUpdate);
            status = hasUpdate ? STATUS_YES : STATUS_NO;
        } catch (PackageManager.NameNotFoundException e) {
            response = null;
            // Status 3 is the SDK's timeout status. Here it follows a failed lookup of the app's
            // own package info, not a server that gives no answer.
            status = STATUS_TIMEOUT;
        }
        final UpdateResponse answer = response;
        final int answerStatus = status;
        // By default the Umeng SDK also shows its own update dialog, while here only the listener
        // is told.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                UmengUpdateListener listener = sListener;
                if (listener != null) {
                    listener.onUpdateReturned(answerStatus, answer);
                }
            }
        });
    }
}
