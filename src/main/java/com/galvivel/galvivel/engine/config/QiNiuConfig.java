/*
 * Sets up the Qiniu upload SDK in static fields. initConfig builds a file-backed recorder for
 * resumable chunk uploads, a key generator, a Configuration and the UploadManager, and
 * getUploadManager returns null until initConfig runs. When the galvivel.host system property is
 * set, both uploads and picture URLs point at that server instead of the default zone and host.
 */
package com.galvivel.galvivel.engine.config;

import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.Recorder;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.Zone;
import com.qiniu.android.storage.persistent.FileRecorder;

import java.io.File;
import java.io.IOException;
import java.net.URI;

/**
 * Description:七牛图片库
 */
public class QiNiuConfig {
    public static Configuration config;
    /**
     * The app's server address (system property galvivel.host); when it is set, uploads go to that
     * server and the pictures come from it.
     */
    private static final URI SERVER = System.getProperty("galvivel.host") == null ? null
            : URI.create(System.getProperty("galvivel.host"));
    public static final String QINIU_PIC_URI = SERVER == null ? "http://img-bucket.example/" : SERVER + "files/";
    public static Recorder recorder;
    public static KeyGenerator keyGen;
    public static UploadManager uploadManager;

    public static String getImageUri(String name) {
        // Appends the object name and a fixed image-processing query to the picture base URI.
        return QINIU_PIC_URI + name + "?imageView2/1/w/300/h/300/interlace/1";
    }
    public static void initConfig(String title) {
        try {
            // If FileRecorder throws, recorder keeps its previous value, null on the first call,
            // and the configuration below is still built with it.
            recorder = new FileRecorder(title);
        } catch (IOException e) {
            e.printStackTrace();
        }
        keyGen = new KeyGenerator() {
            @Override
            public String gen(String key, File file) {
                // The recorder key joins the upload key and the file's reversed absolute path,
                // e.g. key "a" and file /sd/x.png give "a_._gnp.x/ds/", so the same key uploaded
                // from two files keeps separate progress records.
                String keyStr = key + "_._" + new StringBuffer(file.getAbsolutePath()).reverse();
                return keyStr;
            }
        };
        // Files larger than the 512 KB threshold go up in 256 KB chunks, so a 1 MB file takes four
        // chunks whose progress the recorder stores.
        config = new Configuration.Builder()
                .chunkSize(256 * 1024)  //分片上传时，每片的大小
                .putThreshhold(512 * 1024)  // 启用分片上传阀值
                .connectTimeout(30) // 链接超时
                .responseTimeout(60) // 服务器响应超时
                .recorder(recorder,keyGen)  // recorder分片上传时，已上传片记录器
                .zone(SERVER == null ? Zone.zone0 : new Zone(SERVER.getHost(), SERVER.getHost(), SERVER.getHost(), SERVER.getHost())) // 设置区域
                .upPort(SERVER == null ? 80 : SERVER.getPort() != -1 ? SERVER.getPort() : 80) // the SDK uploads over http://
                .build();

        uploadManager = new UploadManager(config);

    }

    public static Recorder getRecorder() {
        return recorder;
    }

    public static void setRecorder(Recorder recorder) {
        QiNiuConfig.recorder = recorder;
    }

    public static KeyGenerator getKeyGen() {
        return keyGen;
    }

    public static void newKeyGen(String key, File file) {
        keyGen.gen(key, file);
    }

    public static void setKeyGen(KeyGenerator keyGen) {
        QiNiuConfig.keyGen = keyGen;
    }

    public static UploadManager getUploadManager() {
        return uploadManager;
    }

    public static void setUploadManager(UploadManager uploadManager) {
        QiNiuConfig.uploadManager = uploadManager;
    }

    public static Configuration getConfig() {
        return config;
    }

    public static void setConfig(Configuration config) {
        QiNiuConfig.config = config;
    }
}
