/*
 * Backs a list of goods records in a ListView, turning each record into a row with image, prices,
 * stock, review state and an action button. Callers fill the list through addData, updateData,
 * resetData or clean, each of which refreshes the view. When an IOfflineOpt callback is given,
 * rows in state 0 or 4 that have stock can be selected and batch-queried through the checked-goods
 * methods, and the row button confirms and forwards a single-goods action to that callback.
 * Tapping a row opens goods detail, either through IGoodsOpt or directly by intent.
 */
package com.elnenia.xd.merchant.activity.product;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnenia.business.api.bean.GoodsInfo;
import com.elnenia.xd.merchant.R;
import com.elnenia.xd.merchant.activity.view.MTextView;
import com.elnenia.xd.merchant.ui.dialog.CustomAlertDialog;
import com.ixmenix.utils.ImageCache;
import com.ixmenix.utils.StrUtils;

import java.util.ArrayList;
import java.util.List;

public class OfflineGoodsAdapter extends BaseAdapter {

	private Context context;
	/**
	 * May be null; when null, row taps start GoodsDetailActivity directly instead of delegating.
	 */
	private GoodsManagerActivity.IGoodsOpt iGoodsOpt;
	/**
	 * May be null; a null value turns off selection icons and the row action button in getView.
	 */
	private OfflineGoodsView.IOfflineOpt iOfflineOpt;

	private List<GoodsInfo> dataList = new ArrayList<GoodsInfo>();

	private boolean isShowCheckIcon = false;

	private boolean isShowSaleNum = false;

	/**
	 * isShowSaleNum is fixed here, since no setter exists; it decides whether every row shows its
	 * weekly sales text.
	 */
	public OfflineGoodsAdapter(Context context, GoodsManagerActivity.IGoodsOpt callback, OfflineGoodsView.IOfflineOpt iOfflineOpt, boolean isShowSaleNum) {
		this.context = context;
		this.iGoodsOpt = callback;
		this.iOfflineOpt = iOfflineOpt;
		this.isShowSaleNum = isShowSaleNum;
	}

