/*
 * Mutable label and value pair for one row of profile data; a() and a(String) read and set the
 * label, b() and b(String) the value.
 */
package com.galvivel.galvivel.bean;

/**
 * 资料中的一行：名称和内容
 */
public class a {

    private String label;
    private String value;

    public String a() {
        return label;
    }

    public void a(String label) {
        this.label = label;
    }

    public String b() {
        return value;
    }

    public void b(String value) {
        this.value = value;
    }
}
