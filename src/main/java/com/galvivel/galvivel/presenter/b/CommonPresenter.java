/*
 * Uploads an icon in three callback-based steps. token fetches an upload token for a user, upload
 * sends the picture to Qiniu under a chosen key, and register records that key as the icon of a
 * user, team or project. prepareIconUpload and the two saveIcon methods each wrap one step and
 * post UploadEvents on the bus. The caller runs them in order, passing the token from the first
 * event into the upload and the same key into registration.
 */
package com.galvivel.galvivel.presenter.b;

import android.content.Context;
import android.net.Uri;

import com.galvivel.galvivel.api.net.NetConstancts;
import com.galvivel.galvivel.engine.config.QiNiuConfig;
import com.galvivel.galvivel.presenter.Engine;
import com.galvivel.galvivel.presenter.b.a.UploadEvents;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import io.rong.eventbus.EventBus;

/**
 * 上传图标的三步：取上传凭证、把图片传到文件库（七牛）、把图片名登记为用户（U）、团队（T）或项目（P）的图标。
 * 结果是 UploadEvents；a_2 和登录引擎用同样的三步，发它们自己的事件
 */
public class CommonPresenter extends Engine {

    /** 一步的结果：凭证或图片名 */
    public interface Step {
        /**
         * When ok is false the step failed; value is null for a failed token but is always the key
         * for registration.
         */
        void done(boolean ok, String value);
    }

    /** 上传的进度（0 到 100，每前进一成一次）和结果 */
    public interface Upload {
        void progress(double percent);

        void done(boolean ok);
    }

    public CommonPresenter(Context context, EventBus eventBus) {
        super(context, eventBus);
    }

    /**
     * 取登录用户的上传凭证 -> UploadEvents.IconUploadResult
     */
    public void prepareIconUpload() {
        // h.b never returns null, so String.valueOf never produces the text "null" as the user id.
        token(String.valueOf(com.galvivel.galvivel.c.a.h.b(context, "userId", "")), new Step() {
            @Override
            public void done(boolean ok, String token) {
                eventBus.post(new UploadEvents.IconUploadResult(ok, token));
            }
        });
    }

    /**
     * 把图片以 key 为名传到文件库 -> UploadEvents.SaveResult（进度，然后结果）
     */
    public void saveIcon(String token, Uri file, String key) {
        upload(token, file, key, new Upload() {
            @Override
            public void progress(double percent) {
                // Progress events carry success true and changed false, which lets listeners tell
                // them apart from the final event.
                eventBus.post(new UploadEvents.SaveResult(true, false, percent));
            }

            @Override
            public void done(boolean ok) {
                eventBus.post(new UploadEvents.SaveResult(ok, ok, 100));
            }
        });
    }

    /**
     * 把传好的图片登记为 id 的图标，type 为 "U"、"T" 或 "P" -> UploadEvents.SaveResult（isIconChanged() 为 false）
     */
    public void saveIcon(String id, String key, String type) {
        register(id, key, type, new Step() {
            @Override
            public void done(boolean ok, String key) {
                // Registration never sets the changed flag; only a finished upload does.
                eventBus.post(new UploadEvents.SaveResult(ok, false, 100));
            }
        });
    }

    /**
     * 第一步：用户 userId 的上传凭证（upUIcon2_1.do，同第一代）；失败时 value 为 null
     */
    public void token(String userId, final Step step) {
        Map<String, String> params = new HashMap<>();
        params.put("USERID", userId);
        post(NetConstancts.UPUICON1_2, params, new Answer() {
            @Override
            public void done(JSONObject response) throws JSONException {
                // Success needs SUCCESS equal to "1" and an UPTOKEN key, so getString only runs
                // when that key exists.
                boolean ok = "1".equals(response.optString("SUCCESS")) && response.has("UPTOKEN");
                step.done(ok, ok ? response.getString("UPTOKEN") : null);
            }

            @Override
            public void failed() {
                step.done(false, null);
            }
        });
    }

    /**
     * 第二步：把文件（file 路径或 content 地址）以 key 为名传到文件库
     */
    public void upload(String token, Uri file, String key, final Upload upload) {
        UpCompletionHandler completion = new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // 同第一代：只看 HTTP 200
                upload.done(info.statusCode == 200);
            }
        };
        UploadOptions options = new UploadOptions(null, "image/*", true, new UpProgressHandler() {
            private double reported;

            @Override
            public void progress(String key, double percent) {
                // 七牛每写一段就报一次进度，这里每前进一成才报
                if (percent < 1 && 100 * percent >= reported + 10) {
                    // Example: reports at 0.05, 0.12, 0.19 and 0.23 give one call at 12 and one at
                    // 23, because each needs at least ten points over the last reported value.
                    // Percent 1 itself is never passed on; the final 100 comes from done.
                    reported = 100 * percent;
                    upload.progress(reported);
                }
            }
        }, null);
        // A Uri with no scheme or the file scheme is read straight from its path; any other
        // scheme, such as content, is opened through the ContentResolver and read fully into
        // memory first.
        if (file.getScheme() == null || "file".equals(file.getScheme())) {
            QiNiuConfig.getUploadManager().put(new File(file.getPath()), key, token, completion, options);
            return;
        }
        try (InputStream in = context.getContentResolver().openInputStream(file)) {
            QiNiuConfig.getUploadManager().put(readAll(in), key, token, completion, options);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            upload.done(false);
        }
    }

    /**
     * 第三步：登记图标，U -> upUIcon2_2.do（USERID），T -> upTIcon2_2.do（TEAMID），P -> upPIcon2_2.do（PROJECTID）
     */
    public void register(String id, final String key, String type, final Step step) {
        String url;
        String idName;
        // Type strings are compared exactly and case matters; any other value, null included,
        // fails at once without a request and still hands back the key.
        if ("U".equals(type)) {
            url = NetConstancts.UPUICON2_2;
            idName = "USERID";
        } else if ("T".equals(type)) {
            url = NetConstancts.UPTICON2_2;
            idName = "TEAMID";
        } else if ("P".equals(type)) {
            url = NetConstancts.UPPICON2_2;
            idName = "PROJECTID";
        } else {
            step.done(false, key);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put(idName, id);
        params.put("ICONNAME", key);
        post(url, params, new Answer() {
            @Override
            public void done(JSONObject response) {
                step.done("1".equals(response.optString("SUCCESS")), key);
            }

            @Override
            public void failed() {
                step.done(false, key);
            }
        });
    }

    private static byte[] readAll(InputStream in) throws IOException {
        if (in == null) {
            // openInputStream may return null, so that case becomes an IOException that the
            // caller's catch reports as a failed upload.
            throw new IOException("no picture");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
