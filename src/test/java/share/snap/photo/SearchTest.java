/*
 * Tests the Search tab against uploads made through the site: a keyword match that opens its
 * detail page, searching from the keyboard's search key, and the toasts for an empty keyword, no
 * match and no network. A search goes on only after the SystemService activity it starts for a
 * result has been answered. systemService() runs that activity and hands back a cancel.
 */
package share.snap.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Search by keyword. */
public class SearchTest extends AppTest {

	/** Runs the SystemService activity that SearchTab asked for, and hands its result back. */
	void systemService() {
		// Peeking leaves the intent queued, so getNextStartedActivity below can still take it off
		// and pair it with the result.
		Intent asked = shadowOf(main).peekNextStartedActivityForResult().intent;
		// setup() takes the activity through create, start and resume with the intent the app
		// sent, so its own start-up code runs under the test.
		Robolectric.buildActivity(SystemService.class, asked).setup();
		// The result is matched to the request by the intent taken off the queue. A cancel with no
		// data is enough to let the waiting caller go on.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		idle();
	}

	/**
	 * The SystemService request is always answered here. For that reason the empty-keyword case
	 * below clicks Search directly and does not call this.
	 */
	void search(String word) {
		type(R.id.editSearch, word);
		click(R.id.btnSearch);
		systemService();
	}

	@Test
	public void searchShowsMatchesAndOpensDetail() throws Exception {
		// The owner of both uploads is the guest id read from the first row of guestlogin.php's
		// JSON array.
		String guest = call("guestlogin.php?email=g@site.com").getJSONObject(0).getString("GuestId");
		// Only this upload has "beach" in its text, so exactly one match is expected, and its cell
		// must show yellow.
		upload(guest, "Sunset", "on the beach", "0", Color.YELLOW);
		upload(guest, "Mountain", "snow", "0", Color.WHITE);
		tab(2);
		// Tab index 2 is Search, in the tab order Home, Upload, Search, Stuff.
		search("beach");
		assertEquals("beach", text(R.id.txtResult));
		GridView grid = view(R.id.gridViewSearch);
		assertEquals(1, grid.getAdapter().getCount());
		assertCellShows(grid, 0, Color.YELLOW);

		// Position 0 is the only result; the view and id arguments are not needed to pick it.
		grid.performItemClick(null, 0, 0);
		idle();
		assertTrue(page() instanceof DetailPage);
		assertEquals("Sunset", text(R.id.Txt_Imgtitle));
	}

	@Test
	public void keyboardSearchKeyAlsoSearches() throws Exception {
		String guest = call("guestlogin.php?email=g@site.com").getJSONObject(0).getString("GuestId");
		upload(guest, "Sunset", "", "0", Color.YELLOW);
		tab(2);
		EditText edit = view(R.id.editSearch);
		edit.setText("sunset");
		// The IME search action should lead to the same search as the button.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idle();
		// The test expects two SystemService requests on the keyboard path. Each is answered in
		// turn before the grid is counted.
		systemService();
		systemService();
		assertEquals(1, ((GridView) view(R.id.gridViewSearch)).getAdapter().getCount());
	}

	@Test
	public void emptyNothingFoundAndOffline() throws Exception {
		// Nothing is uploaded here, so every keyword misses.
		tab(2);
		click(R.id.btnSearch);
		assertEquals("Please Enter Search Keyword.", toast());

		search("nothing");
		assertEquals("Search Item Not Found.", toast());

		// With the site stopped, the device still reports a network, so only the request itself
		// fails.
		site.stop();
		search("nothing");
		assertEquals("There seems to be no internet access, please try again later!", toast());
		// Clearing the toasts keeps the next check from passing on the identical message already
		// shown.
		ShadowToast.reset();

		// With no active network at all, the same message is expected as when the request failed.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		search("nothing");
		assertEquals("There seems to be no internet access, please try again later!", toast());
	}
}
