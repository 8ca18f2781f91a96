/*
 * Shows a web page in a WebView with JavaScript enabled, taking the address from the intent's
 * "SHOWURI" extra ("http://" is added to an address without a scheme, such as "www.app.example").
 * A nested WebViewClient keeps any link followed from that page inside the same view.
 */
package com.galvivel.galvivel.view.module_project;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.view.base.VBaseActivity;

public class ShowWebActivity extends VBaseActivity {
    private WebView wb_explore_details;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explore_details);

        wb_explore_details = (WebView) findViewById(R.id.wb_explore_details);
        wb_explore_details.getSettings().setJavaScriptEnabled(true);
        String url = getIntent().getStringExtra("SHOWURI");
        if (url != null && !url.matches("[a-zA-Z][a-zA-Z0-9+.-]*://.*")) {
            url = "http://" + url;
        }
        wb_explore_details.loadUrl(url);
        setContentView(wb_explore_details);
        wb_explore_details.setWebViewClient(new ExploreDetails());
    }

    /**
     * Returning true after calling loadUrl on the view marks the navigation as handled, so the
     * platform does not pass the link to another app.
     */
    private class ExploreDetails extends WebViewClient {
        public ExploreDetails() {
            super();
        }

        // 在当前WebView中打开链接
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
