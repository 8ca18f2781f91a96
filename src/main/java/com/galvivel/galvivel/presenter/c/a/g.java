/*
 * Group management adapter whose list can be reordered by dragging, extended with one unsaved row,
 * renamed in place and shortened by deletion. Create, rename and delete go through engine p, and
 * their results are handled from d.a, d.b and d.c events. Rows with a null group id are unsaved;
 * saved rows carry the server id. Outstanding requests are tracked in adding, renaming and
 * deleting: listen() registers this adapter on the default EventBus before each request, and
 * settle() unregisters it once all three are empty. Reordering stays local, and a() and b() let
 * the screen decide whether and how to save it.
 */
package com.galvivel.galvivel.presenter.c.a;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.bean.VGroup;
import com.galvivel.galvivel.presenter.c.b.p;
import com.galvivel.galvivel.presenter.c.c.d;
import com.galvivel.galvivel.view.base.VBaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.rong.eventbus.EventBus;

/**
 * 分组管理列表：按住拖动柄上下拖动排序（a() 顺序是否变了，b() 现在的顺序）；c() 在最后加一行新分组，
 * 输入名称后经引擎 p 新建；编辑图标改名、删除图标删除（默认分组不能删），都经引擎 p。
 * 等引擎回答期间适配器自己订阅默认 EventBus（界面所用的），回答到齐后退订
 */
public class g extends RecyclerView.Adapter<g.ViewHolder> {

    private Context context;
    private com.galvivel.galvivel.presenter.c.e.c dragListener;
    private List<VGroup> list = new ArrayList<>();
    /**
     * 拖动过：顺序需要保存
     */
    private boolean changed;
    /**
     * 团队原来是否已有自定义分组
     */
    private boolean groupState;
    /**
     * The one saved group whose delete icon is never shown.
     */
    private String defaultGroupId;
    private String teamId;
    private String phone;
    private p engine;
    /**
     * listen and settle register and unregister this adapter on this bus, which is how the
     * onEventMainThread methods below get called.
     */
    private final EventBus eventBus = EventBus.getDefault();
    /**
     * 正在输入名称的分组（新建的或改名的）
     */
    private VGroup editing;
    /**
     * 等待回答：新建的分组，改名的分组 id → 原名，删除的位置（从 1 起；该位置已在等回答时取其后第一个空的）→ 分组 id
     */
    private final List<VGroup> adding = new ArrayList<>();
    private final Map<String, String> renaming = new HashMap<>();
    private final Map<Integer, String> deleting = new HashMap<>();

    public g(Context context, com.galvivel.galvivel.presenter.c.e.c dragListener) {
        this.context = context;
        this.dragListener = dragListener;
    }

    /**
     * 顺序是否被拖动改过
     */
    public boolean a() {
        return changed;
    }

    /**
     * 现在的顺序（已建好的分组，GROUPSN 为 "1".."n"）
     */
    public List<VGroup> b() {
        // Skips unsaved rows and renumbers GROUPSN over saved rows only, changing the shared
        // VGroup objects in place. With rows [A, new, B], A gets "1" and B gets "2".
        List<VGroup> groups = new ArrayList<>();
        for (VGroup group : list) {
            if (group.getGroupId() != null) {
                group.setGroupSn(String.valueOf(groups.size() + 1));
                groups.add(group);
            }
        }
        return groups;
    }

    public void a(boolean groupState) {
        this.groupState = groupState;
    }

    /**
     * Kept by reference, so drags, additions and removals here also change the caller's list.
     */
    public void a(List<VGroup> list) {
        this.list = list == null ? new ArrayList<VGroup>() : list;
        notifyDataSetChanged();
    }

    public void c(String defaultGroupId) {
        this.defaultGroupId = defaultGroupId;
    }

    public void b(String teamId) {
        this.teamId = teamId;
    }

    public void a(String phone) {
        this.phone = phone;
    }

    public void a(p engine) {
        this.engine = engine;
    }

    /**
     * 在最后加一行新分组，等待输入名称；已有一行在输入时不再加
     */
    public void c() {
        // An unsaved row that is not awaiting a create answer is still being typed. Focusing it
        // again, instead of adding another, keeps repeated calls from stacking up blank rows.
        for (VGroup group : list) {
            if (group.getGroupId() == null && !adding.contains(group)) {
                editing = group;
                notifyItemChanged(list.indexOf(group));
                return;
            }
        }
        VGroup group = new VGroup();
        group.setGroupName("");
        // The sn is provisional: a drag renumbers it, and b() skips this row while its id is null.
        group.setGroupSn(String.valueOf(list.size() + 1));
        list.add(group);
        // Set before the insert notification, so the bind of the new row starts editing it.
        editing = group;
        notifyItemInserted(list.size() - 1);
    }

