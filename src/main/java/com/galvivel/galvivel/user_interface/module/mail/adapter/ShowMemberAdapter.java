/*
 * Binds label/value maps to rows of the shared member item layout. Unless the page belongs to the
 * user, a call button appears next to any value that passes the mobile-number check. That button
 * opens the dialer with the number filled in; it does not place the call.
 */
package com.galvivel.galvivel.user_interface.module.mail.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.util.CommonUtil;

import java.util.List;
import java.util.Map;

/**
 * A member's page: each row a label (personKey) and a value (personValue). On another member's
 * page a mobile number can be dialled.
 */
public class ShowMemberAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<Map<String, String>> personData;
    private boolean isMyself;

    /**
     * When isMyself is true, every call button stays hidden.
     */
    public ShowMemberAdapter(Context context, List<Map<String, String>> personData, boolean isMyself) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.personData = personData;
        this.isMyself = isMyself;
    }

    @Override
    public int getCount() {
        return personData.size();
    }

    @Override
    public Object getItem(int position) {
        return personData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listview_member_data_item, null);
        }
        // A missing personValue shows as an empty value.
        final String value = personData.get(position).get("personValue");
        ((TextView) convertView.findViewById(R.id.tv_member_data_key)).setText(personData.get(position).get("personKey"));
        ((TextView) convertView.findViewById(R.id.tv_member_data_value)).setText(value == null ? "" : value);
        View call = convertView.findViewById(R.id.tv_member_data_call);
        // Both branches set the visibility, because a recycled row may carry a button shown for an
        // earlier number.
        if (!isMyself && CommonUtil.isMobileNO(value)) {
            call.setVisibility(View.VISIBLE);
            // Each bind installs a new listener holding this row's number, so a recycled row dials
            // the number it shows now.
            call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + value)));
                }
            });
        } else {
            call.setVisibility(View.GONE);
        }
        return convertView;
    }
}
