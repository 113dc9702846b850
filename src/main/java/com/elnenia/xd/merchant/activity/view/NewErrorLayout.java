/*
 * Inflates new_error_layout into this RelativeLayout and exposes its image, message and button
 * views as public fields, so callers can fill in the error state. Every constructor runs init, so
 * the fields are set before any caller can use them.
 */
package com.elnenia.xd.merchant.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnenia.xd.merchant.R;

public class NewErrorLayout extends RelativeLayout {
	public NewErrorLayout(Context context) {
		super(context);
		init();
	}

	public NewErrorLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public NewErrorLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ImageView mErrorImg;

	public TextView mErrorMsg;

	public TextView mErrorBtn;

	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// With attachToRoot true the inflated views become children of this layout, and the call
		// returns this layout, so the lookups search this view's own children.
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.new_error_layout, this, true);
		mErrorImg = (ImageView) view.findViewById(R.id.new_error_image);
		mErrorMsg = (TextView) view.findViewById(R.id.new_error_message);
		mErrorBtn = (TextView) view.findViewById(R.id.new_error_btn);
	}

}
