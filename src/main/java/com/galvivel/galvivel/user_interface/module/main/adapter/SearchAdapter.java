/*
 * Binds a list of members to search result rows, each showing an avatar and a user name. The
 * adapter keeps the caller's list reference rather than a copy, so rows follow later changes to
 * that list once notifyDataSetChanged is called, which GlobalSearchActivity relies on.
 */
package com.galvivel.galvivel.user_interface.module.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.engine.config.QiNiuConfig;
import com.galvivel.galvivel.model.mail.VMember;
import com.galvivel.galvivel.user_interface.widgets.RotateImageViewAware;
import com.galvivel.galvivel.util.imageloader.UniversalImageLoadTool;

import io.rong.imkit.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<VMember> mContacts;
    private LayoutInflater mInflater;

    public SearchAdapter(Context context, List<VMember> contacts) {
        mContext = context;
        // Because of this cast the caller must pass an ArrayList; any other List implementation
        // fails here with a ClassCastException.
        mContacts = (ArrayList<VMember>) contacts;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mContacts.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder vh;
        // A recycled convertView brings its holder along in the tag, so the lookups by id run only
        // when a row is first inflated.
        VMember contact = mContacts.get(position);
        if (convertView == null) {
            view = mInflater.inflate(R.layout.listview_search_member, null);
            vh = new ViewHolder();
            vh.icon = (AsyncImageView) view.findViewById(R.id.civ_search_icon);
            vh.name = (TextView) view.findViewById(R.id.tv_search_name);
            view.setTag(vh);
        } else {
            view = convertView;
            vh = (ViewHolder) view.getTag();
        }

        // getIcon must not be null. An empty icon name loads the member default image "MORENU1";
        // otherwise the member's own icon name is resolved by QiNiuConfig. In both cases
        // head_default is the placeholder, and the default URI is given to RotateImageViewAware.
        if (contact.getIcon().equals("")) {
            UniversalImageLoadTool.disPlay(QiNiuConfig.getImageUri("MORENU1"),
                    new RotateImageViewAware(vh.icon, QiNiuConfig.getImageUri("MORENU1")),
                    R.drawable.head_default);
        } else {
            UniversalImageLoadTool.disPlay(QiNiuConfig.getImageUri(contact.getIcon()),
                    new RotateImageViewAware(vh.icon, QiNiuConfig.getImageUri("MORENU1")),
                    R.drawable.head_default);
        }

        vh.name.setText(contact.getUserName());
        return view;
    }

    @Override
    public Object getItem(int position) {
        return mContacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id does not stay with its member when the list changes.
        return position;
    }

    private class ViewHolder {
        AsyncImageView icon;
        TextView name;
    }

}
