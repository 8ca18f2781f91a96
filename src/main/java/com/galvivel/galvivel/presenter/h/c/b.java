/*
 * Wraps search results in typed events, one nested class per kind of record: contacts, explore
 * entries, projects, tasks and teams. Each class passes its success flag, message and list
 * straight to Event. Subscribers tell the kinds apart by class, so the engine posts the subclass
 * that matches the list it built, and each handler receives a list of the right element type.
 */
package com.galvivel.galvivel.presenter.h.c;

import com.galvivel.galvivel.bean.VContacts;
import com.galvivel.galvivel.bean.VExplore;
import com.galvivel.galvivel.bean.VProject;
import com.galvivel.galvivel.bean.VTask;
import com.galvivel.galvivel.bean.VTeam;
import com.galvivel.galvivel.presenter.Event;

import java.util.ArrayList;

/**
 * 单类搜索引擎（presenter.h.b.b）的事件：c() 是找到的列表（失败时为空）
 */
public class b {

    /**
     * 联系人
     */
    public static class a extends Event<ArrayList<VContacts>> {
        /**
         * Nothing is copied or checked here, so the subscriber receives the very list the poster
         * passed in.
         */
        public a(boolean success, String message, ArrayList<VContacts> list) {
            super(success, message, list);
        }
    }

    /**
     * 发现
     */
    public static class b_2 extends Event<ArrayList<VExplore>> {
        public b_2(boolean success, String message, ArrayList<VExplore> list) {
            super(success, message, list);
        }
    }

    /**
     * 项目
     */
    public static class c extends Event<ArrayList<VProject>> {
        public c(boolean success, String message, ArrayList<VProject> list) {
            super(success, message, list);
        }
    }

    /**
     * 任务
     */
    public static class d extends Event<ArrayList<VTask>> {
        public d(boolean success, String message, ArrayList<VTask> list) {
            super(success, message, list);
        }
    }

    /**
     * 团队
     */
    public static class e extends Event<ArrayList<VTeam>> {
        public e(boolean success, String message, ArrayList<VTeam> list) {
            super(success, message, list);
        }
    }
}
