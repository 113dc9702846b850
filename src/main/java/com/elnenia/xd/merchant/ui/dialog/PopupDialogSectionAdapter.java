/*
 * Turns an array of section names into button-like rows, coloring the row at the chosen index blue
 * and every other row black.
 */
package com.elnenia.xd.merchant.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnenia.xd.merchant.R;

/**
 * Rows of CustomPopupDialog, one per section. The row at sectionIndex is shown highlighted; -1
 * highlights none.
 */
public class PopupDialogSectionAdapter extends BaseAdapter {

    private Context mContext;
    private String[] mSections;
    private int mSectionIndex;

    /**
     * The array is kept, not copied. A sectionIndex outside 0 to length - 1, such as -1,
     * highlights no row.
     */
    public PopupDialogSectionAdapter(Context context, String[] sections, int sectionIndex) {
        this.mContext = context;
        this.mSections = sections;
        this.mSectionIndex = sectionIndex;
    }

    @Override
    public int getCount() {
        return mSections.length;
    }

    @Override
    public Object getItem(int position) {
        return mSections[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.dialog_pupup_button, parent,
                    false);
        }
        TextView button = (TextView) convertView.findViewById(R.id.dialog_popup_button);
        button.setText(mSections[position]);
        // The color is set on every call because a recycled row may still carry the other color
        // from its last position.
        button.setTextColor(mContext.getResources().getColor(
                position == mSectionIndex ? R.color.text_blue : R.color.text_black_3));
        return convertView;
    }
}
