/*
 * Robolectric tests of how the app handles pushes. A push arrives as a broadcast to the app's
 * receiver, which asks for a SoundService start; the test then runs that start by hand through one
 * shared ServiceController and reads the service's private player by reflection to see which raw
 * sound is playing. Order lists are read from the pages of OrderListActivity's pager. Order states
 * are changed in the test server's data under its lock before a push triggers a reload.
 * Main-looper time is advanced in fixed steps so the sound length and the pause between repeats
 * can be checked exactly.
 */
package com.elnenia.xd.merchant;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.elnenia.business.api.bean.Order;
import com.elnenia.xd.merchant.activity.HomeActivity;
import com.elnenia.xd.merchant.activity.order.OrderDetailActivity;
import com.elnenia.xd.merchant.activity.order.OrderListActivity;
import com.elnenia.xd.merchant.activity.store.LoginActivity;
import com.elnenia.xd.merchant.activity.store.StoreActivity;
import com.elnenia.xd.merchant.push.PushManager;
import com.elnenia.xd.merchant.push.SoundService;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestBase {

    /**
     * soundLengths registers this as every raw sound's length, so idling this long lets one play
     * finish.
     */
    private static final int SOUND_MS = 400;
    /**
     * content() takes order_id from index 6 of the sn, so "2405201001" gives order "1001", state
     * 20, with the neworder sound.
     */
    private static final String NEW_ORDER = content("20", "neworder", "2405201001");

    /**
     * Built once and reused for every start, with starts supplying a new start id each time.
     */
    private ServiceController<SoundService> sound;
    private int starts;
    private OrderListActivity orders;

    private static String content(String state, String sound, String orderSn) {
        return "{\"order_id\":\"" + orderSn.substring(6) + "\",\"order_sn\":\"" + orderSn
                + "\",\"store_id\":\"1\",\"order_state\":\"" + state + "\",\"sound\":\"" + sound + "\"}";
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Built from the package name; it must equal the URI the service plays, or the media info
     * added below would not match.
     */
    private static Uri raw(String name) {
        return Uri.parse("android.resource://com.elnenia.xd.merchant/raw/" + name);
    }

    /** The shadow player needs each sound's length; the sounds are short placeholders. */
    @Before
    public void soundLengths() {
        for (String name : new String[] {"neworder", "cancel"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), raw(name)),
                    new ShadowMediaPlayer.MediaInfo(SOUND_MS, 0));
        }
    }

    /**
     * Moves the main-looper clock forward and runs every task that falls due, including delayed
     * sound repeats.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static SharedPreferences aliasPrefs() {
        return app().getSharedPreferences("mipush_extra", Context.MODE_PRIVATE);
    }

    /** Delivers a push to the app's receiver as the MiPush stand-in does: a broadcast to the package. */
    private static void push(String action, String content, boolean notified) {
        // setPackage makes the broadcast explicit, so only this app's receiver gets it.
        Intent intent = new Intent(action).setPackage(app().getPackageName());
        if (content != null) {
            intent.putExtra(PushMessageReceiver.EXTRA_CONTENT, content);
        }
        if (notified) {
            intent.putExtra(PushMessageReceiver.EXTRA_NOTIFIED, true);
        }
        app().sendBroadcast(intent);
        // Idling runs the receiver right away, so the next line of a test can already see any
        // service start it requested.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends a command result as the push SDK would; the tests treat result code 0 as success and 1
     * as failure.
     */
    private static void registerResult(String command, long code) {
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(app().getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_COMMAND, command).putExtra(PushMessageReceiver.EXTRA_RESULT_CODE, code);
        app().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the service start the receiver asked for; as on Android, one running service gets every start. */
    private MediaPlayer startSound() throws Exception {
        // Takes the oldest pending service start; the class check fails the test if the receiver
        // started some other service.
        Intent intent = shadowOf(app()).getNextStartedService();
        assertEquals(SoundService.class.getName(), intent.getComponent().getClassName());
        if (sound == null) {
            sound = Robolectric.buildService(SoundService.class, intent).create();
        }
        // Start ids count up, 1 for the first push and 2 for the next, as they would for one
        // running service.
        sound.withIntent(intent).startCommand(0, ++starts);
        // The player is read after each start; the tests reuse the first returned player and see
        // the cancel sound on it, so one player serves every start.
        Field f = SoundService.class.getDeclaredField("mMedia");
        f.setAccessible(true);
        return (MediaPlayer) f.get(sound.get());
    }

    /** The raw sound the player is playing now, or "". */
    private static String playing(MediaPlayer player) {
        ShadowMediaPlayer p = shadowOf(player);
        // Any state other than STARTED, such as after playback ends or the player is released,
        // counts as silence.
        return p.getState() == ShadowMediaPlayer.State.STARTED ? p.getSourceUri().getLastPathSegment() : "";
    }

    /** Lets the sound end and waits out the pause: the number of new-order repeats that follow. */
    private static int repeats(MediaPlayer player) {
        // Each loop waits out one 400 ms play and the 5000 ms pause; a neworder play after that
        // counts as a repeat. A first loop that hears nothing returns 0.
        int n = 0;
        while (true) {
            idle(SOUND_MS);
            idle(5000);
            if (!"neworder".equals(playing(player))) {
                return n;
            }
            n++;
        }
    }

    private ListView list(int page) {
        ViewPager pager = (ViewPager) orders.findViewById(R.id.viewpager);
        // Page 0 holds new orders and page 1 the all tab, which the cancel banner selects.
        return (ListView) ((OrderListActivity.OrderPagerAdapter) pager.getAdapter()).mListViews.get(page)
                .findViewById(R.id.listview);
    }

    /** The position in a page's list of an order, or -1. */
    private int position(int page, long orderId) {
        ListAdapter adapter = list(page).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows that are not Orders are skipped.
            if (adapter.getItem(i) instanceof Order && ((Order) adapter.getItem(i)).order_id == orderId) {
                return i;
            }
        }
        return -1;
    }

    private String state(int page, long orderId) {
        // The order must be in the page's list.
        return ((Order) list(page).getAdapter().getItem(position(page, orderId))).order_state;
    }

    private void openOrders() throws Exception {
        login();
        orders = start(OrderListActivity.class, null);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Both pages must be loaded: 6 new orders and 12 in all.
                return list(0).getCount() == 6 && list(1).getCount() == 12;
            }
        });
    }

    private static void setOrderState(long orderId, String state) {
        // Replies wait while a test holds the server's lock, so a reload never sees half-changed
        // data.
        synchronized (server) {
            for (JsonNode order : server.data().path("orders")) {
                if (order.path("order_id").asLong() == orderId) {
                    ((ObjectNode) order).put("order_state", state);
                }
            }
        }
    }

    private static void waitFinished(final Activity a) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        });
    }

    @Test
    public void registrationAtStartReachesTheLoginFormWhichUnsetsTheAliases() {
        // The alias is stored after the startup register broadcast was sent but before it was
        // handled.
        aliasPrefs().edit().putLong("account_7", 1).commit();
        // The first broadcast the app sent is the register command.
        assertEquals("register", shadowOf(app()).getBroadcastIntents().get(0).getStringExtra(PushMessageReceiver.EXTRA_COMMAND));
        LoginActivity login = start(LoginActivity.class, null);
        assertTrue(login.findViewById(R.id.button_login).isShown());
        assertEquals(Collections.emptyList(), PushManager.getManager().getAllUserAccounts(app()));
    }

    @Test
    public void onlyASuccessfulRegisterResultUnsetsTheAliases() {
        // Handling the startup registration first keeps it from clearing account_7 before the
        // results below are checked.
        shadowOf(Looper.getMainLooper()).idle();
        start(LoginActivity.class, null);
        aliasPrefs().edit().putLong("account_7", 1).commit();
        // A failed register result and a set-account result both leave the alias in place.
        registerResult("register", 1);
        registerResult("set-account", 0);
        assertEquals(Arrays.asList("7"), PushManager.getManager().getAllUserAccounts(app()));
        registerResult("register", 0);
        assertEquals(Collections.emptyList(), PushManager.getManager().getAllUserAccounts(app()));
    }

    @Test
    public void loginBindsTheStoreAliasAndLogoutUnbindsIt() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        aliasPrefs().edit().putLong("account_7", 1).commit();
        LoginActivity login = start(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.editText_username)).setText("demo");
        ((EditText) login.findViewById(R.id.editText_password)).setText("demo123");
        click(login.findViewById(R.id.button_login));
        waitFinished(login);
        // Logging in binds the store's alias "1" and drops the earlier "7".
        assertEquals(Arrays.asList("1"), PushManager.getManager().getAllUserAccounts(app()));

        StoreActivity store = start(StoreActivity.class, null);
        click(store.findViewById(R.id.log_out));
        waitFinished(store);
        assertEquals(Collections.emptyList(), PushManager.getManager().getAllUserAccounts(app()));
    }

    @Test
    public void newOrderPushReloadsTheScreensAndRepeatsTheSoundUntilTheDetailOpens() throws Exception {
        openOrders();
        final HomeActivity home = start(HomeActivity.class, null);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return home.roHome != null;
            }
        });
        // The home screen should show 3 only after the push makes it reload.
        synchronized (server) {
            server.data().with("home").put("new_num", "3");
        }
        // Order 1005 becomes new, so page 0 grows from 6 orders to 7 after the reload.
        setOrderState(1005, "20");
        push(PushMessageReceiver.ACTION_MESSAGE_ARRIVED, NEW_ORDER, false);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "3".equals(home.roHome.new_num);
            }
        });

        View banner = orders.findViewById(R.id.order_new_order);
        assertEquals("有新的订单，请及时查看 >\n", visibleText(banner));
        ((ViewPager) orders.findViewById(R.id.viewpager)).setCurrentItem(1);
        click(banner);
        assertEquals(0, ((ViewPager) orders.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(View.GONE, banner.getVisibility());
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list(0).getCount() == 7;
            }
        });

        MediaPlayer player = startSound();
        assertEquals("neworder", playing(player));
        InputStream in = app().getContentResolver().openInputStream(shadowOf(player).getSourceUri());
        byte[] head = new byte[4];
        assertEquals(4, in.read(head));
        assertEquals("RIFF", new String(head, "US-ASCII"));
        // Timing trace: the 400 ms play ends, the player stays silent through 4900 ms of pause,
        // and at exactly 5000 ms the sound repeats.
        idle(SOUND_MS);
        assertEquals("", playing(player));
        idle(4900);
        assertEquals("", playing(player));
        idle(100);
        assertEquals("neworder", playing(player));

        int row = position(0, 1001);
        // Opening the new order's detail ends the repeats, and the service stops itself.
        list(0).performItemClick(list(0).getAdapter().getView(row, null, list(0)), row, 0);
        assertTrue(next(orders) instanceof OrderDetailActivity);
        assertEquals(0, repeats(player));
        assertTrue(shadowOf(sound.get()).isStoppedBySelf());
    }

    @Test
    public void newOrderSoundPlaysTenTimesWhenOnlyOtherOrdersAreHandled() throws Exception {
        login();
        // Only order 1002's detail is open, which is not the order the new-order push is about.
        start(OrderDetailActivity.class, new Intent().putExtra("ORDER_ID", 1002L).putExtra("ORDER_SN", "2405201002"));
        push(PushMessageReceiver.ACTION_MESSAGE_ARRIVED, NEW_ORDER, false);
        MediaPlayer player = startSound();
        // Only half of the new-order sound has played when the cancel push arrives.
        idle(SOUND_MS / 2); // the other order's sound comes while the new-order sound plays
        push(PushMessageReceiver.ACTION_MESSAGE_ARRIVED, content("0", "cancel", "2405201002"), false);
        startSound();
        // The cancel sound takes over the same player.
        assertEquals("cancel", playing(player));
        idle(5000);
        // After the cancel sound and the pause, the new-order sound comes back, which is its
        // second play.
        assertEquals("neworder", playing(player));
        // Eight more repeats make ten plays in all. After that the saved order sn is cleared to an
        // empty string.
        assertEquals(8, repeats(player));
        assertEquals("", sound.get().getSharedPreferences("RECORD_SOUND_FILE", Context.MODE_PRIVATE)
                .getString("RECORD_ORDER_SN", null));
    }

    @Test
    public void destroyedSoundServiceReleasesThePlayerAndRepeatsNoMore() throws Exception {
        push(PushMessageReceiver.ACTION_MESSAGE_ARRIVED, NEW_ORDER, false);
        MediaPlayer player = startSound();
        idle(SOUND_MS);
        // Destroyed during the pause, before the repeat that was due 5000 ms later.
        sound.destroy();
        idle(5000);
        // END is the state the player reaches once it has been released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void cancelPushPlaysOnceStopsTheRepeatAndPointsTheBannerAtTheAllTab() throws Exception {
        openOrders();
        push(PushMessageReceiver.ACTION_MESSAGE_ARRIVED, NEW_ORDER, false);
        MediaPlayer player = startSound();
        idle(SOUND_MS);
        // Order 1001 is canceled on the server before the push, so the reload of the all tab shows
        // state "0".
        setOrderState(1001, "0");
        // A non-notified RECEIVE_MESSAGE is handled like an arrived message: it plays a sound and
        // shows the banner.
        push(PushMessageReceiver.ACTION_RECEIVE_MESSAGE, content("0", "cancel", "2405201001"), false);
        startSound();
        assertEquals("cancel", playing(player));

        View banner = orders.findViewById(R.id.order_new_order);
        assertEquals("有订单取消，请及时查看 >\n", visibleText(banner));
        click(banner);
        assertEquals(1, ((ViewPager) orders.findViewById(R.id.viewpager)).getCurrentItem());
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "0".equals(state(1, 1001));
            }
        });

        assertEquals(0, repeats(player));
        assertEquals("", playing(player));
        assertTrue(shadowOf(sound.get()).isStoppedBySelf());
    }

    @Test
    public void otherStatesAndNotificationTapsLeaveTheBannerAndTheSound() throws Exception {
        openOrders();
        // State 30 with no sound name still starts the service, but nothing plays.
        push(PushMessageReceiver.ACTION_MESSAGE_ARRIVED, content("30", "", "2405201005"), false);
        MediaPlayer player = startSound();
        assertEquals("", playing(player));
        // A push the user tapped as a notification starts no sound and leaves the banner hidden.
        push(PushMessageReceiver.ACTION_RECEIVE_MESSAGE, NEW_ORDER, true);
        assertNull(shadowOf(app()).getNextStartedService());
        assertEquals(View.GONE, orders.findViewById(R.id.order_new_order).getVisibility());
    }

    @Test
    public void notificationTapOpensTheOrderListThroughLoginAndHome() {
        login();
        // The tap opens LoginActivity with IS_PUSH set. Login then forwards to HomeActivity, which
        // opens the order list.
        push(PushMessageReceiver.ACTION_RECEIVE_MESSAGE, NEW_ORDER, true);
        Intent tap = shadowOf(app()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("IS_PUSH", false));
        Activity home = next(start(LoginActivity.class, tap));
        assertTrue(home instanceof HomeActivity);
        assertEquals(OrderListActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
