/*
 * Serializable task record tied to a project by projectId. It holds content, schedule, level and
 * creation time as strings, plus a list of assigned VMember.
 */
package com.galvivel.galvivel.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 任务实体类
 */
public class VTask implements Serializable {

	private int taskId;             // 任务id

	private int projectId;         // 项目id

	private String content;       // 内容

	private String schedule;           // 进度

	private String level;  // 优先级

	/**
	 * Kept as a string, so no date parsing or ordering is done here.
	 */
	private String time;       // 创建时间

	/**
	 * Exposed as the bean property missionList through getMissionList and setMissionList, not
	 * under the field's own name.
	 */
	private List<VMember> membernList;      // 任务执行人列表

	public String getContent() {
		return content;
	}

	public String getLevel() {
		return level;
	}

	public List<VMember> getMissionList() {
		return membernList;
	}

	public int getProjectId() {
		return projectId;
	}

	public String getSchedule() {
		return schedule;
	}

	public int getTaskId() {
		return taskId;
	}

	public String getTime() {
		return time;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public void setMissionList(List<VMember> membernList) {
		this.membernList = membernList;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public void setSchedule(String schedule) {
		this.schedule = schedule;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
