/*
 * Shows the merchant's store page. It fetches the merchant record and fills the name, phone,
 * address, open state, rating, manager and icon views. Taps go to sub-pages, a call to the
 * manager, an update check, or logout. roMerchant stays null until the fetch succeeds, so the
 * store-manager and call-manager taps do nothing before then. Printer status is re-read in
 * onResume, and logout clears the local account whether or not the server call succeeds.
 */
package com.elnenia.xd.merchant.activity.store;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.elnenia.business.api.bean.ROMerchant;
import com.elnenia.business.api.utils.Constants;
import com.elnenia.xd.merchant.R;
import com.elnenia.xd.merchant.activity.AccountManager;
import com.elnenia.xd.merchant.activity.Base2Activity;
import com.elnenia.xd.merchant.print.PrintManager;
import com.elnenia.xd.merchant.push.PushManager;
import com.elnenia.xd.merchant.ui.dialog.CustomAlertDialog;
import com.ixmenix.net.ROResp;
import com.ixmenix.utils.ImageCache;
import com.ixmenix.utils.Jackson;
import com.ixmenix.utils.SysUtils;
import com.ixmenix.utils.ToastBox;

public class StoreActivity extends Base2Activity {

	private TextView mShopName;
	private TextView mStorePhone;
	private TextView mStoreAddress;
	private TextView mStoreManager;
	private TextView mUserComment;
	private TextView mManager;
	private ImageView mStoreIconImageView;
	private RelativeLayout mFeedbackRelativeLayout;
	private TextView mVersionText;
	private TextView mLogout;
	private TextView mCheckUpdateNewTextView;
	private View mCallManagerLayout;
	private TextView connect_to_printer_status;
	private RelativeLayout mPrinterRelativeLayout;
	private ROMerchant roMerchant;
    private View mCheckUpdateLayoutView;
    private View mStoreManagerLayout;
	@Override
	protected void initialize() {
		// Turns off pull-to-refresh through the base class flag.
		canPullRefresh = false;
    }

	@Override
	protected void loadHead() {
		loadTitle("我的店铺", true);
    }

	@Override
	protected void loadBody() {
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		// The layout is inflated without a parent and added to the base container with
		// match-parent params. Inflating with a null root ignores the layout root's own params, so
		// the explicit params supply the size.
		body_content_layout.addView(inflater.inflate(R.layout.activity_store,
				null), layoutParams);

        // These lookups must follow addView, because findViewById only finds views already
        // attached to the activity's hierarchy.
        mShopName = (TextView) findViewById(R.id.store_name);
		mStorePhone = (TextView) findViewById(R.id.store_phone);
		mStoreAddress = (TextView) findViewById(R.id.store_address);
		mStoreManager = (TextView) findViewById(R.id.store_manager);
		mUserComment = (TextView) findViewById(R.id.user_comment);
		mManager = (TextView) findViewById(R.id.manager);
        mStoreManagerLayout = findViewById(R.id.store_manager_layout);
		mVersionText = (TextView) findViewById(R.id.current_version);
		mStoreIconImageView = (ImageView) findViewById(R.id.store_icon);
		mFeedbackRelativeLayout = (RelativeLayout) findViewById(R.id.feed_back);
		mLogout = (TextView) findViewById(R.id.log_out);
		mCallManagerLayout = findViewById(R.id.call_manager_layout);
		mPrinterRelativeLayout = (RelativeLayout) findViewById(R.id.connect_to_printer);
		connect_to_printer_status = (TextView) findViewById(R.id.connect_to_printer_status);
		mCheckUpdateLayoutView = findViewById(R.id.check_update_layout);
		mCheckUpdateNewTextView = (TextView) findViewById(R.id.check_update_red);

		// Every click target uses the activity as its listener, and onClickListener below tells
		// them apart by comparing view identity.
		mFeedbackRelativeLayout.setOnClickListener(this);
        mPrinterRelativeLayout.setOnClickListener(this);
		mCallManagerLayout.setOnClickListener(this);
		mLogout.setOnClickListener(this);
        mCheckUpdateLayoutView.setOnClickListener(this);
        mStoreManagerLayout.setOnClickListener(this);
	}

	@Override
	public void onListViewLoadMore() {


	}

	@Override
	public void onPullRefresh() {

    }

