/*
 * Shows one product for a merchant to edit, or an empty form for adding one, and saves it through
 * merchantImpl.updateGoods or addGoods. The intent's GOODS_ID and CATE_ID pick the mode: when both
 * are positive the product is loaded from the server, while a GOODS_ID of 0 means adding,
 * optionally prefilled from an ROScan parsed from JSON_DATA. The special-price, maximum-quantity
 * and minimum-quantity rows are shown or hidden by the loaded data and the menu, and that
 * visibility is the state which getMenuItems, checkInput and getInputParams all read. A photo
 * taken with the camera or picked from the gallery passes through a crop step into the bitmap
 * field. The category list is fetched once and browsed level by level through CateSelector, and
 * the caller's ResultReceiver hears about a change only after hasChange is set.
 */
package com.elnenia.xd.merchant.activity.product;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnenia.business.api.bean.Cate;
import com.elnenia.business.api.bean.ROCate;
import com.elnenia.business.api.bean.ROGoodsDetail;
import com.elnenia.business.api.bean.ROScan;
import com.elnenia.xd.merchant.R;
import com.elnenia.xd.merchant.activity.Base2Activity;
import com.elnenia.xd.merchant.activity.ConstKey;
import com.elnenia.xd.merchant.ui.dialog.CustomPopupDialog;
import com.elnenia.xd.merchant.ui.dialog.MyDialog;
import com.elnenia.xd.merchant.ui.dialog.MyDialog2;
import com.elnenia.xd.merchant.ui.dialog.MyEditDialog;
import com.elnenia.xd.merchant.ui.dialog.MyPopupDialog;
import com.elnenia.xd.merchant.util.Utility;
import com.ixmenix.net.ROResp;
import com.ixmenix.utils.ImageCache;
import com.ixmenix.utils.Jackson;
import com.ixmenix.utils.StrUtils;
import com.ixmenix.utils.ToastBox;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsDetailActivity extends Base2Activity {
    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them to route
     * camera, gallery and crop results, so each must stay distinct.
     */
    private static final int PHOTO_REQUEST_TAKEPHOTO = 1;
    private static final int PHOTO_REQUEST_GALLERY   = 2;
    private static final int PHOTO_REQUEST_CUT       = 3;
    private static final int CROP_IMAGE_SIZE = 300;
    
    /**
     * Each value is both the label shown in the popup menu and the key that onClickListener
     * compares against to dispatch an action, so changing a value changes both at once and they
     * stay in step.
     */
    public class MENU_KEY {
        public static final String 设置为特价 = "设置为特价";
        public static final String 恢复为原售价 = "恢复为原售价";
        public static final String 设置最小购买量 = "设置最小购买量";
        public static final String 取消最小购买量 = "取消最小购买量";
        public static final String 上架此商品 = "上架此商品";
        public static final String 下架此商品 = "下架此商品";
        public static final String 删除此商品 = "删除此商品";
    }
    
    /**
     * Shared by every editable field in loadBody. It hides the cursor on focus, then 10 ms later,
     * once the focus change has been handled, moves the caret to the end of the text and shows the
     * cursor again, so the caret never sits mid-text.
     */
    public View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(hasFocus && v instanceof EditText) {
                final EditText editText = (EditText)v;
                editText.setCursorVisible(false);
                editText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setSelection(editText);
                        editText.setCursorVisible(true);
                    }
                }, 10);
            }
        }
    };
    
    /**
     * Target file for the camera's full-size output. onActivityResult crops it only when it is
     * non-empty, so it has to be removed whenever a photo has been consumed or abandoned.
     */
    private File      tempFile = new File(Environment.getExternalStorageDirectory(), "zhimaxd_godds_photo.jpg");
    /**
     * Set only in add mode, from JSON_DATA; loadBody prefills the form from it, and checkInput and
     * getInputParams fall back to its image URL when no new photo was chosen.
     */
    public  ROScan    roScan;
    /**
     * Category tree from getCateList, filled asynchronously; it stays null until that call
     * succeeds, and the category picker refuses to open until then.
     */
    public  ROCate    roCate;
    public  ImageView img;
    public  TextView  imgText;
    public  TextView  cate_value;
    public  EditText  name_value;
    public  EditText  barcode_value;
    public  EditText  storage_value;
    public  EditText  weight_value;
    public  EditText  unit_value;
    public  EditText  market_price_value;
    public  EditText  cost_price_value;
    public  View      price_line;
    public  View      min_num_line;
    public  View      max_num_line;
    public  LinearLayout price_layout;
    public  LinearLayout min_num_layout;
    public  LinearLayout max_num_layout;
    public  EditText  price_value;
    public  EditText  min_num_value;
    public  EditText  max_num_value;
    public  TextView  save;
    private ResultReceiver resultReceiver;
    
    /**
     * Both come from the intent. A goodsId above 0 means editing, and getMenuItems, checkInput and
     * the save branch all switch on it.
     */
    public  long goodsId = 0;
    public  long cateId  = 0;
    /**
     * Category sent on save. It is taken from the scan data or from a leaf picked in CateSelector;
     * while it is still 0, getInputParams leaves stc_id out of the request.
     */
    public  long modify_cate_id = 0;
    /**
     * Null until getGoodsDetail succeeds; the shelf actions read goods_id and goods_state from it,
     * and sendResultReceiver reports its goods_state.
     */
    public  ROGoodsDetail roGoodsDetail;
    /**
     * Cropped photo returned by the crop activity. It is encoded into the save request and
     * recycled in onDestroy.
     */
    private Bitmap bitmap;
    /**
     * Becomes true only after a server call succeeds (shelf change, delete or save). Until then,
     * leaving the screen reports nothing to the caller.
     */
    private boolean hasChange = false;
    
    /**
     * Sends nothing unless something changed and the caller supplied a receiver. The bundle
     * carries GOODS_STATE only when product detail was loaded; in add mode the receiver gets a
     * null bundle.
     */
    private void sendResultReceiver(int resultCode) {
        if(hasChange && resultReceiver != null) {
            Bundle bundle = null;
            if(roGoodsDetail != null) {
                bundle = new Bundle();
                bundle.putLong("GOODS_STATE", roGoodsDetail.goods_state);
            }
            resultReceiver.send(resultCode, bundle);
        }
    }
    
    /**
     * Both exit paths report GOODS_UPDATE before closing, so a shelf change made without saving
     * still reaches the caller.
     */
    @Override
    protected void onBackFinish() {
        sendResultReceiver(ConstKey.ResultCode.GOODS_UPDATE);
        finish();
    }
    
    @Override
    public void onBackPressed() {
        sendResultReceiver(ConstKey.ResultCode.GOODS_UPDATE);
        super.onBackPressed();
    }

    @Override
    protected void initialize() {
        // canPullRefresh is a base-class flag and is cleared here; onPullRefresh and
        // onListViewLoadMore below are left empty.
        canPullRefresh = false;
    }

    @Override
    protected void loadHead() {
        Intent intent = getIntent();
        goodsId   = intent.getLongExtra("GOODS_ID", 0);
        cateId    = intent.getLongExtra("CATE_ID", 0);
        
        // The receiver is optional; when it is absent, results are simply not reported.
        Parcelable objResultReceiver = getIntent().getParcelableExtra("result_receiver");
        if(objResultReceiver != null) resultReceiver = (ResultReceiver)objResultReceiver;
        
        // Scan data is read only in add mode; when editing, the form is filled from the server
        // instead.
        if(goodsId == 0) {
            String json_data = intent.getStringExtra("JSON_DATA");
            if(!TextUtils.isEmpty(json_data)) roScan = Jackson.toObject(json_data, ROScan.class);
        }
        
        loadTitle("商品详情", true);
        rightImg.setVisibility(View.VISIBLE);
        rightImg.setImageResource(R.drawable.icon_more);
        rightImg.setOnClickListener(this);
        
        // Clears any file left from an earlier visit, so that a camera result which writes nothing
        // is not mistaken for a new photo.
        if(tempFile.exists()) tempFile.delete();
    }

    @Override
    protected void loadBody() {
        // Relies on loadHead having already set roScan, because the prefill at the end of this
        // method reads it.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        body_content_layout.addView(inflater.inflate(R.layout.activity_goods_detail, null), layoutParams);
        
        img = (ImageView)findViewById(R.id.img);
        img.setOnClickListener(this);
        imgText = (TextView)findViewById(R.id.img_text);
        
        cate_value = (TextView)findViewById(R.id.cate_value);
        cate_value.setOnClickListener(this);
        name_value = (EditText)findViewById(R.id.name_value);
        barcode_value = (EditText)findViewById(R.id.barcode_value);
        unit_value = (EditText)findViewById(R.id.unit_value);
        market_price_value = (EditText)findViewById(R.id.market_price_value);
        cost_price_value = (EditText)findViewById(R.id.cost_price_value);
        storage_value = (EditText)findViewById(R.id.storage_value);
        weight_value = (EditText)findViewById(R.id.weight_value);
        
        price_line = findViewById(R.id.price_line);
        price_layout = (LinearLayout)findViewById(R.id.price_layout);
        price_value = (EditText)findViewById(R.id.price_value);
        
        min_num_line = findViewById(R.id.min_num_line);
        min_num_layout = (LinearLayout)findViewById(R.id.min_num_layout);
        min_num_value = (EditText)findViewById(R.id.min_num_value);
        
        max_num_line = findViewById(R.id.max_num_line);
        max_num_layout = (LinearLayout)findViewById(R.id.max_num_layout);
        max_num_value = (EditText)findViewById(R.id.max_num_value);
        
        // The optional rows start hidden. requestData reveals them from the loaded product, and
        // the menu toggles them later.
        setPriceVisible(false);
        setMinNumVisible(false);
        setMaxNumVisible(false);
        
        save = (TextView)findViewById(R.id.save);
        save.setOnClickListener(this);
        
        name_value.setOnFocusChangeListener(onFocusChangeListener);
        barcode_value.setOnFocusChangeListener(onFocusChangeListener);
        unit_value.setOnFocusChangeListener(onFocusChangeListener);
        market_price_value.setOnFocusChangeListener(onFocusChangeListener);
        cost_price_value.setOnFocusChangeListener(onFocusChangeListener);
        storage_value.setOnFocusChangeListener(onFocusChangeListener);
        weight_value.setOnFocusChangeListener(onFocusChangeListener);

        price_value.setOnFocusChangeListener(onFocusChangeListener);
        min_num_value.setOnFocusChangeListener(onFocusChangeListener);
        max_num_value.setOnFocusChangeListener(onFocusChangeListener);
        
        // Limits these three price fields to two decimals as the user types.
        setPriceFormat(market_price_value);
        setPriceFormat(cost_price_value);
        setPriceFormat(price_value);
        
        // Prefills add mode from the scan. A missing image shows the add-picture placeholder and
        // its hint text, while a present one hides the hint and loads the URL.
        if(roScan != null) {
            if(!TextUtils.isEmpty(roScan.goods_info.goods_image)) {
                imgText.setVisibility(View.GONE);
                ImageCache.loadImage(roScan.goods_info.goods_image, img, R.drawable.ishequ_img_default);
            }
            else {
                img.setImageResource(R.drawable.add_picture_normal);
                imgText.setVisibility(View.VISIBLE);
            }
            
            // stc_id arrives as text and is converted with 0 as the fallback, so a category that
            // will not parse leaves modify_cate_id at 0 and stc_id is then omitted when saving.
            if(!TextUtils.isEmpty(roScan.goods_info.stc_id)) modify_cate_id = StrUtils.strToLong(roScan.goods_info.stc_id, 0);
            cate_value.setText(roScan.goods_info.stc_name);
            name_value.setText(roScan.goods_info.goods_name);
            barcode_value.setText(roScan.goods_info.barcode);
            unit_value.setText(roScan.goods_info.goods_unit);
            market_price_value.setText(roScan.goods_info.goods_marketprice);
            cost_price_value.setText(roScan.goods_info.goods_costprice);
            setSelection(name_value);
        }
    }

    @Override
    public void onPullRefresh() {
    }

    @Override
    public void onListViewLoadMore() {
    }

    @Override
    protected void requestData() {
        // Detail is fetched only when both ids are positive. In add mode with no scan data, the
        // empty-image placeholder is shown instead, since loadBody set nothing.
        if(cateId > 0 && goodsId > 0) {
            body_loading_layout.startLoading();
            // retryErrorListener is used here because the screen is unusable without the detail,
            // while the category list below only reports its failure.
            myApp.apiService.merchantImpl.getGoodsDetail(this, cateId, goodsId, new SuccListener<ROGoodsDetail>(null) {
                @Override
                protected void process(ROGoodsDetail response) {
                    roGoodsDetail = response;
                    if(!TextUtils.isEmpty(roGoodsDetail.goods_image)) {
                        imgText.setVisibility(View.GONE);
                        ImageCache.loadImage(roGoodsDetail.goods_image, img, R.drawable.ishequ_img_default);
                    }
                    else {
                        img.setImageResource(R.drawable.add_picture_normal);
                        imgText.setVisibility(View.VISIBLE);
                    }
                    cate_value.setText(roGoodsDetail.stc_name);
                    name_value.setText(roGoodsDetail.goods_name);
                    barcode_value.setText(roGoodsDetail.barcode);
                    unit_value.setText(roGoodsDetail.goods_unit);
                    market_price_value.setText(roGoodsDetail.goods_marketprice);
                    cost_price_value.setText(roGoodsDetail.goods_costprice);
                    storage_value.setText(roGoodsDetail.goods_storage);
                    weight_value.setText(roGoodsDetail.goods_sort);
                    price_value.setText(roGoodsDetail.goods_price);
                    max_num_value.setText(roGoodsDetail.goods_max_ordernum);
                    min_num_value.setText(roGoodsDetail.goods_min_ordernum);
                    
                    // The minimum-quantity row shows only for a non-empty value other than "0";
                    // "0" is what getInputParams sends when no minimum applies.
                    if(TextUtils.isEmpty(roGoodsDetail.goods_min_ordernum) || "0".equals(roGoodsDetail.goods_min_ordernum)) setMinNumVisible(false);
                    else setMinNumVisible(true);
                    
                    // A special price is taken to exist when the price text differs from the
                    // market price text. When they match, the special-price and max-quantity rows
                    // stay hidden, which mirrors getInputParams sending the market price as
                    // goods_price with no special price.
                    if(roGoodsDetail.goods_marketprice.equals(roGoodsDetail.goods_price)) {
                        setPriceVisible(false);
                        setMaxNumVisible(false);
                    }
                    else {
                        setPriceVisible(true);
                        setMaxNumVisible(true);
                    }
                    
                    setSelection(name_value);
                }
            }, retryErrorListener);
        }
        else if(roScan == null) {
            img.setImageResource(R.drawable.add_picture_normal);
            imgText.setVisibility(View.VISIBLE);
        }
        
        // Runs in every mode, so the category picker works for both adding and editing; the tree
        // only becomes available once this call returns.
        myApp.apiService.merchantImpl.getCateList(this, new SuccListener<ROCate>(null) {
            @Override
            protected void process(ROCate response) {
                roCate = response;
            }
        }, tipErrorListener);
    }
    
    /**
     * Each row is a divider line, a layout and the EditText. The EditText's own visibility is what
     * the rest of the class reads as the on/off flag, so all three must be toggled together.
     */
    private void setPriceVisible(boolean isVisible) {
        if(isVisible) {
            price_line.setVisibility(View.VISIBLE);
            price_layout.setVisibility(View.VISIBLE);
            price_value.setVisibility(View.VISIBLE);
        }
        else {
            price_line.setVisibility(View.GONE);
            price_layout.setVisibility(View.GONE);
            price_value.setVisibility(View.GONE);
        }
    }
    
    private void setMinNumVisible(boolean isVisible) {
        if(isVisible) {
            min_num_line.setVisibility(View.VISIBLE);
            min_num_layout.setVisibility(View.VISIBLE);
            min_num_value.setVisibility(View.VISIBLE);
        }
        else {
            min_num_line.setVisibility(View.GONE);
            min_num_layout.setVisibility(View.GONE);
            min_num_value.setVisibility(View.GONE);
        }
    }
    
    private void setMaxNumVisible(boolean isVisible) {
        if(isVisible) {
            max_num_line.setVisibility(View.VISIBLE);
            max_num_layout.setVisibility(View.VISIBLE);
            max_num_value.setVisibility(View.VISIBLE);
        }
        else {
            max_num_line.setVisibility(View.GONE);
            max_num_layout.setVisibility(View.GONE);
            max_num_value.setVisibility(View.GONE);
        }
    }
    
    /**
     * Attaches a watcher that cuts the text to at most two digits after the first dot. For
     * "12.345", index is 2 and len is 6, so 6-2-2 = 2 > 1 and the text becomes "12.34"; "12.34"
     * gives 1, so it is kept. Replacing the text calls the watcher again, but the second pass
     * finds nothing to trim and stops.
     */
    public static void setPriceFormat(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String value = s.toString();
                int index = value.indexOf(".");
                if(index >= 0) {
                    int len = value.length();
                    if(len - 2 - index > 1) {
                        value = value.substring(0, index + 3);
                    }
                }
                if(!value.equals(s.toString())) {
                    editText.setText(value);
                    // setText puts the caret at the start, so it is moved back to the end for
                    // continued typing.
                    setSelection(editText);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
    
    /**
     * Puts the caret after the last character; text that is not Spannable is left untouched.
     */
    public static void setSelection(EditText editText) {
        CharSequence text = editText.getText();
        if(text instanceof Spannable) {
            Selection.setSelection((Spannable)text, text.length());
        }
    }
    
    /**
     * Collects a special price and a purchase limit in a dialog, accepting only a non-empty price
     * strictly below the current market-price field, for example 8 against 10, and a non-empty
     * limit. On acceptance it only reveals and fills the rows; nothing reaches the server until
     * save.
     */
    public void setGoodsPrice() {
        final MyEditDialog myEditDialog = new MyEditDialog(this);
        myEditDialog.init(null, "请输入特价价格", "请输入限购数量(0表示不限制)", "取消", "确定", null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String marketPrice = market_price_value.getText().toString();
                String price = myEditDialog.content1Edt.getText().toString();
                String maxNum = myEditDialog.content2Edt.getText().toString();
                if(TextUtils.isEmpty(price)) {
                    ToastBox.showBottom(GoodsDetailActivity.this, "请输入特价价格");
                }
                else if(TextUtils.isEmpty(maxNum)) {
                    ToastBox.showBottom(GoodsDetailActivity.this, "请输入限购数量");
                }
                else if(StrUtils.strToFloat(price, 0) >= StrUtils.strToFloat(marketPrice, 0)) {
                    ToastBox.showBottom(GoodsDetailActivity.this, "特价必须低于售价");
                }
                else {
                    setPriceVisible(true);
                    setMaxNumVisible(true);
                    price_value.setText(price);
                    max_num_value.setText(maxNum);
                    myEditDialog.cancel();
                }
            }
        });
        myEditDialog.content1Edt.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_CLASS_NUMBER);
        myEditDialog.content2Edt.setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED|InputType.TYPE_CLASS_NUMBER);
        // The dialog's price field gets the same two-decimal limit as the form's price fields.
        setPriceFormat(myEditDialog.content1Edt);
        myEditDialog.show();
    }
    
    /**
     * Only hides the rows; their text remains, but getInputParams ignores hidden rows and sends
     * the market price and a max of "0".
     */
    public void cancelGoodsPrice() {
        setPriceVisible(false);
        setMaxNumVisible(false);
    }
    
    /**
     * Accepts any non-empty value and reveals the minimum-quantity row; as with the special price,
     * it is sent only on save.
     */
    public void setMinNum() {
        final MyEditDialog myEditDialog = new MyEditDialog(this);
        myEditDialog.init(null, "请输入最小购买数量", "取消", "确定", null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String minNum = myEditDialog.content1Edt.getText().toString();
                if(!TextUtils.isEmpty(minNum)) {
                    setMinNumVisible(true);
                    min_num_value.setText(minNum);
                    myEditDialog.cancel();
                }
                else {
                    ToastBox.showBottom(GoodsDetailActivity.this, "请输入最小购买数量");
                }
            }
        });
        myEditDialog.content1Edt.setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED|InputType.TYPE_CLASS_NUMBER);
        myEditDialog.show();
    }
    
    public void cancelMinNum() {
        setMinNumVisible(false);
    }
    
    /**
     * Offered only once roGoodsDetail is loaded, because its goods_id is read here. On success the
     * local state becomes 0 and hasChange is set, so the next menu offers putting the product on
     * shelf and leaving reports the new state.
     */
    public void offShelf() {
        final MyDialog2 myDialog2 = new MyDialog2(this);
        myDialog2.init(null, "确定下架吗?", "取消", "确定", null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog2.cancel();
                body_loading_layout.startLoading();
                List<Long> goodsIds = new ArrayList<Long>();
                goodsIds.add(Long.valueOf(roGoodsDetail.goods_id));
                myApp.apiService.merchantImpl.goodsOffshelf(GoodsDetailActivity.this, 
                                                           goodsIds, 
                                                           new SuccListener<ROResp>("下架成功") {
                        @Override
                        protected void process(ROResp response) {
                            roGoodsDetail.goods_state = 0;
                            hasChange = true;
                        }
                }, tipErrorListener);
            }
        });
        myDialog2.show();
    }

    /**
     * Mirror of offShelf: on success the local state becomes 1, so the menu then offers taking the
     * product off shelf.
     */
    public void onShelf() {
        final MyDialog2 myDialog2 = new MyDialog2(this);
        myDialog2.init(null, "确定上架吗?", "取消", "确定", null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog2.cancel();
                body_loading_layout.startLoading();
                List<Long> goodsIds = new ArrayList<Long>();
                goodsIds.add(Long.valueOf(roGoodsDetail.goods_id));
                myApp.apiService.merchantImpl.goodsOnshelf(GoodsDetailActivity.this, 
                                                          goodsIds, 
                                                          new SuccListener<ROResp>("上架成功") {
                        @Override
                        protected void process(ROResp response) {
                            roGoodsDetail.goods_state = 1;
                            hasChange = true;
                        }
                }, tipErrorListener);
            }
        });
        myDialog2.show();
    }
    
    /**
     * Uses the intent's cateId and goodsId rather than the loaded detail. On success it reports
     * GOODS_DELETE and closes at once, so the back path's GOODS_UPDATE is never sent for a deleted
     * product.
     */
    public void deleteGoods() {
        final MyDialog2 myDialog2 = new MyDialog2(this);
        myDialog2.init(null, "确定删除该商品吗?", "取消", "确定", null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog2.cancel();
                body_loading_layout.startLoading();
                myApp.apiService.merchantImpl.deleteGoods(GoodsDetailActivity.this, 
                                                         cateId, 
                                                         goodsId, 
                                                         new SuccListener<ROResp>("删除成功") {
                        @Override
                        protected void process(ROResp response) {
                            hasChange = true;
                            sendResultReceiver(ConstKey.ResultCode.GOODS_DELETE);
                            finish();
                        }
                }, tipErrorListener);
            }
        });
        myDialog2.show();
    }
    
    /**
     * Builds the menu from current state. With a loaded product, each optional row gives its set
     * or cancel entry according to visibility, state 0 or 4 offers putting on shelf, state 1
     * offers taking off shelf, any other state offers neither, and delete is always last. Before
     * the detail loads, and in add mode, only the two set entries appear.
     */
    public String[] getMenuItems() {
        List<String> list = new ArrayList<String>();
        if(goodsId > 0) {
            if(roGoodsDetail != null) {
                if(price_value.getVisibility() == View.VISIBLE) list.add(MENU_KEY.恢复为原售价);
                else list.add(MENU_KEY.设置为特价);
                
                if(min_num_value.getVisibility() == View.VISIBLE) list.add(MENU_KEY.取消最小购买量);
                else list.add(MENU_KEY.设置最小购买量);
                
                if(roGoodsDetail.goods_state == 0 ||
                   roGoodsDetail.goods_state == 4) {
                    list.add(MENU_KEY.上架此商品);
                }
                else if(roGoodsDetail.goods_state == 1){
                    list.add(MENU_KEY.下架此商品);
                }
                list.add(MENU_KEY.删除此商品);
            }
            else {
                list.add(MENU_KEY.设置为特价);
                list.add(MENU_KEY.设置最小购买量);
            }
        }
        else {
            list.add(MENU_KEY.设置为特价);
            list.add(MENU_KEY.设置最小购买量);
        }
        String[] result = new String[list.size()];
        for(int i = 0; i<list.size(); i++) {
            result[i] = list.get(i);
        }
        return result;
    }

    @Override
    protected void onClickListener(View view) {
        // Saving requires checkInput to pass. An existing product is updated under the intent's
        // cateId, and a new one is added under modify_cate_id.
        if(view == save) {
            if(checkInput()) {
                Map<String, String> params = getInputParams();
                if(goodsId > 0) {
                    body_loading_layout.startLoading();
                    myApp.apiService.merchantImpl.updateGoods(this, cateId, goodsId, params, new SuccListener<ROResp>("保存成功") {
                        @Override
                        protected void process(ROResp response) {
                            // A non-empty msg in the response is shown first, and the result is
                            // sent and the screen closed only when that dialog's button is
                            // pressed; otherwise this happens at once.
                            if(!TextUtils.isEmpty(response.msg)) {
                                final MyDialog myDialog = new MyDialog(GoodsDetailActivity.this);
                                myDialog.init("", response.msg, "知道了", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        myDialog.cancel();
                                        hasChange = true;
                                        sendResultReceiver(ConstKey.ResultCode.GOODS_UPDATE);
                                        finish();
                                    }
                                });
                                myDialog.show();
                            }
                            else {
                                hasChange = true;
                                sendResultReceiver(ConstKey.ResultCode.GOODS_UPDATE);
                                finish();
                            }
                        }
                    }, tipErrorListener);
                }
                else {
                    body_loading_layout.startLoading();
                    myApp.apiService.merchantImpl.addGoods(this, modify_cate_id, params, new SuccListener<ROResp>("保存成功") {
                        @Override
                        protected void process(ROResp response) {
                            if(!TextUtils.isEmpty(response.msg)) {
                                final MyDialog myDialog = new MyDialog(GoodsDetailActivity.this);
                                myDialog.init("", response.msg, "知道了", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        myDialog.cancel();
                                        hasChange = true;
                                        sendResultReceiver(ConstKey.ResultCode.GOODS_ADD);
                                        finish();
                                    }
                                });
                                myDialog.show();
                            }
                            else {
                                hasChange = true;
                                sendResultReceiver(ConstKey.ResultCode.GOODS_ADD);
                                finish();
                            }
                        }
                    }, tipErrorListener);

                }
            }
        }
        else if(view == rightImg) {
            // The array is captured so that the clicked position maps back to the same labels that
            // were shown, and dispatch is by text rather than by position because the entries
            // vary.
            final String[] menuItems = getMenuItems();
            new MyPopupDialog(this, menuItems, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if(menuItems[position].equals(MENU_KEY.设置为特价)) setGoodsPrice();
                    else if(menuItems[position].equals(MENU_KEY.恢复为原售价)) cancelGoodsPrice();
                    else if(menuItems[position].equals(MENU_KEY.设置最小购买量)) setMinNum();
                    else if(menuItems[position].equals(MENU_KEY.取消最小购买量)) cancelMinNum();
                    else if(menuItems[position].equals(MENU_KEY.上架此商品)) onShelf();
                    else if(menuItems[position].equals(MENU_KEY.下架此商品)) offShelf();
                    else if(menuItems[position].equals(MENU_KEY.删除此商品)) deleteGoods();
                }
            }).getPopupWindow().showAsDropDown(rightImg, 0, 0);
        }
        else if(view == img) {
            // Position 0 starts the camera writing to tempFile; any other position opens the
            // gallery picker. Both results go through the crop step in onActivityResult.
            String[] section = {"拍照","从相册中选取"};
            new CustomPopupDialog.Builder(
                    GoodsDetailActivity.this)
                    .setSections(section,-1)
                    .setOnItemClickListener(
                            new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(
                                        AdapterView<?> parent,
                                        View itemView, int position,
                                        long id) {
                                    switch (position) {
                                    case 0:
                                        Intent cameraIntent = new Intent(
                                                MediaStore.ACTION_IMAGE_CAPTURE);
                                        cameraIntent.putExtra(
                                                MediaStore.EXTRA_OUTPUT,
                                                Uri.fromFile(tempFile));
                                        startActivityForResult(cameraIntent, PHOTO_REQUEST_TAKEPHOTO);
                                        break;
                                    default:
                                        Intent pickIntent = new Intent(
                                                Intent.ACTION_GET_CONTENT);
                                        pickIntent.setType("image/*");
                                        startActivityForResult(pickIntent, PHOTO_REQUEST_GALLERY);
                                        break;
                                    }
                                }
                            }).show();
        }
        else if(view == cate_value) {
            // The picker opens only after the category list has arrived and is non-empty, starting
            // from the top level with id 0.
            if(roCate != null && roCate.list.size() > 0) {
                CateSelector cateSelector = new CateSelector(this);
                cateSelector.show(0, "分类选择", roCate.list);
            }
            else {
                ToastBox.showBottom(GoodsDetailActivity.this, "分类加载失败");
            }
        }
    }
    
    /**
     * Checks the required fields in order and stops at the first gap with its own toast: category,
     * name, unit, market price, cost price, then storage. A price starting with a dot, such as
     * ".5", is rejected.
     */
    private boolean checkInput() {
        boolean result = false;
        if(TextUtils.isEmpty(cate_value.getText())) {
            ToastBox.showBottom(this, "请选择分类");
        }
        else if(TextUtils.isEmpty(name_value.getText().toString())) {
            ToastBox.showBottom(this, "请填写商品名称");
        }
        else if(TextUtils.isEmpty(unit_value.getText().toString())) {
            ToastBox.showBottom(this, "请填写商品单位");
        }
        else if(TextUtils.isEmpty(market_price_value.getText().toString())) {
            ToastBox.showBottom(this, "请填写售价");
        }
        else if(market_price_value.getText().toString().indexOf(".") == 0) {
            ToastBox.showBottom(this, "请填写正确的售价");
        }
        else if(TextUtils.isEmpty(cost_price_value.getText().toString())) {
            ToastBox.showBottom(this, "请填写进价");
        }
        else if(cost_price_value.getText().toString().indexOf(".") == 0) {
            ToastBox.showBottom(this, "请填写正确的进价");
        }
        else if(TextUtils.isEmpty(storage_value.getText().toString())) {
            ToastBox.showBottom(this, "请填写库存");
        }
        else {
            result = true;
        }
        
        // Further rules apply only after the basic fields pass. A shown special price must be
        // filled and not start with a dot, and a product image must exist as a new bitmap, the
        // loaded image or, in add mode, the scan image.
        if(result) {
            if(price_value.getVisibility() == View.VISIBLE) {
                if(TextUtils.isEmpty(price_value.getText().toString())) {
                    ToastBox.showBottom(this, "请填写特价");
                    return false;
                }
                else if(price_value.getText().toString().indexOf(".") == 0) {
                    ToastBox.showBottom(this, "请填写正确的特价");
                    return false;
                }
            }
            if(goodsId > 0) {
                if((roGoodsDetail == null || TextUtils.isEmpty(roGoodsDetail.goods_image)) && bitmap == null) {
                    ToastBox.showBottom(this, "请选择商品图片");
                    return false;
                }
            }
            else {
                if((roScan == null || TextUtils.isEmpty(roScan.goods_info.goods_image)) && bitmap == null) {
                    ToastBox.showBottom(this, "请选择商品图片");
                    return false;
                }
            }
            
            // The market price may not be below the cost price, for example 10 against 12 fails,
            // and a shown special price must be strictly below the market price. Each failure is
            // reported with its own toast.
            if(StrUtils.strToFloat(market_price_value.getText().toString(), 0) < StrUtils.strToFloat(cost_price_value.getText().toString(), 0)) {
                ToastBox.showBottom(this, "售价不能低于进价");
                result = false;
            }
            else if(price_value.getVisibility() == View.VISIBLE && StrUtils.strToFloat(price_value.getText().toString(), 0) >= StrUtils.strToFloat(market_price_value.getText().toString(), 0)) {
                ToastBox.showBottom(this, "特价必须低于售价");
                result = false;
            }
            else {
                result = true;
            }
        }
        return result;
    }
    
    /**
     * Builds the request fields from the form. goods_sort and stc_id are included only when set.
     * When the special-price row is hidden, goods_price is the market price and goods_max_ordernum
     * is "0"; a hidden or empty minimum becomes "0".
     */
    private Map<String, String> getInputParams() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("goods_name", name_value.getText().toString());
        map.put("barcode", barcode_value.getText().toString());
        map.put("goods_unit", unit_value.getText().toString());
        map.put("goods_costprice", cost_price_value.getText().toString());
        map.put("goods_storage", storage_value.getText().toString());
        if(!TextUtils.isEmpty(weight_value.getText().toString())) {
            map.put("goods_sort", weight_value.getText().toString());
        }
        if(modify_cate_id > 0) {
            map.put("stc_id", Long.toString(modify_cate_id));
        }
        if(price_value.getVisibility() == View.VISIBLE) {
            map.put("goods_price", price_value.getText().toString());
            map.put("goods_marketprice", market_price_value.getText().toString());
            if(!TextUtils.isEmpty(max_num_value.getText().toString())) {
                map.put("goods_max_ordernum", max_num_value.getText().toString());
            }
            else {
                map.put("goods_max_ordernum", "0");
            }
        }
        else {
            map.put("goods_price",  market_price_value.getText().toString());
            map.put("goods_marketprice", market_price_value.getText().toString());
            map.put("goods_max_ordernum", "0");
        }
        
        if(min_num_value.getVisibility() == View.VISIBLE) {
            if(!TextUtils.isEmpty(min_num_value.getText().toString())) {
                map.put("goods_min_ordernum", min_num_value.getText().toString());
            }
            else {
                map.put("goods_min_ordernum", "0");
            }
        }
        else {
            map.put("goods_min_ordernum", "0");
        }
        
        // A new photo is sent as base64 in goods_image_bin, and otherwise the scan's image URL as
        // goods_image. When editing with no new photo, neither key is sent.
        if(bitmap != null && !bitmap.isRecycled()) {
            map.put("goods_image_bin", Utility.bitmapToBase64(bitmap));
        }
        else if(roScan != null && !TextUtils.isEmpty(roScan.goods_info.goods_image)) {
            map.put("goods_image",         roScan.goods_info.goods_image);
        }
        return map;
    }
    
    /**
     * Asks for a square crop of CROP_IMAGE_SIZE pixels per side. If no activity handles the crop
     * action, a toast says so, the camera's temp file goes and the image is left unchanged.
     */
    private void startPhotoZoom(Uri uri) {
        // 调用系统中自带的图片剪裁
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CROP_IMAGE_SIZE);
        intent.putExtra("outputY", CROP_IMAGE_SIZE);
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);// 不开启人脸识别
        try {
            startActivityForResult(intent, PHOTO_REQUEST_CUT);
        }
        catch (Exception e) {
            ToastBox.showBottom(this, "没有可裁剪图片的应用");
            if (tempFile.exists()) {
                tempFile.delete();
            }
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case PHOTO_REQUEST_TAKEPHOTO:
            // The decision rests on the file holding a photo, not on resultCode: Android 11+ creates
            // the file empty before the camera starts. It is deleted in loadHead and after each crop.
            if (tempFile != null && tempFile.length() > 0) {
                startPhotoZoom(Uri.fromFile(tempFile));
            }
            break;
        // The picked content URI goes straight to the crop step; a null result means the picker
        // returned nothing, and nothing more happens.
        case PHOTO_REQUEST_GALLERY:
            if (data != null) {
                System.out.println("11================");
                startPhotoZoom(data.getData());
            }
            else {
                System.out.println("================");
            }
            break;
        // With return-data set on the crop intent, the cropped image comes back in the "data"
        // extra, and it replaces the preview. tempFile is removed whether or not a bitmap arrived.
        case PHOTO_REQUEST_CUT: {
            if (data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    bitmap = extras.getParcelable("data");
                    img.setImageBitmap(bitmap);
                    imgText.setVisibility(View.GONE);
                }
            }
            if(tempFile.exists()) {
                tempFile.delete();
            }
        }
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
	protected void onDestroy() {
    	// Recycling here is why getInputParams checks isRecycled before encoding.
    	if(bitmap !=null){
    		bitmap.recycle();
    		bitmap = null;
    	}
    	super.onDestroy();
    }
    
    /**
     * Names are kept in the same order as the list, so the index the dialog reports picks the
     * matching Cate.
     */
    public String[] getItems(List<Cate> list) {
        String[] names = new String[list.size()];
        for(int i = 0; i<list.size(); i++) {
            names[i] = list.get(i).stc_name;
        }
        return names;
    }
    
    /**
     * Walks the category tree one dialog per level. Picking an entry calls show again with its
     * children, and a call with an empty list ends the walk by taking that entry as the chosen
     * category.
     */
    public class CateSelector {
        private AlertDialog.Builder dialogBuilder;

        public CateSelector(Context context) {
            dialogBuilder = new AlertDialog.Builder(context);
            dialogBuilder.create();
        }
        
        /**
         * stc_id and stc_name belong to the entry that led here: a title and id of 0 for the top
         * level, and the picked category below it. For example, picking a top-level entry with one
         * child opens a dialog titled after it; picking that child, which has no children, sets
         * modify_cate_id and the category label to the child.
         */
        public void show(final long stc_id, final String stc_name, final List<Cate> cateList) {
            if(cateList.size() > 0) {
                dialogBuilder.setTitle(stc_name);
                dialogBuilder.setItems(getItems(cateList), new DialogInterface.OnClickListener() {  
                    public void onClick(DialogInterface dialoginterface, int i) {//按钮事件监听
                        Cate cate = cateList.get(i);
                        show(cate.stc_id, cate.stc_name, cate.children);
                    }
                });
                // The same builder is reused, so each level replaces the title and items and shows
                // a new dialog.
                dialogBuilder.show();
            }
            else {
                modify_cate_id = stc_id;
                cate_value.setText(stc_name);
            }
        }
    }
}
