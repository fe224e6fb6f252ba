/*
 * Robolectric tests of the detail page when its actions succeed, checking each action on the
 * screen and on the test site. The actions covered are showing the content, rating, comments,
 * download with progress notifications and a wallpaper, share, copy link, zoom, and editing or
 * deleting one's own upload. OnDetail holds the steps these tests share with DetailRulesTest:
 * open() refreshes Home and taps its first cell, comments() reads each row's text, post() fills
 * and submits whichever dialog opened last, and icon() taps a row's edit or delete icon. count()
 * reads tallies the site keeps but no page shows, using reflection on the site object.
 */
package share.snap.photo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.net.Uri;
import android.os.Environment;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import java.io.File;
import java.util.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The content detail page and what it leads to. */
public class DetailTest extends OnDetail {

	/** A count the site keeps on an upload but never shows (shares, downloads). */
	int count(String field) throws Exception {
		// Reads the site's private uploads map by reflection and returns the named int field of
		// upload 1, the only upload it ever looks at; a missing field throws NoSuchFieldException.
		java.lang.reflect.Field f = site.getClass().getDeclaredField("uploads");
		f.setAccessible(true);
		Object up = ((Map<?, ?>) f.get(site)).get(1);
		f = up.getClass().getDeclaredField(field);
		f.setAccessible(true);
		return f.getInt(up);
	}

	/** Red, as a JPEG keeps it. */
	static boolean red(Bitmap b) {
		// Samples the centre pixel with a tolerance, because JPEG compression need not keep pure
		// red; 250,5,3 still counts, but 230,0,0 does not.
		int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		return Color.red(p) > 240 && Color.green(p) < 16 && Color.blue(p) < 16;
	}

	@Test
	public void detailShowsTheContent() throws Exception {
		register("Ann", "ann@site.com", "secret1");
		call("createalbum.php?id=1&albumname=Trips");
		upload("1", "red", "a red one", "1", Color.RED);
		for (int i = 1; i <= 6; i++)
			call("detailpage.php?cmtupid=1&cmtusr=1&cmtmsg=c" + i);
		open();
		assertEquals("red", text(R.id.Txt_Imgtitle));
		assertEquals(" Ann", text(R.id.Txt_Postedby));
		assertEquals("in Album ", text(R.id.textViewIn));
		assertEquals("Trips", text(R.id.Txt_Albumname));
		assertEquals("At " + call("userprofile.php?id4ups=1").getJSONObject(0).getString("UploadDateTime"), text(R.id.txt_Time));
		assertEquals("a red one", text(R.id.Txt_Imgdescription));
		assertEquals(" 0", text(R.id.txt_Rate));
		// The page shows the one visit its own opening counted, and the check's call below counts
		// a second visit, hence TotalVisits is 2.
		assertEquals(" 1", text(R.id.Txt_Visits));
		assertEquals("6 Comments", text(R.id.Txt_Comment));
		// With six comments, the page shows only the first five and then a 'See All Comments...'
		// row.
		assertEquals(Arrays.asList("c1", "c2", "c3", "c4", "c5", "See All Comments..."), comments(R.id.CommentLinearLayout));
		ViewGroup row = (ViewGroup) ((ViewGroup) view(R.id.CommentLinearLayout)).getChildAt(0); // comment 1: time beside the name, text below it
		// A row's children are name, time and text: the time starts at the name's right edge and
		// the text starts at the name's bottom.
		assertArrayEquals(new int[] {row.getChildAt(0).getRight(), row.getChildAt(0).getBottom()}, new int[] {row.getChildAt(1).getLeft(), row.getChildAt(2).getTop()});
		assertEquals(Color.RED, shown(view(R.id.imageViewDetail)));
		assertEquals(View.GONE, view(R.id.videoViewDetail).getVisibility());
		assertEquals("2", call("detailpage.php?id=1").getJSONObject(0).getString("TotalVisits"));
	}

	@Test
	public void rateOncePerUser() throws Exception {
		register("Ann", "ann@site.com", "secret1");
		upload("1", "red", "", "0", Color.RED);
		open();
		click(R.id.btnRate);
		Dialog d = ShadowDialog.getLatestDialog();
		((RatingBar) d.findViewById(R.id.ratingBar)).setRating(4);
		d.findViewById(R.id.btnSubmit).performClick();
		idle();
		assertEquals("Thanks for ratting '4.0' this content.", toast());
		assertEquals(" 4.0", text(R.id.txt_Rate));
		assertEquals("yes", call("detailpage.php?upid=1&uid=1").getJSONObject(0).getString("Rate"));
		// A second tap only toasts 'already rated' and opens no new dialog.
		click(R.id.btnRate);
		assertEquals("You have already rated this content.", toast());
		assertSame(d, ShadowDialog.getLatestDialog());
	}

