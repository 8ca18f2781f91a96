/*
 * Holds one discussion's data as a serializable bean: the owning user id, team id, a string
 * discussion id and its name. The no-argument constructor leaves all four fields null for filling
 * through setters, while the four-argument constructor sets them at once. The two ids are boxed
 * Integers and may be null.
 */
package com.galvivel.galvivel.model.mail;

import java.io.Serializable;

/**
 * Description: 讨论
 */

public class VDiscussion implements Serializable {
    private Integer userId;
    private Integer teamId;
    private String discuId;
    private String discuName;
    public VDiscussion(){}
    public VDiscussion(Integer userId,Integer teamId,String discuId,String discuName){
        this.userId=userId;
        this.teamId=teamId;
        this.discuId=discuId;
        this.discuName=discuName;
    }
    public Integer getUserId() {
        return userId;
    }
    public void setUserId(Integer userId) {
        this.userId = userId;
    }
    public Integer getTeamId() {
        return teamId;
    }
    public void setTeamId(Integer teamId) {
        this.teamId = teamId;
    }
    public String getDiscuId() {
        return discuId;
    }
    public void setDiscuId(String discuId) {
        this.discuId = discuId;
    }
    public String getDiscuName() {
        return discuName;
    }
    public void setDiscuName(String discuName) {
        this.discuName = discuName;
    }
}
