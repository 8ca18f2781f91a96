package com.galvivel.galvivel.presenter.a.a;

import android.view.View;

/**
 * VBaseAdapter 的行持有者：a(View) 找到行里的控件，a() 初始化，a(Object) 把一项数据显示到行上
 */
public interface b {

    void a(View view);

    void a();

    void a(Object item);
}
