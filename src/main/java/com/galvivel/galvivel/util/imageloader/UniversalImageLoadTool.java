/*
 * Thin wrapper over the Universal Image Loader singleton, which must be configured before use.
 * disPlay shows a single placeholder drawable while loading, for an empty URI and on failure.
 */
package com.galvivel.galvivel.util.imageloader;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Description: 图片加载，ImageLoaderConfig 初始化之后使用
 */
public class UniversalImageLoadTool {

    public static ImageLoader getImageLoader() {
        return ImageLoader.getInstance();
    }

    /**
     * 显示图片，加载中和失败时显示默认图
     */
    public static void disPlay(String uri, ImageAware imageAware, int defaultDrawable) {
        // Options are built anew on every call, and they also cache in memory and on disk and
        // apply EXIF orientation.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultDrawable)
                .showImageForEmptyUri(defaultDrawable)
                .showImageOnFail(defaultDrawable)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        getImageLoader().displayImage(uri, imageAware, options);
    }
}
