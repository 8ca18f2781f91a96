/*
 * Edits a list of members as rows of two text fields and writes each change back into that row's
 * map. Each row view keeps a ViewHolder whose member field points at the map it shows now. The
 * text watchers write only while that field is set. Deleting removes the row's own map from the
 * list, found by identity, and then redraws.
 */
package com.galvivel.galvivel.presenter.e;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.presenter.ListAdapter;

import java.util.ArrayList;
import java.util.Map;

/**
 * 添加成员：每行一个成员的姓名（键由 a(nameKey) 给出，默认 NAME）和手机号（PHONE），输入直接写回
 * 该行的 Map；删除图标去掉这一行。a() 是现在的列表
 */
public class c extends ListAdapter<Map<String, String>> {

    /**
     * The key under which names are read and written; the phone key stays PHONE.
     */
    private String nameKey = "NAME";

    public c(Context context, ArrayList<Map<String, String>> list) {
        super(context);
        a(list);
    }

    /**
     * Changing the key redraws, so the fields show values under the new key and later typing goes
     * there. Values stored under the old key stay in the maps.
     */
    public void a(String nameKey) {
        this.nameKey = nameKey;
        notifyDataSetChanged();
    }

    public ArrayList<Map<String, String>> a() {
        // The rows' edits are already written into these maps, so this list is the form's result
        // as it stands.
        return (ArrayList<Map<String, String>>) list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_member_edit, parent, false);
            holder = new ViewHolder();
            holder.name = (EditText) convertView.findViewById(R.id.et_item_member_name);
            holder.phone = (EditText) convertView.findViewById(R.id.et_item_member_phone);
            holder.delete = (ImageView) convertView.findViewById(R.id.iv_item_member_delete);
            // Watchers are added once per inflated view, not on every bind, so a reused view does
            // not pile up extra watchers.
            holder.name.addTextChangedListener(new Writer(holder, true));
            holder.phone.addTextChangedListener(new Writer(holder, false));
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is created once per view, so it works through holder.member,
                    // which points at the row shown now. It compares by identity (==), because two
                    // rows with the same name and phone would be equal maps.
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i) == holder.member) {
                            list.remove(i);
                            // Unbound so that no later text change writes into the map that was
                            // just removed.
                            holder.member = null;
                            notifyDataSetChanged();
                            break;
                        }
                    }
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String, String> member = list.get(position);
        // 先解开再填字，免得填入的旧字写到新的行上
        holder.member = null;
        holder.name.setText(member.get(nameKey));
        holder.phone.setText(member.get("PHONE"));
        holder.member = member;
        return convertView;
    }

    /**
     * 把输入写回该行
     */
    private class Writer implements TextWatcher {
        private final ViewHolder holder;
        private final boolean name;

        Writer(ViewHolder holder, boolean name) {
            this.holder = holder;
            this.name = name;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Null while getView fills the fields or after a delete, so those changes are not
            // written back.
            if (holder.member != null) {
                // Stored trimmed: " 138 " is saved as "138", while the field keeps showing what
                // was typed.
                holder.member.put(name ? nameKey : "PHONE", s.toString().trim());
            }
        }
    }

    static class ViewHolder {
        EditText name;
        EditText phone;
        ImageView delete;
        /**
         * The map this row shows now, or null while unbound. It is the same object as in the list,
         * so writes reach the list directly.
         */
        Map<String, String> member;
    }
}
