/*
 * Feeds AreaInfo entries to an AdapterView, inflating one delivery_item row per entry and filling
 * only its name field. Rows are reused through convertView, so getView inflates only when none is
 * passed in and rewrites the name on every call.
 */
package com.elnenia.xd.merchant.activity.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnenia.business.api.bean.AreaInfo;
import com.elnenia.xd.merchant.R;

import java.util.List;

/**
 * One row per delivery area, showing its name.
 */
public class DeliveryAdapter extends BaseAdapter {

    private Context mContext;
    private List<AreaInfo> mList;

    public DeliveryAdapter(Context context, List<AreaInfo> list) {
        this.mContext = context;
        this.mList = list;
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
        // The row id is just the position, so ids shift whenever entries are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without attaching to parent, because the AdapterView adds the row itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.delivery_item, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.delivery_item_name);
        name.setText(mList.get(position).live_area_name);
        return convertView;
    }
}
