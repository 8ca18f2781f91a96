/*
 * Serializable project record with an int id, an icon url, a title, intro text, a QR code string,
 * a float schedule and counts of linked tasks and joined members, all accessed through plain
 * getters and setters.
 */
package com.galvivel.galvivel.bean;

import java.io.Serializable;

/**
 * 项目实体类
 */
public class VProject implements Serializable {

	private int id;             // 项目id

	private String icon;         // 头像 url

	private String title;       // 标题

	private String intro;           // 内容

	private String qrCode;  // 二维码

	/**
	 * A float here, whereas VTask keeps its schedule as a String; values are stored as given with
	 * no range check.
	 */
	private float schedule;       // 进度

	private int taskCount;      // 关联的任务数

	/**
	 * Not tied to any list in this class; callers set it directly.
	 */
	private int joinCount;

	public String getIcon() {
		return icon;
	}

	public int getId() {
		return id;
	}

	public String getIntro() {
		return intro;
	}

	public int getJoinCount() {
		return joinCount;
	}

	public String getQrCode() {
		return qrCode;
	}

	public float getSchedule() {
		return schedule;
	}

	public int getTaskCount() {
		return taskCount;
	}

	public String getTitle() {
		return title;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setJoinCount(int joinCount) {
		this.joinCount = joinCount;
	}

	public void setQrCode(String qrCode) {
		this.qrCode = qrCode;
	}

	public void setSchedule(float schedule) {
		this.schedule = schedule;
	}

	public void setTaskCount(int taskCount) {
		this.taskCount = taskCount;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
