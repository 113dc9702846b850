/*
 * Lists time-range strings one per row, each with a delete button whose visibility follows the
 * static WorkingTimeSetActivity.isDeleteMode flag. The list is held by reference, so a delete here
 * edits the caller's list directly, then notifyDataSetChanged rebinds the rows. The flag is only
 * read when a row is bound, so a change to it shows only after the rows are bound again.
 */
package com.elnenia.xd.merchant.activity.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnenia.xd.merchant.R;

import java.util.List;

/**
 * Rows of one day's "start-end" time ranges. While WorkingTimeSetActivity.isDeleteMode is set,
 * each row shows a delete button that removes its range from the list.
 */
public class WorkingTimeSetAdapter extends BaseAdapter {

    private Context mContext;
    /** The activity's own list, so removals here are what it saves. */
    private List<String> mList;

    public WorkingTimeSetAdapter(Context context, List<String> list) {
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
        // The position is the ItemId that the item editor gets and hands back.
        return position;
    }

    /**
     * Holder kept in the row's tag so a reused row skips the findViewById lookups.
     */
    private class ViewItem {
        public TextView time;
        public View delete;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewItem holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.store_working_time_set_item,
                    parent, false);
            holder = new ViewItem();
            holder.time = (TextView) convertView.findViewById(R.id.working_time_item);
            holder.delete = convertView.findViewById(R.id.time_delete_button);
            convertView.setTag(holder);
        } else {
            holder = (ViewItem) convertView.getTag();
        }

        holder.time.setText(mList.get(position));
        holder.delete.setVisibility(WorkingTimeSetActivity.isDeleteMode ? View.VISIBLE : View.GONE);
        // A new listener is set on every bind so the captured position matches the row now shown.
        // For example, deleting position 1 of three ranges removes the second string by index, and
        // the list redraws with two rows.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mList.remove(position);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
