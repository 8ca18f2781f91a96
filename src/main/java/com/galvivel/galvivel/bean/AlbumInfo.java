/*
 * Serializable holder for one photo album: its name, two path strings, an image id and the list of
 * PhotoInfo entries in it, exposed through plain getters and setters with no checks.
 */
package com.galvivel.galvivel.bean;

import java.io.Serializable;
import java.util.List;

public class AlbumInfo implements Serializable {

    /**
     * Explicit version id, so Java serialization does not derive one from the class shape; keep it
     * in step with incompatible field changes.
     */
    private static final long serialVersionUID = 1L;
    private int               image_id;
    /**
     * The setter stores the reference it is given, so the caller's list is shared with this
     * object.
     */
    private List<PhotoInfo>   list;
    private String            name_album;
    private String            path_absolute;
    private String            path_file;

    public int getImage_id() {
        return image_id;
    }

    public List<PhotoInfo> getList() {
        return list;
    }

    public String getName_album() {
        return name_album;
    }

    public String getPath_absolute() {
        return path_absolute;
    }

    public String getPath_file() {
        return path_file;
    }

    public void setImage_id(int image_id) {
        this.image_id = image_id;
    }

    public void setList(List<PhotoInfo> list) {
        this.list = list;
    }

    public void setName_album(String name_album) {
        this.name_album = name_album;
    }

    public void setPath_absolute(String path_absolute) {
        this.path_absolute = path_absolute;
    }

    public void setPath_file(String path_file) {
        this.path_file = path_file;
    }

}
