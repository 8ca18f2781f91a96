/*
 * Holds the result events for group management. Each nested class passes a success flag, a message
 * and one main value to the Event constructor, and keeps any second value in a final field read by
 * d(). The classes only carry data and do no work themselves.
 */
package com.galvivel.galvivel.presenter.c.c;

import com.galvivel.galvivel.presenter.Event;

import java.util.List;
import java.util.Map;

/**
 * 分组管理的事件（引擎 presenter.c.b.p）
 */
public class d {

    /**
     * 新建分组：c() 名称，d() 分组 id
     */
    public static class a extends Event<String> {
        /**
         * Kept beside the group name, which goes to the base as the main value, so one event
         * carries both.
         */
        private final String groupId;

        public a(boolean success, String message, String groupName, String groupId) {
            super(success, message, groupName);
            this.groupId = groupId;
        }

        public String d() {
            return groupId;
        }
    }

    /**
     * 删除分组：c() 它在列表中的位置（从 1 起）
     */
    public static class b extends Event<Integer> {
        public b(boolean success, String message, Integer position) {
            super(success, message, position);
        }
    }

    /**
     * 分组改名：c() 分组 id，d() 新名称
     */
    public static class c extends Event<String> {
        private final String groupName;

        public c(boolean success, String message, String groupId, String groupName) {
            // The group id, not the new name, is the main value here, and the name is kept aside.
            super(success, message, groupId);
            this.groupName = groupName;
        }

        public String d() {
            return groupName;
        }
    }

    /**
     * 分组排序：c() 服务器保存的顺序，每项 GROUPID、GROUPSN
     */
    public static class d_2 extends Event<List<Map<String, String>>> {
        /**
         * The server's saved order is passed through as given, with no sorting or checking.
         */
        public d_2(boolean success, String message, List<Map<String, String>> order) {
            super(success, message, order);
        }
    }

    /**
     * 分组增删之后，成员所在的分组变了（删除分组的成员移入默认分组）：需要重新获取成员
     */
    public static class e extends Event<Void> {
        public e(boolean success, String message) {
            // Null fills the Void slot, so only the success flag and the message mean anything.
            super(success, message, null);
        }
    }
}
