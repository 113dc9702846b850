/*
 * Wraps the merchant server's HTTP endpoints for one store. Most public methods read the current
 * store id and access token from AccountManager, build a parameter map and a URL from getUrl, and
 * pass both to NetRequest.doRequest along with a response class and the caller's two Volley
 * listeners. Nothing is returned: success or failure arrives only through those listeners. GET and
 * DELETE calls merge the common parameters from the superclass into the parameter map. PUT and
 * POST calls instead move them into the query string through buildUrl, and the map carries only
 * endpoint fields plus, except for login, the token. The class keeps no state of its own beyond
 * what the superclass holds.
 */
package com.elnenia.business.api.service;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.elnenia.business.api.bean.ROCate;
import com.elnenia.business.api.bean.RODayIncome;
import com.elnenia.business.api.bean.RODraw;
import com.elnenia.business.api.bean.ROGoodsDetail;
import com.elnenia.business.api.bean.ROGoodsList;
import com.elnenia.business.api.bean.ROHome;
import com.elnenia.business.api.bean.ROLogin;
import com.elnenia.business.api.bean.ROMerchant;
import com.elnenia.business.api.bean.ROMyBalance;
import com.elnenia.business.api.bean.ROOnlieGoods;
import com.elnenia.business.api.bean.ROOrderCancelMsgList;
import com.elnenia.business.api.bean.ROOrderDetail;
import com.elnenia.business.api.bean.ROOrderList;
import com.elnenia.business.api.bean.ROOrderPrint;
import com.elnenia.business.api.bean.ROScan;
import com.elnenia.business.api.bean.ROSearch;
import com.elnenia.xd.merchant.activity.AccountManager;
import com.ixmenix.net.NetRequest;
import com.ixmenix.net.ROResp;
import com.ixmenix.utils.Jackson;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Every method follows the same sequence: read identity, fill the map, format the URL, dispatch.
 * The only real variation is whether common parameters travel in the map or in the query string.
 */
public class MerchantImpl extends APIImpl {

    /**
     * The common parameter map goes straight to APIImpl. This class reads it back only through
     * getCommonUrlParams, so whatever the superclass keeps is what every request carries.
     */
    public MerchantImpl(Map<String, String> commonUrlParams) {
        super(commonUrlParams);
    }

