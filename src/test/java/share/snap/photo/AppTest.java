package share.snap.photo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ContentHandler;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import snapsite.Site;

/**
 * Runs the app from MainTabActivity against a fresh site stand-in on this machine, and does
 * what a user does: taps, types, goes back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
	static {
		// As on Android, URL.getContent() hands back the stream whatever the content type.
		try {
			URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
				public Object getContent(URLConnection c) throws IOException {
					return c.getInputStream();
				}
			});
		} catch (Error alreadySet) {
		}
	}

	Site site;
	MainTabActivity main;

	@Before
	public void startApp() {
		site = Site.start(0);
		System.setProperty("snap.site", site.url());
		// AsyncTasks run their background part at once; results come when the looper idles.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		idle();
	}

	@After
	public void stopSite() {
		site.stop();
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles until ok holds (images load on threads of their own). */
	void waitUntil(BooleanSupplier ok) throws InterruptedException {
		for (int i = 0; i < 500 && !ok.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle();
		}
	}

	Fragment page() {
		return main.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
	}

	@SuppressWarnings("unchecked")
	<T extends View> T view(int id) {
		return (T) page().getView().findViewById(id);
	}

	String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	void type(int id, String text) {
		((EditText) view(id)).setText(text);
	}

	void click(int id) {
		view(id).performClick();
		idle();
	}

	void tab(int index) {
		((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(index).performClick();
		idle();
	}

	void back() {
		main.onBackPressed();
		idle();
	}

	String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	AlertDialog alert() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	String alertText() {
		return shadowOf(alert()).getMessage().toString();
	}

	void alertButton(int which) {
		alert().getButton(which).performClick();
		idle();
	}

	/** Builds the options menu as the window does, and taps the item of that title. */
	void menu(String title) {
		Menu menu = new RoboMenu(main);
		main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.getTitle().toString().equals(title)) {
				if (item.getItemId() == R.id.menu_help)
					main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
				else
					((RoboMenuItem) item).click();
				idle();
				return;
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	/** Registers (id under 100000) through the Stuff tab, which leaves the user logged in. */
	void register(String name, String email, String pwd) {
		tab(3);
		click(R.id.btnReg);
		type(R.id.TxtName, name);
		type(R.id.TxtEmailId, email);
		type(R.id.TxtPwd, pwd);
		type(R.id.TxtConfrmPwd, pwd);
		click(R.id.btnRegister);
	}

	void loginAsGuest(String email) {
		tab(3);
		click(R.id.btnGlog);
		type(R.id.TxtEmailIDG, email);
		click(R.id.btnLoginG);
	}

	String user() {
		return MainTabActivity.getDefaults("user", main);
	}

	/** Another visitor of the site, calling it directly. */
	JSONArray call(String path) throws Exception {
		URLConnection c = new URL(site.url() + path).openConnection();
		try (InputStream in = c.getInputStream()) {
			return new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Uploads a one-colour PNG for userId through the site, as the Upload screen does. */
	String upload(String userId, String title, String desc, String album, int color) throws Exception {
		String form = "image=" + URLEncoder.encode(Base64.getEncoder().encodeToString(png(color)), "UTF-8")
				+ "&id=" + userId + "&title=" + URLEncoder.encode(title, "UTF-8")
				+ "&desc=" + URLEncoder.encode(desc, "UTF-8") + "&album=" + album + "&type=Image";
		HttpURLConnection c = (HttpURLConnection) new URL(site.url() + "upload.php").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		try (InputStream in = c.getInputStream()) {
			return new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject(0).getString("UploadId");
		}
	}

	static byte[] png(int color) {
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		new Canvas(b).drawColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** A picture in the phone's storage, as a gallery hands it back. */
	Uri picture(int color) throws IOException {
		File f = new File(main.getCacheDir(), "pic" + Integer.toHexString(color) + ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(png(color));
		}
		return Uri.fromFile(f);
	}

	/** The colour in the middle of what an ImageView shows. */
	static int shown(ImageView v) {
		Drawable d = v.getDrawable();
		if (!(d instanceof BitmapDrawable))
			return Color.TRANSPARENT;
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/** Lays grid out and waits until the cell at position shows color. */
	void assertCellShows(GridView grid, int position, int color) throws InterruptedException {
		grid.measure(0, 0);
		grid.layout(0, 0, 480, 800);
		waitUntil(() -> shown((ImageView) grid.getChildAt(position).findViewById(R.id.image)) == color);
		assertEquals(color, shown((ImageView) grid.getChildAt(position).findViewById(R.id.image)));
	}

	/** Hands the picked item back to the fragment that asked the gallery for it. */
	void pick(Uri uri) {
		Intent data = new Intent().setData(uri);
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, data);
		idle();
	}
}
