/*
 * Supplies the income list with one row per day order. setData replaces the rows, addData appends
 * them and clearData empties them; each one then redraws the list. getView reuses row views
 * through a ViewItem holder stored as the view tag. It colours each row by its verify flag and
 * picks the divider by whether the row is last. Tapping a row opens the day's income screen with
 * that row's date.
 */
package com.elnenia.xd.merchant.activity.store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnenia.business.api.bean.DayOrder;
import com.elnenia.xd.merchant.R;

import java.util.ArrayList;
import java.util.List;

public class TurnOverAdapter extends BaseAdapter {
    /**
     * The list's own storage. addAll copies the elements in, so later changes to the caller's list
     * do not change these rows.
     */
    private List<DayOrder> mList = new ArrayList<DayOrder>();
    private Context mContext;

    public TurnOverAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<DayOrder> list) {
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public void addData(List<DayOrder> list) {
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public void clearData() {
        mList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids move when rows are inserted or cleared.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewItem viewItem = null;
        // A new row is inflated only when no recycled view is given. A recycled view brings its
        // holder back through the tag, which avoids repeating findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.day_order_item, null);
            viewItem =  new ViewItem();
            viewItem.date = (TextView)convertView.findViewById(R.id.day_order_item_date);
            viewItem.num = (TextView)convertView.findViewById(R.id.day_order_item_num);
            viewItem.money = (TextView)convertView.findViewById(R.id.day_order_item_money);
            viewItem.line1 = convertView.findViewById(R.id.day_order_item_line1);
            viewItem.line2 = convertView.findViewById(R.id.day_order_item_line2);
            viewItem.verify = (ImageView) convertView.findViewById(R.id.order_verify);
            convertView.setTag(viewItem);
        } else {
            viewItem = (ViewItem) convertView.getTag();
        }
        final DayOrder dayOrder = mList.get(position);
        viewItem.date.setText(dayOrder.date);
        viewItem.num.setText(dayOrder.order_num);
        viewItem.money.setText(dayOrder.sale);

        // Both branches set every colour and the badge visibility. A recycled view may still carry
        // the other state, and without that reset an old badge or colour would show on the wrong
        // row.
        if (dayOrder.verify.equals("1")) {
            viewItem.date.setTextColor(mContext.getResources().getColor(R.color.order_unverify));
            viewItem.num.setTextColor(mContext.getResources().getColor(R.color.order_unverify));
            viewItem.money.setTextColor(mContext.getResources().getColor(R.color.order_unverify));
            viewItem.verify.setVisibility(View.VISIBLE);
        } else {
            viewItem.date.setTextColor(mContext.getResources().getColor(R.color.order_date_num));
            viewItem.num.setTextColor(mContext.getResources().getColor(R.color.order_date_num));
            viewItem.money.setTextColor(mContext.getResources().getColor(R.color.order_money));
            viewItem.verify.setVisibility(View.GONE);
        }

        
        // The last row shows line2 instead of line1. With 3 rows, only position 2 gets line2.
        if (position == mList.size() -1) {
            viewItem.line1.setVisibility(View.GONE);
            viewItem.line2.setVisibility(View.VISIBLE);
        } else {
            viewItem.line1.setVisibility(View.VISIBLE);
            viewItem.line2.setVisibility(View.GONE);
        }
        
        // The listener is set again on every bind, so a recycled view opens the day of the row it
        // now shows, not the one it was built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row with an empty date does not open anything.
                if (dayOrder.date.length() > 0) {
                    Intent intent = new Intent(mContext, DayIncomeActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("DAY", dayOrder.date);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    /**
     * Holds a row's child views so a recycled view can be filled without searching its layout
     * again.
     */
    public class ViewItem {
        public TextView date;
        public TextView num;
        public TextView money;
        public View line1;
        public View line2;
        public ImageView verify;
    }
}
