/*
 * Lets the user build or edit one clinic-visit reminder in three steps: a date, then a session,
 * department and doctor, then a registration number with a notify value. It saves the reminder as
 * one comma-separated string through share.remindHelper. The incoming intent extra
 * remindSetupDataString holds either a stored string or "NULL" for a new reminder, and
 * showSetupInfo parses a stored string back into the step arrays and views. Picking a date sorts
 * the shared clinic-hour rows into per-session, per-department lists, which the doctor dialog then
 * reads. Submit appears only when all three isReady flags are set, and the tag-dispatched click
 * handler adds, updates or removes the stored string before finishing with result 1003.
 */
package com.dradetor.mobile.hospital.chenclinic.remind;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dradetor.mobile.hospital.chenclinic.R;
import com.dradetor.mobile.library.common.AboutTimeClass;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.data.ClinichHourList;
import com.dradetor.mobile.library.data.CommandPool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class RemindDataSetup extends CommonFunctionCallBackActivity{

    private ImageButton submit;
    private ApplicationShare share;
    /**
     * Keyed by session*10 + department, with session 0–2 and department 0–3, so the keys are 0–3,
     * 10–13 and 20–23; onCreate creates each key once and getDayClinicHour only clears and refills
     * these lists.
     */
    private HashMap<Integer, ArrayList<ClinichHourList>> clinicHourListByWeekDay;
    /**
     * All clinic-hour rows from the shared table; reassigned on each showSetupInfo call.
     */
    private ArrayList<ClinichHourList> clinicHourLists;
    private AboutTimeClass aboutTimeClass;
    /**
     * Selects which half of a '#'-split doctor name getDocNameByWeekIndex returns; set whenever a
     * date is picked or restored.
     */
    private Boolean isSingleWeek;
    /**
     * backString is the stored reminder being edited, or "NULL" for a new one; remindString is the
     * department plus doctor text used in the reminder message, and backDocName is the doctor name
     * alone.
     */
    private String backString, remindString, backDocName;

    /**
     * Chosen date: year, zero-based month, day of month, and weekday counted Monday = 1 through
     * Sunday = 7.
     */
    int[] step1 = {0, 0, 0, 0};
    /**
     * Chosen slot: session index, department index, and row index within the
     * clinicHourListByWeekDay list for that pair.
     */
    int[] step2 = {0, 0, 0};
    /**
     * Registration number and notify value returned by SelectNoDialog.
     */
    int[] step3 = {0, 0};
    /**
     * Completion flags: [0] number, [1] doctor, [2] date; submit is shown only when their sum is
     * 3.
     */
    int[] isReady = {0, 0, 0};
    /**
     * Restored from field 9 of backString.
     */
    int id = 0;

    /**
     * Room of the restored doctor row, set in showSetupInfo.
     */
    int roomNo;
    private View.OnClickListener allButtonFunction = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The button's tag selects the action, so every tag must parse as an integer.
            int id = Integer.valueOf(v.getTag().toString());
            switch (id) {
                case 0:
                    getDate((ImageButton) v);
                    break;
                case 1:
                    // Choosing a doctor needs a date first, because the per-slot lists are filled
                    // only for the chosen weekday.
                    if (isReady[2] == 1) {
                        getDoctor((ImageButton) v);
                    } else {
                        ShowAlertDialog(1);
                    }
                    break;
                case 2:
                    getNO((ImageButton) v);
                    break;
                case 4:
                    // Builds the 14-field string that showSetupInfo parses back: fields 0–3 are
                    // step1, 4–6 step2, 7–8 step3, 9 a digit run, 10 the message, 11 the doctor
                    // name, 12 the doctor ID and 13 the room.
                    StringBuilder data = new StringBuilder();
                    for (int i = 0; i < 4; i++) {
                        data.append(step1[i]).append(",");
                    }
                    for (int i = 0; i < 3; i++) {
                        data.append(step2[i]).append(",");
                    }
                    data.append(step3[0]).append(",").append(step3[1]).append(",");

                    // Field 9 joins month, day, session, department and number without separators,
                    // e.g. month 4, day 15, session 1, department 2, number 30 give 4151230.
                    for (int i = 1; i < 3; i++) {
                        data.append(step1[i]);
                    }
                    for (int i = 0; i < 2; i++) {
                        data.append(step2[i]);
                    }

                    data.append(step3[0]);

                    // The message uses a full-width comma, so it stays a single field when the
                    // string is split on ','; the month is shown one-based.
                    data.append(",").append("提醒您今日(").append(step1[1] + 1).append("/").append(step1[2]).append(")預約").append(remindString).append("醫生，就診號為").append(step3[0]).append(",").append(backDocName);
                    // Reads the chosen row again from the current per-slot list to append its
                    // doctor ID and room.
                    int key = step2[0] * 10 + step2[1];
                    ArrayList<ClinichHourList> list = clinicHourListByWeekDay.get(key);

                    data.append(",").append(list.get(step2[2]).getDocID());
                    int roomNo = list.get(step2[2]).getRoomNO();
                    data.append(",").append(roomNo);

                    share.cf.nslog(data.toString());
                    // A new reminder is added; an edited one is updated only if its string
                    // changed, with the old string naming the entry to replace.
                    if (backString.equals("NULL")) {
                        share.remindHelper.remindListAdd(data.toString());
                    } else {
                        if (!backString.equals(data.toString())) {
                            share.remindHelper.remindListUpdate(backString, data.toString());
                        }
                    }
                    backToMenu();

                    break;
                case 5:
                    // Deleting removes both the stored entry and its local notification; a new
                    // reminder has nothing stored to remove.
                    if (!backString.equals("NULL")) {
                        share.remindHelper.remindListRemove(backString);
                        share.remindHelper.localNotificationRemove(backString);
                    }
                    backToMenu();
                    break;
                default:
                    backToMenu();
                    break;
            }

        }
    };
    private View.OnClickListener returnToLastPage = new View.OnClickListener() {//回上一頁

        @Override
        public void onClick(View v) {
            backToMenu();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView for the no-title feature to take effect.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remindsetup);

        share = (ApplicationShare) getApplication();
        // Cleared here and set by backToMenu, so onPause can tell leaving for the menu apart from
        // going to the background.
        share.setGotoNextPage(false);
        share.getClinicHourTable.changeParent(this);
        clinicHourListByWeekDay = new HashMap<Integer, ArrayList<ClinichHourList>>();
        clinicHourLists = new ArrayList<ClinichHourList>();
        // Creates all twelve slot lists up front, so lookups by any valid key never return null.
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 4; j++) {
                ArrayList<ClinichHourList> list = new ArrayList<ClinichHourList>();
                clinicHourListByWeekDay.put(i * 10 + j, list);
            }
        }
        aboutTimeClass = new AboutTimeClass();
        ((ImageButton) findViewById(R.id.ret)).setOnClickListener(returnToLastPage);//回上一頁
        Intent intent = this.getIntent();
        Bundle data = intent.getExtras();
        // Either a stored reminder string or "NULL"; showSetupInfo and the click handler compare
        // it without a null check.
        backString = data.getString("remindSetupDataString");
        submit = (ImageButton) findViewById(R.id.sure);

        // This loop also gives ret the tag-dispatching listener, replacing the returnToLastPage
        // listener set above.
        int[] idList = {R.id.sure, R.id.cancel, R.id.step2, R.id.step1, R.id.step3, R.id.ret};
        for (int i = 0; i < 6; i++) {
            ((ImageButton) findViewById(idList[i])).setOnClickListener(allButtonFunction);
        }
        showSetupInfo();
    }

    protected void cancel(boolean showDialog) {
        backToMenu();
    }


    @Override
    protected void onResume() {
        share.cf.nslog("on resume");
        super.onResume();
        // Calls share.restart() when onUserLeaveHint earlier cleared the continue flag.
        if (!share.isContinue()) {
            share.restart();
        }
    }

    @Override
    protected void onPause() {//當APP在背景
        super.onPause();
        share.cf.nslog("pause");
        // When pausing without backToMenu having run first, share.close() is called.
        if (!share.isGotoNextPage()) {
            share.close();
        }
    }


    public void returnToMenu(View v) {//回上頁
        backToMenu();
    }

    private void backToMenu() {
        share.setGotoNextPage(true);
        // Result 1003 marks a normal return; onUserLeaveHint finishes with 1002 instead.
        this.setResult(1003);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  //監管按鍵設定，按到按鍵中斷
    {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            share.setGotoNextPage(true);
            backToMenu();
            // pass a neutral key on so the default back handling does not run again
            keyCode = KeyEvent.KEYCODE_0;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Acts only when the user leaves the app rather than this screen: it clears the continue
        // flag so onResume will restart, removes the handler and finishes with 1002.
        if (!share.isGotoNextPage()) {
            share.setContinue(false);
            share.removeHandle();
            setResult(1002);
            finish();
            share.cf.nslog("onUserLeaveHint");
        }
    }

    private void showSetupInfo() {
        // Re-read on every call, including when callBackFunction reports the table, so a table
        // that arrives late still fills the lists.
        clinicHourLists = share.getClinicHourTable.getClinicHourLst();

        // Restores an existing reminder from backString. Fields 10 and 11 are read first but then
        // rebuilt from the current clinic table below, when it still holds the row.
        if (!backString.equals("NULL")) {
            // The field layout matches what the save case of allButtonFunction writes.
            String[] data = backString.split(",");
            for (int i = 0; i < 3; i++) {
                step1[i] = Integer.parseInt(data[i]);
                step2[i] = Integer.parseInt(data[i + 4]);
                isReady[i] = 1;
                if (i < 2) {
                    step3[i] = Integer.parseInt(data[i + 7]);
                }
            }
            step1[3] = Integer.parseInt(data[3]);
            id = Integer.parseInt(data[9]);
            remindString = data[10];
            backDocName = data[11];
            int[] idList = {R.id.step1, R.id.step2, R.id.step3};

            ((ImageButton) findViewById(idList[0])).setBackgroundResource(R.drawable.set020200);
            Calendar date = Calendar.getInstance();
            // The month stays zero-based, as Calendar expects.
            date.set(step1[0], step1[1], step1[2]);
            TextView step1Text = (TextView) findViewById(R.id.step1Text);
            step1Text.setTextColor(Color.WHITE);
            step1Text.setText(String.valueOf(step1[0]) + "年" + String.valueOf(step1[1] + 1) + "月" + String.valueOf(step1[2]) + "日" + CommandPool.weekday[date.get(Calendar.DAY_OF_WEEK)]);
            isSingleWeek = aboutTimeClass.isSingleWeek(date);
            // Converts Calendar's Sunday = 1 … Saturday = 7 into Monday = 1 … Sunday = 7, the
            // numbering compared with getWeekDay; Sunday gives 1 − 1 = 0, which becomes 7.
            int weekDay = date.get(Calendar.DAY_OF_WEEK) - 1;
            if (weekDay == 0) {
                weekDay = 7;
            }
            // Refills the slot lists and resets isReady[1], so the doctor flag is set again below
            // only if the stored row still exists.
            getDayClinicHour(weekDay);
            int key = step2[0] * 10 + step2[1];
            ArrayList<ClinichHourList> list = clinicHourListByWeekDay.get(key);

            // A row the day's table does not hold (yet) leaves the doctor to be chosen again.
            if (step2[2] < list.size()) {
                ((ImageButton) findViewById(idList[1])).setBackgroundResource(R.drawable.set030200);
                TextView step2Text = (TextView) findViewById(R.id.step2Text);
                step2Text.setTextColor(Color.WHITE);
                step2Text.setText(" " + CommandPool.timeList[step2[0]] + " " + getDocNameByWeekIndex(list.get(step2[2]).getDocName(), isSingleWeek) + "醫師");
                remindString = CommandPool.DeptList[step2[1]] + getDocNameByWeekIndex(list.get(step2[2]).getDocName(), isSingleWeek);
                backDocName = getDocNameByWeekIndex(list.get(step2[2]).getDocName(), isSingleWeek);
                roomNo = list.get(step2[2]).getRoomNO();
                isReady[1] = 1;
            }
            ((ImageButton) findViewById(idList[2])).setBackgroundResource(R.drawable.set040200);
            // Fills the number and notify views from the restored step3 values.
            int[] textNo = {R.id.step3regist, R.id.step3remind};
            for (int i = 0; i < textNo.length; i++) {
                TextView step3Text = (TextView) findViewById(textNo[i]);
                step3Text.setWidth(30);
                step3Text.setGravity(Gravity.CENTER);
                step3Text.setTextColor(Color.WHITE);
                step3Text.setText(String.valueOf(step3[i]));
            }
            // The restore loop already set isReady[0] and [2], so the doctor row alone decides
            // whether submit shows.
            if (isReady[1] == 1) {
                submit.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void getDate(final ImageButton button) {
        // cc holds the current moment for the past-date and 60-day checks; c1 seeds the picker
        // with the stored date, or with now when none is set or parsing fails.
        final Calendar c1 = Calendar.getInstance(Locale.TAIWAN);
        final Calendar cc = Calendar.getInstance(Locale.TAIWAN);
        Date d1 = new Date();
        cc.setTime(d1);
        if (step1[0] > 0) {
            StringBuilder sb = new StringBuilder();
            // The month becomes one-based for the pattern, e.g. stored month 4 gives "5".
            sb.append(step1[0]).append("-").append(step1[1] + 1).append("-").append(step1[2]);

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

            try {
                d1 = simpleDateFormat.parse(sb.toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        c1.setTime(d1);
        int y = c1.get(Calendar.YEAR);
        int m = c1.get(Calendar.MONTH);
        int d = c1.get(Calendar.DAY_OF_MONTH);

        final DatePickerDialog dp = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        // Keeps the current time of day with the picked date, so picking today is
                        // not before cc and the difference comes out close to whole days.
                        Calendar date = Calendar.getInstance();
                        date.set(year, monthOfYear, dayOfMonth);
                        if (cc.after(date)) {
                            ShowAlertDialog(0);
                        } else {
                            // Whole days ahead come from dividing milliseconds by 86,400,000; a
                            // date 61 days ahead gives 61 and is rejected, while 60 is accepted.
                            long different = date.getTimeInMillis() - cc.getTimeInMillis();
                            long secondsInMilli = 1000;
                            long minutesInMilli = secondsInMilli * 60;
                            long hoursInMilli = minutesInMilli * 60;
                            long daysInMilli = hoursInMilli * 24;
                            long elapsedDays = different / daysInMilli;
                            if(elapsedDays > 60){
                                ShowAlertDialog(4);
                            }else {
                                button.setBackgroundResource(R.drawable.set020200);
                                TextView step1Text = (TextView) findViewById(R.id.step1Text);
                                step1Text.setTextColor(Color.WHITE);
                                step1Text.setText(String.valueOf(year) + "年" + String.valueOf(monthOfYear + 1) + "月" + String.valueOf(dayOfMonth) + "日" + CommandPool.weekday[date.get(Calendar.DAY_OF_WEEK)]);
                                isSingleWeek = aboutTimeClass.isSingleWeek(date);
                                step1[0] = year;
                                step1[1] = monthOfYear;
                                step1[2] = dayOfMonth;
                                step1[3] = date.get(Calendar.DAY_OF_WEEK) - 1;
                                if (step1[3] == 0) {
                                    step1[3] = 7;
                                }
                                isReady[2] = 1;
                                // getDayClinicHour, just below, resets the doctor flag and hides
                                // submit, so any new date needs a doctor chosen for it again.
                                if ((isReady[0] + isReady[1] + isReady[2]) == 3) {
                                    submit.setVisibility(View.VISIBLE);
                                }
                                int weekDay = date.get(Calendar.DAY_OF_WEEK) - 1;
                                if (weekDay == 0) {
                                    weekDay = 7;
                                }
                                // With no table yet, a load is started and the user is asked to
                                // wait; the slot lists stay empty until the table arrives.
                                if (clinicHourLists.isEmpty()) {
                                    share.getClinicHourTable.startToGetClinicHourTable();
                                    ShowAlertDialog(2);
                                }
                                getDayClinicHour(weekDay);
                            }
                        }
                    }
                }, y, m, d);

        // The dialog serves as its own listener, which delivers onDateSet for the positive button.
        dp.setButton(DialogInterface.BUTTON_POSITIVE, "確定", dp);
        dp.show();
    }

    /**
     * Sorts the rows for the given weekday (Monday = 1 … Sunday = 7) into slot lists under
     * (dayTime − 1) * 10 + deptNo − 1, so dayTime 1–3 and deptNo 1–4 land on the keys made in
     * onCreate; e.g. dayTime 2 with deptNo 3 gives 12. It then clears the doctor step and hides
     * submit.
     */
    private void getDayClinicHour(int weekDay) {
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 4; j++) {
                // Clears in place, keeping the same list objects that SelectDoctorDialog receives
                // through the map.
                clinicHourListByWeekDay.get(i * 10 + j).clear();
            }
        }

        for (int i = 0; i < clinicHourLists.size(); i++) {
            ClinichHourList nd = clinicHourLists.get(i);
            if (nd.getWeekDay() == weekDay) {
                int key = (nd.getDayTime() - 1) * 10 + nd.getDeptNo() - 1;
                share.cf.nslog(String.format("%d,%s", key, nd.toString()));
                clinicHourListByWeekDay.get(key).add(nd);
                share.cf.nslog(nd.toString());
            }
        }
        ((ImageButton) findViewById(R.id.step2)).setBackgroundResource(R.drawable.set030100);
        TextView step2Text = (TextView) findViewById(R.id.step2Text);
        step2Text.setTextColor(Color.WHITE);
        step2Text.setText("");
        isReady[1] = 0;
        submit.setVisibility(View.GONE);
    }

    /**
     * Type 0 is a past date, 1 a doctor picked before a date, 2 a table not yet loaded, 3 a slot
     * with no doctor, and 4 a date more than 60 days ahead; any other value shows a dialog with
     * only the button.
     */
    private void ShowAlertDialog(int type) {
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        switch (type) {
            case 1:
                ab.setTitle("順序錯誤");
                ab.setMessage("請先選擇看診日期");
                break;
            case 2:
                ab.setTitle("請稍候");
                ab.setMessage("目前尚未取得門診表，請稍候再試");
                break;
            case 0:
                ab.setTitle("日期錯誤");
                ab.setMessage("選擇時間已過，請重新選擇");
                break;
            case 3:
                ab.setTitle("門診時間錯誤");
                ab.setMessage("該時段無醫生門診資訊，請重新填寫");
                break;
            case 4:
                ab.setTitle("日期錯誤");
                ab.setMessage("選擇提示時間過久，請重新選擇");
        }
        ab.setNeutralButton("確定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        ab.show();
    }


    /**
     * A name with '#' holds two doctors: the part before it is used in single weeks and the part
     * after it otherwise, so "A#B" gives "A" or "B"; a name without '#' is returned unchanged.
     */
    public String getDocNameByWeekIndex(String name, Boolean isSingleWeek) {
        String docName = name;
        if (name.indexOf("#") > -1) {
            String[] list = name.split("#");
            if (isSingleWeek) {
                docName = list[0];
            } else {
                docName = list[1];
            }
        }
        return docName;
    }

    protected void getDoctor(final ImageButton button) {//選擇醫生
        SelectDoctorDialog.OnSelectDoctorDialogListener aListener = new SelectDoctorDialog.OnSelectDoctorDialogListener() {

            @Override
            public void backValue(int session, int indexOfDept, int indexOfSelect) {
                int key = session * 10 + indexOfDept;
                ArrayList<ClinichHourList> list = clinicHourListByWeekDay.get(key);
                share.cf.nslog("This is back" + session + (indexOfDept) + (indexOfSelect));
                if ((list.size() > 0) && (!list.get(indexOfSelect).getDocName().equals("休診"))) {
                    button.setBackgroundResource(R.drawable.set030200);
                    TextView step2Text = (TextView) findViewById(R.id.step2Text);
                    step2Text.setTextColor(Color.WHITE);
                    step2Text.setText(" " + CommandPool.timeList[session] + " " + getDocNameByWeekIndex(list.get(indexOfSelect).getDocName(), isSingleWeek) + "醫師");
                    remindString = CommandPool.DeptList[indexOfDept] + getDocNameByWeekIndex(list.get(indexOfSelect).getDocName(), isSingleWeek);
                    backDocName = getDocNameByWeekIndex(list.get(indexOfSelect).getDocName(), isSingleWeek);
                    step2[0] = session;
                    step2[1] = indexOfDept;
                    step2[2] = indexOfSelect;
                    isReady[1] = 1;
                    if ((isReady[0] + isReady[1] + isReady[2]) == 3) {
                        submit.setVisibility(View.VISIBLE);
                    }
                } else {
                    ShowAlertDialog(3);
                }
            }
        };
        // Opens at the previous selection and reads the lists filled for the current date.
        SelectDoctorDialog selectDoctorDialog = new SelectDoctorDialog(this, aListener,
                step2[0], step2[1], step2[2], isSingleWeek);
        selectDoctorDialog.setClinicHourLists(clinicHourListByWeekDay);
        selectDoctorDialog.initDocName();
        selectDoctorDialog.show();
    }

    protected void getNO(final ImageButton button) {
        SelectNoDialog.OnSelectNoDialogListener aListener = new SelectNoDialog.OnSelectNoDialogListener() {

            @Override
            public void backValue(int value, int notify) {
                button.setBackgroundResource(R.drawable.set040200);

                int[] textNo = {R.id.step3regist, R.id.step3remind};
                step3[0] = value;
                step3[1] = notify;
                for (int i = 0; i < textNo.length; i++) {
                    TextView step3Text = (TextView) findViewById(textNo[i]);
                    step3Text.setTextColor(Color.WHITE);
                    step3Text.setText(String.valueOf(step3[i]));
                }
                isReady[0] = 1;
                if ((isReady[0] + isReady[1] + isReady[2]) == 3) {
                    submit.setVisibility(View.VISIBLE);
                }

            }
        };
        // Opens with the current number and notify value.
        new SelectNoDialog(this,
                aListener, step3[0], step3[1]).show();
    }

    @Override
    public void callBackFunction(final int functionID) {
        super.callBackFunction(functionID);
        // The table's loader calls from its worker thread, and the dialog and views need the UI
        // thread.
        runOnUiThread(new Runnable() {
            public void run() {
                // 10051 shows the wait dialog, and 10052 reruns showSetupInfo to rebuild the
                // screen from the loaded table.
                switch (functionID) {
                    case 10051:
                        ShowAlertDialog(2);
                        break;
                    case 10052:
                        showSetupInfo();
                        break;
                }
            }
        });
    }

}
