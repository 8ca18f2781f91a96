/*
 * Holds a static, process-wide map from an image id to a thumbnail path string. clear and put fill
 * it during a gallery scan. MapgetHashValue returns the stored value, or the given default if the
 * id is absent.
 */
package com.galvivel.galvivel.view.module_select_image;

import android.annotation.SuppressLint;

import java.util.HashMap;

public class ThumbnailsUtil {
    @SuppressLint("UseSparseArrays")
    private static HashMap<Integer,String> hash=new HashMap<>();

    public static String MapgetHashValue(int key,String defValue){

        if(hash != null && hash.containsKey(key))
            return hash.get(key);
        else
            return defValue;
    }

    public static void clear(){
        hash.clear();
    }

    public static void put(Integer key,String value){
        hash.put(key, value);
    }
}
