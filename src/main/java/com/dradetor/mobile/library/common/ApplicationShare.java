package com.dradetor.mobile.library.common;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;

import com.dradetor.mobile.hospital.chenclinic.remind.RemindHelper;
import com.dradetor.mobile.library.SubFunction.GetClinicHourTable;
import com.dradetor.mobile.library.SubFunction.GetMemoList;
import com.dradetor.mobile.library.SubFunction.GetNewsList;
import com.dradetor.mobile.library.SubFunction.GetRegisterTable;
import com.dradetor.mobile.library.adhelper.ADHelper;

import java.util.UUID;

/**
 * State shared by every page: the loaders, the helpers, and the register status refresh that runs
 * while the app is in front. The push service's device token is not had here: a stand-in id, made
 * once, takes its place (getPushID).
 */
public class ApplicationShare extends Application {
	private static final long REGISTER_REFRESH_MILLIS = 30000;

	public CommonFunction cf;
	public GetMemoList getMemoList;
	public GetRegisterTable getRegisterTable;
	public GetClinicHourTable getClinicHourTable;
	public GetNewsList getNewsList;
	public RemindHelper remindHelper;
	public ADHelper adHelper;

	private boolean isGotoNextPage;
	private boolean isContinue;
	private final Handler handler = new Handler();

	private final Runnable refreshRegister = new Runnable() {
		public void run() {
			getRegisterTable.startToGetRegisterData();
			handler.postDelayed(this, REGISTER_REFRESH_MILLIS);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		cf = new CommonFunction();
	}

	/** The first page makes the loaders and helpers, with itself as their context. */
	public void changeParent(String name, Activity page) {
		cf.changeParentFunction(name, page);
		if (getMemoList == null) {
			getMemoList = new GetMemoList(page);
			getRegisterTable = new GetRegisterTable(page);
			remindHelper = new RemindHelper(getPushID(), page, "RemindList");
			adHelper = new ADHelper(page);
		}
	}

	/**
	 * The push service's device token is not had here: one id is made from a random UUID and kept
	 * under "pushID" in UserInfo.ini.
	 */
	private String getPushID() {
		SharedPerferenceHelper userInfo = new SharedPerferenceHelper(this, "UserInfo.ini");
		String pushID = userInfo.getData("pushID");
		if (pushID == null) {
			pushID = UUID.randomUUID().toString();
			userInfo.saveItTo("pushID", pushID);
		}
		return pushID;
	}

	/** Starts the register status refresh: now, then every 30 seconds. */
	public void restart() {
		isContinue = true;
		removeHandle();
		handler.post(refreshRegister);
	}

	public void removeHandle() {
		handler.removeCallbacks(refreshRegister);
	}

	public void close() {
		isContinue = false;
		removeHandle();
	}

	public boolean isGotoNextPage() {
		return isGotoNextPage;
	}

	public void setGotoNextPage(boolean isGotoNextPage) {
		this.isGotoNextPage = isGotoNextPage;
	}

	public boolean isContinue() {
		return isContinue;
	}

	public void setContinue(boolean isContinue) {
		this.isContinue = isContinue;
	}
}
