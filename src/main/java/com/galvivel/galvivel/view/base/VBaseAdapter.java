/*
 * Generic list adapter whose caller supplies the data list, the row layout id and a holder b
 * through setters before the list is shown. getView inflates rows on first use and passes each
 * row's item to the holder.
 */
package com.galvivel.galvivel.view.base;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galvivel.galvivel.presenter.a.a.b;

import java.util.List;

public class VBaseAdapter<T> extends BaseAdapter {


    private List<T> list;
    private LayoutInflater inflater;
    private Context context;
    private b viewHolder;
    private int layoutId;

    public VBaseAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // A list that was never set counts as empty and logs an error instead of throwing.
        if (list != null) {
            return list.size();
        } else {
            Log.e("VBaseAdapter数据列表出错", "空指针异常");
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        if (list != null) {
            return list.get(position);
        } else {
            Log.e("VBaseAdapter数据列表出错", "空指针异常");
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with their items if the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        inflater = LayoutInflater.from(context);
        // A fresh row calls the holder's a(View) and then a(), and stores the holder as the view
        // tag; a recycled row gets its holder back from that tag.
        if (convertView == null) {
            convertView = inflater.inflate(layoutId, null, false);
            viewHolder.a(convertView);
            viewHolder.a();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (b) convertView.getTag();
        }
        viewHolder.a(getItem(position));
        return convertView;
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public void setViewHolder(b viewHolder) {
        this.viewHolder = viewHolder;
    }


}
