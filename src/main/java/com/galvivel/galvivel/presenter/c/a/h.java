/*
 * Lists candidates for a new team creator in a RecyclerView and hands the chosen user id back to
 * the calling screen. Mode 1 reads VMember entries from memberList, and any other mode reads
 * VContacts entries from contactsList. getItemCount and onBindViewHolder both branch on the same
 * mode, so a mode switch needs the matching list to be set as well. Tapping a row opens a
 * confirmation dialog, and on OK the hosting Activity finishes with result code 3 and the id in
 * the NEWOWNERID extra.
 */
package com.galvivel.galvivel.presenter.c.a;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.bean.VContacts;
import com.galvivel.galvivel.bean.VMember;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择新的团队创建者：mode 0 列出成员（VContacts，不分组时），mode 1 列出成员（VMember，分组时）。
 * 点一个人并确认后，界面以结果 3 返回，NEWOWNERID 为他的用户 id
 */
public class h extends RecyclerView.Adapter<h.ViewHolder> {

    /**
     * Result code the hosting Activity finishes with after a confirmed choice, so the caller must
     * test for 3 rather than the standard OK code.
     */
    private static final int RESULT_NEW_OWNER = 3;

    private Context context;
    /**
     * Selects the data source: 1 means memberList, and every other value, including the default 0,
     * means contactsList.
     */
    private int mode;
    private List<VContacts> contactsList = new ArrayList<>();
    private List<VMember> memberList = new ArrayList<>();

    public h(Context context) {
        this.context = context;
    }

    /**
     * Changing mode swaps which list is counted and bound, so the whole list is redrawn.
     */
    public void a(int mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    public void a(List<VContacts> list) {
        // A null list becomes an empty one so getItemCount never dereferences null; a non-null
        // list is stored as the same reference the caller passed.
        contactsList = list == null ? new ArrayList<VContacts>() : list;
        notifyDataSetChanged();
    }

    public void b(List<VMember> list) {
        memberList = list == null ? new ArrayList<VMember>() : list;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_contacts_person, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // id and name are final because the click listener and the dialog callback capture them;
        // phone and icon are only read during this bind.
        final String id;
        final String name;
        String phone;
        String icon;
        if (mode == 1) {
            VMember member = memberList.get(position);
            // String.valueOf turns the member's user id into text, so both modes put a String into
            // NEWOWNERID.
            id = String.valueOf(member.getUserId());
            name = member.getUserName();
            phone = member.getPhone();
            icon = member.getIcon();
        } else {
            VContacts contacts = contactsList.get(position);
            id = contacts.getId();
            name = contacts.getName();
            phone = contacts.getPhone();
            icon = contacts.getHeadUrl();
        }
        holder.name.setText(name);
        holder.phone.setText(phone);
        // The shared person layout has a role label that this picker never shows.
        holder.role.setVisibility(View.GONE);
        // Reset to the default head first because holders are recycled; without it a row with no
        // icon would keep the image of the row the holder showed before.
        holder.head.setImageResource(R.drawable.head_default);
        if (!TextUtils.isEmpty(icon)) {
            com.galvivel.galvivel.b.a.a.a(context, com.galvivel.galvivel.b.b.a.a.a(icon, false), holder.head);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(context)
                        .setTitle("转让团队")
                        .setMessage("确定把团队转让给" + name + "吗？转让后你将成为普通成员")
                        .setNegativeButton(R.string.label_cancel, null)
                        .setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The adapter's context must be the Activity hosting the list,
                                // because the confirmation closes that Activity; any other context
                                // makes this cast throw.
                                Activity activity = (Activity) context;
                                Intent intent = new Intent();
                                intent.putExtra("NEWOWNERID", id);
                                // setResult comes before finish so the caller receives code 3
                                // together with the NEWOWNERID extra.
                                activity.setResult(RESULT_NEW_OWNER, intent);
                                activity.finish();
                            }
                        })
                        .show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mode == 1 ? memberList.size() : contactsList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView head;
        TextView name;
        TextView phone;
        TextView role;

        ViewHolder(View itemView) {
            super(itemView);
            head = (ImageView) itemView.findViewById(R.id.iv_item_person_head);
            name = (TextView) itemView.findViewById(R.id.tv_item_person_name);
            phone = (TextView) itemView.findViewById(R.id.tv_item_person_phone);
            role = (TextView) itemView.findViewById(R.id.tv_item_person_role);
        }
    }
}
