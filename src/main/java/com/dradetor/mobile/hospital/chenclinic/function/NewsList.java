/*
 * Shows a paged list of news entries kept in the app-wide ApplicationShare and opens a detail
 * screen for a tapped entry. onCreate asks the shared GetNewsList loader for the first page, and
 * loader outcomes arrive in callBackFunction as codes; code 10063 rebuilds the list from the
 * loader's current entries. Scrolling to the bottom offers to fetch another page through the same
 * callback path, until code 10065 clears isHaveNextPage. The shared gotoNextPage flag is set
 * before every in-app navigation so that onPause keeps the shared state open, while leaving the
 * app without it closes that state.
 */
package com.dradetor.mobile.hospital.chenclinic.function;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.mobile.hospital.chenclinic.R;
import com.dradetor.mobile.library.SubFunction.GetNewsList;
import com.dradetor.mobile.library.adhelper.ADView;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.data.NewsItem;

public class NewsList extends CommonFunctionCallBackActivity{

    private ListView base;
    final Context context = this;
    private ApplicationShare share;
    private MyCustomAdapter listBaseAdapter;
    private ProgressDialog progressDialog;
    /**
     * Stays true until the loader reports 10065; while it is true, reaching the last row offers
     * another page.
     */
    private boolean isHaveNextPage;
    /**
     * Row to select on the next rebuild: the last index of the list as it stood at the previous
     * rebuild, so a newly added page opens where the old one ended.
     */
    private int nowShowNewsIndex;
    private ADView adview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.commonview);
        share = (ApplicationShare) getApplication();
        // Cleared on entry so that a pause not preceded by an in-app navigation closes the shared
        // state in onPause.
        share.setGotoNextPage(false);
        
        isHaveNextPage = true;
        nowShowNewsIndex = 0;
        // The dialog is cancelable, and cancelling it leaves the screen through cancel with result
        // 1003.
        progressDialog = ProgressDialog.show(context, "", "最新消息載入中...", true, true,
            new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialogInterface) { cancel(true); } });
        base = (ListView) findViewById(R.id.base);
        base.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes the loader's list directly, because showAllData gives
                // the adapter exactly one row per list entry.
                NewsItem clickItem = share.getNewsList.getNewsList().get(position);
                // Set before NewsDetail starts so the onPause that follows does not close the
                // shared state.
                share.setGotoNextPage(true);
                Intent in = new Intent();
                in.setClass(NewsList.this, NewsDetail.class);
                in.putExtra("Target News String",clickItem.getUrlString());
                startActivityForResult(in, 10073);
            }
        });
        base.setOnScrollListener(new AbsListView.OnScrollListener() {            
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only an idle list whose last row is visible triggers the prompt, and only while
                // more pages may exist.
                if(scrollState == SCROLL_STATE_IDLE && isHaveNextPage)
                    if(view.getLastVisiblePosition()==view.getCount()-1){
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(NewsList.this);
                        builder1.setTitle("最新消息");
                        builder1.setMessage("是否要在讀取下一頁?");
                        builder1.setNeutralButton("確定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                progressDialog = ProgressDialog.show(context, "請稍候", "最新消息載入中...", true, true,
                                    new DialogInterface.OnCancelListener() {
                                    public void onCancel(DialogInterface dialogInterface) { cancel(true); } });
                                // The new page is reported later through callBackFunction, which
                                // dismisses this dialog and redraws the list.
                                share.getNewsList.startGetNewsListNextPage();
                            }
                        });
                        builder1.setNegativeButton("取消", null);
                        builder1.show();            
                    }
            }
            
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                
            }
        });
        // The loader lives on the shared application object and is created once, so it and its
        // list outlive this activity.
        if(share.getNewsList == null)
            share.getNewsList = new GetNewsList(this);
        // Starts the first page fetch; its outcome is handled in callBackFunction.
        share.getNewsList.startGetNewsList(this);
        
        //welcome to ad setting
        adview = new ADView(this,share);
        FrameLayout layout = (FrameLayout) findViewById(R.id.adlayout);
        layout.setVisibility(View.VISIBLE);
        layout.addView(adview);
    }
    
    /**
     * Reached when a progress dialog is cancelled; returns with result 1003 instead of staying on
     * an unloaded list.
     */
    protected void cancel(boolean interrupt) {
        progressDialog.dismiss();
        returnSelectPage();
    }

    @Override
    protected void onResume() {
        
        share.cf.nslog("on resume");
        super.onResume();
        if(adview != null){
            if(adview.isStop())
                adview.restartAD();
        }
        // Restarts the shared state after onUserLeaveHint marked it as not continuing, i.e. when
        // the user comes back to the app.
        if(!share.isContinue()){
            share.restart();
        }
    }

    @Override
    protected void onPause() {
        
        super.onPause();
        share.cf.nslog("pause");
        adview.stopTimer();
        // Without the flag, a pause means the user left the app rather than moving to another of
        // its screens, so the shared state is closed.
        if(!share.isGotoNextPage()){
            share.close();
        }
    }

    public void returnToMenu(View view){
        
        backToMenu();
    }
    
    private void backToMenu(){
        
        share.setGotoNextPage(true);
        finish();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
        if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME){
            share.setGotoNextPage(true);
            backToMenu();
            // Replacing the key code keeps the superclass from also handling the press as back
            // after backToMenu has already finished the activity.
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onUserLeaveHint() {
        
        super.onUserLeaveHint();
        // A leave hint with the flag unset means the user is leaving the app; the activity
        // finishes with 1002 so a caller that receives that code finishes too.
        if(!share.isGotoNextPage()){
            share.setContinue(false);
            share.removeHandle();
            setResult(1002);
            finish();
            share.cf.nslog("onUserLeaveHint");
            return;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1002 from NewsDetail means the user left the app from there, so it is passed up the same
        // way.
        if(resultCode == 1002){
            share.setGotoNextPage(true);
            setResult(1002);
            finish();
        }
        // On a normal return the shared loader is pointed back at this activity, so later page
        // results reach this callBackFunction.
        if(resultCode == RESULT_OK)
            share.getNewsList.setParentFunction(this);
    }
    
    @Override
    public void callBackFunctionReturn() {
        super.callBackFunctionReturn();
        share.setGotoNextPage(true);
        backToMenu();
    }

    public void returnSelectPage(){
        
        share.setGotoNextPage(true);
        setResult(1003);
        finish();
    }

    @Override
    public void callBackFunction(int actCode) {
        super.callBackFunction(actCode);
        // Each outcome ends the loading state first, so the dialog never stays over an alert or
        // over the refreshed list.
        if(progressDialog.isShowing())
            progressDialog.dismiss();
        switch(actCode){
            case 10061:
                share.cf.showAlertDialog(context, "網路問題", "請檢查網路連線是否可以使用並離開程式重新再試!!", 999);
                break;
            case 10063:
                if(progressDialog != null){
                    if(progressDialog.isShowing())
                        progressDialog.dismiss();
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        showAllData();
                    }
                });
                break;
            case 10065:
                // Turns off the end-of-list prompt for the rest of this screen's life.
                isHaveNextPage = false;
                share.cf.showAlertDialog(context, "讀取完成", "沒有下一頁了!!", 0);
                break;
            default:
                share.cf.showAlertDialog(context, "錯誤", "發生異常，請稍候再試!!", 999);
                break;
        }
    }
    
    public void showAllData(){
        // The array holds only nulls and just sets the row count; getView reads each entry from
        // the loader's list by position.
        String[] rows = new String[share.getNewsList.getNewsList().size()];
        base.setAdapter(new MyCustomAdapter(this,R.layout.newsitem,rows));
        
        scrollMyListViewToBottom();
    }
    
    /**
     * Example: a first page of 10 entries selects row 0 and stores 9; after a second page brings
     * the list to 20, row 9 is selected and 19 stored.
     */
    private void scrollMyListViewToBottom() {
        // Posted so the selection runs after the list has taken the new adapter.
        base.post(new Runnable() {
            public void run() {
                // Scroll to the last row of the previous page, then remember the new last row
                base.setSelection(nowShowNewsIndex);
                nowShowNewsIndex = share.getNewsList.getNewsList().size()-1;
                // An empty list gives -1, which is clamped to 0 so the next setSelection gets a
                // valid row.
                if(nowShowNewsIndex < 0)
                    nowShowNewsIndex = 0;
            }
        });
    }
    
    public class MyCustomAdapter extends ArrayAdapter<String>{
        public MyCustomAdapter(Context context, int textViewResourceId,
                                String[] objects) {
            super(context, textViewResourceId, objects);
        }
  
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call; convertView is not reused.
            View row = getLayoutInflater().inflate(R.layout.newsitem, parent, false);
            NewsItem item = share.getNewsList.getNewsList().get(position);
            
            TextView titleView = (TextView) row.findViewById(R.id.newString);
            titleView.setText(item.getTitle());
            
            TextView dateView = (TextView) row.findViewById(R.id.dateSTring);
            dateView.setText(item.getDateString());
            
            // The tag carries the entry's message text along with the row.
            row.setTag(item.getMessage());
            return row;
        }
    }
}
