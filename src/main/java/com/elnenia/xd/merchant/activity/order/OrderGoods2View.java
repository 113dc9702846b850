/*
 * Inflates one goods row with a picture from the order_detail_goods_2 layout and exposes its root
 * view and child widgets. OrderDetailActivity uses it in the regular order view, loading the item
 * image into image and filling in name, quantity and price. The discount field is looked up there
 * but left untouched.
 */
package com.elnenia.xd.merchant.activity.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnenia.xd.merchant.R;

public class OrderGoods2View {
    public View view;

    public Context context;

    public TextView nameTV;
    public TextView discountTV;
    public TextView numTV;
    public TextView priceTV;
    public ImageView image;

    public OrderGoods2View(Context _context) {
        context = _context;
        view = LayoutInflater.from(context).inflate(R.layout.order_detail_goods_2, null);

        image = (ImageView) view.findViewById(R.id.order_detail_goods_image);
        nameTV = (TextView) view.findViewById(R.id.order_detail_goods_name);
        discountTV = (TextView) view.findViewById(R.id.order_detail_goods_discount);
        numTV = (TextView) view.findViewById(R.id.order_detail_goods_num);
        priceTV = (TextView) view.findViewById(R.id.order_detail_goods_price);
    }
}
