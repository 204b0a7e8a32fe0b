package com.cytatro.android.uscarhire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;


import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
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
	private HttpServer fixedReply;
	private volatile String fixedReplyText;

	@Before
	public void startService() throws Exception {
		app = RuntimeEnvironment.getApplication();
		service = CarHireService.start(Uri.parse(app.getString(R.string.web_service_url)).getPort());
	}

	@After
	public void stopService() {
		service.stop();
		if (fixedReply != null) {
			fixedReply.stop(0);
		}
	}

	/** Stops the stand-in; from now on every call gets this reply, as the service may give it. */
	protected void replyWith(String reply) throws IOException {
		service.stop();
		fixedReplyText = reply;
		if (fixedReply == null) {
			fixedReply = HttpServer.create(new InetSocketAddress("127.0.0.1",
					Uri.parse(app.getString(R.string.web_service_url)).getPort()), 0);
			fixedReply.createContext("/", exchange -> {
				byte[] body = fixedReplyText.getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			});
			fixedReply.start();
		}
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
	protected <T extends Activity> T next(Activity from, Class<T> expected) {
		return nextScreen(from, expected).get();
	}

	/** As next, but gives the screen's controller, to turn it. */
	protected <T extends Activity> ActivityController<T> nextScreen(Activity from, Class<T> expected) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (!intent.getComponent().getClassName().equals(expected.getName())) {
			fail("started " + intent.getComponent().getClassName());
		}
		return Robolectric.buildActivity(expected, intent).setup();
	}

	/**
	 * Turns the screen while the web call that the action starts is held back: the progress
	 * dialog leaves with the old activity and shows again on the new one. Then lets the call
	 * finish, and gives the new activity.
	 */
	protected <T extends Activity> T rotateDuringCall(ActivityController<T> screen, Runnable action) {
		PausedExecutorService calls = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(calls);
		action.run();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		screen.recreate();
		assertFalse(progress.isShowing());
		Dialog again = ShadowDialog.getLatestDialog();
		assertNotSame(progress, again);
		assertTrue(again.isShowing());
		calls.runAll();
		ShadowPausedAsyncTask.overrideExecutor(null);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(again.isShowing());
		return screen.get();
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

	protected void type(Activity activity, int id, String text) {
		activity.<EditText>findViewById(id).setText(text);
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected String text(View root, int id) {
		return root.<TextView>findViewById(id).getText().toString();
	}

	protected String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** Picks the spinner's item by its text. */
	protected void select(Activity activity, int id, String item) {
		Spinner spinner = activity.findViewById(id);
		for (int i = 0; i < spinner.getCount(); i++) {
			if (spinner.getItemAtPosition(i).toString().equals(item)) {
				spinner.setSelection(i);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(item, spinner.getSelectedItem().toString());
	}

	protected ListView list(Activity activity) {
		ListView list = activity.findViewById(android.R.id.list);
		shadowOf(list).populateItems();
		return list;
	}

	/** Whether a message dialog (not a progress dialog) is showing. */
	protected boolean alertShowing() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() && !(d instanceof ProgressDialog)
				&& d.findViewById(android.R.id.message) != null
				&& ((TextView) d.findViewById(android.R.id.message)).getText().length() > 0;
	}

	/** Waits for a message dialog, closes it and gives its message. */
	protected String alert() {
		waitFor(this::alertShowing);
		String message = dialogText();
		ShadowDialog.getLatestDialog().dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		return message;
	}

	/** Waits for a yes/no dialog with the message, and answers yes. */
	protected void confirm(String expected) {
		waitFor(this::alertShowing);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(expected, ((TextView) d.findViewById(android.R.id.message)).getText().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** From the main menu's log-on button; gives the log-on screen, which closes on success. */
	protected LogonActivity logOn(MainMenuActivity menu, String email, String password) {
		click(menu, R.id.logon_button);
		LogonActivity logon = next(menu, LogonActivity.class);
		type(logon, R.id.logon_email_address, email);
		type(logon, R.id.logon_password, password);
		click(logon, R.id.logon_button);
		waitFor(() -> logon.isFinishing() || alertShowing());
		return logon;
	}
}
