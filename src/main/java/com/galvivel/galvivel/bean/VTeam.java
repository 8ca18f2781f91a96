/*
 * Serializable team record holding an id, name, logo url, intro, member count, owner id,
 * permission, QR code and sign. All of them are strings, exposed through plain getters and
 * setters.
 */
package com.galvivel.galvivel.bean;

import java.io.Serializable;

/**
 * 团队实体类
 */
public class VTeam implements Serializable {

	private String id; // 团队id

	private String teamName; // 团队名称

	private String teamLogo; // 团队头像 url

	private String intro; // 团队简介

	/**
	 * A string, not an int, so callers must parse it before doing arithmetic; it is not derived
	 * from any member list.
	 */
	private String memberNum; // 成员数

	/**
	 * Held as a string, so comparing it with a VMember userId, which is an int, needs one side
	 * converted first.
	 */
	private String ownerId; // 团队拥有者id

	private String permission;

	private String qrCode;

	private String sign;

	public String getId() {
		return id;
	}

	public String getIntro() {
		return intro;
	}

	public String getMemberNum() {
		return memberNum;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public String getPermission() {
		return permission;
	}

	public String getQrCode() {
		return qrCode;
	}

	public String getSign() {
		return sign;
	}

	public String getTeamLogo() {
		return teamLogo;
	}

	public String getTeamName() {
		return teamName;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setMemberNum(String memberNum) {
		this.memberNum = memberNum;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}

	public void setQrCode(String qrCode) {
		this.qrCode = qrCode;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setTeamLogo(String teamLogo) {
		this.teamLogo = teamLogo;
	}

	public void setTeamName(String teamName) {
		this.teamName = teamName;
	}

}
