package com.cytatro.android.uscarhire;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import carhireservice.CarHireService;

/**
 * Runs each test against a fresh back-end stand-in, listening where the app's
 * web_service_url points, and follows the app from screen to screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected Application app;
	protected CarHireService service;

	@Before
	public void startService() throws Exception {
		app = RuntimeEnvironment.getApplication();
		service = CarHireService.start(Uri.parse(app.getString(R.string.web_service_url)).getPort());
	}

	@After
	public void stopService() {
		service.stop();
	}

	/** Runs the main looper until the condition holds (web calls run on AsyncTask threads). */
	protected void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	protected <T extends Activity> T start(Class<T> activityClass, Intent intent) {
		return Robolectric.buildActivity(activityClass, intent).setup().get();
	}

	protected <T extends Activity> T start(Class<T> activityClass) {
		return start(activityClass, new Intent(app, activityClass));
	}

	/** Waits until the activity starts another screen, and opens it. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next(Activity from, Class<T> expected) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (!intent.getComponent().getClassName().equals(expected.getName())) {
			fail("started " + intent.getComponent().getClassName());
		}
		return start(expected, intent);
	}

	/** Waits for a dialog and gives the text it shows. */
	protected String dialogText() {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView message = dialog.findViewById(android.R.id.message);
		assertNotNull(message);
		return message.getText().toString();
	}

	protected void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void clickRow(Activity activity, int position) {
		ListView list = activity.findViewById(android.R.id.list);
		shadowOf(list).populateItems();
		View row = list.getChildAt(position);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
