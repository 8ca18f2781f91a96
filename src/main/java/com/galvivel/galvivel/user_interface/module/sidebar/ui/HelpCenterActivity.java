/*
 * Shows a fixed list of eight question and answer pairs that are defined in code inside a
 * ListView. setAdapter fills dataList and then attaches an inner BaseAdapter that reads the same
 * list by position. The adapter reuses row views through a ViewHolder stored as each row's tag. On
 * create the activity adds itself to the application instance. It reports resume and pause to
 * Umeng MobclickAgent, and the back icon closes it.
 */
package com.galvivel.galvivel.user_interface.module.sidebar.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.galvivel.galvivel.R;
import com.galvivel.galvivel.user_interface.VBaseApplication;
import com.galvivel.galvivel.user_interface.base.SlideBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class HelpCenterActivity extends SlideBaseActivity implements View.OnClickListener {
    private ImageView ivBack;
    private TextView tvPageName;
    private ListView lvHelp;
    private List<HelpBean> dataList;
    private HelpCenterAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VBaseApplication.getInstance().addActivity(this);
        setContentView(R.layout.sidebar_helpcenter);
        init();
    }

    protected void onResume() {
        super.onResume();
        // MobclickAgent.onResume and onPause are called as a pair in the matching lifecycle
        // methods so Umeng can measure the time the page is visible.
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void init() {
        ivBack = (ImageView) findViewById(R.id.iv_back_icon);
        tvPageName = (TextView) findViewById(R.id.tv_page_name);
        tvPageName.setText("帮助中心");
        lvHelp = (ListView) findViewById(R.id.lv_sidebar_help);
        ivBack.setOnClickListener(this);
        setAdapter();
    }

    /**
     * dataList is filled before the adapter is created because the adapter has no copy of its own
     * and reads the outer dataList field on every call.
     */
    public void setAdapter() {
        dataList = new ArrayList<HelpBean>();
        dataList.add(new HelpBean("Q:如何加入团队？", "A:点击主界面右上方的添加按钮，选择加入团队，输入团队ID和备注信息后申请加入。通过团队管理者的审核后即可加入。"));
        dataList.add(new HelpBean("Q:如何查找所有团队中的联系人？", "A:点击主界面上方的“搜索栏”即可查找。"));
        dataList.add(new HelpBean("Q:如何查找特定团队中的联系人？", "A:进入团队通讯录，点击上方“搜索栏”即可查找。"));
        dataList.add(new HelpBean("Q:如何管理自己加入的团队？", "A:进入团队通讯录，点击右上方的菜单键，可以对团队信息进行管理，或者进入个人主页后将看到您所加入的团队。点击团队头像即可对其进行编辑和管理。"));
        dataList.add(new HelpBean("Q:如何更改密码？", "A:点击主界面左上角的菜单键，进入个人主页可以选择更改密码，如若忘记了密码，可在登录界面点击“忘记密码”并根据提示进行操作找回。"));
        dataList.add(new HelpBean("Q:如何邀请朋友加入团队？", "A:进入团队通讯录，点击上方的添加成员选项，输入所添加人员的手机号即可邀请朋友加入团队。（注：邀请功能只对团队管理者开放使用）"));
        dataList.add(new HelpBean("Q:为什么我不能更改通讯录分组？", "A：团队通讯录的分组只能由团队创建者和管理者修改。"));
        dataList.add(
                new HelpBean("Q：为什么好像APP还存在一些漏洞啊？", "A：目前我们团队的工程师们都在努力地为本产品的迭代而奋斗。如果您发现不足之处，敬请联系我们，万分感谢您的支持与参与。"));
        adapter = new HelpCenterAdapter(this);
        lvHelp.setAdapter(adapter);
        lvHelp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

            }
        });

    }

    /**
     * Keeps a row's two TextViews so findViewById runs only when a row is first inflated, not each
     * time the row is reused.
     */
    class ViewHolder {
        TextView tvQuestion;
        TextView tvAnswer;
    }

    class HelpCenterAdapter extends BaseAdapter {
        LayoutInflater inflater;
        Context context;

        public HelpCenterAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The count comes straight from dataList, which gives 8 rows with the entries added in
            // setAdapter.
            return dataList.size();
        }

        @Override
        public Object getItem(int arg0) {
            return dataList.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            // The row position is also used as the row id.
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                // A new row is inflated only when no recycled view is passed in. Its holder is
                // stored as the tag so the else branch can find it later.
                convertView = inflater.inflate(R.layout.sidebar_help_item, null);
                holder = new ViewHolder();
                holder.tvAnswer = (TextView) convertView.findViewById(R.id.tvAnswer);
                holder.tvQuestion = (TextView) convertView.findViewById(R.id.tvQuestion);
                convertView.setTag(holder);
            } else {
                // This cast works because every row this adapter inflates gets a ViewHolder tag in
                // the branch above.
                holder = (ViewHolder) convertView.getTag();
            }
            // Both texts are set on every call because a recycled row still shows the text of the
            // row it last displayed.
            holder.tvAnswer.setText(dataList.get(position).answer);
            holder.tvQuestion.setText(dataList.get(position).question);
            return convertView;
        }
    }

    @Override
    public void onClick(View v) {
        // The click is matched by comparing the view with the ivBack reference rather than by view
        // id.
        if (v == ivBack) {
            finish();
        }
    }

    class HelpBean {
        String answer;
        String question;

        /**
         * The constructor takes the question first and the answer second, which is the order used
         * in setAdapter, even though the fields are declared the other way round.
         */
        public HelpBean(String question, String answer) {
            this.answer = answer;
            this.question = question;
        }

    }
}
