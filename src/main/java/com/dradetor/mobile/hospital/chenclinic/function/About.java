/*
 * Shows a three-tab information screen. Each tab button picks a page index from its tag, and
 * initPage fills one shared ListView with that page. Pages other than 3 get a fixed column of
 * images. Page 3 gets eight expandable rows whose header images toggle extra pictures.
 * gotoNextPage is cleared on create and set before every deliberate exit, so onPause closes the
 * shared state only when the screen is left some other way. Result codes 1002 and 1003 tell the
 * caller how the screen ended.
 */
package com.dradetor.mobile.hospital.chenclinic.function;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dradetor.mobile.hospital.chenclinic.R;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class About extends CommonFunctionCallBackActivity {
    private ApplicationShare share;
    private CommonFunction cf;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        this.share = (ApplicationShare)this.getApplication();
        this.share.setGotoNextPage(false);
        
        ImageButton imageButton = (ImageButton)this.findViewById(R.id.ret);
        imageButton.setOnClickListener(returnToLastPage);
        
        // One entry per expandable row on page 3, giving how many pictures the row shows when
        // open, here one each. showDetail records whether each row is open, and all rows start
        // closed.
        this.visitIndex = new int[] {1,1,1,1,1,1,1,1};
        this.showDetail = new boolean[this.visitIndex.length];
        for (int i=0;i<this.visitIndex.length;i++){
            this.showDetail[i]=false;
        }
        this.base = (ListView)this.findViewById(R.id.base);
        
        // Page indices run from 1 to 3 and map into allItems at index minus one, so page 1's
        // button starts selected.
        this.nowShowIndex = 1;
        this.allItems = new int[]{R.id.about01,R.id.about02,R.id.about03};
        for (int i=0;i<this.allItems.length;i++){
            ImageButton button = (ImageButton)this.findViewById(this.allItems[i]);
            button.setOnClickListener(showPage);
            if (i==this.nowShowIndex-1){
                button.setSelected(true);
            }
        }
        this.initPage(this.nowShowIndex);
    }
    
    @Override
    protected void onResume() {
        this.share.cf.nslog("on resume");
        super.onResume();
        // Restarts the shared state only when an earlier leave cleared the continue flag.
        if (!this.share.isContinue()){
            this.share.restart();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.share.cf.nslog("pause");
        // Unless an exit path set gotoNextPage first, pausing is treated as leaving, and the
        // shared state is closed.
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
            this.share.setGotoNextPage(true);
            this.backToMenu();
            // Swapping the key code keeps the superclass from handling back again after this
            // activity has already finished itself.
            keycode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keycode,e);
    }

    @Override
    protected void onUserLeaveHint(){
        super.onUserLeaveHint();
        // When the user leaves by any means other than this screen's own navigation, the continue
        // flag is cleared and result 1002 is returned so callers can finish as well.
        if (!this.share.isGotoNextPage()){
            this.share.setContinue(false);
            this.share.removeHandle();
            this.setResult(1002);
            this.finish();
            this.share.cf.nslog("onUserLeaveHint");
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // A child that ended with 1002 is passed on up with the same code.
        if (resultCode==1002){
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

    private void returnSelectPage(){
        this.share.setGotoNextPage(true);
        // Result 1003 marks a return through the back button or a cancel, as opposed to a full
        // exit.
        this.setResult(1003);
        this.finish();
    }

    protected void cancel(boolean status){
        this.returnSelectPage();
    }

    private OnClickListener returnToLastPage = new OnClickListener(){
        @Override
        public void onClick(View v) {
            About.this.returnSelectPage();
        }
    };

    private OnClickListener showPage = new OnClickListener(){

        @Override
        public void onClick(View v) {
            // Tags must parse to 1 to 3. Tapping the current page's button does nothing; otherwise
            // the old button is deselected before the new page is built.
            int index = Integer.parseInt(v.getTag().toString());
            if (About.this.nowShowIndex==index){
                return;
            }
            ImageButton preButton = (ImageButton)About.this.findViewById(About.this.allItems[About.this.nowShowIndex-1]);
            preButton.setSelected(false);
            About.this.nowShowIndex=Integer.parseInt(v.getTag().toString());
            ImageButton newButton = (ImageButton)v;
            newButton.setSelected(true);
            About.this.initPage(About.this.nowShowIndex);
        }
    };

    private void initPage(int index){
        if (index==3){
            String[] s = new String[this.visitIndex.length];
            // The array only sets the row count to eight. Its entries stay null because getView
            // builds each row from its position alone.
            this.myListAdapter = new MyCustomAdapter(About.this,R.layout.aboutitem,s);
            this.base.setAdapter(this.myListAdapter);
        }
        else
        {
            // Image counts by page index: pages 1 and 2 each list three images named from the page
            // and item numbers. For example, page 2 gives about0201 to about0203.
            int[] counts = {0,3,3,0,0};
            // mList is reused across pages, so it is cleared before it is refilled.
            this.mList.clear();
            for (int i = 0;i< counts[index];i++){
                int picName = this.getResources().getIdentifier(String.format("about%02d%02d",index,i+1),"mipmap", this.getPackageName());
                HashMap<String, Object> item = new HashMap<String, Object>();
                item.put("pic",picName);
                this.mList.add(item);
            }
            SimpleAdapter mSchedule = new SimpleAdapter(About.this,
                     this.mList, //需要綁定的數據
                     R.layout.commonimageitem,//每一行的佈局
                     new String[] {"pic"},//數據的索引
                     new int[] {R.id.imageMemo});//ImageView 的 ID
            this.base.setAdapter(mSchedule);
            this.base.setTextFilterEnabled(true);
        }
    }

    private ArrayList<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();
    private int nowShowIndex;
    private int[] allItems;
    private ListView base;

    private int[] visitIndex;
    private boolean[] showDetail;

    public class MyCustomAdapter extends ArrayAdapter<String> {
        public MyCustomAdapter(Context context, int textViewResourceId,String[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflate = About.this.getLayoutInflater();
            View rowView = null;
            // Header image names use the row number with a 00 suffix; for example, position 0
            // gives about030100.
            String s = String.format("about03%02d00",position+1);
            int imageID = About.this.getResources().getIdentifier(s,"drawable",About.this.getPackageName());
            Drawable dd = About.this.getResources().getDrawable(imageID);
            // A fresh row is inflated on every call instead of reusing convertView, so no picture
            // state from an earlier row carries over.
            rowView = inflate.inflate(R.layout.aboutitem,parent,false);
            ImageButton titleImage = (ImageButton)rowView.findViewById(R.id.titleImage);
            titleImage.setImageDrawable(dd);
            titleImage.setTag(String.valueOf(position));
            titleImage.setOnClickListener(getSelect);
            titleImage.setSelected(About.this.showDetail[position]);
            if (About.this.showDetail[position]){
                int[] ids = {R.id.picture1,R.id.picture2,R.id.picture3,R.id.picture4,R.id.picture5,R.id.picture6,R.id.picture7,R.id.picture8};
                // Pictures start at suffix 03, so position 0 with one picture loads about030103
                // into picture1. visitIndex entries may not exceed the eight picture slots.
                for (int i=0;i<About.this.visitIndex[position];i++){
                    int imageID2 = About.this.getResources().getIdentifier(String.format("about03%02d%02d",position+1,i+3),"mipmap",About.this.getPackageName());
                    Drawable dd2 = About.this.getResources().getDrawable(imageID2);
                    ImageView image = (ImageView)rowView.findViewById(ids[i]);
                    image.setBackgroundDrawable(dd2);
                    image.setVisibility(View.VISIBLE);
                }
            }
            return rowView;
        }
    }

    private OnClickListener getSelect = new OnClickListener(){
        @Override
        public void onClick(View v) {
            ImageButton button = (ImageButton)v;
            // Toggles the open flag for the tapped row, then notifies the adapter so getView
            // rebuilds every row with the new state.
            int index = Integer.parseInt(button.getTag().toString());
            if (button.isSelected()){
                button.setSelected(false);
                About.this.showDetail[index] = false;
            }
            else
            {
                button.setSelected(true);
                About.this.showDetail[index] = true;
            }
            About.this.myListAdapter.notifyDataSetChanged();
        }
    };

    private MyCustomAdapter myListAdapter;
}
