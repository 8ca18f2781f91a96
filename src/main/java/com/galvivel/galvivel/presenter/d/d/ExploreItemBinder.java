/*
 * Binds one explore row. a(View) looks up the icon, title and content views once, a() clears the
 * texts, and a(Object) fills them from a VExplore and loads its icon. a(View) has to run before
 * the other two, because they use the fields it sets.
 */
package com.galvivel.galvivel.presenter.d.d;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.bean.VExplore;
import com.galvivel.galvivel.presenter.a.a.b;

/**
 * 发现列表的行（item_explore_view）：图标、标题、内容
 */
public class ExploreItemBinder implements b {

    private ImageView iv_explore_icon;
    private TextView tv_explore_title;
    private TextView tv_explore_content;

    public ExploreItemBinder() {
    }

    @Override
    public void a(View view) {
        iv_explore_icon = (ImageView) view.findViewById(R.id.iv_explore_icon);
        tv_explore_title = (TextView) view.findViewById(R.id.tv_explore_title);
        tv_explore_content = (TextView) view.findViewById(R.id.tv_explore_content);
    }

    @Override
    public void a() {
        tv_explore_title.setText("");
        tv_explore_content.setText("");
    }

    @Override
    public void a(Object item) {
        // An item of any other type is ignored, and the row keeps what it showed before.
        if (!(item instanceof VExplore)) {
            return;
        }
        VExplore explore = (VExplore) item;
        tv_explore_title.setText(explore.getTitle());
        tv_explore_content.setText(explore.getContent());
        // Cleared first so a reused row does not keep showing the previous entry's icon while the
        // new one loads, or when the entry has no icon.
        iv_explore_icon.setImageDrawable(null);
        if (!TextUtils.isEmpty(explore.getIcon())) {
            com.galvivel.galvivel.b.a.a.a(iv_explore_icon.getContext(),
                    com.galvivel.galvivel.b.b.a.a.a(explore.getIcon(), false), iv_explore_icon);
        }
    }
}
