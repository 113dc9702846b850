/*
 * Base for Robolectric tests that drive real activities against a local MerchantApiServer. A
 * static block starts the server once per JVM and points the http proxy at it. Before each test
 * the server's data is reset; after each test the app's static singletons and click throttle are
 * cleared. Helpers start activities, follow started intents, tap views past the click throttle,
 * wait on the main looper for replies and toasts, and collect on-screen text.
 */
package com.elnenia.xd.merchant;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnenia.xd.merchant.activity.AccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import standin.MerchantApiServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the API stand-in, reached through the JVM's http proxy
 * setting as the app's own URLs are left untouched.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static MerchantApiServer server;

    static {
        server = MerchantApiServer.start();
        // HttpURLConnection, which Volley's default stack uses, sends plain http requests through
        // these properties. Every request therefore lands on the server, whatever host the app
        // names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.port()));
    }

    @Before
    public void resetServer() {
        server.reset();
    }

    /** The app keeps singletons in statics; a new test gets a new Application, so they go. */
    @After
    public void resetSingletons() throws Exception {
        // The queue is stopped as well as dropped, so the worker threads from this test end before
        // the next test starts.
        Object http = clearStatic(Class.forName("com.ixmenix.net.HttpManager"), "instance");
        if (http != null) {
            Field queue = http.getClass().getDeclaredField("requestQueue");
            queue.setAccessible(true);
            ((com.android.volley.RequestQueue) queue.get(http)).stop();
        }
        clearStatic(AccountManager.class, "sAccountManager");
        clearStatic(com.elnenia.xd.merchant.push.PushManager.class, "mManager");
        clearStatic(com.ixmenix.utils.ToastBox.class, "toast1");
        clearStatic(com.ixmenix.utils.ToastBox.class, "toast2");
        // Restoring -1 makes the first tap of the next test pass isClick, whatever the clock
        // reads.
        Field lastClick = com.ixmenix.utils.SysUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, -1);
    }

    /**
     * Returns the previous value so the caller can shut it down.
     */
    protected static Object clearStatic(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        Object old = f.get(null);
        f.set(null, null);
        return old;
    }

    /** Idles the main looper until the condition holds: Volley replies arrive there. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Each pass runs pending main-thread work, including delivered Volley responses, then
            // sleeps 20 ms so network threads can progress. The assert fails after 10 seconds.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** A tap as a user makes it: the app drops taps that come within 500 ms of the last one. */
    protected static void click(View v) {
        // Advancing the looper clock by 600 ms moves SystemClock past the throttle window.
        // performClick returns false when the view has no click listener, which fails the test.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        assertTrue("tap not taken", v.performClick());
    }

    protected static void waitForToast(final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    protected static void login() {
        // Stores a token, store id and store name through AccountManager, so screens open as
        // signed in.
        AccountManager.getInstance(RuntimeEnvironment.getApplication())
                .setTokenAndStoreId("demo-token", 1, "芝麻便利店");
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T start(Class<T> c, Intent intent) {
        // setup drives the activity through create, start and resume and makes it visible, so its
        // layouts exist.
        return (T) Robolectric.buildActivity(c, intent).setup().get();
    }

    /** Starts the activity that the given one asked for last, as Android would. */
    protected static Activity next(Activity from) {
        // Takes the next pending intent from the shadow and starts its target class by the
        // component name.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        try {
            return start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The visible text of a view tree, a line each. */
    public static String visibleText(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // A hidden or gone view hides its whole subtree; empty text views add no line.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb);
            }
        }
    }
}
