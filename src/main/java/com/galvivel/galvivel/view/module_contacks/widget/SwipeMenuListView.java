/*
 * A ListView whose rows open a menu of buttons when they are swiped to the left. setAdapter wraps
 * the caller's adapter so that each row view sits beside its menu (built by the SwipeMenuCreator);
 * a horizontal drag moves the row, and on release the menu opens fully if it is more than half out,
 * else it closes. Only one menu is open at a time: a touch anywhere but on the open menu closes it
 * and goes no further. A tap on a menu button reports the row's adapter position (header views not
 * counted), the menu and the button's index to the OnMenuItemClickListener.
 *
 * The lists given by setTeamList, setContactsList and setMemberList say which rows may swipe: the
 * rows start with the teams (never swiped), then come the contacts or members, of which the
 * placeholders (contact id "tag", member tag "tag", the group headers) do not swipe either. With
 * none of them given, every row swipes. The bar given by setSortbar lies over the right edge where
 * the menus open, so it is hidden while a menu is out.
 */
package com.galvivel.galvivel.view.module_contacks.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import com.galvivel.galvivel.bean.VContacts;
import com.galvivel.galvivel.bean.VMember;
import com.galvivel.galvivel.bean.VTeam;

import java.util.List;

public class SwipeMenuListView extends ListView {
    /**
     * Direction of the current gesture: NONE until the finger passes touchSlop, then SWIPE (the
     * row follows the finger) or SCROLL (the list scrolls and the row never swipes) for the rest
     * of the gesture.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_SWIPE = 1;
    private static final int STATE_SCROLL = 2;

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private List<VTeam> teamList;
    private List<VContacts> contactsList;
    private List<VMember> memberList;
    private SortBar sortBar;
    /**
     * 是否由本列表隐藏了排序栏（只恢复自己隐藏的）
     */
    private boolean sortBarHidden;

    private int touchSlop;
    /**
     * Taken when a gesture starts. Both the direction decision and the dragged offset are measured
     * from here.
     */
    private float downX;
    private float downY;
    private int state = STATE_NONE;
    /**
     * 本次手势只用来收起已打开的菜单，后续事件都吃掉
     */
    private boolean swallow;
    /**
     * 手指按下的可滑动行，和按下时它已滑出的距离
     */
    private MenuRow touchRow;
    private int startOffset;
    /**
     * 当前打开菜单的行
     */
    private MenuRow openRow;

