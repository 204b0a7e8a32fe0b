/*
 * Robolectric tests that drive the account screens from the main menu: creating an account,
 * logging on and off, resetting a forgotten password, viewing and changing the profile, changing
 * the password and deleting the account. Each test starts MainMenuActivity, then moves screen to
 * screen by clicking buttons and typing into fields, and checks dialog and view texts with
 * assertEquals. Where a submitting click is wrapped in rotateDuringCall, the test keeps going with
 * the activity that call returns. Tests that call service.stop() expect the no_network message.
 * Later steps in a test rely on what earlier steps changed in the service's account data.
 */
package com.cytatro.android.uscarhire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** The account jobs, from the main menu against the stand-in service. */
public class AccountTest extends AppTestBase {

	/**
	 * Email of an account the service already holds; the tests log on to it with "demo123" and
	 * expect the first name Sam, so the profile assertions depend on that account's stored
	 * details.
	 */
	private static final String DEMO = "demo@uscarhire.example";

	@Test
	public void createAnAccountThenLogOnWithIt() {
		MainMenuActivity menu = start(MainMenuActivity.class);
		click(menu, R.id.create_account_button);
		// nextScreen gives the controller rather than the activity, because rotateDuringCall needs
		// the controller to turn the screen.
		ActivityController<CreateAccountActivity> screen = nextScreen(menu, CreateAccountActivity.class);
		CreateAccountActivity create = screen.get();
		type(create, R.id.create_account_first_name, "Alex");
		type(create, R.id.create_account_last_name, "Morgan");
		type(create, R.id.create_account_email_address, "alex@example.com");
		type(create, R.id.create_account_password, "secret99");
		// Turned while the account is sent.
		rotateDuringCall(screen, () -> click(create, R.id.logon_button));
		// The success alert is read after the turn, so it must outlive the rotation that happened
		// while the call ran.
		assertEquals(app.getString(R.string.create_account_success_message), alert());

		// Logging on with the new address and password shows that the service stored the account,
		// and the menu greets it by the typed first name.
		logOn(menu, "alex@example.com", "secret99");
		assertLoggedOn(menu, "Alex");
	}

	@Test
	public void createAccountChecksEachFieldAndShowsTheServiceReply() {
		MainMenuActivity menu = start(MainMenuActivity.class);
		click(menu, R.id.create_account_button);
		CreateAccountActivity create = next(menu, CreateAccountActivity.class);
		// Each field is checked in turn: first name, last name, email, password. Each check is
		// passed by filling one field, which brings up the next error.
		click(create, R.id.logon_button);
		assertEquals(app.getString(R.string.create_account_first_name_error), alert());
		type(create, R.id.create_account_first_name, "Sam");
		click(create, R.id.logon_button);
		assertEquals(app.getString(R.string.create_account_last_name_error), alert());
		type(create, R.id.create_account_last_name, "Taylor");
		click(create, R.id.logon_button);
		assertEquals(app.getString(R.string.create_account_email_address_error), alert());
		type(create, R.id.create_account_email_address, DEMO);
		click(create, R.id.logon_button);
		assertEquals(app.getString(R.string.create_account_password_error), alert());
		type(create, R.id.create_account_password, "another1");
		click(create, R.id.logon_button);
		// With every field valid, this text is the reply for an email that is already taken, since
		// DEMO belongs to an existing account.
		assertEquals("An account already exists for this email address.", alert());
		// The service is stopped only once all fields pass, so the last failure can come only from
		// the missing connection.
		service.stop();
		click(create, R.id.logon_button);
		assertEquals(app.getString(R.string.no_network), alert());
	}

