/*
 * Drives generation B's search screens and explore tab under Robolectric against the loopback
 * server. A fixture registers a friend and the user, then makes a team, a contact, a project and a
 * task whose names all contain 团队. It waits for each engine's answer event before the next step,
 * so the project id it gets back can be used for the task. The search tests open search from the
 * main toolbar, type and commit a query, and wait until the result frames show. They then count
 * the rows in each frame and tap hits to check which screen opens and with which extras. The
 * explore test reads each inner tab's list adapter directly.
 */
package com.galvivel.galvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.galvivel.galvivel.bean.VExplore;
import com.galvivel.galvivel.engine.main.CreateTeamEngine;
import com.galvivel.galvivel.engine.main.events.CreateTeamEvent;
import com.galvivel.galvivel.view.module_contacks.ContactsMessageActivity;
import com.galvivel.galvivel.view.module_contacks.TeamListActivity;
import com.galvivel.galvivel.view.module_explore.ExploreItemFragment;
import com.galvivel.galvivel.view.module_main.MainActivity;
import com.galvivel.galvivel.view.module_project.ProjectDetailsActivity;
import com.galvivel.galvivel.view.module_project.ShowWebActivity;
import com.galvivel.galvivel.view.module_project.TaskDetailsActivity;
import com.galvivel.galvivel.view.module_search.SearchActivity;
import com.galvivel.galvivel.view.module_search.SearchSingleActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.LongSupplier;

import io.rong.eventbus.EventBus;

/** Generation B's search and explore tab. */
@RunWith(RobolectricTestRunner.class)
public class SearchExploreBTest {
    /**
     * JUnit makes a new instance for each test, so each test gets a new phone and registers its
     * own user.
     */
    private final String phone = Loopback.newPhone();

    /**
     * Runs after each test, so the screens and chat login of one test do not carry into the next.
     */
    @After
    public void tearDown() {
        Ui.closeAllAndLogOutOfChat();
    }

    /** Every event of this type that an engine posts on the bus it was given, while it runs. */
    public static final class Answers {
        /**
         * Synchronized because the bus may call onEvent while first() reads on the test thread;
         * first() also locks the list while it iterates, as a synchronized list requires.
         */
        private final List<Object> posted = Collections.synchronizedList(new ArrayList<>());

        /**
         * The Object parameter matches any posted event type, so everything posted while this is
         * registered is recorded.
         */
        public void onEvent(Object event) {
            posted.add(event);
        }

        /** What the engine answered to call, an event of this type that must be a success. */
        static <T extends com.galvivel.galvivel.presenter.Event<?>> T of(Class<T> type, Consumer<EventBus> call) {
            // A new collector for each call, so events from an earlier call can't satisfy this
            // wait.
            Answers answers = new Answers();
            // Registered before the call runs, so an answer posted at once is not missed.
            EventBus.getDefault().register(answers);
            try {
                call.accept(EventBus.getDefault());
                Loopback.await(() -> answers.first(type) != null);
                T answer = answers.first(type);
                // Fails the test, with b() as its message, unless a() holds.
                assertTrue(answer.b(), answer.a());
                return answer;
            } finally {
                // Unregistered even when the wait or the assertion throws, so a stale subscriber
                // doesn't go on collecting.
                EventBus.getDefault().unregister(answers);
            }
        }

        /**
         * Returns the earliest recorded event of the type, counting subclasses because isInstance
         * is used, or null while there is none yet.
         */
        private <T> T first(Class<T> type) {
            synchronized (posted) {
                for (Object event : posted) {
                    if (type.isInstance(event)) {
                        return type.cast(event);
                    }
                }
            }
            return null;
        }
    }

