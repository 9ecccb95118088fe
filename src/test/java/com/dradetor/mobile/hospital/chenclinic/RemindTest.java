/*
 * Exercises reminders end to end: the list page, the setup page with its date, doctor and number
 * dialogs, the alarm scheduled for a saved reminder and the notification it posts. Saved reminders
 * live as comma-separated lines in the RemindList preferences, each matched by an entry on the
 * server's remind service for this device's push ID. Tests build the expected line with record and
 * pick dates from MONDAY, computed once when the class loads.
 */
package com.dradetor.mobile.hospital.chenclinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dradetor.mobile.hospital.chenclinic.remind.RemindDataList;
import com.dradetor.mobile.hospital.chenclinic.remind.RemindDataSetup;
import com.dradetor.mobile.hospital.chenclinic.remind.RemindHelper;
import com.dradetor.mobile.hospital.chenclinic.remind.RemindNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

/** Reminders: the list, the setup page with its dialogs, and the alarm that posts the notification. */
@RunWith(RobolectricTestRunner.class)
public class RemindTest extends ClinicTest {
	/**
	 * MONDAY is the first Monday at least seven days ahead: from a Tuesday, +7 lands on a Tuesday
	 * and six more days reach Monday, 13 days out. It is thus always in the future and well short
	 * of the 62 days that setup refuses.
	 */
	private static final Calendar MONDAY = Calendar.getInstance();

	static {
		MONDAY.add(Calendar.DATE, 7);
		while (MONDAY.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
			MONDAY.add(Calendar.DATE, 1);
		}
	}

	/**
	 * m is Calendar's zero-based month, so texts shown to users use m+1.
	 */
	private static int y = MONDAY.get(Calendar.YEAR), m = MONDAY.get(Calendar.MONTH), d = MONDAY.get(Calendar.DAY_OF_MONTH);

	/** A reminder as the setup page stores it: Monday morning, 成人科 王建國, number 15, remind at 10. */
	private static String record(int number) {
		// Fourteen comma fields: year, month, day, then 1,0,0,0, the register number (field 7),
		// the remind number (field 8), an id made of m, d, "00" and the number, the message (field
		// 10), the doctor's name and two more fields. For m=0, d=5 and number 15 the id is 050015.
		return y + "," + m + "," + d + ",1,0,0,0," + number + ",10," + m + d + "00" + number
				+ ",提醒您今日(" + (m + 1) + "/" + d + ")預約成人科王建國醫生，就診號為" + number + ",王建國,003,1";
	}

	private static ActivityController<RemindDataList> openList(MainActivity menu) {
		tap(menu, "1002");
		return follow(menu, RemindDataList.class);
	}

	private static RemindDataSetup openSetup(ActivityController<RemindDataList> list, int position) {
		ListView rows = list.get().findViewById(R.id.base);
		// The last row is the add row and opens setup through its addNewRemind button; any other
		// row opens its reminder by item click.
		if (position == rows.getAdapter().getCount() - 1) {
			row(rows, position).findViewById(R.id.addNewRemind).performClick();
		} else {
			rows.performItemClick(row(rows, position), position, position);
		}
		return follow(list.get(), RemindDataSetup.class).get();
	}

	private static void pickDate(RemindDataSetup setup, Calendar day) {
		setup.findViewById(R.id.step1).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		press(picker, DatePickerDialog.BUTTON_POSITIVE);
	}

	/**
	 * Radio buttons are checked by id, and the helper passes index+1, so the dialog's buttons are
	 * expected to carry ids from 1 in each group.
	 */
	private static void pickDoctor(RemindDataSetup setup, int session, int dept, int doctor) {
		setup.findViewById(R.id.step2).performClick();
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		((RadioGroup) dialog.findViewById(R.id.sessionGroup)).check(session + 1);
		((RadioGroup) dialog.findViewById(R.id.deptGroup)).check(dept + 1);
		((RadioGroup) dialog.findViewById(R.id.doctorGroup)).check(doctor + 1);
		dialog.findViewById(R.id.ok).performClick();
		idle();
	}

