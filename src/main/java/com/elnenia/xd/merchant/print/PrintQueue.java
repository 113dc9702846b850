/*
 * Every add appends under the queue lock and submits a drain task. The worker takes all pending
 * blocks at once, checks that the saved printer is bonded, connects or reuses the socket, and
 * writes the blocks in order. Several adds made before one drain therefore go out in a single
 * pass, and the later drains find the queue empty and return. disconnect runs on the same worker,
 * so it waits behind print tasks already submitted.
 */
package com.elnenia.xd.merchant.print;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.ypy.eventbus.EventBus;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends print data to the default Bluetooth printer. Data is queued and written in order on one
 * worker thread over an RFCOMM (SPP) socket, which stays open for the next job. Connection changes
 * are posted as PrinterMsgType.MESSAGE_STATE_CHANGE, failures as PrinterMsgType.MESSAGE_TOAST.
 */
public class PrintQueue {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * One instance per process, built from the first context passed; later contexts are ignored.
     */
    private static PrintQueue mInstance;

    private Context mContext;

    /**
     * Shared by callers' threads and the worker; every access holds its lock.
     */
    private final ArrayList<byte[]> mQueue = new ArrayList<byte[]>();

    /**
     * One thread gives both the job order and exclusive use of the socket fields, which therefore
     * need no lock.
     */
    private final ExecutorService mWorker = Executors.newSingleThreadExecutor();

    // Used only on the worker thread.
    private BluetoothSocket mSocket;
    private String mSocketAddress;
    private OutputStream mOutputStream;

    private PrintQueue(Context context) {
        // The application context is kept so that no Activity is held by the singleton.
        mContext = context.getApplicationContext();
    }

    public static synchronized PrintQueue getQueue(Context context) {
        if (mInstance == null) {
            mInstance = new PrintQueue(context);
        }
        return mInstance;
    }

    public void add(byte[] data) {
        synchronized (mQueue) {
            mQueue.add(data);
        }
        print();
    }

    public void add(ArrayList<byte[]> data) {
        if (data == null) {
            return;
        }
        synchronized (mQueue) {
            mQueue.addAll(data);
        }
        print();
    }

    /**
     * Closes the printer connection; the next job connects to the saved printer again.
     */
    public void disconnect() {
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                if (mSocket != null) {
                    close();
                    postMsg(PrinterMsgType.MESSAGE_STATE_CHANGE, "打印机已断开");
                }
            }
        });
    }

    private void print() {
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                writeQueue();
            }
        });
    }

    private void writeQueue() {
        ArrayList<byte[]> blocks;
        synchronized (mQueue) {
            // Copying and then clearing lets callers keep adding while the worker writes outside
            // the lock.
            blocks = new ArrayList<byte[]>(mQueue);
            mQueue.clear();
        }
        if (blocks.isEmpty()) {
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // When this check fails, the drained blocks are dropped, not put back in the queue.
        if (!PrintUtil.isBondPrinter(mContext, adapter)) {
            postMsg(PrinterMsgType.MESSAGE_TOAST, "未连接蓝牙打印机，请先在打印机设置中连接");
            return;
        }
        try {
            OutputStream out = connect(adapter, PrintUtil.getDefaultBluetoothDeviceAddress(mContext));
            for (byte[] block : blocks) {
                // Null entries, possible through add(ArrayList), are skipped.
                if (block != null) {
                    out.write(block);
                }
            }
            out.flush();
        } catch (IOException e) {
            // Read before close clears it, to tell a lost live connection from a connection that
            // never opened.
            boolean wasConnected = mSocket != null;
            close();
            postMsg(PrinterMsgType.MESSAGE_TOAST, "打印失败，请检查打印机：" + e.getMessage());
            if (wasConnected) {
                postMsg(PrinterMsgType.MESSAGE_STATE_CHANGE, "打印机连接已断开");
            }
        }
    }

    /**
     * Reuses the open socket when it still goes to the given address, otherwise opens a new one.
     */
    private OutputStream connect(BluetoothAdapter adapter, String address) throws IOException {
        // A changed default address closes the old socket and connects to the new printer.
        if (mSocket != null && mSocket.isConnected() && address.equals(mSocketAddress)) {
            return mOutputStream;
        }
        close();
        // Discovery slows the connection down.
        adapter.cancelDiscovery();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
        try {
            socket.connect();
            mOutputStream = socket.getOutputStream();
        } catch (IOException e) {
            // On failure the new socket is closed and the exception passed on; the fields keep the
            // nulls that close set above.
            socket.close();
            throw e;
        }
        mSocket = socket;
        mSocketAddress = address;
        // Posted only when a new connection opens, not when a socket is reused.
        postMsg(PrinterMsgType.MESSAGE_STATE_CHANGE, "打印机已连接");
        return mOutputStream;
    }

    private void close() {
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
                // A failed close is only logged; the fields are cleared anyway so the next job
                // reconnects.
                e.printStackTrace();
            }
        }
        mSocket = null;
        mSocketAddress = null;
        mOutputStream = null;
    }

    private void postMsg(int type, String msg) {
        // Posted from the worker thread, where EventBus delivers to plain onEvent subscribers.
        EventBus.getDefault().post(new PrintMsgEvent(type, msg));
    }
}
