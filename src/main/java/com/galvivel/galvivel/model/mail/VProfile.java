/*
 * Holds one key-value profile entry for a user as a serializable bean: a meta id, the user id, an
 * attribute key string and its value string. The empty constructor leaves every field null so
 * setters can fill it; the four-argument constructor sets all fields at once.
 */
package com.galvivel.galvivel.model.mail;

import java.io.Serializable;

/**
 * Description: 个人信息
 */

public class VProfile implements Serializable {
    private Integer metaId;
    private Integer useId;//用户id
    private String attrStr;//Key字符串
    private String proStr;//信息字符串
    public VProfile(){}
    public VProfile(Integer metaId,Integer useId,String attrStr,String proStr){
        this.metaId=metaId;
        this.useId=useId;
        this.attrStr=attrStr;
        this.proStr=proStr;
    }
    public Integer getMetaId() {
        return metaId;
    }
    public void setMetaId(Integer metaId) {
        this.metaId = metaId;
    }
    public Integer getUseId() {
        return useId;
    }
    public void setUseId(Integer useId) {
        this.useId = useId;
    }
    public String getAttrStr() {
        return attrStr;
    }
    public void setAttrStr(String attrStr) {
        this.attrStr = attrStr;
    }
    public String getProStr() {
        return proStr;
    }
    public void setProStr(String proStr) {
        this.proStr = proStr;
    }

}