	/**
	 * The pickers are set directly and confirmed with ok, whose handler idle then runs to the end.
	 */
	private static void pickNumbers(RemindDataSetup setup, int number, int notify) {
		setup.findViewById(R.id.step3).performClick();
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		((NumberPicker) dialog.findViewById(R.id.registerNo)).setValue(number);
		((NumberPicker) dialog.findViewById(R.id.remindNo)).setValue(notify);
		dialog.findViewById(R.id.ok).performClick();
		idle();
	}

	/** What the remind service keeps for this device. */
	private static List<String[]> remindService() {
		List<String[]> kept = new java.util.ArrayList<String[]>();
		// Entries for other devices are skipped: field 1 of a kept entry contains this device's
		// push ID.
		for (String[] reminder : server.reminders()) {
			if (reminder[1].contains(share().remindHelper.getPushID())) {
				kept.add(reminder);
			}
		}
		return kept;
	}

	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void listShowsSavedRemindersAndAddsOne() {
		// Stored as entries each ended by ';'.
		RuntimeEnvironment.getApplication().getSharedPreferences("RemindList", Context.MODE_PRIVATE)
				.edit().putString("remindList", record(15) + ";").commit();
		ActivityController<RemindDataList> list = openList(startApp());
		ListView rows = list.get().findViewById(R.id.base);
		// One reminder plus the add row.
		assertEquals(2, rows.getAdapter().getCount());
		View first = row(rows, 0);
		assertEquals("提醒 1", text(first, R.id.remindIndex));
		// The date shows m+1 and the weekday; the session, department, doctor and numbers come
		// from fields of the record.
		assertEquals(y + "年" + (m + 1) + "月" + d + "(一)", text(first, R.id.dateString));
		assertEquals("上午", text(first, R.id.timeString));
		assertEquals("成人科", text(first, R.id.deptName));
		assertEquals("王建國 醫師", text(first, R.id.docName));
		assertEquals("看診號碼: 15", text(first, R.id.registerNo));
		assertEquals("提醒號: 10", text(first, R.id.remindNo));
		assertEquals(View.VISIBLE, row(rows, 1).findViewById(R.id.addNewRemind).getVisibility());
		RemindDataSetup setup = openSetup(list, 1);
		// A new reminder is marked by the extra string "NULL", not by a missing extra.
		assertEquals("NULL", setup.getIntent().getStringExtra("remindSetupDataString"));
	}

	@Test
	public void setupSavesEditsAndDeletesAReminder() {
		ActivityController<RemindDataList> list = openList(startApp());
		RemindDataSetup setup = openSetup(list, 0);
		pickDate(setup, MONDAY);
		pickDoctor(setup, 0, 0, 0);
		assertEquals(" 上午 王建國醫師", text(setup.getWindow().getDecorView(), R.id.step2Text));
		pickNumbers(setup, 15, 10);
		assertEquals(View.VISIBLE, setup.findViewById(R.id.sure).getVisibility());
		// Save appears only once date, doctor and numbers are all chosen, and it ends setup with
		// result code 1003.
		setup.findViewById(R.id.sure).performClick();
		assertEquals(1003, shadowOf(setup).getResultCode());
		List<String> saved = share().remindHelper.getAllremind();
		assertEquals(List.of(record(15)), saved);
		// The saved line equals record(15) and has all 14 fields.
		assertEquals(14, saved.get(0).split(",").length);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		assertEquals(d, at.get(Calendar.DAY_OF_MONTH));
		// The alarm is set for 8:00 on the reminder's day, and the remind service holds one entry
		// for it.
		assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(1, remindService().size());
		// The list reloads only when it gets setup's result, here passed by hand.
		shadowOf(list.get()).receiveResult(setup.getIntent(), 1003, null);
		assertEquals(2, ((ListView) list.get().findViewById(R.id.base)).getAdapter().getCount());

		setup = openSetup(list, 0);
		// Editing replaces the reminder in place: still one line, one alarm and one service entry,
		// now carrying the new numbers.
		pickNumbers(setup, 20, 18);
		setup.findViewById(R.id.sure).performClick();
		assertEquals(1, saved.size());
		assertEquals("20", share().remindHelper.getAllremind().get(0).split(",")[7]);
		assertEquals(1, alarms().getScheduledAlarms().size());
		assertEquals(1, remindService().size());
		assertTrue(remindService().get(0)[1].contains(",0-20-18-15"));

		setup = openSetup(list, 0);
		// Cancel on an opened reminder deletes its line, its alarm and its service entry.
		setup.findViewById(R.id.cancel).performClick();
		assertTrue(share().remindHelper.getAllremind().isEmpty());
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		assertTrue(remindService().isEmpty());
	}

