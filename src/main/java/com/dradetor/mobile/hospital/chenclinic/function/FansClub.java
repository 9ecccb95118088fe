/*
 * Shows a fixed web page in a WebView behind a cancelable loading dialog, which closes when the
 * page finishes loading. Links tapped inside the page are not followed. Exits work as in the other
 * function screens: gotoNextPage is set before each deliberate exit, so onPause closes the shared
 * state only when the app is left some other way. Results 1002 and 1003 tell the caller how the
 * screen ended.
 */
package com.dradetor.mobile.hospital.chenclinic.function;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dradetor.mobile.hospital.chenclinic.R;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;

public class FansClub extends CommonFunctionCallBackActivity {
    private ApplicationShare share;
    final Context context = this;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate but before setContentView, which is the point by which
        // window features must be requested.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.webview);
        this.share = (ApplicationShare)this.getApplication();
        this.share.setGotoNextPage(false);

        String message = "載入中...";
        // The dialog is indeterminate and cancelable. Backing out of it runs cancel, which
        // dismisses it and returns 1003 to the caller.
        this.progressDialog = ProgressDialog.show(context, "", // title
                message, // message
                true,true,
                new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface arg0)
                    {
                        FansClub.this.cancel(true);
                    }
                });
        // Touches outside the dialog don't cancel it, so only the back key triggers cancel.
        this.progressDialog.setCanceledOnTouchOutside(false);

        WebView wv = (WebView)FansClub.this.findViewById(R.id.webView);
        WebSettings ws = wv.getSettings();
        wv.setBackgroundColor(Color.TRANSPARENT);
        // A wide viewport with overview mode lays the page out at its full width and zooms out to
        // fit the screen.
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        ws.setBuiltInZoomControls(true);
        ws.setSupportZoom(true);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        ws.setDefaultTextEncodingName("utf-8");
        // LOAD_DEFAULT uses cached copies while they are valid and otherwise goes to the network.
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);

        wv.setVisibility(View.VISIBLE);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setWebViewClient(new MyWebViewClient());
        wv.loadUrl("https://m.facebook.com/examplepage/?fref=ts");
    }

    protected void cancel(boolean status){
        this.progressDialog.dismiss();
        this.returnSelectPage();
    }
    @Override
    protected void onResume() {
        this.share.cf.nslog("on resume");
        super.onResume();
        if (!this.share.isContinue()){
            this.share.restart();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.share.cf.nslog("pause");
        if (!this.share.isGotoNextPage()){
            this.share.close();
        }
    }

    public void returnToMenu(View view){
        this.backToMenu();
    }

    private void backToMenu(){
        this.share.setGotoNextPage(true);
        this.finish();
    }

    /* 複寫按下返回鍵後跳到選單功能 */
    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        switch (keycode){
        case KeyEvent.KEYCODE_BACK:
        case KeyEvent.KEYCODE_HOME:
            // The flag is set before finishing so the onPause that follows does not close the
            // shared state.
            this.share.setGotoNextPage(true);
            this.backToMenu();
            keycode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keycode,e);
    }

    @Override
    protected void onUserLeaveHint(){
        super.onUserLeaveHint();
        if (!this.share.isGotoNextPage()){
            this.share.setContinue(false);
            this.share.removeHandle();
            // The dialog is dismissed before finishing so it is not left showing over a finished
            // activity.
            this.progressDialog.dismiss();
            this.setResult(1002);
            this.finish();
            this.share.cf.nslog("onUserLeaveHint");
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // Unlike About, this screen also ends with 1002 when a child returns RESULT_OK.
        if (resultCode==Activity.RESULT_OK||resultCode==1002){
            this.share.setGotoNextPage(true);
            this.setResult(1002);
            this.finish();
        }
    }

    @Override
    public void callBackFunctionReturn() {
        super.callBackFunctionReturn();
        this.share.setGotoNextPage(true);
        this.backToMenu();
    }

    public void returnSelectPage(){
        this.share.setGotoNextPage(true);
        this.setResult(1003);
        this.finish();
    }

    private class MyWebViewClient extends WebViewClient
    {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            // The check is needed because the dialog may already be gone after a cancel or an
            // earlier page finish.
            if (FansClub.this.progressDialog.isShowing()){
              FansClub.this.progressDialog.dismiss();
            }
        }

        /* 攔截頁面內的連結，不在此開啟 */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Returning true without loading anything drops the navigation, so the page stays
            // where it is.
            return true;
        }

    }
}
