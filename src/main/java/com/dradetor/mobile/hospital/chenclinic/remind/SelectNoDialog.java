/*
 * Both pickers are set up by the same picker method, so each has the range 1 to 999 and starts at
 * the caller's value. The values are read only when OK is pressed, so the listener gets whatever
 * is showing at that moment.
 */
package com.dradetor.mobile.hospital.chenclinic.remind;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.dradetor.mobile.hospital.chenclinic.R;

/**
 * Picks the register number and the number at which to be reminded; OK hands both back.
 */
public class SelectNoDialog extends Dialog {
	public interface OnSelectNoDialogListener {
		void backValue(int value, int notify);
	}

	public SelectNoDialog(Context context, final OnSelectNoDialogListener listener, int value, int notify) {
		super(context);
		setContentView(R.layout.selectno);
		setTitle("看診號碼與提醒號");
		final NumberPicker registerNo = picker(R.id.registerNo, value);
		final NumberPicker remindNo = picker(R.id.remindNo, notify);
		findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				listener.backValue(registerNo.getValue(), remindNo.getValue());
			}
		});
	}

	private NumberPicker picker(int id, int value) {
		NumberPicker picker = (NumberPicker) findViewById(id);
		picker.setMinValue(1);
		picker.setMaxValue(999);
		// The minimum is 1, so a value of 0 or below is raised to it; for example, notify 0 shows
		// 1.
		picker.setValue(Math.max(1, value));
		return picker;
	}
}
