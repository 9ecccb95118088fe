/*
 * Runs the app's main menu screen: onCreate loads the layout, registers with the shared
 * application object, starts a banner that swaps a random image every 5 seconds, and asks for
 * phone and notification permissions. onStart shows a stored notification once, while onResume and
 * onPause use the shared object's gotoNextPage and continue flags to decide whether to restart or
 * close shared work. Each menu button carries a numeric tag that allFunctionkButtonlistener uses
 * to open a screen, dial the hospital, or scroll the menu pages. For 1002 and 1004, the first tap
 * may only start loading the clinic table, and callBackFunction later opens the chosen screen when
 * callback id 10052 arrives.
 */
package com.dradetor.mobile.hospital.chenclinic;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradetor.mobile.hospital.chenclinic.ACT.ACTDataList;
import com.dradetor.mobile.hospital.chenclinic.function.About;
import com.dradetor.mobile.hospital.chenclinic.function.FansClub;
import com.dradetor.mobile.hospital.chenclinic.function.Map;
import com.dradetor.mobile.hospital.chenclinic.function.OnLineClinicHourList;
import com.dradetor.mobile.hospital.chenclinic.function.Team;
import com.dradetor.mobile.hospital.chenclinic.function.WebHealth;
import com.dradetor.mobile.hospital.chenclinic.function.WebNews;
import com.dradetor.mobile.hospital.chenclinic.function.info;
import com.dradetor.mobile.hospital.chenclinic.live.Register;
import com.dradetor.mobile.hospital.chenclinic.remind.RemindDataList;
import com.dradetor.mobile.library.SubFunction.GetClinicHourTable;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.common.ScrollLayout;
import com.dradetor.mobile.library.common.SharedPerferenceHelper;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class MainActivity extends CommonFunctionCallBackActivity {

  private Context context;

  /**
   * Progress dialog shown while the clinic hour table loads; it stays null until menu choice 1002
   * or 1004 creates it, so every dismiss path checks it first.
   */
  public ProgressDialog statusShower = null;

  private ScrollLayout mainScroll = null;

  /**
   * The same request code is used for every permission request here, whether it covers the phone,
   * notifications or both.
   */
  private final int REQUEST_PERMISSION_CALL_PHONE = 123;

  private Context baseActivity = null;

  private int[] imageId = null;

  private int[] zoomInId = null;

  private int[] zoomInOut = null;

  private boolean stopAnimation = false;
  /**
   * Its parity picks which banner ImageView gets the new image: even means adImage1, odd means
   * adImage2.
   */
  private int counter = 0;
  private Handler mHandlerTime = null;

  private static final String TAG = "MainActivity";
  private ApplicationShare share = null;

  /**
   * Holds the menu tag last tapped, so callBackFunction can finish a 1002 or 1004 choice after the
   * clinic table has loaded.
   */
  private int nowSelectFunction;

  public MainActivity() {
    this.context = this;
  }

  /**
   * 開始整個程式
   */
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.mainmenu);
    share = (ApplicationShare) getApplication();
    // Registers this activity by its simple class name, so shared code can call back into it.
    share.changeParent(this.getClass().getSimpleName(), this);

    this.share.cf.startLog("86RZNWXTWWDX9VYM26CQ");

    this.baseActivity = this;

    mainScroll = (ScrollLayout) this.findViewById(R.id.mainScrollLayout);

    this.imageId = new int[5];

    imageId[0] = R.mipmap.home0001;
    imageId[1] = R.mipmap.home0002;
    imageId[2] = R.mipmap.home0003;
    imageId[3] = R.mipmap.home0004;
    imageId[4] = R.mipmap.home0005;

    zoomInId = new int[3];
    zoomInId[0] = R.anim.animationzoomin1;
    zoomInId[1] = R.anim.animationzoomin2;
    zoomInId[2] = R.anim.animationzoomin3;
    zoomInOut = new int[3];
    zoomInOut[0] = R.anim.animationzoomout1;
    zoomInOut[1] = R.anim.animationzoomout2;
    zoomInOut[2] = R.anim.animationzoomout3;

    stopAnimation = false;
    counter = 0;
    // The first banner swap runs 5 seconds after creation, and each run posts the next one itself.
    mHandlerTime = new Handler();
    mHandlerTime.postDelayed(changeAD, 5000);

    checkPermission();
  }

  private void checkPermission() {
    // POST_NOTIFICATIONS is only a runtime permission from API 33, so older devices are asked for
    // CALL_PHONE alone.
    if (Build.VERSION.SDK_INT >= 33) {

      String[] mPermissions = {Manifest.permission.CALL_PHONE, Manifest.permission.POST_NOTIFICATIONS};
      if (!EasyPermissions.hasPermissions(this, mPermissions)) {
        String rationale = "";
        // Requests only the missing permissions, with a matching rationale. For example, if the
        // phone is granted but notifications are not, only POST_NOTIFICATIONS is requested.
        if (!EasyPermissions.hasPermissions(this, Manifest.permission.CALL_PHONE) && !EasyPermissions.hasPermissions(this, Manifest.permission.POST_NOTIFICATIONS)) {
          mPermissions = new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.POST_NOTIFICATIONS};
          rationale = "請授權App使用電話的權限以提供撥打電話功能使用與授權推播權限提供院內傳送最新訊息，若您選擇不予授權，撥打電話功能與訊息功能將會失效。";
        } else if (!EasyPermissions.hasPermissions(this, Manifest.permission.CALL_PHONE)) {
          mPermissions = new String[]{Manifest.permission.CALL_PHONE};
          rationale = "請授權App內撥打電話到醫院的功能需要使用電話，請問是否授權使用，若您選擇不予授權，撥打電話功能將會失效。";
        } else if (!EasyPermissions.hasPermissions(this, Manifest.permission.POST_NOTIFICATIONS)) {
          mPermissions = new String[]{Manifest.permission.POST_NOTIFICATIONS};
          rationale = "請授權推播權限提供院內最新訊息使用，若您選擇不予授權，將收不到院內的通知訊息。";
        }
        PermissionRequest request = new PermissionRequest.Builder(this, REQUEST_PERMISSION_CALL_PHONE, mPermissions)
                .setRationale(rationale)
                .setTheme(R.style.ThemePermission)
                .setNegativeButtonText("現在不授權使用，下次再決定")
                .setPositiveButtonText("我再選擇一次")
                .build();
        EasyPermissions.requestPermissions(request);
      }
    } else {
      if (!EasyPermissions.hasPermissions(this, Manifest.permission.CALL_PHONE)) {
        PermissionRequest request = new PermissionRequest.Builder(this, REQUEST_PERMISSION_CALL_PHONE, android.Manifest.permission.CALL_PHONE)
                .setRationale("App內撥打電話到醫院的功能需要使用電話，請問是否授權使用，若您選擇不予授權，撥打電話功能將會失效。")
                .setTheme(R.style.ThemePermission)
                .setNegativeButtonText("現在不授權使用，下次再決定")
                .setPositiveButtonText("我再選擇一次")
                .build();
        EasyPermissions.requestPermissions(request);
      }
    }
  }

  protected void onStart() {
    super.onStart();
    if (statusShower != null && statusShower.isShowing()) {
      statusShower.dismiss();
    }

    share.cf.changeParentFunction(this.getPackageName(), this);

    // The notification is stored as "date#memo#title". A value of "A#B#C" shows "發佈日期:A" in
    // R.id.date, "B" in memo and "C" in title, and any other part count is ignored.
    final SharedPerferenceHelper userList = new SharedPerferenceHelper(this, "UserInfo.ini");
    share.cf.nslog(userList.getData("notification"));
    String notification = userList.getData("notification");
    // Shown notifications are replaced by the string "null", not a real null, so both checks are
    // needed to show each message only once.
    if (notification != null && !notification.equals("null")) {

      String[] message = notification.split("#");
      if (message.length == 3) {
        message[0] = "發佈日期:" + message[0];
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
        dialog.setContentView(R.layout.notification_view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // The order of these ids must match the split order of date, memo, title, because the loop
        // pairs them by index.
        int[] TextView_id = {R.id.date, R.id.memo, R.id.title};
        for (int i = 0; i < TextView_id.length; i++) {
          TextView t = (TextView) dialog.findViewById(TextView_id[i]);
          t.setText(message[i]);
        }
        Button dimiss = (Button) dialog.findViewById(R.id.dissmiss);
        dimiss.setOnClickListener(new Button.OnClickListener() {
          @Override
          public void onClick(View view) {
            userList.saveItTo("notification", "null");
            dialog.dismiss();
          }
        });
        // Clearing the flag again on dismiss also covers closing with back, which skips the
        // button's click listener.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialogInterface) {
            userList.saveItTo("notification", "null");
          }
        });
        dialog.show();
      }
    }
  }

  protected void onResume() {
    share.cf.nslog("on resume");
    super.onResume();
    // The flag is reset on every return, so onPause closes shared work unless a menu choice sets
    // it again just before leaving.
    share.setGotoNextPage(false);
    if (!share.isContinue()) {
      share.restart();
    }
  }

  protected void onPause() {
    super.onPause();
    share.cf.nslog("pause");
    // Leaving through a menu screen sets gotoNextPage beforehand, which keeps shared work open;
    // any other pause closes it.
    if (!share.isGotoNextPage()) {
      share.close();
    }
  }

  protected void onDestroy() {
    super.onDestroy();
    // Stops the repeating banner runnable, which would otherwise keep rescheduling itself and
    // touching this activity's views after it is destroyed.
    mHandlerTime.removeCallbacks(changeAD);
    share.cf.nslog("destory");
  }

  /**
   * Called when the user cancels the loading progress dialog. Only the dialog is closed; the
   * clinic table request already created is left in place.
   */
  protected void cancel(boolean cancel) {
    statusShower.dismiss();
  }

  private void hideCovery() {
    if (statusShower != null) {
      if (statusShower.isShowing()) {
        statusShower.dismiss();
      }
    }
  }

  /**
   * 攔截使用者點選Home鍵以及回到上一頁按扭
   */
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Both Back and Home open a confirm dialog. Only "確定" finishes the activity, after setting
    // continue to false so the next resume restarts shared work.
    if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
      AlertDialog.Builder close = new AlertDialog.Builder(this);
      close.setTitle("離開?");
      close.setMessage("請問是否離開" + getString(R.string.app_name) + "?");
      close.setNeutralButton("確定",
              new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                                    int whichButton) {
                  if (statusShower != null) {
                    if (statusShower.isShowing()) {
                      statusShower.dismiss();
                    }
                  }
                  Intent i = new Intent();
                  share.setContinue(false);
                  setResult(Activity.RESULT_OK, i);
                  finish();
                }

              });

      close.setNegativeButton("取消", null);
      close.show();
      // The key code is replaced before it reaches the superclass, so its default Back handling
      // does not also close the screen.
      keyCode = KeyEvent.KEYCODE_0;
    }
    return super.onKeyDown(keyCode, event);
  }

  private final Runnable changeAD = new Runnable() {
    public void run() {
      ImageView image1 = (ImageView) MainActivity.this.findViewById(R.id.adImage1);
      ImageView image2 = (ImageView) MainActivity.this.findViewById(R.id.adImage2);


      // Math.random() is below 1, so the index falls between 0 and length minus 1. For example,
      // 0.73 × 5 = 3.65 gives image 3.
      int nowImagePosition = (int) (Math.random() * imageId.length) % imageId.length;
      // zoomInId and zoomInOut must have the same length, because one index selects a matching
      // zoom-in and zoom-out pair.
      int animationPosition = (int) (Math.random() * zoomInId.length) % zoomInId.length;

      Animation zoomIn = AnimationUtils.loadAnimation(baseActivity, zoomInId[animationPosition]);
      Animation zoomOut = AnimationUtils.loadAnimation(baseActivity, zoomInOut[animationPosition]);
      // Alternates the two stacked views. On even runs, adImage1 zooms in with the new image and
      // adImage2 is hidden. On odd runs, adImage2 gets the image, is made visible and zooms in
      // over adImage1.
      if (counter % 2 == 0) {
        image1.setBackgroundResource(imageId[nowImagePosition]);
        image1.setAnimation(zoomIn);
        image2.setAnimation(zoomOut);
      } else {
        image2.setBackgroundResource(imageId[nowImagePosition]);
        image1.setAnimation(zoomOut);
        image2.setAnimation(zoomIn);
      }

      zoomIn.startNow();
      zoomOut.startNow();

      if (counter % 2 == 0) {
        image2.setVisibility(View.INVISIBLE);
      } else {
        image2.setVisibility(View.VISIBLE);
      }

      // 每5秒換一次
      if (!stopAnimation) {
        mHandlerTime.postDelayed(this, 5000);
      }
      // The counter is raised after the next run is posted, so the next run takes the other
      // branch.
      counter++;
    }
  };

  public void callBackFunction(int callApID) {
    share.cf.nslog("This is call back " + String.valueOf(callApID));
    Intent i = new Intent();
    boolean isMakeFunction = false;
    // Only callback id 10052 is handled here. It opens the screen for the last choice when that
    // choice was 1002 or 1004, the two choices that may wait for the clinic table.
    if (callApID == 10052) {
      switch (this.nowSelectFunction) {
        case 1002:

          isMakeFunction = true;
          i.setClass(this, RemindDataList.class);
          break;
        case 1004:
          isMakeFunction = true;
          i.setClass(this, OnLineClinicHourList.class);
          break;
      }
      if (isMakeFunction) {

        // Must be set before starting the activity so that onPause, which runs as this screen is
        // left, does not close shared work.
        share.setGotoNextPage(true);
        this.startActivityForResult(i, 0);
      }
    }
  }

  public void allFunctionkButtonlistener(View v) {
    //記錄現在要進入功能頁面的程式
    Intent i = new Intent();
    int selectFunction = 0;
    String tag = String.valueOf(v.getTag());
    Log.d("sam", tag);
    boolean gotoActivity = false;
    // The view's tag must be a numeric string; a missing or non-numeric tag makes parseInt throw.
    selectFunction = Integer.parseInt(tag);
    this.nowSelectFunction = selectFunction;
    // Detaches the register table from any previous parent before a new choice is handled.
    this.share.getRegisterTable.changeParent(null);
    switch (selectFunction) {
      case 1011:
        gotoActivity = true;
        i.setClass(this, WebHealth.class);
        break;
      case 1003:
        gotoActivity = false;

        // 直接撥院內電話
        share.cf.callThePhone(this.context, share.getMemoList.getBookingphone(), this.getString(R.string.app_name));
        break;
      case 1001:
        // Register opens only if the progress data has already loaded; otherwise a warning is
        // shown and nothing else happens.
        if (this.share.getRegisterTable.isGetInternetData()) {
          this.share.setContinue(true);
          i.setClass(this, Register.class);
          this.startActivityForResult(i, 0);
        } else {
          //顯示警告
          this.share.cf.showAlertDialog(this, "看診進度", "讀取看診進度失敗，可能是網路問題，請稍候再試。", 0);
        }
        break;
      case 1005:
        // Like 1001, this starts the activity itself and sets continue instead of gotoNextPage, so
        // the shared launch code at the end is skipped.
        this.share.setContinue(true);
        i.setClass(this, Team.class);
        this.startActivityForResult(i, 0);
        break;
      case 1009:
        gotoActivity = true;
        i.setClass(this, FansClub.class);
        break;
      case 1002:
        // On the first tap the table does not exist yet, so this only shows a progress dialog and
        // starts loading. The screen then opens from callBackFunction, or on a later tap once the
        // data has loaded.
        if (this.share.getClinicHourTable == null) {
          //建立
          //顯示提醒
          statusShower = ProgressDialog.show(this, "門診資訊", "等待最新門診表資訊", true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
              cancel(true);
            }
          });
          this.share.getClinicHourTable = new GetClinicHourTable(this);
        } else {
          if (this.share.getClinicHourTable.isGetInternetData()) {
            gotoActivity = true;
            i.setClass(this, RemindDataList.class);
          }
        }
        break;
      case 1008:
        gotoActivity = true;
        i.setClass(this, WebNews.class);
        break;
      case 1010:
        gotoActivity = true;
        i.setClass(this, Map.class);
        break;
      case 1004:
        if (this.share.getClinicHourTable == null) {
          //建立
          //顯示提醒
          statusShower = ProgressDialog.show(this, "門診資訊", "等待最新門診表資訊", true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
              cancel(true);
            }
          });
          this.share.getClinicHourTable = new GetClinicHourTable(this);
        } else {
          if (this.share.getClinicHourTable.isGetInternetData()) {
            gotoActivity = true;
            i.setClass(this, OnLineClinicHourList.class);
          }
        }
        break;
      case 1006:
        gotoActivity = true;
        i.setClass(this, About.class);
        break;
      case 1007:
        gotoActivity = true;
        i.setClass(this, ACTDataList.class);
        i.putExtra("act list start at child or adult", 0);
        break;
      case 2001:
        gotoActivity = false;
        // Scrolls one menu page left, stopping at page 0.
        int nowScrollPosition = this.mainScroll.getCurScreen();
        if (nowScrollPosition > 0) {
          mainScroll.snapToScreen(nowScrollPosition - 1);
        }
        break;
      case 2002:
        gotoActivity = false;
        int RightnowScrollPosition = this.mainScroll.getCurScreen();
        // Scrolls one menu page right, allowing pages 0 to 3.
        if (RightnowScrollPosition < 3) {
          mainScroll.snapToScreen(RightnowScrollPosition + 1);
        }
        break;

      default:
        // Any unlisted tag opens the info screen.
        gotoActivity = true;
        i.setClass(this, info.class);
        break;
    }
    if (gotoActivity) {
      share.setGotoNextPage(true);

      share.cf.nslog("Goto next page");
      // The tag is passed as the request code, so results come back labelled with the menu choice.
      this.startActivityForResult(i, selectFunction);
    }
  }

}