	@Test
	public void postEditAndDeleteComments() throws Exception {
		register("Ann", "ann@site.com", "secret1");
		upload("1", "red", "", "0", Color.RED);
		open();
		click(R.id.btnComment);
		// + means a space in a query string, so this text coming back unchanged also shows it was
		// sent encoded.
		post("nice & #1 50%+");
		assertEquals("Comment Posted Successfully.", toast());
		assertEquals("1 Comments", text(R.id.Txt_Comment));
		assertEquals(Arrays.asList("nice & #1 50%+"), comments(R.id.CommentLinearLayout));
		icon(R.id.CommentLinearLayout, 0, "edit");
		assertEquals("nice & #1 50%+", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.txtMsg)).getText().toString());
		post("a & b #2 50%");
		assertEquals(Arrays.asList("a & b #2 50%"), comments(R.id.CommentLinearLayout));
		assertEquals("a & b #2 50%", call("detailpage.php?id4cmt=1").getJSONObject(0).getString("CmntDesc"));
		icon(R.id.CommentLinearLayout, 0, "delete");
		assertEquals("Are You sure want to Delete Comment ?", alertText());
		alertButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals("0 Comments", text(R.id.Txt_Comment));
		assertEquals(0, call("detailpage.php?id4cmt=1").length());

		for (int i = 1; i <= 6; i++)
			call("detailpage.php?cmtupid=1&cmtusr=1&cmtmsg=c" + i);
		back();
		open();
		((ViewGroup) view(R.id.CommentLinearLayout)).getChildAt(5).performClick();
		idle();
		assertTrue(page() instanceof DetailComments);
		assertEquals("6 Comments", text(R.id.textTotCmnts));
		assertEquals(Arrays.asList("c1", "c2", "c3", "c4", "c5", "c6"), comments(R.id.AllCommentLinearLayout));
	}

	/**
	 * Robolectric 4.18.1's own WallpaperManager shadow names SDK 36 classes, so WallpaperManager
	 * can't load on SDK 35 (NoClassDefFoundError): this one keeps what is set.
	 */
	@Implements(WallpaperManager.class)
	public static class Wall {
		/**
		 * Holds the bitmap last passed to setStream, so the test can check what the app set as
		 * wallpaper.
		 */
		static Bitmap set;

		@Implementation
		protected int setStream(java.io.InputStream in, Rect crop, boolean backup, int which) {
			// Decodes whatever stream the app sends and returns a non-zero wallpaper id, which the
			// platform method uses to signal success.
			set = BitmapFactory.decodeStream(in);
			return 1;
		}
	}

	@Test
	@Config(shadows = Wall.class)
	public void downloadSavesAndSetsWallpaper() throws Exception {
		register("Ann", "ann@site.com", "secret1");
		upload("1", "red", "", "0", Color.RED);
		open();
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// performClick without idling leaves the download's posted work queued, so the loop below
		// can run it one task at a time and see each progress text.
		view(R.id.btnDownload).performClick();
		List<String> seen = new ArrayList<>(), want = new ArrayList<>();
		for (int i = 0; i <= 100; i += 10)
			want.add(i + "% complete");
		want.add("Saved in the Snap Share folder.");
		Notification n = shadowOf(nm).getNotification(1);
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		// Records the notification text before each task and once more when the looper is idle;
		// add always returns true, so only an idle looper ends the loop.
		for (ShadowLooper l = shadowOf(android.os.Looper.getMainLooper()); seen.add(shadowOf(nm).getNotification(1).extras.getString(Notification.EXTRA_TEXT)) && !l.isIdle();)
			l.runOneTask();
		// LinkedHashSet drops repeats and keeps first-seen order, so a seen list of 0%, 0%, 10%
		// becomes 0%, 10%, to be compared against the eleven steps and the saved message.
		assertEquals(want, new ArrayList<>(new LinkedHashSet<>(seen)));
		n = shadowOf(nm).getNotification(1);
		assertEquals("Download complete", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(0, n.flags & Notification.FLAG_ONGOING_EVENT);
		// The file is saved as Snap Share/<upload id>.jpg under external storage.
		byte[] f = java.nio.file.Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "Snap Share/1.jpg").toPath());
		Bitmap b = BitmapFactory.decodeByteArray(f, 0, f.length);
		assertTrue(red(b));
		assertEquals("Content downloaded in your SD Card.", toast());
		// Android refuses this protected broadcast from an app
		assertTrue(shadowOf(main.getApplication()).getBroadcastIntents().stream().noneMatch(i -> Intent.ACTION_MEDIA_MOUNTED.equals(i.getAction())));
		assertEquals(1, count("downloads"));
		assertEquals("Image downloaded Successfully.", alertText());
		alertButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Image is Set as wallpaper.", toast());
		assertTrue(red(Wall.set));
	}

	@Test
	public void shareCopyLinkAndZoom() throws Exception {
		upload(call("guestlogin.php?email=g@site.com").getJSONObject(0).getString("GuestId"), "red", "", "0", Color.RED);
		String link = call("detailpage.php?id=1").getJSONObject(0).getString("shr");
		open();
		click(R.id.btnShare);
		// The share button starts a chooser, which carries the actual send intent in EXTRA_INTENT.
		Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(link, send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Short link of 'red' from Share MySnap", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(1, count("shares"));

		// Copy Link starts Clipbord, which copies the link and finishes itself once it is built
		// with that intent.
		menu("Copy Link");
		Intent copy = shadowOf(main).getNextStartedActivity();
		Activity a = Robolectric.buildActivity(Clipbord.class, copy).setup().get();
		assertTrue(a.isFinishing());
		assertEquals(link, ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
		assertTrue(alertText().startsWith("Short link copied in your clipboard,"));

		menu("Zoom");
		assertTrue(page() instanceof ZoomImage);
		// Zoom loads the site's zoomImage.php, with the image's URL encoded as its URL parameter.
		assertEquals(site.url() + "zoomImage.php?URL=" + Uri.encode(site.url() + "uploads/1.jpg"), shadowOf((WebView) view(R.id.webView1)).getLastLoadedUrl());
	}

	@Test
	public void editAndDeleteOwnUpload() throws Exception {
		register("Ann", "ann@site.com", "secret1");
		call("createalbum.php?id=1&albumname=Trips");
		upload("1", "red", "old", "0", Color.RED);
		open();
		menu("Edit");
		assertEquals("red", text(R.id.TxtTitleEdt));
		assertEquals("old", text(R.id.TxtDescEdt));
		type(R.id.TxtTitleEdt, "rose");
		type(R.id.TxtDescEdt, "new text");
		click(R.id.btnUploadEdt);
		assertEquals("Content updated Successfully", toast());
		assertTrue(page() instanceof DetailPage);
		assertEquals("rose", text(R.id.Txt_Imgtitle));
		assertEquals("new text", text(R.id.Txt_Imgdescription));
		assertEquals("Trips", text(R.id.Txt_Albumname));

		menu("Delete");
		assertEquals("Are You sure want to Delete 'rose' ?", alertText());
		alertButton(AlertDialog.BUTTON_POSITIVE);
		// showedToast matches any toast shown, not just the latest one.
		assertTrue(ShadowToast.showedToast("'rose' Deleted Successfully"));
		assertTrue(page() instanceof TopTen);
		assertEquals(0, call("detailpage.php?id=1").length());
	}
}

/** What the detail page tests do there. */
abstract class OnDetail extends AppTest {

	/** Opens the first upload on Home. */
	void open() {
		// Switching to tab 2 and back reloads Home's grid, so uploads made since the start show
		// up; cell 0 is the most visited upload, and idle lets the detail page load.
		tab(2);
		tab(0);
		((GridView) view(R.id.top10Gridview)).performItemClick(null, 0, 0);
		idle();
	}

	/** The comment texts shown, and the last line (e.g. "See All Comments..."). */
	List<String> comments(int list) {
		// A comment row is a ViewGroup whose third child is the text; any other child is a plain
		// TextView, such as the 'See All Comments...' line.
		List<String> r = new ArrayList<>();
		ViewGroup l = view(list);
		for (int i = 0; i < l.getChildCount(); i++) {
			View v = l.getChildAt(i);
			r.add(v instanceof ViewGroup ? ((TextView) ((ViewGroup) v).getChildAt(2)).getText().toString() : ((TextView) v).getText().toString());
		}
		return r;
	}

	/** Types text into the comment dialog and posts it. */
	static void post(String text) {
		// Uses the dialog that opened last, so that dialog must be the comment or edit dialog;
		// idling the main looper lets the reply be handled before the next check.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.txtMsg)).setText(text);
		d.findViewById(R.id.btnSubmitDylog).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Taps the edit or delete icon of the i-th comment. */
	void icon(int list, int i, String tag) {
		((ViewGroup) view(list)).getChildAt(i).findViewWithTag(tag).performClick();
		// findViewWithTag gives null for a row without that tag, so asking a row for an icon it
		// lacks fails with a NullPointerException.
		idle();
	}
}
