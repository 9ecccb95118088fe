/*
 * A dialog with three radio groups: sessions from CommandPool.timeList, departments from
 * CommandPool.DeptList, and doctors built by initDocName. Each button's id is its index plus one,
 * so a check change maps straight back to an index. Changing the session or department resets the
 * doctor pick to 0 and rebuilds the doctor list. setClinicHourLists must be called before the
 * first such change or initDocName call. The host context must be a RemindDataSetup, which turns
 * each stored name into the name for this week.
 */
package com.dradetor.mobile.hospital.chenclinic.remind;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dradetor.mobile.hospital.chenclinic.R;
import com.dradetor.mobile.library.data.ClinichHourList;
import com.dradetor.mobile.library.data.CommandPool;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Picks a session, a department and one of that slot's doctors of the chosen day. The doctors come
 * from the lists keyed session * 10 + department; OK hands the three indexes back.
 */
public class SelectDoctorDialog extends Dialog {
	public interface OnSelectDoctorDialogListener {
		void backValue(int session, int indexOfDept, int indexOfSelect);
	}

	private final RemindDataSetup setup;
	private final OnSelectDoctorDialogListener listener;
	private final Boolean isSingleWeek;
	private int session, dept, select;
	private HashMap<Integer, ArrayList<ClinichHourList>> clinicHourLists;
	private RadioGroup doctorGroup;

	public SelectDoctorDialog(Context context, OnSelectDoctorDialogListener listener, int session, int dept, int select, Boolean isSingleWeek) {
		super(context);
		// The cast ties the dialog to that page; any other context throws ClassCastException here.
		this.setup = (RemindDataSetup) context;
		this.listener = listener;
		this.session = session;
		this.dept = dept;
		this.select = select;
		this.isSingleWeek = isSingleWeek;
		setContentView(R.layout.selectdoctor);
		setTitle("選擇醫生");
		doctorGroup = (RadioGroup) findViewById(R.id.doctorGroup);
		// The doctor group stays empty until initDocName runs.
		fillGroup((RadioGroup) findViewById(R.id.sessionGroup), CommandPool.timeList, session);
		fillGroup((RadioGroup) findViewById(R.id.deptGroup), CommandPool.DeptList, dept);
		findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				SelectDoctorDialog.this.listener.backValue(SelectDoctorDialog.this.session, SelectDoctorDialog.this.dept, SelectDoctorDialog.this.select);
			}
		});
	}

	private void fillGroup(final RadioGroup group, String[] names, int checked) {
		for (int i = 0; i < names.length; i++) {
			RadioButton button = new RadioButton(getContext());
			// Ids run from 1 to n, so id minus 1 is the index; for example, the third name gets id
			// 3 and reports index 2.
			button.setId(i + 1);
			button.setText(names[i]);
			group.addView(button);
		}
		group.check(checked + 1);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				// One listener serves all three groups, and they are told apart by the group's id;
				// the doctor group falls to the last branch and only records the pick.
				if (radioGroup.getId() == R.id.sessionGroup) {
					session = checkedId - 1;
				} else if (radioGroup.getId() == R.id.deptGroup) {
					dept = checkedId - 1;
				} else {
					select = checkedId - 1;
					return;
				}
				// A new session or department has a different doctor list, so the old pick goes
				// back to the first doctor before the list is rebuilt.
				select = 0;
				initDocName();
			}
		});
	}

	public void setClinicHourLists(HashMap<Integer, ArrayList<ClinichHourList>> clinicHourLists) {
		this.clinicHourLists = clinicHourLists;
	}

	/** Lists the doctors of the chosen session and department, by the week's name rule. */
	public void initDocName() {
		// The listener is removed first because clearCheck would otherwise report id -1 and set
		// select to -2.
		doctorGroup.setOnCheckedChangeListener(null);
		doctorGroup.clearCheck();
		doctorGroup.removeAllViews();
		// For example, evening (index 2) in the third department (index 2) reads key 22. The map
		// must hold a list for every pair the two groups can offer.
		ArrayList<ClinichHourList> list = clinicHourLists.get(session * 10 + dept);
		String[] names = new String[list.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = setup.getDocNameByWeekIndex(list.get(i).getDocName(), isSingleWeek);
		}
		// Refilling the group also reattaches the listener that was removed above.
		fillGroup(doctorGroup, names, select);
	}
}
