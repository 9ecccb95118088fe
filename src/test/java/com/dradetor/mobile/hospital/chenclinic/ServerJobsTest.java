/*
 * Robolectric tests that drive the clinic app's screens and its loaders against the local HTTP
 * server that ClinicServer runs, which the app reaches through the clinic.server system property.
 * Several tests switch that property in the middle of a run, between server.url() and an address
 * that is expected to refuse connections, so the same objects meet both success and failure.
 * Screen tests tap menu entries, follow the started activity and read rows of its ListView. Loader
 * tests hand them a Caller and then compare the exact sequence of callback codes it recorded.
 */
package com.dradetor.mobile.hospital.chenclinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.dradetor.mobile.hospital.chenclinic.function.NewsDetail;
import com.dradetor.mobile.hospital.chenclinic.function.NewsList;
import com.dradetor.mobile.hospital.chenclinic.function.OnLineClinicHourList;
import com.dradetor.mobile.hospital.chenclinic.function.Team;
import com.dradetor.mobile.hospital.chenclinic.live.Register;
import com.dradetor.mobile.hospital.chenclinic.remind.RemindDataList;
import com.dradetor.mobile.library.SubFunction.GetClinicHourTable;
import com.dradetor.mobile.library.SubFunction.GetHealthList;
import com.dradetor.mobile.library.SubFunction.GetMemoList;
import com.dradetor.mobile.library.SubFunction.GetNewsList;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The jobs that show what the clinic's servers answer, here their stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest extends ClinicTest {
	/** A page that only records the loaders' callbacks. */
	public static class Caller extends CommonFunctionCallBackActivity {
		/**
		 * Codes are kept in arrival order, and the tests compare the whole list, so both the order
		 * and the count of callbacks matter.
		 */
		final List<Integer> codes = new ArrayList<Integer>();

		@Override
		public void callBackFunction(int code) {
			codes.add(code);
		}
	}

	@Test
	public void clinicProgressListsTheDoctorsAndTheMemo() {
		MainActivity menu = startApp();
		idle();
		tap(menu, "1001");
		Register register = follow(menu, Register.class).get();
		ListView list = register.findViewById(R.id.base);
		assertEquals(5, list.getAdapter().getCount());
		android.view.View first = row(list, 0);
		assertEquals("第1診", text(first, R.id.roomNO));
		assertEquals("王建國", text(first, R.id.doctorName));
		assertEquals("上午", text(first, R.id.dayTime));
		assertEquals("5", text(first, R.id.registerNo));
		assertEquals(R.mipmap.live0602, shadowOf(first.findViewById(R.id.registerNo).getBackground()).getCreatedFromResId());
		assertEquals("看診進度即時更新\n請留意叫號", text(row(list, 4), R.id.part2Text));

		// Delivering the same callback again by hand must not add rows; the adapter keeps its 5
		// entries.
		register.callBackFunction(10042);
		idle();
		assertEquals(5, list.getAdapter().getCount());
	}

	@Test
	public void timetableAndReminderListOpenOnceTheTableIsLoaded() {
		MainActivity menu = startApp();
		tap(menu, "1004");
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		OnLineClinicHourList table = follow(menu, OnLineClinicHourList.class).get();
		ListView list = table.findViewById(R.id.base);
		assertEquals(R.mipmap.timetable0301, shadowOf(((android.widget.ImageView) row(list, 0).findViewById(R.id.weekday)).getDrawable()).getCreatedFromResId());
		assertEquals(9999, share().getClinicHourTable.getClinicHourListByDay().get(0).get(1).getRoomNo());
		android.view.View monday = row(list, 2);
		assertEquals("一診", text(monday, R.id.roomName));
		assertEquals("王建國", text(monday, R.id.name1));
		assertEquals("王建國", text(monday, R.id.name2));
		assertTrue(((TextView) table.findViewById(R.id.memo)).getText().toString().contains("上午 08:00-12:00"));

		// Clearing the cached table forces the reminder entry to load it again, and resetting the
		// dialogs makes sure the ProgressDialog asserted next is a new one.
		share().getClinicHourTable = null;
		ShadowDialog.reset();
		tap(menu, "1002");
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		follow(menu, RemindDataList.class);
	}

	@Test
	public void memoIsSeededFromTheZipThenReplacedFromTheServer() throws Exception {
		// Because the address is unreachable at start-up, only the memo seeded locally is
		// available: 3 doctors, and the zip's pictures are unpacked into files/doctor.
		System.setProperty("clinic.server", "http://127.0.0.1:1");
		MainActivity menu = startApp();
		assertEquals("0223456789", share().getMemoList.getBookingphone());
		assertEquals(3, share().getMemoList.getDoctorList().size());
		File doctor = new File(RuntimeEnvironment.getApplication().getFilesDir(), "doctor");
		assertTrue(new File(doctor, "live-001.jpg").exists());

		idle();
		tap(menu, "1001");
		assertEquals("讀取看診進度失敗，可能是網路問題，請稍候再試。", message(lastAlert()));

		// With the real server set, constructing a GetMemoList fetches memo.txt, replaces the
		// phone and doctor list (5 doctors), and rewrites the memo.txt cached in files/doctor.
		System.setProperty("clinic.server", server.url());
		GetMemoList memo = new GetMemoList(menu);
		assertEquals("0227654321", memo.getBookingphone());
		assertEquals(5, memo.getDoctorList().size());
		assertEquals("本時段門診已結束\n歡迎來電預約", memo.getRegisterOff());
		assertTrue(new String(Files.readAllBytes(new File(doctor, "memo.txt").toPath()), "UTF-8").contains("張雅婷"));
	}

	@Test
	public void aDoctorOnlyTheServersMemoListsGetsHisPicturesOnBothPages() throws Exception {
		MainActivity menu = startApp();
		idle();
		tap(menu, "1001");
		// Row 3 on the progress page and row 4 on the team page belong to a doctor listed only in
		// the server's memo, so the pictures for that doctor must be downloaded.
		android.view.View progress = row(follow(menu, Register.class).get().findViewById(R.id.base), 3);
		tap(menu, "1005");
		android.view.View team = row(follow(menu, Team.class).get().findViewById(R.id.base), 4);
		assertEquals("黃怡君", text(progress, R.id.doctorName));
		assertEquals("黃怡君", text(team, R.id.name));
		for (ImageView shown : new ImageView[]{progress.findViewById(R.id.picture), team.findViewById(R.id.picture), team.findViewById(R.id.memo)}) {
			waitForPicture(shown);
		}
		ImageView memo = team.findViewById(R.id.memo);
		// The memo picture is laid out half as tall as it is wide.
		assertEquals(memo.getLayoutParams().width / 2, memo.getLayoutParams().height);
		File doctor = new File(RuntimeEnvironment.getApplication().getFilesDir(), "doctor");
		assertTrue(new File(doctor, "live-007.jpg").exists());
		assertTrue(new File(doctor, "memo-007.png").exists());
	}

	/**
	 * Polls at most 200 times with 50 ms sleeps, about 10 s in all, idling the main looper after
	 * each sleep. The real sleep gives work that the paused looper does not drive time to finish.
	 * A view counts as a placeholder while it has no drawable or shows R.mipmap.lived00.
	 */
	private static void waitForPicture(ImageView shown) throws InterruptedException {
		boolean placeholder = true;
		for (int wait = 0; placeholder && wait < 200; wait++) {
			Thread.sleep(50);
			idle();
			placeholder = shown.getDrawable() == null || shadowOf(shown.getDrawable()).getCreatedFromResId() == R.mipmap.lived00;
		}
		assertFalse("the downloaded picture is shown", placeholder);
	}

	@Test
	public void emptyCachedPicturesAreDownloadedAgain() throws Exception {
		MainActivity menu = startApp();
		File doctor = new File(RuntimeEnvironment.getApplication().getFilesDir(), "doctor");
		// Zero-length cache files must not count as cached pictures; the team page has to download
		// them again, as the length check afterwards shows.
		new File(doctor, "live-007.jpg").createNewFile();
		new File(doctor, "memo-007.png").createNewFile();
		tap(menu, "1005");
		android.view.View team = row(follow(menu, Team.class).get().findViewById(R.id.base), 4);
		waitForPicture(team.findViewById(R.id.picture));
		waitForPicture(team.findViewById(R.id.memo));
		assertTrue(new File(doctor, "memo-007.png").length() > 0);
	}

	@Test
	public void aSavedMemoWithoutTheTeamListStillStartsAndIsReplaced() throws Exception {
		File doctor = new File(RuntimeEnvironment.getApplication().getFilesDir(), "doctor");
		doctor.mkdirs();
		// A saved memo that holds only the phone line has no doctor list, so start-up must still
		// succeed and replace it with the server's 5 doctors.
		Files.write(new File(doctor, "memo.txt").toPath(), "bookingphone@0200000000\n".getBytes("UTF-8"));
		startApp();
		assertEquals(5, share().getMemoList.getDoctorList().size());
	}

	@Test
	public void newsListPagesThroughAndOpensAnArticle() {
		startApp();
		NewsList news = Robolectric.buildActivity(NewsList.class).setup().get();
		ListView list = news.findViewById(R.id.base);
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("流感疫苗開打", text(row(list, 0), R.id.newString));
		assertEquals("2026/12/15", text(row(list, 0), R.id.dateSTring));

		// news.txt has 7 rows and ClinicServer pages them 5 at a time, so pages = (7 + 4) / 5 = 2.
		// Page 2 adds 2 rows (5 becomes 7), and asking a third time produces the no-next-page
		// alert.
		scrollToEnd(list);
		AlertDialog next = lastAlert();
		assertEquals("是否要在讀取下一頁?", message(next));
		press(next, AlertDialog.BUTTON_NEUTRAL);
		assertEquals(7, list.getAdapter().getCount());
		assertEquals("國慶連假門診", text(row(list, 6), R.id.newString));

		scrollToEnd(list);
		press(lastAlert(), AlertDialog.BUTTON_NEUTRAL);
		assertEquals("沒有下一頁了!!", message(lastAlert()));

		// Row 1 links to ne_detail.asp?id=2, which is the second line of news.txt.
		list.performItemClick(row(list, 1), 1, 1);
		ActivityController<NewsDetail> detail = follow(news, NewsDetail.class);
		String page = shadowOf((WebView) detail.get().findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("年底門診異動"));
		assertTrue(page.contains("十二月三十一日下午門診暫停一次"));
		assertTrue(page.contains("clinic_css.css"));
		// The first table of the article holds the file name as the section's header row, and the
		// page the app builds must leave that row out.
		assertFalse("the section's header row is cut", page.contains("news.txt"));
		// Pressing Back on the detail page ends it with RESULT_OK.
		detail.get().onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(detail.get()).getResultCode());
	}

	/**
	 * Idles around setSelection so that layout settles. It then reads the list's private scroll
	 * listener by reflection and hands it an idle scroll state by hand, which is what makes the
	 * app ask about the next page.
	 */
	private static void scrollToEnd(ListView list) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void healthListGivesPagesAndAnArticle() {
		Caller caller = Robolectric.buildActivity(Caller.class).setup().get();
		GetHealthList health = new GetHealthList(caller);
		// The list loads are driven directly with no activity screen, and each step reports only
		// through the Caller's codes.
		health.startGetHealthList(caller);
		assertEquals(5, health.getHeadthList().size());
		assertEquals("認識兒童氣喘", health.getHeadthList().get(0).getTitle());
		health.startGetHealthListNextPage();
		assertEquals(6, health.getHeadthList().size());
		health.startGetHealthListNextPage();
		health.startGetHealthDetail(caller, health.getHeadthList().get(1).getUrlString());
		// There are 6 health rows, so there are 2 pages. The first page load and the second page
		// load both record 10073, the third request, past the last page, records 10075, and the
		// article records 10074.
		assertEquals(List.of(10073, 10073, 10075, 10074), caller.codes);
		assertTrue(health.getDetailItemUrlString().contains("使用前請先搖勻並深呼氣"));
		assertFalse(health.getDetailItemUrlString().contains("health.txt"));
	}

	@Test
	public void shorterArticlePagesStillShow() {
		Caller caller = Robolectric.buildActivity(Caller.class).setup().get();
		GetHealthList health = new GetHealthList(caller);
		health.startGetHealthList(caller);
		// Requests with fewer layout tables than ClinicServer's defaults (8 instead of 10 for
		// health, 4 instead of 6 for news) check that the article is still found when fewer layout
		// tables come before it.
		health.startGetHealthDetail(caller, health.getHeadthList().get(1).getUrlString() + "&tables=8");
		assertTrue(health.getDetailItemUrlString().contains("使用前請先搖勻並深呼氣"));
		GetNewsList news = new GetNewsList(caller);
		news.startGetNewsList(caller);
		news.startGetNewsDetail(caller, news.getNewsList().get(1).getUrlString() + "&tables=4");
		assertEquals(List.of(10073, 10074, 10063, 10064), caller.codes);
	}

	@Test
	public void aNextPageThatFailedIsAskedForAgain() {
		Caller caller = Robolectric.buildActivity(Caller.class).setup().get();
		GetHealthList health = new GetHealthList(caller);
		health.startGetHealthList(caller);
		GetNewsList news = new GetNewsList(caller);
		news.startGetNewsList(caller);
		// The next-page requests that fail while the address is unreachable must not move the page
		// counter, so the retries against the real server still fetch page 2 (6 health rows and 7
		// news rows).
		System.setProperty("clinic.server", "http://127.0.0.1:1");
		health.startGetHealthListNextPage();
		news.startGetNewsListNextPage();
		System.setProperty("clinic.server", server.url());
		health.startGetHealthListNextPage();
		news.startGetNewsListNextPage();
		assertEquals(6, health.getHeadthList().size());
		assertEquals(7, news.getNewsList().size());
	}

	@Test
	public void serverErrorsReachTheirCallbacks() {
		// Every path gets the /missing prefix, so it falls through ClinicServer's switch to the
		// default branch and is answered with 404, since it no longer starts with the storage
		// prefix either.
		System.setProperty("clinic.server", server.url() + "/missing");
		MainActivity menu = startApp();
		tap(menu, "1004");
		// A 404 from the table service leaves the table marked as not loaded from the network.
		assertFalse(share().getClinicHourTable.isGetInternetData());
		NewsList news = Robolectric.buildActivity(NewsList.class).setup().get();
		AlertDialog alert = lastAlert();
		assertEquals("請檢查網路連線是否可以使用並離開程式重新再試!!", message(alert));
		press(alert, AlertDialog.BUTTON_NEUTRAL);
		assertTrue("999 goes back", news.isFinishing());
		Caller caller = Robolectric.buildActivity(Caller.class).setup().get();
		new GetHealthList(caller).startGetHealthList(caller);

		// From here the address refuses connections, so the same loaders report a connection
		// failure instead of an error status.
		System.setProperty("clinic.server", "http://127.0.0.1:1");
		new GetHealthList(caller).startGetHealthList(caller);
		Robolectric.buildActivity(NewsList.class).setup();
		assertEquals("發生異常，請稍候再試!!", message(lastAlert()));
		new GetClinicHourTable(caller);
		// Codes in the order recorded: the health list against the 404 server, the health list
		// against the refused address, and the clinic-hour table against the refused address.
		assertEquals(List.of(10071, 10072, 10051), caller.codes);
	}
}
