/*
 * Feeds a two-level expandable list of goods classes. Each GoodClass is a group and its children
 * list gives the child rows, both labelled by stc_name. One selection, a group index plus a child
 * index, is kept and drawn as a white background, blue text and a blue line drawable on the left.
 * Groups that have children act as plain expandable headers with an up or down arrow. Callers move
 * the selection with setSelectPosition, which refreshes the list, and swap data with resetData or
 * updateData.
 */
package com.elnenia.xd.merchant.activity.product;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnenia.business.api.bean.GoodClass;
import com.elnenia.xd.merchant.R;

import java.util.List;

public class OnlineClassAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private List<GoodClass> mData;
    /**
     * Starts at group 0 so the first group is highlighted when it has no children; child -1 means
     * no child is highlighted at first.
     */
    private int groupSelectPosition = 0;
    private int childSelectPosition = -1;

    public OnlineClassAdapter(Context context, List<GoodClass> data) {
        mContext = context;
        mData = data;
    }

    /**
     * Keeps the caller's list itself and does not notify, so the caller must refresh the list view
     * afterwards.
     */
    public void resetData(List<GoodClass> data) {
        mData = data;
    }

    /**
     * Refills the held list in place, so that list must be mutable; the list view is not notified
     * here.
     */
    public void updateData(List<GoodClass> data) {
        mData.clear();
        mData.addAll(data);
    }

    @Override
    public int getGroupCount() {
        return mData.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group's children list must be non-null, since it is read for each group.
        return mData.get(groupPosition).children.size();
    }

    /**
     * -1 leaves that index as it was. E.g. selection (1,3) then setSelectPosition(2,-1) gives
     * (2,3), so child 3 of group 2 is highlighted if it exists. The child index cannot be set back
     * to -1 through this method.
     */
    public void setSelectPosition(int groupPosition, int childPosition) {
        if (groupPosition != -1) {
            groupSelectPosition = groupPosition;
        }
        if (childPosition != -1) {
            childSelectPosition = childPosition;
        }
        notifyDataSetChanged();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mData.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mData.get(groupPosition).children.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, matching hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewGroupItem viewGroupItem;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.goods_class_group, null);
            viewGroupItem = new ViewGroupItem();
            viewGroupItem.name = (TextView)convertView.findViewById(R.id.goods_class_group_name);
            viewGroupItem.arrow = (ImageView)convertView.findViewById(R.id.goods_class_group_arrow);
            viewGroupItem.clickLayout = (RelativeLayout)convertView.findViewById(R.id.goods_class_group_click);
            // A focusable view inside a list row can take clicks away from the row, so the arrow
            // is made non-focusable.
            viewGroupItem.arrow.setFocusable(false);
            convertView.setTag(viewGroupItem);
        } else {
            viewGroupItem = (ViewGroupItem)convertView.getTag();
        }

        Drawable blueLineDrawable = mContext.getResources().getDrawable(R.drawable.blue_selected);
        // setCompoundDrawables draws using the drawable's own bounds, so they are set to its
        // minimum size first.
        blueLineDrawable.setBounds(0, 0, blueLineDrawable.getMinimumWidth(), blueLineDrawable.getMinimumHeight());

        viewGroupItem.name.setText(mData.get(groupPosition).stc_name);
        // A group with children always gets the plain style whatever the selection; only its arrow
        // changes, following isExpanded.
        if (mData.get(groupPosition).children.size() > 0) {
            viewGroupItem.arrow.setVisibility(View.VISIBLE);
            viewGroupItem.name.setTextColor(mContext.getResources().getColor(R.color.text_black_3));
            viewGroupItem.name.setCompoundDrawables(null, null, null, null);
            viewGroupItem.clickLayout.setBackgroundColor(mContext.getResources().getColor(R.color.gray_deep));

            if (isExpanded) {
                viewGroupItem.arrow.setImageResource(R.drawable.icon_arrow_up);
            } else {
                viewGroupItem.arrow.setImageResource(R.drawable.icon_arrow_down);
            }
        } else {
            // A childless group acts as a selectable leaf and is highlighted when it is the
            // selected group. Every branch resets the colour, drawable and background because
            // convertView may carry another row's style.
            if (groupPosition == groupSelectPosition) {
                viewGroupItem.name.setTextColor(mContext.getResources().getColor(R.color.text_blue));
                viewGroupItem.name.setCompoundDrawables(blueLineDrawable, null, null, null);
                viewGroupItem.clickLayout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            } else {
                viewGroupItem.name.setTextColor(mContext.getResources().getColor(R.color.text_black_3));
                viewGroupItem.name.setCompoundDrawables(null, null, null, null);
                viewGroupItem.clickLayout.setBackgroundColor(mContext.getResources().getColor(R.color.gray_deep));
            }
            viewGroupItem.arrow.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewChildItem viewChildItem;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.goods_class_child, null);
            viewChildItem = new ViewChildItem();
            viewChildItem.name = (TextView)convertView.findViewById(R.id.goods_class_child_name);
            viewChildItem.clickLayout = (RelativeLayout)convertView.findViewById(R.id.goods_class_child_click);
            convertView.setTag(viewChildItem);
        } else {
            viewChildItem = (ViewChildItem)convertView.getTag();
        }

        Drawable blueLineDrawable = mContext.getResources().getDrawable(R.drawable.blue_selected);
        blueLineDrawable.setBounds(0, 0, blueLineDrawable.getMinimumWidth(), blueLineDrawable.getMinimumHeight());

        // Both indices must match. E.g. selection (1,0) highlights the first child of group 1 but
        // not the first child of group 0.
        if (groupPosition == groupSelectPosition && childPosition == childSelectPosition) {
            viewChildItem.clickLayout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            viewChildItem.name.setTextColor(mContext.getResources().getColor(R.color.text_blue));
            viewChildItem.name.setCompoundDrawables(blueLineDrawable, null, null, null);
        } else {
            viewChildItem.clickLayout.setBackgroundColor(mContext.getResources().getColor(R.color.gray_week));
            viewChildItem.name.setTextColor(mContext.getResources().getColor(R.color.text_black_9));
            viewChildItem.name.setCompoundDrawables(null, null, null, null);
        }
        viewChildItem.name.setText(mData.get(groupPosition).children.get(childPosition).stc_name);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child is selectable, so taps on child rows are delivered to the list's child click
        // listener.
        return true;
    }

    /**
     * Row view holders cached in the row's tag so findViewById runs only when a row is first
     * inflated.
     */
    class ViewGroupItem {
        public TextView name;
        public ImageView arrow;
        public RelativeLayout clickLayout;
    }

    class ViewChildItem {
        public TextView name;
        public RelativeLayout clickLayout;
    }
}
