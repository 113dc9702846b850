/*
 * Lets the merchant pick extra categories to add. requestData loads the first page of candidates
 * from getCateFilterList into an editing CateAdapter. The right-hand title button collects the
 * names of checked categories and sends them with addCate. On success it notifies the optional
 * ResultReceiver from the launching intent with RESULT_OK and finishes; with nothing checked it
 * only shows a toast.
 */
package com.elnenia.xd.merchant.activity.product;

import android.app.Activity;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.LinearLayout;

import com.elnenia.business.api.bean.Cate;
import com.elnenia.business.api.bean.ROCate;
import com.elnenia.xd.merchant.R;
import com.elnenia.xd.merchant.activity.Base2Activity;
import com.elnenia.xd.merchant.ui.XListView;
import com.ixmenix.net.ROResp;
import com.ixmenix.utils.ToastBox;

import java.util.ArrayList;
import java.util.List;

public class AddCateActivity extends Base2Activity {
	private XListView listview;
	private CateAdapter adapter;
	/**
	 * Holds the loaded categories; their isChecked flags are read on submit.
	 */
	private List<Cate> cateList;
	/**
	 * Optional; read from the result_receiver extra and left null when that extra is absent.
	 */
	private ResultReceiver mResultReceiver;

	@Override
	protected void initialize() {
		canPullRefresh = false;
	}

	@Override
	protected void loadHead() {
		Parcelable objResultReceiver = getIntent().getParcelableExtra("result_receiver");
		if (objResultReceiver != null) {
			mResultReceiver = (ResultReceiver) objResultReceiver;
		}
		loadTitle("添加附加分类", true);
		rightTxt.setVisibility(View.VISIBLE);
		rightTxt.setText("完成");
		rightTxt.setOnClickListener(this);
	}

	@Override
	protected void loadBody() {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		body_content_layout.addView(inflater.inflate(R.layout.listview_line, null), layoutParams);
		listview = (XListView) findViewById(R.id.listview);
		adapter = new CateAdapter(this, null, false, false, true, false);
		adapter.setIsEditing(true);
		listview.setAdapter(adapter);
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(false);
	}

	@Override
	protected void requestData() {
		canRefresh = false;
		body_loading_layout.startLoading();
		myApp.apiService.merchantImpl.getCateFilterList(this, 1, new SuccListener<ROCate>(null) {
			@Override
			protected void process(ROCate response) {
				// An empty list only shows a toast, leaving cateList null and the adapter without
				// data.
				if (response.list.size() > 0) {
					cateList = response.list;
					adapter.setData(cateList);
					adapter.notifyDataSetChanged();
				} else {
					ToastBox.showBottom(AddCateActivity.this, "暂无附加分类");
				}
			}
		}, retryErrorListener);

	}

	@Override
	public void onPullRefresh() {

	}

	@Override
	public void onListViewLoadMore() {

	}

	@Override
	protected void onClickListener(View view) {
		if (view == rightTxt) {
			List<String> stc_name = new ArrayList<String>();
			// cateList stays unset when no categories were loaded
			if (cateList != null) {
				for (Cate cate : cateList) {
					if (cate.isChecked) {
						stc_name.add(cate.stc_name);
					}
				}
			}
			// If nothing is checked, or nothing was loaded, no request is sent.
			if (stc_name.size() > 0) {
				myApp.apiService.merchantImpl.addCate(this, 0, stc_name, new SuccListener<ROResp>("添加成功") {
					@Override
					protected void process(ROResp response) {
						// The caller is told only after the server accepts the addition, and
						// finish runs whether or not a receiver was supplied.
						if(mResultReceiver!=null){
							mResultReceiver.send(Activity.RESULT_OK, null);
						}
						finish();
					}
				}, tipErrorListener);
			} else {
				ToastBox.showBottom(this, "请选中需要添加的分类");
			}
		}

	}

}
