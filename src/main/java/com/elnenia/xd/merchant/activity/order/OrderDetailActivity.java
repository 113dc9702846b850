/*
 * Shows one order's details and lets the merchant confirm, cancel or print it. Once the screen is
 * built, requestData fetches the order and initData rebuilds every section from roOrderDetail, so
 * a refetch after a cancel redraws the screen in place. The ORDER_ITEM_FROM_EXTRA value chooses
 * between two renderings. The turnover view shows per-item income, receipt and settlement rows;
 * the regular view shows images, coupons and the order total. Confirming sends RESULT_OK to an
 * optional caller-supplied ResultReceiver and closes the screen, while leaving by back sends
 * RESULT_CANCELED. Printing is throttled and only runs while the print manager reports a
 * connection.
 */
package com.elnenia.xd.merchant.activity.order;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elnenia.business.api.bean.OrderDiscount;
import com.elnenia.business.api.bean.OrderGoods;
import com.elnenia.business.api.bean.ROOrderCancelMsgList;
import com.elnenia.business.api.bean.ROOrderDetail;
import com.elnenia.business.api.bean.ROOrderPrint;
import com.elnenia.xd.merchant.R;
import com.elnenia.xd.merchant.activity.Base2Activity;
import com.elnenia.xd.merchant.print.PrintManager;
import com.elnenia.xd.merchant.print.PrintMsgEvent;
import com.elnenia.xd.merchant.print.PrinterMsgType;
import com.ypy.eventbus.EventBus;
import com.elnenia.xd.merchant.ui.dialog.CustomAlertDialog;
import com.elnenia.xd.merchant.ui.dialog.CustomPopupDialog;
import com.elnenia.xd.merchant.util.DateUtil;
import com.ixmenix.net.ROResp;
import com.ixmenix.utils.ImageCache;
import com.ixmenix.utils.Jackson;
import com.ixmenix.utils.LogUtils;
import com.ixmenix.utils.StrUtils;

public class OrderDetailActivity extends Base2Activity {
    private static final String TAG = OrderDetailActivity.class.getSimpleName();
    /**
     * 打印机连发时间间隔，10秒
     */
    private static final long PRINT_ORDER_TIME_INTERVAL = 10000;

    /**
     * Intent extra key read in loadHead. Any value other than ORDER_ITEM_FROM_TURNOVER gives the
     * regular order view, including a missing extra, which reads as 0.
     */
    public static final String ORDER_ITEM_FROM_EXTRA = "order_item_from";
    public static final int ORDER_ITEM_FROM_TURNOVER = 1;

    private LinearLayout mHeaderLayout;
    private LinearLayout mContentsLayout;
    private LinearLayout mGoodsHeaderLayout;
    private LinearLayout mGoodsListLayout;
    private LinearLayout mBoxLayout;
    private LinearLayout mReceiptLayout;
    private LinearLayout mIncomeLayout;
    private LinearLayout mCommentLayout;

    private TextView mIncomeName;
    private TextView mIncomeMoney;
    private TextView mIncomePayState;

    /**
     * Optional callback taken from the "result_receiver" extra. It stays null when the caller
     * passed none, which is why every send is guarded.
     */
    private ResultReceiver mResultReceiver;

    /**
     * Latest detail from requestData. initData and showBoxAndCoupon read it, so they must only run
     * after a successful fetch.
     */
    private ROOrderDetail roOrderDetail;
    /**
     * Server-provided cancel reasons. This stays null if the request fails or returns a nonzero
     * code, and onCancel then falls back to the built-in string array.
     */
    private ROOrderCancelMsgList roOrderCancelMsgList;

    /**
     * Order id sent with both the detail request and the print request; it is 0 when the extra is
     * missing.
     */
    private long orderId = 0;

    /**
     * Overwritten in loadHead by the "ORDER_SN" extra, which is null if absent. It is only
     * compared against the stored sound record.
     */
    private String order_sn = "";

    private int mOrderFrom;
    /**
     * Time of the last accepted print tap, in milliseconds. Because it starts at 0, the first tap
     * is always let through.
     */
    private long mPrintOrderTime = 0;

    /**
     * Builds the bottom action bar in initData. Its listener, set in loadBody, routes confirm to
     * ensureOrder and cancel to the reason dialog.
     */
    private OrderStatusView mOrderStatusView = new OrderStatusView();
    // 上次提示打印过快的时间
    private long lastToastTimeMs = 0;

