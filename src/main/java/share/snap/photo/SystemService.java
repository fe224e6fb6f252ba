/*
 * Runs as a short-lived activity that carries out one system-service request named by the
 * GetSystemService extra and then finishes straight away. Clipboard puts the request string on the
 * clipboard, CheckConnection writes its result to the static netStatus for other code to read, and
 * HideKeyboard closes the soft keyboard for the search field.
 */
package share.snap.photo;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.inputmethod.InputMethodManager;

public class SystemService extends Activity{
	ClipboardManager clipboard;
	ConnectivityManager cm; 
	NetworkInfo netInfo;
	static Boolean netStatus;
	InputMethodManager imm; 
	SearchTab s;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		String request = extras.getString("GetSystemService");
		clipboard =(ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		cm =(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Network info is read once here, before the request is dispatched, so isOnline reports
		// the state at launch rather than at the moment it is called.
		netInfo = cm.getActiveNetworkInfo();
		if(request.equals("Clipboard")) {
			setData(request);
		}
		if(request.equals("CheckConnection")) {
			isOnline();
		}
		
		if(request.equals("HideKeyboard")) {
			hideKeyboard();
		}
		
		finish();
	}
	
	public void setData(String link) {
		clipboard.setText(link);
	}
	
	public void isOnline() {
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			netStatus = true;
		} else { 
			netStatus = false;
		}  
	}
	
	public void hideKeyboard() {
		imm =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(SearchTab.editSearch.getWindowToken(), 0);
	}
}
