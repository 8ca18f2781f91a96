package com.galvivel.galvivel.presenter.i.a;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvivel.galvivel.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人主页的资料行：按行号给出名称（密码、手机、邮箱、地址、生日、微信、QQ），值来自界面的列表，
 * 空值显示“未设置”。界面改了列表里的值后 notifyDataSetChanged 即可
 */
public class a extends BaseAdapter {

    private static final String[] LABELS = {"密码", "手机", "邮箱", "地址", "生日", "微信", "QQ"};

    private Context context;
    private List<String> list;

    public a(Context context, List<String> list) {
        this.context = context;
        this.list = list == null ? new ArrayList<String>() : list;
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_attr, parent, false);
            holder = new ViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.tv_item_attr_label);
            holder.value = (TextView) convertView.findViewById(R.id.tv_item_attr_value);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.label.setText(position < LABELS.length ? LABELS[position] : "");
        String value = list.get(position);
        holder.value.setText(TextUtils.isEmpty(value) ? "未设置" : value);
        return convertView;
    }

    static class ViewHolder {
        TextView label;
        TextView value;
    }
}
