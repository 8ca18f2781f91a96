/*
 * List adapter that puts teams first and contacts after them in one flat index space. Positions
 * below teamList.size() map into teamList, and the rest map into contactsList shifted by that
 * size. Rows whose id is "tag" in either list are disabled title rows; the other team rows and
 * contact rows each have their own layout, which gives three view types. Contact rows handle their
 * own clicks by opening ContactsMessageActivity, and a(letter) turns a letter title into its flat
 * position so a caller can scroll to it.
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
import com.galvivel.galvivel.bean.VTeam;
import com.galvivel.galvivel.view.module_contacks.ContactsMessageActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录列表：先是团队（d 给出，第 0 个是 id 为 "tag" 的“团队”标题），再是联系人（c 给出，
 * 已排好序，id 为 "tag" 的是字母标题）。团队行的点击由列表处理；点联系人打开他的个人主页（PHONE，MYPERMISSION 2：可修改、删除）
 */
public class a extends BaseAdapter {

    /**
     * Marks a title row in either list. It is compared with equals on the constant, so a null id
     * is simply a normal row.
     */
    private static final String TAG = "tag";
    /**
     * These three values must stay within 0 to getViewTypeCount() - 1, as ListView requires for
     * view types.
     */
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_TEAM = 1;
    private static final int TYPE_CONTACTS = 2;

    private Context context;
    /**
     * Replaced wholesale by d and c and never null, because both setters turn null into an empty
     * list.
     */
    private List<VTeam> teamList = new ArrayList<>();
    private List<VContacts> contactsList = new ArrayList<>();

    public a(Context context) {
        this.context = context;
    }

    /**
     * 字母标题在列表（不含列表头部）中的位置，没有时为 -1
     */
    public int a(String letter) {
        // Scans only contacts, where the letter titles live, and adds the team count to get a flat
        // position. With 3 teams and a "B" title at contacts index 5 it returns 8; the first
        // matching title wins.
        for (int i = 0; i < contactsList.size(); i++) {
            VContacts contacts = contactsList.get(i);
            // A null letter never matches, so a(null) returns -1.
            if (TAG.equals(contacts.getId()) && letter != null && letter.equals(contacts.getName())) {
                return teamList.size() + i;
            }
        }
        return -1;
    }

    /**
     * 联系人（含字母标题）
     */
    public void c(List<VContacts> list) {
        // The caller's list is kept by reference, not copied, so the caller must not change it
        // without calling c again.
        contactsList = list == null ? new ArrayList<VContacts>() : list;
        notifyDataSetChanged();
    }

    /**
     * 团队（含“团队”标题）
     */
    public void d(List<VTeam> list) {
        teamList = list == null ? new ArrayList<VTeam>() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Teams and contacts share one index range, so every position method below splits on
        // teamList.size().
        return teamList.size() + contactsList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns a VTeam or a VContacts depending on which side of the split the position falls,
        // so check the type before casting.
        return position < teamList.size() ? teamList.get(position) : contactsList.get(position - teamList.size());
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever either list changes.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the three type constants; ListView keeps one recycle pool per type.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < teamList.size()) {
            // A team-side "tag" row is the team heading and is drawn with the title layout.
            return TAG.equals(teamList.get(position).getId()) ? TYPE_TITLE : TYPE_TEAM;
        }
        return TAG.equals(contactsList.get(position - teamList.size()).getId()) ? TYPE_TITLE : TYPE_CONTACTS;
    }

    @Override
    public boolean isEnabled(int position) {
        // Title rows are disabled, so they neither highlight nor deliver item clicks.
        return getItemViewType(position) != TYPE_TITLE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ViewHolder holder;
        // Recycled views come back only for the same view type, so the holder found on a reused
        // view has exactly the fields that its type's branch below needs.
        if (convertView == null) {
            holder = new ViewHolder();
            switch (type) {
                case TYPE_TITLE:
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_contacts_letter, parent, false);
                    holder.name = (TextView) convertView.findViewById(R.id.tv_item_letter);
                    break;
                case TYPE_TEAM:
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_contacts_team, parent, false);
                    holder.icon = (ImageView) convertView.findViewById(R.id.iv_item_team_logo);
                    holder.name = (TextView) convertView.findViewById(R.id.tv_item_team_name);
                    break;
                default:
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_contacts_person, parent, false);
                    holder.icon = (ImageView) convertView.findViewById(R.id.iv_item_person_head);
                    holder.name = (TextView) convertView.findViewById(R.id.tv_item_person_name);
                    holder.phone = (TextView) convertView.findViewById(R.id.tv_item_person_phone);
                    holder.role = (TextView) convertView.findViewById(R.id.tv_item_person_role);
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        switch (type) {
            case TYPE_TITLE:
                // A title can come from either list: the team heading shows getTeamName, and a
                // letter heading shows the contact's name.
                if (position < teamList.size()) {
                    holder.name.setText(teamList.get(position).getTeamName());
                } else {
                    holder.name.setText(contactsList.get(position - teamList.size()).getName());
                }
                break;
            case TYPE_TEAM:
                VTeam team = teamList.get(position);
                holder.name.setText(team.getTeamName());
                icon(team.getTeamLogo(), holder.icon, R.drawable.team_portrait_normal);
                break;
            default:
                final VContacts contacts = contactsList.get(position - teamList.size());
                holder.name.setText(contacts.getName());
                holder.phone.setText(contacts.getPhone());
                // The role view is always hidden in this list, including on reused rows.
                holder.role.setVisibility(View.GONE);
                icon(contacts.getHeadUrl(), holder.icon, R.drawable.head_default);
                // The listener is set again on every bind, so a reused row opens the contact it
                // now shows. Because the row itself takes the click, contact clicks are handled
                // here rather than by the list.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ContactsMessageActivity.class);
                        intent.putExtra("PHONE", contacts.getPhone());
                        intent.putExtra("MYPERMISSION", 2); // his own contact: he may edit and delete it
                        context.startActivity(intent);
                    }
                });
                break;
        }
        return convertView;
    }

    /**
     * The placeholder is set first, so a row with an empty logo or head name never keeps an
     * earlier row's image. Only non-empty names go on to com.galvivel.galvivel.b.a.a.a.
     */
    private void icon(String name, ImageView view, int defaultIcon) {
        view.setImageResource(defaultIcon);
        if (!TextUtils.isEmpty(name)) {
            com.galvivel.galvivel.b.a.a.a(context, com.galvivel.galvivel.b.b.a.a.a(name, false), view);
        }
    }

    /**
     * Fields that a row type does not use stay null; a title row has only name.
     */
    static class ViewHolder {
        ImageView icon;
        TextView name;
        TextView phone;
        TextView role;
    }
}