    /**
     * 蓝牙打印消息接收<br/>
     * 这里用来显示提示信息
     * 
     * @param event
     */
    public void onEventMainThread(PrintMsgEvent event) {
        // Only MESSAGE_TOAST messages are shown; all other event types are ignored here.
        switch (event.type) {
            case PrinterMsgType.MESSAGE_TOAST:
                Toast.makeText(this, event.msg, Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The screen is registered only between onStart and onStop, so printer messages that
        // arrive while it is stopped are not shown here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initialize() {
        // Turns off the base class's pull-refresh flag; the pull and load-more callbacks below are
        // left empty to match.
        canPullRefresh = false;
    }

    @Override
    protected void loadHead() {
        // Only the result receiver is optional. The cast assumes the caller put a ResultReceiver
        // under this key.
        Parcelable objResultReceiver = getIntent().getParcelableExtra("result_receiver");
        if (objResultReceiver != null)
            mResultReceiver = (ResultReceiver) objResultReceiver;

        orderId = getIntent().getLongExtra("ORDER_ID", 0);
        order_sn = getIntent().getStringExtra("ORDER_SN");
        mOrderFrom = getIntent().getIntExtra(ORDER_ITEM_FROM_EXTRA, 0);

        LogUtils.d("order_sn=" + order_sn);

        if (mOrderFrom == ORDER_ITEM_FROM_TURNOVER) {
            loadTitle("订单收入详情", true);
        } else {
            loadTitle("订单详情", true);
        }

        // The print icon uses this activity as its listener. Taps arrive in onClickListener, which
        // calls printOrder.
        rightImg.setVisibility(View.VISIBLE);
        rightImg.setImageResource(R.drawable.ic_print);
        rightImg.setOnClickListener(this);
    }

    @Override
    protected void loadBody() {
        bottom_layout.setBackgroundColor(getResources().getColor(R.color.white));

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        body_content_layout.addView(inflater.inflate(R.layout.activity_order_detail, null), layoutParams);

        // Relies on loadHead having already set mOrderFrom and order_sn. In the regular view, the
        // record is reset only when its stored order number equals this one: a stored "A1" is
        // cleared for order_sn "A1" but left alone for "A2". commit writes synchronously.
        if (mOrderFrom != ORDER_ITEM_FROM_TURNOVER) {
            // 打开该订单详情时，清除该订单存储的语音播放记录
            SharedPreferences pre = getSharedPreferences("RECORD_SOUND_FILE", Context.MODE_PRIVATE);
            String recordOrderSn = pre.getString("RECORD_ORDER_SN", "");
            if (!TextUtils.isEmpty(recordOrderSn) && recordOrderSn.equals(order_sn)) {
                pre.edit().putString("RECORD_ORDER_SN", "").putInt("RECORD_PLAY_COUNT", 0).commit();
            }
        }

        mHeaderLayout = (LinearLayout) findViewById(R.id.order_detail_header);
        mContentsLayout = (LinearLayout) findViewById(R.id.order_detail_content);
        mGoodsHeaderLayout = (LinearLayout) findViewById(R.id.order_detail_goods_header);
        mGoodsListLayout = (LinearLayout) findViewById(R.id.order_detail_goods_list);
        mBoxLayout = (LinearLayout) findViewById(R.id.order_detail_box_layout);

        mReceiptLayout = (LinearLayout) findViewById(R.id.order_detail_receipt_layout);
        mIncomeLayout = (LinearLayout) findViewById(R.id.order_detail_income_layout);
        mCommentLayout = (LinearLayout) findViewById(R.id.order_detail_comment_layout);

        mIncomeName = (TextView) findViewById(R.id.order_detail_income_name);
        mIncomeMoney = (TextView) findViewById(R.id.order_detail_income_money);
        mIncomePayState = (TextView) findViewById(R.id.order_detail_income_paystate);

        mOrderStatusView.setOnClickListener(new OrderStatusView.OnOrderListener() {
            @Override
            public void onSure(ROOrderDetail roOrderDetail, String actionStatus) {
                // Passes the status string chosen in OrderStatusView straight to ensureOrder.
                ensureOrder(roOrderDetail, actionStatus);
            }

            @Override
            public void onCancel(final ROOrderDetail item) {
                String[] cancelMsgs;
                try {
                    // Copies the server reasons into an array for the popup. An empty or missing
                    // list, or any exception while copying, falls back to the order_cancel_msg
                    // resource array.
                    if (roOrderCancelMsgList != null && roOrderCancelMsgList.list.size() > 0) {
                        cancelMsgs = new String[roOrderCancelMsgList.list.size()];
                        for (int i = 0; i < roOrderCancelMsgList.list.size(); i++) {
                            cancelMsgs[i] = roOrderCancelMsgList.list.get(i);
                        }
                    } else {
                        cancelMsgs = getResources().getStringArray(R.array.order_cancel_msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    cancelMsgs = getResources().getStringArray(R.array.order_cancel_msg);
                }

                // The popup's position indexes this same array, so the reason sent to cancelOrder
                // is exactly the text that was shown.
                final String[] fCancelMsg = cancelMsgs;
                new CustomPopupDialog.Builder(OrderDetailActivity.this).setSections(cancelMsgs, -1)
                        .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                String msg = fCancelMsg[position];
                                Log.d(TAG, "cancel msg = " + msg);
                                cancelOrder(item, msg);
                            }
                        }).show();
            }
        });

        // Fetched once when the body loads. Until a successful reply arrives, the cancel dialog
        // uses the built-in reasons.
        getOrderCancelMsgList();
    }

    @Override
    public void onPullRefresh() {

    }

    @Override
    public void onListViewLoadMore() {

    }

    @Override
    protected void requestData() {

        // On success the response is stored and the whole screen is redrawn through initData;
        // failures go to the base class's retryErrorListener. cancelOrder also calls this after a
        // successful cancel.
        myApp.apiService.merchantImpl.getOrderDetail(this, orderId, new SuccListener<ROOrderDetail>(null) {
            @Override
            protected void process(ROOrderDetail response) {
                roOrderDetail = response;
                initData();
            }
        }, retryErrorListener);

    }

    @Override
    protected void onClickListener(View view) {
        // Only the print icon is handled here.
        if (view == rightImg) {
            // 打印
            printOrder();
        }
    }

    @Override
    protected void onBackFinish() {
        // Sends RESULT_CANCELED; super.onBackPressed goes to the parent, not to the override
        // below.
        if (mResultReceiver != null)
            mResultReceiver.send(Activity.RESULT_CANCELED, null);
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Reports RESULT_CANCELED to the caller, if one was given, before closing the screen.
        if (mResultReceiver != null)
            mResultReceiver.send(Activity.RESULT_CANCELED, null);
        finish();
    }

    // 确认订单
    private void ensureOrder(final ROOrderDetail _roOrderDetail, String ensureState) {
        // The progress dialog cannot be cancelled by the user. On success the caller gets
        // RESULT_OK and the screen closes.
        progressDialog = ProgressDialog.show(this, "提示信息", "处理中...", true, false);
        myApp.apiService.merchantImpl.ensureOrder(this, _roOrderDetail.order_id, ensureState,
                new SuccListener<ROResp>("操作成功") {
                    @Override
                    protected void process(ROResp response) {
                        if (mResultReceiver != null)
                            mResultReceiver.send(Activity.RESULT_OK, null);
                        finish();
                    }
                }, tipErrorListener);
    }

    // 取消订单，成功后重新获取订单详情
    private void cancelOrder(final ROOrderDetail _roOrderDetail, String msg) {
        progressDialog = ProgressDialog.show(this, "提示信息", "处理中...", true, false);
        // Unlike ensureOrder, success keeps the screen open and refetches the detail, so the new
        // state and actions get drawn.
        myApp.apiService.merchantImpl.cancelOrder(this, _roOrderDetail.order_id, msg, new SuccListener<ROResp>("操作成功") {
            @Override
            protected void process(ROResp response) {
                requestData();
            }
        }, tipErrorListener);
    }

    // 取消订单Msg列表获取
    private void getOrderCancelMsgList() {
        myApp.apiService.merchantImpl.getOrderCancelMsgList(this, new Response.Listener<ROOrderCancelMsgList>() {
            @Override
            public void onResponse(ROOrderCancelMsgList response) {
                // Only a reply with code 0 is kept. Errors are ignored, leaving any earlier list
                // in place.
                if (response != null && response.code == 0) {
                    roOrderCancelMsgList = response;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    // 获取小票数据并打印
    private void printOrder() {
        // A tap within 10 s of the last accepted tap is dropped, and the "too fast" toast shows at
        // most once a minute. Example: after an accepted tap at 100 s, a tap at 105 s is dropped
        // with a toast, a tap at 108 s is dropped silently, and a tap at 111 s goes through.
        if (System.currentTimeMillis() - mPrintOrderTime < PRINT_ORDER_TIME_INTERVAL) {
            if (System.currentTimeMillis() - lastToastTimeMs > 60 * 1000) {
                Toast.makeText(OrderDetailActivity.this, R.string.printer_too_fast, Toast.LENGTH_LONG).show();
                lastToastTimeMs = System.currentTimeMillis();
            }
        } else {
            // The timestamp is taken before the connection check, so a tap that finds the printer
            // disconnected also starts the 10 s wait.
            mPrintOrderTime = System.currentTimeMillis();
            if (!PrintManager.getManager().isConnected(this)) {
                Toast.makeText(OrderDetailActivity.this, R.string.printer_bt_closed, Toast.LENGTH_LONG).show();
            } else {
                // Unlike the dialogs for confirm and cancel, this progress dialog can be dismissed
                // by the user.
                progressDialog = ProgressDialog.show(this, "提示信息", "正在获取打印内容...", true, true);
                myApp.apiService.merchantImpl.getOrderPrint(this, orderId,
                        new SuccListener<ROOrderPrint>(null) {
                            @Override
                            protected void process(ROOrderPrint response) {
                                // Wraps Jackson's serialisation of response.list into an object
                                // string, {"list": [...]}, before handing it to the print manager.
                                PrintManager.getManager().print("{\"list\":" + Jackson.toJson(response.list) + "}",
                                        OrderDetailActivity.this);
                            }
                        }, tipErrorListener);
            }
        }
    }

    /**
     * Each container is emptied, or trimmed to its first child, before rows are added. This keeps
     * a second call after a refetch from duplicating rows.
     */
    private void initData() {
        mHeaderLayout.removeAllViews();
        OrderHeaderView orderHeaderView = new OrderHeaderView(this);
        mHeaderLayout.addView(orderHeaderView.view);
        orderHeaderView.mNameTextView.setText(roOrderDetail.reciver_name);
        orderHeaderView.mOrderPhoneTextView.setText(roOrderDetail.reciver_phone);
        orderHeaderView.mOrderAddressTextView.setText(roOrderDetail.reciver_address);
        String orderTime = DateUtil.getBusinessTime(roOrderDetail.create_at);
        orderHeaderView.mOrderTimeTextView.setText(orderTime);
        orderHeaderView.mOrderSexTextView.setText(roOrderDetail.reciver_sex);

        // order_state arrives as a string and is parsed with a default of 0 before being mapped to
        // an OrderStatus.
        OrderStatus order_state = OrderStatus.parseFromInt(StrUtils.strToInt(roOrderDetail.order_state, 0));
        // In the turnover view only finished and cancelled orders get a badge, and any other state
        // clears it with resource 0. The regular view also shows the sequence number and uses the
        // status's own badge, clearing it when the state maps to null.
        if (mOrderFrom == ORDER_ITEM_FROM_TURNOVER) {
            if (order_state == OrderStatus.ORDER_STATE_SUCCESS) {
                orderHeaderView.mOrderStatus.setBackgroundResource(R.drawable.order_status_finish);
            } else if (order_state == OrderStatus.ORDER_STATE_CANCEL) {
                orderHeaderView.mOrderStatus.setBackgroundResource(R.drawable.order_status_cancel);
            } else {
                orderHeaderView.mOrderStatus.setBackgroundResource(0);
            }

        } else {
            orderHeaderView.mOrderNumberTextView.setText("#" + roOrderDetail.order_sequence);
            if (order_state != null) {
                orderHeaderView.mOrderStatus.setBackgroundResource(order_state.getResId());
            } else {
                orderHeaderView.mOrderStatus.setBackgroundResource(0);
            }
        }

        // Flags are "1"-valued strings. Comparing from the constant side means a null field just
        // hides the icon.
        if ("1".equals(roOrderDetail.is_reserve_order)) {
            orderHeaderView.mOrderPreImageView.setVisibility(View.VISIBLE);
        } else {
            orderHeaderView.mOrderPreImageView.setVisibility(View.GONE);
        }
        if ("1".equals(roOrderDetail.online_pay)) {
            orderHeaderView.mOrderOnlinePay.setVisibility(View.VISIBLE);
        } else {
            orderHeaderView.mOrderOnlinePay.setVisibility(View.GONE);
        }

        orderHeaderView.arrowImg.setVisibility(View.GONE);
        // Tapping the phone number asks for confirmation first, then places the call directly with
        // ACTION_CALL to the recipient's number.
        orderHeaderView.mOrderPhoneTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CustomAlertDialog.Builder(OrderDetailActivity.this)
                        .setMessage(R.string.ensure_to_contact_your_customer).setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(getString(R.string.call_manager, roOrderDetail.reciver_name),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                                                + roOrderDetail.reciver_phone));
                                        startActivity(intent);
                                    }
                                }).show();
            }
        });

