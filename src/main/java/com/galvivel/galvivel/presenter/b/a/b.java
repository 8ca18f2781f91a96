/*
 * Update-check result. The Event base gets success, message and the download URL; description,
 * version and path ride along as extra fields read through d(), e() and f().
 */
package com.galvivel.galvivel.presenter.b.a;

import com.galvivel.galvivel.presenter.Event;

/**
 * 检查更新（presenter.b.i）的结果：a() 有更新的版本，c() APK 的地址，d() 更新说明，e() 版本号，f() APK 在服务器上的路径
 */
public class b extends Event<String> {

    /**
     * i passes null for all three extras whenever it reports no update or a network error.
     */
    private final String description;
    private final String version;
    private final String path;

    public b(boolean success, String message, String url, String description, String version, String path) {
        super(success, message, url);
        this.description = description;
        this.version = version;
        this.path = path;
    }

    public String d() {
        return description;
    }

    public String e() {
        return version;
    }

    public String f() {
        return path;
    }
}
