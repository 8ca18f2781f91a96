/*
 * Builds one member row from a layout and forwards each touch to a single
 * onCheckedItemChangedListener, which must be set before the first touch. A tap leaves the row's
 * state alone and always reports true, while a long press flips the view's activated state and
 * reports the result. setViewSource sets the name and loads the avatar through the image loader,
 * using a fixed image key when no icon name is given.
 */
package com.galvivel.galvivel.user_interface.widgets.expand;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.engine.config.QiNiuConfig;
import com.galvivel.galvivel.user_interface.widgets.RotateImageViewAware;
import com.galvivel.galvivel.util.imageloader.UniversalImageLoadTool;

import io.rong.imkit.widget.AsyncImageView;

/**
 * One member row with an avatar and a name. It reports taps and ticks (long presses) to the
 * listener along with the index set through setIndex.
 */
public class ExpandedListItemView extends RelativeLayout {

    private TextView mText;
    private AsyncImageView ivLogo;
    /**
     * Position set by setIndex; the owner uses it to find the row's entry in its check array, and
     * it is 0 until set.
     */
    private int index;
    private Context context;
    private RelativeLayout mRoot;
    //外部绑定的监听器
    private onCheckedItemChangedListener onCheckListener;
    public ExpandedListItemView(Context context) {
        super(context);
        this.context=context;
        init();
    }

    public ExpandedListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        init();
    }

    public ExpandedListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
        init();
    }

    private void init(){
        inflate(getContext(),R.layout.expandable_list_item_view,this);
        mRoot= (RelativeLayout) findViewById(R.id.expandable_list_item_view_root);
        ivLogo= (AsyncImageView) findViewById(R.id.expandable_list_item_view_icon);
        mText = (TextView) findViewById(R.id.expandable_list_item_view_text);
        mRoot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports true whatever the activated state, and does not change that state.
                onCheckListener.onCheckedItemListener(v,true,index);
            }
        });
        mRoot.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press ticks the row, or clears its tick, and reports the new state.
                setActivated(!isActivated());
                // Read after the flip, so the new state is reported; activated starts false, so
                // the first long press reports true. Returning true consumes the press, so no tap
                // is reported as well.
                onCheckListener.onTouchCheckListener(isActivated(),index);
                return true;
            }
        });
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setViewSource(String icon,String text,int isCheck){
        mText.setText(text);
        // A null or empty icon name falls back to the fixed default key.
        if(icon!=null&&!icon.equals("")){
            //加载自定义头像
            UniversalImageLoadTool.disPlay(QiNiuConfig.getImageUri(icon),
                    new RotateImageViewAware(ivLogo, QiNiuConfig.getImageUri(icon)), R.drawable.head_default);
        }else{
            //加载默认头像
            UniversalImageLoadTool.disPlay(QiNiuConfig.getImageUri("MORENU1"),
                    new RotateImageViewAware(ivLogo, QiNiuConfig.getImageUri("MORENU1")), R.drawable.head_default);
        }
    }
    //返回的监听事件
    public interface onCheckedItemChangedListener{
        /**
         * onCheckedItemListener is called on a tap and onTouchCheckListener on a long press, each
         * with the row's index.
         */
        void onCheckedItemListener(View v , boolean isChecked, int index);
        void onTouchCheckListener(boolean isChecked, int index);
    }
    //给外部调用，绑定该监听器
    public void setOnCheckItemListener(onCheckedItemChangedListener onCheckListener){
        this.onCheckListener=onCheckListener;
    }
}