	public void addData(List<GoodsInfo> list) {
		dataList.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Keeps the caller's list object itself, so later addData, updateData or clean calls change
	 * that same list.
	 */
	public void resetData(List<GoodsInfo> list){
		dataList = list;
		notifyDataSetChanged();
	}

	/**
	 * Replaces the contents in place, so the list object set by resetData, if any, is emptied and
	 * refilled.
	 */
	public void updateData(List<GoodsInfo> list){
		dataList.clear();
		dataList.addAll(list);
		notifyDataSetChanged();
	}

	public void clean(){
		dataList.clear();
		notifyDataSetChanged();
	}

	/**
	 * Does not refresh the list; it takes effect on rows bound after the next getView calls.
	 */
	public void setIsShowCheckIcon(boolean isShowCheckIcon){
		this.isShowCheckIcon = isShowCheckIcon;
	}

	/**
	 * Marks every record, including ones in other states or with no stock; the query methods below
	 * ignore those, so only eligible rows count. It does not refresh the view, so callers refresh
	 * to redraw the icons.
	 */
	public void setAllChecked(boolean isAllChecked){
		for(GoodsInfo goodsInfo:dataList){
			goodsInfo.checked = isAllChecked;
		}
	}

	/**
	 * Only rows in state 0 or 4 with stock above zero are considered; an empty list or one with no
	 * such rows yields true.
	 */
	public boolean isAllChecked(){
		boolean res = true;
		for(GoodsInfo goodsInfo:dataList){
			if(goodsInfo.goods_state==0 || goodsInfo.goods_state==4) {
				if (goodsInfo.goods_storage>0 && !goodsInfo.checked) {
					res = false;
					break;
				}
			}
		}

		return res;
	}

	/**
	 * Same eligibility filter as isAllChecked; returns false on an empty list.
	 */
	public boolean hasCheckedGoods(){
		boolean res = false;
		for(GoodsInfo goodsInfo:dataList){
			if(goodsInfo.goods_state==0 || goodsInfo.goods_state==4) {
				if (goodsInfo.goods_storage>0 && goodsInfo.checked) {
					res = true;
					break;
				}
			}
		}

		return res;
	}

	/**
	 * Collects goods_id of eligible checked rows in list order; the result is a new list and is
	 * empty when nothing qualifies.
	 */
	public List<Long> getCheckedGoodsIds(){
		List<Long> list = new ArrayList<Long>();
		for(GoodsInfo goodsInfo:dataList){
			if(goodsInfo.goods_state==0 || goodsInfo.goods_state==4) {
				if (goodsInfo.goods_storage > 0 && goodsInfo.checked) {
					list.add(goodsInfo.goods_id);
				}
			}
		}

		return list;
	}

	/**
	 * Holds the row's child views so recycled rows skip repeated findViewById lookups; it is
	 * stored as the row's tag.
	 */
	public class ViewItem {
		public ImageView checkIcon;
		public ImageView stockout;
		public ImageView image;
		public MTextView name;
		public TextView price;
		public TextView market_price_key;
		public TextView market_price;
		public TextView cost_price;
		public TextView stock_count_name;
		public TextView stock_count;
		public TextView state;
		public TextView btn;
		public TextView week_salenum;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewItem item;
		// A recycled row already carries its ViewItem tag and strike-through flags, so only a new
		// row is inflated and set up.
		if (convertView != null) {
			item = (ViewItem) convertView.getTag();
		} else {
			convertView = View.inflate(context, R.layout.offline_goods_item, null);
			item = new ViewItem();
			item.checkIcon = (ImageView)convertView.findViewById(R.id.check_icon);
			item.stockout = (ImageView)convertView.findViewById(R.id.stockout);
			item.image = (ImageView)convertView.findViewById(R.id.image);
			item.name = (MTextView)convertView.findViewById(R.id.name);
			item.price = (TextView)convertView.findViewById(R.id.price);
			item.market_price_key = (TextView)convertView.findViewById(R.id.market_price_key);
			// The strike-through flag lives on the view's paint, so setting it once at inflation
			// stays in force on reuse.
			item.market_price_key.getPaint().setFlags(item.market_price_key.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			item.market_price = (TextView)convertView.findViewById(R.id.market_price);
			item.market_price.getPaint().setFlags(item.market_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			item.cost_price = (TextView)convertView.findViewById(R.id.cost_price);
			item.stock_count_name = (TextView)convertView.findViewById(R.id.stock_count_name);
			item.stock_count = (TextView)convertView.findViewById(R.id.stock_count);
			item.state = (TextView)convertView.findViewById(R.id.state);
			item.btn = (TextView)convertView.findViewById(R.id.btn);
			item.week_salenum = (TextView)convertView.findViewById(R.id.week_salenum);
			convertView.setTag(item);
		}
		final GoodsInfo goodsInfo = dataList.get(position);
		ImageCache.loadImage(goodsInfo.goods_image,item.image, R.drawable.ishequ_img_default);
		item.name.setText(goodsInfo.goods_name);
		item.price.setText(goodsInfo.goods_price+"/"+goodsInfo.goods_unit);
		item.market_price.setText(goodsInfo.goods_marketprice);
		// Both market price views are hidden when the sale price equals the market price, and
		// shown again otherwise, since a recycled row may have had them hidden.
		if(goodsInfo.goods_price.equals(goodsInfo.goods_marketprice)) {
			item.market_price.setVisibility(View.GONE);
			item.market_price_key.setVisibility(View.GONE);
		}else{
			item.market_price.setVisibility(View.VISIBLE);
			item.market_price_key.setVisibility(View.VISIBLE);
		}
		item.cost_price.setText(goodsInfo.goods_costprice);
		item.stock_count.setText(Integer.toString(goodsInfo.goods_storage));
		// With stock, the count is shown and coloured by mark_red (1 gives red); with zero or
		// less, the stockout image replaces the count and its label is cleared.
		if(goodsInfo.goods_storage>0){
			item.stockout.setVisibility(View.GONE);
			item.stock_count.setVisibility(View.VISIBLE);
			item.stock_count_name.setText("库存:");
			if(goodsInfo.mark_red==1){
				item.stock_count.setTextColor(context.getResources().getColor(R.color.text_red));
			}else{
				item.stock_count.setTextColor(context.getResources().getColor(R.color.text_black_9));
			}
		}else{
			item.stockout.setVisibility(View.VISIBLE);
			item.stock_count.setVisibility(View.GONE);
			item.stock_count_name.setText("");
		}
		// Each state sets both the state label and the button, so a recycled row does not keep
		// another state's text or colour. State 1 hides both; state 3 shows a label but no button.
		if(goodsInfo.goods_state==1){
			item.state.setVisibility(View.GONE);
			item.btn.setVisibility(View.GONE);
		}else if(goodsInfo.goods_state==0 || goodsInfo.goods_state==4){
			item.state.setText("已过审");
			item.state.setBackgroundColor(context.getResources().getColor(R.color.text_orange));
			item.state.setVisibility(View.VISIBLE);
			item.btn.setText("上架");
			item.btn.setBackgroundResource(R.drawable.btn_red);
			item.btn.setTextColor(context.getResources().getColor(R.color.text_red));
			item.btn.setVisibility(View.VISIBLE);
		}else if(goodsInfo.goods_state==-1){
			item.state.setText("已驳回");
			item.state.setBackgroundColor(context.getResources().getColor(R.color.text_red));
			item.state.setVisibility(View.VISIBLE);
			item.btn.setText("重新提审");
			item.btn.setBackgroundResource(R.drawable.btn_blue);
			item.btn.setTextColor(context.getResources().getColor(R.color.text_blue));
			item.btn.setVisibility(View.VISIBLE);
		}else if(goodsInfo.goods_state==2){
			item.state.setText("待提审");
			item.state.setBackgroundColor(context.getResources().getColor(R.color.text_blue));
			item.state.setVisibility(View.VISIBLE);
			item.btn.setText("提交审核");
			item.btn.setBackgroundResource(R.drawable.btn_blue);
			item.btn.setTextColor(context.getResources().getColor(R.color.text_blue));
			item.btn.setVisibility(View.VISIBLE);
		}else if(goodsInfo.goods_state==3){
			item.state.setText("审核中");
			item.state.setBackgroundColor(context.getResources().getColor(R.color.text_blue_week));
			item.state.setVisibility(View.VISIBLE);
			item.btn.setVisibility(View.GONE);
		}

		if(iOfflineOpt !=null) {
			if (isShowCheckIcon) {
				// Only rows that can be acted on in bulk, state 0 or 4 with stock, get a live
				// check icon; others use INVISIBLE so they keep the icon's space and stay aligned.
				if ((goodsInfo.goods_state==0 || goodsInfo.goods_state==4) && goodsInfo.goods_storage>0) {
					item.checkIcon.setVisibility(View.VISIBLE);
					if(goodsInfo.checked){
						item.checkIcon.setImageResource(R.drawable.red_check);
					}else{
						item.checkIcon.setImageResource(R.drawable.red_uncheck);
					}
					// item is assigned in two branches, so a final copy is needed for the
					// anonymous listener to capture it.
					final ViewItem finalItem = item;
					item.checkIcon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Flips the model flag and swaps the icon directly without
							// notifyDataSetChanged, then lets the callback recompute any
							// select-all or batch state.
							goodsInfo.checked = !goodsInfo.checked;
							if (goodsInfo.checked) {
								finalItem.checkIcon.setImageResource(R.drawable.red_check);
							} else {
								finalItem.checkIcon.setImageResource(R.drawable.red_uncheck);
							}
							iOfflineOpt.refreshCheckedStatus();
						}
					});
				}
				else{
					item.checkIcon.setVisibility(View.INVISIBLE);
					// Recycled rows may still hold a listener bound to a different record, so it
					// is cleared here.
					item.checkIcon.setOnClickListener(null);
				}
			} else {
				item.checkIcon.setVisibility(View.GONE);
				item.checkIcon.setOnClickListener(null);
			}
			// The listener is set on every bind so it always refers to the record now shown in
			// this row.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(iGoodsOpt==null){
						Intent intent = new Intent(context,GoodsDetailActivity.class);
						intent.putExtra("GOODS_ID",goodsInfo.goods_id);
						// The category id comes from the stc_id string via StrUtils.strToLong with
						// 0 as its second argument.
						intent.putExtra("CATE_ID",StrUtils.strToLong(goodsInfo.stc_id,0));
						context.startActivity(intent);
					}else {
						iGoodsOpt.startGoodsDetail(goodsInfo.goods_id, StrUtils.strToLong(goodsInfo.stc_id, 0));
					}
				}
			});
			item.btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Actions from a row button always concern one goods_id, wrapped in a list to
					// match the batch callback signatures.
					final List<Long> goodsIds= new ArrayList<Long>();
					goodsIds.add(goodsInfo.goods_id);
					// State 0 or 4 goes to goodsOnshelf; states -1 and 2 both go to goodsVerify.
					// States 1 and 3 hide the button, so no branch handles them.
					if(goodsInfo.goods_state==0 || goodsInfo.goods_state==4){
						CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(context);
						builder.setMessage("确定上架吗?")
								.setNegativeButton("取消", null)
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										iOfflineOpt.goodsOnshelf(goodsIds,"操作成功");
									}
								}).show();
					}else if(goodsInfo.goods_state==-1){
						CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(context);
						builder.setMessage("确定重新提审吗?")
								.setNegativeButton("取消", null)
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										iOfflineOpt.goodsVerify(goodsIds,"操作成功");
									}
								}).show();

					}else if(goodsInfo.goods_state==2){
						CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(context);
						builder.setMessage("确定提交审核吗?")
								.setNegativeButton("取消", null)
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										iOfflineOpt.goodsVerify(goodsIds,"操作成功");
									}
								}).show();
					}
				}
			});
		}else{
			// Without the offline callback there is no action to forward, so the button is hidden;
			// the check icon is left untouched in this mode.
			item.btn.setVisibility(View.GONE);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(iGoodsOpt==null){
						Intent intent = new Intent(context,GoodsDetailActivity.class);
						intent.putExtra("GOODS_ID",goodsInfo.goods_id);
						intent.putExtra("CATE_ID",StrUtils.strToLong(goodsInfo.stc_id,0));
						context.startActivity(intent);
					}else {
						iGoodsOpt.startGoodsDetail(goodsInfo.goods_id, StrUtils.strToLong(goodsInfo.stc_id, 0));
					}
				}
			});
		}

		// The visibility is set both ways because recycled rows keep whatever the previous bind
		// left.
		if(isShowSaleNum){
			item.week_salenum.setVisibility(View.VISIBLE);
			item.week_salenum.setText(goodsInfo.week_salenum_text);
		}
		else{
			item.week_salenum.setVisibility(View.GONE);
		}

		return convertView;
	}
}
