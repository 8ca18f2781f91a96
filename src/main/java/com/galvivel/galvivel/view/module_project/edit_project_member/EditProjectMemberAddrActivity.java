/*
 * Lets the user pick a project member's address from a web location picker and saves it. onCreate
 * reads phone, projectId and result_code from the launching Intent, registers with the default
 * EventBus and loads strUrl in a WebView with JavaScript and geolocation enabled. Every navigation
 * the page triggers goes through parseMyLocationUrl, and a parsed place becomes addrStr, which is
 * sent with infoEngine.a under the "ADDRESS" key. The outcome arrives as a g.c event in
 * onEventMainThread, which hands addrStr back to the caller on success and closes the screen
 * either way.
 */
package com.galvivel.galvivel.view.module_project.edit_project_member;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.presenter.g.b.h;
import com.galvivel.galvivel.presenter.g.c.g;
import com.galvivel.galvivel.view.base.VBaseActivity;

import io.rong.eventbus.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class EditProjectMemberAddrActivity extends VBaseActivity {
    private Toolbar toolbar;
    private WebView webView;
    private boolean isComple;
    /**
     * Holds the last navigation URL, still encoded; it starts as "" so the split in
     * parseMyLocationUrl never sees null.
     */
    private String urlResult = "";
    private String[] urlArray;
    private String[] params;

    /**
     * Key/value pairs from splitting the first and third query parameters on "=", e.g. ["name",
     * "Park"]; parseMyLocationUrl resets both name and addr to null on every call.
     */
    String[] name;
    String[] addr;
    h infoEngine;
    String phone;
    String projectId;
    /**
     * The address text sent to infoEngine.a, and after a successful event returned to the caller
     * as edit_result.
     */
    String addrStr;

    private View rootView;

    private EventBus eventBus;

    /**
     * Passed back through setResult; taken from the caller's result_code extra, 0 when absent.
     */
    private int result_code;
    /**
     * Picker page loaded into the WebView; parseMyLocationUrl checks each navigation it causes for
     * a query that begins with name.
     */
    public static final String strUrl = "http://apis.map.qq.com/tools/locpicker?search=1&type=0&backurl=http://3gimg.qq.com/lightmap/components/locationPicker2/back.html&key=YOUR_QQ_MAP_KEY&referer=galvivel";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_user_page_addr, null);

        setContentView(rootView);

        eventBus = EventBus.getDefault();

        // Registration lets onEventMainThread receive the g.c reply to infoEngine.a; onDestroy
        // undoes it.
        eventBus.register(this);

        infoEngine = new h(this, eventBus);

        result_code = getIntent().getIntExtra("result_code", 0);

        phone = getIntent().getStringExtra("phone");

        projectId = getIntent().getStringExtra("projectId");

        result_code = getIntent().getIntExtra("result_code", 0);

        toolbar = (Toolbar) findViewById(R.id.tb_custom_title);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitle("地址");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        webView = (WebView) findViewById(R.id.webview);

        webView.getSettings().setJavaScriptEnabled(true);//启用js
        // Geolocation must be on for the page to request the device position; the Chrome client
        // below grants such requests only to the picker's host, for this request alone.
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                boolean allow = origin != null
                        && Uri.parse(strUrl).getHost().equals(Uri.parse(origin).getHost());
                callback.invoke(origin, allow, false);  //注意个函数，第二个参数就是是否同意定位权限，第三个是是否希望内核记住
            }
        });

        webView.loadUrl(strUrl);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the URL itself, so ordinary page
                // navigation continues; only a URL accepted by parseMyLocationUrl triggers a save.
                boolean overridden;
                if (parseMyLocationUrl(url)) {
                    // With name ["name","Park"] and addr ["addr","Main St"], addrStr becomes "Main
                    // StPark"; a name without a value, or equal to the literal "我的位置", leaves only
                    // the address part.
                    if (name.length==2
                            && !name[1].equals("我的位置")
                            )
                        addrStr = addr[1] + name[1];
                    else {
                        addrStr = addr[1];
                    }
                    infoEngine.a(phone, projectId, "ADDRESS", addrStr);
                    overridden = super.shouldOverrideUrlLoading(view, url);
                } else {
                    overridden = false;
                }
                return overridden;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so the bus stops delivering events to a
        // destroyed activity.
        eventBus.unregister(this);
    }

    public void onEventMainThread(g.c event) {
        if (event.a()) {
            Intent intent = new Intent();
            intent.putExtra("edit_result", addrStr);
            setResult(result_code, intent);
        } else {
            Snackbar.make(rootView, event.b(), Snackbar.LENGTH_SHORT).show();
        }
        // Unlike the text-field editors, this screen also closes after a failed save, returning to
        // the caller without a result being set.
        finish();

    }

    /**
     * Returns true only when the query starts with name, has at least three &-separated
     * parameters and its third parameter has a value after "=". Example:
     * "…?name=Park&x=1&addr=Main St" gives name ["name","Park"], addr ["addr","Main St"] and true;
     * "…?name=Park&x=1" has two parameters and returns false with addr still null.
     */
    public boolean parseMyLocationUrl(String url) {
        name = null;
        addr = null;
        urlResult = url;
        // urlArray[1] is the text after the first "?" (up to any second one); a URL without "?"
        // yields a single element and is rejected.
        urlArray = urlResult.split("\\?");
        if (urlArray.length > 1 && urlArray[1].startsWith("name")) {
            params = urlArray[1].split("&");
            if (params.length < 3) {
                return false;
            }
            name = params[0].split("=");
            addr = params[2].split("=");
            try {
                // Every Java platform must support UTF-8, so the catch below is not expected to run.
                if (name.length > 1) {
                    name[1] = URLDecoder.decode(name[1], "UTF-8");
                }
                if (addr.length > 1) {
                    addr[1] = URLDecoder.decode(addr[1], "UTF-8");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (addr.length> 1) {
                isComple = true;
                return true;
            }
            return false;
        }
        return false;
    }
}