        mContentsLayout.removeAllViews();

        // The expected-delivery and order-number rows are always added; the remark row only when
        // order_message is non-empty.
        OrderContentView preTimeView = new OrderContentView(this);
        mContentsLayout.addView(preTimeView.view);
        preTimeView.nameTV.setText("期望送达时间：");
        String expect_shipping_time = DateUtil.getBusinessTime(roOrderDetail.expect_shipping_time);
        preTimeView.valueTV.setText(expect_shipping_time);

        if (roOrderDetail.order_message != null && roOrderDetail.order_message.length() > 0) {
            OrderContentView orderMessageView = new OrderContentView(this);
            mContentsLayout.addView(orderMessageView.view);
            orderMessageView.nameTV.setText("订单备注：");
            orderMessageView.valueTV.setText(roOrderDetail.order_message);
        }

        OrderContentView orderSnView = new OrderContentView(this);
        mContentsLayout.addView(orderSnView.view);
        orderSnView.nameTV.setText("订单编号：");
        orderSnView.valueTV.setText(roOrderDetail.order_sn);
        // 商家版订单详情

        mGoodsListLayout.removeAllViews();
        OrderGoodsView subView = null;
        // The turnover view uses plain rows that show each item's discount and its income rather
        // than its price, and the goods header keeps its layout visibility.
        if (mOrderFrom == ORDER_ITEM_FROM_TURNOVER) {
            for (OrderGoods goods : roOrderDetail.order_goods) {
                subView = new OrderGoodsView(this);
                mGoodsListLayout.addView(subView.view);
                subView.nameTV.setText(goods.goods_name);
                subView.discountTV.setText(goods.goods_discount);
                subView.discountTV.setVisibility(View.VISIBLE);
                subView.numTV.setText("X " + goods.goods_num);
                subView.priceTV.setText("￥ " + goods.goods_income);
            }

            showBoxAndCoupon();

            // Any goods_list_useful other than "1" greys out both the goods list and the fee and
            // coupon block.
            if ("1".equals(roOrderDetail.goods_list_useful)) {
                // 不灰化
                mGoodsListLayout.setBackgroundColor(getResources().getColor(R.color.white));
                mBoxLayout.setBackgroundColor(getResources().getColor(R.color.white));
            } else {
                // 灰化
                mGoodsListLayout.setBackgroundColor(getResources().getColor(R.color.gray));
                mBoxLayout.setBackgroundColor(getResources().getColor(R.color.gray));
            }

            // 小票 0-不显示 1-显示
            if ("1".equals(roOrderDetail.is_show_receipt)) {
                // 默认第0个
                if (mReceiptLayout.getChildCount() > 1) {
                    // Child 0 of the receipt block is kept and only rows from an earlier pass are
                    // removed. For example, 3 children become 1 before the two new rows are added.
                    mReceiptLayout.removeViews(1, mReceiptLayout.getChildCount() - 1);
                }
                mReceiptLayout.setVisibility(View.VISIBLE);
                // 小票金额
                subView = new OrderGoodsView(this);
                mReceiptLayout.addView(subView.view);
                subView.nameTV.setText("小票金额");
                subView.discountTV.setText("");
                subView.numTV.setText("");
                subView.priceTV.setText("￥ " + roOrderDetail.receipt_amount);
                // 商品分成
                subView = new OrderGoodsView(this);
                mReceiptLayout.addView(subView.view);
                subView.nameTV.setText("商品分成");
                subView.discountTV.setText("");
                subView.numTV.setText("");
                subView.priceTV.setText("￥ " + roOrderDetail.actual_profit);
            } else {
                mReceiptLayout.setVisibility(View.GONE);
            }

            mIncomeName.setText("商家收入");
            // The turnover total is the store settlement, and the pay-state label is never shown
            // here.
            mIncomeMoney.setText("￥ " + roOrderDetail.store_settlement);
            mIncomePayState.setVisibility(View.GONE);

            // 备注
            if (roOrderDetail.notes.size() > 0) {
                // Notes are rebuilt each time as red 16sp text views; an empty notes list hides
                // the block.
                mCommentLayout.setVisibility(View.VISIBLE);
                mCommentLayout.removeAllViews();
                for (String note : roOrderDetail.notes) {
                    TextView textView = new TextView(this);
                    textView.setText(note);
                    textView.setTextColor(Color.RED);
                    textView.setTextSize(16);
                    mCommentLayout.addView(textView);
                }
            } else {
                mCommentLayout.setVisibility(View.GONE);
            }
        } else {
            // The regular view hides the goods header, and each item shows its image (falling back
            // to the default drawable) and its unit price.
            mGoodsHeaderLayout.setVisibility(View.GONE);
            for (OrderGoods goods : roOrderDetail.order_goods) {
                OrderGoods2View orderGoodsView = new OrderGoods2View(this);
                mGoodsListLayout.addView(orderGoodsView.view);
                ImageCache.loadImage(goods.goods_image, orderGoodsView.image, R.drawable.ishequ_img_default);
                orderGoodsView.nameTV.setText(goods.goods_name);
                orderGoodsView.numTV.setText("X " + goods.goods_num);
                orderGoodsView.priceTV.setText("￥ " + goods.goods_price);
            }

            showBoxAndCoupon();

            // The regular view never shows the receipt block. Its total is order_amount, with the
            // pay-state label shown only when pay_state is "2".
            mReceiptLayout.setVisibility(View.GONE);

            mIncomeName.setText("合计");
            mIncomeMoney.setText("￥ " + roOrderDetail.order_amount);
            if ("2".equals(roOrderDetail.pay_state)) {
                mIncomePayState.setVisibility(View.VISIBLE);
            } else {
                mIncomePayState.setVisibility(View.GONE);
            }
        }

