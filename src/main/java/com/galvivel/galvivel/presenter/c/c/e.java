/*
 * Defines the result events for joining a team and for loading team members. The join event
 * carries only success and message. The member event passes the permission string as its main
 * value and keeps the default group id, the ordered groups, the grouped flag and the flat member
 * list in final fields, read by d() to g().
 */
package com.galvivel.galvivel.presenter.c.c;

import com.galvivel.galvivel.bean.VContacts;
import com.galvivel.galvivel.bean.VGroup;
import com.galvivel.galvivel.presenter.Event;

import java.util.List;

/**
 * 团队的事件：申请加入（引擎 presenter.c.b.d）和团队成员（引擎 presenter.c.b.v）
 */
public class e {

    /**
     * 申请加入团队
     */
    public static class a extends Event<Void> {
        public a(boolean success, String message) {
            super(success, message, null);
        }
    }

    /**
     * 团队成员：c() 我的权限（0 成员，1 管理员，2 创建者），d() 默认分组 id，e() 按顺序的分组（含成员），
     * f() "0" 只有默认分组、"1" 有自定义分组，g() 所有成员（平铺）
     */
    public static class b extends Event<String> {
        private final String defaultGroupId;
        private final List<VGroup> groups;
        private final String grouped;
        private final List<VContacts> members;

        public b(boolean success, String message, String permission, String defaultGroupId, List<VGroup> groups,
                 String grouped, List<VContacts> members) {
            // The permission string is the value handed to Event. The lists are stored as given,
            // not copied, so the poster and the listener share the same objects.
            super(success, message, permission);
            this.defaultGroupId = defaultGroupId;
            this.groups = groups;
            this.grouped = grouped;
            this.members = members;
        }

        public String d() {
            return defaultGroupId;
        }

        public List<VGroup> e() {
            return groups;
        }

        public String f() {
            return grouped;
        }

        public List<VContacts> g() {
            return members;
        }
    }
}
