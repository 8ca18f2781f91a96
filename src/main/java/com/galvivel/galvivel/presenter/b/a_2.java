/*
 * Icon upload presenter that reuses CommonPresenter's token, upload and register steps and turns
 * each callback into an a.d, a.e or a.f event on the bus. The upload call takes the token that d()
 * reports, and registering takes the key of an uploaded file, so the three calls are meant to run
 * in that order.
 */
package com.galvivel.galvivel.presenter.b;

import android.content.Context;
import android.net.Uri;

import com.galvivel.galvivel.presenter.b.a.a;

import io.rong.eventbus.EventBus;

/**
 * 上传图标，同 CommonPresenter 的三步，结果是 presenter.b.a.a 的 d、e、f
 */
public class a_2 extends CommonPresenter {

    public a_2(Context context, EventBus eventBus) {
        super(context, eventBus);
    }

    /**
     * 取上传凭证 -> a.d
     */
    public void d() {
        token(String.valueOf(com.galvivel.galvivel.c.a.h.b(context, "userId", "")), new Step() {
            @Override
            public void done(boolean ok, String token) {
                eventBus.post(new a.d(ok, ok ? "" : "获取上传凭证失败", token));
            }
        });
    }

    /**
     * 上传图片 -> a.e（进度，然后结果）
     */
    public void a(String token, Uri file, String key) {
        upload(token, file, key, new Upload() {
            @Override
            public void progress(double percent) {
                // Progress events always report success with finished set to false.
                eventBus.post(new a.e(true, false, percent));
            }

            @Override
            public void done(boolean ok) {
                // ok is passed as both success and finished, with the percent fixed at 100. A
                // failed upload therefore arrives as finished false and success false, and differs
                // from a progress event only in its success flag.
                eventBus.post(new a.e(ok, ok, 100));
            }
        });
    }

    /**
     * 登记图标，type 为 "U"、"T" 或 "P" -> a.f
     */
    public void a(String id, String key, String type) {
        register(id, key, type, new Step() {
            @Override
            public void done(boolean ok, String key) {
                eventBus.post(new a.f(ok, ok ? "上传成功" : "上传失败", key));
            }
        });
    }
}
