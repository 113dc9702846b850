/*
 * Exercises the store tab and its settings screens under Robolectric against the shared server,
 * whose JSON data the tests read and change under its lock. Helpers open the store (after its name
 * loads), then settings and the weekly hours editor, each through a click and next. returnTo hands
 * back the results of screens started for a result, since the framework does not deliver them
 * here. The @After hook resets the update agent so a newer version set in one test cannot leak
 * into the next.
 */
package com.elnenia.xd.merchant;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elnenia.xd.merchant.activity.AccountManager;
import com.elnenia.xd.merchant.activity.store.DeliveryActivity;
import com.elnenia.xd.merchant.activity.store.FeedBackActivity;
import com.elnenia.xd.merchant.activity.store.LoginActivity;
import com.elnenia.xd.merchant.activity.store.NoticesActivity;
import com.elnenia.xd.merchant.activity.store.PrinterActivity;
import com.elnenia.xd.merchant.activity.store.StoreActivity;
import com.elnenia.xd.merchant.activity.store.StoreManagerActivity;
import com.elnenia.xd.merchant.activity.store.WorkingTimeActivity;
import com.elnenia.xd.merchant.activity.store.WorkingTimeSetActivity;
import com.elnenia.xd.merchant.activity.store.WorkingTimeSetItemActivity;
import com.umeng.update.UmengUpdateAgent;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StoreTest extends AppTestBase {

    @After
    public void resetUpdateStandIn() {
        // Integer.MIN_VALUE is below any version code, so later update checks find nothing new, as
        // the first half of the update test expects.
        UmengUpdateAgent.setLatestVersionCode(Integer.MIN_VALUE);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static StoreActivity openStore() throws Exception {
        login();
        final StoreActivity store = start(StoreActivity.class, null);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // An empty store name means the merchant data has not loaded yet.
                return text(store, R.id.store_name).length() > 0;
            }
        });
        return store;
    }

    private static StoreManagerActivity openSettings() throws Exception {
        StoreActivity store = openStore();
        click(store.findViewById(R.id.store_manager_layout));
        return (StoreManagerActivity) next(store);
    }

    private static JsonNode stored(String field) {
        synchronized (server) {
            // path returns a missing node rather than null for an absent field, so callers can
            // chain it safely.
            return server.data().path("store").path(field);
        }
    }

    /** Hands a finished screen's result back, as Android would. */
    private static void returnTo(Activity parent, Activity child) {
        // Only a finished child carries a result; the child's own intent identifies the pending
        // request so the parent receives its code and data.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
    }

    private static void waitFinished(final Activity a) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        });
    }

    private static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static ListView picker() {
        // Idles first so the popup posted by the click is showing before its list is read.
        idle();
        return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_popup_section);
    }

    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_msg)).getText().toString();
    }

    /**
     * Sets whole hours on both pickers and always 30 minutes on the end time, leaving the start
     * minutes as the screen set them; setRange(item, 8, 10) therefore yields 08:00-10:30 when
     * those minutes are 00.
     */
    private static void setRange(Activity item, int startHour, int endHour) {
        ((TimePicker) item.findViewById(R.id.start_time)).setHour(startHour);
        ((TimePicker) item.findViewById(R.id.terminal_time)).setHour(endHour);
        ((TimePicker) item.findViewById(R.id.terminal_time)).setMinute(30);
    }

    private static WorkingTimeActivity openWeek() throws Exception {
        StoreManagerActivity settings = openSettings();
        click(settings.TimeItem.view);
        return (WorkingTimeActivity) next(settings);
    }

    @Test
    public void storeScreenShowsTheMerchantAndOpensItsScreens() throws Exception {
        final StoreActivity store = openStore();
        // replaceFirst drops the leading title line so only the body text is compared.
        assertEquals("芝麻便利店\n010-88886666\n北京市朝阳区望京街10号\n门店管理\n营业中\n用户评分\n4.8\n客户经理\n李经理\n"
                + "打印机\n未连接\n意见反馈\n检查更新\nv1.0\n退出登录\n", visibleText(store.findViewById(R.id.store_name).getRootView())
                .replaceFirst("^[^\n]*我的店铺\n", ""));
        // The icon counts as loaded once its drawable is no longer the default resource.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(((android.widget.ImageView) store.findViewById(R.id.store_icon)).getDrawable())
                        .getCreatedFromResId() != R.drawable.ishequ_img_default;
            }
        });
        click(store.findViewById(R.id.feed_back));
        assertTrue(next(store) instanceof FeedBackActivity);
        click(store.findViewById(R.id.connect_to_printer));
        assertEquals(PrinterActivity.class.getName(), shadowOf(store).getNextStartedActivity().getComponent().getClassName());
        click(store.findViewById(R.id.store_manager_layout));
        // The settings screen receives the merchant as JSON in MERCHANT, including the manager's
        // phone.
        assertTrue(shadowOf(store).getNextStartedActivity().getStringExtra("MERCHANT").contains("\"bd_phone\":\"13900001111\""));
    }

    @Test
    public void callManagerAsksThenCalls() throws Exception {
        StoreActivity store = openStore();
        click(store.findViewById(R.id.call_manager_layout));
        // The call is placed only after confirming: the positive button names the manager and
        // starts ACTION_CALL to the merchant's manager phone.
        assertEquals(store.getString(R.string.ensure_to_contact_your_manager), dialogMessage());
        TextView call = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_positive_button);
        assertEquals("呼叫李经理", call.getText().toString());
        call.performClick();
        Intent intent = shadowOf(store).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, intent.getAction());
        assertEquals("tel:13900001111", intent.getDataString());
    }

    @Test
    public void updateCheckToastsOrShowsTheBadgeThatLaterVisitsKeep() throws Exception {
        final StoreActivity store = openStore();
        View badge = store.findViewById(R.id.check_update_red);
        click(store.findViewById(R.id.check_update_layout));
        // With no newer version the check toasts and the badge stays hidden. After the latest code
        // rises to 2, myApp's update flag is set and the badge shows; because the flag lives on
        // myApp, a freshly opened store shows the badge too.
        waitForToast(store.getString(R.string.cannot_find_new_version));
        assertEquals(View.GONE, badge.getVisibility());

        UmengUpdateAgent.setLatestVersionCode(2);
        click(store.findViewById(R.id.check_update_layout));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return store.myApp.isHasNewUpdate();
            }
        });
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(View.VISIBLE, openStore().findViewById(R.id.check_update_red).getVisibility());
    }

    @Test
    public void logoutUnsetsTheAliasesCleansTheAccountAndShowsTheLoginForm() throws Exception {
        StoreActivity store = openStore();
        SharedPreferences aliases = store.getSharedPreferences("mipush_extra", Context.MODE_PRIVATE);
        // Two aliases are stored first. Logout must leave mipush_extra empty, clear the local
        // login, drop the token on the server and finish into the login form.
        aliases.edit().putLong("account_1", 1).putLong("account_other", 1).commit();
        click(store.findViewById(R.id.log_out));
        waitFinished(store);
        assertTrue(aliases.getAll().isEmpty());
        assertFalse(AccountManager.getInstance(store).isUserLogin());
        synchronized (server) {
            assertFalse(server.data().path("tokens").has("demo-token"));
        }
        LoginActivity login = (LoginActivity) next(store);
        assertTrue(login.findViewById(R.id.editText_username).isShown());
    }

    @Test
    public void logoutWithoutANetworkStillLogsOut() throws Exception {
        StoreActivity store = openStore();
        // Port 1 makes requests fail, and the finally restores the server port; logout must still
        // end the session locally.
        System.setProperty("http.proxyPort", "1");
        try {
            click(store.findViewById(R.id.log_out));
            waitFinished(store);
        } finally {
            System.setProperty("http.proxyPort", Integer.toString(server.port()));
        }
        assertFalse(AccountManager.getInstance(store).isUserLogin());
        assertTrue(next(store) instanceof LoginActivity);
    }

    @Test
    public void settingsShowTheMerchantAndTheStateChangesOnlyWhenSaved() throws Exception {
        final StoreManagerActivity settings = openSettings();
        assertEquals("营业状态\n营业中\n营业时间\n周一 08:00-21:00；周二 08:00-21:00；周三 08:00-21:00；周四 08:00-21:00；"
                + "周五 08:00-21:00；周六 09:00-12:00,14:00-22:00；周日 09:00-12:00,14:00-22:00\n商家公告\n满20元起送，欢迎光临芝麻便利店！\n"
                + "服务范围\n望京花园等\n配送主体\n商家自配送\n配送方式\n下单后30分钟内送达\n结算户名\n张芝麻\n结算账号\n6222 **** **** 8888\n",
                visibleText(settings.layout1.getRootView()).replaceFirst("^[^\n]*门店管理\n", ""));
        // Choices run 1 then 0, picking 休息 and then 营业中. The server stores 3 for the first and 10
        // for the second, and the row changes only once the save has gone through.
        for (int choice = 1; choice >= 0; choice--) {
            click(settings.StateItem.view);
            ListView picker = picker();
            assertEquals("营业中\n休息\n", visibleText(picker));
            picker.performItemClick(picker.getChildAt(choice), choice, choice);
            final String shown = choice == 0 ? "营业中" : "休息";
            waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return shown.equals(settings.StateItem.valueTxt.getText().toString());
                }
            });
            assertEquals(choice == 0 ? 10 : 3, stored("store_state").asInt());
        }
        // With a stale token the save is refused: a toast asks the user to sign in again, and both
        // the row and the stored state stay at 10.
        AccountManager.getInstance(settings).setTokenAndStoreId("stale", 1, "芝麻便利店");
        click(settings.StateItem.view);
        picker().performItemClick(null, 1, 1);
        waitForToast("登录已失效，请重新登录");
        assertEquals("营业中", settings.StateItem.valueTxt.getText().toString());
        assertEquals(10, stored("store_state").asInt());
    }

    @Test
    public void noticeIsCutAt30AndSavedIntoTheSettingsRow() throws Exception {
        StoreManagerActivity settings = openSettings();
        click(settings.NoticeItem.view);
        // The notice editor is started for a result with request code 100, which returnTo answers
        // later.
        assertEquals(100, shadowOf(settings).peekNextStartedActivityForResult().requestCode);
        NoticesActivity notices = (NoticesActivity) next(settings);
        EditText edit = (EditText) notices.findViewById(R.id.activity_notices_edit);
        assertEquals("满20元起送，欢迎光临芝麻便利店！", edit.getText().toString());
        // cut is 30 characters; setting 35 keeps only those 30 and leaves 0 to type.
        String cut = "今日特价：全场饮料八折，满三十元免配送费，欢迎新老顾客光临本";
        edit.setText(cut + "店选购商品");
        assertEquals(cut, edit.getText().toString());
        assertEquals("还可以输入0个字符", text(notices, R.id.activity_notices_count_hint));
        click(notices.findViewById(R.id.activity_notices_btn));
        waitFinished(notices);
        assertEquals(cut, stored("store_notice").asText());
        returnTo(settings, notices);
        assertEquals(cut, settings.NoticeItem.valueTxt.getText().toString());
    }

    @Test
    public void workingHoursAreEditedPerDayAndSavedForTheWeek() throws Exception {
        WorkingTimeActivity week = openWeek();
        assertEquals("09:00-12:00 14:00-22:00 ", text(week, R.id.saturday));
        click(week.findViewById(R.id.saturday_layout));
        WorkingTimeSetActivity day = (WorkingTimeSetActivity) next(week);
        assertEquals("星期六", day.titleTxt.getText().toString());
        ListView list = (ListView) day.findViewById(R.id.store_working_time_set_item);
        assertEquals("星期六\n09:00-12:00\n14:00-22:00\n", text(day, R.id.store_working_time_set_title02) + "\n" + visibleText(list));

        // rightTxt toggles between 删除 and 完成; in delete mode the first row's delete button removes
        // 09:00-12:00.
        click(day.rightTxt);
        assertEquals("完成", day.rightTxt.getText().toString());
        idle();
        click(list.getChildAt(0).findViewById(R.id.time_delete_button));
        click(day.rightTxt);
        assertEquals("删除", day.rightTxt.getText().toString());

        click(day.findViewById(R.id.add_working_time));
        WorkingTimeSetItemActivity item = (WorkingTimeSetItemActivity) next(day);
        setRange(item, 8, 10);
        click(item.rightTxt);
        returnTo(day, item);
        idle();
        // The new range is appended after the kept one rather than sorted by start, and that order
        // carries through to the week row and the server.
        assertEquals("14:00-22:00\n08:00-10:30\n", visibleText(list));
        click(day.findViewById(R.id.working_time_set_ok));
        returnTo(week, day);
        assertEquals("14:00-22:00 08:00-10:30 ", text(week, R.id.saturday));

        // A refused save keeps the screen and its hours; a saved week closes it.
        synchronized (server) {
            ((ObjectNode) server.data().path("store")).put("region_time", "09:00-22:00");
        }
        click(week.findViewById(R.id.working_time_ok));
        // 08:00 starts before the 09:00-22:00 region, so this save is refused; widening the region
        // to 08:00-22:00 lets the same week through.
        waitForToast("营业时间需在09:00-22:00之内");
        assertFalse(week.isFinishing());
        synchronized (server) {
            ((ObjectNode) server.data().path("store")).put("region_time", "08:00-22:00");
        }
        click(week.findViewById(R.id.working_time_ok));
        waitForToast("操作成功");
        assertTrue(week.isFinishing());
        // Saturday is stored under key 6 of workingtime, with the ranges in the order shown.
        assertEquals("[{\"start_time\":\"14:00\",\"end_time\":\"22:00\"},{\"start_time\":\"08:00\",\"end_time\":\"10:30\"}]",
                stored("workingtime").path("6").toString());
    }

    @Test
    public void rangeEditorRefusesBadRangesAndEmptyDaysHaveNothingToDelete() throws Exception {
        WorkingTimeActivity week = openWeek();
        click(week.findViewById(R.id.monday_layout));
        WorkingTimeSetActivity day = (WorkingTimeSetActivity) next(week);
        ListView list = (ListView) day.findViewById(R.id.store_working_time_set_item);
        list.performItemClick(list.getChildAt(0), 0, 0);
        WorkingTimeSetItemActivity item = (WorkingTimeSetItemActivity) next(day);
        // Without SELF_DELIVERY 0 in the intent, the region row is hidden and 07:00-23:30 later
        // passes with no region check.
        assertEquals(View.GONE, item.findViewById(R.id.time_set_delivery_time_layout).getVisibility());
        // 12:00 to 11:30 ends before it starts, so it is refused with the error dialog and the
        // screen stays open.
        setRange(item, 12, 11);
        click(item.rightTxt);
        assertEquals(item.getString(R.string.working_time_set_error_tips), dialogMessage());
        assertFalse(item.isFinishing());
        setRange(item, 7, 23);
        click(item.rightTxt);
        returnTo(day, item);
        idle();
        // The edited range replaces Monday's only entry, so the list holds one row.
        assertEquals("07:00-23:30\n", visibleText(list));
        click(day.rightTxt);
        idle();
        click(list.getChildAt(0).findViewById(R.id.time_delete_button));
        click(day.rightTxt);
        // Once the only range is deleted, leaving delete mode and asking for it again on the empty
        // day shows the empty tips, keeps the 删除 label and leaves the static isDeleteMode false.
        click(day.rightTxt);
        assertEquals(day.getString(R.string.working_time_item_delete_empty_tips), dialogMessage());
        assertEquals("删除", day.rightTxt.getText().toString());
        assertFalse(WorkingTimeSetActivity.isDeleteMode);

        // A copy of the editor's intent with SELF_DELIVERY 0 and REGION_TIME shows the region and
        // limits ranges to it: 07:00 is refused for starting before 08:00, while 08:00-21:30 fits
        // and comes back as TimeSet.
        Intent platform = new Intent(item.getIntent()).putExtra("SELF_DELIVERY", 0).putExtra("REGION_TIME", "08:00-22:00");
        WorkingTimeSetItemActivity limited = start(WorkingTimeSetItemActivity.class, platform);
        assertEquals("08:00-22:00", text(limited, R.id.time_set_delivery_time_value));
        setRange(limited, 7, 9);
        click(limited.rightTxt);
        assertEquals("营业时间不能超过片区配送时间", dialogMessage());
        assertFalse(limited.isFinishing());
        setRange(limited, 8, 21);
        click(limited.rightTxt);
        assertTrue(limited.isFinishing());
        assertEquals("08:00-21:30", shadowOf(limited).getResultIntent().getStringExtra("TimeSet"));
    }

    @Test
    public void deliveryAreasAreListed() throws Exception {
        StoreManagerActivity settings = openSettings();
        click(settings.AreaItem.view);
        DeliveryActivity delivery = (DeliveryActivity) next(settings);
        // Only the first two areas are checked, so extra areas do not break the assertion.
        assertTrue(visibleText(delivery.findViewById(R.id.listview)).startsWith("望京花园\n望京新城\n"));
    }

    @Test
    public void feedbackNeedsFiveCharactersAndIsKept() throws Exception {
        login();
        FeedBackActivity feedback = start(FeedBackActivity.class, null);
        EditText edit = (EditText) feedback.findViewById(R.id.feed_back);
        edit.setText("太慢了");
        click(feedback.rightTxt);
        // Three characters are refused. 9 + 2 = 11 characters leave 389, so the counter counts
        // down from 400.
        assertEquals("请输入多余五个字符", ShadowToast.getTextOfLatestToast());
        edit.setText("希望能增加夜间配送");
        edit.setSelection(edit.length());
        edit.append("服务");
        assertEquals("还可以输入389个字符", text(feedback, R.id.count_hint));
        click(feedback.rightTxt);
        waitForToast("提交成功,感谢您对我们提出意见");
        assertTrue(feedback.isFinishing());
        // The submitted text must be the first entry in the server's feedbacks.
        synchronized (server) {
            assertEquals("希望能增加夜间配送服务", server.data().path("feedbacks").path(0).path("msg").asText());
        }
    }
}
