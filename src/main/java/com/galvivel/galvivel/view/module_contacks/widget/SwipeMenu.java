/*
 * The menu one row of a SwipeMenuListView opens when it is swiped to the left: the items that
 * SwipeMenuCreator.create added, in order.
 */
package com.galvivel.galvivel.view.module_contacks.widget;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {
    private List<SwipeMenuItem> menuItems = new ArrayList<>();

    SwipeMenu() {
    }

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }

    List<SwipeMenuItem> getMenuItems() {
        return menuItems;
    }
}
