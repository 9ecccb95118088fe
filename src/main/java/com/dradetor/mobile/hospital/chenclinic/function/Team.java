/*
 * Shows a list of doctors, each row with a portrait and a second, wider picture, and keeps
 * downloaded pictures as files in a doctor folder under app storage. onCreate takes the doctor
 * list from the shared application object and hands it to MyCustomAdapter. getView loads each
 * picture from its cached file, or starts a worker thread that calls downloadFile or
 * downloadTeamFile; these fetch, decode, write the file and then set the image on the UI thread. A
 * go-to-next-page flag on the application object is set before this screen finishes on its own,
 * and onPause and onUserLeaveHint act only while it is false.
 */
package com.dradetor.mobile.hospital.chenclinic.function;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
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
import com.dradetor.mobile.library.data.TeamItem;
import com.dradetor.mobile.library.network.NetworkHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

public class Team extends CommonFunctionCallBackActivity {
	final Context context = this;
	private ApplicationShare share;
	private ProgressDialog progressDialog;
	private CommonFunction cf;
	private ADView adview;

	private ArrayList<TeamItem> doctorList;
	private HashMap<String, ArrayList<TeamItem>> doctorListByDept;
	private ListView base;
	/**
	 * Target width for memo pictures. It is rewritten on every getView call as the portrait width
	 * plus the intrinsic width of the team01 drawable, and the download path reads it later on the
	 * UI thread, so it holds the value from the row bound most recently.
	 */
	private int memoWidth;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		share = (ApplicationShare) this.getApplication();
		// Cleared on entry; backToMenu sets it again just before finishing, and onPause and
		// onUserLeaveHint read it to tell this screen's own exits from other ways of leaving.
		share.setGotoNextPage(false);

		// remove title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.teamlist);

		final ImageButton btn = (ImageButton) findViewById(R.id.ret);
		btn.setOnClickListener(returnToLastPage);

		// The adapter receives this same list, so rows appear in the list's stored order.
		doctorList = share.getMemoList.getDoctorList();
		base = (ListView) findViewById(R.id.base);

