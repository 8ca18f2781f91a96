/*
 * Reuses the project-creation screen to create a team: after the superclass handles the creation
 * event, a successful result appends the new team to the "teamList" held by cacheUtil, passes it
 * to teamDao, and closes the screen.
 */
package com.galvivel.galvivel.view.module_contacks;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.galvivel.galvivel.bean.VTeam;
import com.galvivel.galvivel.c.a.c;
import com.galvivel.galvivel.presenter.g.c.b;
import com.galvivel.galvivel.view.module_menu.CreateProjectActivity;

import java.util.List;

/**
 * 创建团队后，通讯录添加团队信息
 *
 * 此类继承CreateProjectActivity，对事件响应做出不同处理
 */
public class CreateTeamActivity extends CreateProjectActivity {
    private c cacheUtil;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHint();
        cacheUtil = c.a(this);
    }

    @Override
    public void onEventMainThread(b.b_2 event) {
        super.onEventMainThread(event);
        // Only a successful event updates the list and finishes; on any other result the screen
        // stays open with whatever the superclass did.
        if (event.a() == true)
        {
            //获取缓存中的团队列表
            List<VTeam> teamList = null;
            // The list is read only when the "teamList" key is present; otherwise teamList stays
            // null, nothing is written, and only the error log runs.
            if (cacheUtil.a("teamList") != null)
            {
                teamList = cacheUtil.c(this);
                Log.d("TAG", "缓存中的团队列表"+cacheUtil.a("teamList") + teamList.size());
            }


            if (teamList != null){
                VTeam addTeam = new VTeam();

                addTeam.setTeamName(event.d());
                addTeam.setIntro(event.c());
                addTeam.setId(event.e());
                teamList.add(addTeam);

                // teamDao receives the new team on its own through b(), then the whole updated
                // list through c().
                com.galvivel.galvivel.a.a.a.b teamDao = new com.galvivel.galvivel.a.a.a.b(this);
                teamDao.b(addTeam);
                teamDao.c(teamList);
            } else
            {
                Log.e("TAG", "teamList为空");
            }
            // Runs for every successful event, whether or not the list could be updated.
            finish();
        }
    }
}
