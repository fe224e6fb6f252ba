package share.snap.photo;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the help page that ships with the app (assets/help.html).
 */
public class Help extends Activity {
	WebView webViewHelp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		webViewHelp = (WebView) findViewById(R.id.webViewHelp);
		webViewHelp.loadUrl("file:///android_asset/help.html");
	}
}
