/*
 * Fills a grid of teams, each cell showing a logo and a team name. One special entry, whose icon
 * name is "addIconUrl", is drawn as an add-team button. Cells reuse recycled views through
 * ShareViewHolder, and each kind of entry sets both the image and the name, so nothing carries
 * over from the team the view showed before.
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
import com.galvivel.galvivel.model.mail.VTeam;
import com.galvivel.galvivel.user_interface.widgets.RotateImageViewAware;
import com.galvivel.galvivel.util.imageloader.UniversalImageLoadTool;

import io.rong.imkit.widget.AsyncImageView;

import java.util.List;

/**
 * title: 团队列表
 */
public class TeamGridAdapter extends BaseAdapter {
    /**
     * 数据容器
     */
    private List<VTeam> teamList;
    private LayoutInflater inflater;

    public TeamGridAdapter(Context context, List<VTeam> tList) {
        this.inflater = LayoutInflater.from(context);
        this.teamList = tList;
    }


    /**
     * Only the reference is swapped; the caller must call notifyDataSetChanged so the grid picks
     * up the new list and its size.
     */
    public void setTeamList(List<VTeam> teamList) {
        this.teamList = teamList;
    }


    @Override
    public int getCount() {
        return teamList.size();
    }

    @Override
    public Object getItem(int position) {
        return teamList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        final VTeam vTeam = teamList.get(position);
        // A null team is not bound: the view that was passed in is returned as it was.
        if (vTeam != null) {
            final ShareViewHolder sHolder;
            if (view == null) {
                sHolder = new ShareViewHolder();
                view = inflater.inflate(R.layout.main_team_list_item, null);
                sHolder.ivPic = (AsyncImageView) view.findViewById(R.id.main_team_logo);
                sHolder.tvName = (TextView) view.findViewById(R.id.main_team_name);
                view.setTag(sHolder);
            } else {
                sHolder = (ShareViewHolder) view.getTag();
            }

            final ShareViewHolder holder = sHolder;

            // getIconName must not be null, because all three branches compare it with equals.
            String headUri = vTeam.getIconName();
            // The "addIconUrl" entry shows the add-team button under its own name; a load still
            // pending for the recycled view is cancelled so that it cannot replace the button.
            if (headUri.equals("addIconUrl")) {
                UniversalImageLoadTool.getImageLoader().cancelDisplayTask(holder.ivPic);
                holder.ivPic.setImageResource(R.drawable.iv_add_team);
                holder.tvName.setText(vTeam.getName());
            } else if (headUri.equals("")) {
                // An empty icon name falls back to the team default image "MORENT1", which
                // QiNiuConfig resolves like a real name, with team_portrait_select as the
                // placeholder.
                headUri = QiNiuConfig.getImageUri("MORENT1");
                UniversalImageLoadTool.disPlay(headUri
                        , new RotateImageViewAware(holder.ivPic, headUri)
                        , R.drawable.team_portrait_select);
                sHolder.tvName.setText(vTeam.getName());
            } else {
                // A stored icon name is turned into a full URI by QiNiuConfig, and the same URI is
                // also passed to RotateImageViewAware.
                headUri = QiNiuConfig.getImageUri(headUri);
                UniversalImageLoadTool.disPlay(headUri
                        , new RotateImageViewAware(holder.ivPic, headUri)
                        , R.drawable.team_portrait_select);
                sHolder.tvName.setText(vTeam.getName());
            }

        }

        return view;
    }


    class ShareViewHolder {
        AsyncImageView ivPic;
        TextView tvName;
    }
}
