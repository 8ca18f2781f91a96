/*
 * Serializable team group carrying an id, a name, a groupSn string, an int num and the list of
 * VMember in it.
 */
package com.galvivel.galvivel.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 团队分组实体类
 */
public class VGroup implements Serializable {

	private String groupId; //分组id

	private String groupName;

	private String groupSn;

	/**
	 * Set on its own; nothing here keeps num equal to the size of memberList.
	 */
	private int num;

	private List<VMember> memberList;

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getGroupSn() {
		return groupSn;
	}

	public List<VMember> getMemberList() {
		return memberList;
	}

	public int getNum() {
		return num;
	}


	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}


	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setGroupSn(String groupSn) {
		this.groupSn = groupSn;
	}

	public void setMemberList(List<VMember> memberList) {
		this.memberList = memberList;
	}

	public void setNum(int num) {
		this.num = num;
	}


}
