/*
 * Runs the successful account flows end to end. Each test acts through the app, then checks the
 * toast, the header, the saved user id and the page shown. It also checks the mails the site
 * recorded and the site's own data, fetched by calling the site directly.
 */
package share.snap.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Register, log in, guest login, forgot password, log out. */
public class AccountTest extends AppTest {

	/** The header line: "Welcome|Not Login" or "Login as NAME|Logout". */
	String header() {
		return ((TextView) main.findViewById(R.id.txtuserlogin)).getText() + "|"
				+ ((TextView) main.findViewById(R.id.textLogout)).getText();
	}

	/** Fills in and submits the Login page on show. */
	void login(String email, String pwd) {
		type(R.id.edit_name, email);
		type(R.id.edit_password, pwd);
		click(R.id.button_ok);
	}

	@Test
	public void registerLogsInAndMailsWelcome() throws Exception {
		register("Ann Lee", "ann@site.com", "secret1");
		assertEquals("You are Registered successfully", toast());
		assertEquals("Login as Ann Lee|Logout", header());
		assertEquals("1", user());
		assertTrue(page() instanceof SearchTab);
		assertEquals(List.of("to ann@site.com: welcome to Share MySnap, Ann Lee, you are registered"), site.mails());
		assertEquals("Ann Lee", call("login.php?email=ann@site.com&pwd=secret1").getJSONObject(0).getString("Name"));
	}

	@Test
	public void loginFromUploadAndStuff() throws Exception {
		// The password holds "&" and "=", so the login below passes only if the app's request
		// keeps them intact.
		call("registration.php?name=Bob&email=bob@site.com&pwd=p%26ss%3Dw0rd");
		tab(1);
		assertTrue(page() instanceof LoginPage);
		tab(3);
		click(R.id.btnLog);
		login("bob@site.com", "p&ss=w0rd");
		assertEquals("Login successfully.", toast());
		assertEquals("Login as Bob|Logout", header());
		assertEquals("1", user());
		// While logged in, tab 1 shows the Upload tab and tab 3 the user's profile, where logged
		// out they show the Login page and the Stuff tab.
		tab(1);
		assertTrue(page() instanceof UploadTab);
		tab(3);
		assertTrue(page() instanceof UserProfile);
		// A new MainTabActivity still shows Bob, so the login outlives the activity through the
		// saved settings.
		main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		assertEquals("Login as Bob|Logout", header());
	}

	@Test
	public void guestLoginCountsVisitAndRemindsToRegister() throws Exception {
		loginAsGuest("gus@site.com");
		assertEquals("You should Register.", toast());
		assertEquals("Login as Guest|Logout", header());
		assertEquals("100000", user());
		// The site counts guest visits from 1 on the first login.
		assertEquals("1", call("guest.php?id=100000").getJSONObject(0).getString("Visits"));
		assertEquals(List.of("to gus@site.com: you have visited 1 times as a guest, please register"), site.mails());
		tab(3);
		assertTrue(page() instanceof GuestProfile);
	}

	@Test
	public void forgotPasswordMailsANewOneThatLogsIn() throws Exception {
		call("registration.php?name=Cid&email=cid@site.com&pwd=oldpass");
		tab(3);
		click(R.id.btnLog);
		click(R.id.text_forgot_pwd);
		type(R.id.editoldpwd, "cid@site.com");
		click(R.id.btnsubmit);
		assertTrue(page() instanceof LoginPage);
		assertEquals(1, site.mails().size());
		String mail = site.mails().get(0), prefix = "to cid@site.com: your new password is ";
		assertTrue(mail, mail.startsWith(prefix));
		// The new password is whatever follows the prefix in the recorded mail.
		String pwd = mail.substring(prefix.length());
		// UserId "0" marks a failed login, so the old password no longer works.
		assertEquals("0", call("login.php?email=cid@site.com&pwd=oldpass").getJSONObject(0).getString("UserId"));
		login("cid@site.com", pwd);
		assertEquals("Login as Cid|Logout", header());
		// The forgot-password lookup returns no Password field.
		assertFalse(call("login.php?frgt=cid@site.com").getJSONObject(0).has("Password"));
	}

	@Test
	public void logoutFromHeaderAndProfile() throws Exception {
		register("Dee", "dee@site.com", "secret1");
		main.findViewById(R.id.textLogout).performClick();
		idle();
		// showedToast searches every toast shown so far, not just the latest one.
		assertTrue(ShadowToast.showedToast("You are Logout successfully..."));
		assertEquals("Welcome|Not Login", header());
		assertEquals("", user());
		assertTrue(page() instanceof TopTen);
		tab(3);
		assertTrue(page() instanceof StuffTab);

		click(R.id.btnLog);
		login("dee@site.com", "secret1");
		tab(3);
		assertTrue(page() instanceof UserProfile);
		// The profile page's own logout button has the same effect as the header's.
		click(R.id.btnLogout);
		assertEquals("You are Logout successfully...", toast());
		assertEquals("Welcome|Not Login", header());
		assertEquals("", user());
		tab(3);
		assertTrue(page() instanceof StuffTab);
		tab(1);
		assertTrue(page() instanceof LoginPage);
	}
}
