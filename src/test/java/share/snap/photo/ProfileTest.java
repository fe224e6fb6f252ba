/*
 * Robolectric tests of the profile pages: the logged-in profile and its picture, the edit form's
 * checks and saves, the list of one's uploads, the guest profile, and the pages with the site
 * stopped. Each test logs in as a user or guest, usually seeds the site through call and upload,
 * switches to tab 3, and compares the screen with the site's replies. save() fills all four edit
 * fields and returns the resulting alert's text. rows() checks the upload list's row count and
 * lays the list out so its rows can be read.
 */
package share.snap.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.fakes.BaseCursor;

/** The profile and its picture, editing it, one's uploads, the guest profile. */
public class ProfileTest extends AppTest {

	@Test
	public void profileShowsUserAndChangesPicture() throws Exception {
		register("Ann", "ann@site.com", "secret1");
		String id = user();
		call("createalbum.php?id=" + id + "&albumname=Trip");
		upload(id, "red", "", "0", Color.RED);
		tab(3);
		assertTrue(page() instanceof UserProfile);
		assertEquals("Ann", text(R.id.txtUserName));
		assertEquals("ann@site.com", text(R.id.txtEmailID));
		assertEquals("Albums : 1", text(R.id.txtAlbums));
		assertEquals("Photos : 1", text(R.id.txtPics));
		assertEquals("Videos : 0", text(R.id.txtVdos));

		click(R.id.userPic);
		// peek reads the chooser's wrapped GET_CONTENT intent without taking it off the
		// started-activity queue.
		Intent get = shadowOf(main).peekNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
		Uri pic = picture(Color.GREEN);
		// The host's media store: the picture's file path, in the one column (DATA) asked for.
		shadowOf(main.getContentResolver()).setCursor(pic, new BaseCursor() {
			// Every column name maps to index 0 and every read returns the picture's path, which
			// is all the app's lookup needs.
			public int getColumnIndexOrThrow(String column) {
				return 0;
			}
			public int getColumnIndex(String column) {
				return 0;
			}
			public boolean moveToFirst() {
				return true;
			}
			public String getString(int column) {
				return pic.getPath();
			}
		});
		pick(pic);
		assertEquals(Color.GREEN, shown((ImageView) view(R.id.userPic)));
		// The chosen picture is stored on the site as <user id>.png.
		assertEquals(id + ".png", call("userprofile.php?id=" + id).getJSONObject(0).getString("Pic"));
		// Switching tabs reloads the profile from the site, and the new picture is still shown.
		tab(0);
		tab(3);
		assertEquals(Color.GREEN, shown((ImageView) view(R.id.userPic)));

		// A picture the media store has no row for (the resolver gives no cursor) is taken too.
		click(R.id.userPic);
		pick(picture(Color.BLUE));
		assertEquals(Color.BLUE, shown((ImageView) view(R.id.userPic)));
	}

	@Test
	public void editProfileChangesNameAndPassword() throws Exception {
		register("Ann", "ann@site.com", "secret1");
		tab(3);
		click(R.id.btnEditProfile);
		assertEquals("Ann", text(R.id.txtUserNameEdit));
		type(R.id.txtUserNameEdit, "Ann Lee");
		type(R.id.editnewold, "secret1");
		type(R.id.editnewpwd, "secret2");
		type(R.id.editconfirmpwd, "secret2");
		click(R.id.btnSave);
		assertEquals("Your Profile Changed Successfully.", toast());
		assertEquals("Login as Ann Lee", ((TextView) main.findViewById(R.id.txtuserlogin)).getText().toString());
		assertTrue(page() instanceof UserProfile);
		assertEquals("Ann Lee", text(R.id.txtUserName));
		// The new password logs in with the new name, while the old one gets UserId "0", the
		// site's answer to a failed login.
		assertEquals("Ann Lee", call("login.php?email=ann@site.com&pwd=secret2").getJSONObject(0).getString("Name"));
		assertEquals("0", call("login.php?email=ann@site.com&pwd=secret1").getJSONObject(0).getString("UserId"));
	}

	@Test
	public void editProfileChecksNameAndPasswords() throws Exception {
		register("Ann", "ann@site.com", "secret1");
		tab(3);
		click(R.id.btnEditProfile);
		// Names of 2 and 11 characters are refused, so 3 to 10 are allowed.
		assertEquals("Please Enter Name.", save("", "", "", ""));
		assertEquals("Please Enter 'Profile Name' with Minimum 3 & Maximum 10 character", save("Al", "", "", ""));
		assertEquals("Please Enter 'Profile Name' with Minimum 3 & Maximum 10 character", save("Annabella L", "", "", ""));
		assertEquals("Old Password is WRONG.", save("Ann", "secret9", "secret2", "secret2"));
		assertEquals("Enter another Password.", save("Ann", "secret1", "secret1", "secret1"));
		assertEquals("Entered Passwords not Match.", save("Ann", "secret1", "secret2", "secret3"));
		assertEquals("Please Enter Passwords.", save("Ann", "secret1", "", ""));
		// Old "abc" is wrong, yet the length message wins, so the 6-character check on the new
		// password runs before the old password is checked.
		assertEquals("Please Enter Password with 6 minimum character.", save("Ann", "abc", "abcd", "abcd"));
		// The site hands out no password, and changes none without the right old one.
		assertFalse(call("userprofile.php?id=" + user()).getJSONObject(0).has("Password"));
		assertEquals("false", call("userprofile.php?editid=" + user() + "&pwd=secret5&opwd=secret9").getJSONObject(0).getString("edt"));
		assertEquals("Ann", call("login.php?email=ann@site.com&pwd=secret1").getJSONObject(0).getString("Name"));
		save("Ann", "", "", "");
		assertEquals("No change is made.", toast());
		assertTrue(page() instanceof UserProfile);
	}

