/*
 * A ListView measured with an effectively unbounded AT_MOST height, so it sizes itself to fit all
 * its rows.
 */
package com.galvivel.galvivel.view.module_search;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ListViewNoScroll extends ListView {

    public ListViewNoScroll(Context context) {
        super(context);
    }

    public ListViewNoScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        // MeasureSpec keeps the mode in the top two bits, so the size is shifted right by 2 to fit
        // the remaining 30 size bits.
        int expandSpec=MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        //高度不受限，显示全部条目
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
