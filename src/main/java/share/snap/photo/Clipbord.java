/*
 * Copies the string in the "Clipboard" intent extra to the system clipboard through the older text
 * ClipboardManager, then finishes at once without showing a layout.
 */
package share.snap.photo;

import android.app.Activity;
import android.os.Bundle;
import android.text.ClipboardManager;

public class Clipbord extends Activity {

	ClipboardManager clipboard;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
	    
	    Bundle extras = getIntent().getExtras(); 
	    String str = extras.getString("Clipboard");
	    
	   	clipboard.setText(str);
	   	
	   	this.finish();
	}

}
