package com.dradetor.mobile.hospital.chenclinic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dradetor.mobile.library.common.ApplicationShare;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import clinicstub.ClinicServer;

/**
 * Starts the outside servers' stand-in and points the app at it; runs the loaders' tasks at once.
 */
public abstract class ClinicTest {
	protected static ClinicServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = ClinicServer.start(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
		System.clearProperty("clinic.server");
	}

	@Before
	public void runTasksAtOnce() {
		System.setProperty("clinic.server", server.url());
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	protected static ApplicationShare share() {
		return (ApplicationShare) RuntimeEnvironment.getApplication();
	}

	protected static MainActivity startApp() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Taps the main menu's button of that tag. */
	protected static void tap(MainActivity menu, String tag) {
		menu.allFunctionkButtonlistener(menu.getWindow().getDecorView().findViewWithTag(tag));
	}

	/** Starts the page that the activity opened last, checking which one it is. */
	protected static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> page) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(page.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(page, intent).setup();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The row a list's adapter makes at that position. */
	protected static View row(AdapterView<?> list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected static AlertDialog lastAlert() {
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses a dialog's button and lets its handler run. */
	protected static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}

	protected static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}
}
