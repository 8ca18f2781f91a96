/*
 * Holds one string value, set when the object is built and readable or replaceable later through
 * its getter and setter.
 */
package com.galvivel.galvivel.user_interface.module.sidebar.bean;

public class PersonBean {
    private String pData;

    public PersonBean(String pData) {
        this.pData = pData;
    }

    public String getpData() {
        return pData;
    }

    public void setpData(String pData) {
        this.pData = pData;
    }
}