    /**
     * The user's generation B main screen, with a contact 团队助理, a team 团队甲, a project 团队计划
     * and in it a task 团队周会纪要: each holds "团队", as do four explore items.
     */
    private MainActivity userWithOneOfEach() {
        // A second account whose display name holds the search term, so a contact hit is possible.
        String friend = Loopback.newPhone();
        Ui.registerAndLogin(friend, Ui.PASSWORD, "团队助理");
        // The user's id from registration goes into the team creation below.
        String userId = Ui.registerAndLogin(phone, Ui.PASSWORD, "林七");
        MainActivity main = Ui.mainB(phone);
        // CreateTeamEngine is given the greenrobot bus, not generation B's, so its answer is read
        // through Loopback.Events rather than Answers; the finally block closes it even if the
        // wait fails.
        Loopback.Events events = new Loopback.Events();
        try {
            new CreateTeamEngine(Ui.app(), de.greenrobot.event.EventBus.getDefault()).createTeam("团队甲", "简介", phone, "", userId);
            events.next(CreateTeamEvent.CreateTeamAddTeam.class);
        } finally {
            events.close();
        }
        // Each Answers.of step runs one engine on the bus it is handed and blocks until that
        // engine's answer event arrives, which keeps the steps in order.
        Answers.of(com.galvivel.galvivel.presenter.c.c.a.a_2.class,
                bus -> new com.galvivel.galvivel.presenter.c.b.a(Ui.app(), bus).a("团队助理", friend, "0"));
        // c() of the answer is kept as the project id; the task below is created inside this
        // project, so this step has to come first.
        String projectId = Answers.of(com.galvivel.galvivel.presenter.g.c.b.a.class,
                bus -> new com.galvivel.galvivel.presenter.g.b.b(Ui.app(), bus).a("团队计划", "简介", new ArrayList<>(), phone)).c();
        // The only member entry is keyed MEMBERPHONE with the user's own phone.
        Map<String, Object> member = new HashMap<>();
        member.put("MEMBERPHONE", phone);
        Answers.of(com.galvivel.galvivel.presenter.g.c.c.a.class,
                bus -> new com.galvivel.galvivel.presenter.g.b.e(Ui.app(), bus).a(projectId, "团队周会纪要", "2030-1-5 10:0",
                        Collections.singletonList(member)));
        // Returns the main screen opened before the data was made; search queries the server when
        // run, so the new items are found.
        return main;
    }

