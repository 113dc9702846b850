/*
 * Draws category rows in two modes chosen by isEditing. In edit mode the count is hidden and the
 * delete, check and drag icons appear as the constructor flags allow; otherwise the product count
 * shows, and the arrow shows only when childEnable is set and the category has children. Deletion
 * is confirmed in a dialog and then handed to ICate, so a row disappears only once the caller
 * removes it from the list. setData keeps the caller's list by reference, and setIsEditing takes
 * effect on the next notifyDataSetChanged.
 */
package com.elnenia.xd.merchant.activity.product;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnenia.business.api.bean.Cate;
import com.elnenia.xd.merchant.R;
import com.elnenia.xd.merchant.ui.dialog.MyDialog2;

import java.util.ArrayList;
import java.util.List;

public class CateAdapter extends BaseAdapter {
	private boolean isEditing = false;
	private Context mContext;
	private List<Cate> cateList = new ArrayList<Cate>();
	private CateActivity.ICate iCate;
	/**
	 * Which row controls are allowed; these are fixed at construction.
	 */
	private boolean delEnable;
	private boolean dragEnable;
	private boolean checkEnable;
	private boolean childEnable;

	public CateAdapter(Context context, final CateActivity.ICate iCate, boolean delEnable, boolean dragEnable, boolean checkEnable, boolean childEnable) {
		super();
		this.mContext = context;
		this.iCate = iCate;
		this.delEnable = delEnable;
		this.dragEnable = dragEnable;
		this.checkEnable = checkEnable;
		this.childEnable = childEnable;
	}
	
	public void setData(List<Cate> _cateList) {
		cateList = _cateList;
	}

	public void setIsEditing(boolean value) {
		isEditing = value;
	}

	@Override
	public int getCount() {
		return cateList.size();
	}

	@Override
	public Object getItem(int position) {
		return cateList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the category id stc_id, not the position.
		return cateList.get(position).stc_id;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		ViewItem viewItem = null;
		// Rows are recycled: a new row caches its child views in a ViewItem tag, and a reused row
		// reads them back. The branches below reset the icons' visibility because a recycled row
		// still carries the previous category's state.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.cate_item, null);
			viewItem = new ViewItem();

			viewItem.nameTV = (TextView) convertView.findViewById(R.id.cate_name_tv);
			viewItem.deleteImg = (ImageView) convertView.findViewById(R.id.cate_delete_img);
			viewItem.dragImg = (ImageView) convertView.findViewById(R.id.cate_drag_img);
			viewItem.checkImg = (ImageView) convertView.findViewById(R.id.cate_check_img);
			viewItem.countTV = (TextView) convertView.findViewById(R.id.cate_count_tv);
			viewItem.arrowImg = (ImageView) convertView.findViewById(R.id.cate_arrow_img);
			viewItem.countLayout = (LinearLayout) convertView.findViewById(R.id.cate_count_layout);
			convertView.setTag(viewItem);
		} else {
			viewItem = (ViewItem) convertView.getTag();
		}
		final Cate cate = (Cate) getItem(position);
		viewItem.nameTV.setText(cate.stc_name);
		if(isEditing) {
			viewItem.countLayout.setVisibility(View.GONE);
			if(delEnable) {
				viewItem.deleteImg.setVisibility(View.VISIBLE);
				// The listener is set again on each bind so that it captures this row's cate
				// rather than the one the recycled view showed before.
				viewItem.deleteImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final MyDialog2 myDialog2 = new MyDialog2(mContext);
						myDialog2.init(null,
								"确定要删除该分类吗？\r\n删除后分类下的商品将会被删除~",
								"确定", "取消", new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Only the confirm button deletes; the cancel button is
										// given no listener.
										iCate.deleteCateId(cate.stc_id);
										myDialog2.cancel();
									}
								}, null);
						myDialog2.show();
					}
				});
			} else {
				viewItem.deleteImg.setVisibility(View.GONE);
			}
			if(checkEnable) {
				viewItem.checkImg.setVisibility(View.VISIBLE);
				if (cate.isChecked) {
					viewItem.checkImg.setImageResource(R.drawable.red_check);
				} else {
					viewItem.checkImg.setImageResource(R.drawable.red_uncheck);
				}
				viewItem.checkImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Flips the flag on the Cate object itself, so it survives redraws, then
						// redraws to swap the icon.
						cate.isChecked = !cate.isChecked;
						notifyDataSetChanged();
					}
				});
			} else {
				viewItem.checkImg.setVisibility(View.GONE);
			}
			if(dragEnable) {
				viewItem.dragImg.setVisibility(View.VISIBLE);
			} else {
				viewItem.dragImg.setVisibility(View.GONE);
			}
		} else {
			viewItem.countLayout.setVisibility(View.VISIBLE);
			viewItem.countTV.setText(Integer.toString(cate.total));
			if(childEnable) {
				if(cate.children.size()>0) {
					viewItem.arrowImg.setVisibility(View.VISIBLE);
				} else {
					// INVISIBLE keeps the arrow's space, so names and counts stay aligned on rows
					// without children.
					viewItem.arrowImg.setVisibility(View.INVISIBLE);
				}
			} else {
				viewItem.arrowImg.setVisibility(View.INVISIBLE);
			}
			viewItem.deleteImg.setVisibility(View.GONE);
			viewItem.checkImg.setVisibility(View.GONE);
			viewItem.dragImg.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Holder for one row's child views, stored as the row's tag so findViewById runs once per
	 * inflated row.
	 */
	class ViewItem {
		TextView nameTV;
		ImageView deleteImg;
		ImageView dragImg;
		ImageView checkImg;
		TextView countTV;
		ImageView arrowImg;
		LinearLayout countLayout;
	}
}
