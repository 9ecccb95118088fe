/*
 * Opens the information pages from their main menu tags and checks what they show: the team list
 * with pictures read from cached files, the about page's tabs and expanding rows, and three web
 * pages behind a loading dialog. The ad banner on the team page is read through reflection on its
 * count and nowShowIndex fields and stepped by callBackFunction, while real sleeps let its own
 * timer run. Taps on the ad are checked against the intent that belongs to the picture on screen.
 */
package com.dradetor.mobile.hospital.chenclinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.mobile.hospital.chenclinic.function.About;
import com.dradetor.mobile.hospital.chenclinic.function.FansClub;
import com.dradetor.mobile.hospital.chenclinic.function.Team;
import com.dradetor.mobile.hospital.chenclinic.function.WebHealth;
import com.dradetor.mobile.hospital.chenclinic.function.WebNews;
import com.dradetor.mobile.library.adhelper.ADView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.Set;

/** The information pages opened from the main menu, and the ad banner of the list pages. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest extends ClinicTest {
	/**
	 * For images decoded from a file, reads the path the bitmap was created from; a drawable that
	 * is not a BitmapDrawable throws ClassCastException.
	 */
	private static String picture(ImageView view) {
		return shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getCreatedFromPath();
	}

	/**
	 * For images set from a resource, returns the resource id the drawable was made from.
	 */
	private static int resource(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/** The team page, opened from the main menu. */
	private static ActivityController<Team> openTeam() {
		MainActivity menu = startApp();
		tap(menu, "1005");
		return follow(menu, Team.class);
	}

	private static ADView banner(Activity page) {
		// The banner is the first child of the adlayout frame on the page that shows it.
		return (ADView) ((FrameLayout) page.findViewById(R.id.adlayout)).getChildAt(0);
	}

	@Test
	public void teamListsTheMemosDoctorsWithTheirCachedPictures() {
		Team team = openTeam().get();
		ListView rows = team.findViewById(R.id.base);
		// The memo data lists five doctors; the first row's photo and memo image come from the
		// files/doctor cache.
		assertEquals(5, rows.getAdapter().getCount());
		View first = row(rows, 0);
		assertEquals("院長", ((TextView) first.findViewById(R.id.title)).getText().toString());
		assertEquals("陳志明", ((TextView) first.findViewById(R.id.name)).getText().toString());
		assertTrue(picture(first.findViewById(R.id.picture)).endsWith("files/doctor/live-001.jpg"));
		assertTrue(picture(first.findViewById(R.id.memo)).endsWith("files/doctor/memo-001.png"));
	}

	@Test
	public void aboutShowsItsThreeTabs() {
		MainActivity menu = startApp();
		tap(menu, "1006");
		About about = follow(menu, About.class).get();
		ListView rows = about.findViewById(R.id.base);
		// Each about tab refills the same list: the first and second have three rows, the third
		// has eight.
		assertEquals(3, rows.getAdapter().getCount());
		assertEquals(R.mipmap.about0101, resource(row(rows, 0).findViewById(R.id.imageMemo)));
		about.findViewById(R.id.about02).performClick();
		assertTrue(about.findViewById(R.id.about02).isSelected());
		assertFalse(about.findViewById(R.id.about01).isSelected());
		assertEquals(R.mipmap.about0203, resource(row(rows, 2).findViewById(R.id.imageMemo)));

		about.findViewById(R.id.about03).performClick();
		assertEquals(8, rows.getAdapter().getCount());
		View third = row(rows, 2);
		assertEquals(R.drawable.about030300, resource(third.findViewById(R.id.titleImage)));
		assertEquals(View.GONE, third.findViewById(R.id.picture1).getVisibility());
		// Tapping a title toggles its row, and the row is built again after each tap, so the open
		// state is kept by the adapter rather than the view.
		third.findViewById(R.id.titleImage).performClick();
		View opened = row(rows, 2);
		assertEquals(View.VISIBLE, opened.findViewById(R.id.picture1).getVisibility());
		assertEquals(R.mipmap.about030303, shadowOf(opened.findViewById(R.id.picture1).getBackground()).getCreatedFromResId());
		opened.findViewById(R.id.titleImage).performClick();
		assertEquals(View.GONE, row(rows, 2).findViewById(R.id.picture1).getVisibility());
	}

	@Test
	public void webPagesLoadBehindTheLoadingDialog() {
		MainActivity menu = startApp();
		// Tags, page classes and URLs line up by index.
		String[] tags = {"1008", "1009", "1011"};
		Class<?>[] pages = {WebNews.class, FansClub.class, WebHealth.class};
		String[] urls = {"https://clinic.example/news1/", "https://m.facebook.com/examplepage/?fref=ts", "https://clinic.example/news2/"};
		for (int i = 0; i < 3; i++) {
			tap(menu, tags[i]);
			@SuppressWarnings("unchecked")
			Activity page = follow(menu, (Class<Activity>) pages[i]).get();
			Dialog loading = ShadowDialog.getLatestDialog();
			assertTrue(loading.isShowing());
			WebView web = page.findViewById(R.id.webView);
			assertEquals(urls[i], shadowOf(web).getLastLoadedUrl());
			// The loading dialog stays up until the page's WebViewClient gets onPageFinished,
			// which is called here by hand.
			shadowOf(web).getWebViewClient().onPageFinished(web, urls[i]);
			assertFalse(loading.isShowing());
		}
	}

	@Test
	public void newsAndHealthPagesFollowTheirLinksAndLeaveWithTheirDialogClosed() {
		MainActivity menu = startApp();
		String[] tags = {"1008", "1011"};
		Class<?>[] pages = {WebNews.class, WebHealth.class};
		for (int i = 0; i < 2; i++) {
			tap(menu, tags[i]);
			@SuppressWarnings("unchecked")
			ActivityController<Activity> page = follow(menu, (Class<Activity>) pages[i]);
			Dialog loading = ShadowDialog.getLatestDialog();
			WebView web = page.get().findViewById(R.id.webView);
			// False means the WebView loads the link itself; leaving the page must also close its
			// loading dialog.
			assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://clinic.example/news1/2"));
			page.userLeaving();
			assertFalse(loading.isShowing());
		}
	}

	@Test
	public void bannerStoppedAndRestartedRotatesOnce() throws Exception {
		ActivityController<Team> team = openTeam();
		ADView banner = banner(team.get());
		// Pausing stops the banner and resuming starts it again; a single step in 3.5 s of real
		// time shows the restart did not leave two timers stepping it.
		team.pause().resume();
		int before = ReflectionHelpers.getField(banner, "count");
		Thread.sleep(3500);
		assertEquals(before + 1, (int) ReflectionHelpers.getField(banner, "count"));
	}

	@Test
	public void bannerHoldsTheFirstAdThenRotatesByWeightAndOpensWhatItShows() throws Exception {
		ActivityController<Team> team = openTeam();
		ADView banner = banner(team.get());
		ImageView ad = (ImageView) banner.getChildAt(1);
		// The first ad sits at child index 1 and opens its site with ACTION_VIEW.
		assertTrue(picture(ad).endsWith("adTemp/ad01.png"));
		ad.performClick();
		Intent site = shadowOf(team.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://www.example.com/clinic", site.getDataString());

		// In real time the first ad is still shown after 1.5 s and has moved on by 4 s.
		Thread.sleep(1500);
		idle();
		assertEquals("held for its own 3 s", 0, (int) ReflectionHelpers.getField(banner, "nowShowIndex"));
		Thread.sleep(2500);
		idle();
		assertNotEquals(0, (int) ReflectionHelpers.getField(banner, "nowShowIndex"));

		Set<String> shown = new HashSet<String>();
		// Each callBackFunction(9902) step picks an ad other than the one shown, and over 60 steps
		// every one of the three pictures turns up.
		for (int i = 0; i < 60; i++) {
			int before = ReflectionHelpers.getField(banner, "nowShowIndex");
			banner.callBackFunction(9902);
			assertNotEquals(before, (int) ReflectionHelpers.getField(banner, "nowShowIndex"));
			shown.add(picture(ad).substring(picture(ad).lastIndexOf('/') + 1));
		}
		assertEquals(Set.of("ad01.png", "ad02.png", "ad03.png"), shown);
		// The second ad places a call rather than opening a site, so the tap's intent follows the
		// ad on screen.
		while (!picture(ad).endsWith("ad02.png")) {
			banner.callBackFunction(9902);
		}
		ad.performClick();
		Intent call = shadowOf(team.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0223456789", call.getDataString());
		// Pausing the page stops the banner.
		team.pause();
		assertTrue(banner.isStop());
	}

	@Test
	public void everyListedAdOpensWhatItShowsWhenTapped() {
		MainActivity menu = startApp();
		// A value is inserted at the head of the percent list before the team page builds its
		// banner, changing the rotation's weights; taps must still open the link of the picture
		// shown.
		share().adHelper.getPercentArray().add(0, 2);
		tap(menu, "1005");
		Team team = follow(menu, Team.class).get();
		ADView banner = banner(team);
		ImageView ad = (ImageView) banner.getChildAt(1);
		ad.performClick();
		assertEquals("http://www.example.com/clinic", shadowOf(team).getNextStartedActivity().getDataString());
		while (!picture(ad).endsWith("ad03.png")) {
			banner.callBackFunction(9902);
		}
		ad.performClick();
		assertEquals("http://www.example.com/health", shadowOf(team).getNextStartedActivity().getDataString());
	}
}
