/*
 * Seeds two guest uploads, gives the red one a visit so it ranks first, and checks Home's grid:
 * the order, that a second refresh doesn't double the rows, and that a tap opens the detail page;
 * an empty site toasts instead.
 */
package share.snap.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.GridView;

import org.junit.Test;

/** Home shows the most visited uploads; a tap opens the detail. */
public class HomeTest extends AppTest {

	@Test
	public void homeShowsMostVisitedAndOpensDetail() throws Exception {
		String guest = call("guestlogin.php?email=g@site.com").getJSONObject(0).getString("GuestId");
		String red = upload(guest, "red", "", "0", Color.RED);
		upload(guest, "blue", "", "0", Color.BLUE);
		call("detailpage.php?id=" + red);
		tab(2);
		tab(0);
		GridView grid = view(R.id.top10Gridview);
		assertEquals(2, grid.getAdapter().getCount());
		assertCellShows(grid, 0, Color.RED);

		tab(2);
		tab(0);
		assertEquals(2, ((GridView) view(R.id.top10Gridview)).getAdapter().getCount());

		GridView again = view(R.id.top10Gridview);
		again.performItemClick(null, 0, 0);
		idle();
		assertTrue(page() instanceof DetailPage);
		assertEquals("red", text(R.id.Txt_Imgtitle));
	}

	@Test
	public void emptySiteSaysThereIsNoTopTen() {
		assertEquals("There is no Top Ten.", toast());
	}
}
