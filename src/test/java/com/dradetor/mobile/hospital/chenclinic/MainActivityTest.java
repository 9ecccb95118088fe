/*
 * Checks the main menu activity built by Robolectric: what its start loads and requests, the
 * banner's timed change, the notice dialog, the back-key prompt, the screen arrows and the pages
 * reached from menu tags. Several tests follow the application's isContinue flag, which is set
 * while the menu is shown and cleared by Home on a page or by a pause of the menu itself after a
 * page visit. The first test also renders the whole window into target/main-menu.png so the menu
 * can be looked at after the run.
 */
package com.dradetor.mobile.hospital.chenclinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dradetor.mobile.hospital.chenclinic.function.Map;
import com.dradetor.mobile.hospital.chenclinic.function.info;
import com.dradetor.mobile.library.common.ScrollLayout;
import com.dradetor.mobile.library.common.SharedPerferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The app's start, as the README's start command runs it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest extends ClinicTest {
	@Test
	public void startShowsMainMenu() throws Exception {
		MainActivity activity = startApp();
		// The booking phone comes from memo data fetched at start, and the call test dials this
		// same number.
		assertEquals("memo data loaded", "0227654321", share().getMemoList.getBookingphone());
		// The refresh flag is set as soon as setup ends, but the register table only has data
		// after idle runs the work queued on the main looper.
		assertTrue("register status refresh runs", share().isContinue());
		idle();
		assertTrue("register status loaded", share().getRegisterTable.isGetInternetData());

		List<String> words = new ArrayList<String>();
		collectButtons(activity.getWindow().getDecorView(), words);
		System.out.println("Main menu: " + words);
		// containsAll ignores order and extra buttons, so only these eleven labels must appear
		// somewhere in the view tree.
		assertTrue(words.containsAll(Arrays.asList("看診進度", "看診提醒", "撥打電話", "門診時間", "醫療團隊", "關於我們",
				"氣喘測驗", "最新消息", "粉絲專頁", "交通地圖", "衛教資訊")));

		// Both permissions are asked for in one request, in this order.
		assertEquals(Arrays.asList(Manifest.permission.CALL_PHONE, Manifest.permission.POST_NOTIFICATIONS),
				Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

		View banner = activity.findViewById(R.id.adImage1);
		assertNull(banner.getAnimation());
		// The main looper is paused, so idleFor moves its clock 5 s and runs the delayed banner
		// change; before that no animation is set.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNotNull("the banner changed after 5 s", banner.getAnimation());

		View decor = activity.getWindow().getDecorView();
		// The drawing uses the 360x640 dp xhdpi screen and the native graphics mode set on the
		// class, so the PNG is a real rendering.
		Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(picture));
		File png = new File("target/main-menu.png");
		FileOutputStream out = new FileOutputStream(png);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture of the main menu: " + png.getAbsolutePath());
	}

	/**
	 * Walks the view tree depth first: a Button is taken as a leaf, any other ViewGroup is
	 * searched child by child, and all other views are skipped.
	 */
	private static void collectButtons(View view, List<String> words) {
		if (view instanceof Button) {
			words.add(((Button) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectButtons(((ViewGroup) view).getChildAt(i), words);
			}
		}
	}

	@Test
	public void theBannerStopsChangingOnceTheMenuIsGone() {
		ActivityController<MainActivity> menu = Robolectric.buildActivity(MainActivity.class).setup();
		View banner = menu.get().findViewById(R.id.adImage1);
		// The menu is destroyed before the 5 s pass, so the pending banner change must not run
		// afterwards.
		menu.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNull(banner.getAnimation());
	}

	@Test
	public void noticeIsShownOnceThenCleared() {
		SharedPerferenceHelper userInfo = new SharedPerferenceHelper(RuntimeEnvironment.getApplication(), "UserInfo.ini");
		// The notice is stored as date#memo#title, and the dialog adds a label before the date.
		userInfo.saveItTo("notification", "2026/12/17#年底門診異動#公告");
		startApp();
		Dialog notice = ShadowDialog.getLatestDialog();
		assertEquals("發佈日期:2026/12/17", ((TextView) notice.findViewById(R.id.date)).getText().toString());
		assertEquals("年底門診異動", ((TextView) notice.findViewById(R.id.memo)).getText().toString());
		assertEquals("公告", ((TextView) notice.findViewById(R.id.title)).getText().toString());
		notice.findViewById(R.id.dissmiss).performClick();
		idle();
		// Dismissing overwrites the stored notice with the text "null", so it is not shown again.
		assertEquals("null", userInfo.getData("notification"));

		// A value with only two parts shows no dialog and is left as stored; the reset keeps the
		// earlier dialog from being mistaken for a new one.
		userInfo.saveItTo("notification", "2026/12/17#only two parts");
		ShadowDialog.reset();
		startApp();
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals("2026/12/17#only two parts", userInfo.getData("notification"));
	}

	@Test
	public void backAsksBeforeLeaving() {
		MainActivity menu = startApp();
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = lastAlert();
		// The leave button is the neutral one: negative keeps the menu, neutral finishes it.
		assertEquals("離開?", shadowOf(ask).getTitle().toString());
		press(ask, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(menu.isFinishing());
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		press(lastAlert(), AlertDialog.BUTTON_NEUTRAL);
		assertTrue(menu.isFinishing());
	}

	@Test
	public void arrowsMoveBetweenTheFourScreens() {
		MainActivity menu = startApp();
		ScrollLayout screens = menu.findViewById(R.id.mainScrollLayout);
		// Five taps against four screens: next stops at index 3 and previous at 0, so extra taps
		// are ignored rather than wrapped.
		for (int i = 0; i < 5; i++) {
			tap(menu, "2002");
		}
		assertEquals(3, screens.getCurScreen());
		for (int i = 0; i < 5; i++) {
			tap(menu, "2001");
		}
		assertEquals(0, screens.getCurScreen());
	}

	@Test
	public void callAsksThenDialsTheClinic() {
		MainActivity menu = startApp();
		tap(menu, "1003");
		// The call waits for the alert's confirmation, then starts ACTION_CALL with the memo phone
		// number.
		press(lastAlert(), AlertDialog.BUTTON_POSITIVE);
		Intent call = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0227654321", call.getDataString());
	}

	@Test
	public void mapOpensAndReturns() {
		MainActivity menu = startApp();
		tap(menu, "1010");
		Map map = follow(menu, Map.class).get();
		// Returning finishes the map and sets gotoNextPage, which marks an in-app move.
		map.findViewById(R.id.ret).performClick();
		assertTrue(map.isFinishing());
		assertTrue(share().isGotoNextPage());
	}

	@Test
	public void infoShowsVersionAndFanPage() {
		MainActivity menu = startApp();
		tap(menu, "1012");
		info page = follow(menu, info.class).get();
		assertEquals("Ver:1.5", ((TextView) page.findViewById(R.id.verText)).getText().toString());
		// A null view is accepted, and the page opens the fan page URL with ACTION_VIEW.
		page.gototFacebook(null);
		Intent view = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getDataString().startsWith("http://www.facebook.com/"));
	}

	@Test
	public void homeOnAPageLeavesAndTheMenuRestartsTheRefresh() {
		ActivityController<MainActivity> menu = Robolectric.buildActivity(MainActivity.class).setup();
		tap(menu.get(), "1010");
		// Stopping the menu after a menu tap keeps the flag, since the app is only moving to a
		// page.
		menu.pause().stop();
		assertTrue("an in-app move keeps the refresh", share().isContinue());
		ActivityController<Map> page = follow(menu.get(), Map.class);
		// userLeaving is what Home delivers: the page finishes with result code 1002 and clears
		// the flag, and restarting the menu sets it again.
		page.userLeaving();
		assertTrue(page.get().isFinishing());
		assertEquals(1002, shadowOf(page.get()).getResultCode());
		assertFalse(share().isContinue());
		menu.restart().start().resume();
		assertTrue(share().isContinue());
	}

	@Test
	public void homeOnTheMenuAfterAPageVisitStopsTheRefresh() {
		ActivityController<MainActivity> menu = Robolectric.buildActivity(MainActivity.class).setup();
		tap(menu.get(), "1010");
		menu.pause().stop();
		ActivityController<Map> page = follow(menu.get(), Map.class);
		// After returnToMenu the menu resumes; a later pause of the menu itself, with no page
		// opened, clears the flag.
		page.get().returnToMenu(null);
		page.pause();
		menu.restart().start().resume();
		menu.pause();
		assertFalse(share().isContinue());
	}
}
