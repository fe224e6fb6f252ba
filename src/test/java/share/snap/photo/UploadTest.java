/*
 * Drives an upload from the Upload tab: the system chooser for an image, the detail form, then the
 * Upload button. Each test then checks what the site stored through its JSON calls. A registered
 * user's photo is filed into their album. A guest sees no album selector, is stopped by an alert
 * until a title is given, and then appears in the Home tab's top list.
 */
package share.snap.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import org.json.JSONObject;
import org.junit.Test;

/** Upload a photo with title, description and album. */
public class UploadTest extends AppTest {

	/** Upload tab, Upload Photo, the gallery hands back a picture. */
	void pickPhoto(int color) throws Exception {
		tab(1);
		assertTrue(page() instanceof UploadTab);
		click(R.id.BtnImg);
		// The app starts a chooser whose EXTRA_INTENT holds the actual gallery request. Peeking
		// leaves it queued.
		Intent chooser = shadowOf(main).peekNextStartedActivity();
		Intent asked = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
		assertEquals("image/*", asked.getType());
		pick(picture(color));
		assertTrue(page() instanceof UploadAddDetail);
	}

	@Test
	public void userUploadsPhotoIntoAlbum() throws Exception {
		register("Ann", "ann@site.com", "secret1");
		// The album is made directly on the site. The test picks none in the form, yet expects the
		// upload to be filed under Trips.
		call("createalbum.php?id=" + user() + "&albumname=Trips");
		pickPhoto(Color.GREEN);
		assertEquals(Color.GREEN, shown((ImageView) view(R.id.imageUploaded)));
		type(R.id.TxtTitle, "Lake");
		type(R.id.TxtDesc, "calm water");
		click(R.id.btnUpload);
		assertEquals("Content uploaded Successfully", toast());
		assertTrue(page() instanceof UploadTab);

		// id4ups lists the user's uploads; with a single upload, row 0 is this one.
		JSONObject up = call("userprofile.php?id4ups=" + user()).getJSONObject(0);
		assertEquals("Lake", up.getString("UploadTitle"));
		assertEquals("Trips", up.getString("AlbumName"));
		JSONObject detail = call("detailpage.php?id=" + up.getString("UploadId")).getJSONObject(0);
		assertEquals("calm water", detail.getString("UploadDes"));
		assertEquals("Image", detail.getString("UploadType"));
		// The description word alone is enough for search to find the upload.
		assertEquals(1, call("getSearchItem.php?Images=calm").length());
	}

	@Test
	public void titleRequiredAndGuestHasNoAlbums() throws Exception {
		loginAsGuest("g@site.com");
		pickPhoto(Color.RED);
		assertEquals(View.GONE, view(R.id.selectAlbum).getVisibility());
		click(R.id.btnUpload);
		// With no title, nothing reaches the site, so topten returns no rows.
		assertEquals("Please enter Image Title...", alertText());
		assertEquals(0, call("topten.php?top=12").length());

		type(R.id.TxtTitle, "Rose");
		click(R.id.btnUpload);
		assertEquals(1, call("userprofile.php?id4ups=" + user()).length());

		// Tab 0 is Home; its top-ten grid should now hold the guest's single upload.
		tab(0);
		assertEquals(1, ((android.widget.GridView) view(R.id.top10Gridview)).getAdapter().getCount());
	}
}
