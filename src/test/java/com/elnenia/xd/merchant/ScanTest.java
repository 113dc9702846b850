/*
 * Drives the merchant app's barcode scanner under Robolectric by playing the camera's part.
 * createSurface fires the preview surface callbacks so the scanner opens its camera, nv21 paints a
 * landscape frame holding an EAN-13 code, and frame hands that frame to the one-shot preview
 * callback, which it reads out of ShadowCamera by reflection. After each frame the tests wait for
 * the info panel or a toast, then check the dialogs, the goods data on the shared server (read
 * under its lock) and the activities started. waitForScanning must run before the next frame is
 * fed, because frame asserts that the scanner has asked for one.
 */
package com.elnenia.xd.merchant;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnenia.business.api.bean.ROScan;
import com.elnenia.xd.merchant.activity.HomeActivity;
import com.elnenia.xd.merchant.activity.product.CaptureActivity;
import com.elnenia.xd.merchant.activity.product.GoodsDetailActivity;
import com.elnenia.xd.merchant.activity.product.GoodsManagerActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.ixmenix.utils.Jackson;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScanTest extends AppTestBase {

    /**
     * Sensor frame size in landscape, 640 pixels per row and 480 rows; nv21's buffer size and
     * index arithmetic both depend on these.
     */
    private static final int W = 640, H = 480;

    /** Opens the scanner and creates its preview surface, as the window would. */
    private static CaptureActivity openScanner(Intent intent) {
        login();
        CaptureActivity scanner = start(CaptureActivity.class, intent);
        createSurface(scanner);
        return scanner;
    }

    /**
     * Calls surfaceCreated on every callback registered with preview_view's fake holder, copying
     * the callbacks to an array first so a callback that changes the list cannot disturb the loop.
     * The camera stays closed until this runs, as job1 checks.
     */
    private static void createSurface(CaptureActivity scanner) {
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) scanner.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
            callback.surfaceCreated(holder);
        }
    }

    /**
     * The declaring class is passed in because getDeclaredField finds only fields declared on that
     * exact class, not inherited ones.
     */
    private static Object field(Object o, Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Reads the camera manager's private camera field; it is null while no camera is open, and
     * wantsFrame relies on that.
     */
    private static Camera camera(CaptureActivity scanner) throws Exception {
        return (Camera) field(scanner.getCameraManager(), scanner.getCameraManager().getClass(), "camera");
    }

    /** True while the scanner waits for a preview frame. */
    private static boolean wantsFrame(CaptureActivity scanner) throws Exception {
        // Both an open camera and a stored previewCallback are required, so a closed camera counts
        // as not waiting.
        Camera camera = camera(scanner);
        return camera != null && field(shadowOf(camera), ShadowCamera.class, "previewCallback") != null;
    }

    /** Hands one preview frame to the scanner; like a camera, the one-shot callback is used up. */
    private static void frame(CaptureActivity scanner, byte[] nv21) throws Exception {
        assertTrue("no frame asked for", wantsFrame(scanner));
        ShadowCamera camera = shadowOf(camera(scanner));
        Field callback = ShadowCamera.class.getDeclaredField("previewCallback");
        callback.setAccessible(true);
        Camera.PreviewCallback oneShot = (Camera.PreviewCallback) callback.get(camera);
        // The field is cleared before the callback runs so that a new frame request made inside
        // onPreviewFrame survives; clearing it afterwards would wipe that request and stall
        // scanning.
        callback.set(camera, null);
        oneShot.onPreviewFrame(nv21, camera(scanner));
    }

    /**
     * An NV21 frame as the sensor gives it (landscape), holding an EAN-13 code that reads upright
     * once the portrait screen's frame is turned a quarter clockwise; null code gives a blank frame.
     */
    private static byte[] nv21(String code) throws Exception {
        // NV21 is a full W×H luma plane followed by interleaved chroma at quarter size: 307200 +
        // 153600 = 460800 bytes for 640×480.
        byte[] data = new byte[W * H * 3 / 2];
        Arrays.fill(data, 0, W * H, (byte) 255);
        // White luma with neutral chroma (128) gives a plain white frame, which is what a null
        // code returns.
        Arrays.fill(data, W * H, data.length, (byte) 128);
        if (code != null) {
            BitMatrix m = new EAN13Writer().encode(code, BarcodeFormat.EAN_13, 340, 120);
            // For a 340-wide, 120-high matrix, left = (480 - 340) / 2 = 70 and top = (640 - 120) /
            // 2 = 260, which centres the code.
            int left = (H - m.getWidth()) / 2, top = (W - m.getHeight()) / 2;
            for (int r = 0; r < m.getHeight(); r++) {
                for (int c = 0; c < m.getWidth(); c++) {
                    if (m.get(c, r)) {
                        // Matrix column c goes to sensor row H - 1 - (left + c) and matrix row r
                        // goes to sensor column top + r. For example, c = 0, r = 0 lands at row
                        // 409, column 260, index 409 * 640 + 260 = 262020.
                        data[(H - 1 - (left + c)) * W + top + r] = 0;
                    }
                }
            }
        }
        return data;
    }

    /**
     * Use this only for frames whose code should reach the info panel; with a blank frame or a
     * failed lookup, waitForInfo would keep waiting.
     */
    private static void scan(CaptureActivity scanner, String code) throws Exception {
        frame(scanner, nv21(code));
        waitForInfo(scanner);
    }

    private static void waitForInfo(final CaptureActivity scanner) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return scanner.findViewById(R.id.info_layout).isShown();
            }
        });
    }

    /**
     * Asserts that the latest dialog is still showing, then returns its root view through the
     * cancel button; every dialog helper goes through this check.
     */
    private static View dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("no dialog shown", d != null && d.isShowing());
        return d.findViewById(R.id.my_dialog_cancel).getRootView();
    }

    private static String hint() {
        return ((EditText) dialog().findViewById(R.id.my_dialog_content1)).getHint().toString();
    }

    /**
     * Fills the dialog's entry field and always presses sure, so passing an empty string exercises
     * the refusal path.
     */
    private static void type(String text) {
        ((EditText) dialog().findViewById(R.id.my_dialog_content1)).setText(text);
        click(dialog().findViewById(R.id.my_dialog_sure));
    }

    /**
     * Searches the server's goods for goods_id while holding the server lock, and throws
     * AssertionError rather than returning a default when the id is absent.
     */
    private static int storage(long goodsId) {
        synchronized (server) {
            for (org.codehaus.jackson.JsonNode g : server.data().path("goods")) {
                if (g.path("goods_id").asLong() == goodsId) {
                    return g.path("goods_storage").asInt();
                }
            }
        }
        throw new AssertionError("no goods " + goodsId);
    }

    private static void waitForScanning(final CaptureActivity scanner) throws Exception {
        // Advances the main looper's clock by 600 ms so messages posted with up to that delay run,
        // then waits until the scanner asks for a frame again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return wantsFrame(scanner);
            }
        });
    }

    @Test
    public void job1_aPreviewFrameWithABarcodeIsDecodedAndLookedUp() throws Exception {
        login();
        HomeActivity home = start(HomeActivity.class, null);
        click(home.rightImg);
        final CaptureActivity scanner = (CaptureActivity) next(home);
        // The home screen's right image opens the scanner; its camera stays closed until the
        // surface exists and previews once it does.
        assertFalse(scanner.getCameraManager().isOpen());
        createSurface(scanner);
        assertTrue(shadowOf(camera(scanner)).isPreviewing());

        // A blank frame decodes to nothing, so the scanner must ask for another frame and keep the
        // info panel hidden.
        frame(scanner, nv21(null));
        waitForScanning(scanner);
        assertFalse(scanner.findViewById(R.id.info_layout).isShown());

        scan(scanner, "6920000010004");
        assertEquals("青岛啤酒 500ml\n6920000010004\n", visibleText(scanner.findViewById(R.id.info_layout)));
        // After a decode the scanner stops asking for frames and vibrates once for 200 ms.
        assertFalse(wantsFrame(scanner));
        assertEquals(200L, shadowOf((Vibrator) scanner.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void job2_aStockedProductGetsItsStorageToppedUpOrOpensItsDetail() throws Exception {
        CaptureActivity scanner = openScanner(null);
        scan(scanner, "6920000010004");
        // Goods 4 holds 8, so typing 5 into the top-up dialog must leave 13 on the server; the
        // dialog and panel then close and scanning restarts.
        assertEquals("请输入补充库存数量", hint());
        type("5");
        waitForToast("保存成功");
        assertEquals(8 + 5, storage(4));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(scanner.findViewById(R.id.info_layout).isShown());
        waitForScanning(scanner);

        scan(scanner, "6920000010004");
        // The same dialog's third text row opens the detail screen for goods 4 in category 13
        // instead of topping up.
        click(dialog().findViewById(R.id.my_dialog_content3_text));
        Intent detail = shadowOf(scanner).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(4L, detail.getLongExtra("GOODS_ID", 0));
        assertEquals(13L, detail.getLongExtra("CATE_ID", 0));
    }

    @Test
    public void job3_anUnknownCodeOffersToAddItOrScansOn() throws Exception {
        CaptureActivity scanner = openScanner(null);
        scan(scanner, "6920000099993");
        // An unknown code shows only its barcode line and asks whether to add the goods; cancel
        // hides the panel and scanning resumes.
        assertEquals("6920000099993\n", visibleText(scanner.findViewById(R.id.info_layout)));
        assertEquals("店里无此商品，是否现在新增",
                ((TextView) dialog().findViewById(R.id.my_dialog_content)).getText().toString());
        click(dialog().findViewById(R.id.my_dialog_cancel));
        assertFalse(scanner.findViewById(R.id.info_layout).isShown());
        waitForScanning(scanner);

        scan(scanner, "6920000099993");
        // Confirming sends the lookup result as JSON_DATA, with exist 0 and the scanned barcode,
        // to the detail screen.
        click(dialog().findViewById(R.id.my_dialog_sure));
        Intent add = shadowOf(scanner).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), add.getComponent().getClassName());
        ROScan sent = Jackson.toObject(add.getStringExtra("JSON_DATA"), ROScan.class);
        assertEquals(0, sent.exist);
        assertEquals("6920000099993", sent.goods_info.barcode);
    }

    @Test
    public void job4_aTypedBarcodeIsLookedUpAndAnEmptyOneRefused() throws Exception {
        CaptureActivity scanner = openScanner(null);
        // edit_img opens a typed entry. An empty code is refused by toast and the same entry stays
        // up, while a known code reaches the panel and then the top-up hint.
        click(scanner.findViewById(R.id.edit_img));
        assertEquals("请输入条码", hint());
        type("");
        assertEquals("请输入条码", ShadowToast.getTextOfLatestToast());
        assertEquals("请输入条码", hint());
        type("6920000010002");
        waitForInfo(scanner);
        assertEquals("百事可乐 330ml\n6920000010002\n", visibleText(scanner.findViewById(R.id.info_layout)));
        assertEquals("请输入补充库存数量", hint());
    }

    @Test
    public void job5_theFlashButtonTogglesTheTorch() throws Exception {
        CaptureActivity scanner = openScanner(null);
        ImageView flash = (ImageView) scanner.findViewById(R.id.flash_img);
        click(flash);
        // Each click flips the camera parameters between torch and off and swaps the button image
        // to match.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera(scanner).getParameters().getFlashMode());
        assertEquals(R.drawable.flash_open, shadowOf(flash.getDrawable()).getCreatedFromResId());
        click(flash);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera(scanner).getParameters().getFlashMode());
        assertEquals(R.drawable.flash_close, shadowOf(flash.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void job6_leavingTheScannerReloadsTheGoodsManager() throws Exception {
        login();
        final GoodsManagerActivity m = start(GoodsManagerActivity.class, null);
        final View tabs = m.findViewById(R.id.goods_manager_viewgroup);
        // The tabs start at 7 on sale and 6 waiting. Each pass takes goods[taken] off sale on the
        // server while the scanner is open, so after leaving, the tabs must read 7 - taken and 6 +
        // taken: 7/6, then 6/7, then 5/8.
        for (final int taken : new int[]{0, 1, 2}) {
            waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return visibleText(tabs).equals("出售中(" + (7 - taken) + ")\n待上架(" + (6 + taken) + ")\n");
                }
            });
            // The last pass only checks the counts left by the second visit.
            if (taken == 2) {
                break;
            }
            click(m.rightImg);
            shadowOf(Looper.getMainLooper()).idle();
            ListView sheet = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_popup_section);
            assertEquals("扫码添加", sheet.getItemAtPosition(0));
            sheet.performItemClick(sheet.getChildAt(0), 0, 0);
            CaptureActivity scanner = (CaptureActivity) next(m);
            // The data changes while the scanner is in front, so only a reload on return can make
            // it show.
            synchronized (server) {
                ((ObjectNode) server.data().path("goods").get(taken)).put("goods_state", 0);
            }
            // The first visit leaves by the system back press and the second by the screen's back
            // button; both must finish the scanner.
            if (taken == 0) {
                scanner.onBackPressed();
            } else {
                click(scanner.backBtn);
            }
            assertTrue(scanner.isFinishing());
        }
        assertEquals(1, ((ViewPager) m.findViewById(R.id.goods_manager_viewpager)).getCurrentItem());
    }

    @Test
    public void storageEntryMustBeGivenAndKeepStockAboveZeroAndCancelScansOn() throws Exception {
        CaptureActivity scanner = openScanner(null);
        scan(scanner, "6920000010004");
        // An empty entry is refused by toast. -100 would take stock 8 below zero, so it is refused
        // with the dialog kept and stock still 8; -3 is accepted, giving 8 - 3 = 5.
        type("");
        assertEquals("请输入补充库存数量", ShadowToast.getTextOfLatestToast());
        type("-100");
        waitForToast("库存不能小于0");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(8, storage(4));
        type("-3");
        waitForToast("保存成功");
        assertEquals(5, storage(4));
        waitForScanning(scanner);

        scan(scanner, "6920000010004");
        // Cancel on the top-up dialog closes it and the panel without saving, and scanning
        // resumes.
        click(dialog().findViewById(R.id.my_dialog_cancel));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(scanner.findViewById(R.id.info_layout).isShown());
        waitForScanning(scanner);
    }

    @Test
    public void aLookupThatFailsScansOn() throws Exception {
        CaptureActivity scanner = openScanner(null);
        System.setProperty("http.proxyPort", "1"); // nothing listens there
        try {
            // Uses frame rather than scan because a failed lookup shows a toast, not the panel.
            // The finally restores the server port so that the retry and later tests reach the
            // server.
            frame(scanner, nv21("6920000010004"));
            waitForToast("加载失败，请检查网络连接");
        } finally {
            System.setProperty("http.proxyPort", Integer.toString(server.port()));
        }
        waitForScanning(scanner);
        scan(scanner, "6920000010004");
    }

    @Test
    public void pauseReleasesTheCameraAndResumeReopensItOnTheKeptSurface() throws Exception {
        login();
        // setup drives create, start and resume, but the camera opens only once createSurface
        // runs.
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class).setup();
        CaptureActivity scanner = controller.get();
        createSurface(scanner);
        Camera first = camera(scanner);
        controller.pause();
        assertTrue(shadowOf(first).isReleased());
        assertFalse(scanner.getCameraManager().isOpen());

        // resume must reopen the camera and ask for a frame without another surfaceCreated, so the
        // scanner has to keep the surface it was given.
        controller.resume();
        assertTrue(scanner.getCameraManager().isOpen());
        assertTrue(wantsFrame(scanner));
        scan(scanner, "6920000010004");
        assertEquals("请输入补充库存数量", hint());
    }
}
