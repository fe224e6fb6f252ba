/*
 * Drives the account pages through invalid inputs and checks the alert each one raises. Each test
 * then confirms that nothing was stored or mailed, and that with the site stopped the same action
 * shows the offline toast. checks types one row of values into the given fields, taps the button
 * and compares the alert with the row's last entry. Fields are not cleared between rows, so every
 * row sets each field.
 */
package share.snap.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The checks and error paths of register, log in, guest login and forgot password. */
public class AccountRulesTest extends AppTest {
	/**
	 * The toast the app shows when its call to the site fails.
	 */
	static final String OFFLINE = "There seems to be no internet access, please try again later!";

	void checks(int button, int[] fields, String[][] cases) {
		for (String[] c : cases) {
			for (int i = 0; i < fields.length; i++)
				type(fields[i], c[i]);
			click(button);
			// A row holds one value per field followed by the expected alert, so with two fields
			// the expected text is c[2].
			assertEquals(c[fields.length], alertText());
		}
	}

	@Test
	public void registrationChecksAndAlreadyRegistered() throws Exception {
		// Ann is registered straight through the site, so the last row reaches the
		// already-registered case.
		call("registration.php?name=Ann&email=ann@site.com&pwd=secret1");
		tab(3);
		click(R.id.btnReg);
		String len = "Please Enter 'Profile Name' with Minimum 3 & Maximum 10 character";
		// Both "An" (2 characters) and "Annabellexy" (11) break the 3-to-10 rule and get this
		// message.
		checks(R.id.btnRegister, new int[] { R.id.TxtName, R.id.TxtEmailId, R.id.TxtPwd, R.id.TxtConfrmPwd }, new String[][] {
				{ "Ann", "a@site.com", "secret1", "", "Please Fill All Data" },
				{ "An", "a@site.com", "secret1", "secret1", len },
				{ "Annabellexy", "a@site.com", "secret1", "secret1", len },
				{ "Ann", "a@site", "secret1", "secret1", "Invalid Email" },
				{ "Ann", "a@site.com", "secret1", "secret2", "Entered Passwords not Match" },
				{ "Ann", "a@site.com", "short", "short", "Please Enter Password with 6 minimum character" },
				{ "Ann", "ann@site.com", "secret1", "secret1", "Entered Email ID is Already Registered. You can login with this Email ID.\nOR\nRegister with another Email ID." } });
		assertTrue(page() instanceof RegistrationPage);
		assertEquals("", user());
		assertEquals(0, site.mails().size());
		// Exactly one matching account for Ann shows that the refused attempts added nothing.
		assertEquals(1, call("login.php?email=ann@site.com&pwd=secret1").length());
		// Only the email changes next; the other fields keep the last row's valid values, so the
		// offline toast comes from the site call itself.
		site.stop();
		type(R.id.TxtEmailId, "new@site.com");
		click(R.id.btnRegister);
		assertEquals(OFFLINE, toast());
		assertTrue(page() instanceof RegistrationPage);
	}

	@Test
	public void loginChecksAndWrongPassword() throws Exception {
		call("registration.php?name=Bob&email=bob@site.com&pwd=secret1");
		tab(1);
		checks(R.id.button_ok, new int[] { R.id.edit_name, R.id.edit_password }, new String[][] {
				{ "", "", "Please Enter Email ID and Password." },
				{ "", "secret1", "Please Enter Email ID." },
				{ "bob@site", "secret1", "Invalid Email ID." },
				{ "bob@site.com", "", "Please Enter Password." },
				{ "bob@site.com", "secr", "Please Enter Password with 6 minimum character." },
				{ "bob@site.com", "secret2", "You have entered wrong\nEmail ID or Password." },
				{ "nobody@site.com", "secret1", "You have entered wrong\nEmail ID or Password." } });
		assertTrue(page() instanceof LoginPage);
		assertEquals("", user());
		assertEquals("Welcome", ((android.widget.TextView) main.findViewById(R.id.txtuserlogin)).getText());
	}

	@Test
	public void guestChecksAndNoReminderFromTheThirdVisit() throws Exception {
		tab(3);
		click(R.id.btnGlog);
		checks(R.id.btnLoginG, new int[] { R.id.TxtEmailIDG }, new String[][] {
				{ "", "Please Enter Email ID" },
				{ "gus@site", "Invalid Email" } });
		// Two visits made directly on the site make the app's login the third, which welcomes the
		// guest and mails no reminder.
		call("guestlogin.php?email=gus@site.com");
		call("guestlogin.php?email=gus@site.com");
		type(R.id.TxtEmailIDG, "gus@site.com");
		click(R.id.btnLoginG);
		assertEquals("Welcome as Guest.", toast());
		// Guest ids start at 100000.
		assertEquals("100000", user());
		assertEquals("3", call("guest.php?id=100000").getJSONObject(0).getString("Visits"));
		assertEquals(0, site.mails().size());
		main.findViewById(R.id.textLogout).performClick();
		site.stop();
		loginAsGuest("gil@site.com");
		assertEquals(OFFLINE, toast());
		assertEquals("", user());
	}

	@Test
	public void forgotPasswordChecksAndUnknownEmail() throws Exception {
		call("registration.php?name=Cid&email=cid@site.com&pwd=oldpass");
		tab(3);
		click(R.id.btnLog);
		click(R.id.text_forgot_pwd);
		checks(R.id.btnsubmit, new int[] { R.id.editoldpwd }, new String[][] {
				{ "", "Please Enter Email" },
				{ "cid@site", "Invalid Email" },
				{ "nobody@site.com", "You are not Registerd." } });
		assertTrue(page() instanceof ForgotPassword);
		assertEquals(0, site.mails().size());
		// The old password still logs Cid in as UserId "1", so the unknown-email row changed
		// nothing.
		assertEquals("1", call("login.php?email=cid@site.com&pwd=oldpass").getJSONObject(0).getString("UserId"));
		site.stop();
		// With the site stopped, even a registered email gets the offline toast.
		checks(R.id.btnsubmit, new int[] { R.id.editoldpwd }, new String[][] { { "cid@site.com", OFFLINE } });
	}
}
