/*
 * Shows the current registration list from the shared application state, with one extra status row
 * at the end, and reloads it when callback 10042 arrives. Each doctor's picture is read from a
 * JPEG cached under the app's files/doctor folder. If that file is missing or empty, the row shows
 * a placeholder while a worker thread downloads, saves and then shows the picture. The shared
 * gotoNextPage flag decides whether pausing this screen closes the shared session. Every
 * deliberate way out sets that flag before finishing, so only leaving by other means closes the
 * session.
 */
package com.dradetor.mobile.hospital.chenclinic.live;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.mobile.hospital.chenclinic.R;
import com.dradetor.mobile.library.adhelper.ADView;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.data.RegisterItem;
import com.dradetor.mobile.library.network.NetworkHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Locale;

public class Register extends CommonFunctionCallBackActivity {
	private ApplicationShare share;
	private ArrayList<RegisterItem> allDocList = new ArrayList<RegisterItem>();
	private int deptIndex;
	private Context context;
	/**
	 * Row count for the list, one more than the number of entries; showRegister sets it and
	 * getView compares against it to find the trailing status row.
	 */
	private int totalCount = 0;
	private ListView base;
	/**
	 * Intrinsic size of the placeholder drawable; getView gives every picture view this size so
	 * placeholder, cached and downloaded images fill the same box.
	 */
	private int height, width;
	private ADView adview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registerlist);
		share = (ApplicationShare) this.getApplication();
		// Cleared at start so onPause closes the shared session unless a navigation method sets it
		// first.
		share.setGotoNextPage(false);
		share.getRegisterTable.changeParent(this);
		base = (ListView) this.findViewById(R.id.base);
		context = this;
		//Get the 寬 and 長
		BitmapDrawable sample = (BitmapDrawable) getResources()
		   .getDrawable(R.mipmap.lived00);
		height = sample.getIntrinsicHeight();
		width = sample.getIntrinsicWidth();
		this.showRegister();
		adview = new ADView(this, share);
		FrameLayout adlayout = (FrameLayout) findViewById(R.id.adlayout);
		adlayout.addView(adview);
	}
	@Override
	protected void onResume() {
		share.cf.nslog("on resume");
		super.onResume();
		// onPause stops the ad timer, so the ad is restarted only when it reports being stopped.
		if(adview != null && adview.isStop())
			adview.restartAD();
		// onUserLeaveHint clears the continue flag, so coming back after leaving the app restarts
		// the shared state.
		if (!share.isContinue())
			share.restart();
	}
	@Override
	protected void onPause() {
		super.onPause();
		share.cf.nslog("pause");
		adview.stopTimer();
		// backToMenu and the key handler set the flag before finishing, so only other ways of
		// leaving reach share.close().
		if (!share.isGotoNextPage()) {
			share.close();
		}
	}
	public void returnToMenu(View v) {
		backToMenu();
	}
	private void backToMenu() {
		share.setGotoNextPage(true);
		// Result 1001 is returned to the caller for a normal return to the menu; onUserLeaveHint
		// returns 1002 instead.
		setResult(1001);
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_HOME) {
			share.setGotoNextPage(true);
			backToMenu();
			// Swapping the key code for KEYCODE_0 keeps the default back handling from running
			// again after backToMenu has already finished the activity.
			keyCode = KeyEvent.KEYCODE_0;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		// Runs only when the user leaves without a flagged navigation: continuation is stopped,
		// the handle is removed and result 1002 is returned before finishing.
		if (!share.isGotoNextPage()) {
			share.setContinue(false);
			share.removeHandle();
			setResult(1002);
			finish();
			share.cf.nslog("onUserLeaveHint");
		}
	}

	@Override
	public void callBackFunction(int functionIndex) {
		super.callBackFunction(functionIndex);
		if(functionIndex == 10042){
		    share.cf.nslog("Get data at register");
			showRegister();
		}
	}
	private void showRegister() {
		if (allDocList == null)
			return;
		// The adapter swap is posted to the UI thread, so the ListView is touched on its own
		// thread whichever thread called showRegister.
		runOnUiThread(new Runnable() {
			public void run() {
				allDocList = share.getRegisterTable.getRegisterList();
				// One extra row for the status text; for example, 3 entries give totalCount 4,
				// with rows 0 to 2 as entries and row 3 as the status row.
				totalCount = allDocList.size() + 1;
				// The array entries stay null; they only fix the row count, while getView reads
				// every value from allDocList.
				String[] lst = new String[totalCount];
				base.setAdapter(new MyCustomAdapter(context,
						R.layout.registerlistitem, lst));
			}
		});
	}

	public class MyCustomAdapter extends ArrayAdapter<String> {
		public MyCustomAdapter(Context context, int textViewResourceId,
				String[] objects) {
			super(context, textViewResourceId, objects);
		}
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View row = getLayoutInflater().inflate(R.layout.registerlistitem,
					parent, false);
			// In the trailing row, part1 is hidden and part2 shows the memo list's "on" text when
			// entries exist, or its "off" text when the list is empty.
			if (position == totalCount - 1) {
				LinearLayout part1 = (LinearLayout) row.findViewById(R.id.part1);
				LinearLayout part2 = (LinearLayout) row.findViewById(R.id.part2);
				part1.setVisibility(View.GONE);
				part2.setVisibility(View.VISIBLE);
				TextView part2Text = (TextView) row.findViewById(R.id.part2Text);
				part2Text.setVisibility(View.VISIBLE);
				if (allDocList.size() > 0) {
					part2Text.setText(share.getMemoList.getRegisterOn());
				} else {
					part2Text.setText(share.getMemoList.getRegisterOff());
				}
				share.cf.nslog("Get it");
			}
			else {
                final RegisterItem doc = allDocList.get(position);
                // Rows whose doctor ID string is "9999" skip picture loading and keep the layout's
                // own image view content.
                if (!doc.getDoctorIDString().equals("9999")) {
                    final ImageView picture = (ImageView) row.findViewById(R.id.picture);
                    // Match the placeholder image size
                    picture.getLayoutParams().height = height;
                    picture.getLayoutParams().width = width;
                    // The same name serves as the cache file name and the download name; for
                    // example, ID 12 gives "live-12.jpg".
                    final String fullDocctorId = "live-" + doc.getDoctorIDString() + ".jpg";
                    String filePath = context.getFilesDir() + "/doctor/" + fullDocctorId;
                    File file = new File(filePath);
                    // An empty file is treated as missing, so a zero-length leftover is downloaded
                    // again instead of being decoded.
                    if (!file.exists() || file.length() == 0) {
                        picture.setImageResource(R.mipmap.lived00);
                        final String url = "https://storage.example/team/clinic/" + fullDocctorId;
                        new Thread(new Runnable() {
                            public void run() {
                                Log.d("sam", "DOWNLOAD FILE");
                                downloadFile(url, picture, null, fullDocctorId);
                            }
                        }).start();
                    }
                    else {
                        Bitmap b = decodeFile(filePath);
                        picture.setImageBitmap(b);
                    }
                }
				TextView dayTime = (TextView) row.findViewById(R.id.dayTime);
                dayTime.setText(doc.getTimeString());
				TextView titleName = (TextView) row.findViewById(R.id.titleName);
				// The second check overrides the first, so an 8-character title gets size 10 and a
				// 10-character title gets size 9.
				if(doc.getTitle().length() > 7)
					titleName.setTextSize(10);
				if(doc.getTitle().length() > 9)
					titleName.setTextSize(9);
				titleName.setText(doc.getTitle());
				TextView TextViewRoomNO = (TextView) row.findViewById(R.id.roomNO);
				TextViewRoomNO.setText(doc.getRoom());
				TextView doctorName = (TextView) row.findViewById(R.id.doctorName);
				if(doc.getDoctor() != null)
					doctorName.setText(doc.getDoctor());
				else
					doctorName.setText("");
				TextView registerNo = (TextView) row.findViewById(R.id.registerNo);
				registerNo.setText(String.valueOf(doc.getNo()));
				int status = doc.getStatus();
				// The status is padded to two digits to form a mipmap name, so status 3 gives
				// "live0603"; if no resource has that name, getIdentifier returns 0 and no
				// background is set.
				String temp = String.format(Locale.getDefault(), "live06%02d",status);
				registerNo.setBackgroundResource(getResources().getIdentifier(temp, "mipmap", getPackageName()));
			}
			return row;
		}
	}
	/**
	 * Runs on a worker thread. It reads the whole response into memory, decodes it, writes it to
	 * files/doctor/fileName and then posts the bitmap to target on the UI thread. Any IOException
	 * is only logged, so the row keeps its placeholder.
	 */
	public void downloadFile(String fileUrl, final ImageView target, final FrameLayout layout, final String fileName) {
		HttpURLConnection urlConnection = null;
		try {
			urlConnection = NetworkHelper.open(fileUrl);
			urlConnection.setDoInput(true);
			urlConnection.connect();
			InputStream inputStream = urlConnection.getInputStream();
			byte[] data = getBytes(inputStream);
			inputStream.close();
			urlConnection.disconnect();
			final Bitmap bmImg = BitmapFactory
					.decodeByteArray(data, 0, data.length);
			// Bytes that are no picture are not cached, so the next bind downloads again.
			if (bmImg == null) {
				return;
			}
			try {
				String filePath = context.getFilesDir() + "/doctor/" + fileName;
				File file = new File(filePath);
				FileOutputStream out = new FileOutputStream(file);
				// The cached file holds the decoded pixels re-encoded as JPEG at quality 90, not
				// the downloaded bytes.
				bmImg.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.flush();
				out.close();
				// The view is updated only after the file is saved; if saving throws, the catch
				// skips this and the placeholder stays.
				this.runOnUiThread(new Runnable() {
					public void run() {
						target.setImageBitmap(bmImg);
					}
				});
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return;
	}

	/**
	 * Reads the stream in 1024-byte chunks until read returns -1, so the whole body must fit in
	 * memory.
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
	 * Cho doc tu local vao bitmap
	 */
	public Bitmap decodeFile(String fileName){
	    BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        try
        {
            // inNativeAlloc is set by reflection; where the field does not exist, every exception
            // is ignored and decoding goes on with only inPurgeable set.
            BitmapFactory.Options.class.getField("inNativeAlloc").setBoolean(options, true);
        } catch (IllegalArgumentException e) {

        }catch (SecurityException e) {

        }catch (IllegalAccessException e) {

        }catch (NoSuchFieldException e) {

        }
	    // A null path returns null without decoding.
	    if(fileName != null)
	        return BitmapFactory.decodeFile(fileName, options);
	    else
	        return null;
	}
}
