/*
 * Inflates one four-column row from the order_detail_goods layout and exposes its root view and
 * text fields. OrderDetailActivity reuses it for item rows in the turnover view and for receipt,
 * fee and coupon rows, blanking the columns it doesn't use.
 */
package com.elnenia.xd.merchant.activity.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elnenia.xd.merchant.R;

public class OrderGoodsView {
    public View view;

    public Context context;

    public TextView nameTV;
    public TextView discountTV;
    public TextView numTV;
    public TextView priceTV;

    public OrderGoodsView(Context _context) {
        context = _context;
        view = LayoutInflater.from(context).inflate(R.layout.order_detail_goods, null);

        nameTV = (TextView) view.findViewById(R.id.order_detail_goods_name);
        discountTV = (TextView) view.findViewById(R.id.order_detail_goods_discount);
        numTV = (TextView) view.findViewById(R.id.order_detail_goods_num);
        priceTV = (TextView) view.findViewById(R.id.order_detail_goods_price);
    }
}
