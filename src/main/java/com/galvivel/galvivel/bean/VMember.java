/*
 * Serializable team member record with identity fields (userId, userName, icon, phone), group and
 * team placement, two int state fields and a permission level. Three convenience constructors fill
 * subsets of these, and the rest are reached through setters.
 */
package com.galvivel.galvivel.bean;

import java.io.Serializable;

/**
 * 团队成员实体类
 */
public class VMember implements Serializable {

	/**
	 * Reachable only through setTag; none of the constructors assign it.
	 */
	private String tag;

	private String icon; // 头像

	private String userName; // 名字

	private int state;

	private int userId;

	/**
	 * Like tag, set only through setPermission, so a member built by any constructor starts at 0
	 * here.
	 */
	private int permission; // 管理权限

	private String phone;

    private String groupName;

	private String groupId;

	private int teamId;

	private int reState;

	public VMember() {
	}

	/**
	 * Fills just the display fields; ints left out default to 0 and strings to null.
	 */
	public VMember(String icon, String userName, int userId) {
		super();
		this.icon = icon;
		this.userName = userName;
		this.userId = userId;
	}

	/**
	 * Adds group and team placement to the display fields; state, reState and phone stay at their
	 * defaults.
	 */
	public VMember(String icon, String userName, int userId, String groupName, String groupId,
                   int teamId) {
		super();
		this.icon = icon;
		this.userName = userName;
		this.userId = userId;
		this.groupName = groupName;
		this.groupId = groupId;
		this.teamId = teamId;
	}

	/**
	 * Fills every field except tag and permission; the arguments put state before userId, unlike
	 * the other constructors.
	 */
	public VMember(String icon, String userName, int state, int userId, String groupName,
			String groupId, int teamId, int reState, String phone) {
		super();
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

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getIcon() {
		return icon;
	}

	public int getPermission() {
		return permission;
	}

	public String getPhone() {
		return phone;
	}


	public int getReState() {
		return reState;
	}

	public int getState() {
		return state;
	}

	public String getTag() {
		return tag;
	}

	public int getTeamId() {
		return teamId;
	}

	public int getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setPermission(int permission) {
		this.permission = permission;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setReState(int reState) {
		this.reState = reState;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setTeamId(int teamId) {
		this.teamId = teamId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
