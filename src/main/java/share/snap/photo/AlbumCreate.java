/*
 * Lets the user name a new album. The create button checks the typed name and sends it, with the
 * stored user id, to createalbum.php through fn.getconnection. It then reads AlbumId from the
 * first element of the JSON array that comes back. An id of 0 brings up an alert asking for
 * another name. Any other id shows a toast and pops the back stack, the same step the cancel
 * button takes. One AlertDialog, built in onCreateView, is reused for every validation and error
 * message.
 */
package share.snap.photo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumCreate extends Fragment {
	
	EditText txtalbname;
	String albumname,albname;
	String urlcreatealb,rsltcreatealb,uaid_str,raid_str,siteurl;
	int uaid,rauid;
	Button createbtn,canclebtn;
	String nl = System.getProperty("line.separator");
	
	public ProgressDialog pd;
	JSONArray jArray;
	org.json.JSONObject json_data=null;
	String strtxt;
	Fragment frg;
	Functions fn = new Functions();
	String urlAlbums,rsltAlbums;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.album_create, container, false);
        
        final AlertDialog altrt = new AlertDialog.Builder(getActivity()).create();
        
        txtalbname=(EditText) view.findViewById(R.id.txtAlbumName);
        uaid_str = MainTabActivity.getDefaults("user",getActivity().getBaseContext() );
        uaid=Integer.parseInt(uaid_str);
        siteurl = fn.getSiteURL();
        
        createbtn=(Button) view.findViewById(R.id.btnCreate);
        createbtn.setOnClickListener(new View.OnClickListener() {
       	public void onClick(View v) {
       		albumname=txtalbname.getText().toString();
       		// The length limit is measured on the typed text before encoding, so "my trip" counts
       		// as 7 characters even though the encoded "my%20trip" is 9.
       		int l=albumname.length();
       		albname=encodeParam(albumname);

       		// The empty check runs on the encoded string, and encoding an empty input gives an
       		// empty output, so only a blank field gets this message; a name of only spaces becomes
       		// "%20..." and passes.
       		if(albname.equals("")){
       			AlertMessage("Please enter Album Name.");
       		}else if(l>20){
       			AlertMessage("Please Enter Album Name with maximum 20 Charecters.");
       		}else{
				siteurl = fn.getSiteURL();
				// The name is percent-encoded so that spaces, ampersands or equals signs in it
				// stay inside the albumname value instead of splitting the query string.
				urlcreatealb = siteurl+"createalbum.php?id="+uaid_str+"&albumname="+albname;
				rsltcreatealb = fn.getconnection(urlcreatealb);
								
				try {
					jArray = new JSONArray(rsltcreatealb);
					json_data = jArray.getJSONObject(0);       				
					raid_str = json_data.getString("AlbumId");
					// AlbumId arrives as a string; a non-numeric value throws here and is treated
					// like an unreadable reply.
					rauid=Integer.parseInt(raid_str);
				} catch (Exception e) {
					// No usable reply: neither "already exists" nor success can be told, so nothing is.
					e.printStackTrace();
					return;
				}
				
				// An id of 0 is taken to mean the name is already in use, and the fragment stays
				// open for another try.
				if(rauid==0){
					AlertMessage("Album Alrady Exits," + nl + "Please Enter Another album Name");
				}else{
					Toast.makeText(getActivity(),"Your Album is created successfully.",Toast.LENGTH_SHORT).show();
					FragmentManager fg = getActivity().getSupportFragmentManager();
					fg.popBackStack();
				}
       		}
       	}
		private void AlertMessage(String msg) {
			altrt.setMessage(msg);
			altrt.setCanceledOnTouchOutside(true);
			altrt.show();
		}
       });
       
       canclebtn=(Button) view.findViewById(R.id.btnCancel);
       canclebtn.setOnClickListener(new View.OnClickListener() {
       	public void onClick(View v) {
			FragmentManager fg = getActivity().getSupportFragmentManager();
			fg.popBackStack();	
       	}
       });
       
        return view;
    }

	/**
	 * URLEncoder produces form encoding with '+' for spaces, and the replace turns those into %20.
	 * A literal plus is already %2B by then, so "a+b c" becomes "a%2Bb%20c". UTF-8 is a charset
	 * every JVM must support.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			return value.replaceAll(" ", "%20");
		}
	}
}