    /**
     * 把 from 行拖到 to 行
     */
    public void a(int from, int to) {
        // Out-of-range or equal positions are ignored, so a drag callback with stale indexes
        // changes nothing.
        if (from < 0 || to < 0 || from >= list.size() || to >= list.size() || from == to) {
            return;
        }
        // Adjacent swaps shift every row between from and to by one, which matches
        // notifyItemMoved. Moving 0 to 2 turns [A, B, C] into [B, C, A].
        if (from < to) {
            for (int i = from; i < to; i++) {
                Collections.swap(list, i, i + 1);
            }
        } else {
            for (int i = from; i > to; i--) {
                Collections.swap(list, i, i - 1);
            }
        }
        // Renumbers every row, unsaved ones included, so each sn equals position + 1 after a drag.
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setGroupSn(String.valueOf(i + 1));
        }
        changed = true;
        notifyItemMoved(from, to);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewHolder holder = new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_group_manage, parent, false));
        // Only ACTION_DOWN starts a drag, so one press starts it once. Returning false leaves the
        // touch to the handle's normal handling.
        holder.drag.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN && dragListener != null) {
                    dragListener.onStartDrag(holder);
                }
                return false;
            }
        });
        holder.name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Covers both the keyboard's Done action and an Enter key event; event can be
                // null, hence the check before reading it.
                if (actionId == EditorInfo.IME_ACTION_DONE || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    finishEditing(holder);
                    return true;
                }
                return false;
            }
        });
        // Losing focus also finishes, so tapping elsewhere saves the same way as pressing Done.
        holder.name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    finishEditing(holder);
                }
            }
        });
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unsaved rows cannot be renamed. editing is set before startEditing, so a rebind
                // of this row keeps it in edit mode.
                if (holder.group != null && holder.group.getGroupId() != null) {
                    editing = holder.group;
                    startEditing(holder);
                }
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete(holder);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        VGroup group = list.get(position);
        holder.group = group;
        holder.name.setText(group.getGroupName());
        boolean saved = group.getGroupId() != null;
        holder.edit.setVisibility(saved ? View.VISIBLE : View.INVISIBLE);
        // saved is tested first so a null id is never dereferenced. The delete icon is hidden for
        // unsaved rows, for the default group and for any group whose delete is still pending,
        // which also prevents a second request.
        holder.delete.setVisibility(saved && !group.getGroupId().equals(defaultGroupId)
                && !deleting.containsValue(group.getGroupId()) ? View.VISIBLE : View.INVISIBLE);
        // Identity comparison: only the exact object being edited re-enters edit mode, and a
        // reused holder now showing another row is turned back to read-only.
        if (group == editing) {
            startEditing(holder);
        } else {
            holder.name.setEnabled(false);
            holder.name.setFocusable(false);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private void startEditing(final ViewHolder holder) {
        holder.name.setEnabled(true);
        holder.name.setFocusable(true);
        holder.name.setFocusableInTouchMode(true);
        // Posted so focus, cursor and keyboard are requested after the current bind or click has
        // finished and the field is enabled.
        holder.name.post(new Runnable() {
            @Override
            public void run() {
                holder.name.requestFocus();
                // Puts the cursor at the end of the current name.
                holder.name.setSelection(holder.name.getText().length());
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(holder.name, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }

    /**
     * 输入结束：新分组有名称时新建、没有时去掉这一行；已有分组名称变了时改名
     */
    private void finishEditing(ViewHolder holder) {
        VGroup group = holder.group;
        // A second trigger, such as Done followed by focus loss, does nothing, because the first
        // call already disabled the field.
        if (group == null || !holder.name.isEnabled()) {
            return;
        }
        if (group == editing) {
            editing = null;
        }
        // Trimmed, so a name of only spaces counts as empty: a new row is dropped and a rename is
        // reverted.
        String name = holder.name.getText().toString().trim();
        holder.name.setEnabled(false);
        holder.name.setFocusable(false);
        if (group.getGroupId() == null) {
            // With no engine a new row cannot be saved, so it is dropped just like one with an
            // empty name.
            if (name.isEmpty() || engine == null) {
                int index = list.indexOf(group);
                if (index >= 0) {
                    list.remove(index);
                    notifyItemRemoved(index);
                }
                return;
            }
            group.setGroupName(name);
            holder.name.setText(name);
            // Added before the request so the answer handler can find it. listen() also runs
            // before the request, so the adapter is registered before any answer is posted.
            adding.add(group);
            listen();
            engine.a(teamId, name);
        } else {
            String old = group.getGroupName();
            // An empty, unchanged or engine-less rename restores the old text and sends nothing.
            if (name.isEmpty() || name.equals(old) || engine == null) {
                holder.name.setText(old);
                return;
            }
            // An existing entry is kept, so the stored name is the one from before the first
            // rename that is still awaiting an answer.
            if (!renaming.containsKey(group.getGroupId())) {
                renaming.put(group.getGroupId(), old);
            }
            // Shown at once. The d.c handler puts the stored name back if the rename fails.
            group.setGroupName(name);
            holder.name.setText(name);
            listen();
            engine.b(group.getGroupId(), name);
        }
    }

    private void confirmDelete(final ViewHolder holder) {
        final VGroup group = holder.group;
        // Unsaved rows, a missing engine or an already pending delete show no dialog.
        if (group == null || group.getGroupId() == null || engine == null || deleting.containsValue(group.getGroupId())) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle("删除分组")
                .setMessage("删除“" + group.getGroupName() + "”后，组内成员移入默认分组")
                .setNegativeButton(R.string.label_cancel, null)
                .setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Looked up again when OK is pressed, since the row may have moved or gone
                        // while the dialog was open.
                        int index = list.indexOf(group);
                        if (index < 0 || deleting.containsValue(group.getGroupId())) {
                            return;
                        }
                        // 1-based, and moved past any key still awaiting an answer. With key 3
                        // pending, deleting the row at index 2 sends 4.
                        int position = index + 1;
                        while (deleting.containsKey(position)) {
                            position++;
                        }
                        deleting.put(position, group.getGroupId());
                        listen();
                        // Rebinding hides this row's delete icon now that its id is in deleting.
                        notifyItemChanged(index);
                        // The d.b handler looks this position up again in deleting through
                        // event.c().
                        engine.a(group.getGroupId(), position);
                    }
                })
                .show();
    }

    /**
     * 新建分组的回答：成功时记下分组 id，失败时去掉这一行
     */
    public void onEventMainThread(d.a event) {
        VGroup group = null;
        for (VGroup pending : adding) {
            // Each pending group is matched by comparing its name with event.c(); the first match
            // in adding is taken.
            if (pending.getGroupName().equals(event.c())) {
                group = pending;
                break;
            }
        }
        // An answer that matches nothing pending changes no row, but settle still runs.
        if (group != null) {
            adding.remove(group);
            int index = list.indexOf(group);
            if (event.a()) {
                // Once the id is set the row counts as saved: the edit and delete icons appear on
                // rebind, and b() includes it.
                group.setGroupId(event.d());
                if (index >= 0) {
                    notifyItemChanged(index);
                }
            } else {
                if (index >= 0) {
                    list.remove(index);
                    notifyItemRemoved(index);
                }
                toast(event.b());
            }
        }
        // Runs after every answer, so the adapter unregisters as soon as nothing is pending.
        settle();
    }

    /**
     * 删除分组的回答：成功时去掉该分组
     */
    public void onEventMainThread(d.b event) {
        // Removing the entry frees its position for later requests. An unknown key gives null and
        // changes nothing.
        String groupId = deleting.remove(event.c());
        if (groupId != null) {
            // Found by id, since the row may have moved after the request.
            int index = indexOf(groupId);
            if (event.a()) {
                if (index >= 0) {
                    list.remove(index);
                    notifyItemRemoved(index);
                    // Renumbers so each sn stays position + 1 after the removal.
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setGroupSn(String.valueOf(i + 1));
                    }
                }
            } else {
                // Rebinding brings the delete icon back, because the id has already left deleting.
                if (index >= 0) {
                    notifyItemChanged(index);
                }
                toast(event.b());
            }
        }
        settle();
    }

    /**
     * 改名的回答：失败时恢复原名（界面提示失败）
     */
    public void onEventMainThread(d.c event) {
        // A successful rename only drops the entry, since the row already shows the new name.
        String old = renaming.remove(event.c());
        if (old != null && !event.a()) {
            int index = indexOf(event.c());
            if (index >= 0) {
                list.get(index).setGroupName(old);
                notifyItemChanged(index);
            }
        }
        settle();
    }

    /**
     * Linear scan by id; returns -1 when the group is no longer in the list.
     */
    private int indexOf(String groupId) {
        for (int i = 0; i < list.size(); i++) {
            if (groupId.equals(list.get(i).getGroupId())) {
                return i;
            }
        }
        return -1;
    }

    private void listen() {
        // Guarded so several outstanding requests register this adapter only once.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    private void settle() {
        // Unregisters only when all three pending collections are empty, so one answer does not
        // stop the others from arriving.
        if (adding.isEmpty() && renaming.isEmpty() && deleting.isEmpty() && eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
    }

    /**
     * 用界面共用的提示（与其他界面的提示不重复）
     */
    private void toast(String message) {
        // A null message shows nothing.
        if (message == null) {
            return;
        }
        // Uses the activity's own showToast when the context is a VBaseActivity, and a short Toast
        // otherwise.
        if (context instanceof VBaseActivity) {
            ((VBaseActivity) context).showToast(message);
        } else {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView drag;
        EditText name;
        ImageView edit;
        ImageView delete;
        /**
         * Set on every bind. The listeners created once in onCreateViewHolder read it to know
         * which group the holder shows now.
         */
        VGroup group;

        ViewHolder(View itemView) {
            super(itemView);
            drag = (ImageView) itemView.findViewById(R.id.iv_item_group_drag);
            name = (EditText) itemView.findViewById(R.id.et_item_group_name);
            edit = (ImageView) itemView.findViewById(R.id.iv_item_group_edit);
            delete = (ImageView) itemView.findViewById(R.id.iv_item_group_delete);
        }
    }
}
