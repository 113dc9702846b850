/*
 * Feeds a two-level expandable goods list: each group is one goods category (SimpleGoodClass) and
 * each child is one GoodsInfo row, with a pinned header driven through the ExpandableHeaderAdapter
 * callbacks. Every count and bind reads dataList by position without bounds checks, so the caller
 * must notify the adapter after resetData or updateData. Tapping a row opens its goods detail
 * through IGoodsOpt when one was given, otherwise by starting GoodsDetailActivity directly. Header
 * state and header click status come from the expansion state of the list view passed in.
 */
package com.elnenia.xd.merchant.activity.product;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnenia.business.api.bean.GoodsInfo;
import com.elnenia.business.api.bean.SimpleGoodClass;
import com.elnenia.xd.merchant.R;
import com.elnenia.xd.merchant.activity.view.ExpandableListViewHeader;
import com.elnenia.xd.merchant.activity.view.MTextView;
import com.ixmenix.utils.ImageCache;
import com.ixmenix.utils.StrUtils;

import java.util.List;

public class OnlineGoodsAdapter extends BaseExpandableListAdapter implements ExpandableListViewHeader.ExpandableHeaderAdapter  {
	protected List<SimpleGoodClass> dataList;
	protected Context context;

	private GoodsManagerActivity.IGoodsOpt iGoodsOpt;
	private ExpandableListViewHeader listview;

	public OnlineGoodsAdapter(Context _context, GoodsManagerActivity.IGoodsOpt _iGoodsOpt, ExpandableListViewHeader _listview, List<SimpleGoodClass> _dataList) {
		super();
		this.context = _context;
		this.iGoodsOpt = _iGoodsOpt;
		this.listview = _listview;
		this.dataList = _dataList;
	}

	/**
	 * Keeps the caller's list by reference, so a later updateData clears and refills that same
	 * list object.
	 */
	public void resetData(List<SimpleGoodClass> _dataList) {
		dataList = _dataList;
	}

	/**
	 * Empties the held list and copies the new entries in, so the list object stays the one given
	 * earlier.
	 */
	public void updateData(List<SimpleGoodClass> _dataList) {
		dataList.clear();
		dataList.addAll(_dataList);
	}

	public List<SimpleGoodClass> getData() {
		return dataList;
	}

