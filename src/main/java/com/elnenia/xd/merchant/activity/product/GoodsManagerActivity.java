/*
 * Hosts goods management as a two-page ViewPager, with on-sale goods at page 0 and pending goods
 * at page 1, under a strip of tab labels built in initViewGroup. The page views report their
 * totals and detail requests through IGoodsOpt, which rewrites the tab labels by index and opens
 * the detail screen. The scan, add and detail screens opened from here get resultReceiver, whose
 * result codes choose which page to show and which lists to reload. Each page change, whether from
 * a swipe, a tab tap or setCurrentItem, runs moveTitleLabel to restyle the tabs and scroll the
 * strip. Tab index, tabs array order and viewList order must stay aligned.
 */
package com.elnenia.xd.merchant.activity.product;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elnenia.xd.merchant.R;
import com.elnenia.xd.merchant.activity.Base2Activity;
import com.elnenia.xd.merchant.activity.ConstKey;
import com.elnenia.xd.merchant.activity.view.NewsTitleTextView;
import com.elnenia.xd.merchant.ui.dialog.CustomPopupDialog;
import com.ixmenix.utils.LogUtils;
import com.ixmenix.utils.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class GoodsManagerActivity extends Base2Activity implements ViewPager.OnPageChangeListener {

    // 商品管理 ViewPager
    private ViewPager viewPager;
    /**
     * Holds one NewsTitleTextView per tab; child i labels page i, which the total callbacks and
     * tab clicks rely on.
     */
    private ViewGroup viewGroup;
    /**
     * Base labels; the total callbacks later replace them with the same text plus a count in
     * brackets.
     */
    private String[] tabs = new String[]{"出售中", "待上架"};
    // 装载 商品管理 层级布局
    private OnlineGoodsView onlineGoodsView;
    private OfflineGoodsView offlineGoodsView;

    /**
     * Page selected before the current one, starting at 0; moveTitleLabel compares against it to
     * tell forward moves from backward ones.
     */
    private int mPreSelectItem;
    private IGoodsOpt iGoodsOpt;
    
    /**
     * Shared by the scan, add and detail screens; result codes other than the three below are
     * ignored.
     */
    ResultReceiver resultReceiver = new ResultReceiver(null) {
    	@Override
    	protected void onReceiveResult(int resultCode, Bundle resultData) {
         	// After an add, only the pending list is reloaded; the on-sale list is left as it is.
         	if(resultCode == ConstKey.ResultCode.GOODS_ADD){
         		LogUtils.d("GOODS_ADD");
             	viewPager.setCurrentItem(1); // 跳转到待上架页面
             	offlineGoodsView.requestData(); // 刷新待上架商品
         	} else if(resultCode == ConstKey.ResultCode.GOODS_DELETE){
         		LogUtils.d("GOODS_DELETE");
         		// After a delete, only the page being shown is reloaded.
         		if(viewPager.getCurrentItem()==0) {
         			onlineGoodsView.refreshData();
         		} else if(viewPager.getCurrentItem()==1) {
             		offlineGoodsView.requestData();
         		}
         	} else if(resultCode == ConstKey.ResultCode.GOODS_UPDATE){
         		LogUtils.d("GOODS_UPDATE");
         		// When result data is present, GOODS_STATE 1 selects the on-sale page and any
         		// other value selects the pending page; without result data the current page
         		// stays. Both lists are reloaded in every case.
         		if(resultData!=null) {
         			long goods_state = resultData.getLong("GOODS_STATE");
         			if(goods_state == 1)
         				viewPager.setCurrentItem(0);
         			else
         				viewPager.setCurrentItem(1);
         		}
         		onlineGoodsView.refreshData();
         		offlineGoodsView.requestData();
         	}
         }
     };
    
    @Override
    protected void initialize() {
    	this.canPullRefresh = false;
    }

    @Override
    protected void loadHead() {
        this.loadTitle("商品管理", true);
        
        rightImg.setVisibility(View.VISIBLE);
        rightImg.setImageResource(R.drawable.icon_add);
        rightImg.setOnClickListener(this);
        
        rightImg2.setVisibility(View.VISIBLE);
        rightImg2.setImageResource(R.drawable.icon_search);
        rightImg2.setOnClickListener(this);
    }

    @Override
    protected void loadBody() {
    	
    	// Callbacks for the two page views. Each total rewrites the tab at a fixed index: a total
    	// of 12 gives "出售中(12)" on tab 0.
    	iGoodsOpt = new IGoodsOpt() {
			@Override
			public void onlineTotalChange(int total) {
				NewsTitleTextView itemView = (NewsTitleTextView) viewGroup
						.getChildAt(0);
				itemView.setText("出售中(" + Integer.toString(total) + ")");
			}
			
			@Override
			public void offlineTotalChange(int total) {
				NewsTitleTextView itemView = (NewsTitleTextView) viewGroup
						.getChildAt(1);
				itemView.setText("待上架(" + Integer.toString(total) + ")");
			}

			@Override
			public void startGoodsDetail(long goodsId, long stc_id) {
				Intent intent = new Intent(GoodsManagerActivity.this, GoodsDetailActivity.class);
				intent.putExtra("GOODS_ID", goodsId);
				intent.putExtra("CATE_ID", stc_id);
				// The detail screen gets the same receiver, so its add, delete and update results
				// reach the handler above.
				intent.putExtra("result_receiver", resultReceiver);
				startActivity(intent);
			}
    	};
    	
        // 将自定义页面布局添加到，中间内容布局上
        RelativeLayout.LayoutParams contentLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View contentView = inflater.inflate(R.layout.activity_goods_manager, null);
        body_content_layout.addView(contentView, contentLp);

        viewPager = (ViewPager) this.findViewById(R.id.goods_manager_viewpager);
        viewGroup = (ViewGroup) this.findViewById(R.id.goods_manager_viewgroup);
        
        // The tabs are created before the page views, so the children the total callbacks look up
        // by index already exist when those views are built.
        initViewGroup();
        
        onlineGoodsView = new OnlineGoodsView(this, iGoodsOpt);
        offlineGoodsView = new OfflineGoodsView(this, iGoodsOpt);

        List<View> viewList = new ArrayList<View>();
        viewList.add(onlineGoodsView.view);
        viewList.add(offlineGoodsView.view);
        // List order fixes the page indexes: the on-sale view comes first and the pending view
        // second, matching tabs.
        viewPager.setAdapter(new MyPageAdapter(viewList));
        viewPager.setOnPageChangeListener(this);
        // With a limit of 2, both pages stay attached, so each view keeps its loaded list while
        // the other one is shown.
        viewPager.setOffscreenPageLimit(2);
    }

    @Override
    public void onListViewLoadMore() {
    }

    @Override
    public void onPullRefresh() {
    }

    @Override
    protected void requestData() {
    }

    @Override
    protected void onClickListener(View view) {
        if(rightImg == view) {
        	// Popup row 0 opens the scanner and row 1 opens a blank detail screen; both pass
        	// resultReceiver, so an added item switches the pager to the pending page.
        	String[] section = {"扫码添加","自定义添加"};
	        new CustomPopupDialog.Builder(this)
	        		.setSections(section,0)
	        		.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
							switch (position) {
							case 0:
								Intent intentScan = new Intent(GoodsManagerActivity.this, CaptureActivity.class);
								intentScan.putExtra("result_receiver", resultReceiver);
								startActivity(intentScan);
								break;
							case 1:
								Intent intent = new Intent(GoodsManagerActivity.this, GoodsDetailActivity.class);
								intent.putExtra("result_receiver", resultReceiver);
								startActivity(intent);
								break;
							default:
								break;
							}
						}
	        		})
	        		.show();
        } else if(rightImg2 == view) {
            Intent intent = new Intent(this, SearchActivity.class);
            startActivity(intent);
        } else {
        	// Any other click is treated as a tab tap, and the index of the matching child becomes
        	// the page. A click on viewGroup itself matches no child and changes nothing.
        	for(int i=0;i<viewGroup.getChildCount();i++) {
        		NewsTitleTextView v = (NewsTitleTextView) viewGroup.getChildAt(i);
        		if(v == view) {
        			viewPager.setCurrentItem(i);
        			break;
        		}
        	}
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        // Runs after each page change, including changes made through setCurrentItem.
        moveTitleLabel(position);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 更新标题选中状态，并滚动标题栏使选中标题可见
     */
    @SuppressLint("NewApi")
    private void moveTitleLabel(int position) {
        /*================================== 参数变量 BEGIN ==================================*/
        int visibleWidth = 0; // 当前标题之前的标题宽度
        int totalWidth = 0; // 所有 标题宽度

        int nextWidth = 0;
        int currentWidth = 0; // 当前标题宽度

        /*================================== 参数变量 END ==================================*/

        viewGroup.measure(viewGroup.getMeasuredWidth(), -1);
        // The strip gets its own measured width inside the enclosing HorizontalScrollView,
        // vertically centered, so the scroll view can scroll it.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(viewGroup.getMeasuredWidth(), ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        viewGroup.setLayoutParams(params);

        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            NewsTitleTextView itemView = (NewsTitleTextView) viewGroup.getChildAt(i);
            int itemWidth = itemView.getMeasuredWidth();
            // visibleWidth sums the tabs before the selected one; totalWidth sums all of them.
            if (i < position) {
                visibleWidth = visibleWidth + itemWidth;
            }
            totalWidth = totalWidth + itemWidth;
            // The selected tab is dark, bold and underlined; the other tabs are lighter, normal
            // weight and have no line.
            if (position != i) {
                itemView.setTextColor(getResources().getColor(R.color.text_black_6));
                itemView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                itemView.setIsHorizontalLine(false);
            } else {
                itemView.setTextColor(getResources().getColor(R.color.text_black_3));
                itemView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                itemView.setIsHorizontalLine(true);
            }
            if (i == viewGroup.getChildCount() - 1) {
                continue;
            }
        }
        // nextWidth is the width of the tab before the selected one, and it stays 0 when the first
        // or last tab is selected.
        currentWidth = ((NewsTitleTextView) viewGroup.getChildAt(position)).getMeasuredWidth();
        if (position > 0) {
            if (position == viewGroup.getChildCount() - 1) {
                nextWidth = 0;
            } else {
                nextWidth = ((NewsTitleTextView) viewGroup.getChildAt(position - 1)).getMeasuredWidth();
            }
        }
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        // move places the selected tab's centre at the screen centre. With a 1080 px screen and
        // two 540 px tabs, selecting tab 1 gives visibleWidth 540 and move 540 - (1080 - 540) / 2
        // = 270.
        int move = visibleWidth - (screenWidth - currentWidth) / 2;
        
        // Moving forward scrolls only once the tabs up to and including the selected one, plus
        // nextWidth, reach half the screen. Moving back scrolls only when the tabs from the
        // selected one onward span half the screen. In the example, going to tab 1 gives 540 + 540
        // + 0 = 1080 ≥ 540, so the strip scrolls.
        if (mPreSelectItem < position) {
            if (visibleWidth + currentWidth + nextWidth >= screenWidth / 2) {
                ((HorizontalScrollView) viewGroup.getParent()).setScrollX(move);
            }
        } else {
            if (totalWidth - visibleWidth >= screenWidth / 2) {
                ((HorizontalScrollView) viewGroup.getParent()).setScrollX(move);
            }
        }
        // Saved so the next call can tell the direction of the move.
        mPreSelectItem = position;
    }

    private void initViewGroup() {
        // Each tab takes an equal share of the device width, for example 1080 / 2 = 540 px.
        int screenWidth = SysUtils.getDeviceWidth(this);
        for (int i = 0; i < tabs.length; i++) {
        	NewsTitleTextView tv = new NewsTitleTextView(this);
            tv.setHorizontalLineColor(getResources().getColor(R.color.text_blue));
        	tv.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/tabs.length, LinearLayout.LayoutParams.MATCH_PARENT));
            tv.setTextSize(16);
            tv.setText(tabs[i]);
            tv.setGravity(Gravity.CENTER);
            tv.setOnClickListener(this);
            // Tab 0 starts styled as selected to match the first page, because no page change has
            // fired yet.
            if(i==0) {
	            tv.setTextColor(getResources().getColor(R.color.text_black_3));
	            tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
	            tv.setIsHorizontalLine(true);
            } else {
	            tv.setTextColor(getResources().getColor(R.color.text_black_6));
	            tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
	            tv.setIsHorizontalLine(false);
            }
            tv.setOnClickListener(this);
            viewGroup.addView(tv);
        }
        viewGroup.setOnClickListener(this);
    }
    
    /**
     * Contract between the page views and this screen for tab totals and for opening a goods item;
     * goods_id and stc_id are passed on as "GOODS_ID" and "CATE_ID".
     */
    public interface IGoodsOpt {
    	void onlineTotalChange(int total);
    	void offlineTotalChange(int total);
    	void startGoodsDetail(long goods_id, long stc_id);
    }

}