    /** The toolbar's search, opened from the main screen. */
    private static SearchActivity search(MainActivity main) {
        // The search entry is a toolbar menu item; assertTrue checks that the menu handled the
        // action.
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.tb_main);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_search, 0));
        return Ui.next(main, SearchActivity.class);
    }

    private static void query(Activity search, String text) {
        Ui.type(search, R.id.et_search_text, text);
        // Lets queued main-looper work from the typing run before the commit tap.
        Ui.idle();
        Ui.click(search, R.id.tv_search_commit);
    }

    private static boolean shown(Activity screen, int id) {
        // Needs a view with that id on the screen, otherwise it throws NullPointerException.
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Taps the first hit of a result frame. */
    private static void tapFirstHit(Activity search, int frame) {
        // The frame is searched for its ListView, since the frame itself is a container.
        ListView list = (ListView) Ui.find(search.findViewById(frame), ListView.class);
        // The header count is the first data position; for example, with one header the tap goes
        // to position 1.
        int position = list.getHeaderViewsCount();
        // The row view comes from the adapter, not from the list's children, so the tap works even
        // before the list is laid out.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Ui.idle();
    }

    private static int count(Activity search, int frame) {
        ListView list = (ListView) Ui.find(search.findViewById(frame), ListView.class);
        // Headers and footers are taken off the adapter's count; for example, 4 adapter rows with
        // one header and no footer give 3. A list with no adapter yet counts as 0.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    // ---- search

    @Test
    public void searchFindsEachKindAndEachHitOpensItsScreen() {
        MainActivity main = userWithOneOfEach();
        SearchActivity search = search(main);
        query(search, "团队");
        int[] frames = {R.id.frame_contact, R.id.frame_team, R.id.frame_project, R.id.frame_task, R.id.frame_explore};
        // Each frame becomes visible only once its results are in, so the counts below wait for
        // all five.
        Loopback.await(() -> Arrays.stream(frames).allMatch(frame -> shown(search, frame)));
        assertEquals(1, count(search, R.id.frame_contact));
        assertEquals(1, count(search, R.id.frame_team));
        assertEquals(1, count(search, R.id.frame_project));
        assertEquals(1, count(search, R.id.frame_task));
        assertEquals(3, count(search, R.id.frame_explore)); // of 4: the first three, and "搜索更多"

        // Each opened screen is finished before the next tap, so that tap comes from the search
        // screen again.
        tapFirstHit(search, R.id.frame_contact);
        ContactsMessageActivity person = Ui.next(search, ContactsMessageActivity.class);
        person.finish();
        tapFirstHit(search, R.id.frame_team);
        TeamListActivity team = Ui.next(search, TeamListActivity.class);
        // The team screen gets its name through the TEAMNAME extra.
        assertEquals("团队甲", team.getIntent().getStringExtra("TEAMNAME"));
        team.finish();
        tapFirstHit(search, R.id.frame_project);
        Ui.next(search, ProjectDetailsActivity.class).finish();
        tapFirstHit(search, R.id.frame_task);
        Ui.next(search, TaskDetailsActivity.class).finish();
        tapFirstHit(search, R.id.frame_explore);
        // The explore hit opens a web screen whose address arrives in the SHOWURI extra.
        ShowWebActivity web = Ui.next(search, ShowWebActivity.class);
        assertEquals("https://print.service.example/", web.getIntent().getStringExtra("SHOWURI"));
    }

    @Test
    public void twoTaskHitsTappedBeforeAnyAnswerOpenOnlyTheSecondWithItsOwnMembers() {
        // A second project, 团队计划二, adds a guest member, and its task 团队月度总结 is given only to that
        // guest. The two task hits then have different member lists.
        MainActivity main = userWithOneOfEach();
        Map<String, String> guest = new HashMap<>();
        guest.put("NAME", "团队顾问");
        guest.put("PHONE", Loopback.newPhone());
        String projectId = Answers.of(com.galvivel.galvivel.presenter.g.c.b.a.class, bus -> new com.galvivel.galvivel.presenter.g.b.b(
                Ui.app(), bus).a("团队计划二", "简介", new ArrayList<>(Collections.singletonList(guest)), phone)).c();
        Map<String, Object> member = new HashMap<>();
        member.put("MEMBERPHONE", guest.get("PHONE"));
        Answers.of(com.galvivel.galvivel.presenter.g.c.c.a.class, bus -> new com.galvivel.galvivel.presenter.g.b.e(Ui.app(), bus)
                .a(projectId, "团队月度总结", "2030-1-6 10:0", Collections.singletonList(member)));
        SearchActivity search = search(main);
        query(search, "团队");
        // Waits for both task hits, the fixture's and the one just made.
        Loopback.await(() -> count(search, R.id.frame_task) == 2);
        ListView tasks = (ListView) Ui.find(search.findViewById(R.id.frame_task), ListView.class);
        // Registered before the taps, so every answer produced by the tapped rows is counted.
        Answers answers = new Answers();
        EventBus.getDefault().register(answers);
        // Positions 1 and 2 are used as given, which takes one header row above the hits; both
        // taps go in before any answer comes back.
        tasks.performItemClick(tasks.getAdapter().getView(1, null, tasks), 1, 1);
        tasks.performItemClick(tasks.getAdapter().getView(2, null, tasks), 2, 2);
        // Only the task of the second tap, with its guest as the only member, is expected on the
        // details screen.
        TaskDetailsActivity task = Ui.next(search, TaskDetailsActivity.class);
        assertEquals("团队月度总结", Ui.text(task, R.id.tv_project_task_content));
        assertEquals(Collections.singletonList("团队顾问"), Ui.shownTexts((GridView) task.findViewById(R.id.gv_project_iocns), R.id.tv_item_member_name));
        // Counts events of either of the two answer classes; the test expects four after the first
        // two taps and eight after two more.
        LongSupplier memberAnswers = () -> answers.posted.stream().filter(e -> e instanceof com.galvivel.galvivel.presenter.g.c.d.c
                || e instanceof com.galvivel.galvivel.presenter.g.c.d.d_2).count();
        Loopback.await(() -> memberAnswers.getAsLong() == 4);
        // The same hit is tapped twice more to check that repeated taps on one row also open a
        // single screen.
        tasks.performItemClick(tasks.getAdapter().getView(2, null, tasks), 2, 2);
        tasks.performItemClick(tasks.getAdapter().getView(2, null, tasks), 2, 2);
        Loopback.await(() -> memberAnswers.getAsLong() == 8);
        EventBus.getDefault().unregister(answers);
        Ui.idle();
        // Each getNextStartedActivity call removes the intent it returns, so this pair asserts
        // that exactly one more task screen is queued after the repeated taps.
        assertEquals(TaskDetailsActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void aCategoryOpensTheSingleSearchWithOnlyThatCategory() {
        SearchActivity search = search(userWithOneOfEach());
        // The project category icon opens the single-category search instead of filtering the
        // current screen.
        Ui.click(search, R.id.iv_search_project);
        SearchSingleActivity single = Ui.next(search, SearchSingleActivity.class);
        query(single, "团队");
        Loopback.await(() -> shown(single, R.id.frame_project));
        assertEquals(1, count(single, R.id.frame_project));
        for (int other : new int[]{R.id.frame_contact, R.id.frame_team, R.id.frame_task, R.id.frame_explore}) {
            // The other frames must be hidden and must also hold no list at all, not just an empty
            // one.
            assertTrue(!shown(single, other) && Ui.find(single.findViewById(other), ListView.class) == null);
        }
        tapFirstHit(single, R.id.frame_project);
        Ui.next(single, ProjectDetailsActivity.class);
    }

    @Test
    public void aQueryWithNoHitShowsTheEmptyState() {
        SearchActivity search = search(userWithOneOfEach());
        query(search, "没有这样的内容");
        // The empty-state image is the signal that the query has been answered with no hits.
        Loopback.await(() -> shown(search, R.id.iv_search_nothing));
        for (int frame : new int[]{R.id.frame_contact, R.id.frame_team, R.id.frame_project, R.id.frame_task, R.id.frame_explore}) {
            assertTrue(!shown(search, frame));
        }
    }

    // ---- explore

    /** The explore tab's page of this inner tab: the items its list shows. */
    private static List<VExplore> items(ViewPager pages, int tab) {
        // The page's fragment must already have a view, so the page has to be created before this
        // is called; getView would otherwise be null.
        ExploreItemFragment page = (ExploreItemFragment) ((android.support.v4.app.FragmentPagerAdapter) pages.getAdapter()).getItem(tab);
        ListView list = (ListView) page.getView().findViewById(R.id.lv_explore_list);
        List<VExplore> items = new ArrayList<>();
        // Reads every adapter item; this list has no header or footer views subtracted.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add((VExplore) list.getAdapter().getItem(i));
        }
        return items;
    }

    private static List<String> titles(List<VExplore> items) {
        List<String> titles = new ArrayList<>();
        for (VExplore item : items) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    @Test
    public void exploreTabShowsTheServersItemsBySnInFourTabsAndATapOpensTheItem() {
        Ui.registerAndLogin(phone, Ui.PASSWORD, "何八");
        // The tab at index 3 of the main tabs is the explore tab, and it is selected before its
        // pager is read.
        MainActivity main = Ui.mainB(phone);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(3).select();
        Ui.idle();
        ViewPager pages = (ViewPager) main.findViewById(R.id.vp);
        // The pager's adapter comes only after the server answers, so the wait checks both that an
        // adapter exists and that it has four pages.
        Loopback.await(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 4);
        Ui.idle();
        TabLayout kinds = (TabLayout) main.findViewById(R.id.tab_FindFragment_title);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < kinds.getTabCount(); i++) {
            names.add(kinds.getTabAt(i).getText().toString());
        }
        assertEquals(Arrays.asList("全部", "服务", "工具", "内容"), names);
        // The 全部 page lists every item in the server's order; each kind tab below holds a subset
        // of it in the same order.
        assertEquals(Arrays.asList("项目管理入门", "二维码名片", "团队协作十问", "差旅报销", "投票", "团队打印", "日程表", "会议室预订"),
                titles(items(pages, 0)));
        assertEquals(Arrays.asList("差旅报销", "团队打印", "会议室预订"), titles(items(pages, 1)));
        assertEquals(Arrays.asList("二维码名片", "投票", "日程表"), titles(items(pages, 2)));
        assertEquals(Arrays.asList("项目管理入门", "团队协作十问"), titles(items(pages, 3)));

        kinds.getTabAt(2).select();
        Ui.idle();
        ExploreItemFragment tools = (ExploreItemFragment) ((android.support.v4.app.FragmentPagerAdapter) pages.getAdapter()).getItem(2);
        ListView list = (ListView) tools.getView().findViewById(R.id.lv_explore_list);
        // Position 1 of the 工具 list is its second item, 投票, which opens the web screen with that
        // item's address.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        ShowWebActivity web = Ui.next(main, ShowWebActivity.class);
        assertEquals("https://vote.tools.example/", web.getIntent().getStringExtra("SHOWURI"));
    }
}
