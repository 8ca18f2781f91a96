/*
 * Shows the user's teams and contacts in one swipeable list, topped by a header with add-contact
 * and create-team buttons, plus a letter sort bar that scrolls the list. onCreateView registers on
 * the default EventBus, then builds the controller, cache and adapter before initList wires them
 * into the list; initSortBar runs before the bar is handed to the list. onResume loads teams and
 * contacts through cache c. Four event handlers refresh the same views when contacts are added,
 * batch-added or fetched, or when teams are fetched. Every contact refresh runs the controller's
 * a(list), a() and b(), then updates the list view and the adapter.
 */
package com.galvivel.galvivel.view.module_contacks;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.a.a.a.b;
import com.galvivel.galvivel.bean.VContacts;
import com.galvivel.galvivel.bean.VTeam;
import com.galvivel.galvivel.c.a.c;
import com.galvivel.galvivel.c.a.h;
import com.galvivel.galvivel.presenter.c.a.a;
import com.galvivel.galvivel.presenter.module_startup.b.e;
import com.galvivel.galvivel.view.base.VBaseFragment;
import com.galvivel.galvivel.view.module_contacks.widget.SortBar;
import com.galvivel.galvivel.view.module_contacks.widget.SwipeMenu;
import com.galvivel.galvivel.view.module_contacks.widget.SwipeMenuCreator;
import com.galvivel.galvivel.view.module_contacks.widget.SwipeMenuItem;
import com.galvivel.galvivel.view.module_contacks.widget.SwipeMenuListView;

import io.rong.eventbus.EventBus;

import java.util.List;

/**
 * 通讯录Fragment
 *
 */

public class ContactsFragment extends VBaseFragment implements View.OnClickListener {
    View view;
    private View headView;
    private Button btn_contacts_add_constacks, btn_contacts_create_team;
    /**
     * Reassigned, not edited in place, on every cache load or event.
     */
    List<VContacts> constackslist;
    /**
     * Set in onResume and when teams are fetched, and read by both click handlers. When it is non-empty, a placeholder
     * team with id "tag" sits at index 0.
     */
    List<VTeam> teamList;
    SwipeMenuListView sml_constacks_list;
    private SortBar sb_constacks_sort;
    private TextView tv_constacks_tips;
    private EventBus eventBus;
    a adapter;
    private c cacheUtil;

    private com.galvivel.galvivel.presenter.c.d.a constacksListControllor;


    /**
     * 把dip转换为像素 手机适配
     *
     * @param dipValue
     * @return
     */
    final int dp2px(int dipValue) {
        // Scales by display density, so 62 dip on a 2.0-density screen gives 124 px; the int cast
        // drops any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, getResources().getDisplayMetrics());
    }


    /**
     * Must run before initList, which hands the adapter created here to the list.
     */
    private void getData() {
        constacksListControllor = new com.galvivel.galvivel.presenter.c.d.a();
        cacheUtil = c.a(view.getContext());
        adapter = new a(view.getContext());
    }

