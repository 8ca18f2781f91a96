/*
 * Exercises generation B's tasks from start to end. Each test registers a member and a founder,
 * has the founder create a project with that member through the menu screens, and opens the
 * project's details from the projects tab. Tasks are made on CreateTaskActivity by typing content,
 * ticking members in a grid and turning picker wheels. They are then checked in the project's task
 * list, on the task details screen and in its operation log. Answered records the bus events from
 * the level and finish taps, so the test can wait for them before reading the log.
 */
package com.galvivel.galvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;


import com.galvivel.galvivel.view.module_main.MainActivity;
import com.galvivel.galvivel.view.module_menu.AddMemberActivity;
import com.galvivel.galvivel.view.module_menu.CreateProjectActivity;
import com.galvivel.galvivel.view.module_project.CreateTaskActivity;
import com.galvivel.galvivel.view.module_project.ProjectDetailsActivity;
import com.galvivel.galvivel.view.module_project.ProjectFragment;
import com.galvivel.galvivel.view.module_project.TaskDetailsActivity;

import com.galvivel.galvivel.presenter.g.c.h;

import io.rong.eventbus.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Generation B's tasks. */
@RunWith(RobolectricTestRunner.class)
public class TasksBTest {

    /**
     * Runs after each test, closing the screens and the chat login so the next test starts fresh.
     */
    @After
    public void tearDown() {
        Ui.closeAllAndLogOutOfChat();
    }