	@Test
	public void logOnShowsTheFirstNameAndLogOffReturnsToLoggedOff() {
		MainMenuActivity menu = start(MainMenuActivity.class);
		click(menu, R.id.logon_button);
		ActivityController<LogonActivity> screen = nextScreen(menu, LogonActivity.class);
		type(screen.get(), R.id.logon_email_address, DEMO);
		type(screen.get(), R.id.logon_password, "demo123");
		// Turned while the log-on is sent.
		LogonActivity logon = rotateDuringCall(screen, () -> click(screen.get(), R.id.logon_button));
		assertTrue(logon.isFinishing());
		assertLoggedOn(menu, "Sam");

		// The button now reads as log off (see assertLoggedOn), so this click logs off, and the
		// menu goes back to its logged-off state.
		click(menu, R.id.logon_button);
		assertEquals(View.VISIBLE, menu.findViewById(R.id.create_account_button).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.logon_subtitle).getVisibility());
		assertEquals(app.getString(R.string.logon_button_text), text(menu, R.id.logon_button));
		shadowOf(menu).clickMenuItem(R.id.user_profile);
		// Once logged off, opening the profile is refused with need_to_log_on.
		assertEquals(app.getString(R.string.need_to_log_on), alert());
	}

	@Test
	public void logOnRefusesAWrongPasswordAndAnEmptyEmail() {
		MainMenuActivity menu = start(MainMenuActivity.class);
		// logOn returns the log-on screen, which stays open after a refused password, so the later
		// clicks reuse it.
		LogonActivity logon = logOn(menu, DEMO, "wrong1");
		assertEquals(app.getString(R.string.logon_fail), alert());
		// Emptying the email brings up the local error rather than a service reply.
		type(logon, R.id.logon_email_address, "");
		click(logon, R.id.logon_button);
		assertEquals(app.getString(R.string.logon_email_address_error), alert());
		type(logon, R.id.logon_email_address, DEMO);
		service.stop();
		click(logon, R.id.logon_button);
		assertEquals(app.getString(R.string.no_network), alert());
		// No failed attempt changes the menu: the create-account button is still shown.
		assertEquals(View.VISIBLE, menu.findViewById(R.id.create_account_button).getVisibility());
	}

	@Test
	public void forgottenPasswordFromTheLogOnScreenResetsIt() {
		MainMenuActivity menu = start(MainMenuActivity.class);
		click(menu, R.id.logon_button);
		LogonActivity logon = next(menu, LogonActivity.class);
		click(logon, R.id.logon_forgotten_password_button);
		ActivityController<ForgottenPasswordActivity> screen = nextScreen(logon, ForgottenPasswordActivity.class);
		ForgottenPasswordActivity forgotten = screen.get();
		click(forgotten, R.id.logon_button);
		// An empty email is caught before any request, with the same error resource as the log-on
		// screen.
		assertEquals(app.getString(R.string.logon_email_address_error), alert());
		type(forgotten, R.id.logon_email_address, "nobody@example.com");
		click(forgotten, R.id.logon_button);
		// An unknown address brings up the service's refusal text.
		assertEquals("No account was found for this email address.", alert());
		type(forgotten, R.id.logon_email_address, DEMO);
		// Turned while the reset is sent.
		rotateDuringCall(screen, () -> click(forgotten, R.id.logon_button));
		assertEquals(app.getString(R.string.forgotten_password_success_message), alert());

		// the service has given the account a new password
		type(logon, R.id.logon_email_address, DEMO);
		// The old password now fails, which shows the reset took effect.
		type(logon, R.id.logon_password, "demo123");
		click(logon, R.id.logon_button);
		assertEquals(app.getString(R.string.logon_fail), alert());
	}

	@Test
	public void profileShowsTheAccountsDetails() {
		MainMenuActivity menu = start(MainMenuActivity.class);
		UserProfileActivity profile = profile(menu);
		assertEquals("Mr", text(profile, R.id.user_profile_title));
		assertEquals("Sam", text(profile, R.id.user_profile_first_name));
		assertEquals("Taylor", text(profile, R.id.user_profile_last_name));
		assertEquals(DEMO, text(profile, R.id.user_profile_email_address));
		// Age is shown as plain text, so it is compared as the string "40".
		assertEquals("40", text(profile, R.id.user_profile_age));
		assertEquals("United Kingdom", text(profile, R.id.user_profile_licence_country));
		assertEquals("12 High Street", text(profile, R.id.user_profile_address1));
		assertEquals("Bristol", text(profile, R.id.user_profile_city));
		assertEquals("BS1 4DJ", text(profile, R.id.user_profile_postcode));
		// Opening the profile again with the service down gives no_network, so the profile details
		// come from the service each time.
		service.stop();
		shadowOf(menu).clickMenuItem(R.id.user_profile);
		assertEquals(app.getString(R.string.no_network), alert());
	}

	@Test
	public void changeProfileUpdatesTheServiceAndTheProfile() {
		MainMenuActivity menu = start(MainMenuActivity.class);
		UserProfileActivity profile = profile(menu);
		click(profile, R.id.user_profile_change_details_button);
		ActivityController<ChangeProfileActivity> screen = nextScreen(profile, ChangeProfileActivity.class);
		ChangeProfileActivity change = screen.get();
		type(change, R.id.change_profile_first_name, "Samuel");
		type(change, R.id.change_profile_city, "Bath");
		((Spinner) change.findViewById(R.id.change_profile_title_spinner)).setSelection(4);
		// Turned while the update is sent.
		ChangeProfileActivity turned = rotateDuringCall(screen, () -> click(change, R.id.logon_button));
		// The values are checked only after the turned screen has closed, since the update result
		// arrives after the rotation.
		waitFor(turned::isFinishing);
		assertEquals("Samuel", text(profile, R.id.user_profile_first_name));
		assertEquals("Bath", text(profile, R.id.user_profile_city));
		// Position 4 of the title spinner is expected to read Dr.
		assertEquals("Dr", text(profile, R.id.user_profile_title));

		// Reopening without logging on again fetches the profile anew. This shows the service kept
		// the changed fields and left the untouched ones as they were.
		UserProfileActivity again = profile(menu, false);
		assertEquals("Samuel", text(again, R.id.user_profile_first_name));
		assertEquals("Bath", text(again, R.id.user_profile_city));
		assertEquals("Dr", text(again, R.id.user_profile_title));
		assertEquals("Taylor", text(again, R.id.user_profile_last_name));
		assertEquals("40", text(again, R.id.user_profile_age));
		assertEquals("United Kingdom", text(again, R.id.user_profile_licence_country));
		assertEquals("12 High Street", text(again, R.id.user_profile_address1));
	}

	@Test
	public void changeProfileChecksNamesAndEmailAndShowsARefusal() {
		MainMenuActivity menu = start(MainMenuActivity.class);
		UserProfileActivity profile = profile(menu);
		click(profile, R.id.user_profile_change_details_button);
		ChangeProfileActivity change = next(profile, ChangeProfileActivity.class);
		// Empty first name, last name and email each give their own error, checked in that order.
		type(change, R.id.change_profile_first_name, "");
		click(change, R.id.logon_button);
		assertEquals(app.getString(R.string.change_profile_first_name_error), alert());
		type(change, R.id.change_profile_first_name, "Sam");
		type(change, R.id.change_profile_last_name, "");
		click(change, R.id.logon_button);
		assertEquals(app.getString(R.string.change_profile_last_name_error), alert());
		type(change, R.id.change_profile_last_name, "Taylor");
		type(change, R.id.change_profile_email_address, "");
		click(change, R.id.logon_button);
		assertEquals(app.getString(R.string.change_profile_email_address_error), alert());
		type(change, R.id.change_profile_email_address, "not-an-email");
		click(change, R.id.logon_button);
		// A malformed but non-empty email passes the screen's check and is refused by the service
		// with change_profile_update_fail.
		assertEquals(app.getString(R.string.change_profile_update_fail), alert());
		service.stop();
		click(change, R.id.logon_button);
		assertEquals(app.getString(R.string.no_network), alert());
		// The failed attempts leave the profile screen showing the original email.
		assertEquals(DEMO, text(profile, R.id.user_profile_email_address));
	}

	@Test
	public void changePasswordChecksThenTheNewPasswordLogsOn() {
		MainMenuActivity menu = start(MainMenuActivity.class);
		UserProfileActivity profile = profile(menu);
		click(profile, R.id.user_profile_change_password_button);
		ActivityController<ChangePasswordActivity> screen = nextScreen(profile, ChangePasswordActivity.class);
		ChangePasswordActivity first = screen.get();
		// Checks run in order: empty password, empty confirm, mismatched pair, then the service's
		// length rule.
		click(first, R.id.logon_button);
		assertEquals(app.getString(R.string.change_password_password_error), alert());
		type(first, R.id.change_password_password, "newpass1");
		click(first, R.id.logon_button);
		assertEquals(app.getString(R.string.change_password_confirm_error), alert());
		type(first, R.id.change_password_confirm, "newpass2");
		click(first, R.id.logon_button);
		assertEquals(app.getString(R.string.change_password_password_not_equal_error), alert());
		type(first, R.id.change_password_password, "abc");
		type(first, R.id.change_password_confirm, "abc");
		click(first, R.id.logon_button);
		// "abc" passes the local checks (present and equal), so this length refusal is the
		// service's reply.
		assertEquals("The password must be at least 6 characters long.", alert());
		type(first, R.id.change_password_password, "newpass1");
		type(first, R.id.change_password_confirm, "newpass1");
		// Turned while the change is sent.
		ChangePasswordActivity turned = rotateDuringCall(screen, () -> click(first, R.id.logon_button));

		// A successful change ends on the main menu logged off, so the test carries on from that
		// new menu instance.
		MainMenuActivity home = next(turned, MainMenuActivity.class);
		assertEquals(View.VISIBLE, home.findViewById(R.id.create_account_button).getVisibility());
		// The old password is refused, and the new one then logs on as Sam.
		logOn(home, DEMO, "demo123");
		assertEquals(app.getString(R.string.logon_fail), alert());
		logOn(home, DEMO, "newpass1");
		assertLoggedOn(home, "Sam");
	}

	@Test
	public void deleteAccountAfterConfirmLogsOffAndTheAccountIsGone() {
		MainMenuActivity menu = start(MainMenuActivity.class);
		logOn(menu, DEMO, "demo123");
		assertLoggedOn(menu, "Sam");
		shadowOf(menu).clickMenuItem(R.id.user_profile);
		ActivityController<UserProfileActivity> screen = nextScreen(menu, UserProfileActivity.class);
		click(screen.get(), R.id.user_profile_delete_account_button);
		// Turned while the delete is sent.
		UserProfileActivity turned = rotateDuringCall(screen, () -> confirm(app.getString(R.string.user_profile_delete_account_message)));

		// After deletion the app returns to a logged-off main menu.
		MainMenuActivity home = next(turned, MainMenuActivity.class);
		assertEquals(View.VISIBLE, home.findViewById(R.id.create_account_button).getVisibility());
		assertEquals(app.getString(R.string.logon_button_text), text(home, R.id.logon_button));
		logOn(home, DEMO, "demo123");
		// A refused log-on with the demo credentials shows the account is gone.
		assertEquals(app.getString(R.string.logon_fail), alert());
	}

	// ---------------------------------------------------------------------------------------------

	private void assertLoggedOn(MainMenuActivity menu, String firstName) {
		// Logged on means the create-account button is hidden, the subtitle is shown, and the
		// log-on button reads as log off.
		assertEquals(View.GONE, menu.findViewById(R.id.create_account_button).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.logon_subtitle).getVisibility());
		// The subtitle is the logon_logged_on_text resource formatted with the first name.
		assertEquals(String.format(app.getString(R.string.logon_logged_on_text), firstName), text(menu, R.id.logon_subtitle));
		assertEquals(app.getString(R.string.logon_logoff_button_text), text(menu, R.id.logon_button));
	}

	/** Logs on as the demo account and opens the profile from the action bar. */
	private UserProfileActivity profile(MainMenuActivity menu) {
		return profile(menu, true);
	}

	/**
	 * With logOn false the menu must already be logged on; a test uses this to reopen the profile
	 * without logging on again.
	 */
	private UserProfileActivity profile(MainMenuActivity menu, boolean logOn) {
		if (logOn) {
			logOn(menu, DEMO, "demo123");
			assertLoggedOn(menu, "Sam");
		}
		// The profile is opened from the menu item user_profile, not from a button.
		shadowOf(menu).clickMenuItem(R.id.user_profile);
		return next(menu, UserProfileActivity.class);
	}

	/** Waits for a message dialog (not a progress dialog), closes it and gives its text. */
}
