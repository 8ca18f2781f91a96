/*
 * Fills the swipe menu of a SwipeMenuListView row. create is called once for every row view the
 * list builds; the items are added in the order they appear from left to right, and that order is
 * the index that OnMenuItemClickListener receives.
 */
package com.galvivel.galvivel.view.module_contacks.widget;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
