/*
 * Tests the category screens end to end: opening the list from home, drilling into child levels,
 * edit mode with drag sorting and deletion, adding categories, and refusals. Helpers read row
 * names from laid-out list children, find a row's view by name, wait for a row count, and build
 * touch sequences for dragging. Each test starts from the server's reset data. Order and
 * persistence are therefore checked by reopening a screen against the same server.
 */
package com.elnenia.xd.merchant;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnenia.xd.merchant.activity.HomeActivity;
import com.elnenia.xd.merchant.activity.product.AddCateActivity;
import com.elnenia.xd.merchant.activity.product.CateActivity;

import org.codehaus.jackson.node.ArrayNode;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CategoriesTest extends AppTestBase {

    /**
     * The top-level names the reset server data yields, in list order.
     */
    private static final List<String> SEED = Arrays.asList("饮料酒水", "休闲零食", "日用百货", "粮油调味", "冷冻食品");

    private static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.listview);
    }

    /** The category names the list shows, top to bottom. */
    private static List<String> names(ListView list) {
        // Only children holding a name view count, which skips header and footer rows. Only rows
        // laid out on screen are seen.
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.cate_name_tv);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    private static View row(ListView list, String name) {
        // A row's child index is its place among named rows plus the header count, since headers
        // come before rows.
        return list.getChildAt(names(list).indexOf(name) + list.getHeaderViewsCount());
    }

    private static <T extends Activity> T loaded(final T a, final int rows) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The check is exact equality, so a list that still shows old rows, or more rows,
                // keeps waiting.
                return names(list(a)).size() == rows;
            }
        });
        return a;
    }

    private static CateActivity openList() throws Exception {
        login();
        return loaded(start(CateActivity.class, null), 5);
    }

    /** Taps 编辑 / 完成 and lets the list lay out again. */
    private static void tapRight(CateActivity cate) {
        click(cate.rightTxt);
        // Idling lets the list redraw its rows for the new mode before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(ListView list, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, and meta state 0 means no modifier keys.
        MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
        // Dispatching through the list runs its interception, as a real finger would.
        list.dispatchTouchEvent(ev);
        ev.recycle();
    }

    /** A finger put on the row's drag handle (or at its place), moved onto row `to`, lifted. */
    private static void drag(ListView list, int from, int to) {
        View handle = list.getChildAt(from).findViewById(R.id.cate_drag_img);
        Rect r = new Rect(0, 0, handle.getWidth(), handle.getHeight());
        // Outside edit mode the handle is not shown. The finger then goes where the handle would
        // sit, with its rectangle placed 40 px from the list's right edge at the row's top, so a
        // drag is still attempted.
        if (handle.isShown()) {
            list.offsetDescendantRectToMyCoords(handle, r);
        } else {
            r.offsetTo(list.getWidth() - 40, list.getChildAt(from).getTop());
        }
        View target = list.getChildAt(to);
        // The drop point is the target row's vertical middle, reached in two moves so the list
        // sees motion before the final position.
        float y = (target.getTop() + target.getBottom()) / 2f;
        touch(list, MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY());
        touch(list, MotionEvent.ACTION_MOVE, r.exactCenterX(), (r.exactCenterY() + y) / 2);
        touch(list, MotionEvent.ACTION_MOVE, r.exactCenterX(), y);
        touch(list, MotionEvent.ACTION_UP, r.exactCenterX(), y);
        // Idling lets the reorder lay out before names are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeOpensTheListAndARowWithChildrenOpensItsLevelWithoutARequest() throws Exception {
        login();
        HomeActivity home = start(HomeActivity.class, null);
        android.widget.GridView icons = (android.widget.GridView) home.findViewById(R.id.home_gridview_icon);
        // Grid item 4 is the home screen's entry to the category list.
        icons.performItemClick(icons.getChildAt(4), 4, 0);
        CateActivity cate = loaded((CateActivity) next(home), 5);
        assertEquals("一级分类", cate.titleTxt.getText().toString());
        assertEquals(SEED, names(list(cate)));
        View drinks = row(list(cate), "饮料酒水");
        assertEquals("7", ((TextView) drinks.findViewById(R.id.cate_count_tv)).getText().toString());
        assertTrue(drinks.findViewById(R.id.cate_arrow_img).isShown());
        assertEquals(View.INVISIBLE, row(list(cate), "日用百货").findViewById(R.id.cate_arrow_img).getVisibility());
        assertFalse(cate.addLayout.isShown());

        // Clearing lastHost lets the final assertNull show that opening the child level sent no
        // request to the server.
        server.lastHost = null;
        list(cate).performItemClick(drinks, 0, 1);
        CateActivity child = loaded((CateActivity) next(cate), 3);
        assertEquals("饮料酒水", child.titleTxt.getText().toString());
        assertEquals(Arrays.asList("碳酸饮料", "饮用水", "啤酒"), names(list(child)));
        // Text is collected in view order, so the child's name is followed directly by its count
        // of 4.
        assertTrue(visibleText(list(child)).contains("碳酸饮料\n4\n"));
        assertNull(server.lastHost);
    }

    @Test
    public void editDragAndDoneSendsTheNewOrderWhichTheServerKeeps() throws Exception {
        CateActivity cate = openList();
        tapRight(cate);
        assertEquals("完成", cate.rightTxt.getText().toString());
        assertTrue(cate.addLayout.isShown());
        View first = list(cate).getChildAt(0);
        assertTrue(first.findViewById(R.id.cate_delete_img).isShown());
        assertFalse(first.findViewById(R.id.cate_count_layout).isShown());

        // Dragging the first row onto the third puts it after 日用百货, as the expected order shows.
        drag(list(cate), 0, 2);
        List<String> sorted = Arrays.asList("休闲零食", "日用百货", "饮料酒水", "粮油调味", "冷冻食品");
        assertEquals(sorted, names(list(cate)));
        tapRight(cate);
        // Tapping 完成 sends the order; the toast shows the server accepted it before edit mode
        // ends.
        waitForToast("操作成功");
        assertEquals("编辑", cate.rightTxt.getText().toString());
        assertFalse(cate.addLayout.isShown());
        assertFalse(list(cate).getChildAt(0).findViewById(R.id.cate_drag_img).isShown());
        // A fresh screen shows the new order, so the order came from the server and not from the
        // old activity.
        assertEquals(sorted, names(list(openList())));
    }

    @Test
    public void deleteAsksAndRemovesTheRowHereAndOnTheServer() throws Exception {
        CateActivity cate = openList();
        tapRight(cate);
        click(row(list(cate), "饮料酒水").findViewById(R.id.cate_delete_img));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.my_dialog_content)).getText().toString().startsWith("确定要删除该分类吗"));
        // The confirming view is my_dialog_cancel, as its 确定 label shows.
        TextView yes = (TextView) dialog.findViewById(R.id.my_dialog_cancel);
        assertEquals("确定", yes.getText().toString());
        click(yes);
        waitForToast("删除成功");
        assertFalse(dialog.isShowing());
        assertEquals(SEED.subList(1, 5), names(list(cate)));
        // A new screen that waits for four rows shows the deletion reached the server.
        assertEquals(SEED.subList(1, 5), names(list(loaded(start(CateActivity.class, null), 4))));
    }

    @Test
    public void addingCheckedCategoriesReportsBackAndTheListReloads() throws Exception {
        CateActivity cate = openList();
        tapRight(cate);
        click(cate.addBtn);
        AddCateActivity add = loaded((AddCateActivity) next(cate), 3);
        assertEquals(Arrays.asList("新鲜水果", "乳品烘焙", "个人护理"), names(list(add)));
        click(row(list(add), "新鲜水果").findViewById(R.id.cate_check_img));
        click(row(list(add), "个人护理").findViewById(R.id.cate_check_img));
        assertFalse(row(list(add), "乳品烘焙").findViewById(R.id.cate_count_layout).isShown());
        click(add.rightTxt);
        waitForToast("添加成功");
        // Success finishes the add screen. The original list reloads to seven rows, with the new
        // ones after the five old ones, and edit mode ends.
        assertTrue(add.isFinishing());
        loaded(cate, 7);
        assertEquals("新鲜水果", names(list(cate)).get(5));
        assertTrue(row(list(cate), "新鲜水果").findViewById(R.id.cate_arrow_img).isShown());
        assertEquals("编辑", cate.rightTxt.getText().toString());
    }

    @Test
    public void addRefusesWhenNothingIsCheckedOrNothingIsOffered() throws Exception {
        login();
        AddCateActivity add = loaded(start(AddCateActivity.class, null), 3);
        // With nothing checked, the submit is refused on the device: no request reaches the server
        // and the screen stays open.
        server.lastHost = null;
        click(add.rightTxt);
        waitForToast("请选中需要添加的分类");
        assertNull(server.lastHost);
        assertFalse(add.isFinishing());

        // Emptying st_cates under the server's lock makes the next add screen receive no offered
        // categories.
        synchronized (server) {
            ((ArrayNode) server.data().get("st_cates")).removeAll();
        }
        final AddCateActivity empty = start(AddCateActivity.class, null);
        waitForToast("暂无附加分类");
        click(empty.rightTxt);
        waitForToast("请选中需要添加的分类");
        assertFalse(empty.isFinishing());
    }

    @Test
    public void dragNeedsEditModeAndTheHandleAndMovesRowsUpToo() throws Exception {
        CateActivity cate = openList();
        // Before edit mode the handle is hidden, so the drag lands where the handle would be and
        // the order stays.
        drag(list(cate), 0, 2);
        assertEquals(SEED, names(list(cate)));

        tapRight(cate);
        View name = list(cate).getChildAt(0).findViewById(R.id.cate_name_tv);
        // In edit mode, a press on the name instead of the handle must not start a drag either.
        touch(list(cate), MotionEvent.ACTION_DOWN, name.getLeft() + 5, name.getTop() + 5);
        touch(list(cate), MotionEvent.ACTION_MOVE, name.getLeft() + 5, list(cate).getChildAt(3).getTop() + 5);
        touch(list(cate), MotionEvent.ACTION_UP, name.getLeft() + 5, list(cate).getChildAt(3).getTop() + 5);
        assertEquals(SEED, names(list(cate)));

        drag(list(cate), 4, 1);
        assertEquals(Arrays.asList("饮料酒水", "冷冻食品", "休闲零食", "日用百货", "粮油调味"), names(list(cate)));
        // Dropping a row onto itself leaves the order unchanged.
        drag(list(cate), 2, 2);
        assertEquals(Arrays.asList("饮料酒水", "冷冻食品", "休闲零食", "日用百货", "粮油调味"), names(list(cate)));
    }

    @Test
    public void childLevelNeedsTitleAndDataAndEditsWithoutDeleteOrAdd() throws Exception {
        login();
        // Even with a TITLE extra, the screen stays the top level without data, so a child level
        // needs both.
        CateActivity top = loaded(start(CateActivity.class, new Intent().putExtra("TITLE", "饮料酒水")), 5);
        assertEquals("一级分类", top.titleTxt.getText().toString());
        // 日用百货 has no children, so tapping it starts no activity.
        list(top).performItemClick(row(list(top), "日用百货"), 2, 3);
        assertNull(shadowOf(top).getNextStartedActivity());

        list(top).performItemClick(row(list(top), "休闲零食"), 1, 2);
        CateActivity child = loaded((CateActivity) next(top), 2);
        // Child rows have no deeper level, so the arrow stays invisible; edit mode there offers
        // only the drag handle.
        assertEquals(View.INVISIBLE, list(child).getChildAt(0).findViewById(R.id.cate_arrow_img).getVisibility());
        tapRight(child);
        assertTrue(list(child).getChildAt(0).findViewById(R.id.cate_drag_img).isShown());
        assertFalse(list(child).getChildAt(0).findViewById(R.id.cate_delete_img).isShown());
        assertFalse(child.addLayout.isShown());
        // Moving the second child row first. Reopening from the top level then shows the server
        // kept that order.
        drag(list(child), 1, 0);
        tapRight(child);
        waitForToast("操作成功");
        CateActivity again = openList();
        list(again).performItemClick(row(list(again), "休闲零食"), 1, 2);
        assertEquals(Arrays.asList("膨化食品", "饼干糕点"), names(list(loaded((CateActivity) next(again), 2))));
    }

    @Test
    public void refusedSortOrDeleteLeaveTheScreenAsItWas() throws Exception {
        CateActivity cate = openList();
        tapRight(cate);
        synchronized (server) {
            ArrayNode cates = (ArrayNode) server.data().get("cates");
            // Removing the last category on the server makes the screen's five-row order name one
            // the server no longer has, so the sort is refused.
            cates.remove(cates.size() - 1);
        }
        tapRight(cate);
        waitForToast("分类不存在");
        assertEquals("完成", cate.rightTxt.getText().toString());
        assertTrue(cate.addLayout.isShown());

        // Clearing toasts makes the next wait match only the delete's own 分类不存在.
        ShadowToast.reset();
        // 冷冻食品 is the category just removed, so the confirmed delete is refused and the rows stay.
        click(row(list(cate), "冷冻食品").findViewById(R.id.cate_delete_img));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_cancel));
        waitForToast("分类不存在");
        assertEquals(SEED, names(list(cate)));
    }
}
