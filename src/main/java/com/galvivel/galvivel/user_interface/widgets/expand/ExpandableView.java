/*
 * A collapsible group header that shows or hides a list of member rows with a height slide and a
 * rotating right-hand icon, while keeping one check flag per row. addItemView must run first: it
 * stores the caller's int array as checkIndex and builds one ExpandedListItemView per member, with
 * this view as each row's listener. Row long presses write checkIndex, recount checkItemNum
 * through getAllNum and refresh the count label, and a tap on the count area checks or clears
 * every row. Each change goes to the ExpandChangeListener with this group's index from initUI, so
 * both must be set before the first touch.
 */
package com.galvivel.galvivel.user_interface.widgets.expand;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.model.mail.VMember;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the row listener so that every row built in addItemView reports its taps and long
 * presses back to this group.
 */
public class ExpandableView extends RelativeLayout implements ExpandedListItemView.onCheckedItemChangedListener {

    private TextView textView;
    private LinearLayout contentLayout; //包含所有列表项的容器
    private RelativeLayout clickableLayout;// 列表标题部分包含标题的左边图标和右边图标的布局
    private ImageView leftIcon;//列表分组的左边图标
    private ImageView rightIcon;//列表分组的右边图标
    private RotateAnimation rotateAnimator;//右边图标的动画
    private ValueAnimator animator;//收缩展开的动画
    /**
     * Length in milliseconds shared by the icon rotation and the height slide, so both finish
     * together.
     */
    private static final int DURATION=400;
    /**
     * This group's position, set by initUI and passed as the first argument of every
     * ExpandChangeListener call.
     */
    private int index;
    /**
     * End angle of the right icon when expanded: fillData sets 180 for the chevron and -225 for
     * the plus; if fillData is never called it stays 0 and the icon does not turn.
     */
    private float DEGREES=0;//右侧图标旋转角度
    private Context context;
    private TextView tvCheckNum;//选中联系人个数
    private RelativeLayout rlNumView;//选中联系人个数的布局
    private int states;
    /**
     * One entry per row, 1 for checked and 0 for not; this is the array passed to addItemView
     * itself, so writes here are seen by the caller too.
     */
    private int[] checkIndex;
    /**
     * Number of entries equal to 1 in checkIndex, refreshed only by getAllNum.
     */
    private int checkItemNum;
    /**
     * Rows in the order they were added; addContentView fills it.
     */
    private List<ExpandedListItemView> itemViewList;
    boolean isSelectStates;

    @Override
    public void onCheckedItemListener(View view, boolean isChecked,int index) {
        // A row tap is forwarded as (group index, row index); the view and isChecked are not
        // passed on.
        expandsListener.expandsItemChecked(this.index,index);
    }

    /**
     * expandsChangeListener reports a whole-group check or clear, expandsItemChangeListener a
     * row's long-press toggle, and expandsItemChecked a row tap.
     */
    public interface ExpandChangeListener{
        void expandsChangeListener(int index, boolean isChecked);
        void expandsItemChangeListener(int index,int itemIndex,boolean isChecked);
        void expandsItemChecked(int index,int itemIndex);
    }

    ExpandChangeListener expandsListener;
    public void setExpandsListener(ExpandChangeListener expandListener){
        this.expandsListener=expandListener;
    }
    public ExpandableView(Context context) {
        super(context);
        this.context=context;
        init();
    }

