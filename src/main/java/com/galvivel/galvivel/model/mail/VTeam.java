/*
 * Immutable team entry: four fields set once by the constructor and read through getters.
 */
package com.galvivel.galvivel.model.mail;

/**
 * Description: 团队
 */
public class VTeam {
    private int teamId;
    private String name;
    private String iconName;//七牛图片名，"addIconUrl" 为添加按钮
    private int founderId;//创建者id

    /**
     * Takes Integer arguments that are unboxed into int fields, so passing null for teamId or
     * founderId throws NullPointerException.
     */
    public VTeam(Integer teamId, String name, String iconName, Integer founderId) {
        this.teamId = teamId;
        this.name = name;
        this.iconName = iconName;
        this.founderId = founderId;
    }

    public int getTeamId() {
        return teamId;
    }

    public String getName() {
        return name;
    }

    public String getIconName() {
        return iconName;
    }

    public int getFounderId() {
        return founderId;
    }
}