    /**
     * Appends the common parameters to url after a "?", writing each entry as key=value&. Values
     * are URL-encoded as UTF-8 form data, while keys are appended as they are. For example, a map
     * holding v→"1 2" and os→"a" gives url?v=1+2&os=a&, with entry order following the map's
     * iteration order and a trailing & always left. A null map gives just url?.
     */
    private String buildUrl(String url) {
        StringBuffer stringBuffer = new StringBuffer();
        // The catch surrounds the whole loop. If one entry fails, for instance because a null
        // value throws on toString, the entries already appended are kept and the rest are
        // dropped. The URL is still returned and the request still goes out.
        try {
            Map<String, String> commonParams = this.getCommonUrlParams();
            if (commonParams != null) {
                Iterator<Map.Entry<String, String>> iter = commonParams.entrySet().iterator();
                Map.Entry<String, String> element;
                while (iter.hasNext()) {
                    element = iter.next();
                    stringBuffer.append(element.getKey().toString());
                    stringBuffer.append("=");
                    stringBuffer.append(URLEncoder.encode(element.getValue().toString(), "UTF-8"));
                    stringBuffer.append("&");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return url + "?" + stringBuffer.toString();

    }

    public void getMerchant(Context context, Response.Listener<ROMerchant> roListener, Response.ErrorListener errorListener) {
        // Store id and token are read from AccountManager on every call rather than kept in this
        // object, so each request uses whatever AccountManager returns at that moment.
        long storeId = AccountManager.getInstance(context).getStoreId();
        String token = AccountManager.getInstance(context).getToken();
        Map<String, String> params = new HashMap<String, String>();
        // HashMap.putAll dereferences its argument, so GET-style calls need getCommonUrlParams to
        // return a non-null map, unlike buildUrl, which checks for null.
        params.putAll(getCommonUrlParams());
        // The token is put after putAll, so it replaces any access_token key the common map might
        // carry.
        params.put("access_token", token);

        // The %d placeholder is filled after getUrl has processed the template, so getUrl's result
        // has to keep it intact. For example, store id 15 gives a path ending in /store/15.
        NetRequest.doRequest(context, String.format(getUrl("http://api.merchant.example/api/xd/v2/android/store/%d"), storeId), params, null, Request.Method.GET, ROMerchant.class, roListener,
                errorListener);
    }

    public void updateMerchant(Context context, Map<String, String>postParams, Response.Listener<ROResp> roListener, Response.ErrorListener errorListener) {
        long storeId = AccountManager.getInstance(context).getStoreId();
        String token = AccountManager.getInstance(context).getToken();
        // The caller's own map becomes the request body and gains an access_token entry,
        // overwriting any it already had. A null map would throw here. Common parameters go into
        // the query string through buildUrl instead.
        postParams.put("access_token", token);

        NetRequest.doRequest(context, buildUrl(String.format(getUrl("http://api.merchant.example/api/xd/v2/android/store/%d"), storeId)), postParams, null, Request.Method.PUT, ROResp.class, roListener,
                errorListener);
    }



    public void getMyBalance(Context context, int page, Response.Listener<ROMyBalance> roListener, Response.ErrorListener errorListener) {
        long storeId = AccountManager.getInstance(context).getStoreId();
        String token = AccountManager.getInstance(context).getToken();
        Map<String, String> params = new HashMap<String, String>();
        params.putAll(getCommonUrlParams());
        params.put("access_token", token);
        // The page is sent as decimal text, so page 3 becomes "3". There is no range check, so
        // zero or negative pages reach the server unchanged.
        params.put("page", Integer.toString(page));

        NetRequest.doRequest(context, String.format(getUrl("http://api.merchant.example/api/xd/v2/android/store/%d/new_app_account_list"), storeId), params, null, Request.Method.GET, ROMyBalance.class, roListener,
                errorListener);
    }

    public void getDayIncome(Context context, int page,String day, Response.Listener<RODayIncome> roListener, Response.ErrorListener errorListener) {
        long storeId = AccountManager.getInstance(context).getStoreId();
        String token = AccountManager.getInstance(context).getToken();
        Map<String, String> params = new HashMap<String, String>();
        params.putAll(getCommonUrlParams());
        params.put("access_token", token);
        params.put("page", Integer.toString(page));
        // day is forwarded verbatim with no format check; what it must look like is decided by the
        // server.
        params.put("day", day);
        NetRequest.doRequest(context, String.format(getUrl("http://api.merchant.example/api/xd/v2/android/store/%d/day_account_list"), storeId), params, null, Request.Method.GET, RODayIncome.class, roListener,
                errorListener);
    }

    public void getDrawList(Context context, int page, Response.Listener<RODraw> roListener, Response.ErrorListener errorListener) {
        long storeId = AccountManager.getInstance(context).getStoreId();
        String token = AccountManager.getInstance(context).getToken();
        Map<String, String> params = new HashMap<String, String>();
        params.putAll(getCommonUrlParams());
        params.put("access_token", token);
        // Same paging rule as getMyBalance, but against the draw_cash_list path, decoding into
        // RODraw.
        params.put("page", Integer.toString(page));

        NetRequest.doRequest(context, String.format(getUrl("http://api.merchant.example/api/xd/v2/android/store/%d/draw_cash_list"), storeId), params, null, Request.Method.GET, RODraw.class, roListener,
                errorListener);
    }

    public void applyCash(Context context, String sum, Response.Listener<ROResp> roListener, Response.ErrorListener errorListener) {
        long storeId = AccountManager.getInstance(context).getStoreId();
        String token = AccountManager.getInstance(context).getToken();
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", token);
        // The amount stays the string the caller supplied. It is not parsed or validated here, so
        // decimal places and sign are whatever the caller passes.
        params.put("sum", sum);
        NetRequest.doRequest(context, buildUrl(String.format(getUrl("http://api.merchant.example/api/xd/v2/android/store/%d/apply_cash"), storeId)), params, null, Request.Method.POST, ROResp.class, roListener,
                errorListener);
    }



    public void feedback(Context context, String msg, Response.Listener<ROResp> roListener, Response.ErrorListener errorListener) {
        long storeId = AccountManager.getInstance(context).getStoreId();
        String token = AccountManager.getInstance(context).getToken();
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", token);
        params.put("msg", msg);
        // The feed path has no %d, so String.format returns it unchanged and ignores the extra
        // storeId argument. The path therefore carries no store id.
        NetRequest.doRequest(context, buildUrl(String.format(getUrl("http://api.merchant.example/api/xd/v2/android/feed"), storeId)), params, null, Request.Method.POST, ROResp.class, roListener,
                errorListener);
    }

    /**
     * The only call that reads nothing from AccountManager. Username and password travel in the
     * POST body, common parameters in the query string, and the decoded ROLogin reaches
     * roListener.
     */
    public void login(Context context, String userName, String password, Response.Listener<ROLogin> roListener, Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", userName);
        params.put("password", password);

        NetRequest.doRequest(context, buildUrl(getUrl("http://api.merchant.example/api/xd/v2/android/user/login")), params, null, Request.Method.POST, ROLogin.class, roListener,
                errorListener);
    }

    public void logout(Context context, Response.Listener<ROResp> roListener, Response.ErrorListener errorListener) {
        String token = AccountManager.getInstance(context).getToken();
        Map<String, String> params = new HashMap<String, String>();
        params.putAll(getCommonUrlParams());
        params.put("access_token", token);
        // Only the token and the common parameters are sent, and no store id is read. The logout
        // path has no placeholder, so the getUrl result is used without String.format.
        NetRequest.doRequest(context, getUrl("http://api.merchant.example/api/xd/v2/android/user/logout"), params, null, Request.Method.GET, ROResp.class, roListener,
                errorListener);
    }

    public void getOrderList(Context context, int page, String type, Response.Listener<ROOrderList> roListener, Response.ErrorListener errorListener) {

        long storeId = AccountManager.getInstance(context).getStoreId();
        String token = AccountManager.getInstance(context).getToken();
        Map<String, String> params = new HashMap<String, String>();
        params.putAll(getCommonUrlParams());
        params.put("access_token", token);
        // type and page are put after putAll, so they override common entries that share those
        // names. type is forwarded as given.
        params.put("type", type);
        params.put("page", Integer.toString(page));

        NetRequest.doRequest(context, String.format(getUrl("http://api.merchant.example/api/xd/v2/android/store/%d/order"), storeId), params, null, Request.Method.GET, ROOrderList.class,
                roListener, errorListener);
    }

    public void getOrderDetail(Context context, long orderId, Response.Listener<ROOrderDetail> roListener, Response.ErrorListener errorListener) {

        long storeId = AccountManager.getInstance(context).getStoreId();
        String token = AccountManager.getInstance(context).getToken();
        Map<String, String> params = new HashMap<String, String>();
        params.putAll(getCommonUrlParams());
        params.put("access_token", token);
        // The two %d placeholders are filled in order, store id then order id. Store 15 and order
        // 900 give a path ending in /store/15/order/900.
        NetRequest.doRequest(context, String.format(getUrl("http://api.merchant.example/api/xd/v2/android/store/%d/order/%d"), storeId, orderId), params, null, Request.Method.GET, ROOrderDetail.class,
                roListener, errorListener);
    }

    public void ensureOrder(Context context, long orderId, String ensureState, Response.Listener<ROResp> roListener, Response.ErrorListener errorListener) {

        long storeId = AccountManager.getInstance(context).getStoreId();
        String token = AccountManager.getInstance(context).getToken();
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", token);
        // ensureState becomes the parameter name, not its value: passing "x" sends x=1. This PUT
        // goes to the same order URL as cancelOrder, and the two requests differ only in their
        // body fields.
        params.put(ensureState, "1");

        NetRequest.doRequest(context, buildUrl(String.format(getUrl("http://api.merchant.example/api/xd/v2/android/store/%d/order/%d"), storeId, orderId)), params, null, Request.Method.PUT, ROResp.class,
                roListener, errorListener);
    }

    public void cancelOrder(Context context, long orderId, String msg, Response.Listener<ROResp> roListener, Response.ErrorListener errorListener) {

        long storeId = AccountManager.getInstance(context).getStoreId();
        String token = AccountManager.getInstance(context).getToken();
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", token);
        params.put("msg", msg);
        // The body holds token, msg and cancel=1, while the common parameters ride in the query
        // string via buildUrl.
        params.put("cancel", "1");

        NetRequest.doRequest(context, buildUrl(String.format(getUrl("http://api.merchant.example/api/xd/v2/android/store/%d/order/%d"), storeId, orderId)), params, null, Request.Method.PUT, ROResp.class,
                roListener, errorListener);
    }

    public void getOrderCancelMsgList(Context context, Response.Listener<ROOrderCancelMsgList> roListener, Response.ErrorListener errorListener) {

        long storeId = AccountManager.getInstance(context).getStoreId();
        String token = AccountManager.getInstance(context).getToken();
        Map<String, String> params = new HashMap<String, String>();
        params.putAll(getCommonUrlParams());
        params.put("access_token", token);

        // No page or filter is sent; the reasons come back in one ROOrderCancelMsgList.
        NetRequest.doRequest(context, String.format(getUrl("http://api.merchant.example/api/xd/v2/android/store/%d/cancel_msg"), storeId), params, null, Request.Method.GET,
                ROOrderCancelMsgList.class, roListener, errorListener);
    }

    public void getOrderPrint(Context context, long orderId, Response.Listener<ROOrderPrint> roListener, Response.ErrorListener errorListener) {

        long storeId = AccountManager.getInstance(context).getStoreId();
        String token = AccountManager.getInstance(context).getToken();
        Map<String, String> params = new HashMap<String, String>();
        params.putAll(getCommonUrlParams());
        params.put("access_token", token);

        // Same path as getOrderDetail with /print appended, decoded into ROOrderPrint instead of
        // ROOrderDetail.
        NetRequest.doRequest(context, String.format(getUrl("http://api.merchant.example/api/xd/v2/android/store/%d/order/%d/print"), storeId, orderId), params, null, Request.Method.GET, ROOrderPrint.class, roListener,
                errorListener);
    }

    public void setWorkingTime(Context context, String workingtime, Response.Listener<ROResp> roListener, Response.ErrorListener errorListener) {
        long storeId = AccountManager.getInstance(context).getStoreId();
        String token = AccountManager.getInstance(context).getToken();
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", token);
        // The working-time string is passed through unchanged; its format is not checked here.
        params.put("workingtime",workingtime);
        NetRequest.doRequest(context, buildUrl(String.format(getUrl("http://api.merchant.example/api/xd/v2/android/store/%d/workingtime"), storeId)), params, null, Request.Method.PUT, ROResp.class,
                roListener, errorListener);
    }

    public void getHome(Context context, Response.Listener<ROHome> roListener, Response.ErrorListener errorListener) {
        long storeId = AccountManager.getInstance(context).getStoreId();
        String token = AccountManager.getInstance(context).getToken();
        Map<String, String> params = new HashMap<String, String>();
        params.putAll(getCommonUrlParams());
        params.put("access_token", token);
        // Takes no arguments beyond identity. The response shape is whatever ROHome maps.
        NetRequest.doRequest(context, String.format(getUrl("http://api.merchant.example/api/xd/v2/android/store/%d/home"), storeId), params, null, Request.Method.GET, ROHome.class, roListener,
                errorListener);
    }

    /**
     * 取得在售商品
     */
    public void getOnlineGoods(Context context, Response.Listener<ROOnlieGoods> roListener, Response.ErrorListener errorListener) {
        // Unlike getOfflineGoods and getStorage, this request carries no page parameter.
        long storeId = AccountManager.getInstance(context).getStoreId();
        String token = AccountManager.getInstance(context).getToken();
        Map<String, String> params = new HashMap<String, String>();
        params.putAll(getCommonUrlParams());
        params.put("access_token", token);
        NetRequest.doRequest(context, String.format(getUrl("http://api.merchant.example/api/xd/v2/android/store/%d/goods/online"), storeId), params, null, Request.Method.GET, ROOnlieGoods.class, roListener,
                errorListener);
    }

    /**
     * 取得库存商品列表
     */
    public void getOfflineGoods(Context context, int page, Response.Listener<ROGoodsList> roListener, Response.ErrorListener errorListener) {
        // Builds the same request as getStorage apart from the path segment, and both decode into
        // ROGoodsList.
        long storeId = AccountManager.getInstance(context).getStoreId();
        String token = AccountManager.getInstance(context).getToken();
        Map<String, String> params = new HashMap<String, String>();
        params.putAll(getCommonUrlParams());
        params.put("access_token", token);
        params.put("page", Integer.toString(page));
        NetRequest.doRequest(context, String.format(getUrl("http://api.merchant.example/api/xd/v2/android/store/%d/goods/offline"), storeId), params, null, Request.Method.GET, ROGoodsList.class, roListener,
                errorListener);
    }

    /**
     * 审核商品（参数由list变成字符串）
     */
    public void goodsVerify(Context context, List<Long> goods_ids, Response.Listener<ROResp> roListener, Response.ErrorListener errorListener) {
        long storeId = AccountManager.getInstance(context).getStoreId();
        String token = AccountManager.getInstance(context).getToken();
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", token);
        // The id list is turned into one string by Jackson.toJson and sent as a single goods_ids
        // field, rather than as repeated keys.
        params.put("goods_ids", Jackson.toJson(goods_ids));

        NetRequest.doRequest(context, buildUrl(String.format(getUrl("http://api.merchant.example/api/xd/v2/android/store/%d/goods/verify"), storeId)), params, null, Request.Method.PUT, ROResp.class, roListener,
                errorListener);
    }

    /**
     * 上架商品
     */
    public void goodsOnshelf(Context context, List<Long> goods_ids, Response.Listener<ROResp> roListener, Response.ErrorListener errorListener) {
        long storeId = AccountManager.getInstance(context).getStoreId();
        String token = AccountManager.getInstance(context).getToken();
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", token);
        // goodsVerify, goodsOnshelf and goodsOffshelf build identical bodies and differ only in
        // the last path segment.
        params.put("goods_ids", Jackson.toJson(goods_ids));

        NetRequest.doRequest(context, buildUrl(String.format(getUrl("http://api.merchant.example/api/xd/v2/android/store/%d/goods/onshelf"), storeId)), params, null, Request.Method.PUT, ROResp.class, roListener,
                errorListener);
    }

    /**
     * 下架商品
     */
    public void goodsOffshelf(Context context, List<Long> goods_ids, Response.Listener<ROResp> roListener, Response.ErrorListener errorListener) {
        long storeId = AccountManager.getInstance(context).getStoreId();
        String token = AccountManager.getInstance(context).getToken();
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", token);
        // Same body as goodsOnshelf; only the offshelf path segment changes what the server is
        // asked to do.
        params.put("goods_ids", Jackson.toJson(goods_ids));
        NetRequest.doRequest(context, buildUrl(String.format(getUrl("http://api.merchant.example/api/xd/v2/android/store/%d/goods/offshelf"), storeId)), params, null, Request.Method.PUT, ROResp.class, roListener,
                errorListener);
    }

    /**
     * 搜索商品
     */
    public void searchGoods(Context context, String key_words, int page, Response.Listener<ROSearch> roListener, Response.ErrorListener errorListener) {
        long storeId = AccountManager.getInstance(context).getStoreId();
        String token = AccountManager.getInstance(context).getToken();
        Map<String, String> params = new HashMap<String, String>();
        params.putAll(getCommonUrlParams());
        params.put("access_token", token);
        // key_words is placed in the map as is; no trimming or encoding happens in this method.
        params.put("key_words", key_words);
        params.put("page", Integer.toString(page));

        // The store id is inserted with %s rather than %d. For a long this prints the same decimal
        // digits, so 15 still gives /store/15/search.
        NetRequest.doRequest(context, String.format(getUrl("http://api.merchant.example/api/xd/v2/android/store/%s/search"), storeId), params, null, Request.Method.GET, ROSearch.class, roListener,
                errorListener);
    }

    /**
     * 取得商品详细信息
     */
    public void getGoodsDetail(Context context, long cateId, long goodsId, Response.Listener<ROGoodsDetail> roListener, Response.ErrorListener errorListener) {
        long storeId = AccountManager.getInstance(context).getStoreId();
        String token = AccountManager.getInstance(context).getToken();
        Map<String, String> params = new HashMap<String, String>();
        params.putAll(getCommonUrlParams());
        params.put("access_token", token);
        // The path takes three ids in order: store, category, goods. getGoodsDetail, deleteGoods
        // and updateGoods share this path and differ only in HTTP method and response class.
        NetRequest.doRequest(context, String.format(getUrl("http://api.merchant.example/api/xd/v2/android/store/%d/cate/%d/goods/%d"), storeId, cateId, goodsId), params, null, Request.Method.GET, ROGoodsDetail.class,
                roListener, errorListener);
    }

    public void deleteGoods(Context context, long cateId, long goodsId, Response.Listener<ROResp> roListener, Response.ErrorListener errorListener) {
        long storeId = AccountManager.getInstance(context).getStoreId();
        String token = AccountManager.getInstance(context).getToken();
        Map<String, String> params = new HashMap<String, String>();
        params.putAll(getCommonUrlParams());
        params.put("access_token", token);
        // The DELETE sends the common parameters inside the map like the GET calls, not through
        // buildUrl.
        NetRequest.doRequest(context, String.format(getUrl("http://api.merchant.example/api/xd/v2/android/store/%d/cate/%d/goods/%d"), storeId, cateId, goodsId), params, null, Request.Method.DELETE, ROResp.class,
                roListener, errorListener);
    }

    public void addGoods(Context context, long cateId, Map<String, String> postParams, Response.Listener<ROResp> roListener, Response.ErrorListener errorListener) {
        long storeId = AccountManager.getInstance(context).getStoreId();
        String token = AccountManager.getInstance(context).getToken();
        Map<String, String> params = new HashMap<String, String>();
        // The token is put before the caller's fields are copied, so a caller key named
        // access_token would replace it. A null postParams sends just the token. The caller's map
        // is only read, unlike in updateMerchant.
        params.put("access_token", token);
        if (postParams != null) {
            for (String key : postParams.keySet()) {
                params.put(key, postParams.get(key));
            }
        }
        // POST to the category's goods collection, without a goods id in the path.
        NetRequest.doRequest(context, buildUrl(String.format(getUrl("http://api.merchant.example/api/xd/v2/android/store/%d/cate/%d/goods"), storeId, cateId)), params, null, Request.Method.POST, ROResp.class, roListener,
                errorListener);
    }

    public void updateGoods(Context context, long cateId, long goodsId, Map<String, String> postParams, Response.Listener<ROResp> roListener,
            Response.ErrorListener errorListener) {
        long storeId = AccountManager.getInstance(context).getStoreId();
        String token = AccountManager.getInstance(context).getToken();
        Map<String, String> params = new HashMap<String, String>();
        // Same copy order as addGoods, so caller fields win over the token. The request is a PUT
        // to the path that includes goodsId.
        params.put("access_token", token);
        if (postParams != null) {
            for (String key : postParams.keySet()) {
                params.put(key, postParams.get(key));
            }
        }
        NetRequest.doRequest(context, buildUrl(String.format(getUrl("http://api.merchant.example/api/xd/v2/android/store/%d/cate/%d/goods/%d"), storeId, cateId, goodsId)), params, null, Request.Method.PUT, ROResp.class,
                roListener, errorListener);
    }

    public void getCateList(Context context, Response.Listener<ROCate> roListener, Response.ErrorListener errorListener) {
        long storeId = AccountManager.getInstance(context).getStoreId();
        String token = AccountManager.getInstance(context).getToken();
        Map<String, String> params = new HashMap<String, String>();
        params.putAll(getCommonUrlParams());
        params.put("access_token", token);
        // Reads the cate path. addCate POSTs to this same path, and deleteCate adds a category id
        // to it.
        NetRequest.doRequest(context, String.format(getUrl("http://api.merchant.example/api/xd/v2/android/store/%d/cate"), storeId), params, null, Request.Method.GET, ROCate.class, roListener,
                errorListener);

    }


    public void getCateFilterList(Context context, int filter, Response.Listener<ROCate> roListener, Response.ErrorListener errorListener) {
        long storeId = AccountManager.getInstance(context).getStoreId();
        String token = AccountManager.getInstance(context).getToken();
        Map<String, String> params = new HashMap<String, String>();
        params.putAll(getCommonUrlParams());
        params.put("access_token", token);
        // filter is sent as decimal text and goes to the st_cate path, not the cate path used by
        // getCateList. Both decode into ROCate.
        params.put("filter", Integer.toString(filter));
        NetRequest.doRequest(context, String.format(getUrl("http://api.merchant.example/api/xd/v2/android/store/%d/st_cate"), storeId), params, null, Request.Method.GET, ROCate.class, roListener,
                errorListener);

    }

    /**
     * 删除分类
     */
    public void deleteCate(Context context, long cateId, Response.Listener<ROResp> roListener, Response.ErrorListener errorListener) {
        long storeId = AccountManager.getInstance(context).getStoreId();
        String token = AccountManager.getInstance(context).getToken();
        Map<String, String> params = new HashMap<String, String>();
        params.putAll(getCommonUrlParams());
        params.put("access_token", token);
        // Only the path identifies the category; the map holds just the common parameters and the
        // token.
        NetRequest.doRequest(context, String.format(getUrl("http://api.merchant.example/api/xd/v2/android/store/%d/cate/%d"), storeId, cateId), params, null, Request.Method.DELETE, ROResp.class, roListener,
                errorListener);
    }

    public void sortCate(Context context, Map<String,String> cateMap, Response.Listener<ROResp> roListener, Response.ErrorListener errorListener) {
        long storeId = AccountManager.getInstance(context).getStoreId();
        String token = AccountManager.getInstance(context).getToken();
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", token);
        // The whole cateMap becomes one string under the key data. The order sent is whatever the
        // caller encoded in the map's keys and values, since nothing here sorts it.
        params.put("data", Jackson.toJson(cateMap));
        NetRequest.doRequest(context, buildUrl(String.format(getUrl("http://api.merchant.example/api/xd/v2/android/store/%d/cate_sort"), storeId)), params, null, Request.Method.PUT, ROResp.class, roListener,
                errorListener);
    }


    public void addCate(Context context, long cate_id,List<String> names, Response.Listener<ROResp> roListener, Response.ErrorListener errorListener) {
        long storeId = AccountManager.getInstance(context).getStoreId();
        String token = AccountManager.getInstance(context).getToken();
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", token);
        // All names travel as one serialized string under stc_name, so several categories are sent
        // in one request. They all share the parent id cate_id, written as decimal text (42
        // becomes "42").
        params.put("stc_name", Jackson.toJson(names));
        params.put("stc_parent_id",Long.toString(cate_id));
        NetRequest.doRequest(context, buildUrl(String.format(getUrl("http://api.merchant.example/api/xd/v2/android/store/%d/cate"), storeId)), params, null, Request.Method.POST, ROResp.class, roListener,
                errorListener);
    }

    public void scan(Context context, String barcode, Response.Listener<ROScan> roListener, Response.ErrorListener errorListener) {
        long storeId = AccountManager.getInstance(context).getStoreId();
        String token = AccountManager.getInstance(context).getToken();
        Map<String, String> params = new HashMap<String, String>();
        params.putAll(getCommonUrlParams());
        params.put("access_token", token);
        params.put("barcode", barcode);
        // type is always "barcode" for this call. The scanned code itself is sent unchanged under
        // barcode.
        params.put("type","barcode");
        NetRequest.doRequest(context, String.format(getUrl("http://api.merchant.example/api/xd/v2/android/store/%d/scan"), storeId), params, null, Request.Method.GET, ROScan.class, roListener,
                errorListener);
    }

    /**
     * 取得货物不足的条目
     */
    public void getStorage(Context context, int page, Response.Listener<ROGoodsList> roListener, Response.ErrorListener errorListener) {
        long storeId = AccountManager.getInstance(context).getStoreId();
        String token = AccountManager.getInstance(context).getToken();
        Map<String, String> params = new HashMap<String, String>();
        params.putAll(getCommonUrlParams());
        params.put("access_token", token);
        // Same page rule as getOfflineGoods, sent to the goods/shortage path.
        params.put("page", Integer.toString(page));
        NetRequest.doRequest(context, String.format(getUrl("http://api.merchant.example/api/xd/v2/android/store/%d/goods/shortage"), storeId), params, null, Request.Method.GET, ROGoodsList.class, roListener,
                errorListener);
    }

}