    public ExpandableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        init();
    }

    public ExpandableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context=context;
        init();
    }

    private void init() {
        //加载整个分组视图
        inflate(getContext(), R.layout.expandable_view, this);
        //分组标题
        textView = (TextView) findViewById(R.id.expandable_view_title);
        //标题部分和列表内容部分
        clickableLayout = (RelativeLayout) findViewById(R.id.expandable_view_clickable_content);
        contentLayout = (LinearLayout) findViewById(R.id.expandable_view_content_layout);
        //左侧图标
        leftIcon= (ImageView) findViewById(R.id.expandable_view_image);
        //右侧展开图标
        rightIcon= (ImageView) findViewById(R.id.expandable_view_right_icon);
        //显示选中联系人个数
        tvCheckNum = (TextView) findViewById(R.id.expandable_view_check_num);
        rlNumView = (RelativeLayout) findViewById(R.id.rl_expandable_select_num);
        itemViewList = new ArrayList<>();
        //绑定标题点击事件
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("点击标题",""+textView.getText().toString());
                toggle();
            }
        });
        rlNumView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recount first, because row long presses may have changed checkIndex since the
                // last count; this needs addItemView to have set checkIndex.
                getAllNum();
                // If every row is checked (3 of 3) all are cleared; otherwise (0 or 1 of 3) all
                // are checked. An empty array gives 0 == 0 and takes the clear branch.
                if(checkItemNum==checkIndex.length){
                    expandsListener.expandsChangeListener(index,false);
                    setAllCancleOrCheck(false);
                }else{
                    expandsListener.expandsChangeListener(index,true);
                    setAllCancleOrCheck(true);
                }
                // setAllCancleOrCheck has already recounted, so the label shows the new total.
                tvCheckNum.setText(checkItemNum+"");
            }
        });
    }

    //绘制前测量内容高度并准备展开动画
    public void setPreDraw(final boolean flag) {

        // Runs once just before the next draw, after layout, so sizes are known; the listener
        // removes itself at once. Passing true hides the content so the group starts collapsed.
        contentLayout.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    public boolean onPreDraw() {
                        //只执行一次，执行后注销监听
                        contentLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                        //如果是true，隐藏内容布局
                        if (flag) {
                            contentLayout.setVisibility(View.GONE);
                        }

                        //不限制尺寸地测量内容高度
                        int wSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                        int hSpec = MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED);
                        contentLayout.measure(wSpec, hSpec);
                        //动画从0变化到contentLayout的测量高度
                        animator = slideAnimator(0, contentLayout.getMeasuredHeight());
                        // Returning true lets the current frame draw.
                        return true;
                    }
                });


    }

    public void initUI(int index,int states,boolean isSelectStates){
        this.index=index;
        this.states = states;
        if(isSelectStates){
            rlNumView.setVisibility(VISIBLE);
        }else{
            // INVISIBLE rather than GONE, so the count area keeps its space in the layout.
            rlNumView.setVisibility(INVISIBLE);
        }
        invalidate();
    }

    public int[] getCheckIndex(){
        return checkIndex;
    }

    public boolean toggle() {
        boolean isExpanded;
        //判断当前contentLayout是否可见，若可见为真则收缩，否则展开
        if (contentLayout.isShown()) {
            //收缩过程
            collapse();
            isExpanded = false;

        } else {
            //展开过程
            expand();
            isExpanded = true;

        }
        // Returns the new state: true after expanding, false after collapsing.
        return isExpanded;
    }

    /**
     * Only changes the layout params; the new height takes effect at the next layout pass.
     */
    public void setVisibleLayoutHeight(int newHeight) {
        clickableLayout.getLayoutParams().height = newHeight;
    }

    public TextView getTextView() {
        return textView;
    }

    public LinearLayout getContentLayout() {
        return contentLayout;
    }

    //添加内部项视图
    public void addContentView(View newContentView) {
        // The cast throws ClassCastException for any view that is not an ExpandedListItemView.
        itemViewList.add((ExpandedListItemView) newContentView);
        contentLayout.addView(newContentView);
        contentLayout.invalidate();
    }

    //填充数据
    public void fillData(int leftIconRes, String titleText, boolean useChevron) {
        textView.setText(titleText);
        // Resource id 0 means no icon and hides the left image.
        if (leftIconRes == 0) {
            leftIcon.setVisibility(View.GONE);
        } else {
            leftIcon.setImageResource(leftIconRes);
        }

        if (useChevron) {
            DEGREES = 180;
            rightIcon.setImageResource(R.drawable.ic_expandable_view_chevron);
        } else {
            DEGREES = -225;
            rightIcon.setImageResource(R.drawable.ic_expandable_view_plus);
        }
    }

    public void fillData(int leftIconRes, int titleTextResource, boolean useChevron) {
        fillData(leftIconRes, getResources().getString(titleTextResource), useChevron);
    }

    /**
     * The two-argument forms always use the plus icon.
     */
    public void fillData(int leftIconRes, String titleText) {
        fillData(leftIconRes, titleText, false);
    }

    public void fillData(int leftIconRes, int titleTextResource) {
        fillData(leftIconRes, getResources().getString(titleTextResource), false);
    }

    //展开
    public void expand() {

        contentLayout.setVisibility(View.VISIBLE);
        // Pivot at the icon's centre in pixels; before the icon is measured these are 0, so it
        // turns about its top-left corner.
        int cx=rightIcon.getMeasuredWidth()/2;
        int cy=rightIcon.getMeasuredHeight()/2;
        rotateAnimator = new RotateAnimation(0,DEGREES,cx,cy);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(0);
        //设置动画的结束状态是停留
        rotateAnimator.setFillAfter(true);
        rotateAnimator.setDuration(DURATION);
        rightIcon.startAnimation(rotateAnimator);

        //未经setPreDraw准备动画时，在这里创建
        if (animator == null) {
            // The animator is kept and reused on every later expand, so each expansion ends at the
            // height measured when it was built.
            animator = slideAnimator(0, contentLayout.getMeasuredHeight());

        }
        animator.start();
    }

    //收缩
    public void collapse() {
        //获取初始高度，目的在于使动画从当前状态开始
        int finalHeight = contentLayout.getHeight();

        int cx=rightIcon.getMeasuredWidth()/2;
        int cy=rightIcon.getMeasuredHeight()/2;
        rotateAnimator = new RotateAnimation(DEGREES,0,cx,cy);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(0);
        //设置动画的结束状态是停留
        rotateAnimator.setFillAfter(true);
        rotateAnimator.setDuration(DURATION);

        //从当前高度收缩到0
        ValueAnimator mAnimator = slideAnimator(finalHeight, 0);
        //给收缩动画添加一个监听事件
        mAnimator.addListener(new Animator.AnimatorListener() {

            //动画结束时把contentLayout的可见性改为gone
            public void onAnimationEnd(Animator animator) {
                // GONE is set only when the slide ends, so rows stay visible while shrinking and
                // isShown stays true until then.
                contentLayout.setVisibility(View.GONE);
            }

            public void onAnimationCancel(Animator animation) {

            }

            public void onAnimationRepeat(Animator animation) {

            }

            public void onAnimationStart(Animator animation) {

            }

        });
        rightIcon.startAnimation(rotateAnimator);

        mAnimator.start();
    }

    //内容布局高度变化的动画
    private ValueAnimator slideAnimator(int start, int end) {

        // Produces ints from start to end; with the default easing, a 0 to 300 slide gives 150 at
        // 200 ms.
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(DURATION);
        //为该动画添加一个监听值的变化
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                //获取本时刻的值
                int value = (Integer) valueAnimator.getAnimatedValue();

                //把当前值设为contentLayout的高度
                ViewGroup.LayoutParams layoutParams = contentLayout.getLayoutParams();
                // Each frame writes a fixed pixel height in place of any wrap value, and the last
                // value stays after the animation ends.
                layoutParams.height = value;

                // setLayoutParams requests a new layout, which is what resizes the group on
                // screen.
                contentLayout.setLayoutParams(layoutParams);

                contentLayout.invalidate();

            }
        });
        return animator;
    }

    //内部item全选和全删判断
    public void setAllCancleOrCheck(boolean isCheck) {
        // Needs checkIndex from addItemView; the count label is not updated here, so callers set
        // tvCheckNum themselves.
        if(isCheck){
            for(int i=0;i<checkIndex.length;i++){
                checkIndex[i]=1;
            }
        }else{
            for(int i=0;i<checkIndex.length;i++){
                checkIndex[i]=0;
            }
        }
        // After checking all of 4 rows, getAllNum sets checkItemNum to 4.
        expandAllCheck(isCheck);
        getAllNum();
    }

    public void expandAllCheck(boolean isChecked){
        int itemLength=itemViewList.size();
        for(int index=0;index<itemLength;index++){

        }
    }

    //获取内部选中item个数
    public void getAllNum(){
        // Only entries equal to 1 count, so any other value counts as unchecked.
        int checkedCount=0;
        for(int i=0;i<checkIndex.length;i++){
            if(checkIndex[i]==1){
                checkedCount++;
            }
        }
        this.checkItemNum=checkedCount;
    }

    @Override
    public void onTouchCheckListener(boolean isChecked, int index) {
        // The listener is told before checkIndex changes; index is the row's position from
        // addItemView and must be within checkIndex.
        expandsListener.expandsItemChangeListener(this.index,index,isChecked);
        if(isChecked){
            checkIndex[index]=1;
        }else{
            checkIndex[index]=0;
        }
        getAllNum();
        tvCheckNum.setText(checkItemNum+"");
    }

    /**
     * isCheckBox needs at least one entry per member, or indexing it throws; a null memberList
     * adds no rows but still stores the array. Calling this again adds more rows with indices
     * starting again at 0.
     */
    public void addItemView(List<VMember> memberList,int[] isCheckBox){
        checkIndex=isCheckBox;
        if(memberList!=null){
            for(int i=0;i<memberList.size();i++){
                ExpandedListItemView itemView=new ExpandedListItemView(context);
                // Ties the row to checkIndex[i], so its long presses update the matching entry.
                itemView.setIndex(i);
                itemView.setViewSource(memberList.get(i).getIcon(),memberList.get(i).getUserName(),isCheckBox[i]);
                itemView.setOnCheckItemListener(this);
                addContentView(itemView);
            }
        }
    }
}