	/**
	 * Ids are plain positions; hasStableIds returns false, so the list does not rely on them
	 * across data changes.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return dataList.get(groupPosition).goods_list.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		return dataList.size();
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View viewChild, ViewGroup parent) {
		ChildItem viewItem = null;
		// A recycled row already carries its ChildItem as tag; only a freshly inflated row needs
		// the lookups below.
		if (viewChild != null) {
			viewItem = (ChildItem) viewChild.getTag();
		} else {
			viewChild = View.inflate(context, R.layout.goods_info_child, null);
			viewItem = new ChildItem();
			viewItem.name = (MTextView) viewChild.findViewById(R.id.name);
			viewItem.image = (ImageView) viewChild.findViewById(R.id.image);
			viewItem.price = (TextView) viewChild.findViewById(R.id.price);
			viewItem.market_price_key = (TextView) viewChild.findViewById(R.id.market_price_key);
			// The strike-through flag is set once at inflation and stays on the recycled view's
			// paint.
			viewItem.market_price_key.getPaint().setFlags(viewItem.market_price_key.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			viewItem.market_price = (TextView) viewChild.findViewById(R.id.market_price);
			viewItem.market_price.getPaint().setFlags(viewItem.market_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			viewItem.cost_price = (TextView) viewChild.findViewById(R.id.cost_price);
			viewItem.stock_count_name = (TextView) viewChild.findViewById(R.id.stock_count_name);
			viewItem.stock_count = (TextView) viewChild.findViewById(R.id.stock_count);
			viewItem.stockout = (ImageView) viewChild.findViewById(R.id.stockout);
			viewItem.line = viewChild.findViewById(R.id.line);
			viewChild.setTag(viewItem);
		}

		// The divider is hidden only under the last child: with 3 goods, childPosition 2 gives 3
		// == 2 + 1, so GONE.
		if (dataList.get(groupPosition).goods_list.size() == childPosition + 1) {
			viewItem.line.setVisibility(View.GONE);
		} else {
			viewItem.line.setVisibility(View.VISIBLE);
		}

		final GoodsInfo goodsInfo = dataList.get(groupPosition).goods_list.get(childPosition);

		ImageCache.loadImage(goodsInfo.goods_image, viewItem.image, R.drawable.ishequ_img_default);
		viewItem.name.setText(goodsInfo.goods_name);

		viewItem.price.setText(goodsInfo.goods_price + "/" + goodsInfo.goods_unit);

		viewItem.market_price.setText(goodsInfo.goods_marketprice);

		// This is a string comparison, so "10" and "10.00" count as different and the struck
		// market price stays visible.
		if (goodsInfo.goods_price.equals(goodsInfo.goods_marketprice)) {
			viewItem.market_price.setVisibility(View.GONE);
			viewItem.market_price_key.setVisibility(View.GONE);
		} else {
			viewItem.market_price.setVisibility(View.VISIBLE);
			viewItem.market_price_key.setVisibility(View.VISIBLE);
		}

		viewItem.cost_price.setText(goodsInfo.goods_costprice);

		viewItem.stock_count.setText(Integer.toString(goodsInfo.goods_storage));

		// Zero or negative storage shows the stock-out image and blanks the "库存:" label and the
		// count.
		if (goodsInfo.goods_storage > 0) {
			viewItem.stockout.setVisibility(View.GONE);
			viewItem.stock_count.setVisibility(View.VISIBLE);
			viewItem.stock_count_name.setText("库存:");
		} else {
			viewItem.stockout.setVisibility(View.VISIBLE);
			viewItem.stock_count.setVisibility(View.GONE);
			viewItem.stock_count_name.setText("");
		}

		// The listener is set again on every bind, so a recycled row opens the goods it shows now,
		// captured in goodsInfo.
		viewChild.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(iGoodsOpt == null){
					Intent intent = new Intent(context, GoodsDetailActivity.class);
					intent.putExtra("GOODS_ID", goodsInfo.goods_id);
					// stc_id is a string, converted to a long with 0L passed as the default.
					intent.putExtra("CATE_ID", StrUtils.strToLong(goodsInfo.stc_id, 0L));
					context.startActivity(intent);
				} else {
					iGoodsOpt.startGoodsDetail(goodsInfo.goods_id, StrUtils.strToLong(goodsInfo.stc_id, 0L));
				}
			}
		});

		return viewChild;
	}

	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		// Rows take taps through their own click listener set in getChildView.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupItem viewItem = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.goods_info_group, null);
			viewItem = new GroupItem();
			viewItem.name = (TextView) convertView.findViewById(R.id.goods_info_group_name);

			convertView.setTag(viewItem);
		} else {
			viewItem = (GroupItem) convertView.getTag();
		}
		viewItem.name.setText(dataList.get(groupPosition).stc_name);

		return convertView;
	}

	// 标题上显示什么内容，参数是数据的索引，这里数据是按照组来显示的
	@Override
	public void configureHeader(View header, int groupPosition, int childPosition, int alpha) {
		// With no header view nothing is drawn; the group name lookup relies on the header using
		// the goods_info_group layout.
		if (header != null) {
			TextView name = (TextView) header.findViewById(R.id.goods_info_group_name);
			name.setText(dataList.get(groupPosition).stc_name);

			name.setTextColor(context.getResources().getColor(R.color.text_blue));
		}
	}

	// 0: header hidden, 1: header visible, 2: header pushed up by the next group
	@Override
	public int getHeaderState(int groupPosition, int childPosition) {
		// Example: for a group with 4 children, childPosition 3 gives 2; childPosition -1 (the
		// group row) on a collapsed group gives 0; anything else gives 1.
		if (groupPosition >= 0) {
			int childCount = getChildrenCount(groupPosition);
			if (childPosition == childCount - 1)
				return 2;
			else if (childPosition == -1 && !listview.isGroupExpanded(groupPosition))
				return 0;
			else
				return 1;
		}
		return 0;
	}

	@Override
	public void onHeadViewClick(int groupPosition, int status) {
		// A header tap only expands its group; it never collapses one.
		if (!listview.isGroupExpanded(groupPosition))
			listview.expandGroup(groupPosition);
	}

	@Override
	public int getHeadViewClickStatus(int groupPosition) {
		// 1 means the group is expanded, 0 collapsed.
		if (listview.isGroupExpanded(groupPosition)) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * View holder for group rows, kept as the row's tag.
	 */
	private class GroupItem {
		public TextView name;
	}

	/**
	 * View holder for goods rows, kept as the row's tag so recycled rows skip findViewById.
	 */
	public class ChildItem {
		public MTextView name;
		public ImageView image;
		public ImageView stockout;
		public TextView price;
		public TextView market_price_key;
		public TextView market_price;
		public TextView cost_price;
		public TextView stock_count_name;
		public TextView stock_count;

		public View line;
	}
}
