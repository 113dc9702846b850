/*
 * Exercises shared components directly under Robolectric: a StatService that keeps rows in a local
 * database and hands them to an IStatUpload in batches, the loading and edit-text dialogs, the
 * loading/reload view, the duration formatter and the day-file logger. Statistics tests keep their
 * StatService in one field, so the @After method can terminate its worker even when an assertion
 * fails. That method also clears the static dialog held by LoadingDialogUtil, so each test starts
 * without one. Uploads are observed through Upload, whose answer flag decides whether a batch
 * counts as delivered.
 */
package com.elnenia.xd.merchant;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnenia.xd.merchant.ui.LoadingAndReloadView;
import com.elnenia.xd.merchant.ui.dialog.CustomEditTextDialog;
import com.elnenia.xd.merchant.ui.dialog.LoadingDialog;
import com.elnenia.xd.merchant.util.DateUtil;
import com.elnenia.xd.merchant.util.LoadingDialogUtil;
import com.ixmenix.utils.LogUtils;
import com.ixmenix.utils.stat.DbStatService;
import com.ixmenix.utils.stat.IStatUpload;
import com.ixmenix.utils.stat.StatService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shared components no screen calls yet, called as a screen would. */
public class ComponentsTest extends AppTestBase {

    /** A caller's uploader: records each batch and answers as told. */
    static class Upload implements IStatUpload {
        /**
         * Batches in the order they arrive. The service's worker adds to it and the test thread
         * reads it, so both methods lock the same object.
         */
        final List<String> sent = new ArrayList<String>();
        /**
         * Volatile because the test thread flips it without the lock, and the worker must see the
         * new value on its next upload.
         */
        volatile boolean answer = true;

        /**
         * The batch is recorded before the answer is returned, so a refused upload still appears
         * in sent.
         */
        public synchronized boolean upload(String data) {
            sent.add(data);
            return answer;
        }

        /**
         * Returns a copy, so the test can count or compare it without racing the worker's next
         * add.
         */
        synchronized List<String> sent() {
            return new ArrayList<String>(sent);
        }
    }

    private StatService stat;

    @After
    public void stopComponents() throws Exception {
        // Null when no service was built, or when a test already terminated its own and cleared
        // the field.
        if (stat != null) {
            stat.terminate();
        }
        // The field is static, so clearing it keeps one test's dialog from reaching the next test.
        clearStatic(LoadingDialogUtil.class, "mLoadingDialog");
    }

