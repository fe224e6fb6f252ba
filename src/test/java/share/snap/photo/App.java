/*
 * Runs one Robolectric session from a plain main method and exits 0 only if it passed. It starts
 * the local site from snapsite.Site and points "snap.site" at it. It then creates Welcome and
 * idles the main looper until Welcome starts its next activity. MainTabActivity is built from that
 * intent, its window is drawn into target/app.png, and the tab titles, header texts and site
 * address are printed.
 */
package share.snap.photo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import snapsite.Site;

/**
 * Starts the app as its host does: the site stand-in on this machine, then the launcher activity
 * Welcome under Robolectric, whose timer opens MainTabActivity. Leaves target/app.png.
 */
public class App {
	public static void main(String[] args) {
		// Running Session through JUnitCore lets RobolectricTestRunner provide the Android
		// environment outside a test build.
		org.junit.runner.Result result = new JUnitCore().run(Session.class);
		for (Failure f : result.getFailures())
			System.out.println(f.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Session {
		@Test
		public void start() throws Exception {
			Site site = Site.start(0);
			// This is set before Welcome is created, because Functions.getSiteURL reads the
			// property on every call.
			System.setProperty("snap.site", site.url());
			Welcome welcome = Robolectric.setupActivity(Welcome.class);
			Intent next;
			// Welcome starts the next screen from a timer, so the loop idles and sleeps 200 ms at
			// a time until the started intent shows up.
			while ((next = shadowOf(welcome).getNextStartedActivity()) == null) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(200);
			}
			MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
			shadowOf(Looper.getMainLooper()).idle();

			View screen = main.getWindow().getDecorView();
			// The bitmap takes the size of the decor view after setup has laid it out.
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			FileOutputStream out = new FileOutputStream("target/app.png");
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();

			StringBuilder tabs = new StringBuilder();
			TabWidget widget = main.findViewById(android.R.id.tabs);
			for (int i = 0; i < widget.getTabCount(); i++)
				tabs.append(i == 0 ? "" : ", ").append(((TextView) widget.getChildTabViewAt(i).findViewById(R.id.tab_text)).getText());
			System.out.println("Main screen (target/app.png): tabs " + tabs + "; header \""
					+ ((TextView) main.findViewById(R.id.txtuserlogin)).getText() + "\" / \""
					+ ((TextView) main.findViewById(R.id.textLogout)).getText() + "\"; site " + site.url());
			site.stop();
		}
	}
}
