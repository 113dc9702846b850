/*
 * Covers the order screens: the two-tab order list with paging and refresh, and the order detail
 * with its header, goods and fees, call dialog, bottom bar and the state changes it sends. The
 * listScreen field holds the list that openList opens, and list, rows and row read its pages
 * through the pager adapter's mListViews. Orders on the server are found by order_id and read or
 * set under the server's lock, so a test can change a state behind a screen and see whether that
 * screen reloads. Reports, passed as the result_receiver extra, records the codes a detail screen
 * sends back.
 */
package com.elnenia.xd.merchant;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elnenia.xd.merchant.activity.order.OrderDetailActivity;
import com.elnenia.xd.merchant.activity.order.OrderListActivity;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrdersTest extends AppTestBase {

    /**
     * Set by openList and read by the page helpers; it is null in tests that never open the list.
     */
    private OrderListActivity listScreen;

    /** The list of a page: 0 unsent, 1 all. */
    private ListView list(int page) {
        // mListViews holds one view per pager page, and the ListView inside each is found by id.
        ViewPager pager = (ViewPager) listScreen.findViewById(R.id.viewpager);
        return (ListView) ((OrderListActivity.OrderPagerAdapter) pager.getAdapter()).mListViews.get(page)
                .findViewById(R.id.listview);
    }

    /** Rows of a page, without the XListView's header and footer. */
    private int rows(int page) {
        // getCount includes the XListView's header and footer, hence minus 2: twelve items mean
        // ten rows.
        return list(page).getCount() - 2;
    }

    private View row(int page, int index) {
        // Position index + 1 skips the header; getView is asked for the row with no view to reuse,
        // so the row need not be on screen.
        return list(page).getAdapter().getView(index + 1, null, list(page));
    }

    private void openList() throws Exception {
        login();
        listScreen = start(OrderListActivity.class, null);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The list is ready once the unsent page holds 4 rows and the first page of all
                // holds 10.
                return rows(0) == 4 && rows(1) == 10;
            }
        });
    }

    private static OrderDetailActivity openDetail(long orderId, ResultReceiver receiver) throws Exception {
        login();
        // receiver may be null, and the detail is returned only once shown() sees its bottom bar
        // built.
        Intent intent = new Intent().putExtra("ORDER_ID", orderId).putExtra("result_receiver", receiver);
        return shown(start(OrderDetailActivity.class, intent));
    }

    /** Waits until the detail is fetched and its bottom bar built. */
    private static OrderDetailActivity shown(final OrderDetailActivity detail) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return bottom(detail).getChildCount() > 0;
            }
        });
        return detail;
    }

    private static ViewGroup bottom(Activity a) {
        return (ViewGroup) a.findViewById(R.id.base_activity_bottom);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int color(View v) {
        // GradientDrawable.getColor returns a ColorStateList, whose default colour is the fill,
        // such as 0xFFFF8800 for an unsent online order's badge.
        return ((GradientDrawable) v.getBackground()).getColor().getDefaultColor();
    }

    private static ObjectNode order(long orderId) {
        // Callers must hold the server's lock; an unknown id throws an AssertionError carrying the
        // id.
        for (JsonNode o : server.data().path("orders")) {
            if (o.path("order_id").asLong() == orderId) {
                return (ObjectNode) o;
            }
        }
        throw new AssertionError(orderId);
    }

    private static void setState(long orderId, String state) {
        synchronized (server) {
            order(orderId).put("order_state", state);
        }
    }

    private static String state(long orderId) {
        synchronized (server) {
            return order(orderId).path("order_state").asText();
        }
    }

    private static void waitClosed(final Activity a) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        });
    }

    /** Records what a detail screen reports back to its caller. */
    private static class Reports extends ResultReceiver {
        /**
         * Each result appends its code and a ';', so one RESULT_OK gives "-1;" and no report
         * leaves it empty. With a null Handler, send calls onReceiveResult on the sending thread.
         */
        final StringBuilder codes = new StringBuilder();

        Reports() {
            super(null);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            codes.append(resultCode).append(';');
        }
    }

    @Test
    public void orderListOpensBothTabsPagesRefreshesAndKeepsTabsAndPagesInStep() throws Exception {
        openList();
        RadioButton unsend = (RadioButton) listScreen.findViewById(R.id.radioButton_order_unsend);
        ViewPager pager = (ViewPager) listScreen.findViewById(R.id.viewpager);
        assertEquals("未发货(4)", unsend.getText().toString());
        assertTrue(unsend.isChecked());

        // Clicking the all tab moves the pager to page 1, and moving the pager back to 0 checks
        // the unsent tab, so tabs and pages follow each other both ways.
        listScreen.findViewById(R.id.radioButton_order_all).performClick();
        assertEquals(1, pager.getCurrentItem());
        // Scrolling to the end of "all" loads page 2 of 2, and load-more then stops.
        list(1).setSelection(list(1).getCount() - 2);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows(1) == 12;
            }
        });
        // With the last page loaded the footer content hides, so no further load is offered.
        assertEquals(View.GONE, list(1).findViewById(R.id.xlistview_footer_content).getVisibility());
        pager.setCurrentItem(0);
        assertTrue(unsend.isChecked());

        // A pull on the unsent page, as its SwipeRefreshLayout hands it on.
        setState(1005, "20");
        View page = ((OrderListActivity.OrderPagerAdapter) pager.getAdapter()).mListViews.get(0);
        // mListener is private in SwipeRefreshLayout, so reflection fetches the listener the page
        // registered and calls onRefresh as a pull would. Moving 1005 to state 20 first makes the
        // refresh show five unsent rows and a count of 5 in the tab label.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(page.findViewById(R.id.base_view_content))).onRefresh();
        waitForToast("刷新成功");
        assertEquals("未发货(5)", unsend.getText().toString());
        assertEquals(5, rows(0));
    }

    @Test
    public void rowsShowTheOrderAndOpenItsDetailWhoseReportedChangeReloadsTheTabs() throws Exception {
        openList();
        View online = row(0, 0);
        assertEquals("王先生", text(online, R.id.order_name_textview));
        assertEquals("#12", text(online, R.id.order_number));
        assertEquals("望京花园3号楼2单元501", text(online, R.id.order_address_text));
        assertEquals("先生", text(online, R.id.order_sex_text));
        assertTrue(text(online, R.id.order_time).startsWith("下单时间：今天 "));
        assertEquals("立即配送", text(online, R.id.expect_delivery_time));
        assertEquals(View.VISIBLE, online.findViewById(R.id.order_item_online_pay).getVisibility());
        assertEquals(View.GONE, online.findViewById(R.id.order_item_pre).getVisibility());
        assertEquals(0xFFFF8800, color(online.findViewById(R.id.order_status_layout)));
        View reserve = row(0, 1);
        assertEquals(View.VISIBLE, reserve.findViewById(R.id.order_item_pre).getVisibility());
        assertEquals(View.INVISIBLE, reserve.findViewById(R.id.order_item_online_pay).getVisibility());
        assertTrue(text(reserve, R.id.expect_delivery_time).endsWith("送达"));
        assertEquals(0xFF9E9E9E, color(row(1, 6).findViewById(R.id.order_status_layout)));

        // Position 3 is index 2 plus the header; the detail gets the order's id and number through
        // its intent.
        list(0).performItemClick(row(0, 2), 3, 3);
        OrderDetailActivity detail = (OrderDetailActivity) next(listScreen);
        assertEquals(1003, detail.getIntent().getLongExtra("ORDER_ID", 0));
        assertEquals("2405201003", detail.getIntent().getStringExtra("ORDER_SN"));

        // Back reports no change and reloads nothing; a reported change reloads.
        setState(1005, "20");
        detail.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(4, rows(0));
        ((ResultReceiver) detail.getIntent().getParcelableExtra("result_receiver")).send(Activity.RESULT_OK, null);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows(0) == 5;
            }
        });
    }

    @Test
    public void detailShowsHeaderContentsGoodsFeesDiscountTotalAndBottomBar() throws Exception {
        OrderDetailActivity detail = openDetail(1003, null);
        View header = detail.findViewById(R.id.order_detail_header);
        assertEquals("赵先生", text(header, R.id.order_name_textview));
        assertEquals("13800001003", text(header, R.id.order_phone));
        assertEquals("#10", text(header, R.id.order_number));
        assertEquals(0xFF008CEE, color(header.findViewById(R.id.order_status_layout)));
        assertEquals(View.VISIBLE, header.findViewById(R.id.order_item_online_pay).getVisibility());
        // The goods come to 6 × 5.50 + 2 × 7.50 = 48.00; adding the 1.00 box fee and 5.00 delivery
        // fee and taking off the 5.00 discount gives the 49.00 shown.
        String body = visibleText(detail.findViewById(android.R.id.content));
        assertTrue(body, body.contains("期望送达时间：\n"));
        assertTrue(body, body.contains("订单备注：\n不要辣\n订单编号：\n2405201003\n"));
        assertTrue(body, body.contains("青岛啤酒 500ml\nX 6\n￥ 5.50\n乐事薯片 原味\nX 2\n￥ 7.50\n"
                + "餐盒费\n￥ 1.00\n配送费\n￥ 5.00\n满40减5\n￥ 5.00\n合计\n已在线支付\n￥ 49.00\n"));
        assertEquals("取消订单\n已发货\n", visibleText(bottom(detail)));
    }

    @Test
    public void phoneAsksFirstThenCallsTheCustomer() throws Exception {
        OrderDetailActivity detail = openDetail(1003, null);
        // The call starts only after the positive button, which names the customer, and it dials
        // the order's phone.
        click(detail.findViewById(R.id.order_phone));
        Dialog dialog = ShadowDialog.getLatestDialog();
        View box = dialog.getWindow().getDecorView();
        assertEquals(detail.getString(R.string.ensure_to_contact_your_customer), text(box, R.id.dialog_alert_msg));
        assertEquals("取消", text(box, R.id.dialog_alert_negative_button));
        assertEquals("呼叫赵先生", text(box, R.id.dialog_alert_positive_button));
        box.findViewById(R.id.dialog_alert_positive_button).performClick();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800001003", call.getDataString());
    }

    @Test
    public void confirmShipAndDeliverMoveTheOrderOnCloseTheDetailAndReloadTheList() throws Exception {
        openList();
        // Position 1 is row 0, order 1001; its ensure button closes the detail and moves the order
        // to state 25, after which the reloaded list draws that row with the blue badge.
        list(0).performItemClick(row(0, 0), 1, 1);
        OrderDetailActivity detail = shown((OrderDetailActivity) next(listScreen));
        assertEquals("确认接单", text(bottom(detail), R.id.order_detail_ensure));
        click(bottom(detail).findViewById(R.id.order_detail_ensure));
        waitClosed(detail);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        assertEquals("25", state(1001));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return color(row(0, 0).findViewById(R.id.order_status_layout)) == 0xFF008CEE;
            }
        });

        // Each step is an order id, the ensure button's label and the state after the click: 1004
        // goes to 30 and 1005 to 40, and each success reports RESULT_OK exactly once.
        String[][] steps = {{"1004", "已发货", "30"}, {"1005", "已送达", "40"}};
        for (String[] step : steps) {
            Reports reports = new Reports();
            OrderDetailActivity d = openDetail(Long.parseLong(step[0]), reports);
            assertEquals(step[1], text(bottom(d), R.id.order_detail_ensure));
            click(bottom(d).findViewById(R.id.order_detail_ensure));
            waitClosed(d);
            assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
            assertEquals("-1;", reports.codes.toString());
            assertEquals(step[2], state(Long.parseLong(step[0])));
        }
    }

    @Test
    public void cancelOffersTheServersReasonsAndTheRefetchedDetailShowsTheChosenOne() throws Exception {
        final OrderDetailActivity detail = openDetail(1003, null);
        click(bottom(detail).findViewById(R.id.order_detail_cancel));
        ListView reasons = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_popup_section);
        // The five reasons come from the server; picking the third sends it, and the detail stays
        // open, fetches the order again and shows the cancelled state with that reason.
        assertEquals(5, reasons.getCount());
        View third = reasons.getAdapter().getView(2, null, reasons);
        assertEquals("超出配送范围", text(third, R.id.dialog_popup_button));
        reasons.performItemClick(third, 2, 2);
        waitForToast("操作成功");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return visibleText(bottom(detail)).equals("已取消\n超出配送范围\n");
            }
        });
        assertEquals("0", state(1003));
        assertFalse(detail.isFinishing());
        // The refetch draws the fee rows once, not again below the first ones.
        String body = visibleText(detail.findViewById(android.R.id.content));
        // Equal first and last positions mean the box-fee row appears only once.
        assertEquals(body.indexOf("餐盒费"), body.lastIndexOf("餐盒费"));
    }

    // ---------------------------------------------------------------- rules the jobs rest on

    @Test
    public void bottomBarFollowsEachState() throws Exception {
        // Each pair is an order id and its expected bottom bar; open orders show cancel plus their
        // next step, and a cancelled one shows the cancelled label with its reason.
        String[][] bars = {{"1001", "取消订单\n确认接单\n"}, {"1004", "取消订单\n已发货\n"},
                {"1006", "取消订单\n已送达\n"}, {"1010", "已取消\n商品已售完\n"}};
        for (String[] bar : bars) {
            assertEquals(bar[1], visibleText(bottom(openDetail(Long.parseLong(bar[0]), null))));
        }
        // A finished order shows its delivery time and the minutes it took, 30 for order 1007.
        String done = visibleText(bottom(openDetail(1007, null)));
        assertTrue(done, done.startsWith("送达时间:") && done.endsWith("  耗时:30分\n"));
    }

    @Test
    public void aRefusedChangeShowsTheServersMessageAndNoReasonsFallBackToTheBundledOnes() throws Exception {
        // An empty cancel_reasons array makes the dialog fall back to the order_cancel_msg array
        // bundled with the app.
        synchronized (server) {
            server.data().putArray("cancel_reasons");
        }
        Reports reports = new Reports();
        OrderDetailActivity detail = openDetail(1006, reports);
        // The detail was built while 1006 was in its earlier state, so after the move to 40 its
        // ensure request is refused: the server's message shows as a toast, the detail stays and
        // nothing is reported.
        setState(1006, "40");
        click(bottom(detail).findViewById(R.id.order_detail_ensure));
        waitForToast("只有已发货的订单可以确认送达");
        assertFalse(detail.isFinishing());
        assertEquals("", reports.codes.toString());

        click(bottom(detail).findViewById(R.id.order_detail_cancel));
        ListView reasons = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_popup_section);
        String[] bundled = detail.getResources().getStringArray(R.array.order_cancel_msg);
        assertEquals(bundled.length, reasons.getCount());
        assertEquals(bundled[0], reasons.getAdapter().getItem(0));
    }
}
