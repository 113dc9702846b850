/*
 * Backs a ViewPager with a fixed list of prebuilt views. instantiateItem adds the view at that
 * position to the pager and returns the view itself as the page key. That makes isViewFromObject a
 * plain identity check, and lets destroyItem remove that same view again.
 */
package com.elnenia.xd.merchant.activity.product;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * One ViewPager page per given view, in list order.
 */
public class MyPageAdapter extends PagerAdapter {

    private List<View> mViewList;

    public MyPageAdapter(List<View> viewList) {
        this.mViewList = viewList;
    }

    @Override
    public int getCount() {
        return mViewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViewList.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
