/*
 * Serializable team member with icon, name, role state, ids, group, registration state and phone.
 * The three constructors fill none, three or all nine fields. Fields left out keep Java defaults:
 * 0 for ints and null for strings.
 */
package com.galvivel.galvivel.model.mail;

import java.io.Serializable;

/**
 * Description: 团队成员
 */
public class VMember implements Serializable {
    private String icon;//头像
    private String userName;//姓名
    private int state;//0 成员 1 创建者 2 管理员
    private int userId;
    private String groupName;
    private int groupId;
    /**
     * Plain int ids here, while the group class keeps its ids as Integer.
     */
    private int teamId;
    private int reState;//0 未注册
    private String phone;

    public VMember() {
    }

    /**
     * Leaves state and reState at 0, which by the field comments reads as a plain member who is
     * not registered.
     */
    public VMember(String icon, String userName, int userId) {
        this.icon = icon;
        this.userName = userName;
        this.userId = userId;
    }

    /**
     * Arguments go one to one onto the fields in their declared order; nothing is checked, so any
     * int is accepted for state and reState.
     */
    public VMember(String icon, String userName, int state, int userId, String groupName,
                   int groupId, int teamId, int reState, String phone) {
        this.icon = icon;
        this.userName = userName;
        this.state = state;
        this.userId = userId;
        this.groupName = groupName;
        this.groupId = groupId;
        this.teamId = teamId;
        this.reState = reState;
        this.phone = phone;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getTeamId() {
        return teamId;
    }

    public void setTeamId(int teamId) {
        this.teamId = teamId;
    }

    public int getReState() {
        return reState;
    }

    public void setReState(int reState) {
        this.reState = reState;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