    public SwipeMenuListView(Context context) {
        super(context);
        init();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Rows made for the old adapter are dropped, so no row is treated as open any more.
        openRow = null;
        // Every row the caller's adapter gives is wrapped in a MenuRow, and getWrappedAdapter
        // gives back the caller's adapter.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    /**
     * 团队行排在最前面，不能滑动
     */
    public void setTeamList(List<VTeam> teamList) {
        this.teamList = teamList;
    }

    /**
     * 团队之后的联系人行（不分组时）；替换成员列表
     */
    public void setContactsList(List<VContacts> contactsList) {
        this.contactsList = contactsList;
        this.memberList = null;
    }

    /**
     * 团队之后的成员行（分组时，含组标题）；替换联系人列表
     */
    public void setMemberList(List<VMember> memberList) {
        this.memberList = memberList;
        this.contactsList = null;
    }

    public void setSortbar(SortBar sortBar) {
        this.sortBar = sortBar;
    }

    /**
     * 该位置（不含头部）的行能否滑出菜单
     */
    private boolean canSwipe(int position) {
        int teams = teamList == null ? 0 : teamList.size();
        // With 2 teams, positions 0 and 1 never swipe, and position 2 is index 0 of the members or
        // contacts.
        if (position < teams) {
            return false;
        }
        int index = position - teams;
        if (memberList != null) {
            // A row past the end of the list does not swipe either.
            return index < memberList.size() && !"tag".equals(memberList.get(index).getTag());
        }
        if (contactsList != null) {
            return index < contactsList.size() && !"tag".equals(contactsList.get(index).getId());
        }
        // With no member or contact list, rows past the teams swipe only when no team list was
        // given: no lists at all lets every row swipe, and teams alone lets none.
        return teamList == null;
    }

    private MenuRow rowAt(float x, float y) {
        // pointToPosition counts header views too, so the child index is found from the first
        // visible position.
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof MenuRow ? (MenuRow) child : null;
    }

    private void updateSortBar(boolean menuOut) {
        if (sortBar == null) {
            return;
        }
        if (menuOut && sortBar.getVisibility() == VISIBLE) {
            sortBar.setVisibility(INVISIBLE);
            sortBarHidden = true;
        } else if (!menuOut && sortBarHidden) {
            sortBar.setVisibility(VISIBLE);
            sortBarHidden = false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Every gesture passes through here first, even when a child will take it, so
                // per-gesture state is reset on its ACTION_DOWN.
                downX = ev.getX();
                downY = ev.getY();
                state = STATE_NONE;
                swallow = false;
                MenuRow row = rowAt(downX, downY);
                // A touch counts as on the open menu only inside that row and right of the menu's
                // left edge: with the row's right at 1080 and offset 300, x must be at least 780.
                if (openRow != null && !(row == openRow && downX >= openRow.getRight() - openRow.offset)) {
                    // 点在打开的菜单以外：收起它，这次手势不再往下传
                    openRow.close();
                    touchRow = null;
                    swallow = true;
                    // Intercepting on ACTION_DOWN sends this and the rest of the gesture to
                    // onTouchEvent, where swallow eats it; no child sees any of it.
                    return true;
                }
                // Only a row with a non-empty menu that canSwipe allows is tracked; any other
                // touch is left to the list and the row's children.
                touchRow = row != null && row.menuWidth() > 0 && canSwipe(row.position) ? row : null;
                // Remembering the offset at the touch lets a drag on an open menu carry on from
                // where it stands.
                startOffset = touchRow == null ? 0 : touchRow.offset;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once the gesture is a swipe, the list takes it from the row's children, such as
                // the menu buttons.
                if (startSwipe(ev)) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (swallow) {
            // The swallowed gesture ends on its UP or CANCEL; the next ACTION_DOWN starts afresh.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                swallow = false;
            }
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                if (startSwipe(ev)) {
                    // Leftward movement opens the menu: startOffset 0, downX 900 and x 750 give
                    // 150, and setOffset clamps any result to the range 0 to menuWidth.
                    touchRow.setOffset(startOffset + (int) (downX - ev.getX()));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == STATE_SWIPE) {
                    state = STATE_NONE;
                    // 滑出超过一半就打开，否则收回
                    if (touchRow.offset > touchRow.menuWidth() / 2) {
                        touchRow.open();
                    } else {
                        touchRow.close();
                    }
                    // The ACTION_UP is kept from ListView, so ending a swipe never clicks the
                    // item.
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 横向移动超过阈值且多于纵向时，这次手势归行的滑动：列表自己的点击、长按被取消，
     * 父容器也不得再拦截。返回是否处于滑动中。
     */
    private boolean startSwipe(MotionEvent ev) {
        // The direction is settled once per gesture. After that, this only reports whether the
        // gesture is a swipe, and without a touchRow a gesture never becomes one.
        if (state != STATE_NONE || touchRow == null) {
            return state == STATE_SWIPE;
        }
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        // Vertical movement wins ties, and once past touchSlop it locks the gesture into
        // scrolling.
        if (dy > touchSlop && dy >= dx) {
            state = STATE_SCROLL;
        } else if (dx > touchSlop && dx > dy) {
            state = STATE_SWIPE;
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            return true;
        }
        return false;
    }

    /**
     * 菜单按钮点击的回调
     */
    public interface OnMenuItemClickListener {
        /**
         * @param position 行在适配器中的位置（不含头部）
         * @param menu     该行的菜单
         * @param index    按钮下标
         * @return true 菜单保持打开，false 收起
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * 一行：左边是适配器给的内容，右边紧挨着菜单；offset 是两者一起左移的距离
     */
    private class MenuRow extends ViewGroup {
        private View content;
        private LinearLayout menuView;
        private SwipeMenu menu;
        /**
         * The caller's adapter position this row last showed, set by bind and reported on menu
         * clicks.
         */
        int position;
        /**
         * How far content and menu are shifted left, from 0 (closed) to menuWidth (fully open).
         */
        int offset;
        private ValueAnimator animator;

        MenuRow(Context context) {
            super(context);
            // The creator runs once per MenuRow, not once per position, so a recycled row keeps
            // the menu it was built with.
            menu = new SwipeMenu();
            if (menuCreator != null) {
                menuCreator.create(menu);
            }
            menuView = new LinearLayout(context);
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                SwipeMenuItem item = items.get(i);
                ImageView button = new ImageView(context);
                button.setBackgroundDrawable(item.getBackground());
                button.setImageDrawable(item.getIcon());
                button.setScaleType(ImageView.ScaleType.CENTER);
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is read at click time, so it is the row's current position even
                        // after recycling; a missing listener or a false result closes the menu.
                        if (onMenuItemClickListener == null
                                || !onMenuItemClickListener.onMenuItemClick(position, menu, index)) {
                            close();
                        }
                    }
                });
                // Each button is as wide as its item's pixel width and as tall as the row.
                menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
            }
            addView(menuView);
        }

        void setContent(View view) {
            // The caller's adapter recycled the very view this row already holds, so nothing
            // moves.
            if (view == content) {
                return;
            }
            if (content != null) {
                removeView(content);
            }
            // A view can have only one parent, and addView throws if it still has one.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            content = view;
            addView(content, 0);
        }

        /**
         * 换到另一位置时立即收起
         */
        void bind(int position) {
            // Rebinding the same position, as after a data change, keeps the row's offset; a new
            // position stops any slide and snaps the row closed.
            if (this.position != position) {
                this.position = position;
                if (animator != null) {
                    animator.cancel();
                }
                if (openRow == this) {
                    openRow = null;
                }
                setOffset(0);
            }
        }

        int menuWidth() {
            int width = 0;
            for (SwipeMenuItem item : menu.getMenuItems()) {
                width += item.getWidth();
            }
            return width;
        }

        void setOffset(int offset) {
            // The offset is clamped to the range 0 to menuWidth and applied at once by moving the
            // children, with no new layout pass.
            this.offset = Math.max(0, Math.min(menuWidth(), offset));
            layoutParts();
            // The bar stays hidden while this row shows any of its menu or another row is open.
            updateSortBar(this.offset > 0 || (openRow != null && openRow != this));
        }

        void open() {
            // Opening one row closes any other, so at most one row is open.
            if (openRow != null && openRow != this) {
                openRow.close();
            }
            openRow = this;
            animateTo(menuWidth());
        }

        void close() {
            // openRow is released when the close starts, not when the slide ends.
            if (openRow == this) {
                openRow = null;
            }
            animateTo(0);
        }

        private void animateTo(int target) {
            if (animator != null) {
                animator.cancel();
            }
            animator = ValueAnimator.ofInt(offset, target);
            animator.setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setOffset((Integer) animation.getAnimatedValue());
                }
            });
            animator.start();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The content's height follows its own layout params, or wraps its content when it has
            // none; its width is always the row's.
            ViewGroup.LayoutParams lp = content.getLayoutParams();
            int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0,
                    lp == null ? LayoutParams.WRAP_CONTENT : lp.height);
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), childHeightSpec);
            int height = content.getMeasuredHeight();
            // The menu gets the sum of the item widths and the content's height, so the buttons
            // fill the row's height.
            menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            layoutParts();
        }

        private void layoutParts() {
            if (content == null) {
                return;
            }
            int width = getWidth();
            int height = getHeight();
            // With width 1080 and offset 300, content spans -300 to 780 and the menu spans 780 to
            // 1080.
            content.layout(-offset, 0, width - offset, height);
            menuView.layout(width - offset, 0, width - offset + menuView.getMeasuredWidth(), height);
        }
    }

    /**
     * 把调用方的适配器包一层：每个内容视图放进 MenuRow
     */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The row's old content is passed back as convertView, so the caller's adapter can
            // recycle its own view too.
            MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : new MenuRow(getContext());
            row.setContent(adapter.getView(position, row.content, parent));
            row.bind(position);
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go straight to the caller's adapter, so its notifyDataSetChanged refreshes
            // this list.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            // View types pass through unchanged, so a recycled row's old content is always of the
            // type the caller's adapter expects for that position.
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
