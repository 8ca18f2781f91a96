/*
 * Lists members, each row with a name, an avatar and a checkbox, and reports checkbox changes
 * through ConversationAddOrSubListener. Every bind reads the checked state by position from the
 * clickArray supplied by the caller. The adapter never writes to that array, so the listener's
 * owner must store each reported change there, or the box reverts when the row is redrawn.
 */
package com.galvivel.galvivel.user_interface.module.sidebar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.engine.config.QiNiuConfig;
import com.galvivel.galvivel.model.mail.VMember;
import com.galvivel.galvivel.user_interface.widgets.RotateImageViewAware;
import com.galvivel.galvivel.util.imageloader.UniversalImageLoadTool;

import io.rong.imkit.widget.AsyncImageView;

import java.util.List;

/**
 * description: 会话管理列表
 */
public class ConversationManageAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    // 主数据集
    private List<VMember> listConver;
    // 是否选中
    boolean[] clickArray;
    private ConversationAddOrSubListener listener;

    /**
     * clickArray must hold at least as many entries as listConver, since getView reads both at the
     * same position. The adapter keeps references to both, so changes the caller makes to them
     * show on the next redraw.
     */
    public ConversationManageAdapter(Context context, List<VMember> listConver, boolean[] clickArray,
                                     ConversationAddOrSubListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.listConver = listConver;
        this.clickArray = clickArray;
        this.listener = listener;
    }

    public ConversationAddOrSubListener getListener() {
        return listener;
    }

    @Override
    public int getCount() {
        return listConver.size();
    }

    @Override
    public Object getItem(int position) {
        return listConver.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Receives the row position and its new checked state, for example click(3, true) when the
     * fourth box is ticked.
     */
    public interface ConversationAddOrSubListener {
        public void click(int index, boolean checked);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        VMember memberInfo = listConver.get(position);
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.conversation_mamage_item, null);
            holder = new ViewHolder();
            holder.tvName = (TextView) view.findViewById(R.id.tv_manage_member_name);
            holder.ivHead = (AsyncImageView) view.findViewById(R.id.iv_manage_member_logo);
            holder.cbxSelect = (CheckBox) view.findViewById(R.id.cbx_manage_member);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.tvName.setText(memberInfo.getUserName());

        // The old listener is detached first, so setting the state on a recycled row reports nothing.
        holder.cbxSelect.setOnCheckedChangeListener(null);
        // Restoring the box from clickArray keeps a recycled row from showing the state of the
        // member it showed before.
        holder.cbxSelect
                .setChecked(clickArray[position]);

        // Each bind installs a new listener holding this row's current position, so a recycled
        // view reports for the member it now shows.
        final int index = position;
        holder.cbxSelect
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Fires for user taps on this row.
                        listener.click(index, isChecked);
                    }
                });
        // The avatar URI comes from the member's icon name through QiNiuConfig, with head_default
        // as the placeholder; an empty icon name is passed through unchanged.
        UniversalImageLoadTool.disPlay(QiNiuConfig.getImageUri(listConver.get(position).getIcon())
                , new RotateImageViewAware(holder.ivHead, QiNiuConfig.getImageUri(listConver.get(position).getIcon()))
                , R.drawable.head_default);

        return view;
    }

    class ViewHolder {
        TextView tvName;
        AsyncImageView ivHead;
        CheckBox cbxSelect;
    }

}
