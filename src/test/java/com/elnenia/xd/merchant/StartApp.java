/*
 * Launches the manifest's launcher activity under Robolectric and prints each screen's visible
 * text. With the login property set, it types the demo credentials, waits until a next activity is
 * started and the home money field leaves 0.00, then prints that screen too.
 */
package com.elnenia.xd.merchant;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would: the manifest's launcher activity, through MyApplication,
 * against the API stand-in. Prints each screen that shows and its visible text; with
 * -Dlogin=true it signs in with the stand-in's demo login and shows the home screen.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dlogin=true]
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        // Taking the launch intent from the package manager means whichever activity the manifest
        // marks as launcher is the one started.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        final Activity login = start(activityClass(launch), launch);
        show(login);
        if (Boolean.getBoolean("login")) {
            ((EditText) login.findViewById(R.id.editText_username)).setText("demo");
            ((EditText) login.findViewById(R.id.editText_password)).setText("demo123");
            login.findViewById(R.id.button_login).performClick();
            waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return shadowOf(login).peekNextStartedActivity() != null;
                }
            });
            final Activity home = next(login);
            // The home figure showing anything other than 0.00 is taken as the sign that home data
            // has loaded.
            waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return !"0.00".equals(((android.widget.TextView) home.findViewById(R.id.home_money)).getText().toString());
                }
            });
            show(home);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> activityClass(Intent intent) throws ClassNotFoundException {
        // Resolves the component by name; a missing class throws ClassNotFoundException and fails
        // the run.
        return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private static void show(Activity a) {
        System.out.println("=== Screen: " + a.getClass().getSimpleName());
        System.out.println(visibleText(a.getWindow().getDecorView()));
    }
}
