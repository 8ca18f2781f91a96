package com.galvivel.galvivel.api.net;

import java.util.Map;

import org.json.JSONArray;

public interface NetInteface {
    /**
     * Volley post请求
     */
    public void VolleyPostRequest(String url, Object jsonObject, VolleyResultCallback callback);

    /**
     * Volley post请求json对象的approch
     *
     * @param url      url地址
     * @param jsonObj  json格式数据
     * @param callback 回调
     */
    public void PostRequest(String url, Object jsonObj, VolleyResultCallback callback);

    /**
     * 登录
     *
     * @param userName 用户名
     * @param psd      密码
     */
    public void login(String userName, String psd, VolleyResultCallback callback);

    /**
     * 注册
     *
     * @param phone    电话号码
     * @param password 密码
     * @param userName 用户名
     */
    public void registe(String phone, String password, String userName, VolleyResultCallback callback);

    /**
     * 获取验证码
     *
     * @param sign
     * @param phone
     */
    public void getCode(String sign, String phone, VolleyResultCallback callback);

    /**
     * 点击验证功能
     *
     * @param phone
     * @param code
     * @param sign
     */
    public void sendCode(String phone, String code, String sign, VolleyResultCallback callback);

    /**
     * 找回密码
     *
     * @param userId   用户ID
     * @param password 密码
     */
    public void findPassword(String userId, String password, VolleyResultCallback callback);

    /**
     * 更新密码
     *
     * @param userId 用户ID
     * @param oldP   旧密码
     * @param newP   新密码
     */
    public void updatePassword(String userId, String oldP, String newP, VolleyResultCallback callback);
    
    /**
     * 更新用户名
     * @param userId
     * @param userName
     * @param callback
     */
    public void updateUserName(String userId, String userName, VolleyResultCallback callback);

    /**
     * 查询用户资料
     *
     * @param userId 用户ID
     */
    public void queryUData(String userId, VolleyResultCallback callback);

    /**
     * 查询用户名和图标
     *
     * @param userId
     * @param callback
     */
    public void queryUNameAndIcon(String userId, VolleyResultCallback callback);

    /**
     * 修改用户资料
     *
     * @param metaId
     * @param value
     */
    public void upadateProfile(String metaId, String value, VolleyResultCallback callback);

    /**
     * 删除用户资料
     *
     * @param metaId
     */
    public void delProfile(String metaId, VolleyResultCallback callback);

    /**
     * 添加自定义信息资料
     *
     * @param key
     * @param value
     */
    public void addProfile(String[] key, String[] value, VolleyResultCallback callback);

    /**
     * 获取融云token
     *
     * @param userId
     * @param userName
     * @param callback
     */
    public void queryRongToken(String userId, String userName, VolleyResultCallback callback);

    /**
     * 全局搜索
     *
     * @param name
     * @param userId
     * @param callback
     */
    public void globalSearch(String name, String userId, VolleyResultCallback callback);

    /**
     * 团队内搜索
     *
     * @param name
     * @param teamId
     * @param callback
     */
    public void localSearch(String name, String teamId, VolleyResultCallback callback);

    /**
     * 加入团队
     *
     * @param teamId
     * @param userId
     * @param operation
     * @param remark
     * @param callback
     */
    public void joinTeam(String teamId, String userId, String operation,
                         String remark, VolleyResultCallback callback);

    /**
     * 查询团队列表
     *
     * @param userId
     * @param callback
     */
    public void queryTeamList(String userId, VolleyResultCallback callback);

    /**
     * 查询团队群列表
     *
     * @param teamId
     * @param callback
     */
    public void queryGroupList(String teamId, VolleyResultCallback callback);

    /**
     * 查询团队资料
     *
     * @param teamId
     * @param callback
     */
    public void queryTeamData(String teamId, String userId, VolleyResultCallback callback);

    /**
     * 创建团队
     *
     * @param icon
     * @param teamName
     * @param intro
     * @param phone
     * @param code
     * @param owner
     * @param callback
     */
    public void createTeam(String icon, String teamName, String intro,
                           String phone, String code, String owner, VolleyResultCallback callback);

    /**
     * 更新团队
     *
     * @param teamId
     * @param intro
     * @param teamName
     * @param callback
     */
    public void updateTeam(String teamId, String intro,
                           String teamName, VolleyResultCallback callback);

