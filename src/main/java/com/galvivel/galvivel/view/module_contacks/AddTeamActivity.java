/*
 * Shows the team passed in the TEAM extra and, when the commit text is tapped, asks engine d to
 * add the PHONE extra to that team. The outcome arrives as an e.a event on the main thread. The
 * activity registers on the default EventBus before building the engine with that bus, so it is
 * subscribed before any request can be sent.
 */
package com.galvivel.galvivel.view.module_contacks;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.bean.VTeam;
import com.galvivel.galvivel.presenter.c.b.d;
import com.galvivel.galvivel.presenter.c.c.e;
import com.galvivel.galvivel.view.base.VBaseActivity;

import io.rong.eventbus.EventBus;

/**
 * 加入团队
 */

public class AddTeamActivity extends VBaseActivity {
    private EventBus eventBus;
    d contactsEngine;
    String phone;
    VTeam team;

    private TextView tv_add_team_commit, tv_team_main_name, tv_team_main_introduce;
    private ImageView iv_team_main_head;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventBus = EventBus.getDefault();
        eventBus.register(this);
        contactsEngine = new d(this, eventBus);
        setContentView(R.layout.activity_add_team);
        // TEAM must be present, because its name and intro are read below without a null check.
        team = (VTeam) getIntent().getSerializableExtra("TEAM");
        phone = getIntent().getStringExtra("PHONE");
        iv_team_main_head = (ImageView) findViewById(R.id.iv_team_main_head);
        tv_team_main_name = (TextView) findViewById(R.id.tv_team_main_name);
        tv_team_main_introduce = (TextView) findViewById(R.id.tv_team_main_introduce);
        tv_add_team_commit = (TextView) findViewById(R.id.tv_add_team_commit);
        tv_team_main_name.setText(team.getTeamName());
        tv_team_main_introduce.setText(team.getIntro());

        tv_add_team_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contactsEngine.a(team.getId(), phone);
            }
        });
    }

    @Override
    protected void onDestroy() {
        eventBus.unregister(this);
        super.onDestroy();
    }


    /**
     * On success the screen closes; on failure it stays open so the user can tap again.
     */
    public void onEventMainThread(e.a event) {
        if (event.a()) {
            showToast("加入成功");
            finish();
        } else {
            showToast("加入失败");
        }
    }
}
