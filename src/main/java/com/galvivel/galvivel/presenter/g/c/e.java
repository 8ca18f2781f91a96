/*
 * One event carrying the current user's project list as a List<VProject>, with the success flag
 * and message.
 */
package com.galvivel.galvivel.presenter.g.c;

import com.galvivel.galvivel.bean.VProject;
import com.galvivel.galvivel.presenter.Event;

import java.util.List;

/**
 * 我的项目列表（presenter.g.b.o.e() 的结果）
 */
public class e extends Event<List<VProject>> {

    public e(boolean success, String message, List<VProject> projects) {
        super(success, message, projects);
    }
}
