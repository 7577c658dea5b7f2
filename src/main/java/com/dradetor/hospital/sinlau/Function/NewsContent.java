/*
 * Decodes the NewsItem extra with Gson, sets up the WebView of the webview layout, loads the
 * item's URL, and routes the base class's back handling through the WebView's history.
 */
package com.dradetor.hospital.sinlau.Function;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dradetor.hospital.sinlau.R;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.data.NewsItem;
import com.google.gson.Gson;

/**
 * The page of one news item, given by News as Gson JSON under "News Content Data". A cover shows
 * until the page has finished; back steps through the page history before leaving.
 */
public class NewsContent extends CommonFunctionCallBackActivity {
    public static final String NewsContentData = "News Content Data";
    private WebView webBase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.webview);
        ApplicationShare.getCommonList().setupTheme(this);

        // The extra must be a NewsItem in Gson's JSON form with a URL, since loadUrl at the end of
        // onCreate reads item.getUrl().
        NewsItem item = new Gson().fromJson(getIntent().getStringExtra(NewsContentData), NewsItem.class);

        showCover("", "載入中...");
        webBase = findViewById(R.id.webView);
        webBase.setVisibility(View.VISIBLE);
        webBase.getSettings().setJavaScriptEnabled(true);
        // A wide viewport with overview mode lays the page out at its own viewport width and zooms
        // it out to fit the screen width.
        webBase.getSettings().setUseWideViewPort(true);
        webBase.getSettings().setLoadWithOverviewMode(true);
        webBase.getSettings().setSupportZoom(true);
        webBase.getSettings().setBuiltInZoomControls(true);
        // Pinch zoom stays on while the on-screen zoom buttons are hidden.
        webBase.getSettings().setDisplayZoomControls(false);
        webBase.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideCover();
            }
        });
        webBase.loadUrl(item.getUrl());
    }

    @Override
    protected void backToMenu() {
        if (webBase.canGoBack()) {
            // goBack loads a page, so the cover is shown again and onPageFinished removes it.
            showCover("", "載入中...");
            webBase.goBack();
        } else {
            super.backToMenu();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child screen's result 1002 is passed on as onUserLeaveHint, as MHBList and Register
        // also do.
        if (resultCode == 1002) {
            onUserLeaveHint();
        }
    }
}
