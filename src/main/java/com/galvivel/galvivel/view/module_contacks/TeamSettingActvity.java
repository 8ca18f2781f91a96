/*
 * Shows a team's home screen where the user can change the logo, edit the name and intro, leave or
 * delete the team, or hand it to a new owner. onCreate binds the views and reads the team id,
 * phone, member count, permission level and the contact and member lists from the launching
 * intent. It then passes the team id to the settings engine and shapes the buttons by permission.
 * Results come back as EventBus events, handled by the onEventMainThread overloads, which fill the
 * info list, close the screen after deletion, or drive the logo upload. That upload is a chain:
 * picking a picture sets iconUri and newIcon, a token event starts the upload, a successful upload
 * event calls commonPresenter with the team id and newIcon, and the last event rewrites the cached
 * team list.
 */
package com.galvivel.galvivel.view.module_contacks;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.a.a.a.b;
import com.galvivel.galvivel.bean.VContacts;
import com.galvivel.galvivel.bean.VMember;
import com.galvivel.galvivel.bean.VTeam;
import com.galvivel.galvivel.bean.a;
import com.galvivel.galvivel.c.a.e;
import com.galvivel.galvivel.c.a.h;
import com.galvivel.galvivel.presenter.b.a_2;
import com.galvivel.galvivel.presenter.c.a.c;
import com.galvivel.galvivel.presenter.c.b.y;
import com.galvivel.galvivel.presenter.c.c.f;
import com.galvivel.galvivel.view.base.VBaseActivity;
import com.galvivel.galvivel.view.module_project.ShowQRCodeActivity;
import com.galvivel.galvivel.view.module_project.ShowWebActivity;
import com.galvivel.galvivel.view.module_select_image.SelectPictureActivity;

