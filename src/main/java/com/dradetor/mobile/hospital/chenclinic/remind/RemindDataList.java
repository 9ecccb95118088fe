/*
 * Lists the stored reminders, each kept as a comma-separated string in the shared remind helper,
 * followed by a final row with an add button. Tapping a reminder opens RemindDataSetup with that
 * string, and the add button opens it with the literal "NULL". The setup screen's result code
 * either makes this screen finish (1002) or reloads the list and rebuilds the adapter (1003). The
 * shared gotoNextPage flag works as on the other screens: it is set before every deliberate
 * navigation, so only leaving by other means closes the session.
 */
package com.dradetor.mobile.hospital.chenclinic.remind;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.mobile.hospital.chenclinic.R;
import com.dradetor.mobile.library.adhelper.ADView;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.data.CommandPool;

import java.util.Calendar;

public class RemindDataList extends CommonFunctionCallBackActivity {
	private ApplicationShare share;
	private ListView base ;
	/**
	 * Number of stored reminders, which is also the position of the add-button row.
	 */
	private int totalItmeCount;
	private ADView adview;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commonviewwithad);
		share = (ApplicationShare) this.getApplication();
		share.setGotoNextPage(false);
		ImageButton imgbtn = (ImageButton) this.findViewById(R.id.ret);
		imgbtn.setOnClickListener(returnToLastPage);
		// The list must be reloaded before its size is read, otherwise the count and the rows
		// could come from stale data.
		share.remindHelper.remindListReader();
		totalItmeCount = share.remindHelper.getAllremind().size();
		base = (ListView) this.findViewById(R.id.base);
		base.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				goToNextPage(share.remindHelper.getAllremind().get(position));
			}
		});
		addNewItem();
		adview = new ADView(this, share);
		FrameLayout adlayout = (FrameLayout) findViewById(R.id.adlayout);
		adlayout.addView(adview);
	}
	@Override
	protected void onResume() {
		share.cf.nslog("on resume");
		super.onResume();
		if(adview != null && adview.isStop())
			adview.restartAD();
		if (!share.isContinue())
			share.restart();
	}
	@Override
	protected void onPause() {
		super.onPause();
		share.cf.nslog("pause");
		adview.stopTimer();
		if (!share.isGotoNextPage()) {
			share.close();
		}
	}
	public void returnToMenu(View v) {
		backToMenu();
	}
	private void backToMenu() {
		share.setGotoNextPage(true);
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_HOME) {
			share.setGotoNextPage(true);
			backToMenu();
			keyCode = KeyEvent.KEYCODE_0;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		if (!share.isGotoNextPage()) {
			share.setContinue(false);
			share.removeHandle();
			setResult(1002);
			finish();
			share.cf.nslog("onUserLeaveHint");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 1002 makes this screen finish as well, with the flag set so onPause does not
		// close the shared session.
		if (resultCode == 1002) {
			share.setGotoNextPage(true);
			finish();
		}
		// Result 1003 reloads the stored list and rebuilds the adapter so the row count matches
		// the new data.
		if (resultCode == 1003) {
			share.remindHelper.remindListReader();
			totalItmeCount = share.remindHelper.getAllremind().size();
			addNewItem();
		}
	}

	private void addNewItem() {
		// One extra row for the add button; the array entries are never read.
		String[] lst = new String[totalItmeCount + 1];
		// The layout ID passed to the adapter is not used for rows, because getView always
		// inflates reminditem.
		base.setAdapter(new MyCustomAdapter(this, R.layout.registerlistitem, lst));
	}

	public class MyCustomAdapter extends ArrayAdapter<String> {
		public MyCustomAdapter(Context context, int textViewResourceId,
                               String[] objects) {
			super(context, textViewResourceId, objects);
		}

		public View getView(final int position, View convertView, ViewGroup parent) {

			View row = getLayoutInflater().inflate(R.layout.reminditem, parent, false);

			// get a reference to the TextView and set the text
			if (position == totalItmeCount) {
				LinearLayout memoArea = (LinearLayout) row.findViewById(R.id.memoArea);
				memoArea.setVisibility(View.GONE);
				ImageButton addNewRemind = (ImageButton) row.findViewById(R.id.addNewRemind);
				addNewRemind.setVisibility(View.VISIBLE);
				addNewRemind.setOnClickListener(new View.OnClickListener() { // 加入提醒
					@Override
					public void onClick(View arg0) {
						goToNextPage("NULL");

					}
				});
			} else {
				String data = share.remindHelper.getAllremind().get(position);
				// Field positions used here are 0 year, 1 zero-based month, 2 day, 4 time slot, 5
				// department index, 7 register number, 8 reminder number and 11 doctor name.
				String[] split = data.split(",");

				TextView tview = (TextView) row.findViewById(R.id.remindIndex);
				int index = position + 1;
				tview.setText(String.format("提醒 %d", index));
				Calendar cal = Calendar.getInstance();
				// Calendar months are zero-based, like field 1, so the date is set as stored and
				// the display adds one, turning month 0 into 1月. DAY_OF_WEEK runs from 1 to 7 and
				// indexes CommandPool.weekday directly.
				cal.set(Integer.parseInt(split[0]), Integer.parseInt(split[1]), Integer.parseInt(split[2]));
				String str = split[0] + "年" + String.valueOf(Integer.parseInt(split[1]) + 1) + "月" + split[2] + CommandPool.weekday[cal.get(Calendar.DAY_OF_WEEK)];
				tview = (TextView) row.findViewById(R.id.dateString);
				tview.setText(str);
				tview = (TextView) row.findViewById(R.id.timeString);
				// Taking the slot modulo 3 keeps the index in the range 0 to 2; for example, a
				// stored 4 shows timeList[1].
				tview.setText(CommandPool.timeList[Integer.parseInt(split[4]) % 3]);
				tview = (TextView) row.findViewById(R.id.deptName);
				// The department index is used without a range check, so it must be a valid
				// position in CommandPool.DeptList.
				tview.setText(CommandPool.DeptList[Integer.parseInt(split[5])]);
				tview = (TextView) row.findViewById(R.id.docName);
				tview.setText(String.format("%s 醫師", split[11]));
				tview = (TextView) row.findViewById(R.id.registerNo);
				tview.setText(String.format("看診號碼: %s", split[7]));
				tview = (TextView) row.findViewById(R.id.remindNo);
				tview.setText(String.format("提醒號: %s", split[8]));
			}
			return row;
		}
	}

	private View.OnClickListener returnToLastPage = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			backToMenu();
		}
	};

	private View.OnClickListener modifyItem = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String tag = v.getTag().toString();
			final int i = Integer.parseInt(tag);
			goToNextPage(share.remindHelper.getAllremind().get(i));
		}
	};

	/**
	 * Sets the flag so the pause caused by the new screen leaves the session open, then waits for
	 * the result under request code 0, which onActivityResult handles.
	 */
	private void goToNextPage(String str){
		share.cf.nslog(str);
		share.setGotoNextPage(true);
		Intent i = new Intent();
		i.setClass(this, RemindDataSetup.class);
		i.putExtra("remindSetupDataString", str);
		startActivityForResult(i, 0);
	}
}
