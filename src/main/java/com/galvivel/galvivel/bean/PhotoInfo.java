/*
 * Serializable holder for one picture in an album: a numeric image id plus two path strings, with
 * plain getters and setters and no checks.
 */
package com.galvivel.galvivel.bean;

import java.io.Serializable;

/**
 * 相册中的一张图片
 */
public class PhotoInfo implements Serializable {

    /**
     * Stays 0 until set.
     */
    private int image_id;
    private String path_file;
    private String path_absolute;

    public int getImage_id() {
        return image_id;
    }

    public void setImage_id(int image_id) {
        this.image_id = image_id;
    }

    public String getPath_file() {
        return path_file;
    }

    public void setPath_file(String path_file) {
        this.path_file = path_file;
    }

    public String getPath_absolute() {
        return path_absolute;
    }

    public void setPath_absolute(String path_absolute) {
        this.path_absolute = path_absolute;
    }
}