    private void initList() {
        sml_constacks_list = (SwipeMenuListView) view.findViewById(R.id.sml_constacks_list);
        headView = LayoutInflater.from(view.getContext()).inflate(R.layout.view_contacts_head, null, false);
        btn_contacts_add_constacks = (Button) headView.findViewById(R.id.btn_contacts_add_constacks);
        btn_contacts_create_team = (Button) headView.findViewById(R.id.btn_contacts_create_team);
        // The header takes list position 0, so data rows start at position 1.
        sml_constacks_list.addHeaderView(headView);
        btn_contacts_add_constacks.setOnClickListener(this);
        btn_contacts_create_team.setOnClickListener(this);

        sml_constacks_list.setAdapter(adapter);
        sml_constacks_list.setTeamList(teamList);
        sml_constacks_list.setContactsList(constackslist);

        sml_constacks_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position - 1 is a team index, and requiring it to be above 0 skips the
                // placeholder at index 0. Position 2 therefore opens the first real team. The
                // PHONE extra is the value h.b gives for key "phone".
                if (teamList != null && (position - 1) < teamList.size() && (position - 1) > 0){
                    Intent intent = new Intent(view.getContext(),TeamListActivity.class);
                    intent.putExtra("PHONE", (String) h.b(view.getContext(), "phone", ""));
                    intent.putExtra("TEAMID",teamList.get(position - 1).getId());
                    intent.putExtra("TEAMNAME",teamList.get(position - 1).getTeamName());
                    startActivity(intent);
                }
            }
        });

        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            // Items are added in this order, so index 0 in the menu click listener is the SMS item
            // and index 1 is the call item.
            @Override
            public void create(SwipeMenu menu) {
                // create sms item
                SwipeMenuItem smsItem = new SwipeMenuItem(view.getContext());
                // set item background
                smsItem.setBackground(new ColorDrawable(Color.rgb(36,31,28)));
                // set item width
                smsItem.setWidth(dp2px(62));
                // set a icon
                smsItem.setIcon(R.drawable.sms);
                // add to menu
                menu.addMenuItem(smsItem);

                // create call item
                SwipeMenuItem callItem = new SwipeMenuItem(view.getContext());
                callItem.setBackground(new ColorDrawable(Color.rgb(48,50,70)));
                // set item width
                callItem.setWidth(dp2px(62));
                // set a icon
                callItem.setIcon(R.drawable.phone);
                // add to menu
                menu.addMenuItem(callItem);
            }
        };

        // set creator
        sml_constacks_list.setMenuCreator(creator);

        // step 2. listener item click event
        sml_constacks_list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Before any team list is known the rows hold contacts only, as in the list's adapter.
                int teams = teamList == null ? 0 : teamList.size();
                switch (index) {
                    case 0:
                        // Subtracting the team count gives a contact index that must be above 0
                        // and below the contact count. With 3 teams, position 5 texts contact 2,
                        // while position 3 does nothing.
                        if ((position - teams) > 0 && constackslist.size() > (position - teams)) {
                            Uri uri = Uri.parse("smsto:" + constackslist.get(position - teams).getPhone());
                            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                            startActivity(intent);
                        }
                        break;
                    case 1:

                        if ((position - teams) > 0 && constackslist.size() > (position - teams)) {
                            // ACTION_CALL places the call directly instead of opening the dialer,
                            // which Android allows only with the CALL_PHONE permission.
                            Intent intent = new Intent("android.intent.action.CALL",
                                    Uri.parse("tel:" + constackslist.get(position - teams).getPhone()));

                            startActivity(intent);
                        }

                        break;
                }
                // false : close the menu; true : not close the menu
                return false;
            }
        });
    }

    private void initSortBar() {
        sb_constacks_sort = (SortBar) view.findViewById(R.id.sb_constacks_sort);
        tv_constacks_tips = (TextView) view.findViewById(R.id.tv_constacks_tips);
        sb_constacks_sort.setTextView(tv_constacks_tips);
        sb_constacks_sort.setOnTouchingLetterChangedListener(new SortBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter.a(s);
                // A result of -1 leaves the scroll position unchanged.
                if (position != -1) {
                    sml_constacks_list.setSelection(position + sml_constacks_list.getHeaderViewsCount());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_contacts_add_constacks:
                Intent intent = new Intent(v.getContext(), AddContactsActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_contacts_create_team:
                Intent intent1 = new Intent(v.getContext(), CreateTeamActivity.class);
                startActivity(intent1);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_contacts, container, false);
        eventBus = EventBus.getDefault();
        // The order matters: initList needs the adapter from getData, and setSortbar needs the bar
        // that initSortBar finds.
        eventBus.register(this);
        getData();
        initList();
        initSortBar();
        sml_constacks_list.setSortbar(sb_constacks_sort);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        eventBus.unregister(this);
    }

    //添加联系人
    public void onEventMainThread(com.galvivel.galvivel.presenter.c.c.a.a_2 event) {
        if (event.a()) {
            // Builds the new contact with tag "0", taking its name from event.c() and its phone
            // from event.d(). It then reloads the cached list through cacheUtil.b, appends the
            // contact and passes the list to both write calls before refreshing.
            com.galvivel.galvivel.a.a.a.a cacheConstactsUtil = new com.galvivel.galvivel.a.a.a.a(view.getContext());
            VContacts vContacts = new VContacts();
            vContacts.setTag("0");
            vContacts.setName(event.c());
            vContacts.setPhone(event.d());
            constackslist = cacheUtil.b(view.getContext());
            constackslist.add(vContacts);
            cacheConstactsUtil.b(constackslist);
            cacheConstactsUtil.c(constackslist);
            constacksListControllor.a(constackslist);
            constacksListControllor.a();
            constacksListControllor.b();
            sml_constacks_list.setContactsList(constackslist);
            adapter.c(constackslist);
        }
    }

    //批量添加获取回调信息
    public void onEventMainThread(com.galvivel.galvivel.presenter.c.c.a.b event) {
        if (event.a()) {
            List<VContacts> memberlist = event.c();
            constackslist = cacheUtil.b(view.getContext());
            for (VContacts contacts : memberlist) {
                constackslist.add(contacts);
            }
            // This local cacheUtil shadows the field of type c, so the c and a calls below go to
            // the a.a.a.a class.
            com.galvivel.galvivel.a.a.a.a cacheUtil = new com.galvivel.galvivel.a.a.a.a(view.getContext());
            cacheUtil.c(constackslist);
            cacheUtil.a(memberlist);
            constacksListControllor.a(constackslist);
            constacksListControllor.a();
            constacksListControllor.b();
            sml_constacks_list.setContactsList(constackslist);
            adapter.c(constackslist);
        }
    }

    //获取联系人信息回调
    public void onEventMainThread(e.a event) {
        if (event.a()) {
            // The fetched list replaces the current one outright; it is not merged with the cached
            // list.
            constackslist = event.c();
            com.galvivel.galvivel.a.a.a.a cacheUtil = new com.galvivel.galvivel.a.a.a.a(view.getContext());
            cacheUtil.b(constackslist);
            cacheUtil.c(constackslist);
            constacksListControllor.a(constackslist);
            constacksListControllor.a();
            constacksListControllor.b();
            sml_constacks_list.setContactsList(constackslist);
            adapter.c(constackslist);
        }
    }

    //获取团队信息回调
    public void onEventMainThread(e.c event) {
        if (event.a()) {
            List<VTeam> teamlist = event.c();
            Log.d("TAG", "自己登录获取到的团队列表fragment" + teamlist.size());
            // Only the first team is examined. If its id is null or not "tag", a placeholder named
            // 团队 is inserted at index 0, and the break right after means the iterator never
            // advances past the change. An empty list gets no placeholder.
            if (teamlist.size() > 0) {
                for (VTeam vTeam : teamlist) {
                    if (vTeam.getId() == null || (!vTeam.getId().equals("tag"))) {
                        vTeam = new VTeam();
                        vTeam.setId("tag");
                        vTeam.setTeamName("团队");
                        teamlist.add(0, vTeam);
                    }
                    break;
                }
            }
            // b.c receives the list with the placeholder already at index 0.
            new b(view.getContext()).c(teamlist);
            Log.d("TAG", "缓存中的团队列表fragment" + c.a(view.getContext()).a("teamList"));
            teamList = teamlist;
            sml_constacks_list.setTeamList(teamlist);
            adapter.d(teamlist);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        //初始化团队对象
        if (cacheUtil.a("teamList") != null) {
            teamList = cacheUtil.c(getContext());
            if (teamList.size() > 0) {
                for (VTeam vTeam : teamList) {
                    if (vTeam.getId() == null || (!vTeam.getId().equals("tag"))) {
                        vTeam = new VTeam();
                        vTeam.setId("tag");
                        vTeam.setTeamName("团队");
                        teamList.add(0, vTeam);
                    }
                    break;
                }
            }
            sml_constacks_list.setTeamList(teamList);
            adapter.d(teamList);
            Log.d("TAG", "缓存中的团队列表" + cacheUtil.a("teamList"));
        }
        //初始化联系人对象
        if (cacheUtil.a("contactsList") != null) {
            // Ensures the controller exists before the refresh sequence runs.
            if (constacksListControllor == null) {
                constacksListControllor = new com.galvivel.galvivel.presenter.c.d.a();
            }
            Log.d("TAG", "缓存中的联系人列表" + cacheUtil.a("contactsList"));
            constackslist = cacheUtil.b(view.getContext());
            constacksListControllor.a(constackslist);
            constacksListControllor.a();
            constacksListControllor.b();
            sml_constacks_list.setContactsList(constackslist);
            adapter.c(constackslist);
        }
    }
}
