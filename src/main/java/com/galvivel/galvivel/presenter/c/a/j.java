/*
 * Feeds a ListView with a team's members, either flat from contactsList of VContacts or grouped
 * from memberList of VMember, chosen by the grouped flag. Entries marked with the string "tag"
 * become title rows: they use the letter layout, show a heading and are not clickable. Member rows
 * show name, phone and a role badge taken from the permission value. A tap on a member opens
 * ContactsMessageActivity with the phone, team id and both permissions, plus group details and a
 * copy of groupList for grouped members that have a group id. The teamId, myPermission and
 * groupList setters don't refresh the list; they are read on later binds and clicks.
 */
package com.galvivel.galvivel.presenter.c.a;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.bean.VContacts;
import com.galvivel.galvivel.bean.VGroup;
import com.galvivel.galvivel.bean.VMember;
import com.galvivel.galvivel.view.module_contacks.ContactsMessageActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 团队成员列表：不分组时是 c 给出的 VContacts（已排序，id 为 "tag" 的是字母标题，tag 是权限），
 * 分组时是 b 给出的 VMember（tag 为 "tag" 的是组标题，姓名为组名）。点成员打开他在团队中的个人主页
 * （PHONE、TEAMID、MYPERMISSION、PERMISSION，分组时还有 GROUPID、GROUPNAME、GROUPLIST）
 */
public class j extends BaseAdapter {

    /**
     * Marker value that turns an entry into a title row: the id in flat mode, the tag in grouped
     * mode.
     */
    private static final String TAG = "tag";
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_MEMBER = 1;

    private Context context;
    private String teamId;
    private boolean grouped;
    /**
     * The viewer's own permission, passed to the profile screen unchanged.
     */
    private int myPermission;
    private List<VGroup> groupList = new ArrayList<>();
    private List<VMember> memberList = new ArrayList<>();
    /**
     * Stays null until c is called; getCount treats null as empty and a() returns null, so callers
     * can tell "not loaded" from an empty list.
     */
    private List<VContacts> contactsList;

    public j(Context context) {
        this.context = context;
    }

    public void a(String teamId) {
        this.teamId = teamId;
    }

    /**
     * 不分组时的成员（副本，含字母标题）；还没有时为 null
     */
    public List<VContacts> a() {
        // Returns a copy so callers can sort or filter it without changing what the list shows.
        return contactsList == null ? null : new ArrayList<>(contactsList);
    }

    public void a(boolean grouped) {
        this.grouped = grouped;
        notifyDataSetChanged();
    }

    public void a(int myPermission) {
        this.myPermission = myPermission;
    }

    public void a(List<VGroup> groupList) {
        // No refresh here, because groupList is only read when a grouped member is clicked.
        this.groupList = groupList == null ? new ArrayList<VGroup>() : groupList;
    }

    public void b(List<VMember> list) {
        memberList = list == null ? new ArrayList<VMember>() : list;
        notifyDataSetChanged();
    }

    public void c(List<VContacts> list) {
        // Null is stored as is, unlike in b, which leaves the flat list in its not-loaded state.
        contactsList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (grouped) {
            return memberList.size();
        }
        return contactsList == null ? 0 : contactsList.size();
    }

    @Override
    public Object getItem(int position) {
        return grouped ? memberList.get(position) : contactsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // There are two layouts, titles and members, so ListView only hands back a convertView of
        // the same type; getView relies on this when it reuses a holder without checking which
        // fields it has.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (grouped) {
            return TAG.equals(memberList.get(position).getTag()) ? TYPE_TITLE : TYPE_MEMBER;
        }
        // In flat mode a title is a VContacts whose id equals "tag"; for example, an entry with id
        // "tag" and name "A" is drawn as the heading A.
        return TAG.equals(contactsList.get(position).getId()) ? TYPE_TITLE : TYPE_MEMBER;
    }

    @Override
    public boolean isEnabled(int position) {
        // Disables title rows so ListView gives them no selection or tap feedback.
        return getItemViewType(position) == TYPE_MEMBER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ViewHolder holder;
        // A title holder fills only name, while a member holder fills all four fields.
        if (convertView == null) {
            holder = new ViewHolder();
            if (type == TYPE_TITLE) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_contacts_letter, parent, false);
                holder.name = (TextView) convertView.findViewById(R.id.tv_item_letter);
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_contacts_person, parent, false);
                holder.head = (ImageView) convertView.findViewById(R.id.iv_item_person_head);
                holder.name = (TextView) convertView.findViewById(R.id.tv_item_person_name);
                holder.phone = (TextView) convertView.findViewById(R.id.tv_item_person_phone);
                holder.role = (TextView) convertView.findViewById(R.id.tv_item_person_role);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (type == TYPE_TITLE) {
            holder.name.setText(grouped ? memberList.get(position).getUserName() : contactsList.get(position).getName());
            return convertView;
        }
        final String phone;
        final int permission;
        final String groupId;
        final String groupName;
        String icon;
        if (grouped) {
            VMember member = memberList.get(position);
            holder.name.setText(member.getUserName());
            phone = member.getPhone();
            permission = member.getPermission();
            groupId = member.getGroupId();
            groupName = member.getGroupName();
            icon = member.getIcon();
        } else {
            VContacts contacts = contactsList.get(position);
            holder.name.setText(contacts.getName());
            phone = contacts.getPhone();
            // In flat mode the tag field carries the permission as text: "2" gives 2 and the 群主
            // badge, and a null or non-numeric tag gives 0 and no badge.
            permission = number(contacts.getTag());
            groupId = null;
            groupName = null;
            icon = contacts.getHeadUrl();
        }
        holder.phone.setText(phone);
        // 2 means creator and 1 administrator, and any other value hides the badge; visibility is
        // set on every bind because views are recycled.
        if (permission == 2) {
            holder.role.setText("群主");
            holder.role.setVisibility(View.VISIBLE);
        } else if (permission == 1) {
            holder.role.setText("管理员");
            holder.role.setVisibility(View.VISIBLE);
        } else {
            holder.role.setVisibility(View.GONE);
        }
        // The default head is set first so a recycled row without an icon does not keep the old
        // image.
        holder.head.setImageResource(R.drawable.head_default);
        if (!TextUtils.isEmpty(icon)) {
            com.galvivel.galvivel.b.a.a.a(context, com.galvivel.galvivel.b.b.a.a.a(icon, false), holder.head);
        }
        // A new listener is set on each bind and replaces the one from the row this view showed
        // before, so the captured phone and permission always match the current row.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ContactsMessageActivity.class);
                intent.putExtra("PHONE", phone);
                intent.putExtra("TEAMID", teamId);
                intent.putExtra("MYPERMISSION", myPermission);
                intent.putExtra("PERMISSION", permission);
                // Group extras are added only for grouped members with a group id; flat members
                // have a null groupId and never get them.
                if (grouped && groupId != null) {
                    intent.putExtra("GROUPID", groupId);
                    intent.putExtra("GROUPNAME", groupName);
                    // groupList is copied into an ArrayList, which the Serializable putExtra
                    // overload accepts.
                    intent.putExtra("GROUPLIST", new ArrayList<>(groupList));
                }
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Parses a permission string and falls back to 0 when parsing fails; Integer.parseInt also
     * throws NumberFormatException for null, so a null tag gives 0 as well.
     */
    private static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static class ViewHolder {
        ImageView head;
        TextView name;
        TextView phone;
        TextView role;
    }
}
