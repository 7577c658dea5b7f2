/*
 * Opens either a web address or an HTML string, chosen by the launching Intent's extras, in a
 * themed WebView with a loading cover. The return button walks back through the WebView history.
 * At the start of the history it finishes with RESULT_OK after setting the shared continue and
 * next-page flags. A certificate error cancels the load and shows a dialog naming the error type.
 */
package com.dradetor.hospital.sinlau.Function;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.dradetor.hospital.sinlau.R;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;

public class FMWebView extends CommonFunctionCallBackActivity {

    /**
     * These are the extra keys: SHOW_URL and FUN_Name are always read, and SHOW_Content switches
     * loading to inline HTML.
     */
    public static final String SHOW_URL = "Detail Url String";
    public static final String SHOW_Content = "Content of Url String";
    public static final String FUN_Name = "FunctionName String";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.webview);

        String sUrl;
        String sFunName;

        // getExtras returns null when the Intent carries no extras, and the reads below would then
        // throw, so callers must always pass a bundle.
        Bundle b = this.getIntent().getExtras();
        sUrl = b.getString(SHOW_URL);
        sFunName = b.getString(FUN_Name);

        // The function name taken from the extras is passed on to the theme setup for this screen.
        ApplicationShare.getCommonList().setupTheme(this,sFunName);

        showCover("","載入中");

        final WebView webBase = findViewById(R.id.webView);
        webBase.getSettings().setJavaScriptEnabled(true);
        webBase.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webBase.getSettings().setUseWideViewPort(true);
        webBase.getSettings().setLoadWithOverviewMode(true);
        webBase.getSettings().setSupportZoom(true);
        webBase.getSettings().setBuiltInZoomControls(true);
        webBase.getSettings().setDisplayZoomControls(false);
        webBase.setWebViewClient(new MyWebViewClient());
        if(b.containsKey(SHOW_Content)){
            String data = b.getString(SHOW_Content);
            String mimeType = "text/html";
            String encoding = "UTF-8";
            // sUrl is used as both the base URL and the history URL, so relative links in the
            // supplied HTML resolve against it. The content is read as UTF-8 text/html.
            webBase.loadDataWithBaseURL(sUrl, data, mimeType, encoding,sUrl);
            webBase.setVisibility(View.VISIBLE);
        }
        else {
            webBase.setVisibility(View.VISIBLE);
            webBase.loadUrl(sUrl);
        }
            ImageButton retB = findViewById(R.id.ret);
            retB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (webBase.canGoBack()) {
                        webBase.goBack();
                    }
                    else {
                        // Both flags are set before finish. In MapMD, a true next-page flag is
                        // what stops onPause from ending logging and closing the shared state.
                        setResult(Activity.RESULT_OK);
                        share.setContinue(true);
                        share.setGotoNextPage(true);
                        finish();
                    }
                }
            });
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
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, final SslError error) {
            //若有遇到SSL 錯誤問題，則取消載入，並跳出說明視窗。
            handler.cancel();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            String message = "";
            // Only the primary error is reported. For example, an expired certificate gives the
            // SSL_EXPIRED message, followed by the cancel notice appended below.
            switch (error.getPrimaryError()) {
                case SslError.SSL_EXPIRED:
                { message="取得的網頁憑證已經失效(SSL_EXPIRED)"; break;}
                case SslError.SSL_IDMISMATCH:
                { message="取得的網頁憑證與主機名稱不符(SSL_IDMISMATCH)."; break;}
                case SslError.SSL_UNTRUSTED:
                { message="取得的網頁憑證是不被信任(SSL_UNTRUSTED)"; break;}
                default:{ message="取得的網頁憑證發生問題"; break;}
            }
            message += " 已取消載入。";
            builder.setTitle("SSL憑證問題");
            builder.setMessage(message);
            builder.setNegativeButton("確定", null);
            builder.create().show();
        }

    }
}
