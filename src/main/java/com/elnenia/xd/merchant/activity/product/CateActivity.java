/*
 * Shows a merchant's product categories as a drag-sortable list with an edit mode. Opened without
 * extras, it is the top level: requestData fetches the list from the server, and tapping a row
 * that has children opens another instance of this activity with the row's name under "TITLE" and
 * its children as JSON under "JSON_DATA". Opened with both extras, it shows that passed list with
 * no network load, no delete buttons and no add bar. cateList is the same list object the adapter
 * draws, so removals and drag moves made here show up after notifyDataSetChanged. The right header
 * label holds the edit state: tapping "编辑" enables dragging, delete and add, and tapping "完成"
 * posts the new order and leaves edit mode.
 */
package com.elnenia.xd.merchant.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.elnenia.business.api.bean.Cate;
import com.elnenia.business.api.bean.ROCate;
import com.elnenia.xd.merchant.R;
import com.elnenia.xd.merchant.activity.Base2Activity;
import com.ixmenix.net.ROResp;
import com.ixmenix.utils.Jackson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CateActivity extends Base2Activity {

	private DragSortController dragSortController;
	private DragSortListView listview;
	public TextView addBtn;
	public LinearLayout addLayout;

	private boolean isTopCate = true; // 是否是最顶层分类

	private List<Cate> cateList;
	private CateAdapter adapter;

	@Override
	protected void initialize() {
		canPullRefresh = false;
	}

	@Override
	protected void loadHead() {
		// Both extras must be non-empty for sub-level mode; if either is missing, the screen falls
		// back to the top level and loads from the server.
		isTopCate = true;
		String title = this.getIntent().getStringExtra("TITLE");
		String cate_list_json = this.getIntent().getStringExtra("JSON_DATA");
		if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(cate_list_json)) {
			isTopCate = false;
			this.loadTitle(title, true);
			cateList = Jackson.toList(cate_list_json, Cate.class);
		} else {
			this.loadTitle("一级分类", true);
		}
		rightTxt.setVisibility(View.VISIBLE);
		rightTxt.setText("编辑");
		rightTxt.setOnClickListener(this);
	}

	@Override
	protected void loadBody() {
		LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		View contentView = inflater.inflate(R.layout.activity_cate, null);
		body_content_layout.addView(contentView, contentLp);

		addBtn = (TextView) this.findViewById(R.id.add_cate_btn);
		addBtn.setOnClickListener(this);

		addLayout = (LinearLayout) this.findViewById(R.id.add_cate_layout);
		addLayout.setVisibility(View.GONE);

		listview = (DragSortListView) this.findViewById(R.id.listview);

		// Dragging starts on touch-down on each row's drag handle, but stays switched off until
		// edit mode turns it on.
		dragSortController = buildController(listview);
		listview.setFloatViewManager(dragSortController);
		listview.setOnTouchListener(dragSortController);
		listview.setDragEnabled(false);

		// The flags follow isTopCate, which loadHead has already set: delete buttons and child
		// arrows appear only at the top level, drag handles always, check boxes never. A row is
		// removed locally only after the server confirms the delete, and the break ends the
		// for-each right after remove, so the iterator is never advanced over the changed list.
		adapter = new CateAdapter(this, new ICate() {
			@Override
			public void deleteCateId(final long cateId) {
				myApp.apiService.merchantImpl.deleteCate(CateActivity.this,
						cateId, new SuccListener<ROResp>("删除成功") {
							@Override
							protected void process(ROResp r) {
								for (Cate cate : cateList) {
									if (cate.stc_id == cateId) {
										cateList.remove(cate);
										adapter.notifyDataSetChanged();
										break;
									}
								}
							}
						}, tipErrorListener);
			}
		}, isTopCate, true, false, isTopCate);
		listview.setAdapter(adapter);

		if (isTopCate) {
			// A tap opens a row only when it has children; rows with an empty children list do
			// nothing.
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if(cateList.get(position).children.size()>0) {
						Intent intent = new Intent(CateActivity.this,
								CateActivity.class);
						intent.putExtra("TITLE",
								cateList.get(position).stc_name);
						intent.putExtra("JSON_DATA",
								Jackson.toJson(cateList.get(position).children));
						startActivity(intent);
					}
				}
			});
		}
		listview.setDropListener(new DragSortListView.DropListener() {
			@Override
			public void drop(int from, int to) {
				if (from != to) {
					cateList.add(to, cateList.remove(from));
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onListViewLoadMore() {
	}

	@Override
	public void onPullRefresh() {
	}

	@Override
	protected void requestData() {
		// The top level reloads from the server and resets the label, edit mode and add bar; the
		// sub-level only redraws the list it received in loadHead.
		if (isTopCate) {
			canRefresh = false;
			body_loading_layout.startLoading();
			myApp.apiService.merchantImpl.getCateList(CateActivity.this,
					new SuccListener<ROCate>(null) {
						@Override
						protected void process(ROCate r) {
							rightTxt.setText("编辑");
							cateList = r.list;
							adapter.setData(cateList);
							adapter.setIsEditing(false);
							adapter.notifyDataSetChanged();
							addLayout.setVisibility(View.GONE);
						}
					}, retryErrorListener);
		} else {
			adapter.setData(cateList);
			adapter.setIsEditing(false);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onClickListener(View view) {
		if (view == addBtn) {
			Intent intent = new Intent(CateActivity.this,
					AddCateActivity.class);
			ResultReceiver resultReceiver = new ResultReceiver(null) {
				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {
					// The list is reloaded only when the add screen reports RESULT_OK.
					if (resultCode == RESULT_OK) {
						requestData();
					}
				}
			};
			intent.putExtra("result_receiver", resultReceiver);
			startActivity(intent);
		} else if (view == rightTxt) {
			// The label text is the edit state, so these strings must match the ones set in
			// loadHead and in the success callbacks.
			if ("编辑".equals(rightTxt.getText())) {
				rightTxt.setText("完成");
				listview.setDragEnabled(true);
				adapter.setIsEditing(true);
				adapter.notifyDataSetChanged();
				if (isTopCate) addLayout.setVisibility(View.VISIBLE);
			} else if ("完成".equals(rightTxt.getText())) {
				canRefresh = false;
				body_loading_layout.startLoading();

				// Each category's list position is sent as its sort value, keyed by id: ids 7 then
				// 3 give {"7":"0","3":"1"}. Edit mode is left only in the success callback.
				Map<String, String> cateMap = new HashMap<String, String>();
				for (int i = 0; i < cateList.size(); i++) {
					cateMap.put(Long.toString(cateList.get(i).stc_id),
							Integer.toString(i));
				}
				myApp.apiService.merchantImpl.sortCate(this, cateMap,
						new SuccListener<ROResp>("操作成功") {
							@Override
							protected void process(ROResp r) {
								rightTxt.setText("编辑");
								listview.setDragEnabled(false);
								adapter.setIsEditing(false);
								adapter.notifyDataSetChanged();
								if(isTopCate) addLayout.setVisibility(View.GONE);
							}
						}, tipErrorListener);
			}
		}
	}

	/**
	 * Handle-only dragging with removal off means rows can be reordered but never swiped away.
	 */
	public DragSortController buildController(DragSortListView dslv) {
		DragSortController controller = new DragSortController(dslv);
		controller.setDragHandleId(R.id.cate_drag_img);
		controller.setRemoveEnabled(false);
		controller.setSortEnabled(true);
		controller.setDragInitMode(DragSortController.ON_DOWN);
		return controller;
	}

	/**
	 * Lets the adapter ask this activity to delete a category by id.
	 */
	public interface ICate {
		void deleteCateId(long cateId);
	}

}