import io.rong.eventbus.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamSettingActvity extends VBaseActivity implements View.OnClickListener {

    private ScrollView scrollView;
    private Toolbar tb_contacts_team_setting;
    private ImageView iv_contacts_team_qr_code;
    private ImageView iv_contacts_team_share;
    private ImageView iv_contacts_team_logo;
    RecyclerView rv_contacts_team_message;
    private Button btn_contacts_team_out;
    private Button btn_contacts_team_transfer;
    private y teamSettingEngine;
    private a_2 commonPresenter;

    private c contactsInfoAdapter;
    /**
     * Rows of label and value shown in the info list. The team info event replaces the whole list,
     * and the exit branch of onClick reads it back to find the edited name and intro.
     */
    private List<a> entityList;
    private EventBus eventBus;

    /**
     * QR content for the team, taken from the team info event. It stays null, and is passed as
     * null to the QR screen, if the icon is tapped before that event arrives.
     */
    private String showUri;
    /**
     * Set together with newIcon when a picture is chosen, and read later by the token and upload
     * handlers, so both must be in place before those events arrive.
     */
    private Uri iconUri;
    private String newIcon;
    /**
     * Stays null when the intent has no TEAMID extra, and is passed as null to every engine call.
     */
    private String teamId = null;
    private String phone = null;
    private String userId;
    /**
     * Member count from the intent, 0 if the extra is absent. It is shown as an extra row, so 12
     * becomes "12人".
     */
    private int memberNum;
    /**
     * Values expected in the PERMISSION extra; initData picks the button layout from them.
     */
    private static final int ORDINARY_MEMBERS = 0;
    private static final int ADMINISTRATOR = 1;
    private static final int OWNER = 2;
    /**
     * Set to -1 when the intent has no PERMISSION extra, which falls to the default branch in
     * initData.
     */
    private int permission;
    private List<VContacts> contacts;
    private List<VMember> members;
    /**
     * Used as the request code when starting SelectNewOwnerActivity, and matched against the
     * result code in onActivityResult.
     */
    public static final int GET_NEWOWNERID = 0x03;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_setting);
        // Views are bound first because initData configures the adapter and buttons, and
        // initAction attaches listeners to them.
        initView();
        initData();
        initAction();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        teamSettingEngine.d();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns without data, such as a cancelled picker, are ignored. The branch is chosen by
        // the resultCode value, 3 or 9.
        if (data != null) {
            switch (resultCode) {
                case GET_NEWOWNERID:
                    if (checkNetWork()) {
                        // The ownership transfer is sent only when checkNetWork passes; otherwise
                        // the chosen id is dropped.
                        String newOwnerId = data.getStringExtra("NEWOWNERID");
                        teamSettingEngine.b(teamId, newOwnerId);
                    }
                    break;
                case 9:
                    // Unique file name for the new logo, made of the current millis, "T" and the
                    // team id, so 1234 and team 42 give "1234T42". The upload-success handler
                    // later writes this same name into the cached team.
                    newIcon = System.currentTimeMillis() + "T" + teamId;
                    iconUri = Uri.parse(data.getParcelableExtra("resultUri").toString());
                    commonPresenter.d();
                    // The picked image is shown at once, before any upload finishes; the failure
                    // handler later reloads the logo view.
                    com.galvivel.galvivel.b.a.a.a(TeamSettingActvity.this, iconUri, iv_contacts_team_logo);
                    break;
            }
        }
    }

    //初始化控件
    private void initView() {
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        tb_contacts_team_setting = (Toolbar) findViewById(R.id.tb_contacts_team_setting);
        tb_contacts_team_setting.setNavigationIcon(R.mipmap.back);
        tb_contacts_team_setting.setTitle("团队主页");

        iv_contacts_team_qr_code = (ImageView) findViewById(R.id.iv_contacts_team_qr_code);
        iv_contacts_team_share = (ImageView) findViewById(R.id.iv_contacts_team_share);
        iv_contacts_team_logo = (ImageView) findViewById(R.id.iv_contacts_team_logo);

        rv_contacts_team_message = (RecyclerView) findViewById(R.id.rv_contacts_team_message);
        rv_contacts_team_message.setHasFixedSize(true);
        rv_contacts_team_message.setLayoutManager(new LinearLayoutManager(this));

        btn_contacts_team_out = (Button) findViewById(R.id.btn_contacts_team_out);
        btn_contacts_team_transfer = (Button) findViewById(R.id.btn_contacts_team_transfer);
    }

    //初始化数据
    private void initData() {
        eventBus = EventBus.getDefault();
        eventBus.register(this);
        commonPresenter = new a_2(this, eventBus);
        teamSettingEngine = new y(this, eventBus);

        entityList = new ArrayList<>();
        contactsInfoAdapter = new c(this, 2);

        userId = (String) h.b(this, "userId", "");

        // Stays null if absent and is still passed to the engine calls that take a phone.
        if (getIntent().hasExtra("PHONE")) {
            phone = getIntent().getStringExtra("PHONE");
        }

        if (getIntent().hasExtra("TEAMID")) {
            teamId = getIntent().getStringExtra("TEAMID");
            teamSettingEngine.a(teamId);
        }
        if (getIntent().hasExtra("MEMBERNUM")) {
            memberNum = getIntent().getExtras().getInt("MEMBERNUM");
        }
        if (getIntent().hasExtra("PERMISSION")) {
            permission = getIntent().getExtras().getInt("PERMISSION");
        } else {
            permission = -1;
        }
        // Unchecked casts: the extras must hold serializable lists, because the transfer click
        // passes them on as Serializable.
        if (getIntent().hasExtra("CONTACTSLIST")) {
            contacts = (List<VContacts>) getIntent().getSerializableExtra("CONTACTSLIST");
        }
        if (getIntent().hasExtra("MEMBERLIST")) {
            members = (List<VMember>) getIntent().getSerializableExtra("MEMBERLIST");
        }

        // The adapter gets the still-empty list, the engine and the permission before any rows
        // exist; the team info handler later hands it the filled list.
        contactsInfoAdapter.a(entityList);
        contactsInfoAdapter.a(teamSettingEngine);
        rv_contacts_team_message.setAdapter(contactsInfoAdapter);
        contactsInfoAdapter.a(permission);
        switch (permission) {
            case ORDINARY_MEMBERS:
                ordinaryMember();
                break;
            case ADMINISTRATOR:
                adminstrator();
                break;
            case OWNER:
                owner();
                break;
            // A missing or unknown permission only shows a toast and leaves both buttons as the
            // layout defines them.
            default:
                showToast("参数类型错误");
        }
    }

    //init点击事件
    private void initAction() {
        tb_contacts_team_setting.setNavigationOnClickListener(this);
        iv_contacts_team_qr_code.setOnClickListener(this);
        iv_contacts_team_share.setOnClickListener(this);
        iv_contacts_team_logo.setOnClickListener(this);
        btn_contacts_team_out.setOnClickListener(this);
        btn_contacts_team_transfer.setOnClickListener(this);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On a touch down, any focused EditText loses focus and e.a is called. Focus then
                // moves to the recycler view so no field keeps it.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        View focusView = TeamSettingActvity.this.getWindow().getDecorView().findFocus();
                        if (focusView != null) {
                            int id = focusView.getId();
                            View view = TeamSettingActvity.this.findViewById(id);
                            if (view instanceof EditText) {
                                view.clearFocus();
                                e.a(TeamSettingActvity.this);
                            }
                        }
                        rv_contacts_team_message.requestFocus();
                        break;
                    default:
                        break;
                }
                // Returning false lets the ScrollView still scroll on the same touch.
                return false;
            }
        });
    }

    /**
     * Administrators and ordinary members get the same leave button; only owner() also shows the
     * transfer button.
     */
    private void adminstrator() {
        btn_contacts_team_out.setVisibility(View.VISIBLE);
        btn_contacts_team_out.setText(R.string.out_team);
    }

    private void ordinaryMember() {
        btn_contacts_team_out.setVisibility(View.VISIBLE);
        btn_contacts_team_out.setText(R.string.out_team);
    }

    private void owner() {
        btn_contacts_team_out.setVisibility(View.VISIBLE);
        btn_contacts_team_out.setText(R.string.delete_team);
        btn_contacts_team_transfer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_contacts_team_logo:
                //修改logo
                Bundle bundle1 = new Bundle();
                bundle1.putString("editStr", "头像");
                // Request code 9 and the result_code extra match the case 9 branch in
                // onActivityResult.
                bundle1.putInt("result_code", 9);
                startActivityForResult(this, SelectPictureActivity.class, bundle1, 9);
                break;

            case R.id.iv_contacts_team_qr_code:
                //二维码
                Bundle bundle = new Bundle();
                bundle.putString("SHOWURI", showUri);
                startActivity(TeamSettingActvity.this, ShowQRCodeActivity.class, bundle);
                break;

            case R.id.iv_contacts_team_share:
                //跳转网页
                Bundle bundle2 = new Bundle();
                // The share icon opens a fixed page that is not built from the team.
                bundle2.putString("SHOWURI", "www.team-app.example");
                startActivity(v.getContext(), ShowWebActivity.class, bundle2);
                break;

            case R.id.btn_contacts_team_out:
                //删除或退出团队
                if (btn_contacts_team_out.getText().toString().equals("删除团队")) {
                    teamSettingEngine.a(teamId, userId);
                } else {
                    teamSettingEngine.a(teamId, phone, userId);
                }
                break;

            case R.id.btn_contacts_team_transfer:
                //转让团队
                Bundle bundle3 = new Bundle();
                // Missing contacts only log an error; the new-owner screen is still started with
                // whichever lists are present.
                if (contacts != null) {
                    bundle3.putSerializable("CONTACTS", (Serializable) contacts);
                } else {
                    Log.e("TAG", "TeamSettingActivity中contacts为空");
                }
                if (members != null)
                    bundle3.putSerializable("MEMBERS", (Serializable) members);
                startActivityForResult(v.getContext(), SelectNewOwnerActivity.class, bundle3, GET_NEWOWNERID);
                break;

            // Reached by the toolbar navigation icon, whose view id matches no case above, and by
            // any other clicked view.
            default:
                //左上返回图标
                String teamname = null;
                String teamintro = null;
                // Name and intro are found by row label. If several rows match, the last one wins;
                // if none matches, null is sent.
                for (a contactsInfoEntity : entityList) {
                    Log.d("TAG", contactsInfoEntity.a() + "---" + contactsInfoEntity.b());
                    if (contactsInfoEntity.a().equals("名称")) {
                        teamname = contactsInfoEntity.b();
                    }
                    if (contactsInfoEntity.a().equals("简介")) {
                        teamintro = contactsInfoEntity.b();
                    }
                }
                // The edits are sent before finish every time the screen is left this way, even if
                // nothing changed.
                teamSettingEngine.b(teamId, teamname, teamintro);
                finish();
                break;
        }
    }

    /**
     * Both this and the next handler call the engine's b with phone on success and show the
     * event's message otherwise.
     */
    public void onEventMainThread(f.a gotMyTeamMsgEvent) {
        if (gotMyTeamMsgEvent.a()) {
            teamSettingEngine.b(phone);
        } else {
            showToast(gotMyTeamMsgEvent.b());
        }
    }

    public void onEventMainThread(f.b findTeamOrPersonEvent) {
        if (findTeamOrPersonEvent.a()) {
            teamSettingEngine.b(phone);
        } else {
            showToast(findTeamOrPersonEvent.b());
        }
    }

    /**
     * On success the event's list replaces entityList outright, so the member row is appended
     * afterwards. The adapter then gets the new list and every row is refreshed.
     */
    public void onEventMainThread(f.c teamInfoEvent) {
        if (teamInfoEvent.a()) {
            teamInfoEvent.d();
            showUri = teamInfoEvent.d();
            com.galvivel.galvivel.b.a.a.a(TeamSettingActvity.this,
                    Uri.parse("http://images.example/" + teamInfoEvent.e()), iv_contacts_team_logo);
            entityList = teamInfoEvent.c();
            a contactsInfoEntity = new a();
            contactsInfoEntity.a("成员");
            contactsInfoEntity.b(memberNum + "人");
            entityList.add(contactsInfoEntity);
            contactsInfoAdapter.a(entityList);
            contactsInfoAdapter.notifyItemRangeChanged(0, entityList.size());
        } else {
            showToast(teamInfoEvent.b());
        }
    }

    /**
     * The screen closes whether or not the delete succeeded. Only on success is the event's c()
     * value passed to c on the b helper.
     */
    public void onEventMainThread(f.d deleteTeamEvent) {
        if (deleteTeamEvent.a()) {
            b dbUtils = new b(this);
            dbUtils.c(deleteTeamEvent.c());
        }
        finish();
    }

    /**
     * A successful info update is silent; only failures show the message.
     */
    public void onEventMainThread(f.e upDataTeamInfoEvent) {
        if (!upDataTeamInfoEvent.a()) {
            showToast(upDataTeamInfoEvent.b());
        }
    }

    public void onEventMainThread(f.f_2 upDataTeamIconEvent) {
        if (!upDataTeamIconEvent.a()) {
            showToast(upDataTeamIconEvent.b());
        }
    }

    /**
     * Second step of the logo change: with a token, iconUri is uploaded under newIcon. Both were
     * set in onActivityResult.
     */
    public void onEventMainThread(com.galvivel.galvivel.presenter.b.a.a.d gotQiniuTokenEvent) {
        if (gotQiniuTokenEvent.a()) {
            commonPresenter.a(gotQiniuTokenEvent.c(), iconUri, newIcon);
        } else {
            showToast("上传失败.");
        }
    }

    //上传完七牛数据的事件反馈
    public void onEventMainThread(com.galvivel.galvivel.presenter.b.a.a.e upLoadPicEvent) {
        // There are four outcomes. Success with c() true passes the team id, newIcon and "T" to
        // commonPresenter; success with c() false only calls d(). A failure shows a toast only
        // when c() is false, so a failure with c() true shows nothing.
        if (upLoadPicEvent.a()) {
            if (upLoadPicEvent.c()) {
                commonPresenter.a(teamId, newIcon, "T");
            } else {
                upLoadPicEvent.d();
            }
        } else if (!upLoadPicEvent.c()) {
            showToast("上传失败..");
        }
    }

    public void onEventMainThread(com.galvivel.galvivel.presenter.b.a.a.f upDataPicEvent) {
        if (upDataPicEvent.a()) {
            showToast("上传成功");
            //缓存修改后的icon
            com.galvivel.galvivel.c.a.c specialCache = com.galvivel.galvivel.c.a.c.a(this);
            Log.w("TAG", specialCache.a("teamList"));
            List<VTeam> teams = parseJsonTeam(specialCache.a("teamList"));
            for (int i = 0; i < teams.size(); i++) {
                if (teams.get(i).getId().equals(teamId)) {
                    teams.get(i).setTeamLogo(newIcon);
                }
            }
            b mDbUtils = new b(this);
            mDbUtils.c(teams);
            mDbUtils.b(teams);
        } else {
            // On failure the logo view is reloaded from the value built from newIcon and false.
            com.galvivel.galvivel.b.a.a.a(this, com.galvivel.galvivel.b.b.a.a.a(newIcon, false), iv_contacts_team_logo);
            showToast("上传失败...");
        }
    }

    /**
     * Turns a JSON array of team objects into VTeam instances. id, teamName and intro are read
     * with getString, so an object missing one of them throws.
     */
    private List<VTeam> parseJsonTeam(String json) {
        List<VTeam> teams = new ArrayList<VTeam>();
        try {
            JSONArray array = new JSONArray(json);
            for (int index = 0; index < array.length(); index++) {
                VTeam team = new VTeam();
                JSONObject object = (JSONObject) array.get(index);
                team.setId(object.getString("id"));
                team.setTeamName(object.getString("teamName"));
                // A team without a logo field gets "TEAM.png".
                if (object.has("teamLogo")) {
                    team.setTeamLogo(object.getString("teamLogo"));
                } else {
                    team.setTeamLogo("TEAM.png");
                }
                team.setIntro(object.getString("intro"));
                teams.add(team);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return teams;
    }
}
