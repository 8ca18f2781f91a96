/*
 * Immutable result of the explore request: a success flag and the list of entries. On failure the
 * engine sets the list to an empty one.
 */
package com.galvivel.galvivel.presenter.d.c.a;

import com.galvivel.galvivel.bean.VExplore;

import java.util.ArrayList;

/**
 * 发现列表（presenter.d.b.ExploreEngine）的结果
 */
public class ExploreEvent {

    private final boolean success;
    private final ArrayList<VExplore> exploreList;

    public ExploreEvent(boolean success, ArrayList<VExplore> exploreList) {
        this.success = success;
        this.exploreList = exploreList;
    }

    public boolean isSuccess() {
        return success;
    }

    public ArrayList<VExplore> getExploreList() {
        return exploreList;
    }
}
