package com.elnenia.xd.merchant;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnenia.xd.merchant.activity.order.OrderDetailActivity;
import com.elnenia.xd.merchant.activity.store.PrinterActivity;
import com.elnenia.xd.merchant.activity.store.StoreActivity;
import com.elnenia.xd.merchant.print.PrintManager;
import com.elnenia.xd.merchant.print.PrintQueue;
import com.elnenia.xd.merchant.print.PrintService;
import com.elnenia.xd.merchant.print.PrintUtil;
import com.elnenia.xd.merchant.print.WeiposPrinter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import cn.zenvavan.pos.sdk.LatticePrinter;
import cn.zenvavan.pos.sdk.execption.DeviceStatusException;
import cn.zenvavan.pos.sdk.impl.WeiposImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PrintingTest extends AppTestBase {
    private static final String PRINTER = "00:11:22:33:44:55";

    private BluetoothAdapter adapter;
    private final Set<BluetoothDevice> bonded = new HashSet<BluetoothDevice>();

    @Before
    public void bluetoothOn() throws Exception {
        // A bus of its own for each test: activities of earlier tests are never stopped.
        clearStatic(de.greenrobot.event.EventBus.class, "defaultInstance");
        clearStatic(com.ypy.eventbus.EventBus.class, "defaultInstance");
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
    }

    @After
    public void resetPrinting() throws Exception {
        Object queue = clearStatic(PrintQueue.class, "mInstance");
        if (queue != null) {
            Field worker = PrintQueue.class.getDeclaredField("mWorker");
            worker.setAccessible(true);
            ((ExecutorService) worker.get(queue)).shutdownNow();
        }
        clearStatic(PrintManager.class, "mPrintManager");
        clearStatic(WeiposImpl.class, "instance");
        Field inited = WeiposPrinter.class.getDeclaredField("inited");
        inited.setAccessible(true);
        inited.setBoolean(null, false);
    }

    private BluetoothDevice device(String address, String name, boolean isBonded) {
        BluetoothDevice d = adapter.getRemoteDevice(address);
        shadowOf(d).setName(name);
        shadowOf(d).setBondState(isBonded ? BluetoothDevice.BOND_BONDED : BluetoothDevice.BOND_NONE);
        if (isBonded) {
            bonded.add(d);
        }
        shadowOf(adapter).setBondedDevices(bonded);
        return d;
    }

    /** A bonded printer saved as PrinterActivity's 连接 saves it. */
    private void savePrinter() {
        device(PRINTER, "GP-58", true);
        PrintUtil.setDefaultBluetoothDeviceAddress(RuntimeEnvironment.getApplication(), PRINTER);
    }

    private BluetoothSocket socket() throws IOException {
        return adapter.getRemoteDevice(PRINTER).createRfcommSocketToServiceRecord(
                UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
    }

    /** Runs the print service that the app asked for, as Android would. */
    private static void runPrintService() throws Exception {
        final Intent[] started = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
                return started[0] != null;
            }
        });
        assertEquals(PrintService.class.getName(), started[0].getComponent().getClassName());
        Robolectric.buildIntentService(PrintService.class, started[0]).create().handleIntent();
    }

    /** The bytes that reach the printer's socket up to a ticket's closing feed (ESC d 4). */
    private byte[] printed() throws Exception {
        final InputStream in = shadowOf(socket()).getOutputStreamSink();
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() throws IOException {
                while (in.available() > 0) {
                    out.write(in.read());
                }
                return new String(out.toByteArray(), "ISO-8859-1").endsWith("\u001bd\u0004");
            }
        });
        return out.toByteArray();
    }

    /** True when the printed bytes hold the parts one after the other (text parts in GBK). */
    private static boolean has(byte[] bytes, Object... parts) throws Exception {
        ByteArrayOutputStream seq = new ByteArrayOutputStream();
        for (Object part : parts) {
            if (part instanceof String) {
                seq.write(((String) part).getBytes("GBK"));
            } else {
                for (int b : (int[]) part) {
                    seq.write(b);
                }
            }
        }
        return new String(bytes, "ISO-8859-1").contains(new String(seq.toByteArray(), "ISO-8859-1"));
    }

    private static int[] cmd(int... bytes) {
        return bytes;
    }

    private static final int[] LEFT = {0x1B, 0x61, 0}, CENTER = {0x1B, 0x61, 1}, RIGHT = {0x1B, 0x61, 2};
    private static final int[] NORMAL = {0x1D, 0x21, 0}, TALL = {0x1D, 0x21, 1}, BIG = {0x1D, 0x21, 0x11};
    private static final int[] BOLD = {0x1B, 0x45, 1}, BOLD_OFF = {0x1B, 0x45, 0}, FEED1 = {0x1B, 0x64, 1};

    private static OrderDetailActivity openDetail(long orderId) throws Exception {
        login();
        final OrderDetailActivity detail = start(OrderDetailActivity.class,
                new Intent().putExtra("ORDER_ID", orderId));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return visibleText(detail.getWindow().getDecorView()).contains("望京花园3号楼");
            }
        });
        return detail;
    }

    @Test
    public void orderTicketReachesTheBluetoothPrinterInGbkWithItsCommands() throws Exception {
        savePrinter();
        OrderDetailActivity detail = openDetail(1001);
        click(detail.rightImg);
        runPrintService();
        byte[] b = printed();
        assertTrue(has(b, CENTER, BIG, "芝麻便利店", LEFT, NORMAL, FEED1));
        assertTrue(has(b, BOLD, CENTER, BIG, "#12  已在线支付", BOLD_OFF));
        assertTrue(has(b, LEFT, NORMAL, "可口可乐 330ml", LEFT, NORMAL, FEED1, RIGHT, NORMAL, "x4  12.00"));
        assertTrue(has(b, RIGHT, TALL, "合计：￥26.90", LEFT, NORMAL, FEED1));
        assertTrue(has(b, BOLD, LEFT, NORMAL, "备注：请尽快送达", BOLD_OFF));
    }

    @Test
    public void aTapBeforeTheDetailHasComePrintsTheOpenedOrder() throws Exception {
        savePrinter();
        login();
        synchronized (server) { // the detail's reply waits
            click(start(OrderDetailActivity.class, new Intent().putExtra("ORDER_ID", 1001L)).rightImg);
        }
        runPrintService();
        assertTrue(has(printed(), BOLD, CENTER, BIG, "#12  已在线支付", BOLD_OFF));
    }

    @Test
    public void printIsRefusedWithoutASavedPrinterAndWhenTappedTooFast() throws Exception {
        device(PRINTER, "GP-58", true);
        OrderDetailActivity detail = openDetail(1001);
        click(detail.rightImg);
        assertEquals(detail.getString(R.string.printer_bt_closed), ShadowToast.getTextOfLatestToast());
        click(detail.rightImg);
        assertEquals(detail.getString(R.string.printer_too_fast), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void aPrinterThatCannotBeReachedIsToldOnTheOrderScreen() throws Exception {
        savePrinter();
        BluetoothSocket socket = socket();
        socket.close();
        shadowOf(socket).setConnectException(new IOException("连接被拒绝"));
        OrderDetailActivity detail = openDetail(1001);
        click(detail.rightImg);
        runPrintService();
        waitForToast("打印失败，请检查打印机：连接被拒绝");
    }

    private static View row(PrinterActivity screen, int index) {
        ListView list = (ListView) screen.findViewById(R.id.list_bond_device);
        return list.getAdapter().getView(index, null, list);
    }

    private static String rows(PrinterActivity screen) {
        ListView list = (ListView) screen.findViewById(R.id.list_bond_device);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(visibleText(row(screen, i)).replace('\n', ' '));
        }
        return sb.toString();
    }

    private static void tapRowButton(PrinterActivity screen, int index) {
        click(row(screen, index).findViewById(R.id.btn_adapter_bt_has_bond));
    }

    @Test
    public void printerScreenListsDevicesAndConnectsBondsAndDisconnects() throws Exception {
        device(PRINTER, "GP-58", true);
        BluetoothDevice other = device("00:11:22:33:44:66", null, false);
        login();
        ActivityController<StoreActivity> store = Robolectric.buildActivity(StoreActivity.class).setup();
        TextView status = (TextView) store.get().findViewById(R.id.connect_to_printer_status);
        assertEquals("未连接", status.getText().toString());
        click(store.get().findViewById(R.id.connect_to_printer));
        PrinterActivity screen = (PrinterActivity) next(store.get());
        assertTrue(screen.findViewById(R.id.list_bond_device).isShown());
        assertTrue(adapter.isDiscovering());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, other));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("GP-58 连接 未知设备 连接 ", rows(screen));

        tapRowButton(screen, 0);
        assertEquals("GP-58 断开 未知设备 连接 ", rows(screen));
        store.pause().resume();
        assertEquals("已连接", status.getText().toString());

        // An unbonded device is bonded first: a spinner until the bond is made.
        View bonding = row(screen, 1);
        click(bonding.findViewById(R.id.btn_adapter_bt_has_bond));
        assertEquals("未知设备\n", visibleText(bonding));
        assertEquals(View.VISIBLE, bonding.findViewById(R.id.printer_progress).getVisibility());
        shadowOf(other).setBondState(BluetoothDevice.BOND_BONDED);
        bonded.add(other);
        shadowOf(adapter).setBondedDevices(bonded);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, other));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("GP-58 连接 未知设备 断开 ", rows(screen));

        tapRowButton(screen, 1);
        assertEquals("GP-58 连接 未知设备 连接 ", rows(screen));
        store.pause().resume();
        assertEquals("未连接", status.getText().toString());
    }

    @Test
    public void testPrintSendsTheDemoTicketAndReusesTheConnection() throws Exception {
        savePrinter();
        PrinterActivity screen = start(PrinterActivity.class, null);
        click(screen.findViewById(R.id.test_printer));
        runPrintService();
        byte[] b = printed();
        assertTrue(has(b, CENTER, NORMAL, cmd(0x1D, 0x76, 0x30, 0, 4, 0, 16, 0, 0xFF, 0xFF, 0xFF, 0xFF)));
        assertTrue(has(b, BOLD, CENTER, NORMAL, "打印测试", BOLD_OFF));
        waitForToast("打印机已连接");
        int toasts = ShadowToast.shownToastCount();
        click(screen.findViewById(R.id.test_printer));
        runPrintService();
        assertTrue(has(printed(), RIGHT, NORMAL, "Test OK"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void switchAsksBeforeTurningBluetoothOn() throws Exception {
        shadowOf(adapter).setEnabled(false);
        device(PRINTER, "GP-58", true);
        PrinterActivity screen = start(PrinterActivity.class, null);
        View list = screen.findViewById(R.id.list_bond_device);
        assertFalse(list.isShown());
        click(screen.findViewById(R.id.printer_switch));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_negative_button));
        assertFalse(list.isShown());
        click(screen.findViewById(R.id.printer_switch));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_positive_button));
        assertTrue(list.isShown());
        Intent ask = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        shadowOf(screen).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertEquals("您已拒绝使用蓝牙", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void posPrinterGetsTheTicketLines() throws Exception {
        PrintManager.getManager().setType(PrintManager.TYPE_WEIPOS);
        OrderDetailActivity detail = openDetail(1001);
        click(detail.rightImg);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return WeiposImpl.as().getPrinted().size() > 0;
            }
        });
        List<String> lines = WeiposImpl.as().getPrinted();
        assertEquals("text:LARGE:NORMAL:       芝麻便利店", lines.get(0));
        assertEquals("text:LARGE:BOLD:    #12  已在线支付", lines.get(1));
        // Right-aligned on a 32-column line; a wide character takes two columns.
        assertTrue(lines.contains("text:MEDIUM:NORMAL:" + String.format("%32s", "x4  12.00")));
        assertTrue(lines.contains("text:MEDIUM:NORMAL:" + String.format("%19s", "") + "合计：￥26.90"));
        assertEquals("feed:5", lines.get(lines.size() - 1));
    }

    @Test
    public void posPrinterThatFailsToOpenIsToldAndTriedAgain() throws Exception {
        PrintManager.getManager().setType(PrintManager.TYPE_WEIPOS);
        final boolean[] fail = {true};
        Field instance = WeiposImpl.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, new WeiposImpl() {
            public LatticePrinter openLatticePrinter() throws DeviceStatusException {
                if (fail[0]) {
                    throw new DeviceStatusException("打印机未就绪");
                }
                return super.openLatticePrinter();
            }
        });
        OrderDetailActivity detail = openDetail(1001);
        click(detail.rightImg);
        assertEquals(detail.getString(R.string.printer_bt_closed), ShadowToast.getTextOfLatestToast());
        fail[0] = false;
        assertTrue(PrintManager.getManager().isConnected(detail));
    }
}
