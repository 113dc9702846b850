/*
 * Makes a ListView as tall as all its rows, so that it can sit inside a scrolling parent, and
 * turns on static child transformations in every constructor.
 */
package com.elnenia.xd.merchant.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MyListView extends ListView {

	public MyListView(Context context) {
		super(context);
		this.setStaticTransformationsEnabled(true);
	}
	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setStaticTransformationsEnabled(true);
	}
	public MyListView(Context context, AttributeSet attrs,int defStyle)  {
		super(context, attrs, defStyle);
		this.setStaticTransformationsEnabled(true);
	}
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 展开全部条目，以便嵌套在可滚动容器中
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}


}
