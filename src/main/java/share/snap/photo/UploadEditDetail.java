/*
 * Lets the stored user edit an upload's title, description and album. onCreateView reads the
 * upload id from the EdtUpId argument, fetches its details from detailpage.php, fills the fields
 * and shows a preview, then loads the user's albums into the spinner. Choosing an album stores its
 * AlbumId in albmid, which the update button sends with the URL-encoded title and description to
 * the same endpoint; a true rsltedt result pops back to the previous screen, as cancel does.
 */
package share.snap.photo;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadEditDetail extends Fragment implements AdapterView.OnItemSelectedListener{
	Spinner espinner;
	ImageView eimg;
	EditText ettl,edesc;
	VideoView ev1;
	Button update, cancel;	
	String nl = System.getProperty("line.separator");
	Functions fn = new Functions();
	JSONArray jArray;
	JSONObject json_obj=null;
	Fragment frg;
	String rs = null, type, siteurl, urledtdetail, 
		   caption, Upidget, usrid_str, albmid = null, fullpath, rsltedtdetail, 
		   ettl_str, edesc_str;
	Bitmap bitmapimg = null, bitmapvideo = null;

	@Override
	public View onCreateView(LayoutInflater inflater,
		      ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.upload_edit_detail, container, false);
		// usrid_str is the stored user value that the album lookups are made with.
		usrid_str = MainTabActivity.getDefaults("user", getActivity().getBaseContext());
		Upidget = getArguments().getString("EdtUpId");
		final AlertDialog altrt = new AlertDialog.Builder(getActivity()).create();
		espinner = (Spinner) view.findViewById(R.id.selectAlbumEdt);
		eimg = (ImageView) view.findViewById(R.id.imageUploadedEdt);
		ettl = (EditText) view.findViewById(R.id.TxtTitleEdt);
		edesc = (EditText) view.findViewById(R.id.TxtDescEdt);
		update = (Button) view.findViewById(R.id.btnUploadEdt);
		cancel = (Button) view.findViewById(R.id.btnCancelEdt);
		siteurl = fn.getSiteURL();
		urledtdetail = siteurl+"detailpage.php?id="+Upidget;
		rsltedtdetail = fn.getconnection(urledtdetail);
		try {
			jArray = new JSONArray(rsltedtdetail);
			// Only the first object of the response is read; a parse failure leaves type null, and
			// the next block's catch then absorbs the resulting exception.
			json_obj = jArray.getJSONObject(0); 
			ettl.setText(json_obj.getString("UploadTitle"));
			caption = json_obj.getString("UploadTitle");
			edesc.setText(json_obj.getString("UploadDes"));
			type = json_obj.getString("UploadType");
			fullpath = json_obj.getString("FullPath");
			eimg.setImageDrawable(grabImageFromUrl(fullpath));
		} catch (JSONException e) {
			e.printStackTrace();
		}   
		catch (Exception e) {
            e.printStackTrace();
        } 
		
		try {
			// Images are shown by downloading fullpath as a URL; any other type gets a video
			// thumbnail that ThumbnailUtils builds from fullpath.
			if(type.equals("Image")){
				bitmapimg = BitmapFactory.decodeFile(fullpath);
				eimg.setImageDrawable(grabImageFromUrl(fullpath));
			}
			else {
				bitmapvideo=ThumbnailUtils.createVideoThumbnail(fullpath, 0);
				eimg.setImageBitmap(bitmapvideo);
			}
		}catch (Exception e) {
            e.printStackTrace();
        }
		
		espinner.setOnItemSelectedListener(this);
		List<String> categories = new ArrayList<String>();
		fn=new Functions();
		rs=fn.getalbums(usrid_str);
		if(rs!=null){
		try{
		jArray=new JSONArray(rs);
		for (int i = 0; i < jArray.length(); i++) {
		json_obj = jArray.getJSONObject(i);
		// Only album names go into the spinner, in response order; onItemSelected maps a chosen
		// name back to its id.
		categories.add(json_obj.getString("AlbumName"));
		   }
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
		android.R.layout.simple_spinner_item, categories);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		espinner.setAdapter(dataAdapter); 
		}catch (JSONException e) {
		e.printStackTrace(); 
		   }
		}
		
	update.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			ettl_str = ettl.getText().toString();
			// Encoding makes the text fit for the query string, so a title of My trip is sent as
			// My%20trip.
			ettl_str = Uri.encode(ettl_str);
			edesc_str = edesc.getText().toString();
			edesc_str = Uri.encode(edesc_str);
			// The empty check runs after encoding, which keeps an empty title empty, but a title
			// of only spaces becomes %20 characters and passes.
			if(ettl_str.equals("")){
			altrt.setTitle("Error :");
			altrt.setMessage("Please enter Image Title...");
	    	altrt.setCanceledOnTouchOutside(true);
		    altrt.show();
			}
			else{
			// albmid is whatever onItemSelected last stored; while nothing has matched it is null
			// and concatenates as the text null.
			urledtdetail = siteurl+"detailpage.php?edtid="+Upidget+"&aid="+albmid+"&ttl="+ettl_str+"&desc="+edesc_str;
			rsltedtdetail = fn.getconnection(urledtdetail);
			try {
				jArray = new JSONArray(rsltedtdetail);
				json_obj = jArray.getJSONObject(0);
				// Success is judged only by the rsltedt field being the string true; any other
				// value, or a malformed reply caught below, leaves the user on this screen.
				if(json_obj.getString("rsltedt").equals("true")){
					Toast.makeText(getActivity(), "Content updated Successfully", Toast.LENGTH_SHORT).show();
					FragmentManager fg = getActivity().getSupportFragmentManager();
					fg.popBackStack();
				}
				else{
					Toast.makeText(getActivity(), "Fail to update Content.", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
  });
	
		cancel.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		FragmentManager fg = getActivity().getSupportFragmentManager();
		fg.popBackStack();
		}
	});
 return view;
}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
	String selected = parent.getItemAtPosition(position).toString();
	String rsck = fn.getalbums(usrid_str);
	try {
		if(rsck!=null){
		jArray = new JSONArray(rs);
		for (int i = 0; i < jArray.length(); i++) {
		json_obj = jArray.getJSONObject(i);
		String check = json_obj.getString("AlbumName");
			// The loop does not stop at a match, so with duplicate album names the last one's
			// AlbumId wins.
			if(check.equals(selected)) {
				albmid = json_obj.getString("AlbumId");
				Toast.makeText(getActivity(), "Album '" + check + "' Selected.", Toast.LENGTH_LONG).show();
				}
			}
		}
	} catch (JSONException e) {
		e.printStackTrace();
	   }
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	
	}
	
	private Drawable grabImageFromUrl(String url) throws Exception {
		// try-with-resources closes the stream once the drawable is decoded, including when
		// decoding throws.
		try (InputStream in = (InputStream)new URL(url).getContent()) {
			return Drawable.createFromStream(in, "src");
		}
		}
	}
