/*
 * Checks the splash screen both ways. Left alone, it fills its progress bar, finishes and starts
 * MainTabActivity. That screen is then built and checked for its four tab labels, its logged-out
 * labels and its first page. Pressing Exit instead starts the home screen, and the timed hand-over
 * never follows.
 */
package share.snap.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The splash, then the main screen; Exit leaves to the home screen. */
public class StartTest extends AppTest {

	/**
	 * Polls up to 60 times, 250 ms apart (about 15 seconds), and gives null if nothing was started
	 * by then. getNextStartedActivity removes each intent it returns.
	 */
	Intent waitForNext(Welcome welcome) throws InterruptedException {
		Intent next = null;
		for (int i = 0; i < 60 && (next = shadowOf(welcome).getNextStartedActivity()) == null; i++)
			Thread.sleep(250);
		return next;
	}

	@Test
	public void splashOpensTheMainScreen() throws Exception {
		Welcome welcome = Robolectric.setupActivity(Welcome.class);
		Intent next = waitForNext(welcome);
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(100, ((ProgressBar) welcome.findViewById(R.id.adprogress_progressBar)).getProgress());
		assertTrue(welcome.isFinishing());

		// The main screen is built from the splash's own intent, so it sees any extras the splash
		// passed.
		main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
		idle();
		TabWidget tabs = main.findViewById(android.R.id.tabs);
		String[] names = { "Home", "Upload", "Search", "Stuff" };
		assertEquals(4, tabs.getTabCount());
		for (int i = 0; i < 4; i++)
			assertEquals(names[i], ((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tab_text)).getText());
		assertEquals("Welcome", ((TextView) main.findViewById(R.id.txtuserlogin)).getText());
		assertEquals("Not Login", ((TextView) main.findViewById(R.id.textLogout)).getText());
		assertTrue(page() instanceof TopTen);
	}

	@Test
	public void exitLeavesToTheHomeScreen() throws Exception {
		Welcome welcome = Robolectric.setupActivity(Welcome.class);
		welcome.findViewById(R.id.btnexit).performClick();
		// Read at once after the click, without polling.
		Intent home = shadowOf(welcome).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertTrue(welcome.isFinishing());
		// A full wait with no start shows the hand-over does not fire after Exit. This makes the
		// test take about 15 seconds.
		assertNull(waitForNext(welcome));
	}
}
