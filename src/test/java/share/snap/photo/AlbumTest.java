/*
 * Covers a registered user's albums: the list with its photo and video counts, creating an album,
 * and the checks on album names. It also covers one album's grid of pictures, with share, rename
 * and delete from the options menu, and the offer to upload when the album is empty. albums() sets
 * up Ann with the album Trip and opens My Albums. row() and name() read what the list and the
 * alerts then show.
 */
package share.snap.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The albums of a user, making one, and one album's page. */
public class AlbumTest extends AppTest {

	/**
	 * The id of the user registered by albums(), as saved in the settings.
	 */
	String id;

	/** The list of albums is static: a page left without a pause (the last test's) keeps its rows. */
	@Before
	public void forgetLastTestsAlbums() {
		// Without clearing, rows left from an earlier test would add to this test's counts.
		AlbumList.list.clear();
	}

	/** Registers Ann, with the album Trip holding the given colours, and opens her albums. */
	void albums(int... colors) throws Exception {
		register("Ann", "ann@site.com", "secret1");
		id = user();
		// Trip is made through the site as Ann's first album, with AlbmID 1, so uploads with album
		// "1" go into it.
		call("createalbum.php?id=" + id + "&albumname=Trip");
		for (int c : colors)
			upload(id, "c" + Integer.toHexString(c), "", "1", c);
		tab(3);
		click(R.id.btnMyAlbums);
	}

	/** The text of view vid in the given row of the album list, which holds n rows. */
	String row(int n, int row, int vid) {
		ListView list = view(R.id.listViewAlbum);
		assertEquals(n, list.getAdapter().getCount());
		// List children exist only after measure and layout, and 480 by 800 leaves room for the
		// rows read.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		return ((TextView) list.getChildAt(row).findViewById(vid)).getText().toString();
	}

	@Test
	public void albumsAreListedAndCreated() throws Exception {
		albums(Color.RED);
		// Uploaded with album "0", this picture belongs to no album, so Trip still counts one
		// photo.
		upload(id, "blue", "", "0", Color.BLUE);
		assertEquals("Trip", row(1, 0, R.id.AlbumName));
		assertEquals("Photos : 1", row(1, 0, R.id.NoOfPhotoes));
		assertEquals("Videos : 0", row(1, 0, R.id.NoOfVideos));
		click(R.id.btnCreateAlbum);
		type(R.id.txtAlbumName, "My Family");
		click(R.id.btnCreate);
		assertEquals("Your Album is created successfully.", toast());
		assertTrue(page() instanceof AlbumList);
		assertEquals("My Family", row(2, 1, R.id.AlbumName));
		assertEquals("Photos : 0", row(2, 1, R.id.NoOfPhotoes));
		// The new album is second on the site, as it is in the list.
		assertEquals("My Family", call("albumlist.php?id=" + id).getJSONObject(1).getString("AlbumNames"));

		// With the site gone, the empty album opens without claiming to be empty.
		site.stop();
		((ListView) view(R.id.listViewAlbum)).performItemClick(null, 1, 1);
		idle();
		assertTrue(page() instanceof AlbumDetail);
		// With the site stopped the grid gets no adapter, and no empty-album alert appears.
		assertNull(((GridView) view(R.id.gridViewalbum)).getAdapter());
		assertFalse(alert().isShowing());
	}