    @Test
    public void aTaskIsCreatedMarkedEditedAndDeleted() {
        // The member registers before the founder, so the founder can name a registered phone when
        // making the project.
        String memberPhone = Loopback.newPhone(), founderPhone = Loopback.newPhone();
        Ui.registerAndLogin(memberPhone, Ui.PASSWORD, "钱七");
        Ui.registerAndLogin(founderPhone, Ui.PASSWORD, "赵六");
        ProjectDetailsActivity details = project(founderPhone, "钱七", memberPhone);
        GridView members = (GridView) details.findViewById(R.id.gv_project_members_icons);
        // Waits for three cells in the project's member grid before any task is made.
        Loopback.await(() -> members.getAdapter() != null && members.getChildCount() == 3);

        Ui.click(details, R.id.iv_project_detail_add);
        CreateTaskActivity create = Ui.next(details, CreateTaskActivity.class);
        GridView ticks = (GridView) create.findViewById(R.id.gv_task_member);
        // The tick grid lists the founder first, then the member; later clicks tick cells by these
        // positions.
        assertEquals(Arrays.asList("赵六", "钱七"), Ui.shownTexts(ticks, R.id.tv_item_member_name));
        Ui.toolbarItem(create, R.id.action_create_task); // no content: nothing is sent
        assertFalse(create.isFinishing());
        Ui.type(create, R.id.et_project_task_content, "写周报");
        // Ticks the founder, the cell at index 0.
        ticks.getChildAt(0).performClick();
        // Next year keeps the deadline in the future, unlike the overdue test, which uses last
        // year.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        // Date wheel 0 is the year; on the time picker, wheel 0 is the hour and wheel 1 the
        // minute, giving 9:30.
        turn(create.findViewById(R.id.datePicker), 0, year); // next year's day on the wheels
        turn(create.findViewById(R.id.timePicker), 0, 9);
        turn(create.findViewById(R.id.timePicker), 1, 30);
        Ui.toolbarItem(create, R.id.action_create_task);
        Loopback.await(create::isFinishing);

        Ui.comeBack(details);
        ListView tasks = (ListView) details.findViewById(R.id.lv_project_detail);
        // Two children for one task: the list has one more row besides it, as the count falling to
        // 1 after the delete shows.
        Loopback.await(() -> tasks.getChildCount() == 2);
        View row = tasks.getChildAt(1);
        assertEquals("写周报", Ui.text(row, R.id.tv_item_task_content));
        String deadline = Ui.text(row, R.id.tv_item_task_time);
        // The deadline must start with the chosen year and end in " 9:30", with the hour unpadded;
        // the message shows the actual text if it fails.
        assertTrue(deadline, deadline.startsWith(year + "-") && deadline.endsWith(" 9:30"));
        row.performClick();
        TaskDetailsActivity task = Ui.next(details, TaskDetailsActivity.class);
        assertEquals("写周报", Ui.text(task, R.id.tv_project_task_content));
        assertEquals(deadline, Ui.text(task, R.id.tv_project_task_time));
        // The log fills in after the screen opens, so it is waited for rather than read at once.
        awaitLog(task, "创建了任务");
        // Opened before the taps, so their answer events are caught; the log is read only after
        // both have arrived.
        Answered answered = new Answered();
        Ui.click(task, R.id.iv_project_task_level);
        Loopback.await(() -> answered.all.stream().anyMatch(e -> e instanceof h.c));
        Ui.click(task, R.id.iv_project_task_icon_finish);
        Loopback.await(() -> answered.all.stream().anyMatch(e -> e instanceof h.d));
        answered.close();
        // Coming back to the screen is what makes it show the new log entries, listed oldest
        // first.
        Ui.comeBack(task);
        awaitLog(task, "创建了任务", "将任务设为紧急", "完成了任务");

        Ui.click(task, R.id.iv_project_edit);
        CreateTaskActivity edit = Ui.next(task, CreateTaskActivity.class);
        GridView editTicks = (GridView) edit.findViewById(R.id.gv_task_member);
        // The edit form loads the ticks asynchronously; two cells means both members are in.
        Loopback.await(() -> editTicks.getChildCount() == 2);
        editTicks.getChildAt(0).performClick(); // the founder leaves the task
        editTicks.getChildAt(1).performClick(); // the member joins it
        Ui.toolbarItem(edit, R.id.action_create_task);
        Loopback.await(edit::isFinishing);
        // The edit screen's result is handed back to the task screen, which then reloads its
        // members.
        Ui.deliverResult(edit, task);
        GridView taskMembers = (GridView) task.findViewById(R.id.gv_project_iocns);
        Loopback.await(() -> taskMembers.getChildCount() == 1);
        assertEquals("钱七", Ui.text(taskMembers.getChildAt(0), R.id.tv_item_member_name));
        Ui.comeBack(task);
        awaitLog(task, "创建了任务", "将任务设为紧急", "完成了任务", "编辑了任务的成员");

        Ui.click(task, R.id.iv_project_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Loopback.await(task::isFinishing);
        Ui.comeBack(details);
        // Back to one child, the non-task row, once the task is gone.
        Loopback.await(() -> tasks.getChildCount() == 1);
    }

    /**
     * Empty content and content of 241 characters are refused on the form and 240 is taken; no
     * ticked member is refused; an edit that leaves the task without members is refused by the server and the form
     * stays.
     */
    @Test
    public void theTaskFormsRulesHold() {
        String memberPhone = Loopback.newPhone(), founderPhone = Loopback.newPhone();
        Ui.registerAndLogin(memberPhone, Ui.PASSWORD, "钱七");
        Ui.registerAndLogin(founderPhone, Ui.PASSWORD, "赵六");
        ProjectDetailsActivity details = project(founderPhone, "钱七", memberPhone);
        GridView members = (GridView) details.findViewById(R.id.gv_project_members_icons);
        Loopback.await(() -> members.getAdapter() != null && members.getChildCount() == 3);
        Ui.click(details, R.id.iv_project_detail_add);
        CreateTaskActivity create = Ui.next(details, CreateTaskActivity.class);
        // 240 copies of one character; with one more appended below, the content is 241 characters
        // and is refused.
        String longest = String.join("", java.util.Collections.nCopies(240, "字"));
        Ui.type(create, R.id.et_project_task_content, longest + "字");
        Ui.toolbarItem(create, R.id.action_create_task);
        Ui.awaitSnackbar(create, "内容在240之间");
        Ui.type(create, R.id.et_project_task_content, longest);
        Ui.toolbarItem(create, R.id.action_create_task);
        // Content of 240 characters passes, but nothing is ticked yet, so the form asks for a
        // member and stays open.
        Ui.awaitSnackbar(create, "请选择成员");
        assertFalse(create.isFinishing());
        ((GridView) create.findViewById(R.id.gv_task_member)).getChildAt(1).performClick();
        Ui.type(create, R.id.et_project_task_content, "");
        Ui.toolbarItem(create, R.id.action_create_task); // empty content: refused without a message
        assertFalse(create.isFinishing());
        // Content of exactly 240 characters with one member ticked is accepted and the form
        // closes.
        Ui.type(create, R.id.et_project_task_content, longest);
        Ui.toolbarItem(create, R.id.action_create_task);
        Loopback.await(create::isFinishing);

        Ui.comeBack(details);
        ListView tasks = (ListView) details.findViewById(R.id.lv_project_detail);
        Loopback.await(() -> tasks.getChildCount() == 2);
        assertEquals(longest, Ui.text(tasks.getChildAt(1), R.id.tv_item_task_content));
        // The members column shows only the member ticked.
        assertEquals("钱七", Ui.text(tasks.getChildAt(1), R.id.tv_item_task_members));
        tasks.getChildAt(1).performClick();
        TaskDetailsActivity task = Ui.next(details, TaskDetailsActivity.class);
        Ui.click(task, R.id.iv_project_edit);
        CreateTaskActivity edit = Ui.next(task, CreateTaskActivity.class);
        GridView ticks = (GridView) edit.findViewById(R.id.gv_task_member);
        Loopback.await(() -> ticks.getChildCount() == 2);
        // Unticks the task's only member; the form sends the edit and the server's refusal keeps
        // it open.
        ticks.getChildAt(1).performClick();
        Ui.toolbarItem(edit, R.id.action_create_task);
        Ui.awaitSnackbar(edit, "编辑任务失败");
        assertFalse(edit.isFinishing());
    }

    /** A task whose deadline has passed keeps its level and its state: the taps do nothing, the log stays. */
    @Test
    public void anOverdueTaskKeepsItsLevelAndState() {
        String memberPhone = Loopback.newPhone(), founderPhone = Loopback.newPhone();
        Ui.registerAndLogin(memberPhone, Ui.PASSWORD, "钱七");
        Ui.registerAndLogin(founderPhone, Ui.PASSWORD, "赵六");
        ProjectDetailsActivity details = project(founderPhone, "钱七", memberPhone);
        GridView members = (GridView) details.findViewById(R.id.gv_project_members_icons);
        Loopback.await(() -> members.getAdapter() != null && members.getChildCount() == 3);
        Ui.click(details, R.id.iv_project_detail_add);
        CreateTaskActivity create = Ui.next(details, CreateTaskActivity.class);
        Ui.type(create, R.id.et_project_task_content, "去年的事");
        ((GridView) create.findViewById(R.id.gv_task_member)).getChildAt(0).performClick();
        // Last year's date puts the deadline in the past; time wheels are left as they are.
        turn(create.findViewById(R.id.datePicker), 0, Calendar.getInstance().get(Calendar.YEAR) - 1);
        Ui.toolbarItem(create, R.id.action_create_task);
        Loopback.await(create::isFinishing);
        Ui.comeBack(details);
        ListView tasks = (ListView) details.findViewById(R.id.lv_project_detail);
        Loopback.await(() -> tasks.getChildCount() == 2);
        tasks.getChildAt(1).performClick();
        TaskDetailsActivity task = Ui.next(details, TaskDetailsActivity.class);
        awaitLog(task, "创建了任务");
        Ui.click(task, R.id.iv_project_task_level);
        Ui.click(task, R.id.iv_project_task_icon_finish);
        // Nothing is awaited after these taps because none should change anything; settle gives
        // any answer time to arrive.
        Ui.settle();
        Ui.comeBack(task);
        Ui.settle();
        // The log still has only its creation entry, so neither tap was recorded.
        awaitLog(task, "创建了任务");
    }

    /** The events generation B's engines post on its bus while this is open. */
    public static final class Answered {
        /**
         * Copy-on-write because the bus adds while the test thread streams over the list.
         */
        final List<Object> all = new java.util.concurrent.CopyOnWriteArrayList<>();

        /**
         * Registers on construction; close must be called to stop collecting.
         */
        Answered() {
            EventBus.getDefault().register(this);
        }

        public void onEvent(Object event) {
            all.add(event);
        }

        void close() {
            EventBus.getDefault().unregister(this);
        }
    }

    /** The founder's main screen, a project made there with one member, and its details opened from the projects tab. */
    private static ProjectDetailsActivity project(String founderPhone, String memberName, String memberPhone) {
        MainActivity main = Ui.mainB(founderPhone);
        // The create-project item is on the main screen's toolbar.
        Ui.toolbarItem(main, R.id.action_create_project);
        CreateProjectActivity create = Ui.next(main, CreateProjectActivity.class);
        Ui.type(create, R.id.et_menu_project_name, "周报");
        Ui.click(create, R.id.ll_menu_create_project_members);
        AddMemberActivity add = Ui.next(create, AddMemberActivity.class);
        // The first row of the add-members list takes the one member.
        View line = ((ListView) add.findViewById(R.id.lv_menu_add_members)).getChildAt(0);
        ((TextView) line.findViewById(R.id.et_item_member_name)).setText(memberName);
        ((TextView) line.findViewById(R.id.et_item_member_phone)).setText(memberPhone);
        Ui.toolbarItem(add, R.id.action_commit);
        // The chosen members reach the project form through the add screen's result.
        Ui.deliverResult(add, create);
        Ui.toolbarItem(create, R.id.action_commit);
        Loopback.await(create::isFinishing);
        Ui.comeBack(main);
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        Ui.idle();
        // The fragment is found by type among the attached fragments, not by tag.
        ListView projects = (ListView) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ProjectFragment).findFirst().get().getView().findViewById(R.id.lv_project_list);
        // Waits for the one project the founder just made.
        Loopback.await(() -> projects.getAdapter() != null && projects.getChildCount() == 1);
        projects.performItemClick(projects.getChildAt(0), 0, 0);
        return Ui.next(main, ProjectDetailsActivity.class);
    }

    /** The user turns this wheel of the picker to this value. */
    private static void turn(View picker, int wheel, int value) {
        // The picker's child at this index is the NumberPicker for that wheel.
        NumberPicker numbers = (NumberPicker) ((android.view.ViewGroup) picker).getChildAt(wheel);
        int old = numbers.getValue();
        // setValue does not notify the change listener, so the listener is called by hand with the
        // old and new values, as a user's turn would.
        numbers.setValue(value);
        shadowOf(numbers).getOnValueChangeListener().onValueChange(numbers, old, value);
    }

    /** Waits until the task's log shows these entries, oldest first. */
    private static void awaitLog(TaskDetailsActivity task, String... entries) {
        // The log is rebuilt from its adapter on each poll; with no adapter yet the shown list is
        // empty, so the wait goes on.
        ListView log = (ListView) task.findViewById(R.id.lv_project_operation_log);
        Ui.awaitShown(Arrays.asList(entries), () -> {
            List<String> shown = new ArrayList<>();
            for (int i = 0; log.getAdapter() != null && i < log.getAdapter().getCount(); i++) {
                shown.add(Ui.text(log.getAdapter().getView(i, null, log), R.id.tv_item_log_content));
            }
            return shown;
        });
    }
}
