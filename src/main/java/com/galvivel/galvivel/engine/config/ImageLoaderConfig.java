/*
 * Configures the shared ImageLoader singleton with disk caching and thread settings.
 */
package com.galvivel.galvivel.engine.config;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

/*************************************
 * 功能描述：  图片加载器配置类
 ************************************/

public class ImageLoaderConfig {
    public static void initImageLoaderConfig(Context context, String title) {
        StorageUtils.getOwnCacheDirectory(context, title);
        // Loader threads run at priority 3 (NORM_PRIORITY 5 minus 2), only one size of each image
        // is kept in memory, disk files are named by an MD5 hash, and the disk cache is capped at
        // 100 * 1024 * 1024 = 104,857,600 bytes.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(100 * 1024 * 1024)
                .writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);
    }
}
