/*
 * Drives the goods screens end to end against the goods JSON held by the test server: the manager
 * with its on-sale and pending tabs, search, the detail form and its menu, custom add with camera,
 * gallery and crop, and the shortage list. Helpers read and change that JSON while locking server,
 * because the app's requests reach it from other threads. They poll with waitUntil until a goods
 * field, a tab label or a row count shows the expected value. Before reading views, list helpers
 * idle the main looper and scroll, because rows exist only for the visible window.
 */
package com.elnenia.xd.merchant;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnenia.xd.merchant.activity.product.CaptureActivity;
import com.elnenia.xd.merchant.activity.product.GoodsDetailActivity;
import com.elnenia.xd.merchant.activity.product.GoodsManagerActivity;
import com.elnenia.xd.merchant.activity.product.OfflineGoodsView;
import com.elnenia.xd.merchant.activity.product.SearchActivity;
import com.elnenia.xd.merchant.activity.product.StortageActivity;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GoodsTest extends AppTestBase {

    private static void idle() {
        // Runs the work posted to the main thread, so adapter and dialog updates appear before the
        // test reads views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFinish(final Activity a) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // True once the screen has called finish, for example after a successful save or a
                // delete.
                return a.isFinishing();
            }
        });
    }

    /** The stand-in's fields of a goods, joined by "|"; null once it is gone. */
    private static String fields(long id, String... keys) {
        // Takes the same lock the tests hold while changing the data, so the goods array is not
        // read half-changed.
        synchronized (server) {
            for (JsonNode g : server.data().path("goods")) {
                // Matches on the numeric id. Keys are joined in the given order, so fields(2,
                // "goods_name", "goods_unit") gives "name|unit", and a missing key adds an empty
                // text.
                if (g.path("goods_id").asLong() == id) {
                    StringBuilder sb = new StringBuilder();
                    for (String key : keys) {
                        sb.append(sb.length() > 0 ? "|" : "").append(g.path(key).asText());
                    }
                    return sb.toString();
                }
            }
        }
        // Null when no goods has this id, which the delete test uses to see that a goods is gone.
        return null;
    }

    private static void waitGoods(final long id, final String key, final String value) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Written as value.equals(...) so that a null from a removed goods counts as not
                // yet matched.
                return value.equals(fields(id, key));
            }
        });
    }

    /** The list row that shows a line with exactly this text, scrolled into view. */
    private static View row(View list, String text) {
        AdapterView<?> l = (AdapterView<?>) list;
        // Checks the laid-out children, then scrolls one position further. The loop runs count + 1
        // times so the last position is checked after it has been selected.
        for (int pos = 0; pos <= l.getCount(); pos++) {
            idle();
            for (int i = 0; i < l.getChildCount(); i++) {
                // The newline on each side means only a whole line matches, never part of a longer
                // line.
                if (("\n" + visibleText(l.getChildAt(i))).contains("\n" + text + "\n")) {
                    return l.getChildAt(i);
                }
            }
            l.setSelection(pos);
        }
        throw new AssertionError("no row " + text);
    }

    /** Scrolls to the end of the list, where load-more starts, until it holds this many rows. */
    private static void loadMore(final ListView list, final int rows) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The count includes two positions that are not goods rows, so count - 2 is the
                // number of rows. Selecting near the end starts load-more; for example, a first
                // page of 10 rows gives a count of 12.
                list.setSelection(list.getCount() - 2);
                return list.getCount() - 2 == rows;
            }
        });
    }

    private static List<String> items(ListView list) {
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            items.add(String.valueOf(list.getItemAtPosition(i)));
        }
        return items;
    }

    private static void tap(ListView list, String item) {
        // Matches on the string form of the adapter items, not on their views.
        int i = items(list).indexOf(item);
        assertTrue("no item " + item, i >= 0);
        // Uses the child with the same index as the position. This holds only while the list is
        // not scrolled, as with the short menus and sheets here.
        list.performItemClick(list.getChildAt(i), i, i);
        idle();
    }

    /** The choices of the latest bottom popup (CustomPopupDialog). */
    private static ListView sheet() {
        idle();
        // Reads the dialog that opened last, so it must be called right after the popup appears.
        return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_popup_section);
    }

    /** The detail screen's menu, opened with its icon. */
    private static ListView menu(GoodsDetailActivity d) {
        click(d.rightImg);
        idle();
        // The menu opens as a popup window, not a dialog, so it is found through the application's
        // latest popup.
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.my_popup_list);
    }

    private static View dialog(int id) {
        idle();
        // Always the latest dialog, so dialog, type and tapDialog act on whichever dialog opened
        // last.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private static void type(int id, String text) {
        ((EditText) dialog(id)).setText(text);
    }

    private static void tapDialog(int id) {
        dialog(id).performClick();
        idle();
    }

    private static GoodsManagerActivity manager() throws Exception {
        // Returns only once both tab labels show a count, so callers can read the counts at once.
        login();
        GoodsManagerActivity m = start(GoodsManagerActivity.class, null);
        waitTabs(m, "待上架(");
        waitTabs(m, "出售中(");
        return m;
    }

    private static void waitTabs(final GoodsManagerActivity m, final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return tabs(m).contains(text);
            }
        });
    }

    private static String tabs(GoodsManagerActivity m) {
        // Joins the tab labels with the pager's page, for example "出售中(7)\n待上架(6)\npage 0".
        return visibleText(m.findViewById(R.id.goods_manager_viewgroup)) + "page " + ((ViewPager) m.findViewById(R.id.goods_manager_viewpager)).getCurrentItem();
    }

    private static GoodsDetailActivity loaded(final Activity a) throws Exception {
        final GoodsDetailActivity d = (GoodsDetailActivity) a;
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The category list must be loaded. The goods detail is also required when goodsId
                // is non-zero, that is when an existing goods is edited; new goods added by scan
                // or by hand have goodsId 0.
                return d.roCate != null && (d.goodsId == 0 || d.roGoodsDetail != null);
            }
        });
        return d;
    }

    private static GoodsDetailActivity detail(long goodsId, long cateId) throws Exception {
        login();
        // GOODS_ID and CATE_ID pick the goods to edit and its category.
        return loaded(start(GoodsDetailActivity.class, new Intent().putExtra("GOODS_ID", goodsId).putExtra("CATE_ID", cateId)));
    }

    private static void save(GoodsDetailActivity d, String toast) throws Exception {
        click(d.save);
        // Waits for the toast text rather than for the request itself.
        waitForToast(toast);
    }

    /** Ten more goods like goods 10 (旺旺雪饼, waiting for review) with the given stock. */
    private static void copies(int storage) {
        // Copies the goods at index 9 (goods 10) ten times, with ids 100 to 109 and barcodes
        // ending in 0 to 9. The copies keep its state, so each test that calls this gets ten more
        // goods in that state.
        synchronized (server) {
            ArrayNode all = (ArrayNode) server.data().path("goods");
            for (int i = 0; i < 10; i++) {
                ObjectNode copy = all.addObject();
                copy.putAll((ObjectNode) all.get(9));
                copy.put("goods_id", 100 + i);
                copy.put("barcode", "69200000901" + i);
                copy.put("goods_storage", storage);
            }
        }
    }

    @Test
    public void managerCountsBothTabsAndOpensAddAndSearch() throws Exception {
        GoodsManagerActivity m = manager();
        // Seven goods on sale, six pending, and the first page shown.
        assertEquals("出售中(7)\n待上架(6)\npage 0", tabs(m));
        // Tapping the second tab header moves the pager to page 1.
        click(((ViewGroup) m.findViewById(R.id.goods_manager_viewgroup)).getChildAt(1));
        assertEquals("出售中(7)\n待上架(6)\npage 1", tabs(m));

        click(m.rightImg);
        tap(sheet(), "扫码添加");
        // getNextStartedActivity shows which screen a tap opened.
        assertEquals(CaptureActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        click(m.rightImg2);
        assertEquals(SearchActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
    }

    /** The category that the on-sale page shows selected (blue). */
    private static String selectedCategory(GoodsManagerActivity m) {
        idle();
        ViewGroup list = (ViewGroup) m.findViewById(R.id.category_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.goods_class_child_name);
            name = name != null ? name : (TextView) list.getChildAt(i).findViewById(R.id.goods_class_group_name);
            // The selected category is told apart only by its text color: child rows use the child
            // name view and groups the group name view.
            if (name.getCurrentTextColor() == m.getResources().getColor(R.color.text_blue)) {
                return name.getText().toString();
            }
        }
        return null;
    }

    @Test
    public void onSalePagePairsCategoriesWithTheirGoods() throws Exception {
        GoodsManagerActivity m = manager();
        ExpandableListView cates = (ExpandableListView) m.findViewById(R.id.category_list);
        ExpandableListView goods = (ExpandableListView) m.findViewById(R.id.goods_list);
        assertEquals("碳酸饮料", selectedCategory(m));
        assertTrue(visibleText(goods).contains("百事可乐 330ml\n2.50/罐\n原价:\n3.00"));
        // Clicks the 啤酒 row at flat position 3; the goods list then scrolls so that its first
        // visible row belongs to group 2.
        cates.performItemClick(row(cates, "啤酒"), 3, 0);
        assertEquals("啤酒", selectedCategory(m));
        assertEquals(2, ExpandableListView.getPackedPositionGroup(goods.getExpandableListPosition(goods.getFirstVisiblePosition())));

        // scrolling the goods down to 休闲零食 opens that category and selects its child
        goods.setSelection(8);
        // The selection follows the scrolling: group 1 is expanded and its child 饼干糕点 is selected.
        assertEquals("饼干糕点", selectedCategory(m));
        assertTrue(cates.isGroupExpanded(1));
        click(row(goods, "奥利奥夹心饼干"));
        Intent open = shadowOf(m).getNextStartedActivity();
        // The opened goods row carries goods 5 and category 21.
        assertEquals("5/21", open.getLongExtra("GOODS_ID", 0) + "/" + open.getLongExtra("CATE_ID", 0));
    }

    @Test
    public void pendingRowsOfferWhatTheirStateAllowsAfterAConfirm() throws Exception {
        GoodsManagerActivity m = manager();
        View list = m.findViewById(R.id.offline_goods_listview);
        // Each pair gives a goods name and the end of its row text: the state label and then the
        // button text. A row that is under review shows no button.
        String[][] rows = {{"康师傅冰红茶 500ml", "已过审\n上架"}, {"旺旺雪饼", "待提审\n提交审核"},
                {"德芙丝滑牛奶巧克力", "已驳回\n重新提审"}, {"金龙鱼花生油 900ml", "审核中"}};
        for (String[] r : rows) {
            assertTrue(r[0], visibleText(row(list, r[0])).endsWith(r[1] + "\n"));
        }
        // The row button asks for confirmation first; confirming sets goods 8 to state 1 and the
        // pending count drops from 6 to 5.
        click(row(list, "雪碧 330ml").findViewById(R.id.btn));
        assertEquals("确定上架吗?", ((TextView) dialog(R.id.dialog_alert_msg)).getText());
        tapDialog(R.id.dialog_alert_positive_button);
        waitGoods(8, "goods_state", "1");
        waitTabs(m, "待上架(5)");
        click(row(list, "旺旺雪饼").findViewById(R.id.btn));
        tapDialog(R.id.dialog_alert_positive_button);
        // For a goods that is waiting to be submitted, the same button and confirmation set state
        // 3.
        waitGoods(10, "goods_state", "3");
    }

    @Test
    public void batchModeChecksRowsAndPutsTheCheckedOnShelf() throws Exception {
        GoodsManagerActivity m = manager();
        View list = m.findViewById(R.id.offline_goods_listview);
        TextView submit = (TextView) m.findViewById(R.id.offline_goods_submit);
        View checkAll = m.findViewById(R.id.offline_goods_check_layout);
        // The first submit click enters batch mode: the label becomes 上架 and check icons appear. A
        // second click with nothing checked is refused with a toast.
        click(submit);
        assertEquals("上架", submit.getText().toString());
        assertEquals(View.VISIBLE, row(list, "雪碧 330ml").findViewById(R.id.check_icon).getVisibility());
        click(submit);
        assertEquals("请选择您要批量上架的商品", ShadowToast.getTextOfLatestToast());

        // select all, cancel, and once more: the second select-all must check the rows again
        click(checkAll);
        click(m.findViewById(R.id.offline_goods_cancel));
        assertEquals(View.GONE, row(list, "雪碧 330ml").findViewById(R.id.check_icon).getVisibility());
        click(submit);
        click(checkAll);
        click(submit);
        tapDialog(R.id.dialog_alert_positive_button);
        // After select-all and confirm, goods 9 and 8 reach state 1 and pending drops from 6 to 4.
        waitGoods(9, "goods_state", "1");
        assertEquals("1", fields(8, "goods_state"));
        waitTabs(m, "待上架(4)");
        // Leaving batch mode restores the button's batch label.
        assertEquals("批量上架", submit.getText().toString());
    }

    @Test
    public void pendingPagePagesRefusesGoodsWithoutStockAndShowsWhenEmpty() throws Exception {
        // Ten copies raise pending to 16, more than the first page of 10 rows.
        copies(25);
        GoodsManagerActivity m = manager();
        assertEquals("出售中(7)\n待上架(16)\npage 0", tabs(m));
        ListView list = (ListView) m.findViewById(R.id.offline_goods_listview);
        assertEquals(10, list.getCount() - 2);
        // Load-more fetches the second page, bringing the list to all 16 rows.
        loadMore(list, 16);
        // A refresh keeps the rows and the page they reach, so no page is loaded again.
        synchronized (server) {
            ((ObjectNode) server.data().path("goods").get(11)).put("goods_state", 1);
        }
        // The pending page is reached by reflection so that refreshData can be called on it
        // directly.
        Field pending = GoodsManagerActivity.class.getDeclaredField("offlineGoodsView");
        pending.setAccessible(true);
        ((OfflineGoodsView) pending.get(m)).refreshData();
        waitTabs(m, "待上架(15)");
        // The tab now says 15, yet the list still holds 16 rows, and the footer is hidden because
        // no further page remains.
        assertEquals(16, list.getCount() - 2);
        assertEquals(View.GONE, list.findViewById(R.id.xlistview_footer_content).getVisibility());
        click(row(list, "哈尔滨啤酒 330ml").findViewById(R.id.btn));
        tapDialog(R.id.dialog_alert_positive_button);
        // Confirming puts nothing on shelf for goods 13: the toast names it, and its state on the
        // server stays 0.
        waitForToast("哈尔滨啤酒 330ml：只有已过审且有库存的商品可以上架");
        assertEquals("0", fields(13, "goods_state"));

        // Every goods is put on sale, so a fresh manager shows all 23 (13 seeded plus 10 copies),
        // the empty message, and the hidden batch buttons.
        synchronized (server) {
            for (JsonNode g : server.data().path("goods")) {
                ((ObjectNode) g).put("goods_state", 1);
            }
        }
        m = manager();
        assertEquals("出售中(23)\n待上架(0)\npage 0", tabs(m));
        assertTrue(visibleText(m.getWindow().getDecorView()).contains("没有待上架商品"));
        assertEquals(View.GONE, m.findViewById(R.id.offline_goods_btns).getVisibility());
    }

    @Test
    public void searchAsksForAKeywordAndLoadsEveryPage() throws Exception {
        login();
        SearchActivity s = start(SearchActivity.class, null);
        EditText keyword = (EditText) s.findViewById(R.id.search_edit);
        // Gives the screen a focused view, as a user typing into the field would have.
        shadowOf(s).setCurrentFocus(keyword);
        click(s.findViewById(R.id.search_btn));
        // An empty keyword shows an alert with this message instead of searching.
        assertEquals(s.getString(R.string.search_keyword_cannot_be_null), ((TextView) dialog(R.id.dialog_alert_msg)).getText().toString());

        // every seed barcode starts so: 13 goods on two pages
        keyword.setText("69200000100");
        click(s.findViewById(R.id.search_btn));
        // The 13 matches arrive over two pages, so load-more must fetch the second one.
        loadMore((ListView) s.findViewById(R.id.listview), 13);
    }

    @Test
    public void detailFillsTheFormChecksItInOrderAndSaves() throws Exception {
        GoodsDetailActivity d = detail(2, 11);
        // For goods 2 the form is filled with category, barcode, special price and maximum
        // quantity.
        assertEquals("碳酸饮料|6920000010002|2.50|5", d.cate_value.getText() + "|" + d.barcode_value.getText() + "|"
                + d.price_value.getText() + "|" + d.max_num_value.getText());
        assertTrue(d.price_value.isShown() && d.max_num_value.isShown() && !d.min_num_value.isShown());
        // Save checks fields in a fixed order: name, unit, sale price, then special price below
        // sale price. Each step fixes one field and exposes the next message. The sale price ".5"
        // is only reported after the unit is filled in.
        d.name_value.setText("");
        d.unit_value.setText("");
        save(d, "请填写商品名称");
        d.name_value.setText("百事可乐 500ml");
        d.market_price_value.setText(".5");
        save(d, "请填写商品单位");
        d.unit_value.setText("瓶");
        save(d, "请填写正确的售价");
        d.market_price_value.setText("3.00");
        d.price_value.setText("3.00");
        save(d, "特价必须低于售价");
        // 2.205 is accepted and stored on the server with two decimals, as 2.20.
        d.price_value.setText("2.205");
        save(d, "保存成功");
        waitFinish(d);
        assertEquals("百事可乐 500ml|瓶|2.20|3.00|5", fields(2, "goods_name", "goods_unit", "goods_price", "goods_marketprice", "goods_max_ordernum"));
    }

    @Test
    public void menuSetsAndRestoresSpecialPriceAndMinimum() throws Exception {
        GoodsDetailActivity d = detail(1, 11);
        ListView menu = menu(d);
        // With no special price or minimum set, the menu offers to set them.
        assertEquals(Arrays.asList("设置为特价", "设置最小购买量", "下架此商品", "删除此商品"), items(menu));
        tap(menu, "设置为特价");
        // Special price 2.50, with a maximum of 6 entered in the same dialog.
        type(R.id.my_dialog_content1, "2.50");
        type(R.id.my_dialog_content2, "6");
        tapDialog(R.id.my_dialog_sure);
        tap(menu(d), "设置最小购买量");
        type(R.id.my_dialog_content1, "2");
        tapDialog(R.id.my_dialog_sure);
        save(d, "保存成功");
        waitGoods(1, "goods_min_ordernum", "2");
        // The sale price becomes 2.50, the market price stays 3.00 and the maximum is 6.
        assertEquals("2.50|3.00|6", fields(1, "goods_price", "goods_marketprice", "goods_max_ordernum"));

        d = detail(1, 11);
        menu = menu(d);
        // Once both are set, the two menu entries change to restore and cancel.
        assertEquals(Arrays.asList("恢复为原售价", "取消最小购买量", "下架此商品", "删除此商品"), items(menu));
        tap(menu, "恢复为原售价");
        tap(menu(d), "取消最小购买量");
        save(d, "保存成功");
        waitGoods(1, "goods_min_ordernum", "0");
        // Restoring puts the price back to 3.00 and clears the maximum and minimum to 0.
        assertEquals("3.00|3.00|0", fields(1, "goods_price", "goods_marketprice", "goods_max_ordernum"));
    }

    @Test
    public void shelfActionsAndDeleteReachTheServerAndTheManagerFollows() throws Exception {
        synchronized (server) {
            ((ObjectNode) server.data().path("goods").get(11)).put("goods_state", 4); // goods 12, in 食用油
        }
        GoodsManagerActivity m = manager();
        click(row(m.findViewById(R.id.offline_goods_listview), "金龙鱼花生油 900ml"));
        // next(m) is the detail screen that the manager opened.
        GoodsDetailActivity d = loaded(next(m));
        tap(menu(d), "上架此商品");
        tapDialog(R.id.my_dialog_sure);
        waitForToast("上架成功");
        d.onBackPressed();
        // The goods moves from pending to on sale: 7 becomes 8 and 6 becomes 5.
        waitTabs(m, "出售中(8)\n待上架(5)\npage 0");

        // its category was not on the page before; its goods show all the same
        click(row(m.findViewById(R.id.goods_list), "金龙鱼花生油 900ml"));
        d = loaded(next(m));
        tap(menu(d), "下架此商品");
        tapDialog(R.id.my_dialog_sure);
        waitForToast("下架成功");
        // Taking it off sale sets state 0 on the server, and the menu offers putting it back on
        // shelf.
        assertEquals("0", fields(12, "goods_state"));
        ListView menu = menu(d);
        assertTrue(items(menu).contains("上架此商品"));
        tap(menu, "删除此商品");
        tapDialog(R.id.my_dialog_sure);
        waitFinish(d);
        // Deleting removes goods 12 from the server and closes the screen; the on-sale count
        // returns to 7.
        assertNull(fields(12));
        waitTabs(m, "出售中(7)");
    }

    @Test
    public void scannedProductStartsFilledAndIsAddedToItsCategory() throws Exception {
        login();
        // what CaptureActivity hands on after scanning a catalogue barcode the store lacks
        String scan = new ObjectMapper().readTree(new URL("http://api.merchant.example/api/xd/v2/android/store/1/scan"
                + "?access_token=demo-token&barcode=6920000020001")).path("data").toString();
        GoodsDetailActivity d = loaded(start(GoodsDetailActivity.class, new Intent().putExtra("JSON_DATA", scan)));
        // The form is filled from the scan: name, category, unit, market price and cost price.
        assertEquals("卫龙大面筋|膨化食品|袋|5.00|3.20", d.name_value.getText() + "|" + d.cate_value.getText() + "|"
                + d.unit_value.getText() + "|" + d.market_price_value.getText() + "|" + d.cost_price_value.getText());
        // The picture hint is hidden because the scanned product already has an image.
        assertEquals(View.GONE, d.imgText.getVisibility());
        d.storage_value.setText("20");
        save(d, "保存成功");
        waitFinish(d);
        // The new goods gets id 14, category 22, state 4, the entered stock and the scanned
        // product's image.
        assertEquals("6920000020001|22|4|20|http://api.merchant.example/img/catalogue/6920000020001.png",
                fields(14, "barcode", "stc_id", "goods_state", "goods_storage", "goods_image"));
    }

    /** Android's media provider, as far as Android 11+ asks it for a file handed to the camera. */
    public static class MediaStandIn extends ContentProvider {
        /**
         * The path the app last asked for, kept so the test can write the camera's file itself.
         */
        static String path;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // arg is the path of the file to hand to the camera; the reply returns a media URI
            // under EXTRA_STREAM.
            path = arg;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        public boolean onCreate() { return true; }

        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return null; }

        public String getType(Uri uri) { return null; }

        public Uri insert(Uri uri, ContentValues values) { return null; }

        public int delete(Uri uri, String where, String[] args) { return 0; }

        public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    private static IntentForResult picture(GoodsDetailActivity d, String source) {
        click(d.img);
        tap(sheet(), source);
        return shadowOf(d).getNextStartedActivityForResult();
    }

    @Test
    public void customAddTakesItsPictureFromCameraOrGalleryThroughCrop() throws Exception {
        // Registers MediaStandIn under MediaStore.AUTHORITY, so the app's media provider calls
        // reach it.
        Robolectric.setupContentProvider(MediaStandIn.class, MediaStore.AUTHORITY);
        GoodsManagerActivity m = manager();
        click(m.rightImg);
        tap(sheet(), "自定义添加");
        GoodsDetailActivity d = loaded(next(m));
        // Each call removes the entry it returns, so the loop empties the queue and later checks
        // see only this screen's own starts.
        while (shadowOf(d).getNextStartedActivityForResult() != null) {
            // drops the manager's own start of this screen
        }
        click(d.cate_value);
        // Picks the first group in the category dialog, then the first child in the dialog that
        // follows, which gives 碳酸饮料.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("碳酸饮料", d.cate_value.getText().toString());
        d.name_value.setText("芬达 330ml");
        d.unit_value.setText("罐");
        d.market_price_value.setText("3.00");
        d.cost_price_value.setText("2.00");
        d.storage_value.setText("24");
        // Every field except the picture is filled, so save is refused on the missing image.
        save(d, "请选择商品图片");

        // a cancelled camera leaves the file Android made for it empty: nothing to crop
        IntentForResult camera = picture(d, "拍照");
        // A cancelled camera result starts no crop, and nothing is queued afterwards.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        shadowOf(d).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(d).getNextStartedActivityForResult());
        IntentForResult gallery = picture(d, "从相册中选取");
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(d).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // A gallery pick starts the crop directly on the picked URI.
        assertEquals(picked, shadowOf(d).getNextStartedActivityForResult().intent.getData());

        camera = picture(d, "拍照");
        // Puts content into the file the camera was given, so it is no longer empty.
        Files.write(new File(MediaStandIn.path).toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9});
        shadowOf(d).receiveResult(camera.intent, Activity.RESULT_OK, null);
        IntentForResult crop = shadowOf(d).getNextStartedActivityForResult();
        // The crop targets the camera file's path and asks for an output width of 300.
        assertEquals("com.android.camera.action.CROP " + MediaStandIn.path + " 300",
                crop.intent.getAction() + " " + crop.intent.getData().getPath() + " " + crop.intent.getIntExtra("outputX", 0));
        // The crop result carries a 300 by 300 bitmap in "data", and the picture hint hides.
        Intent cropped = new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
        shadowOf(d).receiveResult(crop.intent, Activity.RESULT_OK, cropped);
        assertEquals(View.GONE, d.imgText.getVisibility());

        save(d, "保存成功");
        // After saving, a notice says the goods went to review; tapping it closes the screen, and
        // the manager shows 7 pending on page 1.
        assertEquals("商品已提交审核，审核通过后即可上架", ((TextView) dialog(R.id.my_dialog_content)).getText().toString());
        tapDialog(R.id.my_dialog_btn);
        waitFinish(d);
        waitTabs(m, "待上架(7)\npage 1");
        // The new goods 14 is stored with category 11, state 3 and the uploaded image address.
        assertEquals("11|3|http://api.merchant.example/img/upload/14_1.jpg", fields(14, "stc_id", "goods_state", "goods_image"));
        // The uploaded image keeps the cropped width of 300.
        assertEquals(300, ImageIO.read(new URL(fields(14, "goods_image"))).getWidth());
    }

    @Test
    public void shortagePagesWithWeekSalesAndReloadsAfterAChange() throws Exception {
        // Ten copies with stock 3 join the shortage list, which then fills 15 rows over more than
        // one page.
        copies(3);
        login();
        StortageActivity s = start(StortageActivity.class, null);
        ListView list = (ListView) s.findViewById(R.id.listview);
        loadMore(list, 15);
        // Each row shows its sales over the last seven days.
        assertTrue(visibleText(row(list, "乐事薯片 原味")).contains("近7天销量：12"));
        click(row(list, "百事可乐 330ml"));
        GoodsDetailActivity d = loaded(next(s));
        d.storage_value.setText("50");
        save(d, "保存成功");
        waitFinish(d);
        // After its stock is raised to 50 the goods leaves the list, which reloads to 14 rows.
        loadMore(list, 14);
    }
}
