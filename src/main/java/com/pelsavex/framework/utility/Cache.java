/*
 * A key-value store whose entries expire after a given number of seconds. Each entry is held
 * through a SoftReference, so the garbage collector may also drop it when memory runs short. get
 * checks both conditions and removes a key whose entry is gone or expired. No locking is used.
 */
package com.pelsavex.framework.utility;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 
 * @ClassName: Cache
 * @Description: TODO(缓存)
 * 
 */
public class Cache<T> {

    private HashMap<String, SoftReference<CacheItem>> m_CacheDictionary;

    /**
     * 
     * @ClassName: CacheItem
     * @Description: TODO(缓存项目)
     * 
     */
    public class CacheItem {
        public T m_Object;
        public int m_TimeStamp;
    }

    /**
     * 
     * @Description: TODO(初始化Cache)
     * 
     */
    public Cache() {
        this.m_CacheDictionary = new HashMap<String, SoftReference<CacheItem>>();
    }

    /**
     * 
     * @Title: add
     * @Description: TODO(添加项目)
     * @return void
     * 
     */
    public void add(String p_CacheKey, T p_CacheValue, int p_CacheTime) {
        // A negative cache time leaves the expiry at 0, which get always treats as already past,
        // so such an item is never returned.
        int iTimeStamp = 0;
        if (p_CacheTime >= 0) {
            // 缓存失效时间
            iTimeStamp = ((int) (System.currentTimeMillis() / 1000))
                    + p_CacheTime;
        }

        // 创建缓存项目
        CacheItem oCacheItem = new CacheItem();
        oCacheItem.m_Object = p_CacheValue;
        oCacheItem.m_TimeStamp = iTimeStamp;

        // 添加软引用
        SoftReference<CacheItem> oCacheReference = new SoftReference<CacheItem>(
                oCacheItem);
        if (this.m_CacheDictionary.containsKey(p_CacheKey)) {
            this.m_CacheDictionary.remove(p_CacheKey);
        }
        this.m_CacheDictionary.put(p_CacheKey, oCacheReference);
    }

    /**
     * 
     * @Title: get
     * @Description: TODO(获取项目)
     * @return T
     * 
     */
    public T get(String p_CacheKey) {
        T oCachedValue = null;

        if (this.m_CacheDictionary.containsKey(p_CacheKey)) {
            int iNowTime = (int) (System.currentTimeMillis() / 1000);
            SoftReference<CacheItem> oCacheReference = this.m_CacheDictionary
                    .get(p_CacheKey);
            CacheItem oCacheItem = oCacheReference.get();
            // The expiry is exclusive: at exactly the expiry second the item already counts as
            // expired.
            if (oCacheItem != null && oCacheItem.m_TimeStamp > iNowTime) {
                oCachedValue = oCacheItem.m_Object;
            } else {
                // Cleared or expired entries are removed only here, so a dead entry stays in the
                // map until it is asked for, replaced, or the cache is cleared.
                this.m_CacheDictionary.remove(p_CacheKey);
            }
        }
        return oCachedValue;
    }

    /**
     * 
     * @Title: remove
     * @Description: TODO(删除项目)
     * @return void
     * 
     */
    public void remove(String p_CacheKey) {
        if (this.m_CacheDictionary.containsKey(p_CacheKey)) {
            this.m_CacheDictionary.remove(p_CacheKey);
        }
    }

    /**
     * 
     * @Title: clear
     * @Description: TODO(清空缓存)
     * @return void
     * 
     */
    public void clear() {
        this.m_CacheDictionary.clear();
    }
}
