/*
 * Exercises login and the home screen under Robolectric: the login form and its checks, a stored
 * login that skips the form, the hidden switch to the test host, the contact dialog, and the home
 * screen's figures, navigation and pull refresh. Tests read the login state through the
 * AccountManager singleton. They use server.lastHost to tell whether a request went out and to
 * which host. Screen changes are checked through the shadow's next started activity, and replies
 * by waiting on a view, a toast or the screen finishing.
 */
package com.elnenia.xd.merchant;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.elnenia.xd.merchant.activity.AccountManager;
import com.elnenia.xd.merchant.activity.HomeActivity;
import com.elnenia.xd.merchant.activity.WebViewActivity;
import com.elnenia.xd.merchant.activity.order.OrderListActivity;
import com.elnenia.xd.merchant.activity.product.CaptureActivity;
import com.elnenia.xd.merchant.activity.product.CateActivity;
import com.elnenia.xd.merchant.activity.product.GoodsManagerActivity;
import com.elnenia.xd.merchant.activity.product.StortageActivity;
import com.elnenia.xd.merchant.activity.store.LoginActivity;
import com.elnenia.xd.merchant.activity.store.StoreActivity;
import com.elnenia.xd.merchant.activity.store.TurnOverActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginHomeTest extends AppTestBase {

    private static AccountManager account() {
        return AccountManager.getInstance(RuntimeEnvironment.getApplication());
    }

    private static void typeLogin(Activity login, String user, String password) {
        ((EditText) login.findViewById(R.id.editText_username)).setText(user);
        ((EditText) login.findViewById(R.id.editText_password)).setText(password);
        click(login.findViewById(R.id.button_login));
    }

    @Test
    public void startShowsTheFormAndAStoredLoginSkipsIt() {
        // With no stored login the form shows and nothing starts; after login(), the same screen
        // forwards straight to HomeActivity and finishes itself.
        LoginActivity login = start(LoginActivity.class, null);
        assertTrue(login.findViewById(R.id.editText_username).isShown());
        assertTrue(login.findViewById(R.id.button_login).isShown());
        assertNull(shadowOf(login).getNextStartedActivity());

        login();
        LoginActivity again = start(LoginActivity.class, null);
        assertEquals(HomeActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void demoLoginStoresTheAccountAndOpensHomeTitledWithTheStore() throws Exception {
        final LoginActivity login = start(LoginActivity.class, null);
        typeLogin(login, "demo", "demo123");
        // The screen finishes only after the login reply is handled, so by then store id 1 and the
        // logged-in flag must already be stored.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        assertEquals(1, account().getStoreId());
        assertTrue(account().isUserLogin());
        HomeActivity home = (HomeActivity) next(login);
        assertEquals("芝麻便利店", home.titleTxt.getText().toString());
    }

    @Test
    public void loginRefusesEmptyFieldsAndShowsTheServersMessage() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        // An empty password is stopped before any request, as lastHost staying null shows. A wrong
        // password does reach the server, and its message comes back as a toast while the form
        // stays and no login is stored.
        typeLogin(login, "demo", "");
        assertEquals(login.getString(R.string.username_or_password_is_not_null), ShadowToast.getTextOfLatestToast());
        assertNull(server.lastHost);

        typeLogin(login, "demo", "wrong");
        waitForToast("用户名或密码错误");
        assertFalse(login.isFinishing());
        assertFalse(account().isUserLogin());
    }

    @Test
    public void elevenLogoTapsSwitchToTheTestHostAndOneMoreSwitchesBack() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        View logo = login.findViewById(R.id.logo_img);
        // Eleven taps turn the test host on, showing host_hint and setting IS_OPEN_TEST_HOST in
        // the app config, and the next request goes to test.api.merchant.example; one more tap
        // turns it off.
        for (int i = 0; i < 11; i++) {
            click(logo);
        }
        assertEquals(View.VISIBLE, login.findViewById(R.id.host_hint).getVisibility());
        assertTrue(login.myApp.config.getBoolean(MyApplication.IS_OPEN_TEST_HOST, false));
        typeLogin(login, "demo", "wrong");
        waitForToast("用户名或密码错误");
        assertEquals("test.api.merchant.example", server.lastHost);

        click(logo);
        assertEquals(View.GONE, login.findViewById(R.id.host_hint).getVisibility());
        typeLogin(login, "demo", "wrong!");
        // lastHost changes only when this request arrives, so the wait is on the host rather than
        // on a toast.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "api.merchant.example".equals(server.lastHost);
            }
        });
    }

    @Test
    public void contactUsCallsTheServiceLine() {
        LoginActivity login = start(LoginActivity.class, null);
        click(login.findViewById(R.id.textView_contactus));
        // The dialog is reached through its message view, whose root view also holds the buttons;
        // the positive button starts a call to the service line.
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_msg).getRootView();
        assertEquals(login.getString(R.string.contatct_us_message),
                ((TextView) dialog.findViewById(R.id.dialog_alert_msg)).getText().toString());
        dialog.findViewById(R.id.dialog_alert_positive_button).performClick();
        Intent call = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550100", call.getDataString());
    }

    @Test
    public void homeShowsTheFiguresAndOpensEveryScreen() throws Exception {
        login();
        final HomeActivity home = start(HomeActivity.class, null);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // roHome is set once the home reply has been handled, and the money field then
                // shows its day_amount unchanged.
                return home.roHome != null;
            }
        });
        assertEquals(home.roHome.day_amount, home.home_money.getText().toString());
        assertEquals("较昨日", home.home_increase_name.getText().toString());
        assertTrue(home.homeBanner.isShown());
        GridView nums = (GridView) home.findViewById(R.id.home_gridview_num);
        assertEquals("新订单", ((TextView) nums.getChildAt(0).findViewById(R.id.home_item_num_name)).getText().toString());

        // The banner opens the web screen with the rule page URL as its URL extra.
        click(home.homeBanner);
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://api.merchant.example/page/rule", web.getStringExtra("URL"));

        GridView icons = (GridView) home.findViewById(R.id.home_gridview_icon);
        // Grid positions 0 to 5 map, in this order, to the screens the icons open;
        // performItemClick goes through the grid's item listener as a tap would.
        Class<?>[] screens = {OrderListActivity.class, TurnOverActivity.class, StoreActivity.class,
                GoodsManagerActivity.class, CateActivity.class, StortageActivity.class};
        for (int i = 0; i < screens.length; i++) {
            icons.performItemClick(icons.getChildAt(i), i, 0);
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        click(home.rightImg);
        assertEquals(CaptureActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Changing rise_key on the server before onPullRefresh shows that a refresh fetches anew
        // rather than reusing roHome: the comparison label follows the new text.
        synchronized (server) {
            server.data().with("home").put("rise_key", "较上周");
        }
        home.onPullRefresh();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "较上周".equals(home.home_increase_name.getText().toString());
            }
        });
    }
}
