/*
 * Robolectric tests of the detail page's rules. Each test seeds the test site directly with HTTP
 * calls, then opens the first Home upload with open() and drives the page's buttons and dialogs.
 * An account made by guest() can own uploads and write comments while the app stays logged out,
 * and the login prompts depend on that. Some tests stop the shared site partway through and then
 * check that later actions neither crash nor report success, reading both the screen and the
 * site's own replies.
 */
package share.snap.photo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.VideoView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules of the detail page: login needed, comment checks, the uploader's menu, videos. */
public class DetailRulesTest extends OnDetail {

	/**
	 * Creates a guest account on the site and returns its GuestId, which later calls use as an
	 * uploader or commenter id; it does not log the app in.
	 */
	String guest() throws Exception {
		return call("guestlogin.php?email=g@site.com").getJSONObject(0).getString("GuestId");
	}

	void loginAsked(String message) {
		assertEquals("Would you like to Login ?", shadowOf(alert()).getTitle());
		assertEquals(message, alertText());
	}

	@Test
	public void rateCommentAndDownloadNeedLogin() throws Exception {
		String g = guest();
		upload(g, "red", "", "0", Color.RED);
		for (int i = 1; i <= 6; i++)
			call("detailpage.php?cmtupid=1&cmtusr=" + g + "&cmtmsg=c" + i);
		open();
		// Each button must stop at the prompt, whose message quotes that button's own label; the
		// negative button closes the prompt so the next button can be tried.
		for (int b : new int[] { R.id.btnRate, R.id.btnComment, R.id.btnDownload }) {
			click(b);
			loginAsked("To '" + text(b) + "' this content,\nyou have to login...");
			alertButton(AlertDialog.BUTTON_NEGATIVE);
		}
		// Declining left the site unchanged: 'no' means g has not rated upload 1, and only the six
		// seeded comments exist.
		assertEquals("no", call("detailpage.php?upid=1&uid=" + g).getJSONObject(0).getString("Rate"));
		assertEquals(6, call("detailpage.php?id4cmt=1").length());
		// The comment count opens the all-comments page, whose post button uses its own prompt
		// wording; accepting that prompt leads to StuffTab instead of posting.
		click(R.id.Txt_Comment);
		click(R.id.btnCmnt);
		loginAsked("To Post Comment on this content,\nyou have to login");
		alertButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(page() instanceof StuffTab);
	}

	@Test
	public void commentsMustBeShortAndNotEmpty() throws Exception {
		register("Ann", "ann@site.com", "secret1");
		upload("1", "red", "", "0", Color.RED);
		open();
		click(R.id.btnComment);
		EditText msg = ShadowDialog.getLatestDialog().findViewById(R.id.txtMsg);
		post("");
		assertEquals("Please Enter Comment.", msg.getError());
		// A 201-character comment is refused as too long, and like the empty one it keeps the
		// dialog open and sends nothing to the site.
		post("x".repeat(201));
		assertEquals("Please Enter short Comment.", msg.getError());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("0 Comments", text(R.id.Txt_Comment));
		assertEquals(0, call("detailpage.php?id4cmt=1").length());
	}

	@Test
	public void allCommentsPagePostsEditsAndDeletesOwnOnly() throws Exception {
		String g = guest();
		register("Ann", "ann@site.com", "secret1");
		upload(g, "red", "", "0", Color.RED);
		for (int i = 1; i <= 6; i++)
			call("detailpage.php?cmtupid=1&cmtusr=" + g + "&cmtmsg=c" + i);
		open();
		click(R.id.Txt_Comment);
		click(R.id.btnCmnt);
		// &, # and % carry meaning in a query string, so the third text coming back unchanged
		// shows it was sent encoded; the first two texts are refused just as they are on the
		// detail page.
		post("");
		post("x".repeat(201));
		post("mine & #1 50%");
		assertEquals("7 Comments", text(R.id.textTotCmnts));
		assertEquals(Arrays.asList("c1", "c2", "c3", "c4", "c5", "c6", "mine & #1 50%"), comments(R.id.AllCommentLinearLayout));
		ViewGroup list = view(R.id.AllCommentLinearLayout);
		// The first comment is g's, so its row has no edit icon; only Ann's row 6, the seventh
		// comment, has one.
		assertNull(list.getChildAt(0).findViewWithTag("edit"));
		icon(R.id.AllCommentLinearLayout, 6, "edit");
		post("mine & #2 50%");
		assertEquals("mine & #2 50%", call("detailpage.php?id4cmt=1").getJSONObject(6).getString("CmntDesc"));
		icon(R.id.AllCommentLinearLayout, 6, "delete");
		alertButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals("6 Comments", text(R.id.textTotCmnts));
		assertEquals(6, call("detailpage.php?id4cmt=1").length());

		// the site goes away: nothing crashes, nothing is shown as done
		click(R.id.btnCmnt);
		// One more comment is posted while the site is still up, so row 6 exists for the edit and
		// delete that are tried after the stop.
		post("mine");
		site.stop();
		icon(R.id.AllCommentLinearLayout, 6, "edit");
		post("mine again");
		icon(R.id.AllCommentLinearLayout, 6, "delete");
		alertButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Comment Posted Successfully.", toast());
		back();
		click(R.id.Txt_Comment);
		click(R.id.btnCmnt);
		post("mine too");
		assertEquals(0, ((ViewGroup) view(R.id.AllCommentLinearLayout)).getChildCount());
		assertEquals("Comment Posted Successfully.", toast());
	}

