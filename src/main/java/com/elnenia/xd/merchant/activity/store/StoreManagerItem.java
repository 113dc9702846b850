package com.elnenia.xd.merchant.activity.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnenia.xd.merchant.R;

/**
 * One label/value row inflated from store_manager_item. isArrow false hides the arrow with
 * INVISIBLE, which keeps its space. isLineSplitter false removes the divider with GONE, which frees
 * its space.
 */
public class StoreManagerItem {
	public Context context;
	public View view;
	public TextView nameTxt;
	public TextView valueTxt;
	public ImageView arrowImg;
	public View lineView;

	public StoreManagerItem(Context _context, boolean isArrow,
			boolean isLineSplitter) {
		this.context = _context;
		this.view = LayoutInflater.from(context).inflate(
				R.layout.store_manager_item, null);
		this.nameTxt = (TextView) view.findViewById(R.id.store_manager_name);
		this.valueTxt = (TextView) view.findViewById(R.id.store_manager_value);
		this.arrowImg = (ImageView) view.findViewById(R.id.store_manager_arrow);
		this.lineView = view.findViewById(R.id.store_manager_spliter);
		if (!isArrow) {
			arrowImg.setVisibility(View.INVISIBLE);
		}
		if (!isLineSplitter) {
			lineView.setVisibility(View.GONE);
		}
	}
}
