/*
 * Record of one request to join a team. Every field has a setter, and every field except the id
 * has a getter, so the id can be written but not read back here. The status is an int code, unlike
 * the string status of the notice class b.
 */
package com.galvivel.galvivel.model.mail;

/**
 * Description: 加入团队的申请记录
 */
public class VHistory {
    private int id;
    private String teamId;
    private String picUrl;//申请人头像
    private String name;//申请人
    private String teamName;
    private String message;//备注
    private int status;//0 待处理 1 通过 2 拒绝
    /**
     * Separate from userId, which the field comment marks as the applicant.
     */
    private String currentUserId;
    private String userId;//申请人id

    public void setId(int id) {
        this.id = id;
    }

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public void setCurrentUserId(String currentUserId) {
        this.currentUserId = currentUserId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
