/*
 * Copies the groups into a new list sorted by ascending group id, so the caller's list is not
 * reordered; a null list gives an empty one.
 */
package com.galvivel.galvivel.util;

import com.galvivel.galvivel.model.mail.VGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Description: 分组排序，按分组 id 从小到大，默认分组最先创建，排在最前
 */
public class SortUtil {

    public static List<VGroup> sortGroup(List<VGroup> groupList) {
        List<VGroup> sorted = new ArrayList<>();
        if (groupList == null) {
            return sorted;
        }
        sorted.addAll(groupList);
        // The sort is stable: groups with equal ids keep their input order.
        Collections.sort(sorted, new Comparator<VGroup>() {
            @Override
            public int compare(VGroup lhs, VGroup rhs) {
                return lhs.getGroupId().compareTo(rhs.getGroupId());
            }
        });
        return sorted;
    }
}
