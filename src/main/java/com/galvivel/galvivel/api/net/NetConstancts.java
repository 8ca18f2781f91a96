/*
 * Holds the server request addresses as string constants, each made by appending a fixed .do path
 * to HOST. HOST is the system property galvivel.host, or the built-in default when that property
 * is absent, so one setting moves every endpoint at once. The values carry no query strings or
 * request bodies, so any parameters must be added to them.
 */
package com.galvivel.galvivel.api.net;

public class NetConstancts
{
	/**
	 * Paths are joined with no separator, so HOST must end in a slash. A host value ending in api
	 * would turn NET_LOGIN into apidoLogin.do.
	 */
	public final static String HOST = System.getProperty("galvivel.host", "https://www.teamhub.example/");
	// 登录的请求
	public final static String NET_LOGIN = HOST + "doLogin.do";
	// 注册 提交手机号
	public final static String NET_REGISTER_MSG = HOST + "doRegiter.do";
	/**
	 * Each value is fixed when the class loads: set the system property galvivel.host before
	 * the first request.
	 */
	public final static String NET_MYTEAM_ADD = HOST + "joinTeam.do";
	/**
	 * Joining and creating a team use separate paths. Likewise, the register code is fetched
	 * through getCode.do and checked through checkCode.do.
	 */
	public final static String NET_MYTEAM_CREATE = HOST + "createTeam.do";
	public final static String NET_REGISTER_POST_COEE = HOST + "checkCode.do";
	public final static String NET_REGISTER_GET_COEE = HOST + "getCode.do";
	// 找回密码
	public final static String NET_FIND_PASSWORD = HOST + "doForget.do";

	// 差团队并创建团队接口
	public final static String SHOW_TEAM = HOST + "showUserTeamMeta.do";
	public final static String SHOW_TEAM_META = HOST + "showTeamMeta.do";

	public final static String SHOW_GROUP_DATA = HOST + "getTeamUser.do";
	/**
	 * This is searchMember.do. SEARCH_NUMBER1 points at searchMember2.do and SEARCH at search.do,
	 * so the three are not interchangeable.
	 */
	public final static String SEARCH_NUMBER = HOST + "searchMember.do";
	// 通过一个片段搜索整个列表中的所有的符合要求的成员
	public final static String SEARCH_NUMBER1 = HOST + "searchMember2.do";

	// 检验创建团队码
	public final static String CHECK_CREATE_TEAM_CODE = HOST + "checkInviCode.do";

	/**
	 * Leaving a team and deleting one are distinct paths, exitTeam.do and delTeam.do.
	 */
	public final static String EXIT_TEAM = HOST + "exitTeam.do";
	public final static String DEL_TEAM = HOST + "delTeam.do";

	public final static String EDIT_TEAM = HOST + "editTeam.do";

	public final static String DEL_GROUP = HOST + "delGroup.do";

	public final static String MODIFY_GROUP = HOST + "modifyGroup.do";

	/**
	 * changeMeta.do, addMeta.do, showMeta.do and delMeta.do make up the change, add, show and
	 * delete set for person data. addName.do sits among them but has its own path.
	 */
	public final static String CHANGE_PERSON_DATA = HOST + "changeMeta.do";
	public final static String ADD_PERSON_DATA = HOST + "addMeta.do";
	public final static String ADD_MEMBER_NAME = HOST + "addName.do";
	public final static String SHOW_PERSON_DATA = HOST + "showMeta.do";
	public final static String DELETE_PERSON_DATA = HOST + "delMeta.do";
	public final static String ADD_NUMBER = HOST + "addMember.do";
	// 添加多人
	public final static String ADD_NUMBERS = HOST + "addMembers.do";

	public final static String DELETE_MEMBER = HOST + "delMember.do";
	public final static String UP_INVI = HOST + "upInviMeta.do";
	public final static String ADD_GROUP = HOST + "createGroup.do";

	// 修改用户信息
	public final static String UPDATE_USER_PROFILE = HOST + "changeNa.do";
	// 修改成员信息
	public final static String CHANGE_MEMBER_DATA = HOST + "modifyMemMeta.do";

	/**
	 * UPUICON1_2 holds the path upUIcon2_1.do, just as UPTICON1_2 holds upTIcon2_1.do, so choose
	 * these upload constants by their path strings rather than by the digits in their names.
	 */
	public final static String UPUICON1_2 = HOST + "upUIcon2_1.do";
	// 提交修改的密码
	public final static String UPDATE_PWD = HOST + "changePass.do";

	public final static String UPUICON2_2 = HOST + "upUIcon2_2.do";

	public final static String UPTICON1_2 = HOST + "upTIcon2_1.do";

	public final static String UPTICON2_2 = HOST + "upTIcon2_2.do";
	public final static String QINIU_TOKEN = HOST + "uptoken.do";
	/**
	 * CHECK_NOTIFICATION goes to joinTeam2.do, not to the joinTeam.do held by NET_MYTEAM_ADD.
	 */
	public final static String CHECK_NOTIFICATION = HOST + "joinTeam2.do";
	public final static String FEEDBACK = HOST + "feedback.do";

