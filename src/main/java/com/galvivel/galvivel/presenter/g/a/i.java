/*
 * Member profile rows reuse the personal profile row adapter, passing six labels in a fixed order
 * together with the value list.
 */
package com.galvivel.galvivel.presenter.g.a;

import android.content.Context;

import java.util.List;

/**
 * 项目成员资料：按手机、邮箱、地址、生日、微信、QQ 的顺序，每行名称和值（空的显示“未设置”），
 * 行与个人主页的资料行（i.a.a）相同；行的点击由列表处理
 */
public class i extends com.galvivel.galvivel.presenter.i.a.a {

    public i(Context context, List<String> list) {
        super(context, list, new String[]{"手机", "邮箱", "地址", "生日", "微信", "QQ"});
    }
}
