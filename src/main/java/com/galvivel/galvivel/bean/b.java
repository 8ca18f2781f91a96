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

    public String getStatus() {
        return status;
    }

    public String getSourceUserId() {
        return sourceUserId;
    }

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
}
