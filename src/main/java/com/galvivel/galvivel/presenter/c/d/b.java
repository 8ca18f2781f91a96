/*
 * Callback for a tap on the permission row or the group row of a profile, handed that row's value
 * view.
 */
package com.galvivel.galvivel.presenter.c.d;

import android.view.View;

/**
 * 个人主页资料行的选择回调
 */
public class b {

    /**
     * 点了权限行或分组行；view 是该行显示值的控件，选好后对话框把新值写回它
     */
    public interface a {
        void onPermissionChange(View view);

        void onGroupChange(View view);
    }
}
