/*
 * Supplies shared request parameters and request URLs, pointing URLs at the test host when the
 * flag is set.
 */
package com.elnenia.business.api.service;

import com.ixmenix.utils.StrUtils;

import java.util.Map;

public class APIImpl {
    private boolean                 isOpenTest        = false;
    private Map<String, String>     commonUrlParams;

    public APIImpl(Map<String, String> commonUrlParams) {
        this.commonUrlParams = commonUrlParams;
    }

    public void setIsOpenTest(boolean _isOpenTest){
        isOpenTest = _isOpenTest;
    }

    protected Map<String, String> getCommonUrlParams() {

        // Mutates the constructor's map in place, so each call overwrites the previous request_id
        // for every holder of that map.
        commonUrlParams.put("request_id", StrUtils.guid());
        return commonUrlParams;
    }

    protected String getUrl(String url){

        // URLs without this exact prefix stay unchanged, even in test mode.
        return isOpenTest ? url.replace("http://api.merchant.example/api/xd/v2/android",
                                        "http://test.api.merchant.example/api/xd/v2/android")
                              : url;
    }
}
