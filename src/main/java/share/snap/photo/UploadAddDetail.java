/*
 * Builds the details form for one picked item and sends it to the site. It takes the item's uri
 * and type from the fragment arguments and previews it in either the image view or the video view.
 * For users with ids below 100000 it fills an album spinner from the site. On Upload it reads the
 * item's bytes, Base64-encodes them and posts them as a form with the title, description, album id
 * and type. Success or Cancel pops the back stack.
 */
package share.snap.photo;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Base64;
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

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds the photo or video picked on the Upload tab ("UploadUri", "UploadType") with a title, a
 * description and an album, and sends it to the site's upload.php.
 */
public class UploadAddDetail extends Fragment implements AdapterView.OnItemSelectedListener{
	Spinner spinner;
	ImageView img;
	EditText ttl,desc;
	VideoView v1;
	Button upload, cancel;
	Functions fn = new Functions();
	JSONArray jArray, albums;
	JSONObject json_obj=null;
	Uri uri;
	/**
	 * albmid stays "0" until the spinner reports a choice, so "0" is the album sent by guests,
	 * whose spinner is hidden, and by anyone who picks none.
	 */
	String rs = null, type, siteurl, usrid_str, albmid = "0", ttl_str, desc_str;

	@Override
	public View onCreateView(LayoutInflater inflater,
		      ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.upload_add_detail, container, false);
		// The saved "user" value must be numeric, because parseInt is applied to it below.
		usrid_str = MainTabActivity.getDefaults("user", getActivity().getBaseContext());
		uri = Uri.parse(getArguments().getString("UploadUri"));
		type = getArguments().getString("UploadType");
		final AlertDialog altrt = new AlertDialog.Builder(getActivity()).create();
		spinner = (Spinner) view.findViewById(R.id.selectAlbum);
		img = (ImageView) view.findViewById(R.id.imageUploaded);
		v1 = (VideoView) view.findViewById(R.id.videoView1);
		ttl = (EditText) view.findViewById(R.id.TxtTitle);
		desc = (EditText) view.findViewById(R.id.TxtDesc);
		upload = (Button) view.findViewById(R.id.btnUpload);
		cancel = (Button) view.findViewById(R.id.btnCancel);
		siteurl = fn.getSiteURL();

		// Any type other than "Image" is handled as a video; UploadTab only ever passes "Image" or
		// "Video".
		if(type.equals("Image")){
			v1.setVisibility(View.GONE);
			img.setImageURI(uri);
		}
		else {
			img.setVisibility(View.GONE);
			v1.setVideoURI(uri);
		}

		// guests (ids from 100000) have no albums
		if(Integer.parseInt(usrid_str) < 100000){
		spinner.setOnItemSelectedListener(this);
		List<String> categories = new ArrayList<String>();
		// getalbums gives null when the fetch fails; the spinner is then left without an adapter
		// and albmid stays "0".
		rs = fn.getalbums(usrid_str);
		if(rs!=null){
		try{
		albums = new JSONArray(rs);
		// Spinner positions equal indices in albums, which onItemSelected relies on to map a
		// position back to its AlbumId.
		for (int i = 0; i < albums.length(); i++) {
		json_obj = albums.getJSONObject(i);
		categories.add(json_obj.getString("AlbumName"));
		   }
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
		android.R.layout.simple_spinner_item, categories);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
		}catch (JSONException e) {
		e.printStackTrace();
		   }
		}
		}
		else {
			spinner.setVisibility(View.GONE);
		}

	upload.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			ttl_str = ttl.getText().toString();
			desc_str = desc.getText().toString();
			// Only an empty title is refused; the description may be empty.
			if(ttl_str.equals("")){
			altrt.setTitle("Error :");
			altrt.setMessage("Please enter Image Title...");
	    	altrt.setCanceledOnTouchOutside(true);
		    altrt.show();
			}
			else{
			try {
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// readUpload holds the whole item in memory, and its bytes travel as Base64 text
				// in the "image" field of a UTF-8 url-encoded form.
				nameValuePairs.add(new BasicNameValuePair("image", Base64.encodeToString(readUpload(), Base64.DEFAULT)));
				nameValuePairs.add(new BasicNameValuePair("id", usrid_str));
				nameValuePairs.add(new BasicNameValuePair("title", ttl_str));
				nameValuePairs.add(new BasicNameValuePair("desc", desc_str));
				nameValuePairs.add(new BasicNameValuePair("album", albmid));
				nameValuePairs.add(new BasicNameValuePair("type", type));
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(siteurl+"upload.php");
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				HttpResponse response = httpclient.execute(httppost);
				jArray = new JSONArray(EntityUtils.toString(response.getEntity()));
				json_obj = jArray.getJSONObject(0);
				// upload.php replies with a JSON array; any UploadId in its first object other
				// than "0" counts as success and returns to the page below this one.
				if(!json_obj.getString("UploadId").equals("0")){
					Toast.makeText(getActivity(), "Content uploaded Successfully", Toast.LENGTH_SHORT).show();
					FragmentManager fg = getActivity().getSupportFragmentManager();
					fg.popBackStack();
				}
				else{
					Toast.makeText(getActivity(), "Fail to upload Content.", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				// A network, read or JSON error lands here and shows the same failure toast as an
				// UploadId of "0".
				e.printStackTrace();
				Toast.makeText(getActivity(), "Fail to upload Content.", Toast.LENGTH_SHORT).show();
			}
		}
	}
  });

		// Cancel leaves without sending anything, by popping this page off the back stack.
		cancel.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		FragmentManager fg = getActivity().getSupportFragmentManager();
		fg.popBackStack();
		}
	});
 return view;
}

	private byte[] readUpload() throws Exception {
		InputStream is = getActivity().getContentResolver().openInputStream(uri);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// Copies in 5 KB chunks until read returns -1; the last chunk may be shorter than the
		// buffer, hence write(buff, 0, len).
		byte[] buff = new byte[5 * 1024];
		int len;
		while ((len = is.read(buff)) != -1) {
			stream.write(buff, 0, len);
		}
		is.close();
		return stream.toByteArray();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
	try {
		// position indexes the same albums array that filled the spinner, so that album's AlbumId
		// is what the next upload sends.
		albmid = albums.getJSONObject(position).getString("AlbumId");
		Toast.makeText(getActivity(), "Album '" + parent.getItemAtPosition(position) + "' Selected.", Toast.LENGTH_LONG).show();
	} catch (JSONException e) {
		e.printStackTrace();
	   }
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
}
