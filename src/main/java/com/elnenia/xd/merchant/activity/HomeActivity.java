/*
 * Drives the merchant home screen. The header shows the store name and a scan button, and the body
 * shows today's figures, a four-cell statistics grid, a six-icon menu grid and an optional banner.
 * Data arrives through requestData(String), which fetches ROHome with getHome. Its SuccListener
 * stores the result in roHome, fills the texts and banner, and notifies both adapters, whose
 * getView calls read roHome again. Fetches start in onResume, on pull refresh (with a success
 * toast), and when a push message of either handled type reaches mHandler, which is registered in
 * loadHead and unregistered in onDestroy.
 */
package com.elnenia.xd.merchant.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnenia.business.api.bean.ROHome;
import com.elnenia.xd.merchant.R;
import com.elnenia.xd.merchant.activity.order.OrderListActivity;
import com.elnenia.xd.merchant.activity.product.CaptureActivity;
import com.elnenia.xd.merchant.activity.product.CateActivity;
import com.elnenia.xd.merchant.activity.product.GoodsManagerActivity;
import com.elnenia.xd.merchant.activity.product.StortageActivity;
import com.elnenia.xd.merchant.activity.store.StoreActivity;
import com.elnenia.xd.merchant.activity.store.TurnOverActivity;
import com.elnenia.xd.merchant.activity.view.MyGridView;
import com.elnenia.xd.merchant.push.PushManager;
import com.ixmenix.utils.ImageCache;
import com.ixmenix.utils.StrUtils;

public class HomeActivity extends Base2Activity { // 首页

    public TextView home_money; // 今日流水
    public TextView home_increase_name; // 昨日涨幅的名称
    public TextView home_increase; // 昨日涨幅

    public ImageView homeBanner; // 广告位

    public MyGridView myGridViewNum; // 4-1
    public MyNumAdapter myNumAdapter;

    public MyGridView myGridViewIcon; // 4-2
    public MyIconAdapter myIconAdapter;

    public Handler mHandler;

    /**
     * Null until the first successful fetch; the adapters and the banner click check for that
     * before reading it.
     */
    public ROHome roHome;

    private boolean is_push = false;

    @Override
    protected void initialize() {
        // Turns pull-to-refresh on; onPullRefresh then reloads with REFRESH_SUCC.
        canPullRefresh = true;
    }

