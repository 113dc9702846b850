/*
 * Drives the store's income screens end to end under Robolectric: the balance screen with its day
 * list and paging, cash withdrawal and its refusals, the withdrawal record list, a day's order
 * list with its detail page, and the rule web page with its JavaScript bridge. Tests that need
 * other data edit server.data() under the server's lock before opening a screen. They then wait on
 * what the views show, since replies arrive asynchronously. The static helpers read the ListView
 * with id listview through its header-wrapping adapter, so row counts and row lookups leave the
 * header out. balance() is the usual entry point.
 */
package com.elnenia.xd.merchant;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.os.Looper;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnenia.xd.merchant.activity.AccountManager;
import com.elnenia.xd.merchant.activity.WebViewActivity;
import com.elnenia.xd.merchant.activity.store.DayIncomeActivity;
import com.elnenia.xd.merchant.activity.store.DrawRecordActivity;
import com.elnenia.xd.merchant.activity.store.TurnOverActivity;
import com.elnenia.xd.merchant.activity.store.ZmdjWebViewApi;
import com.ixmenix.utils.webview.ZmdjWebView;

import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IncomeTest extends AppTestBase {

    /**
     * Formats the calendar date daysAgo days before now in the default time zone, at 86,400,000 ms
     * per day; the long literal makes the product a long, so day(2) subtracts 172,800,000 ms
     * without int overflow.
     */
    private static String day(int daysAgo) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
    }

    /** Copies the seed order with the given id n times, each copy finishing dayStep days before the last. */
    private static void copyOrder(long id, int n, int dayStep) {
        // Takes the server's lock, the same one every test here holds while touching
        // server.data(). The scan keeps the last order with a matching id, and such a seed must
        // exist. Copy k gets id id*10+k, so copyOrder(1012, 9, 1) adds 10121 to 10129. Its
        // finish_time is k*dayStep days back, at 86400 units per day, less k more units, so copy 2
        // of that call ends two days and two units earlier. The extra -k keeps copies distinct and
        // ordered even when dayStep is 0.
        synchronized (server) {
            ArrayNode orders = (ArrayNode) server.data().path("orders");
            ObjectNode seed = null;
            for (int i = 0; i < orders.size(); i++) {
                if (orders.get(i).path("order_id").asLong() == id) {
                    seed = (ObjectNode) orders.get(i);
                }
            }
            for (int k = 1; k <= n; k++) {
                ObjectNode copy = orders.addObject();
                copy.putAll(seed);
                copy.put("order_id", id * 10 + k);
                copy.put("finish_time", seed.path("finish_time").asLong() - k * dayStep * 86400L - k);
            }
        }
    }

    private static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.listview);
    }

    /** Rows the list's adapter holds, headers and footer left out. */
    private static int rows(Activity a) {
        // A ListView wraps its adapter in a HeaderViewListAdapter once header or footer views are
        // added, so the cast relies on that; the inner adapter's count is the data rows alone.
        return ((HeaderViewListAdapter) list(a).getAdapter()).getWrappedAdapter().getCount();
    }

    /**
     * Waits for exactly n rows, not at least n, so a later page must bring the count to that very
     * value.
     */
    private static void waitForRows(final Activity a, final int n) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows(a) == n;
            }
        });
    }

    /** The i-th data row as the list shows it. */
    private static View row(Activity a, int i) {
        // Child views exist only for laid-out rows, and child 0 is the first visible position,
        // which may be the header. So the index adds the header count and subtracts that position:
        // with one header and no scrolling, row 2 is child 3, and a row off screen has no child.
        ListView l = list(a);
        return l.getChildAt(l.getHeaderViewsCount() + i - l.getFirstVisiblePosition());
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int color(View v, int id) {
        // The colour the TextView currently draws in, as an ARGB int comparable with
        // Resources.getColor.
        return ((TextView) v.findViewById(id)).getCurrentTextColor();
    }

    /** Scrolls to the list's end, which asks for the next page. */
    private static void scrollToEnd(Activity a) {
        // The footer can't be selected: the last row is the furthest one can scroll to.
        list(a).setSelection(list(a).getCount() - 2);
    }

    private static TurnOverActivity balance() throws Exception {
        // Logs in, opens the balance screen and returns once at least one day row has arrived, so
        // callers can read rows without a further wait.
        login();
        final TurnOverActivity a = start(TurnOverActivity.class, null);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows(a) > 0;
            }
        });
        return a;
    }

    @Test
    public void balanceShowsTheHeaderAndPagesTheDays() throws Exception {
        // Nine copies of order 1012, each a day earlier than the one before, spread orders over
        // more days, so the first page fills to ten rows and a second page exists.
        copyOrder(1012, 9, 1);
        TurnOverActivity a = balance();
        waitForRows(a, 10);
        assertEquals("1280.50", text(a.getWindow().getDecorView(), R.id.turnover_total));
        View today = row(a, 0);
        assertEquals(day(0), text(today, R.id.day_order_item_date));
        assertEquals("1", text(today, R.id.day_order_item_num));
        // Today's row hides the order_verify mark, while the row two days back shows it and draws
        // its amount in the order_unverify colour.
        assertEquals(View.GONE, today.findViewById(R.id.order_verify).getVisibility());
        View verify = row(a, 2);
        assertEquals(day(2), text(verify, R.id.day_order_item_date));
        assertEquals(View.VISIBLE, verify.findViewById(R.id.order_verify).getVisibility());
        assertEquals(a.getResources().getColor(R.color.order_unverify), color(verify, R.id.day_order_item_money));

        // The second page adds three rows; the right title text then opens the withdrawal records.
        scrollToEnd(a);
        waitForRows(a, 13);
        click(a.rightTxt);
        assertEquals(DrawRecordActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    private static void type(Activity a, String sum) {
        ((EditText) a.findViewById(R.id.apply_cash_edit_crash_num)).setText(sum);
        click(a.findViewById(R.id.apply_cash_next_step));
    }

    @Test
    public void applyForCashChecksTheSumAndShowsTheSuccessScreen() throws Exception {
        TurnOverActivity a = balance();
        click(a.findViewById(R.id.turnover_get));
        final Activity apply = next(a);
        assertEquals("中国工商银行 6222 **** **** 8888", text(apply.getWindow().getDecorView(), R.id.apply_cash_bank_acount));
        // The sums meet the checks in order: empty, then 1280.51, one cent over the 1280.50
        // balance, then a lone dot that is no amount; only 280.50 gets through.
        type(apply, "");
        assertEquals("输入提现金额不能为空", ShadowToast.getTextOfLatestToast());
        type(apply, "1280.51");
        assertEquals("输入提现金额不能大于余额", ShadowToast.getTextOfLatestToast());
        type(apply, ".");
        assertEquals("请输入正确的提现金额", ShadowToast.getTextOfLatestToast());
        type(apply, "280.50");
        // The accepted sum goes to the server, so the success screen starts only after the reply;
        // peekNextStartedActivity leaves that intent queued for next() to take.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(apply).peekNextStartedActivity() != null;
            }
        });
        Activity success = next(apply);
        View shown = success.getWindow().getDecorView();
        assertEquals("中国工商银行 6222 **** **** 8888", text(shown, R.id.apply_cash_bank_acount));
        assertEquals("280.50", text(shown, R.id.apply_cash_sum));
        click(success.findViewById(R.id.apply_cash_finish));
        assertTrue(success.isFinishing());

        // A fresh balance screen shows 1280.50 − 280.50 = 1000.00, and the withdrawal now heads
        // the four-row record list as a negative amount.
        assertEquals("1000.00", text(balance().getWindow().getDecorView(), R.id.turnover_total));
        DrawRecordActivity records = start(DrawRecordActivity.class, null);
        waitForRows(records, 4);
        assertEquals("-280.50", text(row(records, 0), R.id.drawrecord_item_money));
    }

    @Test
    public void withdrawIsRefusedWithTheReasonOfTheAccountState() throws Exception {
        // Each case is verify_state, can_withdraw and the expected reason, where an Integer is a
        // string resource id and a String the literal text. States 1 and 3 are refused with the
        // app's own strings even though can_withdraw is can; state 2 with cannot shows the fixed
        // text.
        Object[][] cases = {{1, "can", R.string.verify_state_ing}, {3, "can", R.string.verify_state_fail},
                {2, "cannot", "账户审核未通过，请联系业务经理"}};
        for (Object[] c : cases) {
            synchronized (server) {
                ObjectNode account = (ObjectNode) server.data().path("account");
                account.put("verify_state", (Integer) c[0]);
                account.put("can_withdraw", (String) c[1]);
            }
            TurnOverActivity a = balance();
            // Every round gets a fresh screen from balance(); the withdraw button is drawn grey,
            // and pressing it opens an alert with the reason instead of starting the withdrawal
            // screen.
            assertEquals(R.drawable.shape_gray_color, shadowOf(a.findViewById(R.id.turnover_get).getBackground()).getCreatedFromResId());
            click(a.findViewById(R.id.turnover_get));
            String reason = c[2] instanceof Integer ? a.getString((Integer) c[2]) : (String) c[2];
            assertEquals(reason, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_msg)).getText().toString());
            assertNull(shadowOf(a).getNextStartedActivity());
        }
        // Before the balance has come, the button asks for a refresh.
        AccountManager.getInstance(RuntimeEnvironment.getApplication()).setTokenAndStoreId("stale", 1, "芝麻便利店");
        // setTokenAndStoreId puts in a token the server rejects, so the screen's load ends in the
        // expired-login toast and no balance ever arrives.
        TurnOverActivity a = start(TurnOverActivity.class, null);
        waitForToast("登录已失效，请重新登录");
        click(a.findViewById(R.id.turnover_get));
        assertEquals("获取用户账户失败请刷新重试", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void drawRecordsArePagedWithTheColourOfTheirState() throws Exception {
        login();
        synchronized (server) {
            // Nine copies of the first record, each set to state 2, make ten rows for the first
            // page. Rows 0 to 3 must carry the four status colours in the array's order, and
            // scrolling to the end adds two more rows.
            ArrayNode draws = (ArrayNode) server.data().path("draws");
            for (int k = 0; k < 9; k++) {
                ObjectNode draw = draws.addObject();
                draw.putAll((ObjectNode) draws.get(0));
                draw.put("state", 2);
            }
        }
        DrawRecordActivity a = start(DrawRecordActivity.class, null);
        waitForRows(a, 10);
        assertEquals("审核中", text(row(a, 0), R.id.drawrecord_item_status));
        int[] colours = {R.color.text_black, R.color.text_black_9, R.color.text_red, R.color.text_green};
        for (int i = 0; i < colours.length; i++) {
            assertEquals(a.getResources().getColor(colours[i]), color(row(a, i), R.id.drawrecord_item_status));
        }
        scrollToEnd(a);
        waitForRows(a, 12);
    }

    @Test
    public void aDayRowListsThatDaysOrdersPageByPage() throws Exception {
        // Ten copies of order 1007 at dayStep 0 share the seed's day, with ids 10071 to 10080 and
        // finish times 1 to 10 units earlier, so today's row opens a day list of more than one
        // page.
        copyOrder(1007, 10, 0);
        TurnOverActivity a = balance();
        click(row(a, 0));
        DayIncomeActivity day = (DayIncomeActivity) next(a);
        assertEquals(day(0) + "明细", day.titleTxt.getText().toString());
        waitForRows(day, 10);
        // Row 0 is cancelled order 2405201010 in grey text_black_9, row 1 completed order 1007 in
        // green; row 1's amount is kept so the detail page can be matched against it.
        View cancelled = row(day, 0);
        assertEquals("2405201010", text(cancelled, R.id.dayincome_item_sn));
        assertEquals("取消", text(cancelled, R.id.dayincome_item_status));
        assertEquals(day.getResources().getColor(R.color.text_black_9), color(cancelled, R.id.dayincome_item_status));
        View done = row(day, 1);
        assertEquals("2405201007", text(done, R.id.dayincome_item_sn));
        assertEquals("完成", text(done, R.id.dayincome_item_status));
        assertEquals(day.getResources().getColor(R.color.text_green), color(done, R.id.dayincome_item_status));
        String income = text(done, R.id.dayincome_item_money);
        click(done);
        final Activity detail = next(day);
        scrollToEnd(day);
        waitForRows(day, 12);

        // The detail page fills in after it opens, so the check waits for the merchant-income
        // label before reading all visible text; the row's amount must appear after the currency
        // sign and a space.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return visibleText(detail.getWindow().getDecorView()).contains("商家收入");
            }
        });
        String shown = visibleText(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains("订单收入详情") && shown.contains("小票金额") && shown.contains("商品分成")
                && shown.contains("顾客已确认收货") && shown.contains("￥ " + income));
    }

    /** The page's title, read from the page the stand-in serves as a WebView would. */
    private static String pageTitle(String url) throws Exception {
        // The \\A delimiter matches only at the start of input, so next() returns the whole body,
        // read as UTF-8, as one token. The lazy group takes the text between the first <title> and
        // the next </title>, and assertTrue fails the test when there is none.
        Scanner in = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A");
        Matcher m = Pattern.compile("<title>(.*?)</title>").matcher(in.next());
        in.close();
        assertTrue(m.find());
        return m.group(1);
    }

    /** Runs the main looper's tasks one by one until the web view is handed its next URL. */
    private static String nextUrl(ShadowWebView page) {
        // A URL must already have been loaded, since equals is called on it. At most 100 tasks
        // run; if the URL is still unchanged then, the old one is returned and the caller's
        // assertion fails.
        String last = page.getLastLoadedUrl();
        for (int i = 0; i < 100 && last.equals(page.getLastLoadedUrl()); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        return page.getLastLoadedUrl();
    }

    @Test
    public void ruleLinkOpensTheWebPageWhichGetsTheBridge() throws Exception {
        TurnOverActivity a = balance();
        click(a.findViewById(R.id.turnover_rule));
        WebViewActivity web = (WebViewActivity) next(a);
        assertEquals("规则说明", web.titleTxt.getText().toString());
        ZmdjWebView view = (ZmdjWebView) web.findViewById(R.id.webview);
        ShadowWebView page = shadowOf(view);
        String url = "http://api.merchant.example/page/rule";
        assertEquals(url, page.getLastLoadedUrl());
        // The title given by the caller stays when the page reports its own.
        page.getWebChromeClient().onReceivedTitle(view, pageTitle(url));
        assertEquals("规则说明", web.titleTxt.getText().toString());

        // Finishing the page queues two loads on the main looper, first a javascript: URL with the
        // bridge script and then the onNativeInit call; nextUrl steps to each in turn.
        page.getWebViewClient().onPageFinished(view, url);
        String script = nextUrl(page);
        assertTrue(script.startsWith("javascript:") && script.contains("ZmdjCom.Bridge") && script.contains("naGetData")
                && script.contains("ZmdjNaCom.jsGetData"));
        assertEquals("javascript:onNativeInit()", nextUrl(page));

        // A message from the page, as ZMDJCom.js sends it, reaches ZmdjWebViewApi.exec, whose answer goes back.
        Object bridge = page.getJavascriptInterface("ZmdjNaCom");
        // getMethod finds the public jsGetData, but the bridge object's class need not be public,
        // so setAccessible is set before invoking it from this package.
        Method send = bridge.getClass().getMethod("jsGetData", String.class);
        send.setAccessible(true);
        // The private webViewApi field is read to show that the view dispatches bridge messages to
        // a ZmdjWebViewApi.
        Field api = ZmdjWebView.class.getDeclaredField("webViewApi");
        api.setAccessible(true);
        assertTrue(api.get(view) instanceof ZmdjWebViewApi);
        // A share message with callbackId, empty responseId and data makes the call itself return
        // an empty string.
        assertEquals("", send.invoke(bridge, "{\"type\":\"share\",\"callbackId\":\"ZmdjJs_1_1\",\"responseId\":\"\",\"data\":{\"a\":1}}"));
    }

    @Test
    public void aPageOpenedWithoutTitleTakesThePagesTitle() throws Exception {
        login();
        // Only the URL extra is given, with no title, so the title bar takes the page's own title,
        // unlike the rule page.
        Intent intent = new Intent().putExtra("URL", "http://api.merchant.example/page/news");
        WebViewActivity web = start(WebViewActivity.class, intent);
        ZmdjWebView view = (ZmdjWebView) web.findViewById(R.id.webview);
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, pageTitle("http://api.merchant.example/page/news"));
        assertEquals("芝麻小店", web.titleTxt.getText().toString());
    }
}
