/*
 * Opens Help from the options menu, starts the Help activity with the intent the menu fired, and
 * checks that its WebView loaded the bundled help.html asset, whose text must mention uploading.
 */
package share.snap.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Help from the options menu. */
public class HelpTest extends AppTest {

	@Test
	public void helpOpensItsPage() throws Exception {
		menu("Help");
		Intent next = shadowOf(main).getNextStartedActivity();
		Help help = Robolectric.buildActivity(Help.class, next).setup().get();
		WebView web = help.findViewById(R.id.webViewHelp);
		assertEquals("file:///android_asset/help.html", shadowOf(web).getLastLoadedUrl());
		try (InputStream in = help.getAssets().open("help.html")) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Upload"));
		}
	}
}
