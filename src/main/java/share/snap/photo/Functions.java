package share.snap.photo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * The app's helper: the site's address, fetching from it, and moving between pages.
 */
public class Functions {

	/**
	 * The site's base URL, ending in "/", from the setting "snap.site" (runs and tests point it
	 * at the site on this machine).
	 */
	public String getSiteURL() {
		return System.getProperty("snap.site", "http://localhost:8080/");
	}

	/**
	 * Fetches url over HTTP and returns the body, or null when it can't. Its callers call it from
	 * the UI thread.
	 */
	public String getconnection(String url) {
		StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(url).openStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			reader.close();
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Shows frg in the tab content, on the back stack. */
	public void setMyPage(Fragment frg, FragmentTransaction ft) {
		ft.replace(android.R.id.tabcontent, frg);
		ft.addToBackStack(null);
		ft.commit();
	}

	/** Shows a progress dialog that Progressbar dismisses once the UI thread is free again. */
	public void showprocess(Activity activity, String title, String message) {
		Progressbar p = new Progressbar();
		p.pd = ProgressDialog.show(activity, title, message);
		new Thread(p).start();
	}

	/** The user's albums as JSON: AlbumId, AlbumName. */
	public String getalbums(String userId) {
		return getconnection(getSiteURL() + "getalbums.php?id=" + userId);
	}
}
