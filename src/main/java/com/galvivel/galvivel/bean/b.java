/*
 * Serializable system notice, filled through setters a to f with one setter per field and read
 * back through named getters. isRequest picks out the two operations that need the user to accept
 * or refuse. getText turns the operation and message into the line shown and falls back to the raw
 * message. c() returns the message id for sorting.
 */
package com.galvivel.galvivel.bean;

import java.io.Serializable;

/**
 * 系统通知（服务器推送的联系人通知）：状态、发送者、目标、内容、消息id、操作
 */
public class b implements Serializable {

    private String status; // "0" 未处理
    private String sourceUserId;
    private String targetUserId;
    private String message;
    private String messageId;
    private String operation;

    public void a(String status) {
        this.status = status;
    }

    public void b(String sourceUserId) {
        this.sourceUserId = sourceUserId;
    }

    public void c(String targetUserId) {
        this.targetUserId = targetUserId;
    }

    public void d(String message) {
        this.message = message;
    }

    public void e(String messageId) {
        this.messageId = messageId;
    }

    public void f(String operation) {
        this.operation = operation;
    }

    /**
     * 排序用：消息id
     */
    public String c() {
        return messageId;
    }

    /**
     * "0" 未处理，"1" 已同意，"2" 已拒绝，"3" 已读
     */
    public String getStatus() {
        return status;
    }

    /**
     * 发出者：申请人（join）、邀请人（inviteProject）、操作人或团队
     */
    public String getSourceUserId() {
        return sourceUserId;
    }

    /**
     * 对象：团队 id（join 等）或项目 id（inviteProject）
     */
    public String getTargetUserId() {
        return targetUserId;
    }

    public String getMessage() {
        return message;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getOperation() {
        return operation;
    }

    /**
     * 要当前用户同意或拒绝的通知：加入团队的申请、项目邀请
     */
    public boolean isRequest() {
        // Comparing against the literal first keeps a null operation from throwing; it just yields
        // false.
        return "join".equals(operation) || "inviteProject".equals(operation);
    }

    /**
     * 显示的文字
     */
    public String getText() {
        // A null message becomes empty text, so the prefixes below never print "null".
        String text = message == null ? "" : message;
        if (operation == null) {
            return text;
        }
        switch (operation) {
            case "join":
                return "入团申请：" + text;
            case "join_apply":
                // For join_apply the message carries the outcome: only the exact text "pass"
                // counts as approved, and anything else, empty text included, reads as refused.
                return "pass".equals(text) ? "你加入团队的申请已通过" : "你加入团队的申请被拒绝";
            case "add_member":
                return "你已被加入团队" + text;
            case "del_member":
                return "你已被移出团队" + text;
            case "del_team":
                return "团队" + text + "已解散";
            case "exit_team":
                return text + "退出了团队";
            default:
                return text;
        }
    }
}
