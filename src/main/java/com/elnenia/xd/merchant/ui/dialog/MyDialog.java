/*
 * Builds a one-button message dialog: the constructor inflates the layout and caches its views,
 * then init fills title, text and button and returns the same dialog so a caller can chain show().
 * The title and its divider line are hidden together when no title is given, and the button closes
 * the dialog on its own only when no listener is passed.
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

public class MyDialog extends Dialog {

	private Context context;
	private TextView titleTV, contentTV;
	private View titleLine;
	private Button btn1;
	private View.OnClickListener btnListener;
	
	public MyDialog(Context context) {
		super(context, R.style.LoadingDialog);
		View dialogView = View.inflate(context, R.layout.my_dialog, null);
		// The content spans the window width and takes only the height its views need.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		addContentView(dialogView, params);
		
		titleTV = (TextView) dialogView.findViewById(R.id.my_dialog_title);
		titleLine = dialogView.findViewById(R.id.my_dialog_title_line);
		contentTV = (TextView) dialogView.findViewById(R.id.my_dialog_content);
		btn1 = (Button) dialogView.findViewById(R.id.my_dialog_btn);
	}
	
	public MyDialog init(String title, String content, String btn, final View.OnClickListener btnListener) {
		if (!TextUtils.isEmpty(title)) {
			titleTV.setText(title);
			titleTV.setVisibility(View.VISIBLE);
			titleLine.setVisibility(View.VISIBLE);
		} else {
			titleTV.setVisibility(View.GONE);
			titleLine.setVisibility(View.GONE);
		}
		contentTV.setText(content);
		btn1.setText(btn);
		// A passed listener replaces closing: it gets the click and must dismiss the dialog
		// itself.
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (btnListener != null) {
					btnListener.onClick(v);
				} else {
					cancel();
				}
			}
		});
		return this;
	}

}
