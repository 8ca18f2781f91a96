/*
 * Shows a grid of square photo cells built from a list of PhotoInfo entries. getView reuses each
 * cell through the PhotoViewHolder stored as its view tag. Position 0 always shows a camera
 * drawable, and every other entry loads its path through ImageLoader. The cell size is worked out
 * once in the constructor from the screen width.
 */
package com.galvivel.galvivel.view.module_select_image.adapter;

import android.content.Context;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.b.a.ImageLoader;
import com.galvivel.galvivel.bean.PhotoInfo;

import java.util.List;

public class PhotoAdapter extends BaseAdapter {

    private Context context;
    /**
     * Side length in pixels of every cell. It is set once by setItemHight and used as both width
     * and height in getView.
     */
    private int itemHight;
    private List<PhotoInfo> list;

    public PhotoAdapter(Context context, List<PhotoInfo> list) {
        this.context = context;
        this.list = list;
        setItemHight();
    }

    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoViewHolder photoViewHolder;
        if (convertView == null) {
            // Inflated without a parent, so the layout params are set in code on each bind instead
            // of coming from the layout file.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_select_image, null);
            photoViewHolder = new PhotoViewHolder();
            photoViewHolder.image = (ImageView) convertView.findViewById(R.id.iv_select_photo);
            convertView.setTag(photoViewHolder);
        } else photoViewHolder = (PhotoViewHolder) convertView.getTag();

        PhotoInfo photoInfo = list.get(position);
        if (photoInfo != null) {
            // Position 0 never loads its PhotoInfo path. It only needs to be non-null to show the
            // take_photo drawable.
            if (position == 0) {
                photoViewHolder.image.setImageResource(R.drawable.take_photo);
            } else
                ImageLoader.display(context, Uri.parse(photoInfo.getPath_file()), photoViewHolder.image);
        }
        // New params are applied on every bind, so recycled views also get the square size.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemHight, itemHight);
        photoViewHolder.image.setLayoutParams(params);
        return convertView;
    }

    class PhotoViewHolder {
        public ImageView image;

    }

    public float getWindowWidth() {
        DisplayMetrics metric = context.getResources().getDisplayMetrics();
        return metric.widthPixels;
    }

    public void setItemHight() {
        // The cast happens before the division, so integer division drops the remainder. On a 1080
        // px screen at density 3: 1080 / 4 = 270, minus dp2px(10) = 30, gives 240 px.
        this.itemHight = (int) getWindowWidth() / 4 - dp2px(10);
    }
}