    @Override
    protected void loadHead() {
        loadTitle(AccountManager.getInstance(this).getStoreName(), false);
        rightImg.setVisibility(View.VISIBLE);
        rightImg.setImageResource(R.drawable.bar_code_scan);
        rightImg.setOnClickListener(this);

        // Receives push messages from the time it is registered below until onDestroy unregisters
        // it.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                // Bundle.getInt returns 0 when no type was put, so such a message triggers no
                // refresh.
                int type = msg.getData().getInt("type");

                // 推送类型 1 或 3 时刷新首页数据
                if (type == PushManager.PUSH_ACTION_PASS_THROUGH || type == PushManager.PUSH_ACTION_MESSAGE_ARRIVE) {
                    // A null message means no success toast after a push-driven reload.
                    requestData(null);
                }

            }

        };
        PushManager.getManager().registerHandler(mHandler);

    }

    @Override
    protected void loadBody() {

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        body_content_layout.addView(inflater.inflate(R.layout.activity_home, null), layoutParams);

        // 当日流水
        home_money = (TextView) findViewById(R.id.home_money);
        home_increase_name = (TextView) findViewById(R.id.home_increase_name);
        home_increase = (TextView) findViewById(R.id.home_increase);

        // 广告位
        homeBanner = (ImageView) findViewById(R.id.home_banner);
        homeBanner.setOnClickListener(this);

        // 数字表格
        myGridViewNum = (MyGridView) findViewById(R.id.home_gridview_num);
        myNumAdapter = new MyNumAdapter();
        myGridViewNum.setAdapter(myNumAdapter);
        myGridViewNum.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The first three cells (new, waiting and finished counts) open the order list;
                // the fourth, the timely rate, does nothing.
                if (position == 0 || position == 1 || position == 2) {
                    Intent intent = new Intent(HomeActivity.this, OrderListActivity.class);
                    startActivity(intent);
                }

            }

        });

        // 图标表格
        myGridViewIcon = (MyGridView) findViewById(R.id.home_gridview_icon);
        myIconAdapter = new MyIconAdapter();
        myGridViewIcon.setAdapter(myIconAdapter);
        myGridViewIcon.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // These positions must keep the order used by MyIconAdapter.getView, which sets
                // the label and icon for the same index. Reordering one without the other sends
                // taps to the wrong screen.
                if (position == 0) {
                    Intent intent = new Intent(HomeActivity.this, OrderListActivity.class);
                    startActivity(intent);

                } else if (position == 1) {
                    Intent intent = new Intent(HomeActivity.this, TurnOverActivity.class);
                    startActivity(intent);

                } else if (position == 2) {
                    Intent intent = new Intent(HomeActivity.this, StoreActivity.class);
                    startActivity(intent);

                } else if (position == 3) {
                    Intent intent = new Intent(HomeActivity.this, GoodsManagerActivity.class);
                    startActivity(intent);

                } else if (position == 4) {
                    Intent intent = new Intent(HomeActivity.this, CateActivity.class);
                    startActivity(intent);

                } else if (position == 5) {
                    Intent intent = new Intent(HomeActivity.this, StortageActivity.class);
                    startActivity(intent);

                }
            }
        });

    }

    @Override
    public void onPullRefresh() {
        // Passing REFRESH_SUCC makes SuccListener toast it once the reload succeeds.
        requestData(ConstKey.MSG.REFRESH_SUCC);
    }

    @Override
    public void onListViewLoadMore() {

    }

    @Override
    protected void requestData() {
        // The home data is fetched by requestData(String), which onResume, the push handler and
        // pull refresh call. This override only turns canPullRefresh off, starts the loading
        // indicator and handles the push extra.
        canPullRefresh = false;

        body_loading_layout.startLoading();

        // Reads the extra from the launching intent each time it runs. It defaults to false when
        // absent, and true opens the order list on top of the home screen.
        is_push = getIntent().getBooleanExtra(ConstKey.BundleKey.IS_PUSH, false);

        if (is_push) {
            Intent intent = new Intent(HomeActivity.this, OrderListActivity.class);
            startActivity(intent);
        }

    }

    @Override
    protected void onClickListener(View v) {
        if (v == rightImg) {
            Intent intent = new Intent(this, CaptureActivity.class);
            startActivity(intent);

        } else if (v == homeBanner && roHome != null && roHome.foot.size() > 0) {

            // The banner acts only after a successful load with at least one foot entry, and it
            // uses only the first entry. Only its jump value "1" opens a web page; any other value
            // ignores the tap.
            if ("1".equals(roHome.foot.get(0).jump)) {

                Intent intent = new Intent(this, WebViewActivity.class);
                // A missing title key yields null, which WebViewActivity turns into an empty
                // header that the page's own title then fills.
                intent.putExtra(ConstKey.BundleKey.TITLE, roHome.foot.get(0).extra_data.get("title"));
                intent.putExtra(ConstKey.BundleKey.URL, roHome.foot.get(0).extra_data.get("url"));
                startActivity(intent);
            }

        }

    }

    @Override
    protected void onResume() {

        super.onResume();

        // Reloading on every resume keeps the figures current after returning from the screens
        // opened here; null means no toast.
        requestData(null);
    }

    @Override
    public void onDestroy() {
        // Unregistering here stops the push manager from delivering messages to the handler of a
        // finished activity.
        PushManager.getManager().unregisterHandler(mHandler);
        super.onDestroy();
    }

    /**
     * 自定义方法区
     */
    private void requestData(String msg) {

        // tipErrorListener only toasts on a network failure, so the screen keeps showing the
        // previous data.
        this.myApp.apiService.merchantImpl.getHome(this, new SuccListener<ROHome>(msg) {

            @Override
            protected void process(ROHome t) {
                // roHome is assigned first so that notifyDataSetChanged below makes both adapters
                // read the new object.
                roHome = t;
                home_money.setText(roHome.day_amount);
                home_increase_name.setText(roHome.rise_key);
                home_increase.setText(roHome.rise);

                // rise_type picks the color: "-1" is blue, "1" is orange, and anything else, null
                // included, is black.
                if ("-1".equals(roHome.rise_type)) {
                    home_increase.setTextColor(getResources().getColor(R.color.text_blue));
                } else if ("1".equals(roHome.rise_type)) {
                    home_increase.setTextColor(getResources().getColor(R.color.text_orange));
                } else {
                    home_increase.setTextColor(getResources().getColor(R.color.text_black_6));
                }

                // The banner shows the first foot image when the list has entries and is hidden
                // otherwise.
                if (roHome.foot.size() > 0) {
                    homeBanner.setVisibility(View.VISIBLE);
                    ImageCache.loadImage(roHome.foot.get(0).image, homeBanner, 0);
                } else {
                    homeBanner.setVisibility(View.GONE);
                }

                myNumAdapter.notifyDataSetChanged();
                myIconAdapter.notifyDataSetChanged();

            }

        }, tipErrorListener);
    }

    public class MyNumAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The cell count is fixed at 4 whatever the data. getItem and getItemId return
            // placeholders because click handling uses only the position.
            return 4;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            MyNumItem myNumItem = null;
            // View-holder pattern: a new row stores its TextViews in the tag, and a recycled row
            // reads them back instead of looking them up again.
            if (convertView == null) {
                convertView = View.inflate(HomeActivity.this, R.layout.home_item_num, null);
                myNumItem = new MyNumItem();
                myNumItem.name = (TextView) convertView.findViewById(R.id.home_item_num_name);
                myNumItem.value = (TextView) convertView.findViewById(R.id.home_item_num_value);

                convertView.setTag(myNumItem);

            } else {
                myNumItem = (MyNumItem) convertView.getTag();

            }

            // Before the first load, the cells keep the texts from the layout.
            if (roHome != null) {
                if (position == 0) {
                    myNumItem.name.setText(roHome.new_num_key);
                    myNumItem.value.setText(roHome.new_num);

                    // When strToInt yields a new-order count above 0, for example for "3", the
                    // value is orange; when it yields 0 or its fallback 0, the value is black.
                    if (StrUtils.strToInt(roHome.new_num, 0) > 0) {
                        myNumItem.value.setTextColor(getResources().getColor(R.color.text_orange));
                    } else {
                        myNumItem.value.setTextColor(getResources().getColor(R.color.text_black_3));
                    }

                } else {
                    // Reset for the other cells because a recycled row may still carry the orange
                    // set for position 0.
                    myNumItem.value.setTextColor(getResources().getColor(R.color.text_black_3));

                    if (position == 1) {
                        myNumItem.name.setText(roHome.waiting_num_key);
                        myNumItem.value.setText(roHome.waiting_num);

                    } else if (position == 2) {
                        myNumItem.name.setText(roHome.finish_num_key);
                        myNumItem.value.setText(roHome.finish_num);

                    } else if (position == 3) {
                        myNumItem.name.setText(roHome.timely_rate_key);
                        myNumItem.value.setText(roHome.timely_rate);

                    }

                }
            }

            return convertView;
        }
    }

    public class MyNumItem {
        public TextView name;
        public TextView value;

    }

    public class MyIconAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Six entries, matching the six positions handled by the icon grid's click listener.
            return 6;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            MyIconItem myIconItem = null;
            if (convertView == null) {
                convertView = View.inflate(HomeActivity.this, R.layout.home_item_icon, null);
                myIconItem = new MyIconItem();
                myIconItem.name = (TextView) convertView.findViewById(R.id.home_item_icon_name);
                myIconItem.img = (ImageView) convertView.findViewById(R.id.home_item_icon_img);
                myIconItem.imgNewMsg = (ImageView) convertView
                        .findViewById(R.id.home_item_icon_img_newmsg);

                convertView.setTag(myIconItem);

            } else {
                myIconItem = (MyIconItem) convertView.getTag();

            }

            if (position == 0) {
                // The badge on the first icon uses the same new_num test as the statistics cell,
                // and it stays hidden before data arrives.
                if (roHome != null) {
                    if (StrUtils.strToInt(roHome.new_num, 0) > 0) {
                        myIconItem.imgNewMsg.setVisibility(View.VISIBLE);
                    } else {
                        myIconItem.imgNewMsg.setVisibility(View.GONE);
                    }
                } else {
                    myIconItem.imgNewMsg.setVisibility(View.GONE);
                }

                myIconItem.name.setText("订单处理");
                myIconItem.img.setImageResource(R.drawable.home_order);

            } else {
                // The other icons hide the badge explicitly, since a recycled row may have shown
                // it.
                myIconItem.imgNewMsg.setVisibility(View.GONE);

                if (position == 1) {
                    myIconItem.name.setText("我的收入");
                    myIconItem.img.setImageResource(R.drawable.home_income);

                } else if (position == 2) {
                    myIconItem.name.setText("我的店铺");
                    myIconItem.img.setImageResource(R.drawable.home_store);

                } else if (position == 3) {
                    myIconItem.name.setText("商品管理");
                    myIconItem.img.setImageResource(R.drawable.home_product);

                } else if (position == 4) {
                    myIconItem.name.setText("分类管理");
                    myIconItem.img.setImageResource(R.drawable.home_sort);

                } else if (position == 5) {
                    myIconItem.name.setText("库存管理");
                    myIconItem.img.setImageResource(R.drawable.home_stock);

                }

            }

            return convertView;
        }
    }

    public class MyIconItem {
        public TextView name;
        public ImageView img;
        public ImageView imgNewMsg;

    }

}
