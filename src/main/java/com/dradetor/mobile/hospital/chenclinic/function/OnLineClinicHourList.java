/*
 * Displays a clinic timetable from data already loaded on the shared ApplicationShare, with a memo
 * text and an ad banner. onCreate reads the timetable grouped by day, copies the list stored under
 * key 0 into an array, and gives that array to an adapter whose rows pick their layout from each
 * entry's room number. The lifecycle matches NewsList: gotoNextPage is set before in-app
 * navigation so onPause keeps the shared state open, and a leave hint without it finishes with
 * result 1002.
 */
package com.dradetor.mobile.hospital.chenclinic.function;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.mobile.hospital.chenclinic.R;
import com.dradetor.mobile.library.adhelper.ADView;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.data.DailyClinicItem;

import java.util.ArrayList;
import java.util.HashMap;

public class OnLineClinicHourList extends CommonFunctionCallBackActivity{

    /**
     * Bound to the header return button; it does the same as returnToMenu.
     */
    private View.OnClickListener returnToLastPage = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            backToMenu();
        }
    };
    private ListView base;
    private ApplicationShare share;
    private HashMap<Integer, ArrayList<DailyClinicItem>> timeTableList;
    /**
     * Rows in adapter order; getView reads entries from this array by position.
     */
    private DailyClinicItem[] nowShow;
    private int allItems[];
    private CommonFunction cf;
    private ProgressDialog statusShower;
    private int[] weekday;
    private int clinicID;

    private ADView adview;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.onlineclinichourlist);
        share = (ApplicationShare) getApplication();
        share.setGotoNextPage(false);
        // Seven header images, indexed 0 to 6 by weekday number minus one in getView.
        weekday = new int[]{R.mipmap.timetable0301,R.mipmap.timetable0302,R.mipmap.timetable0303,
                R.mipmap.timetable0304,R.mipmap.timetable0305,R.mipmap.timetable0306,
                R.mipmap.timetable0307,};
        ((ImageButton)findViewById(R.id.ret)).setOnClickListener(returnToLastPage);
        base = (ListView)findViewById(R.id.base);
        // The table must already be loaded on the shared object; this screen only reads it and
        // fetches nothing.
        timeTableList = share.getClinicHourTable.getClinicHourListByDay();
        showTimeTalbeList();
        adview = new ADView(this,share);
        FrameLayout layout = (FrameLayout) findViewById(R.id.adlayout);
        layout.addView(adview);
    }
    
    protected void cancel(boolean interrupt) {
        
        statusShower.dismiss();
        backToMenu();
    }

    @Override
    protected void onResume() {
        
        share.cf.nslog("on resume");
        super.onResume();
        if(adview != null){
            if(adview.isStop())
                adview.restartAD();
        }
        if(!share.isContinue()){
            share.restart();
        }
    }

    @Override
    protected void onPause() {
        
        super.onPause();
        share.cf.nslog("pause");
        adview.stopTimer();
        // A pause without the flag set means the user left the app, so the shared state is closed.
        if(!share.isGotoNextPage())
            share.close();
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
            // Replacing the key code keeps the superclass from also handling the press after
            // backToMenu has already finished the activity.
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onUserLeaveHint() {
        
        super.onUserLeaveHint();
        // Leaving the app from here finishes with 1002, so a caller that receives that code
        // finishes too.
        if(!share.isGotoNextPage()){
            share.setContinue(false);
            share.removeHandle();
            setResult(1002);
            finish();
            share.cf.nslog("onUserLeaveHint");
            return;
        }
    }

    private void showTimeTalbeList(){
        int i = 0;
        // Only the list under key 0 is shown; getView expects it to carry the title and weekday
        // header entries between the clinic rows.
        ArrayList<DailyClinicItem> temp = timeTableList.get(0);
        nowShow = new DailyClinicItem[temp.size()];
        for(DailyClinicItem eachItem:temp){
            nowShow[i] = eachItem;
            i++;
        }
        base.setAdapter(new MyCustomAdapter(this,R.layout.onlineclinichourlistitem_day,nowShow));
        ((TextView)findViewById(R.id.memo)).setText(share.getMemoList.getTimeTable());
    }
    
    public class MyCustomAdapter extends ArrayAdapter<DailyClinicItem>{
        public MyCustomAdapter(Context context, int textViewResourceId,
                                DailyClinicItem[] items) {
            super(context, textViewResourceId, items);
        }
  
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row; convertView is not reused.
            LayoutInflater inflater = getLayoutInflater();
            View row = null;
            DailyClinicItem item = nowShow[position];
            // 9999 is tested first because it would also pass the >= 1000 test below.
            if(item.getRoomNo() == 9999){
                row = inflater.inflate(R.layout.onlineclinichourlistitem_title, parent, false);
            }else if (item.getRoomNo()>=1000) {
                // room numbers from 1000 encode a weekday header (1..7)
                row = inflater.inflate(R.layout.onlineclinichourlistitem_weekday, parent, false);
                ImageView weekday = (ImageView) row.findViewById(R.id.weekday);
                // Example: room number 1003 gives 3, so weekday[2], the timetable0303 image, is
                // shown.
                int wDay = item.getRoomNo()%1000;
                weekday.setImageResource(OnLineClinicHourList.this.weekday[wDay-1]);
            }else{
                // Any room number below 1000 is a clinic row, showing the three DayTime doctor
                // names and the clinic name.
                row = inflater.inflate(R.layout.onlineclinichourlistitem_day, parent, false);
                TextView name1 = (TextView)row.findViewById(R.id.name1);
                name1.setText(item.getDayTime1DocName());
                TextView name2 = (TextView)row.findViewById(R.id.name2);
                name2.setText(item.getDayTime2DocName());
                TextView name3 = (TextView)row.findViewById(R.id.name3);
                name3.setText(item.getDayTime3DocName());
                TextView roomName = (TextView)row.findViewById(R.id.roomName);
                roomName.setText(item.getClinicName());
            }
            return row;
        }
    }
}
