/*
 * Shows online goods as two linked lists: a category tree in classListView and, in goodsListView,
 * one always-expanded group of goods per leaf category. After each fetch, requestData flattens the
 * tree into all_goods_list and writes indices both ways: each GoodClass gets the goods group it
 * maps to, and each SimpleGoodClass keeps its category group, child and class-list row. Tapping a
 * category jumps the goods list there, and scrolling the goods list moves the category selection
 * to match. isGoodsOnScroll skips one scroll sync after a tap-driven jump, and content_layout
 * (pull to refresh) is enabled only while the scrolled list sits at its top.
 */
package com.elnenia.xd.merchant.activity.product;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.elnenia.business.api.bean.GoodClass;
import com.elnenia.business.api.bean.ROOnlieGoods;
import com.elnenia.business.api.bean.SimpleGoodClass;
import com.elnenia.xd.merchant.R;
import com.elnenia.xd.merchant.activity.Base2View;
import com.elnenia.xd.merchant.activity.view.ExpandableListViewHeader;

import java.util.ArrayList;

public class OnlineGoodsView extends Base2View {

	private OnlineClassAdapter classAdapter;
	private OnlineGoodsAdapter goodsAdapter;
	private ExpandableListView classListView;
	private ExpandableListViewHeader goodsListView;

	/**
	 * Set by each successful requestData; the class-list click listeners read it.
	 */
	private ROOnlieGoods roOnlieGoods;

	/**
	 * -1 means nothing selected; a child index of -1 means a category with no children is
	 * selected.
	 */
	private int selectClassGroupIndex = -1;
	private int selectClassChildIndex = -1;

	/**
	 * Cleared by a tap on the class list so the scroll that the jump causes does not move the
	 * selection; the next goods scroll callback sets it back to true.
	 */
	private boolean isGoodsOnScroll = true;
	/**
	 * Whether each list is scrolled fully to its top, used to enable or disable content_layout.
	 */
	private boolean isTopClassList = true;
	private boolean isTopGoodsList = true;

	private GoodsManagerActivity.IGoodsOpt iGoodsOpt;

	public OnlineGoodsView(Context _context, GoodsManagerActivity.IGoodsOpt _iGoodsOpt) {
		this.iGoodsOpt = _iGoodsOpt;
		onCreate(_context);
	}

	@Override
	protected void initialize() {
		// Allows pull refresh; the class list's onScroll returns early when this is false.
		canPullRefresh = true;
	}

