/*
 * Shows a list of strings in a popup window 200 dp wide, hands a tapped row to the caller's
 * listener and then closes the popup. The constructor builds the whole window; the caller opens it
 * through getPopupWindow(), for example with showAsDropDown. The inner adapter reads the same
 * items array and context that the outer object holds.
 */
package com.elnenia.xd.merchant.ui.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnenia.xd.merchant.R;
import com.ixmenix.utils.SysUtils;

public class MyPopupDialog {
	
	private Context context;
	private String[] items;
	private AdapterView.OnItemClickListener onItemClickListener;
	private PopupWindow popupWindow;
	private View view;
	
	public MyPopupDialog(Context _context, String[] _items, AdapterView.OnItemClickListener _onItemClickListener) {
		context = _context;
		items = _items;
		onItemClickListener = _onItemClickListener;
		view = View.inflate(context, R.layout.my_popup, null);
		ListView mListView = (ListView) view.findViewById(R.id.my_popup_list);
		mListView.setAdapter(new MyPopupAdapter());
		// The wrapper closes the popup after every tap, with or without a caller listener;
		// popupWindow is set further down, and a tap can only arrive once the constructor has
		// finished.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(parent, view, position, id);
				}
				popupWindow.dismiss();
			}
		});
		popupWindow = new PopupWindow(view, SysUtils.dipToPx(context, 200f), ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		// Focusable plus outside-touchable, with a background set, lets a touch outside the list
		// or the back key close the popup.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}
	
	public PopupWindow getPopupWindow() {
		return popupWindow;
	}
	
	public class MyPopupAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// items must be non-null; its length sets the row count.
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView nameTV;
			// New rows cache their TextView as the view tag, so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.my_popup_item, null);
				nameTV = (TextView) convertView.findViewById(R.id.my_popup_item_name);
				convertView.setTag(nameTV);
			} else {
				nameTV = (TextView) convertView.getTag();
			}
			nameTV.setText(items[position]);
			return convertView;
		}

	}

}
