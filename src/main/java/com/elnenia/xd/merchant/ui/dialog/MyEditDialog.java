/*
 * Builds an input dialog with one or two text fields, an optional clickable text line and two
 * buttons. The constructor inflates the layout and caches the views; one of the two init overloads
 * then sets title, hints and buttons, and show() opens the dialog and asks for the soft keyboard
 * on the first field shortly after. The fields are public so callers read the typed text from them
 * in their button listeners, which must also close the dialog, since a button cancels on its own
 * only when its listener is null.
 */
package com.elnenia.xd.merchant.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnenia.xd.merchant.R;

import java.util.Timer;
import java.util.TimerTask;

public class MyEditDialog extends Dialog {

	private TextView titleTV;
	public EditText content1Edt, content2Edt;
	/**
	 * content3TV stays as the layout sets it until setContent3TVListener shows or hides it;
	 * neither init touches it.
	 */
	public TextView content3TV;
	public View content1Line, content2Line;
	private Button cancelBtn, sureBtn;
	private View titleLine;
	
	public MyEditDialog(Context context) {
		super(context, R.style.LoadingDialog);
		View dialogView = View.inflate(context, R.layout.my_edit_dialog, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		addContentView(dialogView, params);
		
		titleTV = (TextView) dialogView.findViewById(R.id.my_dialog_title);
		titleLine = dialogView.findViewById(R.id.my_dialog_title_line);
		content1Edt = (EditText) dialogView.findViewById(R.id.my_dialog_content1);
		content1Line = dialogView.findViewById(R.id.my_dialog_content1_line);
		content2Edt = (EditText) dialogView.findViewById(R.id.my_dialog_content2);
		content2Line = dialogView.findViewById(R.id.my_dialog_content2_line);
		content3TV = (TextView) dialogView.findViewById(R.id.my_dialog_content3_text);
		cancelBtn = (Button) dialogView.findViewById(R.id.my_dialog_cancel);
		sureBtn = (Button) dialogView.findViewById(R.id.my_dialog_sure);
	}
	
	public MyEditDialog init(String title, String content1Hint, String btn1, String btn2, final View.OnClickListener btn1Listener, final View.OnClickListener btn2Listener) {
		if (!TextUtils.isEmpty(title)) {
			titleTV.setText(title);
			titleTV.setVisibility(View.VISIBLE);
			titleLine.setVisibility(View.VISIBLE);
		} else {
			titleTV.setVisibility(View.GONE);
			titleLine.setVisibility(View.GONE);
		}
		content1Edt.setHint(content1Hint);
		// The second field and its divider are hidden here, so an instance first set up with two
		// fields drops back to one.
		content2Edt.setVisibility(View.GONE);
		content2Line.setVisibility(View.GONE);
		cancelBtn.setText(btn1);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (btn1Listener != null) {
					btn1Listener.onClick(v);
				} else {
					cancel();
				}
			}
		});
		sureBtn.setText(btn2);
		sureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (btn2Listener != null) {
					btn2Listener.onClick(v);
				} else {
					cancel();
				}
			}
		});
		return this;
	}
	
	/**
	 * Two-field form: the second field and its divider are shown, also after the single-field init
	 * on the same instance.
	 */
	public MyEditDialog init(String title, String content1Hint, String content2Hint, String btn1, String btn2, final View.OnClickListener btn1Listener, final View.OnClickListener btn2Listener) {
		if (!TextUtils.isEmpty(title)) {
			titleTV.setText(title);
			titleTV.setVisibility(View.VISIBLE);
			titleLine.setVisibility(View.VISIBLE);
		} else {
			titleTV.setVisibility(View.GONE);
			titleLine.setVisibility(View.GONE);
		}
		content1Edt.setHint(content1Hint);
		content2Edt.setHint(content2Hint);
		content2Edt.setVisibility(View.VISIBLE);
		content2Line.setVisibility(View.VISIBLE);
		cancelBtn.setText(btn1);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (btn1Listener != null) {
					btn1Listener.onClick(v);
				} else {
					cancel();
				}
			}
		});
		sureBtn.setText(btn2);
		sureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (btn2Listener != null) {
					btn2Listener.onClick(v);
				} else {
					cancel();
				}
			}
		});
		return this;
	}
	
	/**
	 * A non-null listener shows the extra text line and makes it clickable; null hides it but
	 * leaves any listener set earlier on the view.
	 */
	public void setContent3TVListener(View.OnClickListener clickListener) {
		if (clickListener != null) {
			content3TV.setVisibility(View.VISIBLE);
			content3TV.setOnClickListener(clickListener);
		} else {
			content3TV.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The keyboard request is scheduled before super.show() is called, so the 300 ms delay counts
	 * from just before the window opens.
	 */
	@Override
	public void show() {
		// 延时300毫秒后弹出软键盘
		final Timer timer= new Timer();
		TimerTask task = new TimerTask(){
			@Override
			public void run() {
				// This runs on the Timer's background thread once the delay has passed.
				InputMethodManager inputManager = (InputMethodManager) content1Edt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				// Flag 0 requests the keyboard with no extra show options; the request targets
				// content1Edt only, even when the second field is visible.
				inputManager.showSoftInput(content1Edt, 0);
				// Cancelling the Timer after its single run ends its background thread, since each
				// show() creates a new Timer.
				timer.cancel();
			}
		};
		timer.schedule(task, 300);
		super.show();
	}
	
}