	@Override
	protected void loadLayout() {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		content_layout.addView(inflater.inflate(R.layout.online_goods, null), layoutParams);

		classListView = (ExpandableListView) view.findViewById(R.id.category_list);
		goodsListView = (ExpandableListViewHeader) view.findViewById(R.id.goods_list);

		// The pinned header uses the same layout as group rows, which is what configureHeader
		// looks up.
		goodsListView.setHeaderView(View.inflate(context, R.layout.goods_info_group, null));

		// Both adapters start empty; requestData hands them the fetched lists.
		classAdapter = new OnlineClassAdapter(context, new ArrayList<GoodClass>());
		classListView.setAdapter(classAdapter);

		goodsAdapter = new OnlineGoodsAdapter(context, iGoodsOpt, goodsListView, new ArrayList<SimpleGoodClass>());
		goodsListView.setAdapter(goodsAdapter);

		classListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView exlistview, View view, int groupPosition, long id) {
				// Only a childless category selects directly; returning false keeps the default
				// expand or collapse for groups with children.
				GoodClass goodClass = roOnlieGoods.list.get(groupPosition);

				if (goodClass.children == null || goodClass.children.size() == 0) {
					isGoodsOnScroll = false;

					selectClassGroupIndex = groupPosition;
					selectClassChildIndex = -1;
					classAdapter.setSelectPosition(groupPosition, 0);
					goodsListView.setSelectedGroup(goodClass.goodsGroupIndex);
				}
				return false;
			}
		});
		classListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView exlistview, View view, int groupPosition, int childPosition, long id) {
				// Returning true consumes the click after jumping to that child's goods group.
				isGoodsOnScroll = false;

				selectClassGroupIndex = groupPosition;
				selectClassChildIndex = childPosition;
				classAdapter.setSelectPosition(groupPosition, childPosition);
				goodsListView.setSelectedGroup(roOnlieGoods.list.get(groupPosition).children.get(childPosition).goodsGroupIndex);
				return true;
			}
		});
		classListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (isTopClassList) {
					content_layout.setEnabled(true);
				} else {
					content_layout.setEnabled(false);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (canPullRefresh == false) {
					return;
				}
				// At top means row 0 is first and its top edge sits at 0; a first row scrolled up
				// by 5 px has getTop() of -5 and disables refresh.
				if (firstVisibleItem == 0) {
					View firstVisibleItemView = classListView.getChildAt(0);
					if (firstVisibleItemView != null && firstVisibleItemView.getTop() == 0) {
						isTopClassList = true;
						content_layout.setEnabled(true);
					} else {
						isTopClassList = false;
						content_layout.setEnabled(false);
					}
				} else {
					isTopClassList = false;
					content_layout.setEnabled(false);
				}
			}
		});
		goodsListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView exlistview, View view, int groupPosition, long id) {
				// Consuming group clicks stops goods groups from collapsing, so they stay expanded
				// after requestData.
				return true;
			}
		});
		goodsListView.setOnScrollListener2(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (isTopGoodsList) {
					content_layout.setEnabled(true);
				} else {
					content_layout.setEnabled(false);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (isGoodsOnScroll) {
					// Turns the first visible flat position into a goods group; a negative group
					// is skipped.
					long packPos = goodsListView.getExpandableListPosition(firstVisibleItem);
					int groupPos = ExpandableListView.getPackedPositionGroup(packPos);

					if (groupPos >= 0) {
						SimpleGoodClass simpleGoodClass = goodsAdapter.getData().get(groupPos);
						// Acts only when the category changes, so the class list is not scrolled
						// again on every scroll callback.
						if (simpleGoodClass.listview_group_index != selectClassGroupIndex || simpleGoodClass.listview_child_index != selectClassChildIndex) {
							selectClassGroupIndex = simpleGoodClass.listview_group_index;
							selectClassChildIndex = simpleGoodClass.listview_child_index;

							if (classListView.isGroupExpanded(selectClassGroupIndex) == false) {
								classListView.expandGroup(selectClassGroupIndex);
							}
							// A child index of -1 marks a childless category; both branches scroll
							// the class list to the stored row.
							if (selectClassChildIndex >= 0) {
								classAdapter.setSelectPosition(selectClassGroupIndex, selectClassChildIndex);
								classListView.smoothScrollToPosition(simpleGoodClass.indexClassListView);
							} else {
								classAdapter.setSelectPosition(selectClassGroupIndex, 0);
								classListView.smoothScrollToPosition(simpleGoodClass.indexClassListView);
							}
						}
					}
				} else {
					isGoodsOnScroll = true;
				}

				if (firstVisibleItem == 0) {
					View firstVisibleItemView = goodsListView.getChildAt(0);
					if (firstVisibleItemView != null && firstVisibleItemView.getTop() == 0) {
						isTopGoodsList = true;
						content_layout.setEnabled(true);
					} else {
						isTopGoodsList = false;
						content_layout.setEnabled(false);
					}
				} else {
					isTopGoodsList = false;
					content_layout.setEnabled(false);
				}
			}
		});
	}

	@Override
	public void onPullRefresh() {
		// A pull refresh rebuilds the lists, resets the selection and reports "刷新成功" through the
		// tip listener.
		requestData(true, "刷新成功", tipErrorListener);
	}

	@Override
	public void onListViewLoadMore() {
	}

	@Override
	protected void requestData() {
		// The first load shows the loading view and resets the lists and selection.
		canRefresh = false;
		loading_layout.startLoading();
		requestData(true, null, retryErrorListener);
	}

	@Override
	protected void onClickListener(View view) {
	}

	/**
	 * Fetches again but keeps the current lists and selection (isReset false).
	 */
	public void refreshData() {
		canRefresh = false;
		loading_layout.startLoading();
		requestData(false, null, retryErrorListener);
	}

	private void requestData(final boolean isReset, String _msg, Response.ErrorListener _errorListener) {
		myApp.apiService.merchantImpl.getOnlineGoods(context, new SuccListener<ROOnlieGoods>(_msg) {
			@Override
			protected void process(ROOnlieGoods response) {
				roOnlieGoods = response;

				// Passes the total count to the host before the lists are rebuilt.
				iGoodsOpt.onlineTotalChange(roOnlieGoods.total);

				// flatten the category tree into one goods group per leaf category
				int index = 0;
				// Cleared first so it holds only the entries built below.
				roOnlieGoods.all_goods_list.clear();
				for (int i = 0; i < roOnlieGoods.list.size(); i++) {
					GoodClass goodClass = roOnlieGoods.list.get(i);
					// A parent maps to its first child's goods group, or to its own group when it
					// has no children.
					goodClass.goodsGroupIndex = roOnlieGoods.all_goods_list.size();
					if (goodClass.children != null && goodClass.children.size() > 0) {
						// index counts class-list rows as if every parent were expanded: one row
						// for the parent, then one per child. For [A with a0, a1; B childless], a0
						// gets 1, a1 gets 2 and B gets 3, while the goods groups are a0 0, a1 1
						// and B 2.
						index++;

						for (int j = 0; j < goodClass.children.size(); j++) {
							GoodClass subGoodClass = goodClass.children.get(j);
							subGoodClass.goodsGroupIndex = roOnlieGoods.all_goods_list.size();

							SimpleGoodClass simpleGoodClass = new SimpleGoodClass();
							simpleGoodClass.stc_id = subGoodClass.stc_id;
							simpleGoodClass.stc_name = subGoodClass.stc_name;
							simpleGoodClass.listview_group_index = i;
							simpleGoodClass.listview_child_index = j;
							simpleGoodClass.indexClassListView = index;
							simpleGoodClass.goods_list = subGoodClass.goods_list;
							// The goods list is moved, not copied: the category entry keeps null
							// and the flat group owns the list.
							subGoodClass.goods_list = null;
							roOnlieGoods.all_goods_list.add(simpleGoodClass);
							index++;
						}
					} else {
						SimpleGoodClass simpleGoodClass = new SimpleGoodClass();
						simpleGoodClass.stc_id = goodClass.stc_id;
						simpleGoodClass.stc_name = goodClass.stc_name;
						simpleGoodClass.listview_group_index = i;
						simpleGoodClass.listview_child_index = -1;
						simpleGoodClass.indexClassListView = index;
						simpleGoodClass.goods_list = goodClass.goods_list;
						goodClass.goods_list = null;
						roOnlieGoods.all_goods_list.add(simpleGoodClass);
						index++;
					}
				}

				// A reset gives the adapters the new lists and selects the first category. A refresh
				// copies into the existing lists and leaves the selection as it is. Both expand every
				// goods group, so a category new to the list shows its goods too.
				if (isReset) {
					classAdapter.resetData(roOnlieGoods.list);
					classAdapter.notifyDataSetChanged();

					goodsAdapter.resetData(roOnlieGoods.all_goods_list);
					goodsAdapter.notifyDataSetChanged();

					if (roOnlieGoods.list.size() > 0) {
						if (roOnlieGoods.list.get(0).children != null && roOnlieGoods.list.get(0).children.size() > 0) {
							selectClassGroupIndex = 0;
							selectClassChildIndex = 0;
							classAdapter.setSelectPosition(0, 0);
							classListView.setSelectedChild(0, -1, true);
							classListView.expandGroup(0);
						} else {
							selectClassGroupIndex = 0;
							selectClassChildIndex = -1;
							classAdapter.setSelectPosition(0, -1);
							classListView.setSelectedGroup(0);
						}
					} else {
						// An empty category list leaves nothing selected.
						selectClassGroupIndex = -1;
						selectClassChildIndex = -1;
					}
				} else {
					classAdapter.updateData(roOnlieGoods.list);
					classAdapter.notifyDataSetChanged();

					goodsAdapter.updateData(roOnlieGoods.all_goods_list);
					goodsAdapter.notifyDataSetChanged();
				}
				for (int i = 0; i < roOnlieGoods.all_goods_list.size(); i++) {
					goodsListView.expandGroup(i);
				}
			}
		}, _errorListener);
	}
}