	/** A reply that can't be read (upload gone, picture broken, site stopped) is no success and no crash. */
	@Test
	public void whatCouldNotBeReadIsNoSuccessAndNoCrash() throws Exception {
		register("Ann", "ann@site.com", "secret1");
		upload("1", "gone", "", "0", Color.RED);
		tab(2);
		tab(0);
		// The upload is deleted after Home has loaded, which leaves a stale grid cell, so the tap
		// opens an upload the site no longer has.
		call("detailpage.php?dltupid=1");
		((GridView) view(R.id.top10Gridview)).performItemClick(null, 0, 0);
		idle();
		// menu fails with an AssertionError when the item is absent, so this shows that the empty
		// reply produced no uploader menu.
		assertThrows(AssertionError.class, () -> menu("Edit"));
		click(R.id.btnDownload);
		assertEquals("downloading fail.", toast());
		back();
		// Posts upload 2 straight to upload.php as form fields, with image data the download can't
		// read; reading the reply stream is what makes the request run.
		HttpURLConnection c = (HttpURLConnection) new URL(site.url() + "upload.php").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write("image=AAAA&type=Image&title=broken&id=1".getBytes());
		c.getInputStream().close();
		open();
		ShadowToast.reset();
		click(R.id.btnDownload);
		assertEquals("downloading fail.", toast());
		assertNotEquals("Image downloaded Successfully.", alertText());

		back();
		call("detailpage.php?dltupid=2");
		upload("1", "red", "", "0", Color.RED);
		call("detailpage.php?cmtupid=3&cmtusr=1&cmtmsg=c1");
		open();
		// The rating dialog opens while the site is up, and the site then stops, so only the
		// Submit request fails; after this point no toast may appear at all.
		click(R.id.btnRate);
		Dialog rate = ShadowDialog.getLatestDialog();
		site.stop();
		ShadowToast.reset();
		rate.findViewById(R.id.btnSubmit).performClick();
		// No new dialog takes the rating dialog's place after the failed submit.
		click(R.id.btnRate);
		assertSame(rate, ShadowDialog.getLatestDialog());
		click(R.id.btnComment);
		post("hi");
		icon(R.id.CommentLinearLayout, 0, "edit");
		post("hello");
		icon(R.id.CommentLinearLayout, 0, "delete");
		alertButton(AlertDialog.BUTTON_POSITIVE);
		click(R.id.btnDownload);
		menu("Delete");
		alertButton(AlertDialog.BUTTON_POSITIVE);
		menu("Edit");
		type(R.id.TxtTitleEdt, "new");
		click(R.id.btnUploadEdt);
		back();
		assertTrue(page() instanceof DetailPage);
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void onlyTheUploaderEditsAndATitleIsNeeded() throws Exception {
		register("Ann", "ann@site.com", "secret1");
		upload(guest(), "theirs", "", "0", Color.BLUE);
		open();
		assertThrows(AssertionError.class, () -> menu("Edit"));
		assertThrows(AssertionError.class, () -> menu("Delete"));

		upload("1", "mine", "", "0", Color.RED);
		// The visit counted by this call ranks Ann's upload 2 above upload 1 on Home, so open()
		// picks it.
		call("detailpage.php?id=2");
		back();
		open();
		menu("Edit");
		type(R.id.TxtTitleEdt, "");
		click(R.id.btnUploadEdt);
		assertEquals("Please enter Image Title...", alertText());
		click(R.id.btnCancelEdt);
		menu("Delete");
		alertButton(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("mine", text(R.id.Txt_Imgtitle));
		assertEquals("mine", call("detailpage.php?id=2").getJSONObject(0).getString("UploadTitle"));
	}

	@Test
	public void aGuestsVideoShowsInTheVideoView() throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(site.url() + "upload.php").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("image=AAAA&type=Video&title=clip&id=" + guest()).getBytes());
		c.getInputStream().close();
		open();
		// A guest uploader shows as ' Guest', with the same leading space as a name; no album
		// gives an empty label, and no description gives the placeholder.
		assertEquals(" Guest", text(R.id.Txt_Postedby));
		assertEquals("", text(R.id.Txt_Albumname));
		assertEquals("No Description...", text(R.id.Txt_Imgdescription));
		// For a video the image view is hidden, and the video view plays the site's
		// uploads/<id>.mp4 file, here upload 1.
		assertEquals(View.GONE, view(R.id.imageViewDetail).getVisibility());
		VideoView v = view(R.id.videoViewDetail);
		assertEquals(View.VISIBLE, v.getVisibility());
		assertEquals(site.url() + "uploads/1.mp4", shadowOf(v).getVideoURIString());
	}
}