	/**
	 * Types all four fields, even empty ones, so no earlier value is kept; it then taps Save and
	 * returns the last alert's text, or null when no alert was shown.
	 */
	String save(String name, String old, String pwd, String confirm) {
		type(R.id.txtUserNameEdit, name);
		type(R.id.editnewold, old);
		type(R.id.editnewpwd, pwd);
		type(R.id.editconfirmpwd, confirm);
		click(R.id.btnSave);
		return alert() == null ? null : alertText();
	}

	@Test
	public void myUploadsListsThemAndOpensDetail() throws Exception {
		register("Ann", "ann@site.com", "secret1");
		String id = user();
		call("createalbum.php?id=" + id + "&albumname=Trip");
		upload(id, "red", "", "1", Color.RED);
		upload(id, "blue", "", "0", Color.BLUE);
		tab(3);
		click(R.id.btnUploads);
		// Rows come newest first, blue above red; blue has no album, so its album label is empty.
		ListView list = rows(2);
		View first = list.getChildAt(0);
		assertEquals("blue", ((TextView) first.findViewById(R.id.Title)).getText());
		assertEquals("", ((TextView) first.findViewById(R.id.SubDetail2)).getText());
		View second = list.getChildAt(1);
		assertEquals("red", ((TextView) second.findViewById(R.id.Title)).getText());
		assertEquals("Trip", ((TextView) second.findViewById(R.id.SubDetail2)).getText());
		assertEquals(call("userprofile.php?id4ups=" + id).getJSONObject(1).getString("UploadDateTime"),
				((TextView) second.findViewById(R.id.SubDetail1)).getText());
		// The thumbnail loads in the background, so the test waits for it before checking.
		waitUntil(() -> shown((ImageView) second.findViewById(R.id.containt)) == Color.RED);
		assertEquals(Color.RED, shown((ImageView) second.findViewById(R.id.containt)));

		list.performItemClick(second, 1, 1);
		idle();
		assertTrue(page() instanceof DetailPage);
		assertEquals("red", text(R.id.Txt_Imgtitle));
		back();
		assertEquals("red", ((TextView) rows(2).getChildAt(1).findViewById(R.id.Title)).getText());
	}

	@Test
	public void noUploadsOffersTheUploadTab() {
		register("Ann", "ann@site.com", "secret1");
		tab(3);
		click(R.id.btnUploads);
		assertEquals("You have No Uploads\nWould you like to upload ?", alertText());
		alertButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(page() instanceof UploadTab);
	}

	@Test
	public void guestProfileShowsVisitsUploadsAndRegister() throws Exception {
		// The site counts one use when the guest is created and another when the app logs in,
		// hence '2 times'.
		call("guestlogin.php?email=g@site.com");
		loginAsGuest("g@site.com");
		upload(user(), "red", "", "0", Color.RED);
		tab(3);
		assertTrue(page() instanceof GuestProfile);
		assertEquals("g@site.com", text(R.id.txtGuestEmailIDG));
		assertEquals("Photos : 1 & Videos : 0", text(R.id.txtTotUplodsG));
		assertEquals("You have used this Guest Account 2 times.", text(R.id.txtVcsG));
		click(R.id.btnUplodsG);
		assertEquals("red", ((TextView) rows(1).getChildAt(0).findViewById(R.id.Title)).getText());
		back();
		click(R.id.btnRegG);
		assertTrue(page() instanceof RegistrationPage);
		// With the site stopped, going back from registration still shows the guest profile.
		site.stop();
		back();
		assertTrue(page() instanceof GuestProfile);
	}

	/** With the site gone the profile pages still open, and the uploads page doesn't say "No Uploads". */
	@Test
	public void stoppedSiteLeavesProfilePagesUp() {
		register("Ann", "ann@site.com", "secret1");
		site.stop();
		tab(0);
		tab(3);
		assertTrue(page() instanceof UserProfile);
		click(R.id.btnUploads);
		// The list never loaded, so it has no adapter, and the last alert, the place a 'No
		// Uploads' offer would appear, is not showing.
		assertNull(((ListView) view(R.id.listViewUploads)).getAdapter());
		assertFalse(alert().isShowing());
		back();
		click(R.id.btnEditProfile);
		assertTrue(page() instanceof UserEditProfile);
	}

	/** The upload list, laid out, after checking it holds n rows. */
	ListView rows(int n) {
		// Measuring with unspecified sizes and laying the list out at 480 by 800 makes the
		// ListView create its row views; before that, getChildAt finds none.
		ListView list = view(R.id.listViewUploads);
		assertEquals(n, list.getAdapter().getCount());
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		return list;
	}
}
