/*
 * Lets the user pick an address on a web location-picker page in a WebView, then saves it to the
 * profile and returns it to the caller. When the page navigates to a URL whose query starts with
 * name, parseMyLocationUrl fills the name and addr arrays. shouldOverrideUrlLoading then builds
 * addrStr from them and passes it to infoEngine.a with the key ADDRESS. The reply arrives in
 * onEventMainThread, which sets addrStr as edit_result on success and closes the screen either
 * way. The bus is registered before infoEngine is built and stays registered until onDestroy.
 */
package com.galvivel.galvivel.view.module_user.user_page;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.c.a.h;
import com.galvivel.galvivel.presenter.i.d.a.a;
import com.galvivel.galvivel.view.base.VBaseActivity;

import io.rong.eventbus.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class EditUserPageAddrActivity extends VBaseActivity {
    private Toolbar toolbar;
    private WebView webView;
    private EventBus eventBus;
    private int result_code;
    private boolean isComple;
    a infoEngine;
    public static final String strUrl = "http://apis.map.qq.com/tools/locpicker?search=1&type=0" +
            "&backurl=http://3gimg.qq.com/lightmap/components/locationPicker2/back.html" +
            "&key=YOUR_QQ_MAP_KEY&referer=galvivel";
    String addrStr;
    String urlResult = "";
    String[] urlArray;
    String[] params;
    String[] name;
    String[] addr;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_page_addr);
        eventBus = EventBus.getDefault();
        eventBus.register(this);
        infoEngine = new a(this,eventBus);
        result_code = getIntent().getIntExtra("result_code",0);
        toolbar = (Toolbar) findViewById(R.id.tb_custom_title);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitle("地址");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        //注意要对Webview进行必要的参数设置，启用支持javascript
        webSettings.setJavaScriptEnabled(true);
        // Geolocation has to be on here and granted in the chrome client below, or the page's
        // location requests are refused.
        webSettings.setGeolocationEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient(){

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grants only the picker's host, and the third argument false keeps the grant to
                // this request alone.
                callback.invoke(origin, origin != null
                        && Uri.parse(strUrl).getHost().equals(Uri.parse(origin).getHost()), false);
                //注意这个函数，只要重载允许地理位置请求即可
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
                        // Only a navigation that parses as a location result starts the save; any
                        // other URL is loaded by the WebView itself because false is returned.
                        if (parseMyLocationUrl(url)){
//                          调用接口修改地址
                            if (name.length == 2 && !name[1].equals("我的位置")){
                                addrStr = addr[1]+ name[1];
                            }else {
                                addrStr = addr[1];
                            }
                            infoEngine.a("ADDRESS",h.b(EditUserPageAddrActivity.this,"userId","")+"", addrStr);
                            return super.shouldOverrideUrlLoading(view, url);
                        }else {
                            return false;
                        }
                    }
                }
        );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
    }

    /**
     * Closes the screen whether or not the save succeeded; only on success does the caller receive
     * edit_result, otherwise no result is set.
     */
    public void onEventMainThread(com.galvivel.galvivel.presenter.i.d.b.a infoResultEvent){
        showToast(infoResultEvent.b());
        if (infoResultEvent.a()){
            Intent intent = new Intent();
            intent.putExtra("edit_result",addrStr);
            setResult(result_code,intent);
        }
        finish();
    }
    /**
     * Clears name and addr, splits the URL, decodes each name and addr part as UTF-8 and returns
     * true only when the text after the first ? starts with name and its third &-separated pair
     * has a value. Example:
     * x?name=A&p=1&addr=B gives name {name, A} and addr {addr, B} and returns true.
     * x?name=A&p=1&addr= gives addr {addr} and returns false. If decoding a part fails, that part
     * stays as it was.
     */
    public boolean parseMyLocationUrl(String url){
        boolean finishFlag = false;
        name = null;
        addr = null;
        urlResult = url;
        urlArray = urlResult.split("\\?");
        // URLs without a query string are not location results
        if (urlArray.length > 1 && urlArray[1].startsWith("name")){
            params = urlArray[1].split("&");
            name = decodeAll(params[0].split("="));
            addr = decodeAll(params[2].split("="));
            if (addr.length > 1){
              isComple = true;
                finishFlag  =  true;
            }
        }
        return  finishFlag;
    }

    private String[] decodeAll(String[] parts) {
        for (int i = 0; i < parts.length; i++) {
            try {
                parts[i] = URLDecoder.decode(parts[i], "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return parts;
    }
}