    private static Activity screen() {
        // setup() runs the activity through create, start and resume, so dialogs and views attach
        // to a live window.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Builds the form body expected for one batch, with the same device name that startStat passes
     * to StatService. For example, batch("r6;") gives content=r6%3B&device=pos+1, because
     * URLEncoder turns ';' into %3B and a space into '+'.
     */
    private static String batch(String rows) throws Exception {
        return "content=" + URLEncoder.encode(rows, "UTF-8") + "&device=" + URLEncoder.encode("pos 1", "UTF-8");
    }

    /**
     * Opens a second DbStatService on the same application to count the rows still stored. It
     * closes it on every call because callers poll this repeatedly.
     */
    private static long rows() {
        DbStatService db = new DbStatService(RuntimeEnvironment.getApplication());
        long n = db.count();
        db.close();
        return n;
    }

    /**
     * All rows are queued before start(), so they are already stored when the worker begins. The
     * service is kept in the field for cleanup.
     */
    private StatService startStat(Upload upload, int rows) {
        stat = new StatService(RuntimeEnvironment.getApplication(), "pos 1", upload);
        for (int i = 1; i <= rows; i++) {
            stat.add("r" + i);
        }
        stat.start();
        return stat;
    }

    @Test
    public void statSendsRowsInBatchesDeletesThemAndStopsOnTerminate() throws Exception {
        final Upload upload = new Upload();
        // The expected bodies show five rows per batch, so six rows give two batches: r1 to r5,
        // then r6.
        startStat(upload, 6);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for both uploads and also for the rows to be deleted after they succeed.
                return upload.sent().size() == 2 && rows() == 0;
            }
        });
        assertEquals(Arrays.asList(batch("r1;r2;r3;r4;r5;"), batch("r6;")), upload.sent());

        stat.terminate();
        // The private worker thread is read by reflection so the test can join it and see that
        // terminate really ends it.
        Field f = StatService.class.getDeclaredField("thread");
        f.setAccessible(true);
        Thread worker = (Thread) f.get(stat);
        // A 3-second limit keeps a stuck worker from hanging the run; isAlive then shows whether
        // it stopped.
        worker.join(3000);
        assertFalse(worker.isAlive());
        // Cleared so @After does not terminate the service a second time.
        stat = null;
    }

    @Test
    public void rowsStayWhenUploadFailsAndAreSentAgain() throws Exception {
        final Upload upload = new Upload();
        // Every upload is refused from the start, so no batch can count as delivered.
        upload.answer = false;
        startStat(upload, 6);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return upload.sent().size() == 1;
            }
        });
        // After one refused batch all six rows are still stored: a failed upload deletes nothing.
        assertEquals(6, rows());

        upload.answer = true;
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // exec() is called on every poll to ask for another send pass once uploads are
                // accepted again.
                stat.exec();
                return upload.sent().size() == 3 && rows() == 0;
            }
        });
        // The refused batch is sent again with the same content, so it appears twice before the
        // last row.
        String first = batch("r1;r2;r3;r4;r5;");
        assertEquals(Arrays.asList(first, first, batch("r6;")), upload.sent());
    }

    @Test
    public void statBatchReadLeavesNoCursorOpen() {
        DbStatService db = new DbStatService(RuntimeEnvironment.getApplication());
        db.insert("r1");
        // Counts the close-guard errors before the read; the same count afterwards means get()
        // left no unclosed cursor.
        int open = ShadowCloseGuard.getErrors().size();
        // get(5) asks for up to five rows, and only one exists.
        assertEquals(Arrays.asList("r1"), db.get(5));
        assertEquals(open, ShadowCloseGuard.getErrors().size());
        db.close();
    }

    @Test
    public void statKeepsAtMost1000Rows() {
        stat = new StatService(RuntimeEnvironment.getApplication(), "pos 1", new Upload());
        // Adds 1005 rows, r0 to r1004: five more than the cap.
        for (int i = 0; i < 1005; i++) {
            stat.add("r" + i);
        }
        // Only 1000 rows remain; which rows were dropped is not checked.
        assertEquals(1000, rows());
    }

    @Test
    public void durationShowsHoursAndMinutes() {
        // 4920 s is 3600 + 1320, so 1 hour 22 minutes, with the hour padded to two digits. 1320 s
        // has no whole hour, so the hour part is left out.
        assertEquals("01时22分", DateUtil.getHHMMChineseFormat(4920));
        assertEquals("22分", DateUtil.getHHMMChineseFormat(1320));
    }

    @Test
    public void loadingDialogShowsItsTextAndCloses() {
        Activity screen = screen();
        LoadingDialogUtil.showLoadingDialog(screen);
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first instanceof LoadingDialog && first.isShowing());
        assertEquals("正在加载…", ((TextView) first.findViewById(R.id.tipTextView)).getText().toString());

        // Showing again with text replaces the first dialog instead of stacking a second one, so
        // the first must be closed.
        LoadingDialogUtil.showLoadingDialog(screen, "正在提交");
        Dialog second = ShadowDialog.getLatestDialog();
        assertFalse(first.isShowing());
        assertEquals("正在提交", ((TextView) second.findViewById(R.id.tipTextView)).getText().toString());
        // Not cancelable, so the back key cannot close it; only dismissLoadingDialog does.
        assertFalse(shadowOf(second).isCancelable());

        LoadingDialogUtil.dismissLoadingDialog();
        assertFalse(second.isShowing());
    }

    @Test
    public void editTextDialogRefusesEmptyEntryAndHandsOnText() throws Exception {
        final List<String> got = new ArrayList<String>();
        // The listener collects whatever the positive button hands on. The button listeners are
        // null, so only the dialog's own handling runs.
        new CustomEditTextDialog.Builder(screen()).setTitle("修改库存").setMessage("12")
                .setPositiveButton("确定", null).setNegativeButton("取消", null)
                .setOnInputEditTextListener(new CustomEditTextDialog.onInputEditTextListener() {
                    public void onGetText(String text) {
                        got.add(text);
                    }
                }).show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // visibleText lists the shown texts in order. The clear icon is shown because the field
        // starts out holding text.
        assertEquals("修改库存\n12\n取消\n确定\n", visibleText(dialog.getWindow().getDecorView()));
        EditText field = (EditText) dialog.findViewById(R.id.dialog_alert_edit);
        View clear = dialog.findViewById(R.id.dialog_alert_edit_del);
        assertTrue(clear.isShown());

        // Clearing empties the field and hides the clear icon again.
        click(clear);
        assertEquals("", field.getText().toString());
        assertFalse(clear.isShown());
        // An empty entry shows a toast, keeps the dialog open and hands nothing on.
        click(dialog.findViewById(R.id.dialog_alert_positive_button));
        assertEquals("输入信息不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        field.setText("30");
        click(dialog.findViewById(R.id.dialog_alert_positive_button));
        // Only the non-empty entry reaches the listener, and the dialog closes after it.
        assertEquals(Arrays.asList("30"), got);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void loadingViewSwitchesStatesAndRetries() {
        Activity screen = screen();
        LoadingAndReloadView view = new LoadingAndReloadView(screen);
        // Set as the content view so that isShown reflects the view's own state inside a real
        // window.
        screen.setContentView(view);
        ImageView icon = (ImageView) view.findViewById(R.id.loading_icon_indicator);
        // A one-element array lets the anonymous listener change a count that is captured as
        // final.
        final int[] retries = {0};

        view.showLoading();
        assertTrue(view.findViewById(R.id.loading_progressBar).isShown());
        assertEquals("正在加载…\n", visibleText(view));

        view.showLoadingError(new View.OnClickListener() {
            public void onClick(View v) {
                retries[0]++;
            }
        });
        assertFalse(view.findViewById(R.id.loading_progressBar).isShown());
        // getCreatedFromResId shows which drawable resource the icon was loaded from.
        assertEquals(R.drawable.no_network, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertTrue(visibleText(view).startsWith("加载失败，点击重试\n"));

        // A tap on refresh runs the retry listener and also switches back to the loading state.
        click(view.findViewById(R.id.loading_refresh));
        assertEquals(1, retries[0]);
        assertEquals("正在加载…\n", visibleText(view));

        view.showLoadingEmpty("暂无订单");
        assertEquals(R.drawable.no_order, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals("暂无订单\n", visibleText(view));

        view.showLoadingSuccess();
        // Success hides the whole view rather than a single child.
        assertFalse(view.isShown());
    }

    @Test
    public void logFileGetsEachLineInTheDaysFile() throws Exception {
        // The log file is placed under external storage, which is marked as mounted here.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LogUtils.IsOpenLogFile = true; // the app turns IsOpenLog on and sets LOG_FILE_PATH
        LogUtils.d("first line");
        LogUtils.e("tag", "second line");
        // The day's file is named yyyy-MM-dd.txt in LOG_FILE_PATH under external storage.
        File file = new File(Environment.getExternalStorageDirectory(), LogUtils.LOG_FILE_PATH + "/"
                + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".txt");
        String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        // Each entry is a newline, a 19-character timestamp of digits, dashes, spaces and colons,
        // a newline, the message and a newline. The tag passed to e() does not appear in the file.
        assertTrue(text, text.matches("(?s)\n[-0-9 :]{19}\nfirst line\n\n[-0-9 :]{19}\nsecond line\n"));
    }
}
