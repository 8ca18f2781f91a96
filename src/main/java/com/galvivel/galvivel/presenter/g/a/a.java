/*
 * List adapter for choosing contacts: each row shows a contact's name and phone with a checkbox,
 * and tapping the row flips the flag at that position in a boolean array. a() returns that same
 * array, so callers read the choices by index against the list they supplied. Replacing the list
 * with a(list) clears every choice.
 */
package com.galvivel.galvivel.presenter.g.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.presenter.ListAdapter;
import com.galvivel.galvivel.bean.VContacts;

import java.util.List;

/**
 * 选择联系人：每行姓名、手机号和勾选框，点行切换勾选；a() 是与列表逐个对应的勾选情况
 */
public class a extends ListAdapter<VContacts> {

    private boolean[] checked;

    public a(Context context, List<VContacts> list) {
        super(context);
        a(list);
    }

    /**
     * 换成新的列表（可以是原来那个重新填过的），勾选全部清空
     */
    public void a(List<VContacts> list) {
        super.a(list);
        // Sized after super.a so it matches the list now held; a fresh array drops all earlier
        // choices, even when the same list is passed again.
        checked = new boolean[this.list.size()];
        notifyDataSetChanged();
    }

    public boolean[] a() {
        return checked;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contacts_check, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.tv_item_check_name);
            holder.phone = (TextView) convertView.findViewById(R.id.tv_item_check_phone);
            holder.check = (CheckBox) convertView.findViewById(R.id.cb_item_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        VContacts contacts = list.get(position);
        holder.name.setText(contacts.getName());
        holder.phone.setText(contacts.getPhone());
        // The bounds check covers a position beyond the array, which is then shown unchecked.
        holder.check.setChecked(position < checked.length && checked[position]);
        // The listener is set on every bind, because a recycled row would otherwise keep a
        // listener for an earlier position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position < checked.length) {
                    checked[position] = !checked[position];
                    holder.check.setChecked(checked[position]);
                }
            }
        });
        return convertView;
    }

    static class ViewHolder {
        TextView name;
        TextView phone;
        CheckBox check;
    }
}
