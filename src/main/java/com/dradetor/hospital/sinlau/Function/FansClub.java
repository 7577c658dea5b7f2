/*
 * Shows the fan club page in a full-screen WebView with JavaScript and zoom, taking the address
 * from the shared common list. A loading cover is hidden when each page finishes. Back steps
 * through the WebView history before falling back to the menu.
 */
package com.dradetor.hospital.sinlau.Function;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dradetor.hospital.sinlau.R;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;

public class FansClub extends CommonFunctionCallBackActivity {
    private WebView webBase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.webview);
        ApplicationShare.getCommonList().setupTheme(this);

        showCover("","載入中...");

        webBase = findViewById(R.id.webView);
        webBase.setVisibility(View.VISIBLE);
        webBase.getSettings().setJavaScriptEnabled(true);
        webBase.getSettings().setUseWideViewPort(true);
        webBase.getSettings().setLoadWithOverviewMode(true);
        webBase.getSettings().setSupportZoom(true);
        webBase.getSettings().setBuiltInZoomControls(true);
        webBase.getSettings().setDisplayZoomControls(false);
        webBase.setWebViewClient(new MyWebViewClient());
        // The address is read from ApplicationShare's common list each time the screen is created,
        // rather than written into this class.
        webBase.loadUrl(ApplicationShare.getCommonList().getFansClubUrl());
    }
    @Override
    protected void backToMenu() {
        // goBack starts a new load, so the cover is shown again and then removed by
        // onPageFinished.
        if (webBase.canGoBack()) {
            showCover("","載入中...");
            webBase.goBack();
        }
        else {
            super.backToMenu();
        }
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hideCover();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false keeps link navigation inside this WebView, which gives backToMenu a
            // history to step back through.
            return false;
        }
    }
}
