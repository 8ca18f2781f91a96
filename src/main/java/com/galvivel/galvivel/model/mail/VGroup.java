/*
 * Serializable team group holding an id, a name, the owning team id and its members. The ids are
 * boxed Integer, so they are null after the empty constructor until set.
 */
package com.galvivel.galvivel.model.mail;

import java.io.Serializable;
import java.util.List;

/**
 * Description: 团队中的分组
 */
public class VGroup implements Serializable {
    private Integer groupId;//分组id
    private String groupName;//分组名
    private Integer teamId;//所属团队id
    private List<VMember> memberList;//组员

    public VGroup() {
    }

    public VGroup(Integer groupId, String groupName, Integer teamId) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.teamId = teamId;
    }

    public Integer getGroupId() {
        return groupId;
    }

    /**
     * Takes a primitive int that is boxed into the field, so this setter cannot reset the id to
     * null.
     */
    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public Integer getTeamId() {
        return teamId;
    }

    public void setTeamId(Integer teamId) {
        this.teamId = teamId;
    }

    public List<VMember> getMemberList() {
        return memberList;
    }

    /**
     * Stores the given list itself, so later changes the caller makes to it show up here.
     */
    public void setMemberList(List<VMember> memberList) {
        this.memberList = memberList;
    }
}
