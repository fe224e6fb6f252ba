package share.snap.photo;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZoomImage extends Fragment {
	
	public static int displayWidth = 0, displayHeight = 0;
	WindowManager mWinMgr;
	static JSONObject json_obj = null;
	String rst;
	String urldetail,rsltdetail,urldetailcmt,rsltdetailcmt;
	static JSONArray jArray = null;
	String i,imgid_str;
	String udid_str,tot;
	int imgid;
	String siteurl;
	Fragment frg;
	 Functions fn = new Functions();
	 WebView mWebView = null;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		View v = inflater.inflate(R.layout.zoomimage, container,false);
		 
		mWebView = (WebView) v.findViewById(R.id.webView1);
		
		 // The arguments must hold "contentUrl", and with no arguments bn is null and getString throws.
		 Bundle bn = this.getArguments();
		 String url = bn.getString("contentUrl");
		 mWebView.getSettings().setBuiltInZoomControls(true);
		 // The server page zoomImage.php receives the content URL as its URL parameter, encoded.
		 mWebView.loadUrl(fn.getSiteURL()+"zoomImage.php?URL="+Uri.encode(url));
		
		return v;
	}
}
