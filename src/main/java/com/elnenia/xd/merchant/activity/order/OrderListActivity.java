/*
 * Shows two order lists, unsent orders and all orders, as the two pages of a ViewPager that is
 * kept in step with a two-button RadioGroup tab bar. It also shows a banner when a push message
 * reports a cancelled or new order. loadHead builds the title and a Handler that is registered
 * with PushManager, and onDestroy unregisters it. loadBody creates both OrdersView pages. They
 * share one ResultReceiver that reloads both lists, and one IViewChange callback that writes the
 * unsent count into the first tab.
 */
package com.elnenia.xd.merchant.activity.order;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elnenia.xd.merchant.R;
import com.elnenia.xd.merchant.activity.Base2Activity;
import com.elnenia.xd.merchant.push.PushManager;
import com.elnenia.xd.merchant.push.PushMsg;
import com.ixmenix.utils.Jackson;
import com.ixmenix.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderListActivity extends Base2Activity implements
		RadioGroup.OnCheckedChangeListener {
	private ResultReceiver resultReceiver;
	private OrdersView unsendOrderListView;
	private OrdersView allOrderListView;
	private ViewPager viewPager;
	private RadioGroup radioGroup;
	private RadioButton unsendRadioButton;
	private TextView newOrderView;

	@Override
	protected void initialize() {
		// The base activity's pull-refresh flag is cleared, which matches onPullRefresh and
		// onListViewLoadMore below doing nothing.
		canPullRefresh = false;
	}

	@Override
	public void onPullRefresh() {
	}

	@Override
	public void onListViewLoadMore() {
	}

	@Override
	protected void requestData() {
	}

	@Override
	protected void onClickListener(View view) {
	}

	@Override
	protected void loadHead() {
		loadTitle("订单处理", true);
		// The message bundle carries "type" and "content". Only pass-through and message-arrive
		// types are parsed, with content read as JSON into PushMsg. State "0" (cancelled) makes
		// the banner open page 1, the all list, and reload it. State "20" (new) makes it open page
		// 0 and reload the unsent list. Any other state leaves the banner as it was. Each matching
		// message replaces the banner's click listener, so the latest message decides where a tap
		// goes.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int type = msg.getData().getInt("type");
				String data = msg.getData().getString("content");
				LogUtils.d("push------>" + data);
				if (type == PushManager.PUSH_ACTION_PASS_THROUGH || type == PushManager.PUSH_ACTION_MESSAGE_ARRIVE) {
					PushMsg pushMsg = Jackson.toObject(data, PushMsg.class);
					if ("0".equals(pushMsg.order_state)) {
						newOrderView.setVisibility(View.VISIBLE);
						newOrderView.setText("有订单取消，请及时查看 >");
						newOrderView
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										newOrderView.setVisibility(View.GONE);
										viewPager.setCurrentItem(1);
										allOrderListView.requestData();
										
									}
								});
					} else if ("20".equals(pushMsg.order_state)) {
						newOrderView.setVisibility(View.VISIBLE);
						newOrderView.setText("有新的订单，请及时查看 >");
						newOrderView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										newOrderView.setVisibility(View.GONE);
										viewPager.setCurrentItem(0);
										unsendOrderListView.requestData();
										
									}
								});
					}
				}
			}
		};
		// The handler stays registered until onDestroy removes it; mHandler is the field declared
		// near the end of the class.
		PushManager.getManager().registerHandler(mHandler);
	}

	/**
	 * Callback handed to each OrdersView so that a list can push its unsent count back into the
	 * tab label.
	 */
	public interface IViewChange {
		public void setUnSendNum(int num);
	}

	private IViewChange iViewChange;

	@Override
	protected void loadBody() {
		iViewChange = new IViewChange() {
			@Override
			public void setUnSendNum(int num) {
				// unsendRadioButton is looked up only after both OrdersView objects are built, so
				// a call made during their construction finds it null and is skipped.
				if (unsendRadioButton != null) {
					unsendRadioButton.setText(getString(
							R.string.order_tab_unsend_formmat, num));
				}
			}
		};
		android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT);
		// The layout must be in the activity's hierarchy before the findViewById calls below, or
		// they would not find the pager, tabs or banner.
		body_content_layout.addView(
				inflater.inflate(R.layout.activity_order_list, null),
				layoutParams);

		// One receiver serves both pages. Any result code other than RESULT_CANCELED reloads both
		// lists, so an action taken from either list is reflected in the other.
		resultReceiver = new ResultReceiver(null) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				if (resultCode != Activity.RESULT_CANCELED) {
					allOrderListView.requestData();
					unsendOrderListView.requestData();
				}
			}
		};
		unsendOrderListView = new OrdersView(this, OrderType.NoSend,
				resultReceiver, iViewChange);
		allOrderListView = new OrdersView(this, OrderType.All, resultReceiver,
				iViewChange);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		radioGroup = (RadioGroup) findViewById(R.id.order_tab_radiogroup);
		radioGroup.setOnCheckedChangeListener(this);
		radioGroup.check(R.id.radioButton_order_unsend);
		unsendRadioButton = (RadioButton) findViewById(R.id.radioButton_order_unsend);
		newOrderView = (TextView) findViewById(R.id.order_new_order);
		// Page order is fixed: index 0 is the unsent list and index 1 is the all list.
		// onPageSelected, onCheckedChanged and the push banner all depend on this order.
		List<View> pageViews = new ArrayList<View>();
		pageViews.add(unsendOrderListView.view);
		pageViews.add(allOrderListView.view);
		viewPager.setAdapter(new OrderPagerAdapter(pageViews));
		// Swiping checks the matching tab. That tab then calls setCurrentItem with the page
		// already shown, so the two listeners settle without looping. Any index other than 0
		// selects the all tab.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				switch (index) {
				case 0:
					radioGroup.check(R.id.radioButton_order_unsend);
					break;
				default:
					radioGroup.check(R.id.radioButton_order_all);
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * Serves a fixed list of prebuilt views. Each page's key object is the view itself, which is
	 * why isViewFromObject compares by identity. instantiateItem adds the view to the pager and
	 * destroyItem removes it, so the same instances are reused. saveState returns null, so no page
	 * state is kept.
	 */
	public class OrderPagerAdapter extends PagerAdapter {
		public List<View> mListViews;

		public OrderPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(mListViews.get(arg1));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(mListViews.get(arg1), 0);
			return mListViews.get(arg1);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}

	/**
	 * Maps the checked tab id to a page index; any other id leaves the pager as it is.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.radioButton_order_unsend:
			viewPager.setCurrentItem(0);
			break;
		case R.id.radioButton_order_all:
			viewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	private Handler mHandler;

	/**
	 * Unregistering before super.onDestroy stops push messages from reaching a handler that
	 * touches this activity's views.
	 */
	@Override
	public void onDestroy() {
		PushManager.getManager().unregisterHandler(mHandler);
		super.onDestroy();
	}

}
