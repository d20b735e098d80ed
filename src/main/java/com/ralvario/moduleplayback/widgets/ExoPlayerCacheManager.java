/*
 * Holds one process-wide SimpleCache in an "exoplayer" folder under the app cache directory, with
 * least-recently-used eviction past 1 GiB. getInstance builds it lazily from the application
 * context. release frees the cache and clears the singleton, so the next getInstance creates a
 * fresh instance, and a cache obtained earlier must not be used after that.
 */
package com.ralvario.moduleplayback.widgets;

import android.content.Context;

import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;

class ExoPlayerCacheManager {

    private static ExoPlayerCacheManager instance;
    private SimpleCache cache;

    private ExoPlayerCacheManager(Context context) {
        // 设置缓存大小为 1GB
        long maxCacheBytes = 1024 * 1024 * 1024;
        LeastRecentlyUsedCacheEvictor evictor = new LeastRecentlyUsedCacheEvictor(maxCacheBytes);

        // 存放路径
        File cacheDir = new File(context.getCacheDir(), "exoplayer");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        // 注意：ExoPlayer 只允许创建一个指向同一目录的 SimpleCache 实例
        this.cache = new SimpleCache(cacheDir, evictor);
    }

    public static synchronized ExoPlayerCacheManager getInstance(Context context) {
        if (instance == null) {
            // The application context is used so the singleton keeps no reference to an activity.
            instance = new ExoPlayerCacheManager(context.getApplicationContext());
        }
        return instance;
    }

    public SimpleCache getCache() {
        return cache;
    }

    /**
     * 释放资源
     */
    public void release() {
        if (cache != null) {
            cache.release();
            cache = null;
        }
        instance = null; // 彻底清理单例引用
    }
}