        // The action bar is rebuilt last, from the freshly stored roOrderDetail, so its actions
        // match the current state.
        mOrderStatusView.createView(this, bottom_layout, roOrderDetail);
    }

    /**
     * Fills the fee and coupon block under the goods list. Whether it is shown depends on whether
     * any row beyond child 0 was added.
     */
    private void showBoxAndCoupon() {
        // Keep child 0 and drop the rows of the last fetch, as for the receipt.
        mBoxLayout.removeViews(1, mBoxLayout.getChildCount() - 1);
        // 餐盒费
        if (Double.parseDouble(roOrderDetail.box_fee) != 0) {
            // A nonzero box fee such as "2.00" adds a row, while "0" or "0.00" adds none. The
            // visibility set here is recomputed at the end anyway.
            mBoxLayout.setVisibility(View.VISIBLE);
            OrderGoodsView subView = new OrderGoodsView(this);
            mBoxLayout.addView(subView.view);
            subView.nameTV.setText(R.string.box_price);
            subView.discountTV.setText("");
            subView.numTV.setText("");
            subView.priceTV.setText("￥ " + roOrderDetail.box_fee);
        }
        // The shipping row is always considered in the regular view, but in the turnover view only
        // when self_delivery is not "0". For example, a turnover order with self_delivery "0" and
        // shipping_fee "5" gets no row, while the same order in the regular view does.
        if ((mOrderFrom != ORDER_ITEM_FROM_TURNOVER || !"0".equals(roOrderDetail.self_delivery))
                && Double.parseDouble(roOrderDetail.shipping_fee) != 0) {
            OrderGoodsView subView = new OrderGoodsView(this);
            mBoxLayout.addView(subView.view);
            subView.nameTV.setText(R.string.delivery_price);
            subView.discountTV.setText("");
            subView.numTV.setText("");
            subView.priceTV.setText("￥ " + roOrderDetail.shipping_fee);
        }
        // Coupon rows appear only in the regular view, and each is priced in a fixed highlight
        // colour.
        if (mOrderFrom != ORDER_ITEM_FROM_TURNOVER) {
            // 优惠券列表
            for (OrderDiscount discount : roOrderDetail.discount) {
                OrderGoodsView subView = new OrderGoodsView(this);
                mBoxLayout.addView(subView.view);
                subView.nameTV.setText(discount.discount_name);
                subView.discountTV.setText("");
                subView.numTV.setText("");
                subView.priceTV.setText("￥ " + discount.money);
                subView.priceTV.setTextColor(Color.parseColor("#ff4c29"));
            }
        }

        // If child 0 is the only child, no fee or coupon row was added and the block is hidden.
        // For example, a zero box fee, no shipping row and no coupons leaves 1 child.
        if (mBoxLayout.getChildCount() > 1) {
            mBoxLayout.setVisibility(View.VISIBLE);
        } else {
            mBoxLayout.setVisibility(View.GONE);
        }

    }
}
