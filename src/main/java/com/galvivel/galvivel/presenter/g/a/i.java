package com.galvivel.galvivel.presenter.g.a;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvivel.galvivel.R;

import java.util.List;

/**
 * 项目成员资料：按手机、邮箱、地址、生日、微信、QQ 的顺序，每行名称和值（空的显示“未设置”）；
 * 行的点击由列表处理
 */
public class i extends BaseAdapter {

    private static final String[] LABELS = {"手机", "邮箱", "地址", "生日", "微信", "QQ"};

    private Context context;
    private List<String> list;

    public i(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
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
