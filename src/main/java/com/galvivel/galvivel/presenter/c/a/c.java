/*
 * RecyclerView adapter for label/value rows whose behaviour depends on the type passed at
 * construction. Every bind first clears the row link, click listener and editability left on a
 * reused holder. It then enables editing only for the name and intro rows of type 2 when
 * myPermission is above 0, and on type 1 connects the permission and group rows to the b.a
 * listener. Each holder's TextWatcher writes edits into its current row object, so the list itself
 * carries the changed values. b(int) and the listener setter do not refresh, so they affect only
 * rows bound afterwards.
 */
package com.galvivel.galvivel.presenter.c.a;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.presenter.c.b.f;
import com.galvivel.galvivel.presenter.c.b.y;
import com.galvivel.galvivel.presenter.c.d.b;

import java.util.ArrayList;
import java.util.List;

/**
 * 资料行（名称/值）列表。type 0：联系人的个人主页；1：团队成员的个人主页，“权限”“分组”两行点了
 * 交给 b.a 打开选择对话框（看的人 myPermission 大于 0，权限行不能改群主的）；2：团队主页，
 * 创建者和管理员可以直接改“名称”“简介”两行，改动写回行对象，界面返回时保存
 */
public class c extends RecyclerView.Adapter<c.ViewHolder> {

    /**
     * Rows are matched by exact label text, so these must equal the labels the caller puts in the
     * rows.
     */
    private static final String PERMISSION = "权限";
    private static final String GROUP = "分组";
    private static final String NAME = "名称";
    private static final String INTRO = "简介";

    private Context context;
    private int type;
    private List<com.galvivel.galvivel.bean.a> list = new ArrayList<>();
    /**
     * 被看的人的权限：0 成员，1 管理员，2 群主
     */
    private int permission;
    /**
     * 当前用户的权限
     */
    private int myPermission;
    private b.a listener;
    /**
     * 个人资料的模式或状态（"0" 可编辑）
     */
    private String state;
    private f contactsEngine;
    private String userId;
    private String phone;
    private String teamId;
    private y teamEngine;

    public c(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    public void a(List<com.galvivel.galvivel.bean.a> list) {
        this.list = list == null ? new ArrayList<com.galvivel.galvivel.bean.a>() : list;
        notifyDataSetChanged();
    }

    /**
     * No refresh here: rows already bound keep the old value until they are rebound.
     */
    public void b(int permission) {
        this.permission = permission;
    }

    /**
     * Refreshes every row, because myPermission gates both editing and the click handlers.
     */
    public void a(int myPermission) {
        this.myPermission = myPermission;
        notifyDataSetChanged();
    }

    public void a(b.a listener) {
        this.listener = listener;
    }

    public void a(String state) {
        this.state = state;
    }

    /**
     * 个人主页的引擎和身份（当前用户 userId，被看的人 phone，所在团队 teamId）
     */
    public void a(f engine, String userId, String phone, String teamId, String state) {
        this.contactsEngine = engine;
        this.userId = userId;
        this.phone = phone;
        this.teamId = teamId;
        this.state = state;
    }

    /**
     * 团队主页的引擎（名称和简介在界面返回时由它保存）
     */
    public void a(y engine) {
        this.teamEngine = engine;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_contacts_info, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        com.galvivel.galvivel.bean.a row = list.get(position);
        // Cleared before setText so the watcher does not write this text into the row the holder
        // showed before, or into a row that is not editable.
        holder.row = null;
        holder.label.setText(row.a());
        holder.value.setText(row.b());
        // Reset because holders are reused; without this a row could keep a permission or group
        // click from another position.
        holder.itemView.setOnClickListener(null);
        holder.itemView.setClickable(false);
        // Example: type 2, myPermission 1 and label "名称" give an editable row, while the same row
        // with myPermission 0 stays read-only.
        boolean editable = type == 2 && myPermission > 0 && (NAME.equals(row.a()) || INTRO.equals(row.a()));
        holder.value.setEnabled(editable);
        holder.value.setFocusable(editable);
        holder.value.setFocusableInTouchMode(editable);
        if (editable) {
            // Set only after setText, so binding itself never writes back into the row.
            holder.row = row;
        }
        if (type == 1 && listener != null && myPermission > 0) {
            // When the viewed permission is 2, the permission row gets no listener, while the
            // group row stays clickable.
            if (PERMISSION.equals(row.a()) && permission != 2) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onPermissionChange(holder.value);
                    }
                });
            } else if (GROUP.equals(row.a())) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onGroupChange(holder.value);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView label;
        EditText value;
        /**
         * 可编辑时改动写回的行
         */
        com.galvivel.galvivel.bean.a row;

        ViewHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.tv_item_info_label);
            value = (EditText) itemView.findViewById(R.id.et_item_info_value);
            // One watcher per holder for its whole life. It writes through whichever row the
            // holder points to when the text changes.
            value.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // row is null for rows that are not editable, so their text changes stay on
                    // screen only.
                    if (row != null) {
                        row.b(s.toString());
                    }
                }
            });
        }
    }
}
