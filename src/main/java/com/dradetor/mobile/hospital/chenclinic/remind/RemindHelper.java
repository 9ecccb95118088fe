/*
 * Keeps a list of appointment reminders, each a comma-separated record, in SharedPreferences under
 * "remindList" as one semicolon-joined string. Each record is mirrored as a local AlarmManager
 * alarm and as a remote entry on a reminder web service. The constructor loads the list, drops
 * past dates and re-arms alarms for future ones. Add, update and remove then change the in-memory
 * list, the alarm, the remote entry and the stored string together. Remote calls run in AsyncTask
 * subclasses that get '#'-joined key and message parts, built from record fields 0, 1, 2, 4, 5, 6,
 * 7, 8 and 13 plus the push ID.
 */
package com.dradetor.mobile.hospital.chenclinic.remind;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.dradetor.mobile.library.network.NetworkHelper;
import com.dradetor.mobile.library.network.TaskParams;
import com.dradetor.mobile.library.network.TaskReturn;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class RemindHelper {
    /**
     * In-memory copy of the stored records. The mutating methods edit this list and then rewrite
     * the whole stored string through remindListWriter.
     */
    private ArrayList<String> allremind;
    private Context context;
    /**
     * Handles of the most recently started remote tasks. Each start overwrites the field and
     * nothing waits on them.
     */
    public AsyncTask<String,Void,Void> createRemoteNotification;
    public AsyncTask<String,Void,Void> cancalRemoteNotification;
    public AsyncTask<String,Void,Void> updatelRemoteNotification;
    /**
     * Name of the SharedPreferences file holding the list, fixed by the constructor.
     */
    private String  sharePreferencesName;
    /**
     * Every ':' in this ID becomes '@' in the remote messages, and the tasks then turn every '@'
     * into '#' in the token they send.
     */
    private String pushID;

    public String getPushID() {
        return pushID;
    }

    public void setPushID(String pushID) {
        this.pushID = pushID;
    }

    public RemindHelper(String pushID, Context context , String sharePreferencesName ) {
        this.context = context;
        this.pushID = pushID;
        this.sharePreferencesName = sharePreferencesName;
        // Loading runs inside the constructor, so building a helper already prunes expired records
        // and re-arms alarms for future ones.
        remindListReader();
    }
    /**
     * Rebuilds allremind from storage, replacing any previous contents. A missing key yields the
     * default "null", which is skipped. Pieces equal to "null" or of 5 characters or fewer are
     * dropped, so the empty string stored for an empty list loads as an empty list.
     */
    public void remindListReader() {
        allremind = new ArrayList<>();
        SharedPreferences sharedPref = context.getSharedPreferences(sharePreferencesName, Context.MODE_PRIVATE);
        String readFromFile =  sharedPref.getString("remindList", "null");
        Log.d("sam","Read from file:"+readFromFile);
        if( !readFromFile.endsWith("null")){
            String []lineArray = readFromFile.split(";");
            for ( int i = 0 ; i < lineArray.length; i++  ) {
                if( !lineArray[i].equals("null") & lineArray[i].length()>5 ){
                    allremind.add(lineArray[i]);
                }
            }
        }
        //了除過期訊息
        int yearInt, monthInt, dayInt,timeInt;
        int nowTimeValue = 0 ;
        boolean iiRemove = false;
        Calendar now = Calendar.getInstance(Locale.TAIWAN);
        String y = String.valueOf(now.get(Calendar.YEAR));
        String m = String.valueOf(now.get(Calendar.MONTH));
        String d = String.valueOf(now.get(Calendar.DAY_OF_MONTH));
        // Dates compare as year*1000000 + month*1000 + day, with Calendar.MONTH 0-based just like
        // stored field 1. For example, 5 March 2024 gives 2024*1000000 + 2*1000 + 5 = 2024002005.
        nowTimeValue = now.get(Calendar.YEAR) * 1000000 + now.get(Calendar.MONTH)*1000 + now.get(Calendar.DATE);

        for(int i=0;i<allremind.size(); i++){
            String[] item = allremind.get(i).split(",");
            // Records with fewer than 8 fields are kept with no date check and no alarm.
            if( item.length>=8) {
                yearInt = Integer.parseInt(item[0]);
                monthInt = Integer.parseInt(item[1]);
                dayInt = Integer.parseInt(item[2]);
                //時間取得
                timeInt = Integer.parseInt(item[0]) * 1000000 + Integer.parseInt(item[1]) * 1000 + Integer.parseInt(item[2]);
                // Past dates are removed, and i steps back so the element that shifts into slot i
                // is still checked.
                if ( timeInt < nowTimeValue ) {
                    iiRemove = true;
                    allremind.remove(i);
                    i--;
                }
                // Future dates get their alarm set again. A record dated today is kept, but no
                // alarm is re-armed for it here.
                if ( timeInt > nowTimeValue ){
                    localNotificationCreate( allremind.get( i ));
                }

            }
        }//for
        // Storage is rewritten only when something was pruned.
        if ( iiRemove ) { remindListWriter();}
    }

    public ArrayList<String> getAllremind() {
        return allremind;
    }

    public void setAllremind( ArrayList<String> allremind ) {
        this.allremind = allremind;
    }

    /**
     * Serialises each non-"null" record followed by ';', so [A, B] becomes "A;B;" and an empty
     * list stores "". commit() writes synchronously.
     */
    public  void remindListWriter(){
        StringBuilder stringBuilder = new StringBuilder();
        int i=0;
        for(; i<allremind.size(); i++) {
            if(!allremind.get(i).equals("null") ){
                stringBuilder .append(allremind.get(i));
                stringBuilder .append(";");
            }
        }
        SharedPreferences sharedPref = context.getSharedPreferences(sharePreferencesName, Context.MODE_PRIVATE);
        sharedPref.edit().putString("remindList", stringBuilder.toString()).commit();
    }

    /**
     * remindListAdd 函式，主要是以boolean 為回傳結果
     * @param item 傳入要記錄的內容
     * @return 永遠回傳 true
     */
    public boolean remindListAdd( String item) {
        boolean RR = true;
        //增加一個條件式，判斷訊息 是不是 "null",若不是,才把訊息加入。
        if( !item.equals("null") & allremind.size()<9 ) {
            // The add happens only for a non-"null" item while fewer than 9 records are held, so
            // this path never grows the list past 9. Otherwise the item is ignored without any
            // signal.
            allremind.add(item);
            nslog(item);

            // The list is persisted before the alarm and remote steps, so a record whose fields
            // fail to parse there is still stored.
            remindListWriter();
            localNotificationCreate(item);
            // The remote step reads field 13, so an added record needs at least 14 comma-separated
            // fields.
            remoteRemindListAdd(item);
        }
        return RR;
    }

    /**
     * 雲端提醒處理。
     * @param RemindItem
     */
    public void remoteRemindListAdd( String RemindItem ) {
        // The key is year, two-digit 1-based month, two-digit day and session field 4. Fields
        // 2024,2,5,_,1 give 202403051.
        String[] mTime = RemindItem.split(",");
        StringBuilder remoteURL = new StringBuilder();
        //<a> key (notice ID)
        remoteURL.append(mTime[0]);
        remoteURL.append(String.format("%02d",Integer.parseInt(mTime[1])+1));
        remoteURL.append(String.format("%02d",Integer.parseInt(mTime[2])));
        remoteURL.append(mTime[4]);

//      <b>Data (服务日期，门诊别，上下午)
        StringBuilder messageString = new StringBuilder();
        // The message has five comma-joined parts: year-month-day-session-dept (day not padded,
        // e.g. 2024-03-5-1-0), field 13, field 8, the push ID, and fields 6-7-8 followed by -15.
        messageString.append(mTime[0]);
        messageString.append("-");
        messageString.append(String.format("%02d",Integer.parseInt(mTime[1])+1));
        messageString.append("-");
        messageString.append(mTime[2]);
        messageString.append("-");
        messageString.append(mTime[4]);
        messageString.append("-");
        messageString.append(mTime[5]);
        //<c>数值一 - 序列]
        messageString.append(",");
        messageString.append(mTime[13]);
        //<d>数值二 - 排程類別]
        messageString.append(",");
        messageString.append(mTime[8]);
        //<e>身份辨识 ( 可填UDID) ，此字串计算,必须换成@等效符号]
        messageString.append(",");
        messageString.append( pushID.replaceAll(":", "@"));
        //<f>預約時間的時間
        messageString.append(",");
        messageString.append(mTime[6]);
        messageString.append("-");
        messageString.append(mTime[7]);
        messageString.append("-");
        messageString.append(mTime[8]);
        //<g>固定參數 15
        messageString.append("-15");
        nslog(String.format("%s,%s",remoteURL.toString() , messageString.toString()));
        // '#' separates key from message, and the task splits on it, so neither part may itself
        // contain '#'.
        remoteURL.append("#");
        remoteURL.append(messageString.toString());
        // Started without waiting; the response is only logged.
        createRemoteNotification = new CreateRemoteNotification().execute(remoteURL.toString());
    }

    /*
    修改預約時間 ，需要經過以下步驟
    1.遠端執行刪除遠端動作。
    2.local 端執行刪除本地通知。
    3.執行本地更新。
    4.updateRemindListRemove 函式執行遠端更新。
     */
    public boolean remindListUpdate( String removeOne,String addOne) {
        boolean RR = true;
        int removeCount = 0;
        // Replaces every record equal to removeOne with addOne. The loop ends only when a full
        // pass finds no record equal to removeOne.
        do {
            removeCount = 0;
            for(int i=0; i<allremind.size(); i++) {
                if( !allremind.get(i).equals("null") ){
                    if ( allremind.get(i).toString().compareTo(removeOne) == 0 ) {
                        allremind.set( i , addOne);
                        removeCount++;
                    }
                }
            }
            //replace old message in local list
        }while( removeCount != 0 );//防呆，確認置換已經完畢
        //推播置換。
        localNotificationRemove(removeOne);
        // The alarm swap and the remote update run even when no record matched removeOne.
        localNotificationCreate(addOne);
        //執行雲端更新。
        updateRemindListRemove( removeOne,addOne);

        //執行本地更新。
        remindListWriter();
        return RR;
    }
    /*
        從清單移除指定提醒，並取消本地及遠端通知。
     */
    public boolean remindListRemove( String removeOne) {
        boolean RR = true;
        int removeCount = 0;
        // Removing at i without stepping back skips the element that shifts into slot i, so
        // adjacent duplicates need more passes. With [A, A], each pass removes one A, and a third
        // pass finding none ends the loop.
        do {
            removeCount = 0;
            for( int i=0; i<allremind.size(); i++ ) {
                if( !allremind.get(i).equals("null") ){
                    if ( allremind.get(i).toString().compareTo(removeOne) == 0 ) {
                        allremind.remove(i);
                        removeCount++;
                    }
                }
            }
            //remove all old message from local
        }while( removeCount != 0 );//防呆，確認移除已經完畢
        // Alarm cancel, remote delete and storage rewrite run even if no record matched.
        localNotificationRemove( removeOne);
        remoteRemindListRemove(removeOne);
        remindListWriter();
        return RR;
    }

    /*
        刪除「ＡPI」資料。，將與這個項目，有關的推播，從伺服器取消掉。
    */
    public void remoteRemindListRemove( String RemindItem ) {
        // Builds the same key and message that remoteRemindListAdd sent for this record, so the
        // record again needs at least 14 fields.
        String[] mTime = RemindItem.split(",");
        StringBuilder remoteURL = new StringBuilder();
        //<a> key (notice ID)
        remoteURL.append(mTime[0]);
        remoteURL.append(String.format("%02d",Integer.parseInt(mTime[1])+1));
        remoteURL.append(String.format("%02d",Integer.parseInt(mTime[2])));
        remoteURL.append(mTime[4]);

//      <b>Data (服务日期，门诊别，上下午)

        StringBuilder messageString = new StringBuilder();
        messageString.append(mTime[0]);
        messageString.append("-");
        messageString.append(String.format("%02d",Integer.parseInt(mTime[1])+1));
        messageString.append("-");
        messageString.append(mTime[2]);
        messageString.append("-");
        messageString.append(mTime[4]);
        messageString.append("-");
        messageString.append(mTime[5]);
        //<c>数值一 - 序列]
        messageString.append(",");
        messageString.append(mTime[13]);
        //<d>数值二 - 排程類別]
        messageString.append(",");
        messageString.append(mTime[8]);
        //<e>身份辨识 ( 可填UDID) ，此字串计算,必须换成@等效符号]
        messageString.append(",");
        messageString.append( pushID.replaceAll(":", "@"));
        //<f>預約時間的時間
        messageString.append(",");
        messageString.append(mTime[6]);
        messageString.append("-");
        messageString.append(mTime[7]);
        messageString.append("-");
        messageString.append(mTime[8]);
        //<g>固定參數 15
        messageString.append("-15");

        nslog(String.format("%s,%s",remoteURL.toString() , messageString.toString()));

        remoteURL.append("#");
        remoteURL.append(messageString.toString());
        // Sent through cancalRemoteNotification, which posts method deleteRemind.
        cancalRemoteNotification = new cancalRemoteNotification().execute(remoteURL.toString());
    }
    /*
        更新「ＡPI」資料。，
        1.先刪除通知。
        2.再加入通知。
    */
    public void updateRemindListRemove( String removeItem, String addItem ) {
        //刪除第一個建立的網址。
        String[] mTime = removeItem.split(",");
        // Produces four '#'-joined parts: old key, old message, new key, new message, each pair
        // built as in remoteRemindListAdd. updatelRemoteNotification relies on this order.
        StringBuilder remoteURL = new StringBuilder();
        //<a> key (notice ID)
        remoteURL.append(mTime[0]);
        remoteURL.append(String.format("%02d",Integer.parseInt(mTime[1])+1));
        remoteURL.append(String.format("%02d",Integer.parseInt(mTime[2])));
        remoteURL.append(mTime[4]);
//      <b>Data (服务日期，门诊别，上下午)
        StringBuilder messageString = new StringBuilder();
        messageString.append(mTime[0]);
        messageString.append("-");
        messageString.append(String.format("%02d",Integer.parseInt(mTime[1])+1));
        messageString.append("-");
        messageString.append(mTime[2]);
        messageString.append("-");
        messageString.append(mTime[4]);
        messageString.append("-");
        messageString.append(mTime[5]);
        //<c>数值一 - 序列]
        messageString.append(",");
        messageString.append(mTime[13]);
        //<d>数值二 - 排程類別]
        messageString.append(",");
        messageString.append(mTime[8]);
        //<e>身份辨识 ( 可填UDID) ，此字串计算,必须换成@等效符号]
        messageString.append(",");
        messageString.append( pushID.replaceAll(":", "@"));
        //<f>預約時間的時間
        messageString.append(",");
        messageString.append(mTime[6]);
        messageString.append("-");
        messageString.append(mTime[7]);
        messageString.append("-");
        messageString.append(mTime[8]);
        //<g>固定參數 15
        messageString.append("-15");

        nslog(String.format("%s,%s",remoteURL.toString() , messageString.toString()));
        remoteURL.append("#");
        remoteURL.append(messageString.toString());
        // This separator starts the new record's key and message, parts 2 and 3.
        remoteURL.append("#");
        ///產生第二次要create建立的網址。
        String[] mTime2 = addItem.split(",");
        //<a> key (notice ID)
        remoteURL.append(mTime2[0]);
        remoteURL.append(String.format("%02d",Integer.parseInt(mTime2[1])+1));
        remoteURL.append(String.format("%02d",Integer.parseInt(mTime2[2])));
        remoteURL.append(mTime2[4]);
//      <b>Data (服务日期，门诊别，上下午)
        StringBuilder messageString2 = new StringBuilder();
        messageString2.append(mTime2[0]);
        messageString2.append("-");
        messageString2.append(String.format("%02d",Integer.parseInt(mTime2[1])+1));
        messageString2.append("-");
        messageString2.append(mTime2[2]);
        messageString2.append("-");
        messageString2.append(mTime2[4]);
        messageString2.append("-");
        messageString2.append(mTime2[5]);
        //<c>数值一 - 序列]
        messageString2.append(",");
        messageString2.append(mTime2[13]);
        //<d>数值二 - 排程類別]
        messageString2.append(",");
        messageString2.append(mTime2[8]);
        //<e>身份辨识 ( 可填UDID) ，此字串计算,必须换成@等效符号]
        messageString2.append(",");
        messageString2.append( pushID.replaceAll(":", "@"));
        //<f>預約時間的時間
        messageString2.append(",");
        messageString2.append(mTime2[6]);
        messageString2.append("-");
        messageString2.append(mTime2[7]);
        messageString2.append("-");
        messageString2.append(mTime2[8]);
        //<g>固定參數 15
        messageString2.append("-15");
        nslog(String.format("%s,%s",remoteURL.toString() , messageString2.toString()));
        remoteURL.append("#");
        remoteURL.append(messageString2.toString());

        // Only one task starts here. The create for addItem is chained from inside that task after
        // the delete succeeds.
        updatelRemoteNotification = new updatelRemoteNotification().execute(remoteURL.toString());
    }

    /**
     * Arms a wake-up alarm for the record's date at a session-dependent hour. Field 4 indexes
     * {8,12,17}, so session 1 on fields 2024,2,5 fires on 5 March 2024 at 12:00. A field 4 outside
     * 0..2 throws. Field 9 becomes the request code and field 10 the text handed to AlarmReceiver.
     */
    public boolean localNotificationCreate( String localItem) {
        String [] localItemArray = localItem.split(",");
        int [] mHourArray = {8,12,17};
        // Field 1 is already 0-based, matching Calendar.MONTH. Milliseconds keep the current
        // time's value because only year down to second are set.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, Integer.parseInt(localItemArray[0]));
        calendar.set(Calendar.MONTH, Integer.parseInt(localItemArray[1]));
        calendar.set(Calendar.DATE, Integer.parseInt(localItemArray[2]));
        calendar.set(Calendar.HOUR_OF_DAY, mHourArray[ Integer.parseInt(localItemArray[4]) ]);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        //建立Intent。
        Intent intent = new Intent(context, AlarmReceiver.class);
        //傳遞訊息參數
        intent.putExtra("notification content",localItemArray[10]);
        //建立pendingIntent，並且放置Intent。
        PendingIntent pendingIntent;
        // The AlarmReceiver component and the field 9 request code identify this PendingIntent,
        // while extras take no part in matching. localNotificationRemove rebuilds it from the same
        // two values to cancel the alarm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(context,
                    Integer.parseInt(localItemArray[9]
                    ), intent, PendingIntent.FLAG_MUTABLE);
        } else{
            pendingIntent = PendingIntent.getBroadcast(context,
                    Integer.parseInt(localItemArray[9]
                    ), intent, PendingIntent.FLAG_ONE_SHOT|PendingIntent.FLAG_IMMUTABLE);
        }

        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device. A trigger time already past fires
        // at once.
        manager.set(AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(),
                pendingIntent);
        return true;

    }
    /**
     * Posts an addRemind request. Part 0 of the '#'-split argument is the key, and part 1 becomes
     * the token with '@' turned into '#'. It runs off the main thread: a non-200 answer is ignored
     * and any exception is only logged.
     */
    public class CreateRemoteNotification extends AsyncTask<String,Void,Void> {

        @Override
        public void onPreExecute(){

        }

        @Override
        protected Void doInBackground(String... strings) {
            String []tempArray = strings[0].split("#");
            TaskParams params = new TaskParams();
            params.setUrlString("https://remind-service.example/clinic/getUserRemindList");
            params.setTag(101);
            params.getParams().put("key",tempArray[0]);
            params.getParams().put("method","addRemind");
            params.getParams().put("token",tempArray[1].replaceAll("@", "#"));
            TaskReturn taskReturn = null;
            try {
                taskReturn = NetworkHelper.post(params);
                if ( taskReturn.getResponseCode() == 200 ) {
                    nslog("Yes, add it");
                }
            } catch (Exception ex) {
                nslog(ex.getMessage());
            }
            return null;

        }

    }

    /**
     * Same request shape and URL as CreateRemoteNotification, with method deleteRemind.
     */
    public class cancalRemoteNotification extends AsyncTask<String,Void,Void> {

        @Override
        public void onPreExecute(){

        }

        @Override
        protected Void doInBackground(String... strings) {
            String []tempArray = strings[0].split("#");
            TaskParams params = new TaskParams();
            params.setUrlString("https://remind-service.example/clinic/getUserRemindList");
            params.setTag(101);
            params.getParams().put("key",tempArray[0]);
            params.getParams().put("method","deleteRemind");
            params.getParams().put("token",tempArray[1].replaceAll("@", "#"));
            TaskReturn taskReturn = null;
            try {
                taskReturn = NetworkHelper.post(params);
                if ( taskReturn.getResponseCode() == 200 ) {
                    nslog("Yes, delete it");
                }
            } catch (Exception ex) {
                nslog(ex.getMessage());
            }
            return null;

        }

    }
    /**
     * Expects the four parts from updateRemindListRemove. It deletes with parts 0 and 1, and
     * starts CreateRemoteNotification with parts 2 and 3 only on a 200 answer. A failed delete
     * therefore leaves the new record absent remotely.
     */
    public class updatelRemoteNotification extends AsyncTask<String,Void,Void> {

        @Override
        public void onPreExecute(){

        }

        @Override
        protected Void doInBackground(String... strings) {
            String []tempArray = strings[0].split("#");
            //tempArray[0] && tempArray[1] ,為刪除字串。
            //tempArray[2] && tempArray[3] ,為建立字串，執行完刪除動作後，再執行建立動作。
            TaskParams params = new TaskParams();
            params.setUrlString("https://remind-service.example/clinic/getUserRemindList");
            params.setTag(101);
            params.getParams().put("key",tempArray[0]);
            params.getParams().put("method","deleteRemind");
            params.getParams().put("token",tempArray[1].replaceAll("@", "#"));
            TaskReturn taskReturn = null;
            try {
                taskReturn = NetworkHelper.post(params);
                if ( taskReturn.getResponseCode() == 200 ) {
                    nslog("Yes, delete old one will create new one");
                    // Rejoining with '#' restores the key#message form that
                    // CreateRemoteNotification splits.
                    createRemoteNotification = new CreateRemoteNotification().execute(tempArray[2] + "#" + tempArray[3]);

                }
            } catch (Exception ex) {
                nslog(ex.getMessage());
            }
            return null;

        }
    }

    /**
     * Cancels the alarm set by localNotificationCreate by rebuilding a PendingIntent with the same
     * component and field 9 request code. Field 10 must still exist because it is read, so the
     * record needs at least 11 fields.
     */
    public boolean localNotificationRemove( String localItem) {
        String [] localItemArray = localItem.split(",");

        Intent intent = new Intent(context, AlarmReceiver.class);
        //傳遞訊息參數
        intent.putExtra("notification content",localItemArray[10]);
        //建立pendingIntent，並且放置Intent。
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(context,
                    Integer.parseInt(localItemArray[9]
                    ), intent, PendingIntent.FLAG_MUTABLE);

        } else{
            pendingIntent = PendingIntent.getBroadcast(context,
                    Integer.parseInt(localItemArray[9]
            ), intent, PendingIntent.FLAG_ONE_SHOT|PendingIntent.FLAG_IMMUTABLE);

        }

        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel( pendingIntent);
        return true;
    }

    /**
     * Logs under the class's simple name. A null message, such as an exception without one, is
     * replaced by fixed text.
     */
    public void nslog( String debugInfo ) {
        if ( debugInfo == null ){
            Log.d(getClass().getSimpleName(), "Get null string" );
        }else {
            Log.d(getClass().getSimpleName(), debugInfo );
        }
    }
    /**
     * Removes the stored records matching an online booking string whose field 1 is a Minguo date
     * yyy/mm/dd, field 3 the department name and field 5 the session. It then deletes the matching
     * remote entry and persists the list.
     */
    public boolean onLIneBookingRemove( String removeString ) {
        //刪除網路預約。
        //宣告字串陣列,作為預約移除字串分割。
        int removeID = 0;
        String [] splitOne = removeString.split(",");
        String [] strArray =removeString.split(",")[1].split("/");
        String [] localItemArray;

        // Adding 1911 gives the Gregorian year, and subtracting 1 makes the month 0-based like
        // stored field 1. parseInt drops leading zeros, so 113/03/05 yields "2024", "2" and "5",
        // matching the unpadded stored fields.
        String yearString = String.valueOf( Integer.parseInt(strArray[0]) +1911 );
        String monthString = String.valueOf( Integer.parseInt(strArray[1]) -1 );
        String dayString = String.valueOf( Integer.parseInt(strArray[2]) );
        String sessionString = "";  //時段.
        String deptString = "1"; //小兒科或成人科
        // "午" maps to session 1 and "晚" is overridden to 2 below; anything else stays 0.
        if( splitOne[5].equals("午") ) {
            sessionString = "1";
        }else {
            sessionString = "0";
        }
        if( splitOne[5].equals("晚") ) {
            sessionString = "2";
        }
        // Only "小兒科" maps to department 1; any other name gives 0.
        if ( splitOne[3].equals("小兒科") ) {
            deptString = "1";
        }else {
            deptString = "0";
        }
        // A match needs year, month, day, session and department equal. Each match loses its alarm
        // and is removed with i stepped back. removeID keeps field 13 of the last match, or 0 if
        // none matched.
        for(int i=0;i<allremind.size();i++){
            if( !allremind.get(i).equals("null") ){
                localItemArray = allremind.get(i).split(",");
                if( localItemArray[0].equals(yearString) &&
                        localItemArray[1].equals(monthString) &&
                        localItemArray[2].equals(dayString) &&
                        localItemArray[4].equals(sessionString) &&
                        localItemArray[5].equals(deptString) ) {
                    //每個項目作移除推播。
                    localNotificationRemove(allremind.get(i));
                    removeID = Integer.parseInt( localItemArray[13] );
                    allremind.remove(i);//刪除陣列內本行資料。
                    i--;
                }
            }
        }//for 刪除本地記錄

        //刪除遠端字串
        StringBuilder stringBuilder= new StringBuilder(String.format("%d,%d,%d,0,%s,%s,0,0,0,11111,XxxX,xxx,%s,%d",Integer.parseInt(strArray[0])+1911, Integer.parseInt(strArray[1]) -1, Integer.parseInt(strArray[2]),sessionString,deptString,splitOne[3],removeID));
        nslog(removeString);
        // The remote delete is sent even when no local record matched, and then it carries
        // removeID 0.
        remoteRemindListRemove(stringBuilder.toString());
        remindListWriter();
        return true;
    }
}
