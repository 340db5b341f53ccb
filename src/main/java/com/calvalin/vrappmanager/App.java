/*
 * Sets up libraries for the whole process once, when the application starts and before any screen
 * runs: the CacheUtils helper, the shared ImageLoader singleton and the Flurry analytics agent.
 */
package com.calvalin.vrappmanager;

import android.app.Application;

import com.flurry.android.FlurryAgent;
import com.calvalin.vrappmanager.data.Keys;
import com.lifeofcoding.cacheutlislibrary.CacheUtils;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        CacheUtils.configureCache(this);

        // LIFO loads the most recently requested image first, so rows just scrolled into view are
        // served before rows already scrolled past, with six threads fetching in parallel.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .denyCacheImageMultipleSizesInMemory()
                .threadPoolSize(6)
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024) // 2MiB
                .memoryCacheSizePercentage(13)
                .diskCacheSize(50 * 1024 * 1024) // 50MiB
                .diskCacheFileCount(300)
                .build();
        // Initialising the singleton here means it is ready before any fragment calls displayImage
        // on it.
        ImageLoader.getInstance().init(config);

        FlurryAgent.setLogEnabled(false);
        FlurryAgent.init(this, Keys.FLURRY_KEY);

    }
}