    /**
     * 退出团队
     *
     * @param teamId
     * @param callback
     */
    public void exitTeam(String teamId, String userId, VolleyResultCallback callback);

    /**
     * 删除团队
     *
     * @param teamId
     * @param callback
     */
    public void delTeam(String teamId, VolleyResultCallback callback);

    /**
     * 删除群组
     *
     * @param groupId
     * @param callback
     */
    public void delGroup(String groupId, VolleyResultCallback callback);

    /**
     * 更新群组
     *
     * @param groupId
     * @param groupName
     * @param callback
     */
    public void updateGroup(String groupId, String groupName, VolleyResultCallback callback);

    /**
     * 添加群组
     *
     * @param teamId
     * @param groupName
     * @param userId
     * @param callback
     */
    public void addGroup(String teamId, String groupName, String userId, VolleyResultCallback callback);

    /**
     * 添加成员
     *
     * @param phone
     * @param teamId
     * @param groupId
     * @param callback
     */
    public void addMember(String phone, String teamId, String groupId, VolleyResultCallback callback);
    /**
     * 批量添加成员
     * */
    public void addMembers(JSONArray phone,String teamId,String groupId,VolleyResultCallback callback);
    /**
     * 修改成员资料
     *
     * @param updatedMemberMeta
     * @param callback
     */
    public void updatedMemberMeta(Map<String, String> updatedMemberMeta, VolleyResultCallback callback);

    /**
     * 删除成员
     *
     * @param userId
     * @param groupId
     * @param teamId
     * @param callback
     */
    public void delMember(String userId, String groupId, String teamId, VolleyResultCallback callback);

    /**
     * 申请邀请码
     *
     * @param method
     * @param orgname
     * @param phone
     * @param type
     * @param userName
     * @param callback
     */
    public void applyInviCode(String method, String orgname, String phone,
                              String type, String userName, VolleyResultCallback callback);

    /**
     * 校验邀请码
     *
     * @param phone
     * @param code
     * @param callback
     */
    public void checkInviCode(String phone, String code, VolleyResultCallback callback);

    /**
     * 查询用户图标
     *
     * @param userId
     * @param callback
     */
    public void updateUIcon_1(String userId, VolleyResultCallback callback);


    /**
     * 更新用户图标
     *
     * @param userId
     * @param icon
     * @param callback
     */
    public void updateUIcon_2(String userId, String icon, VolleyResultCallback callback);

    /**
     * 查询团队图标
     *
     * @param userId
     * @param teamId
     * @param callback
     */
    public void updateTIcon_1(String userId, String teamId, VolleyResultCallback callback);

    /**
     * 更新团队图标
     *
     * @param teamId
     * @param icon
     * @param callback
     */
    public void updateTIcon_2(String teamId, String icon, VolleyResultCallback callback);

    /**
     * 意见反馈
     *
     * @param userId
     * @param content
     * @param callback
     */
    public void feedback(String userId, String content, VolleyResultCallback callback);

    /**
     * 创建群聊
     *
     * @param userId
     * @param chatGroupId
     * @param chatGroupName
     * @param teamId
     * @param callback
     */
    public void createChatGroup(String userId, String chatGroupId, String chatGroupName,
                                String teamId, VolleyResultCallback callback);

    /**
     * 查询群聊
     *
     * @param userId
     * @param callback
     */
    public void queryChatGroup(String userId, VolleyResultCallback callback);

    /**
     * 删除群聊
     *
     * @param chatGroupId
     * @param callback
     */
    public void delChatGroup(String chatGroupId, VolleyResultCallback callback);

    /**
     * 更新群聊
     *
     * @param chatGroupId
     * @param chatGroupName
     * @param callback
     */
    public void updateChatGroup(String chatGroupId, String chatGroupName, VolleyResultCallback callback);

    /**
     * 添加融云token对应的用户名
     *
     * @param userId
     * @param userName
     * @param callback
     */
    public void addName(String userId, String userName, VolleyResultCallback callback);
    
    /**
     	 * 审核通知接口
    	  * @param teamId
     	 * @param userId
     	 * @param manageId
     	 * @param groupId
     	 * @param operation
     	 * @param callback
     */
    public void examineNotice(String teamId, String userId, String manageId,
                              String groupId, String operation, VolleyResultCallback callback);
}