	@Test
	public void albumNamesAreCheckedWhenMadeOrRenamed() throws Exception {
		albums(Color.RED);
		((ListView) view(R.id.listViewAlbum)).performItemClick(null, 0, 0);
		idle();
		menu("Edit Album");
		Dialog edit = ShadowDialog.getLatestDialog();
		// An empty name and a 21-character name are both refused; at most 20 characters are
		// allowed.
		assertEquals(EMPTY, name(edit.findViewById(R.id.txtalbeditalb), "", edit.findViewById(R.id.btneditDylog)));
		assertEquals(LONG, name(edit.findViewById(R.id.txtalbeditalb), "A name of twenty-one!", edit.findViewById(R.id.btneditDylog)));
		assertEquals("Trip", text(R.id.txtAlbumName));
		edit.cancel();
		back();
		click(R.id.btnCreateAlbum);
		assertEquals(EMPTY, name(view(R.id.txtAlbumName), "", view(R.id.btnCreate)));
		assertEquals(LONG, name(view(R.id.txtAlbumName), "A name of twenty-one!", view(R.id.btnCreate)));
		// "trip" is refused although Trip differs in case; the next line shows the site still
		// holds only Trip.
		assertEquals("Album Alrady Exits,\nPlease Enter Another album Name", name(view(R.id.txtAlbumName), "trip", view(R.id.btnCreate)));
		assertEquals("[{\"AlbmID\":\"1\",\"AlbumNames\":\"Trip\",\"Images\":\"1\",\"Videos\":\"0\"}]", call("albumlist.php?id=" + id).toString());

		// With the site gone, a new name is neither taken as existing nor as made.
		alert().dismiss();
		// The old alert was dismissed first, so alert() below reports a showing dialog only if a
		// new one appeared.
		site.stop();
		type(R.id.txtAlbumName, "Zoo");
		click(R.id.btnCreate);
		assertFalse(alert().isShowing());
		assertTrue(page() instanceof AlbumCreate);
	}

	static final String EMPTY = "Please enter Album Name.", LONG = "Please Enter Album Name with maximum 20 Charecters.";

	/** Types name into field, taps button, and gives the alert's message. */
	String name(View field, String name, View button) {
		((EditText) field).setText(name);
		button.performClick();
		idle();
		return alertText();
	}

	@Test
	public void albumDetailShowsSharesRenamesAndDeletes() throws Exception {
		albums(Color.RED, Color.BLUE);
		((ListView) view(R.id.listViewAlbum)).performItemClick(null, 0, 0);
		idle();
		assertEquals("Trip", text(R.id.txtAlbumName));
		GridView grid = view(R.id.gridViewalbum);
		assertEquals(2, grid.getAdapter().getCount());
		grid.measure(0, 0);
		grid.layout(0, 0, 480, 800);
		// Images load on ImageLoader's threads. Cell 1 holds red, the first picture uploaded, so
		// the grid lists the newest first.
		waitUntil(() -> shown((ImageView) grid.getChildAt(1).findViewById(R.id.image)) == Color.RED);
		assertEquals(Color.RED, shown((ImageView) grid.getChildAt(1).findViewById(R.id.image)));
		grid.performItemClick(null, 1, 1);
		idle();
		assertEquals("cffff0000", text(R.id.Txt_Imgtitle));
		back();
		assertEquals(2, ((GridView) view(R.id.gridViewalbum)).getAdapter().getCount());

		menu("Share Album");
		// Sharing starts a chooser, so the share intent is the EXTRA_INTENT inside it, and its
		// text must equal the site's "shr" value for the album.
		Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(call("detailpage.php?link=http://albums.example/photoshare/album.php?aid=1").getJSONObject(0).getString("shr"),
				share.getStringExtra(Intent.EXTRA_TEXT));

		menu("Edit Album");
		Dialog edit = ShadowDialog.getLatestDialog();
		assertEquals("Trip", ((EditText) edit.findViewById(R.id.txtalbeditalb)).getText().toString());
		((EditText) edit.findViewById(R.id.txtalbeditalb)).setText("Holiday");
		edit.findViewById(R.id.btneditDylog).performClick();
		idle();
		assertEquals("Holiday", text(R.id.txtAlbumName));
		assertEquals("Holiday", call("albumlist.php?id=" + id).getJSONObject(0).getString("AlbumNames"));

		menu("Delete Album");
		assertEquals("Are You Sure? You want to delete this Album", alertText());
		// Confirming the dialog deletes the album both from the list and on the site.
		alertButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Album Deleted", toast());
		assertTrue(page() instanceof AlbumList);
		assertEquals(0, ((ListView) view(R.id.listViewAlbum)).getAdapter().getCount());
		assertEquals(0, call("albumlist.php?id=" + id).length());
	}

	@Test
	public void emptyAlbumOffersTheUploadTab() throws Exception {
		albums();
		((ListView) view(R.id.listViewAlbum)).performItemClick(null, 0, 0);
		idle();
		// An album with no pictures raises this alert on opening, and Yes switches to the Upload
		// tab.
		assertEquals("Album is empty.\nWould you like to upload ?", alertText());
		alertButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(page() instanceof UploadTab);
	}
}
