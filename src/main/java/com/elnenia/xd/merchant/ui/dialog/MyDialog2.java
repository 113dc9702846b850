/*
 * Builds a two-button confirm dialog the same way as the one-button form: the constructor inflates
 * the layout and caches the title, divider, text and both buttons, and init fills them and returns
 * this for chaining before show(). Each button calls its own listener, or cancels the dialog when
 * that listener is null, so callers that pass a listener must close the dialog themselves.
 */
package com.elnenia.xd.merchant.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnenia.xd.merchant.R;

public class MyDialog2 extends Dialog {

	private Context context;
	private TextView titleTV, contentTV;
	private View titleLine;
	private Button cancelBtn, sureBtn;
	
	public MyDialog2(Context context) {
		super(context, R.style.LoadingDialog);
		View dialogView = View.inflate(context, R.layout.my_dialog2, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		addContentView(dialogView, params);
		
		titleTV = (TextView) dialogView.findViewById(R.id.my_dialog_title);
		titleLine = dialogView.findViewById(R.id.my_dialog_title_line);
		contentTV = (TextView) dialogView.findViewById(R.id.my_dialog_content);
		cancelBtn = (Button) dialogView.findViewById(R.id.my_dialog_cancel);
		sureBtn = (Button) dialogView.findViewById(R.id.my_dialog_sure);
	}
	
	public MyDialog2 init(String title, String content, String btn1, String btn2, final View.OnClickListener btn1Listener, final View.OnClickListener btn2Listener) {
		// An empty or null title hides both the title and its divider, so the text sits directly
		// above the buttons.
		if (!TextUtils.isEmpty(title)) {
			titleTV.setText(title);
			titleTV.setVisibility(View.VISIBLE);
			titleLine.setVisibility(View.VISIBLE);
		} else {
			titleTV.setVisibility(View.GONE);
			titleLine.setVisibility(View.GONE);
		}
		contentTV.setText(content);
		cancelBtn.setText(btn1);
		// btn1 and its listener go to the cancel button and btn2 to the confirm button; passing
		// null for btn1Listener gives a plain close button while btn2Listener still handles the
		// confirm.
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

}
