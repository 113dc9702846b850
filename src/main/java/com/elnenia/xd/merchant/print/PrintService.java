/*
 * IntentService runs onHandleIntent on one worker thread, one intent at a time. "action_print"
 * queues raw bytes. "action_print_ticket" formats a JSON string with PrintFormat and then queues
 * the result.
 */
package com.elnenia.xd.merchant.print;

import android.app.IntentService;
import android.content.Intent;

import java.util.ArrayList;

public class PrintService extends IntentService {

	public PrintService() {
		super("PrintService");
	}

	public PrintService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent workIntent) {
		if (workIntent != null && workIntent.getAction() != null) {
			if (workIntent.getAction().equals("action_print")) {
				final byte[] print_extra = workIntent.getByteArrayExtra("print_extra");
				print(print_extra);
			}else if(workIntent.getAction().equals("action_print_ticket")){
				String print_extra = workIntent.getStringExtra("print_extra");
				// format returns null for an empty or malformed string, and that value is passed
				// to the queue as is.
				ArrayList<byte[]> data = PrintFormat.format(print_extra);
				printTicket(data);
			}
		}
	}

	private void printTicket(ArrayList<byte[]> data) {
		PrintQueue.getQueue(getApplicationContext()).add(data);
	}
	private void print(byte[] print_extra) {
		// Null and empty byte arrays are dropped here, not queued.
		if (print_extra != null && print_extra.length > 0) {
			PrintQueue.getQueue(getApplicationContext()).add(print_extra);
		}
	}
}
