/*
 * Signs a user in through the QQ SDK and hands the openid, nickname and avatar path to the engine.
 * login() opens the SDK login screen, or with a live session goes straight to a profile request;
 * the host activity must pass its activity results to onComplete. A BaseUIListener with no status
 * takes the login reply and a second one takes the profile reply, which starts DownLoadTask, whose
 * onPostExecute calls the engine. The openid field links these stages.
 */
package com.galvivel.galvivel.view.module_startup.lmp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.galvivel.galvivel.c.a.b;
import com.galvivel.galvivel.c.a.c;
import com.galvivel.galvivel.c.b.a;
import com.galvivel.galvivel.presenter.module_startup.a.j;
import com.galvivel.galvivel.view.base.VBaseActivity;
import com.galvivel.galvivel.view.module_startup.lnterface.UserLogin;

import org.json.JSONException;
import org.json.JSONObject;

public class QQLogin implements UserLogin {

    private Context context;
    private Tencent mTencent;
    private BaseUIListener baseUIListener;
    private String openid;
    private j loginEngine;

    public QQLogin(Context context, j engine) {
        this.context = context;
        this.loginEngine = engine;
    }

    public QQLogin(Context context) {
        this.context = context;
    }

    @Override
    public void login() {
        // A new SDK instance is made on every call, and getUserInfo reads its token from this
        // instance, so it must run after this line.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",context);
        // When a session is already valid, no login UI is started and user info is requested directly.
        if (!mTencent.isSessionValid()) {
            baseUIListener = new BaseUIListener();
            mTencent.login((VBaseActivity)context, "get_user_info", baseUIListener);
        } else {
            baseUIListener = new BaseUIListener();
            openid = mTencent.getOpenId();
            baseUIListener.getUserInfo();
        }
    }

    @Override
    public void onComplete(int i, int j, Intent intent) {
        // Passes the activity result to the listener stored by login(), whose onComplete then
        // receives the login JSON.
        Tencent.onActivityResultData(i,j,intent,baseUIListener);
    }

    private class BaseUIListener implements IUiListener {

        /**
         * Null marks the listener waiting for the login reply; a non-empty value marks the
         * listener for the profile request.
         */
        private String status = null;
        private String nickname;
        public BaseUIListener() {
        }
        /**
         * Only the second argument is kept, as status; getUserInfo passes "get_user_info", which
         * sends the reply into the profile branch of onComplete.
         */
        public BaseUIListener(Context context,String nickname) {
            status = nickname;
        }
        @Override
        public void onComplete(Object response) {
            if (TextUtils.isEmpty(status)) {
                Log.e("QQ登录",response.toString());
                JSONObject obj;
                try {
                    obj = new JSONObject(response.toString());
                    // A reply without openid throws here, so getUserInfo is not called and the
                    // flow ends after the stack trace.
                    openid = obj.getString("openid");
                    getUserInfo();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("获取QQ用户资料", response.toString());
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response.toString());
                    // figureurl_qq_2 and nickname are both required; a missing key ends the flow
                    // before any download or engine call.
                    Uri url = Uri.parse(jsonObject.getString("figureurl_qq_2"));
                    Log.d("QQ头像链接",url.toString());
                    nickname = jsonObject.getString("nickname");
                    DownLoadTask task = new DownLoadTask(url.toString());
                    task.setNickname(nickname);
                    task.execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onError(UiError uiError) {
            if (TextUtils.isEmpty(status)) {
                ((VBaseActivity)context).showToast("登录失败");
                b.a();
            } else {
                ((VBaseActivity)context).showToast("获取用户信息失败");
                b.a();

            }
        }
        @Override
        public void onCancel() {
            ((VBaseActivity)context).showToast("登录取消");

        }
        /**
         * Builds a profile request from the current token and answers it with a fresh listener
         * that has a status, so the reply lands in the profile branch of onComplete.
         */
        public void getUserInfo() {
            QQToken token = mTencent.getQQToken();
            UserInfo info = new UserInfo(context, token);
            info.getUserInfo(new BaseUIListener(context,"get_user_info"));
        }
    }

    private class DownLoadTask extends AsyncTask<String,Integer,String> {

        private String uri;
        private String nickname;

        public DownLoadTask(String url) {
            super();
            this.uri = url;
        }

        /**
         * The varargs are ignored and the URL comes from the constructor, which is why execute()
         * is called with no arguments.
         */
        @Override
        protected String doInBackground(String... strings) {
            Log.d("doinbackground","后台执行下载");
            try {
                // On failure null is returned, so onPostExecute leaves the avatar out instead of
                // passing a missing or stale file.
                c.b(this.uri, a.a+"qqIcon.jpg");
                return a.a+"qqIcon.jpg";
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            Log.d("下载完成","onpostExecute");
            // onPostExecute runs on the UI thread, which makes it the place to call loginEngine.
            // The avatar goes first, when it was downloaded, then openid and nickname.
            if (s != null) {
                Uri uri = Uri.parse(a.a+"qqIcon.jpg");
                loginEngine.a(uri);
            }
            // openid is the outer field, filled in either by login() or by the login reply;
            // nickname is this task's copy, set by setNickname.
            loginEngine.a(openid,nickname);
            super.onPostExecute(s);
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

    }
}
