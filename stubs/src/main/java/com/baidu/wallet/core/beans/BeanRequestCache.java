// Stand-in for the Baidu wallet SDK's BeanRequestCache (payment service, not served by the registry): requests kept by key.
package com.baidu.wallet.core.beans;

import java.util.HashMap;
import java.util.Map;

public class BeanRequestCache {
    private static final BeanRequestCache INSTANCE = new BeanRequestCache();
    private final Map<String, Object> cache = new HashMap<String, Object>();

    public static BeanRequestCache getInstance() {
        return INSTANCE;
    }

    public synchronized Object getBeanRequestFromCache(String key) {
        return cache.get(key);
    }

    public synchronized void addBeanRequestToCache(String key, Object request) {
        cache.put(key, request);
    }
}
