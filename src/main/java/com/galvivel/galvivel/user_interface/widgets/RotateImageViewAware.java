package com.galvivel.galvivel.user_interface.widgets;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * Description: 图片加载的目标 ImageView；图片按 EXIF 方向转正（见 UniversalImageLoadTool）
 */
public class RotateImageViewAware extends ImageViewAware {

    /**
     * @param imageView 显示图片的控件
     * @param uri       要显示的图片
     */
    public RotateImageViewAware(ImageView imageView, String uri) {
        super(imageView);
    }
}