	@Test
	public void aNewDateHidesSaveUntilADoctorIsChosenAgain() {
		RemindDataSetup setup = openSetup(openList(startApp()), 0);
		pickDate(setup, MONDAY);
		pickDoctor(setup, 0, 0, 0);
		pickNumbers(setup, 15, 10);
		Calendar wednesday = (Calendar) MONDAY.clone();
		wednesday.add(Calendar.DATE, 2);
		// A new date hides Save even though doctor and numbers were chosen, until a doctor is
		// picked again for that day.
		pickDate(setup, wednesday);
		assertEquals(View.GONE, setup.findViewById(R.id.sure).getVisibility());

		pickDoctor(setup, 0, 0, 0);
		// With the clinic hour table emptied, picking a date again still leaves Save hidden.
		share().getClinicHourTable.getClinicHourLst().clear();
		pickDate(setup, MONDAY);
		assertEquals(View.GONE, setup.findViewById(R.id.sure).getVisibility());
	}

	@Test
	public void aReminderWhoseRowLeftTheTableAsksForTheDoctorAgain() {
		// Field 6 changes from 0 to 1, so the record no longer matches the clinic table; setup
		// opens with Save hidden until a doctor is picked, and saving rewrites the line as
		// record(15).
		String moved = record(15).replace(",1,0,0,0,15,", ",1,0,0,1,15,");
		RuntimeEnvironment.getApplication().getSharedPreferences("RemindList", Context.MODE_PRIVATE)
				.edit().putString("remindList", moved + ";").commit();
		RemindDataSetup setup = openSetup(openList(startApp()), 0);
		assertEquals(View.GONE, setup.findViewById(R.id.sure).getVisibility());
		pickDoctor(setup, 0, 0, 0);
		setup.findViewById(R.id.sure).performClick();
		assertEquals(List.of(record(15)), share().remindHelper.getAllremind());
	}

	@Test
	public void theDoctorDialogShowsTheListedDoctorChosen() {
		RemindDataSetup setup = openSetup(openList(startApp()), 0);
		pickDate(setup, MONDAY);
		// Choosing department id 2 fills the doctor group with its first doctor checked, and a
		// click on it keeps it checked.
		setup.findViewById(R.id.step2).performClick();
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		((RadioGroup) dialog.findViewById(R.id.deptGroup)).check(2);
		RadioButton doctor = (RadioButton) ((RadioGroup) dialog.findViewById(R.id.doctorGroup)).getChildAt(0);
		assertTrue(doctor.isChecked());
		doctor.performClick();
		assertTrue(doctor.isChecked());
	}

