/*
 * Shows a grid of pictures, one for each string in the list. Each string is used directly as the
 * image URI and does not go through QiNiuConfig. Cells recycle through ShareViewHolder and reload
 * their picture on every bind, with head_default passed as the placeholder resource.
 */
package com.galvivel.galvivel.user_interface.module.sidebar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.user_interface.widgets.RotateImageViewAware;
import com.galvivel.galvivel.util.imageloader.UniversalImageLoadTool;

import java.util.List;

//团队人员列表适配器
public class PersonGridAdapter extends BaseAdapter {
    private List<String> photoList;
    private LayoutInflater inflater;

    public PersonGridAdapter(Context context, List<String> pList) {
        this.inflater = LayoutInflater.from(context);
        this.photoList = pList;
    }

    @Override
    public int getCount() {
        return photoList.size();
    }

    @Override
    public Object getItem(int position) {
        // Always returns null, so a caller that needs the URI for a position must read it from its
        // own list.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final ShareViewHolder sHolder;
        if (view == null) {
            sHolder = new ShareViewHolder();
            // Passing the parent with attachToRoot false applies the grid's layout parameters to
            // the cell without adding it, since the grid attaches the cell itself.
            view = inflater.inflate(R.layout.person_team_grid_item, parent, false);
            sHolder.ivPic = (ImageView) view.findViewById(R.id.iv_person_grid_pic);
            view.setTag(sHolder);

        } else {
            sHolder = (ShareViewHolder) view.getTag();

        }

        final ShareViewHolder holder = sHolder;

        UniversalImageLoadTool.disPlay(photoList.get(position)
                , new RotateImageViewAware(holder.ivPic, photoList.get(position))
                , R.drawable.head_default);
        return view;
    }

    class ShareViewHolder {
        ImageView ivPic;
    }

}
