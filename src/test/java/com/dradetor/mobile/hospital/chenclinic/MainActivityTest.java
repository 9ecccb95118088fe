package com.dradetor.mobile.hospital.chenclinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dradetor.mobile.library.common.ApplicationShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
public class MainActivityTest {
	@Test
	public void startShowsMainMenu() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ApplicationShare share = (ApplicationShare) activity.getApplication();
		assertNotNull(share.getMemoList);
		assertTrue("register status refresh runs", share.isContinue());

		List<String> words = new ArrayList<String>();
		collectButtons(activity.getWindow().getDecorView(), words);
		System.out.println("Main menu: " + words);
		assertTrue(words.containsAll(Arrays.asList("看診進度", "看診提醒", "撥打電話", "門診時間", "醫療團隊", "關於我們",
				"氣喘測驗", "最新消息", "粉絲專頁", "交通地圖", "衛教資訊")));

		assertEquals(Arrays.asList(Manifest.permission.CALL_PHONE, Manifest.permission.POST_NOTIFICATIONS),
				Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

		View banner = activity.findViewById(R.id.adImage1);
		assertNull(banner.getAnimation());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNotNull("the banner changed after 5 s", banner.getAnimation());

		View decor = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(picture));
		File png = new File("target/main-menu.png");
		FileOutputStream out = new FileOutputStream(png);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture of the main menu: " + png.getAbsolutePath());
	}

	private static void collectButtons(View view, List<String> words) {
		if (view instanceof Button) {
			words.add(((Button) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectButtons(((ViewGroup) view).getChildAt(i), words);
			}
		}
	}
}
