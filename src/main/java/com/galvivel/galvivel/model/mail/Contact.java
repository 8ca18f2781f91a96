/*
 * Holds one contact's profile as a serializable value object: a numeric id, name, icon URL, token,
 * phone number, cornet, birthday, email, WeChat and Weibo values, address, group id and
 * permission. All fields are set in one constructor, and every field except the id has a setter,
 * so the id is fixed once built. With no no-argument constructor, it can only be created with the
 * full argument list.
 */
package com.galvivel.galvivel.model.mail;

import java.io.Serializable;

/**
 * Description: 单独个人信息
 */
public class Contact implements Serializable {
    private int mContactsId;  //联系人ID

    private String mName;  //联系人姓名

    private String mIconUrl;//头像路径

    private String mToken;

    private String mPhoneNumber;

    private String mCornet;

    private String mBirthday;

    private String mEmail;

    private String mWeChat;

    private String mWeibo;

    private String mAddress;

    /**
     * Kept as Integer rather than int, so a contact may have no group and getGroupId can return
     * null.
     */
    private Integer mGroupId;

    private int mPermission; //权限

    //联系人单独信息的构造方法
    public Contact(Integer id, String name, String iconUrl, String token, String phoneNumber, String cornet, String bir, String email, String wechat, String weibo, String address, Integer groupId, Integer permission) {
        // Both id and permission arrive as Integer and are unboxed into int fields, so a null for
        // either throws NullPointerException; groupId stays boxed and may be null.
        mContactsId = id;

        mName = name;

        mIconUrl = iconUrl;

        mToken = token;

        mPhoneNumber = phoneNumber;

        mCornet = cornet;

        mBirthday = bir;

        mEmail = email;

        mWeChat = wechat;

        mWeibo = weibo;

        mAddress = address;

        mGroupId = groupId;

        mPermission = permission;
    }

    public int getContactsId() {
        return mContactsId;
    }

    public String getName() {
        return mName;
    }

    /**
     * Setters assign without validation, so null or empty strings are stored as given.
     */
    public void setName(String ContactsName) {
        mName = ContactsName;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public String getCornet() {
        return mCornet;
    }

    public void setCornet(String cornet) {
        mCornet = cornet;
    }

    public String getWeChat() {
        return mWeChat;
    }

    public void setWeChat(String weChat) {
        mWeChat = weChat;
    }

    public String getWeibo() {
        return mWeibo;
    }

    public void setWeibo(String weibo) {
        mWeibo = weibo;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public int getPermission() {
        return mPermission;
    }

    public void setPermission(int permission) {
        mPermission = permission;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public Integer getGroupId() {
        return mGroupId;
    }

    public void setGroupId(Integer groupId) {
        mGroupId = groupId;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String iconUrl) {
        mIconUrl = iconUrl;
    }

    public String getBirthday() {
        return mBirthday;
    }

    public void setBirthday(String birthday) {
        mBirthday = birthday;
    }
}
