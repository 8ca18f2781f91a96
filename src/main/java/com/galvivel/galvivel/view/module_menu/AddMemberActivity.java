/*
 * Edits a list of members and returns it to the caller; each member is a map holding a name under
 * nameKey and a phone under PHONE. The list comes from the memberList extra and is shown through
 * adapter c. It grows by a blank row from the footer, or by contacts picked in
 * AddMemberFromContactActivity, which onActivityResult puts at the front. The commit menu item
 * returns the adapter's list only when isCheck passes. The share icon calls the a instance, and
 * the resulting b event supplies the text for a share chooser.
 */
package com.galvivel.galvivel.view.module_menu;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.bean.VContacts;
import com.galvivel.galvivel.c.a_2;
import com.galvivel.galvivel.presenter.e.a;
import com.galvivel.galvivel.presenter.e.b;
import com.galvivel.galvivel.presenter.e.c;
import com.galvivel.galvivel.view.base.VBaseActivity;
import com.galvivel.galvivel.view.module_project.AddMemberFromContactActivity;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddMemberActivity extends VBaseActivity {
    private View rootView;
    private Toolbar tb_menu_add_member;
    private ListView lv_menu_add_members;
    private View footView;
    private ImageView iv_constacks_add_from_constacks;
    private ImageView iv_contacts_team_group_chat;
    private ImageView iv_contacts_share;
    /**
     * Serves as the request code when opening the contact picker, as the result code this screen
     * returns, and as the result code onActivityResult expects from the picker.
     */
    public static final int ADD_MEMBER_List_RESULT_CODE = 1;
    ArrayList<Map<String, String>> memberList;
    c adapter;
    private EventBus eventBus;
    a addMemberEngine;
    /**
     * Key under which each member map stores its name. onCreate may switch it to USERNAME before
     * initView uses it for blank rows and the adapter.
     */
    String nameKey = "NAME";
    private String title = "添加成员";

    private void initAction() {
        footView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The footer adds a blank row only when every existing row has a name and a phone
                // accepted by a_2.a. It therefore never adds a second unfinished row.
                if (isRightful()) {
                    Map<String, String> map = new HashMap<>();
                    map.put(nameKey, "");
                    map.put("PHONE", "");
                    memberList.add(map);
                    adapter.a(memberList);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        tb_menu_add_member.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tb_menu_add_member.getMenu().findItem(R.id.action_commit).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (isCheck()) {
                    Intent intent = new Intent();
                    Bundle data = new Bundle();
                    // The caller receives the list from adapter.a() under the key memberList, with
                    // result code 1.
                    data.putSerializable("memberList", adapter.a());
                    intent.putExtras(data);
                    setResult(ADD_MEMBER_List_RESULT_CODE, intent);
                    finish();
                }
                // Returns false even after finishing, so the click is not reported as consumed.
                return false;
            }
        });
    }

    private void initView() {
        tb_menu_add_member = (Toolbar) findViewById(R.id.tb_menu_add_member);
        tb_menu_add_member.inflateMenu(R.menu.menu_commit);//初始化Toolbar
        tb_menu_add_member.setNavigationIcon(R.mipmap.back);
        tb_menu_add_member.setTitle(title);

        lv_menu_add_members = (ListView) findViewById(R.id.lv_menu_add_members);
        footView = LayoutInflater.from(this).inflate(R.layout.item_add, null);
        lv_menu_add_members.addFooterView(footView);

        iv_constacks_add_from_constacks = (ImageView) findViewById(R.id.iv_constacks_add_from_constacks);
        iv_contacts_team_group_chat = (ImageView) findViewById(R.id.iv_contacts_team_group_chat);
        iv_contacts_share = (ImageView) findViewById(R.id.iv_contacts_share);
        // This is null when the caller sent no list. An empty list gets one blank row below, so
        // the screen always shows at least one editable row.
        memberList = (ArrayList<Map<String, String>>) getIntent().getSerializableExtra("memberList");

        if (memberList == null) {
            memberList = new ArrayList<>();
        }

        if (memberList.size() == 0) {
            Map<String, String> map = new HashMap<>();
            map.put(nameKey, "");
            map.put("PHONE", "");
            memberList.add(map);
        }
        adapter = new c(this, memberList);
        adapter.a(nameKey);
        lv_menu_add_members.setAdapter(adapter);

        //添加联系人
        iv_constacks_add_from_constacks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle data = new Bundle();
                // The ISLOCAL extra tells the picker which source to list: NOTLOCAL here, ISLOCAL
                // for the local address book below.
                data.putString("ISLOCAL", "NOTLOCAL");
                startActivityForResult(AddMemberActivity.this, AddMemberFromContactActivity.class, data, ADD_MEMBER_List_RESULT_CODE);
            }
        });
        //添加本地通讯录联系人
        iv_contacts_team_group_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //判断是否已经有权限
                if (ActivityCompat.checkSelfPermission(AddMemberActivity.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    requestPermission(Manifest.permission.READ_CONTACTS, getString(R.string.permission_read_contacts_rationale), REQUEST_CONTACTS_READ_ACCESS_PERMISSION);
                } else {
                    Bundle data = new Bundle();
                    data.putString("ISLOCAL", "ISLOCAL");
                    startActivityForResult(AddMemberActivity.this, AddMemberFromContactActivity.class, data, ADD_MEMBER_List_RESULT_CODE);
                }
            }
        });
        //分享
        iv_contacts_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addMemberEngine.a();
            }
        });
    }

    /**
     * 验证所有成员的名字和手机号码，不合法时提示；列表为空时返回false
     */

    public boolean isCheck() {
        boolean checked = false;
        // Rows are checked in order, and the first invalid row stops the loop with a toast naming
        // the problem.
        for (int i = 0, l = adapter.a().size(); i < l; i++) {
            Map<String, String> member = adapter.a().get(i);
            if (member.get(nameKey) == null || member.get(nameKey).equals("")) {
                showToast("名字不能为空");
                return false;
            } else if (member.get("PHONE") == null || !a_2.a(member.get("PHONE"))) {
                showToast("手机号码不正确");
                return false;
            }
            checked = true;
        }
        return checked;
    }

    public boolean isRightful() {
        // Runs the same checks as isCheck, but without any toast, and an empty list counts as
        // valid.
        for (Map<String, String> member : adapter.a()) {
            if (member.get(nameKey) == null || member.get(nameKey).equals("")) {
                return false;
            } else if (member.get("PHONE") == null || !a_2.a(member.get("PHONE"))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 将选中的联系人添加到成员列表前面
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        // Only the result code is compared; the request code is not consulted.
        if (resultCode == ADD_MEMBER_List_RESULT_CODE) {

            List<VContacts> addVContacts = (List<VContacts>) data.getSerializableExtra("MEMBERLIST");
            Map<String, String> map;
            for (VContacts vContacts : addVContacts) {
                map = new HashMap<String, String>();
                map.put(nameKey, vContacts.getName());
                map.put("PHONE", vContacts.getPhone());
                // Each pick is inserted at index 0, so picks end up reversed ahead of the existing
                // rows: picking A then B yields B, A, then the old rows.
                memberList.add(0, map);
            }
            adapter.a(memberList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventBus = EventBus.getDefault();
        eventBus.register(this);
        addMemberEngine = new a(this, eventBus);
        Intent intent = getIntent();
        // A title of 团队成员 switches names to the USERNAME key, and any other title uses NAME. With
        // no title extra, both defaults, 添加成员 and NAME, stay.
        if (intent.hasExtra("title")) {
            title = intent.getStringExtra("title");
            if (intent.getStringExtra("title").equals("团队成员")) {
                nameKey = "USERNAME";
            } else {
                nameKey = "NAME";
            }
        }
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_add_members, null);
        setContentView(rootView);
        // initView must run first, because initAction attaches listeners to footView and the
        // toolbar menu that initView creates.
        initView();
        initAction();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The bus registration made in onCreate is released when the window detaches.
        eventBus.unregister(this);
    }

    public void onEventMainThread(b event) {
        // The text from c() is prefixed to a fixed invitation message and sent through shareText.
        String msg = event.c();
        shareText(msg + " 邀请你加入【团队助手】，下载地址：http://www.app.example");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CONTACTS_READ_ACCESS_PERMISSION:
                // An empty grantResults, which comes from an interrupted request, or a denial
                // leaves the picker closed.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Bundle data = new Bundle();
                    data.putString("ISLOCAL", "ISLOCAL");
                    startActivityForResult(AddMemberActivity.this, AddMemberFromContactActivity.class, data, ADD_MEMBER_List_RESULT_CODE);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void shareText(String content) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, content);
        shareIntent.setType("text/plain");
        // createChooser shows the app list every time instead of using a remembered default.
        startActivity(Intent.createChooser(shareIntent, "分享到"));
    }
}
