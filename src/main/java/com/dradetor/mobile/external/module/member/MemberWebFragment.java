/*
 * Shows a web page in a WebView whose URL comes from the fragment arguments, with the host
 * activity's progress indicator shown while it loads. The activity must implement ICallbackUtils
 * and provides the MemberVM shared at activity scope. The member item is reloaded from file before
 * the layout binds to the view model. The web client hides the progress when a page finishes; on a
 * certificate error it cancels the load and shows a dialog naming the error kind.
 */
package com.dradetor.mobile.external.module.member;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.dradetor.mobile.external.module.R;
import com.dradetor.mobile.external.module.databinding.FragmentMemberWebBinding;
import com.dradetor.mobile.library.data.ICallbackUtils;

public class MemberWebFragment extends Fragment {
    
    /**
     * Bundle argument keys; the value under SHOW_URL is the page loaded in onCreateView.
     */
    public static final String FUN_Name = "FunctionName String";
    public static final String SHOW_Content = "Content of Url String";
    public static final String SHOW_URL = "Detail Url String";
    
    private Context context;
    private MemberVM memberVM;
    private ICallbackUtils callbackUtils;
    
    public MemberWebFragment() {
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    
        context = requireActivity();
    
        // Scoped to the activity, so this fragment shares the same MemberVM instance with the
        // activity's other fragments.
        memberVM = ViewModelProviders.of(requireActivity()).get(MemberVM.class);
    
        // Throws ClassCastException if the host activity does not implement ICallbackUtils.
        callbackUtils = (ICallbackUtils)requireActivity();
        
    
        //會員資料
        MemberItem memberItem = memberVM.getMemberItem().getValue();
        // Re-reads the saved member file into the shared item before binding, so the view shows
        // what was last written to disk.
        memberItem.readFile(context);
    
        FragmentMemberWebBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_member_web, container, false);
    
    
        final Bundle bundle = getArguments();
    
        binding.setData(memberVM);
        // Binding observes on the fragment view's lifecycle.
        binding.setLifecycleOwner(getViewLifecycleOwner());
    
    
        WebView webView = binding.webView;
    
    
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setUseWideViewPort(true);//手機可依網頁大小自動縮減適應螢幕大小
        ws.setLoadWithOverviewMode(true);
        ws.setSupportZoom(true);
        ws.setBuiltInZoomControls(true);
        ws.setDisplayZoomControls(false);
        webView.setWebViewClient(new MyWebViewClient());
        webView.setVisibility(View.VISIBLE);
        // Progress is shown only when arguments exist, matching the only case where a page loads
        // and onPageFinished can hide it.
        if (bundle!=null) {
            callbackUtils.showProgress("", "資料處理中");
            webView.loadUrl(bundle.getString(SHOW_URL));
        }
    
        return binding.getRoot();
    }
    
    
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        
    }
    
    
    
    
    
    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
        
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            //隱藏讀取畫面。
            callbackUtils.hideProgress();
            
        }
        
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // Cancelling means the page is not loaded over the faulty certificate. The dialog only
            // informs the user, and its button with a null listener just closes it.
            handler.cancel();
            //自訂 SSL 憑證問題對話框
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            String errMsg;
            // Only the primary error is mapped; codes not listed, such as SSL_NOTYETVALID, get the
            // generic certificate message.
            int errCode = error.getPrimaryError();
            
            switch (errCode) {
                
                case SslError.SSL_EXPIRED:
                    errMsg = "取得的網頁憑證已經失效(SSL_EXPIRED)";
                    break;
                case SslError.SSL_IDMISMATCH:
                    errMsg = "取得的網頁憑證與主機名稱不符(SSL_IDMISMATCH).";
                    break;
                case SslError.SSL_UNTRUSTED:
                    errMsg = "取得的網頁憑證是不被信任(SSL_UNTRUSTED)";
                    break;
                default:
                    errMsg = "取得的網頁憑證發生問題";
                    break;
                
            }
            builder.setTitle("SSL憑證問題");
            builder.setMessage(errMsg);
            builder.setPositiveButton("確定", null);
            final AlertDialog dialog = builder.create();
            dialog.show();
        }
    }
}