	@Override
	protected void requestData() {
		// On success the response is cached in roMerchant for the click handlers. Failures go to
		// retryErrorListener.
		myApp.apiService.merchantImpl.getMerchant(this, new SuccListener<ROMerchant>(null) {
			@Override
			protected void process(ROMerchant response) {
				roMerchant = response;

                // The red badge mirrors the app-wide update flag, which the update check below
                // also sets.
                if(myApp.isHasNewUpdate()){
                    mCheckUpdateNewTextView.setVisibility(View.VISIBLE);
                }else{
                    mCheckUpdateNewTextView.setVisibility(View.GONE);
                }

                // The store name is also saved in AccountManager, so it is available outside this
                // page.
                AccountManager.getInstance(StoreActivity.this).setStoreName(roMerchant.store_name);
				mShopName.setText(roMerchant.store_name);
				mStorePhone.setText(roMerchant.store_phone);
				mStoreAddress.setText(roMerchant.store_address);
                // Any state other than the open constant is shown as resting.
                if(roMerchant.store_state == Constants.StoreState.营业中){
                    mStoreManager.setText("营业中");
                }else{
                    mStoreManager.setText("休息");
                }
				mUserComment.setText(roMerchant.evaluate_score);
				mManager.setText(roMerchant.bd_name);
                ImageCache.loadImage(roMerchant.store_label, mStoreIconImageView, R.drawable.ishequ_img_default);
                // Reads the version name for the fixed package and prefixes "v", so a version name
                // of 1.3.0 shows as "v1.3.0".
                mVersionText.setText("v"+ SysUtils.getVersionName(StoreActivity.this, "com.elnenia.xd.merchant"));
            }
		}, retryErrorListener);

	}

	@Override
	protected void onClickListener(View v) {
		if(v == mStoreManagerLayout){
            // Needs a loaded merchant, which is passed to the next page as JSON under the
            // "MERCHANT" extra.
            if(roMerchant != null){
                Intent intent = new Intent(this, StoreManagerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("MERCHANT", Jackson.toJson(roMerchant));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }else if (v == mFeedbackRelativeLayout) {
            Intent intent = new Intent(this, FeedBackActivity.class);
            startActivity(intent);
        }else if(v == mPrinterRelativeLayout){
            Intent intent = new Intent(this, PrinterActivity.class);
            startActivity(intent);
        } else if (v == mCallManagerLayout) {
            if(roMerchant != null){
                new CustomAlertDialog.Builder(StoreActivity.this)
                        .setMessage(R.string.ensure_to_contact_your_manager)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(
                                getString(R.string.call_manager, roMerchant.bd_name),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        // ACTION_CALL places the call directly instead of opening
                                        // the dialer, which requires the CALL_PHONE permission.
                                        // The number comes from the last fetched record.
                                        Intent intent = new Intent(
                                                Intent.ACTION_CALL, Uri
                                                .parse("tel:"
                                                        + roMerchant.bd_phone));
                                        startActivity(intent);
                                    }
                                }).show();
            }
        } else if (v == mCheckUpdateLayoutView) {
            // Starts an update check whose result arrives later through the listener registered
            // next.
            UmengUpdateAgent.update(this);
            UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

                @Override
                public void onUpdateReturned(int arg0, UpdateResponse updateInfo) {
                    // A null response is treated the same as finding no newer version.
                    if (updateInfo == null) {
                        ToastBox.showBottom(StoreActivity.this, getString(R.string.cannot_find_new_version));
                    } else {
                        // Saves the result app-wide, so the badge set in requestData stays
                        // consistent with this check.
                        myApp.setHasNewUpdate(updateInfo.hasUpdate);
                        if(updateInfo.hasUpdate){
                            mCheckUpdateNewTextView.setVisibility(View.VISIBLE);
                        }else{
                            ToastBox.showBottom(StoreActivity.this, getString(R.string.cannot_find_new_version));
                            mCheckUpdateNewTextView.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }else if(v == mLogout){
            // Both the success and the error callback call clearToken, so local sign-out happens
            // even when the server logout fails.
            myApp.apiService.merchantImpl.logout(StoreActivity.this, new Response.Listener<ROResp>() {
                @Override
                public void onResponse(ROResp response) {
                    clearToken();
                }
            },new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    clearToken();
                }
            });
        }
	}

    /**
     * Unbinds push accounts using the store id, which is read before AccountManager.clean() runs.
     * It then opens the login screen and finishes this page.
     */
    private void clearToken(){
        PushManager.getManager().unSetAllUserAccount(StoreActivity.this);
        PushManager.getManager().unSetUserAccount(StoreActivity.this, Long.toString(AccountManager.getInstance(StoreActivity.this).getStoreId()));
        AccountManager.getInstance(StoreActivity.this).clean();
        Intent intent = new Intent(StoreActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

	@Override
	public void onResume() {
		super.onResume();
		// Recomputed on every resume, so returning from PrinterActivity shows the current
		// connection state.
		if (PrintManager.getManager().isConnected(this)) {
			connect_to_printer_status.setText("已连接");
		} else {
			connect_to_printer_status.setText("未连接");
		}

	}

	@Override
	protected void onDestroy() {
		// The update listener is global; a closed store page lets go of it.
		UmengUpdateAgent.setUpdateListener(null);
		super.onDestroy();
	}

}