	public final static String CREATE_DISCUSSION = HOST + "createChatGroup.do";// 创建群聊
	public final static String SHOW_DISCUSSION = HOST + "getChatGroupOwner.do";// 获取所有群聊会话
	public final static String DELETE_DISCUSSION = HOST + "delChatGroup.do";// 删除群聊
	public final static String UPDATE_DISCUSSION = HOST + "changeChatGroupName.do";// 修改群聊名称
	
	/**
	 * Written without spaces, but built the same way: HOST plus a .do path.
	 */
	public final static String RONG_TOKEN=HOST+"getRongYunToken.do";
	
	public final static String SHOW_NAME_ICON=HOST+"getIconAndName.do";

	// 项目与任务（第二代）
	public final static String CREATE_PROJECT = HOST + "createProject.do";
	public final static String SHOW_PROJECT = HOST + "showProject.do";
	public final static String ANSWER_PROJECT = HOST + "answerProject.do";
	/**
	 * UPPICON2_2 follows the same upXIcon2_2 path form as UPUICON2_2 and UPTICON2_2.
	 */
	public final static String UPPICON2_2 = HOST + "upPIcon2_2.do";
	public final static String SHOW_USER_PROJECT = HOST + "showUserProject.do";
	public final static String SHOW_PROJECT_DETAIL = HOST + "showProjectDetail.do";
	public final static String ADD_PROJECT_MEMBERS = HOST + "addProjectMembers.do";
	public final static String QUIT_PROJECT = HOST + "quitProject.do";
	public final static String EDIT_PROJECT = HOST + "editProject.do";
	public final static String SHOW_PROJECT_MEMBER = HOST + "showProjectMember.do";
	public final static String MODIFY_PROJECT_MEMBER = HOST + "modifyProjectMember.do";
	public final static String DEL_PROJECT_MEMBER = HOST + "delProjectMember.do";
	public final static String CREATE_TASK = HOST + "createTask.do";
	public final static String EDIT_TASK = HOST + "editTask.do";
	public final static String SHOW_TASK = HOST + "showTask.do";
	public final static String SHOW_TASK_LOG = HOST + "showTaskLog.do";
	public final static String DEL_TASK = HOST + "delTask.do";
	/**
	 * Task level and task schedule each have their own change path, separate from EDIT_TASK's
	 * editTask.do.
	 */
	public final static String CHANGE_TASK_LEVEL = HOST + "changeTaskLevel.do";
	public final static String CHANGE_TASK_SCHEDULE = HOST + "changeTaskSchedule.do";
	// 联系人和个人主页、团队二维码、转让团队、分组排序（第二代）
	public final static String CONTACT_LIST = HOST + "getContacts.do";
	public final static String ADD_CONTACT = HOST + "addContact.do";
	/**
	 * Adding one contact and adding several are separate paths, addContact.do and addContacts.do,
	 * as with addMember.do and addMembers.do above.
	 */
	public final static String ADD_CONTACTS = HOST + "addContacts.do";
	public final static String DEL_CONTACT = HOST + "delContact.do";
	public final static String SHOW_PERSON = HOST + "showPerson.do";
	public final static String EDIT_PERSON = HOST + "editPerson.do";
	public final static String INVITE_PERSON = HOST + "invitePerson.do";
	public final static String USER_QR_CODE = HOST + "getUserCode.do";
	/**
	 * User and team QR codes come from separate paths, and SHOW_TEAM_BY_CODE below uses a third
	 * one, showTeamByCode.do.
	 */
	public final static String TEAM_QR_CODE = HOST + "getTeamCode.do";
	public final static String TRANSFER_TEAM = HOST + "transferTeam.do";
	public final static String SHOW_GROUP_ORDER = HOST + "getGroupOrder.do";
	public final static String SORT_GROUP = HOST + "sortGroup.do";
	// 第二代的帐号（QQ、微信登录，第三方帐号绑定手机号）
	public final static String THIRD_LOGIN = HOST + "thirdLogin.do";
	public final static String BIND_PHONE = HOST + "bindPhone.do";
	// 主页：按 id 找用户，扫码得到的团队（第二代）
	public final static String SHOW_USER_BY_ID = HOST + "showUserById.do";
	public final static String SHOW_TEAM_BY_CODE = HOST + "showTeamByCode.do";
	// 个人主页（第一代没有的简介和QQ）、检查更新、发现与搜索（第二代）
	public final static String SHOW_USER_EXTRA = HOST + "showUserExtra.do";
	public final static String CHANGE_USER_EXTRA = HOST + "changeUserExtra.do";
	/**
	 * checkVersion.do is built on HOST like the rest, so changing the host also moves the update
	 * check.
	 */
	public final static String CHECK_VERSION = HOST + "checkVersion.do";
	public final static String SHOW_EXPLORE = HOST + "showExplore.do";
	/**
	 * search.do is separate from the member searches above, searchMember.do and searchMember2.do.
	 */
	public final static String SEARCH = HOST + "search.do";

}
