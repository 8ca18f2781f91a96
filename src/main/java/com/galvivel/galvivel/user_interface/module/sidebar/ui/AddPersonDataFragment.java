/*
 * An input panel with one field, which a host activity shows to add, change or delete one profile
 * value. The host passes the prefilled text, the hint and the button label in a Bundle. The hint
 * doubles as the key of the value: it chooses phone or email validation and is handed back with
 * the text. On submit the trimmed text is checked and then routed by the button label to the
 * host's addProfile or refreshProfile, while the delete button calls delProfile.
 */
package com.galvivel.galvivel.user_interface.module.sidebar.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.galvivel.galvivel.R;
import com.galvivel.galvivel.user_interface.base.VBaseFragment;
import com.galvivel.galvivel.user_interface.widgets.LineEditText;
import com.galvivel.galvivel.util.CommonUtil;

import java.util.Timer;
import java.util.TimerTask;

public class AddPersonDataFragment extends VBaseFragment implements View.OnClickListener {
    private AddProfile addProfile;
    private LineEditText etAdd;
    private TextView tvSubmit, tvDel;
    private String showText;
    private String hindText;
    private String submitText;

    /**
     * This constructor leaves showText, hindText and submitText null, so onCreate passes null to
     * setText, setHint and the submit label.
     */
    public AddPersonDataFragment() {
        super();
    }

    @SuppressLint("ValidFragment")
    public AddPersonDataFragment(Bundle bundle) {
        super();
        showText = bundle.getString("showText");
        hindText = bundle.getString("hindText");
        submitText = bundle.getString("submitText");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host becomes the callback target; a host that does not implement AddProfile makes
        // this cast throw ClassCastException.
        addProfile = (AddProfile) activity;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AddPersonDataFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AddPersonDataFragment");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sidebar_person_add_data);

        etAdd = (LineEditText) findViewById(R.id.et_add_data);
        tvSubmit = (TextView) findViewById(R.id.tv_person_add_submit);
        tvDel = (TextView) findViewById(R.id.tv_person_delete_submit);
        etAdd.setText(showText);
        etAdd.setHint(hindText);
        tvSubmit.setText(submitText);
        // Only the "完成修改" label shows the delete button. A null submitText hides it.
        if ("完成修改".equals(submitText)) {
            tvDel.setVisibility(View.VISIBLE);
        } else {
            tvDel.setVisibility(View.GONE);
        }
        tvSubmit.setOnClickListener(this);
        tvDel.setOnClickListener(this);
        etAdd.requestFocus();

        // Opens the keyboard about one second later, once the panel is on screen. The Timer thread
        // ends after the toggle, which runs even if the panel closes first.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) etAdd.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                timer.cancel();
            }
        }, 1000);
    }

    @Override
    public void onClick(View v) {
        if (v == tvSubmit) {
            // Because of the trim, input made only of spaces counts as empty and is rejected with
            // a toast.
            String commitText = etAdd.getText().toString().trim();
            if (commitText == null || commitText.equals("")) {
                Toast.makeText(getActivity(), "输入框不能为空！", Toast.LENGTH_SHORT).show();
            } else {
                if (hindText != null && commitText != null) {
                    // The hint chooses the check: "手机" must pass CommonUtil.isMobileNO and "邮箱"
                    // must pass CommonUtil.isEmail, and a failure shows a toast and submits
                    // nothing. Any other hint is accepted as typed, and a null hint submits
                    // nothing.
                    if (hindText.equals("手机")) {
                        if (CommonUtil.isMobileNO(commitText)) {
                            commitSuccess(commitText);
                        } else {
                            getFragmentActivity(PersonalActivity.class).showToast("手机格式不正确");
                        }
                    } else if (hindText.equals("邮箱")) {
                        if (CommonUtil.isEmail(commitText)) {
                            commitSuccess(commitText);
                        } else {
                            getFragmentActivity(PersonalActivity.class).showToast("邮箱格式不正确");
                        }
                    } else {
                        commitSuccess(commitText);
                    }
                }
            }
        } else if (v == tvDel) {
            addProfile.delProfile();
        }
    }

    /**
     * Routes by button label: "完成添加" calls addProfile, and every other label calls refreshProfile,
     * including "完成修改" and the "完成编辑" used by EditTeamProfileActivity. The hint goes back as the
     * key, so hint "组织名称" with text "A" becomes refreshProfile("组织名称", "A").
     */
    public void commitSuccess(String s) {
        if (submitText.equals("完成修改")) {
            addProfile.refreshProfile(hindText, s);
        } else if (submitText.equals("完成添加")) {
            addProfile.addProfile(hindText, s);
        } else {
            addProfile.refreshProfile(hindText, s);
        }
    }

    /**
     * These setters need onCreate to have run, because etAdd and tvDel are bound there.
     */
    public void setHindText(String hindText) {
        etAdd.setHint(hindText);
    }

    public void setEditText(String editText) {
        this.etAdd.setText(editText);
    }

    public void setDelVisiable(int visiable) {
        tvDel.setVisibility(visiable);
    }

    /**
     * The host implements these callbacks; the first argument is the hint, which says which value
     * the text belongs to.
     */
    public interface AddProfile {
        public void delProfile();

        public void addProfile(String hintText, String showText);

        public void refreshProfile(String hintText, String showText);
    }
}