		/** 廣告物件 */
		adview = new ADView(this, share);
		final FrameLayout frameLayout = (FrameLayout) findViewById(R.id.adlayout);
		frameLayout.addView(adview);
		showTeam();
	}

	protected void cancel(boolean b) {
		progressDialog.dismiss();
		backToMenu();
	}


	private void showTeam() {
		final MyCustomAdapter  adapter = new MyCustomAdapter(Team.this, R.layout.teamitem, doctorList);

		base.setAdapter(adapter);
	}


	@Override
	protected void onResume() {
		share.cf.nslog("on resume");
		super.onResume();
		// onPause stops the ad timer; the ad is restarted here only if it reports itself stopped.
		if ((adview != null) && adview.isStop()) {
			adview.restartAD();
		}
		// onUserLeaveHint clears the continue flag; a resume after that calls restart on the
		// shared object.
		if (!share.isContinue())
			share.restart();

	}

	/**
	 * Android系統的Pause狀態
	 */
	@Override
	protected void onPause() {
		super.onPause();
		share.cf.nslog("pause");
		adview.stopTimer();
		// The shared object is closed only when the pause did not come from this screen's own
		// navigation, because backToMenu sets the flag before finish.
		if (!share.isGotoNextPage())
			share.close();

	}

	public void returnToMenu(View v) {
		backToMenu();
	}

	private void backToMenu() {
		// The flag must be set before finish so that the onPause that follows skips share.close().
		share.setGotoNextPage(true);
		finish();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				|| (keyCode == KeyEvent.KEYCODE_HOME)) {
			share.setGotoNextPage(true);
			backToMenu();
			// After backToMenu has finished the activity, the superclass is handed a digit key
			// code, so it no longer receives back or home.
			keyCode = KeyEvent.KEYCODE_0;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		// Runs only when the user leaves by some route other than this screen's own exits; the
		// screen finishes with result 1002 and clears the continue flag that onResume checks.
		if (!share.isGotoNextPage()) {
			share.setContinue(false);
			share.removeHandle();
			setResult(1002);
			this.finish();
			share.cf.nslog("onUserLeaveHint");
		}

	}

	// Get Picture
	final String doctorURL = "https://storage.example/team/clinic/";

	/**
	 * Runs on a worker thread started by getView. It blocks on the network, decodes the whole
	 * body, writes it to the cache file, and then sizes and shows the picture on the UI thread.
	 */
	public void downloadTeamFile(String fileURL, final ImageView picView, final FrameLayout frameLayout, final String fileName) {
		try {
			HttpURLConnection conn = NetworkHelper.open(fileURL);
			conn.setDoInput(true);
			conn.connect();

			InputStream is = conn.getInputStream();
			// The whole response is read into memory first, so the decoder never sees a partial
			// stream.
			byte[] mContent = getBytes(is);
			is.close();
			conn.disconnect();
			final Bitmap bmImg = BitmapFactory.decodeByteArray(mContent, 0,
					mContent.length);
			// Bytes that are no picture are not cached, so the next bind downloads again.
			if (bmImg == null) {
				return;
			}

			try {
				// If the file cannot be opened or written, the catch below also skips the display,
				// so the row keeps whatever image it already had.
				String name = context.getFilesDir() + "/doctor/" + fileName;
				File file = new File(name);
				FileOutputStream fos = new FileOutputStream(file);
				// Any name containing jpg anywhere is re-encoded as JPEG at quality 90, and every
				// other name as PNG, whose encoder ignores the quality value.
				if (fileName.indexOf("jpg") > -1) {
					bmImg.compress(CompressFormat.JPEG, 90, fos);
				} else {
					bmImg.compress(CompressFormat.PNG, 90, fos);
				}
				fos.flush();
				fos.close();

				// View changes are posted to the UI thread because this method runs on the worker
				// thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						picView.getLayoutParams().width = memoWidth;

						// Scales to memoWidth and keeps the aspect ratio. For example, memoWidth
						// 600 and a 300x450 bitmap give a ratio of 2.0 and a height of 900. The
						// float cast matters: with integer division, 600/400 would give 1 instead
						// of 1.5.
						float ratio = memoWidth / (float) bmImg.getWidth();
						picView.getLayoutParams().height =  (int) (bmImg.getHeight() * ratio);

						picView.setImageBitmap(bmImg);

					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Uses the same fetch, decode and cache steps, but shows the bitmap in the fixed-size box that
	 * getView already gave the ImageView.
	 */
	public void downloadFile(String fileURL, final ImageView picView, final FrameLayout frameLayout, final String fileName) {
		try {
			HttpURLConnection conn = NetworkHelper.open(fileURL);
			conn.setDoInput(true);
			conn.connect();

			InputStream is = conn.getInputStream();
			byte[] mContent = getBytes(is);
			is.close();
			conn.disconnect();
			final Bitmap bmImg = BitmapFactory.decodeByteArray(mContent, 0,
					mContent.length);
			// Bytes that are no picture are not cached, so the next bind downloads again.
			if (bmImg == null) {
				return;
			}

			try {
				String name = context.getFilesDir() + "/doctor/" + fileName;
				File file = new File(name);
				FileOutputStream fos = new FileOutputStream(file);
				if (fileName.indexOf("jpg") > -1) {
					bmImg.compress(CompressFormat.JPEG, 90, fos);
				} else {
					bmImg.compress(CompressFormat.PNG, 90, fos);
				}
				fos.flush();
				fos.close();

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						picView.setImageBitmap(bmImg);

					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}



	/**
	 * Copies the stream in reads of up to 1024 bytes until read returns -1. An empty stream yields
	 * a zero-length array, which the caller's decode turns into null.
	 */
	private byte[] getBytes(InputStream inputStream) throws IOException {
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

		int bufferSize = 1024;
		byte[] buffer = new byte[bufferSize];

		int len = 0;
		while ((len = inputStream.read(buffer, 0, bufferSize)) != -1) {
			byteBuffer.write(buffer, 0, len);

			byteBuffer.flush();
		}
		return byteBuffer.toByteArray();
	}

	/**
	 * Decodes a cached file with inPurgeable set. inNativeAlloc is set through reflection so the
	 * code runs whether or not the device's Options class has that field; any reflective failure
	 * is ignored and decoding goes on without it. A null path returns null without touching the
	 * disk.
	 */
	public Bitmap decodeFile(String filePath) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inPurgeable = true;
		try {
			Field inNativeAllocField = BitmapFactory.Options.class
					.getField("inNativeAlloc");
			inNativeAllocField.setBoolean(o, true);
		} catch (IllegalArgumentException e) {
		} catch (SecurityException e) {
		} catch (IllegalAccessException e) {
		} catch (NoSuchFieldException e) {
		}
		if (filePath != null) {
			return BitmapFactory.decodeFile(filePath, o);
		}
		return null;
	}

	private View.OnClickListener returnToLastPage = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			backToMenu();
		}
	};

	/**
	 * Builds each row from the TeamItem at its position, using its own reference to the list for
	 * the lookup.
	 */
	public class MyCustomAdapter extends ArrayAdapter<TeamItem> {
		private ArrayList<TeamItem> teamItems;

		public MyCustomAdapter(Context context, int textViewResourceId, ArrayList<TeamItem> teamItems) {
			super(context, textViewResourceId, teamItems);
			this.teamItems = teamItems;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			// A new row is inflated on every call, so each bind gets fresh ImageViews, and the
			// worker threads it starts write into the views of that bind.
			View row = inflater.inflate(R.layout.teamitem, parent, false);
			TeamItem team = teamItems.get(position);

			TextView title = (TextView) row.findViewById(R.id.title);
			title.setText(team.getTitle());

			TextView name = (TextView) row.findViewById(R.id.name);
			name.setText(team.getDocName());


			// The portrait box takes the lived00 placeholder's intrinsic size, so cached and
			// downloaded portraits are drawn at the placeholder's size.
			BitmapDrawable imageSource = (BitmapDrawable) context.getResources().getDrawable(R.mipmap.lived00);

			final int pictureHeight = imageSource.getIntrinsicHeight();
			final int pictureWidth = imageSource.getIntrinsicWidth();

			// 設定圖片大小
			final ImageView picture = (ImageView) row.findViewById(R.id.picture);
			picture.getLayoutParams().height = pictureHeight;
			picture.getLayoutParams().width = pictureWidth;


			// Portrait file name is live-<docID>.jpg; for example, docID 12 gives live-12.jpg. The
			// same name is the local cache name and the suffix of the download address.
			final String picFullName = "live-" + team.getDocID() + ".jpg";
			String picPath = context.getFilesDir() + "/doctor/" + picFullName;
			File picFile = new File(picPath);
			// A zero-length file counts as missing, so an empty leftover file triggers another
			// download.
			if (!picFile.exists() || picFile.length() == 0) {
				picture.setImageResource(R.mipmap.lived00);

				new Thread(new Runnable() {
					@Override
					public void run() {
						Log.d("devlog", "DOWNLOAD FILE");
						String fileURL = doctorURL + picFullName;
						downloadFile(fileURL, picture, null, picFullName);
					}
				}).start();
			} else {
				Bitmap bmImg = decodeFile(picPath);
				picture.setImageBitmap(bmImg);
			}

			final ImageView memoPicture = (ImageView) row.findViewById(R.id.memo);
			BitmapDrawable imageSourceForMemo = (BitmapDrawable) context.getResources().getDrawable(R.mipmap.team01);
			// For example, a 120-pixel portrait box plus a 480-pixel team01 image gives a
			// memoWidth of 600.
			memoWidth = picture.getLayoutParams().width + imageSourceForMemo.getIntrinsicWidth();


			// The memo file name is whatever getExperience returns, used unchanged as both the
			// cache name and the remote name.
			final String memoPicFullName = team.getExperience();
			String memoPicPath = context.getFilesDir() + "/doctor/" + memoPicFullName;
			File memoPicFile = new File(memoPicPath);
			// Unlike the portrait, no placeholder is set here, so the memo view shows its layout
			// default until the download finishes.
			if (!memoPicFile.exists() || memoPicFile.length() == 0) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						Log.d("devlog", "DOWNLOAD FILE");
						String fileURL = doctorURL + memoPicFullName;
						downloadTeamFile(fileURL, memoPicture, null, memoPicFullName);
					}
				}).start();
			} else {
				Bitmap bmImg = decodeFile(memoPicPath);

				// This applies the same scaling as the UI step in downloadTeamFile, directly,
				// because getView already runs on the UI thread.
				memoPicture.getLayoutParams().width = memoWidth;

				float ratio = memoWidth / (float) bmImg.getWidth();
				memoPicture.getLayoutParams().height = (int) (bmImg.getHeight() * ratio);

				memoPicture.setImageBitmap(bmImg);
			}

			return row;
		}
	}
}
