/*
 * Lists the albums found by the picture scan, one row each: the album's first picture, its name and
 * how many pictures it holds. getView reuses each row through the FolderViewHolder stored as its
 * view tag.
 */
package com.galvivel.galvivel.view.module_select_image.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.b.a.ImageLoader;
import com.galvivel.galvivel.bean.AlbumInfo;
import com.galvivel.galvivel.presenter.ListAdapter;

import java.util.List;

/**
 * Each row shows one AlbumInfo from the inherited list field, indexed by the adapter position.
 */
public class PhotoFolderAdapter extends ListAdapter<AlbumInfo> {

    public PhotoFolderAdapter(Context context, List<AlbumInfo> list) {
        super(context);
        a(list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FolderViewHolder holder;
        // A new row is inflated and its three views are cached in a holder stored as the tag; a
        // recycled row takes that holder back and skips the view lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_photo_folder, parent, false);
            holder = new FolderViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.iv_photo_folder);
            holder.name = (TextView) convertView.findViewById(R.id.tv_photo_folder_name);
            holder.num = (TextView) convertView.findViewById(R.id.tv_photo_folder_num);
            convertView.setTag(holder);
        } else holder = (FolderViewHolder) convertView.getTag();

        AlbumInfo albumInfo = list.get(position);
        // 相册封面用扫描时记下的第一张图
        if (albumInfo.getPath_file() != null) {
            ImageLoader.display(context, Uri.parse(albumInfo.getPath_file()), holder.image);
        } else {
            holder.image.setImageDrawable(null);
        }
        holder.name.setText(albumInfo.getName_album());
        // A null picture list counts as 0; an album with 12 pictures shows "12张".
        holder.num.setText((albumInfo.getList() == null ? 0 : albumInfo.getList().size()) + "张");
        return convertView;
    }

    /**
     * Caches a row's cover, name and count views so recycled rows need no lookups.
     */
    class FolderViewHolder {
        public ImageView image;
        public TextView name;
        public TextView num;
    }
}
