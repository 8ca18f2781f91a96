/*
 * Shows profile fields as label and value rows in a list view. A row's position picks its label
 * from a fixed array and its value from the same position in the backing list, so the list must
 * follow the label order. The protected constructor lets a subclass supply its own labels while
 * reusing the row layout and the "not set" fallback.
 */
package com.galvivel.galvivel.presenter.i.a;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.presenter.ListAdapter;

import java.util.List;

/**
 * 个人主页的资料行：按行号给出名称（密码、手机、邮箱、地址、生日、微信、QQ），值来自界面的列表，
 * 空值显示“未设置”。界面改了列表里的值后 notifyDataSetChanged 即可
 */
public class a extends ListAdapter<String> {

    /**
     * Order matters: position 0 is the password row, so the value list must hold the password text
     * first, the phone second, and so on.
     */
    private static final String[] LABELS = {"密码", "手机", "邮箱", "地址", "生日", "微信", "QQ"};

    private final String[] labels;

    public a(Context context, List<String> list) {
        this(context, list, LABELS);
    }

    /**
     * 行名称为 labels 的资料行（项目成员资料 g.a.i 用它）
     */
    protected a(Context context, List<String> list, String[] labels) {
        super(context);
        this.labels = labels;
        a(list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated, and its two TextViews cached in a ViewHolder tag, only when no
        // view is offered for reuse; otherwise the earlier tag is reused, so findViewById runs
        // once per row view.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_attr, parent, false);
            holder = new ViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.tv_item_attr_label);
            holder.value = (TextView) convertView.findViewById(R.id.tv_item_attr_value);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // If the value list is longer than the label array, extra rows get a blank label instead
        // of an index exception; with the seven default labels, position 7 shows "".
        holder.label.setText(position < labels.length ? labels[position] : "");
        String value = list.get(position);
        // Null and "" both count as empty and show the "not set" text, so a cleared field and a
        // field never sent look the same.
        holder.value.setText(TextUtils.isEmpty(value) ? "未设置" : value);
        return convertView;
    }

    static class ViewHolder {
        TextView label;
        TextView value;
    }
}
