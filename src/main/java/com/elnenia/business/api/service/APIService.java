/*
 * Creates the merchant client with the shared URL parameters and exposes it publicly.
 */
package com.elnenia.business.api.service;

import java.util.Map;

public class APIService {
    public MerchantImpl merchantImpl;

    public APIService(Map<String, String> commonUrlParams) {
        merchantImpl = new MerchantImpl(commonUrlParams);
    }
}