	@Test
	public void setupRefusesWhatItCannotRemind() {
		ActivityController<RemindDataList> list = openList(startApp());
		RemindDataSetup setup = openSetup(list, 0);
		setup.findViewById(R.id.step2).performClick();
		// Step 2 before any date is refused with an alert.
		assertEquals("請先選擇看診日期", message(lastAlert()));

		Calendar past = Calendar.getInstance();
		past.add(Calendar.DATE, -1);
		// Yesterday and 62 days ahead are both refused, each with its own alert.
		pickDate(setup, past);
		assertEquals("選擇時間已過，請重新選擇", message(lastAlert()));
		Calendar far = Calendar.getInstance();
		far.add(Calendar.DATE, 62);
		pickDate(setup, far);
		assertEquals("選擇提示時間過久，請重新選擇", message(lastAlert()));

		Calendar tuesday = (Calendar) MONDAY.clone();
		tuesday.add(Calendar.DATE, 1);
		pickDate(setup, tuesday);
		// Both session and department choices on this Tuesday have no doctor, so each ends in the
		// same alert; the reset clears the dialog record between them.
		pickDoctor(setup, 1, 1, 0);
		assertEquals("該時段無醫生門診資訊，請重新填寫", message(lastAlert()));
		ShadowDialog.reset();
		pickDoctor(setup, 2, 2, 0);
		assertEquals("該時段無醫生門診資訊，請重新填寫", message(lastAlert()));

		pickDate(setup, MONDAY);
		setup.findViewById(R.id.step2).performClick();
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		((RadioGroup) dialog.findViewById(R.id.sessionGroup)).check(3);
		((RadioGroup) dialog.findViewById(R.id.deptGroup)).check(2);
		String shown = ((RadioButton) ((RadioGroup) dialog.findViewById(R.id.doctorGroup)).getChildAt(0)).getText().toString();
		// Doctors listed as "A#B" alternate by week: an odd WEEK_OF_YEAR shows A and an even one
		// B, and getDocNameByWeekIndex with false returns B.
		boolean oddWeek = MONDAY.get(Calendar.WEEK_OF_YEAR) % 2 == 1;
		assertEquals(oddWeek ? "林美華" : "陳志明", shown);
		assertEquals("陳志明", setup.getDocNameByWeekIndex("林美華#陳志明", false));

		RemindHelper helper = share().remindHelper;
		// Ten adds keep nine lines, so the list holds at most nine reminders.
		for (int i = 1; i <= 10; i++) {
			helper.remindListAdd(record(i));
		}
		assertEquals(9, helper.getAllremind().size());
	}

	@Test
	public void alarmPostsTheNotificationAndOldRemindersAreDropped() throws Exception {
		startApp();
		RemindHelper helper = share().remindHelper;
		helper.remindListAdd(record(15));
		// remindListAdd schedules a broadcast alarm; sending it starts RemindNotification, whose
		// create posts notification 10 with field 10 of the line as ticker, on a channel that
		// exists.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		assertTrue(shadowOf(alarm.operation).isBroadcastIntent());
		alarm.operation.send();
		idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(RemindNotification.class.getName(), started.getComponent().getClassName());
		Robolectric.buildActivity(RemindNotification.class, started).create();
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification posted = shadowOf(manager).getNotification(10);
		assertNotNull(posted);
		assertEquals(record(15).split(",")[10], posted.tickerText.toString());
		assertNotNull(manager.getNotificationChannel(posted.getChannelId()));

		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		String old = yesterday.get(Calendar.YEAR) + "," + yesterday.get(Calendar.MONTH) + "," + yesterday.get(Calendar.DAY_OF_MONTH)
				+ ",1,0,0,0,3,1,1100003,提醒您,王建國,003,1";
		// A line dated yesterday is written and read back; reading drops it and keeps the future
		// one.
		helper.getAllremind().add(0, old);
		helper.remindListWriter();
		helper.remindListReader();
		assertEquals(List.of(record(15)), helper.getAllremind());

		// Online booking dates use the Republic of China year, the Gregorian year minus 1911;
		// removing a booking for that date, session and department deletes the matching reminder
		// and clears it from the stored list too.
		int roc = y - 1911;
		helper.onLIneBookingRemove("0," + roc + "/" + (m + 1) + "/" + d + ",0,成人科,0,早");
		assertTrue(helper.getAllremind().isEmpty());
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("RemindList", Context.MODE_PRIVATE)
				.getString("remindList", "").contains("王建國"));
	}
}
