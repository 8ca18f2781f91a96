/*
 * Serializable record for one entry in a discovery list: ids for the entry and its category, a
 * title, an icon, content, a web url, separate Android and iOS jump targets and an int sn. Every
 * field is a plain get/set pair with no validation.
 */
package com.galvivel.galvivel.bean;

import java.io.Serializable;

/**
 * 发现实体类
 */
public class VExplore implements Serializable {

	private String exploreId;                // 发现id

	private String classifyId;  //发现分类id

	private String title;            // 消息标题

	private String icon;             // 图标 url

	private String url;     // 网址

	/**
	 * Kept apart from iosUrl so each client platform reads its own target; nothing here falls back
	 * from one to the other or to url.
	 */
	private String androidUrl;  // 安卓的跳转地址

	private String iosUrl;            // ios的跳转地址

	private String content;      // 内容

	private int sn;

	public String getAndroidUrl() {
		return androidUrl;
	}

	public String getClassifyId() {
		return classifyId;
	}

	public String getContent() {
		return content;
	}


	public String getExploreId() {
		return exploreId;
	}

	public String getIcon() {
		return icon;
	}


	public String getIosUrl() {
		return iosUrl;
	}



	public int getSn() {
		return sn;
	}



	public String getTitle() {
		return title;
	}


	public String getUrl() {
		return url;
	}

	public void setAndroidUrl(String androidUrl) {
		this.androidUrl = androidUrl;
	}



	public void setClassifyId(String classifyId) {
		this.classifyId = classifyId;
	}


	public void setContent(String content) {
		this.content = content;
	}

	public void setExploreId(String exploreId) {
		this.exploreId = exploreId;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setIosUrl(String iosUrl) {
		this.iosUrl = iosUrl;
	}



	public void setSn(int sn) {
		this.sn = sn;
	}



	public void setTitle(String title) {
		this.title = title;
	}


	public void setUrl(String url) {
		this.url = url;
	}
}
