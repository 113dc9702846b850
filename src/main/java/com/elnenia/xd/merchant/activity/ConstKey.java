/*
 * Groups shared constants in nested classes: activity result codes, Intent extra keys, a request
 * code, dialog texts, toast messages and keys for push records. Callers read them statically. For
 * example, Base2View toasts MSG.LOADING_FAIL for a null response and MSG.NET_LOADING_FAIL on a
 * network error, and HomeActivity passes MSG.REFRESH_SUCC on pull refresh.
 */
package com.elnenia.xd.merchant.activity;

public class ConstKey {
    /**
     * The codes 1 to 3 are distinct, so a result handler can tell update, add and delete apart.
     */
    public class ResultCode {
        public static final int GOODS_UPDATE = 1;
        public static final int GOODS_ADD = 2;
        public static final int GOODS_DELETE = 3;

    }

    public class BundleKey {
        /**
         * Each key's value equals its name, so keys stay unique as long as the names do. Sender
         * and receiver must use the same constant.
         */
        public static final String JSON_DATA = "JSON_DATA";

        /**
         * TITLE and URL carry a page title and address into WebViewActivity, and HomeActivity
         * fills them from its banner data.
         */
        public static final String TITLE = "TITLE";
        public static final String URL = "URL";
        
        public static final String MYBALANCE = "MYBALANCE";
        public static final String BANK_ACCOUNT = "BANK_ACCOUNT";
        public static final String SELF_DELIVERY = "SELF_DELIVERY";
        public static final String APPLY_CASH_SUM = "APPLY_CASH_SUM";
        public static final String MERCHANT = "MERCHANT";
        
        public static final String ORDER_SN = "ORDER_SN";
        public static final String CATE_ID = "CATE_ID";
        public static final String GOODS_ID = "GOODS_ID"; // 商品ID
        public static final String GOODS_STATE = "GOODS_STATE"; // 商品状态
        public static final String ORDER_ID = "ORDER_ID"; // 订单ID
        
        public static final String DAY = "DAY";
        public static final String REGION_TIME = "REGION_TIME";
        /**
         * HomeActivity reads this with a default of false, and a true value makes it open the
         * order list.
         */
        public static final String IS_PUSH = "IS_PUSH";
        public static final String NOTICE = "NOTICE";
    }

    public class RequestKey {    
        public static final int MODIFY_NOTICE = 100;
    }
    
    public class TEXT {
        public static final String HINT_MSG = "提示消息";
        public static final String CANCEL = "取消";
        public static final String SURE = "确定";
        public static final String QUERY_ONSHELF_GOODS = "确定上架吗?";
        public static final String QUERY_OFFSHELF_GOODS = "确定下架吗?";
        public static final String QUERY_DELETE_GOODS = "确定删除该商品吗?";
        public static final String QUERY_VERIFY_GOODS = "确定提交审核吗?";
        public static final String QUERY_RETRY_VERIFY_GOODS = "确定重新提审吗?";
    }

    public class MSG {
        public static final String LOADING_FAIL = "数据请求失败";
        public static final String NET_LOADING_FAIL = "加载失败，请检查网络连接";

        public static final String SAVE_SUCC = "保存成功";
        public static final String OPERATE_SUCC = "操作成功";
        public static final String REFRESH_SUCC = "刷新成功";
        public static final String ADD_SUCC = "添加成功";
        public static final String DELETE_SUCC = "删除成功";
        public static final String ONSHELF_SUCC = "上架成功";
        public static final String OFFSHELF_SUCC = "下架成功";

    }
    
    /**
     * This nested class shares its name with com.elnenia.xd.merchant.push.PushManager. HomeActivity
     * imports the push one, so mind the import when using either.
     */
    public class PushManager {

        public static final String RECORD_ORDER_SN = "RECORD_ORDER_SN";
        public static final String RECORD_PLAY_COUNT = "RECORD_PLAY_COUNT";
        public static final String RECORD_SOUND_FILE = "RECORD_SOUND_FILE";

    }
}
