/*
 * Inflates one label-and-value row from the order_detail_content layout and exposes its root view
 * and both text views. OrderDetailActivity fills these and adds the row to its content block.
 */
package com.elnenia.xd.merchant.activity.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elnenia.xd.merchant.R;

public class OrderContentView {
    public View view;

    public Context context;

    public TextView nameTV;
    public TextView valueTV;

    public OrderContentView(Context _context) {
        context = _context;
        view = LayoutInflater.from(context).inflate(R.layout.order_detail_content, null);

        nameTV = (TextView) view.findViewById(R.id.order_detail_content_name);
        valueTV = (TextView) view.findViewById(R.id.order_detail_content_value);
    }
}
