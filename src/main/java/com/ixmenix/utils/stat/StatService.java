/*
 * Queues statistics strings in DbStatService and uploads them from one background thread through
 * IStatUpload. add stores a row and wakes the thread once more than five rows are queued. The
 * thread fetches a batch, joins it with semicolons, and URL-encodes it with the device string into
 * a form body. It deletes the batch only after a successful upload. Call start once after
 * construction; terminate stops the loop and closes the database.
 */
package com.ixmenix.utils.stat;

import android.content.Context;

import com.ixmenix.utils.LogUtils;

import java.net.URLEncoder;
import java.util.List;

public class StatService {

	private Context context;
	private String statDeviceStr;

	private DbStatService dbService;

	private IStatUpload iStatUpload;
	private Thread thread;
	/**
	 * Cleared by exec to end the current wait early; the thread sets it back to true at the start
	 * of each pass.
	 */
	private volatile boolean isWait = true;
	private volatile boolean isTerminate = false;

	private final static int ON_TIME_UPLOAD_COUNT = 5;

	public StatService(Context _context, String _statDeviceStr,
			IStatUpload _iStatUpload) {
		this.context = _context;
		this.statDeviceStr = _statDeviceStr;
		this.iStatUpload = _iStatUpload;

		this.dbService = new DbStatService(this.context);

		this.thread = new Thread(new MyRunnable());
	}

	public void start() {
		this.thread.start();
	}

	public void terminate() {
		this.isTerminate = true;
		this.dbService.close();
	}

	public void exec() {
		this.isWait = false;
	}

	public void add(String content) {
		this.dbService.insert(content);
		long count = this.dbService.count();
		LogUtils.d("StatService->count=" + count);
		if (count > ON_TIME_UPLOAD_COUNT) {
			this.exec();
		}
	}

	private void sleepWait() {
		try {
			for (int i = 0; i < 30; i++) {
				// Waits at most 30 one-second steps, leaving as soon as exec or terminate runs.
				if (this.isWait && !this.isTerminate) {
					Thread.sleep(1000);
				} else {
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class MyRunnable implements Runnable {

		@Override
		public void run() {
			while (!isTerminate) {
				try {
					isWait = true;
					List<String> list = dbService.get(ON_TIME_UPLOAD_COUNT);
					if (list != null && list.size() > 0) {
						StringBuffer sb = new StringBuffer("");
						for (int i = 0; i < list.size(); i++) {
							sb.append(list.get(i)).append(";");
						}

						String data = "content="
								+ URLEncoder.encode(sb.toString(), "UTF-8")
								+ "&device="
								+ URLEncoder
										.encode(statDeviceStr, "UTF-8");

						// On failure the marked rows keep STATUS 1 and are sent again on the next
						// pass.
						if (iStatUpload.upload(data)) {
							dbService.delete();
							Thread.sleep(1000);
						} else {
							sleepWait();
						}
					} else {
						sleepWait();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
